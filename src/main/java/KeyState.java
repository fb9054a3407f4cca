import javax.microedition.lcdui.Canvas;

// Key bits, one layout for the whole game: digits 0-9 = bits 0-9, '*' = 1<<10, '#' = 1<<11,
// LEFT 0x1000, RIGHT 0x2000, UP 0x4000, DOWN 0x8000, FIRE and the left soft key 0x10000,
// the right soft key 0x20000.
final class KeyState {
   static int held;
   // keys whose press is the second of two quick taps, until they are released
   static int doubled;
   private static int latched;
   private static int pressed;
   private static int frame;
   private static int lastBit;
   private static int lastFrame;

   private static int bitOf(int keyCode) {
      if(keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
         return 1 << keyCode - Canvas.KEY_NUM0;
      }

      switch(keyCode) {
      case -7:
         return 131072;
      case -6:
      case -5:
         return 65536;
      case -4:
         return 8192;
      case -3:
         return 4096;
      case -2:
         return 32768;
      case -1:
         return 16384;
      case Canvas.KEY_POUND:
         return 2048;
      case Canvas.KEY_STAR:
         return 1024;
      default:
         return 0;
      }
   }

   /**
    * A press counts only when the key was up, so repeated events while it is held latch nothing. A
    * second press of the same key within 8 frames of the last press marks it doubled.
    */
   static void press(int keyCode) {
      int bit = bitOf(keyCode);
      if((held & bit) == 0) {
         latched |= bit;
         if(bit == lastBit && frame - lastFrame <= 8) {
            doubled |= bit;
         }

         lastBit = bit;
         lastFrame = frame;
      }

      held |= bit;
   }

   static void release(int keyCode) {
      int bit = bitOf(keyCode);
      held &= ~bit;
      doubled &= ~bit;
   }

   /**
    * Called once per frame. It makes the presses latched since the last call visible to isPressed
    * for exactly this frame, so a tap shorter than a frame still counts once.
    */
   static void update() {
      pressed = latched;
      latched = 0;
      ++frame;
   }

   static boolean isPressed(int mask) {
      return (pressed & mask) != 0;
   }
}
