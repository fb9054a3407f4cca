import javax.microedition.lcdui.Graphics;

// One sprite set, read from a text resource by GameCore.loadFrameSet. Art is missing: a frame
// is drawn as a plain filled rectangle (its body), with its attack area outlined.
final class FrameSet {
   int flags;
   // first anim-frame of each animation, and one past the last
   int[] animStart;
   // 5 bytes an anim-frame: frame, duration, dx, dy, flags; 7 with 16-bit dx and dy when flags has 0x40000
   byte[] frameData;
   // 8 numbers a frame: body left, top, right, bottom, then the attack area (all 0: it hits nothing)
   private int[] frames;
   private int colour;
   // the rectangles of the frame being drawn
   private static short[] drawn = new short[4];

   // lines: "flags colour frameCount", a line for each frame, then a line for each animation
   // holding "frame duration dx dy" for each of its anim-frames
   FrameSet(String[] lines) {
      int[] head = GameCore.numbers(lines[0]);
      flags = head[0];
      colour = head[1];
      frames = new int[head[2] * 8];
      int i;
      for(i = 0; i < head[2]; ++i) {
         System.arraycopy(GameCore.numbers(lines[1 + i]), 0, frames, i * 8, 8);
      }

      int first = 1 + head[2];
      animStart = new int[lines.length - first + 1];
      // This stride must match the one that frameDuration, offset and frameOf use to index
      // frameData.
      int stride = (flags & 262144) != 0 ? 7 : 5;
      StringBuffer all = new StringBuffer();
      for(i = first; i < lines.length; ++i) {
         // Each anim-frame is four numbers, so a line "3 2 0 0 4 2 1 0" adds 2 to the running
         // start.
         animStart[i - first + 1] = animStart[i - first] + GameCore.numbers(lines[i]).length / 4;
         all.append(lines[i]).append(' ');
      }

      // The lines are joined so anim-frames are numbered across all animations in file order,
      // matching animStart.
      int[] values = GameCore.numbers(all.toString());
      // Numbers past the last full group of four are dropped.
      frameData = new byte[values.length / 4 * stride];
      for(i = 0; i < values.length / 4; ++i) {
         int at = i * stride;
         // Frame and duration must be 0..255; they are read back with & 255.
         frameData[at] = (byte)values[i * 4];
         frameData[at + 1] = (byte)values[i * 4 + 1];
         if(stride == 7) {
            frameData[at + 2] = (byte)values[i * 4 + 2];
            // The low byte goes first, then the high byte, so dx and dy keep -32768..32767.
            frameData[at + 3] = (byte)(values[i * 4 + 2] >> 8);
            frameData[at + 4] = (byte)values[i * 4 + 3];
            frameData[at + 5] = (byte)(values[i * 4 + 3] >> 8);
         } else {
            frameData[at + 2] = (byte)values[i * 4 + 2];
            frameData[at + 3] = (byte)values[i * 4 + 3];
         }
      }
   }

   final int frameCount(int anim) {
      // animStart has one more entry than there are animations, so anim + 1 is valid for the last
      // one.
      return animStart[anim + 1] - animStart[anim];
   }

   final int frameDuration(int anim, int frame) {
      return frameData[(animStart[anim] + frame) * ((flags & 262144) != 0 ? 7 : 5) + 1] & 255;
   }

   // which 0: dx, 1: dy of an anim-frame
   private int offset(int animFrame, int which) {
      if((flags & 262144) != 0) {
         int at = animFrame * 7 + 2 + which * 2;
         // The low byte is unsigned and the high byte signed: bytes 0xFD, 0xFF give 253 - 256 =
         // -3.
         return (frameData[at] & 255) + (frameData[at + 1] << 8);
      } else {
         // In the 5-byte form dx and dy are signed bytes, -128..127.
         return frameData[animFrame * 5 + 2 + which];
      }
   }

   private int frameOf(int animFrame) {
      return frameData[animFrame * ((flags & 262144) != 0 ? 7 : 5)] & 255;
   }

   final void drawFrame(Graphics g, int anim, int frame, int x, int y, int drawFlags, int offsetX, int offsetY) {
      int animFrame = animStart[anim] + frame;
      draw(g, frameOf(animFrame), offset(animFrame, 0), offset(animFrame, 1), x - offsetX, y - offsetY, drawFlags);
   }

   final void drawAnim(Graphics g, int anim, int x, int y, int drawFlags) {
      drawFrame(g, anim, 0, x, y, drawFlags, 0, 0);
   }

   final void drawFrameAt(Graphics g, int frame, int x, int y, int drawFlags, int offsetX, int offsetY) {
      draw(g, frame, 0, 0, x - offsetX, y - offsetY, drawFlags);
   }

   // kind 0: the body, 1: the attack area (empty when the frame hits nothing), -1: the whole frame
   final void fillBounds(short[] rect, int anim, int frame, int kind, int drawFlags, int offsetX, int offsetY) {
      int animFrame = animStart[anim] + frame;
      fill(rect, frameOf(animFrame), offset(animFrame, 0) - offsetX, offset(animFrame, 1) - offsetY, kind, drawFlags);
   }

   final void fillAnim(short[] rect, int anim) {
      fillBounds(rect, anim, 0, 0, 0, 0, 0);
   }

   final void fillFrameBounds(short[] rect, int frame, int kind, int drawFlags, int offsetX, int offsetY) {
      fill(rect, frame, -offsetX, -offsetY, kind, drawFlags);
   }

   private void fill(short[] rect, int frame, int dx, int dy, int kind, int drawFlags) {
      int at = frame * 8;
      // The attack area counts as empty only when both its left equals its right and its top
      // equals its bottom.
      boolean hits = frames[at + 4] != frames[at + 6] || frames[at + 5] != frames[at + 7];
      if(kind == 1 && !hits) {
         rect[0] = rect[1] = rect[2] = rect[3] = 0;
         return;
      }

      // Kind -1 starts from the body and then widens it by the attack area.
      int body = kind == 1 ? at + 4 : at;
      int left = frames[body];
      int top = frames[body + 1];
      int right = frames[body + 2];
      int bottom = frames[body + 3];
      if(kind == -1 && hits) {
         left = Math.min(left, frames[at + 4]);
         top = Math.min(top, frames[at + 5]);
         right = Math.max(right, frames[at + 6]);
         bottom = Math.max(bottom, frames[at + 7]);
      }

      // Bit 1 mirrors about x = 0: a body from -4 to 10 becomes -10 to 4, and dx changes sign with
      // it.
      if((drawFlags & 1) != 0) {
         int mirrored = -right;
         right = -left;
         left = mirrored;
         dx = -dx;
      }

      // Results are cut to short, so sums beyond -32768..32767 wrap.
      rect[0] = (short)(left + dx);
      rect[1] = (short)(top + dy);
      rect[2] = (short)(right + dx);
      rect[3] = (short)(bottom + dy);
   }

   private void draw(Graphics g, int frame, int dx, int dy, int x, int y, int drawFlags) {
      // drawn is shared scratch; it holds the body first, then the attack area.
      fill(drawn, frame, dx, dy, 0, drawFlags);
      GameCore.fillRect(g, colour, x + drawn[0], y + drawn[1], drawn[2] - drawn[0], drawn[3] - drawn[1]);
      fill(drawn, frame, dx, dy, 1, drawFlags);
      // An empty attack area comes back as all zeros, so an equal left and right skips the
      // outline.
      if(drawn[0] != drawn[2]) {
         g.setColor(16777215);
         g.drawRect(x + drawn[0], y + drawn[1], drawn[2] - drawn[0], drawn[3] - drawn[1]);
      }
   }
}
