/*
 * Starts the game once: the first startApp loads the font, runs the billing screen's start2,
 * builds the GameCore canvas and runs it on its own thread, and later calls only show that canvas
 * again.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class GameDoMidlet extends MIDlet {
   static MIDlet midlet;
   static Displayable mainScreen;

   protected final void startApp() {
      // mainScreen serves as the started flag, so a resume after pauseApp builds no second canvas
      // or thread.
      if(mainScreen == null) {
         midlet = this;
         TextRenderer.loadFont();
         SmsCanvas.start2(this);
         GameCore canvas = new GameCore();
         mainScreen = canvas;
         (new Thread(canvas)).start();
      }

      Display.getDisplay(this).setCurrent(mainScreen);
   }

   protected final void pauseApp() {
      GameCore.animationPaused = true;
   }

   protected final void destroyApp(boolean unconditional) {
   }
}
