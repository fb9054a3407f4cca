/*
 * Boots the phone and checks that the midlet's main screen is current in scene 2 and that the loop
 * ticks. It then taps fire and expects scene 8 at stage 0, with the player as anchor.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class StartTest {
   @Test
   public void theMidletShowsTheMenuAndItsFirstEntryStartsStageZero() {
      Phone.boot();
      assertNotNull(GameDoMidlet.midlet);
      assertSame(GameDoMidlet.mainScreen, javax.microedition.lcdui.Display.getDisplay(GameDoMidlet.midlet).getCurrent());
      assertEquals(2, GameCore.scene);
      int tick = GameCore.tickCount;
      Phone.ticks(3);
      // Compares against the count read before three ticks, so any advance passes.
      assertTrue("the loop runs", GameCore.tickCount > tick);
      Phone.tap(Phone.FIRE);
      Phone.waitFor(() -> GameCore.scene == 8, 2000);
      assertEquals(0, GameCore.stage);
      assertEquals(0, GameCore.player.type);
      assertSame(GameCore.player, GameCore.anchor);
      assertEquals(18, GameCore.tileAt(-1, 5));
   }
}
