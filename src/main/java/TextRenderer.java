/*
 * Measures and draws text for the billing screen using the system medium font. drawWrapped,
 * drawPaged and findPageEnd follow the bracket markup and wrap by a fixed half or full character
 * width. drawWrappedLines, countLines and findBreak wrap plain text by real font widths. Paging
 * uses the static scrollStart and scrollEnd, so setText must run for a new text before advance and
 * drawWrapped. loadFont must run before anything that reads font, charWidth or lineHeight.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Text markup: "[n]" starts a new line, "[<digit>" picks a palette colour, "]" ends the colour.
final class TextRenderer implements GameConstants {
   private static Font cachedFont;
   public static Font font;
   /**
    * Index where the current page starts; scrollEnd is the next page's start, or -1 when the
    * current page is the last.
    */
   private static int scrollStart;
   private static int scrollEnd;
   /**
    * Width of a full-width character; ASCII counts as half of it.
    */
   private static int charWidth;
   public static int lineHeight;
   static int highlightColor;
   /**
    * Last markup colour seen, or -1 after a closing bracket; advance copies it into
    * highlightColor.
    */
   private static int pendingColor;
   /**
    * A digit after '[' selects one of these six colours.
    */
   private static int[] palette = new int[]{16777215, 6674541, 4044011, 11689977, 16359727, 15348043};

   static void setStyle(Graphics g, Font textFont, int color) {
      g.setFont(textFont);
      g.setColor(color);
   }

   // ASCII characters (except '%') count as half the width of a full-width character
   private static int charWidthOf(char c) {
      // For example, with charWidth 12 the letter 'a' counts as 6.
      return c >= 0 && c <= 126 && c != '%'?charWidth >> 1:charWidth;
   }

   public static void loadFont() {
      cachedFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
      font = cachedFont;
      charWidth = font.charWidth('\u65e5');
      lineHeight = font.getHeight();
   }

   /**
    * Draws from scrollStart at x 10, with line n at y 5 + n * lineHeight, wrapping at 118 pixels.
    * It returns -1 when the text ends, or the stop position.
    */
   static int drawWrapped(Graphics g, String text, int x, int y, int color, int offset, int anchor, int width, int maxLines) {
      if(text != null && !text.equals("")) {
         int start;
         int pos = start = scrollStart;
         int length = text.length();
         int lineWidth = 0;
         int line = 0;
         int drawX = 10;

         while(line < 100) {
            boolean wrapped = false;

            while(pos < length && text.charAt(pos) != '[' && text.charAt(pos) != ']') {
               // Wraps before a character that would pass 118. For example, at width 108 a 12-wide
               // character wraps because 108 >= 106.
               if(lineWidth >= 118 - charWidthOf(text.charAt(pos))) {
                  wrapped = true;
                  break;
               }

               lineWidth += charWidthOf(text.charAt(pos));
               ++pos;
            }

            if(pos > start) {
               String segment = text.substring(start, pos);
               int drawY = 5 + line * lineHeight;
               drawColored(g, segment, drawX, drawY, 16777215, Graphics.TOP | Graphics.LEFT);
            }

            // Advancing by the measured width lets text after a tag continue on the same line.
            drawX += measureWidth(text.substring(start, pos));
            if(pos >= length) {
               return -1;
            }

            if(text.charAt(pos) == '[') {
               int tagPos = pos;
               // A '[' in the last two characters cannot form a tag, so drawing stops before it.
               if(pos >= text.length() - 2) {
                  return tagPos - 1;
               }

               // "[n]" is three characters, hence the jump of 3.
               if(text.charAt(pos + 1) == 'n') {
                  pos = tagPos + 3;
                  lineWidth = 0;
                  ++line;
                  drawX = 10;
               } else {
                  int colorIndex;
                  if((colorIndex = text.charAt(pos + 1) - '0') >= palette.length) {
                     System.out.println(new StringBuffer().append("String error!!!").append(text).toString());
                  } else {
                     int newColor;
                     pendingColor = newColor = palette[colorIndex];
                     g.setColor(newColor);
                  }

                  // Skips '[' and the digit; the ']' that follows is handled as a separate step.
                  pos = tagPos + 2;
               }
            } else if(text.charAt(pos) == ']') {
               g.setColor(0);
               pendingColor = -1;
               ++pos;
            }

            if(wrapped) {
               lineWidth = 0;
               ++line;
               drawX = 10;
            }

            start = pos;
         }

         return pos;
      } else {
         return -1;
      }
   }

   /**
    * Only the first match is replaced. For example, replace("axbx", "x", "1") gives "a1bx", so
    * callers repeat it for each placeholder.
    */
   static String replace(String text, String target, String replacement) {
      int index;
      if((index = text.indexOf(target)) >= 0) {
         text = new StringBuffer().append(text.substring(0, index)).append(replacement).append(text.substring(index + target.length())).toString();
      }

      return text;
   }

   /**
    * Tags count as zero width: '[' and the character after it are skipped, and so is ']'.
    */
   private static int measureWidth(String text) {
      int width = 0;

      for(int i = 0; i < text.length(); ++i) {
         if(text.charAt(i) == '[') {
            ++i;
         } else if(text.charAt(i) != ']') {
            width += charWidthOf(text.charAt(i));
         }
      }

      return width;
   }

   private static void drawColored(Graphics g, String text, int x, int y, int color, int anchor) {
      int oldColor = g.getColor();
      g.setColor(color);
      drawText(g, text, x, y, anchor);
      g.setColor(oldColor);
   }

   static void drawText(Graphics g, String text, int x, int y, int anchor) {
      // replace VCENTER with TOP and shift up by half a line
      if((anchor & Graphics.VCENTER) != 0) {
         anchor = anchor & ~Graphics.VCENTER | Graphics.TOP;
         y -= lineHeight >> 1;
      }

      g.drawString(text, x, y, anchor);
   }

   /**
    * Returns true when the current page is already the last. Otherwise it moves to the next page
    * and returns false, carrying the last markup colour into highlightColor.
    */
   static boolean advance(String text, int width, int maxLines) {
      if(scrollEnd == -1) {
         return true;
      } else {
         scrollStart = scrollEnd;
         scrollEnd = findPageEnd(text, 118, 100, scrollStart);
         if(pendingColor != -1) {
            highlightColor = pendingColor;
         }

         return false;
      }
   }

   /**
    * Uses the same wrapping as drawWrapped without drawing. It returns -1 if the text ends within
    * maxLines lines, or else the index where line maxLines would begin.
    */
   private static int findPageEnd(String text, int width, int maxLines, int start) {
      int pos = start;
      int length = text.length();
      int lineWidth = 0;
      int line = 0;

      while(line < maxLines) {
         boolean wrapped = false;

         while(pos < length && text.charAt(pos) != '[' && text.charAt(pos) != ']') {
            if(lineWidth >= width - charWidthOf(text.charAt(pos))) {
               wrapped = true;
               break;
            }

            lineWidth += charWidthOf(text.charAt(pos));
            ++pos;
         }

         if(pos >= length) {
            return -1;
         }

         if(text.charAt(pos) == '[') {
            int tagPos = pos;
            if(pos >= text.length() - 2) {
               // An incomplete tag ends the page there.
               break;
            }

            if(text.charAt(pos + 1) == 'n') {
               lineWidth = 0;
               ++line;
               start = pos = tagPos + 3;
               continue;
            }

            pos += 2;
         } else if(text.charAt(pos) == ']') {
            ++pos;
         }

         if(wrapped) {
            lineWidth = 0;
            ++line;
         }

         start = pos;
      }

      return start;
   }

   /**
    * Draws from index 0 at x 10 and y 40; start must be 0 here. Markup colours are applied:
    * '[digit' picks a palette colour and ']' restores the colour that was set on entry.
    */
   static int drawPaged(Graphics g, String text, int x, int y, int anchor, int width, int maxLines, int start) {
      if(text != null && !text.equals("")) {
         int baseColor = g.getColor();
         int pos = 0;
         int length = text.length();
         int lineWidth = 0;
         int line = 0;
         int drawX = 10;

         while(line < 100) {
            boolean wrapped = false;

            while(pos < length && text.charAt(pos) != '[' && text.charAt(pos) != ']') {
               if(lineWidth >= 118 - charWidthOf(text.charAt(pos))) {
                  wrapped = true;
                  break;
               }

               lineWidth += charWidthOf(text.charAt(pos));
               ++pos;
            }

            drawColored(g, text.substring(start, pos), drawX, 40 + line * lineHeight, g.getColor(), Graphics.TOP | Graphics.LEFT);
            drawX += measureWidth(text.substring(start, pos));
            if(pos >= length) {
               return -1;
            }

            if(text.charAt(pos) == '[') {
               int tagPos = pos;
               if(pos >= text.length() - 2) {
                  return pos;
               }

               // A newline starts the next segment after "[n]", so the tag itself is never drawn.
               if(text.charAt(pos + 1) == 'n') {
                  lineWidth = 0;
                  ++line;
                  drawX = 10;
                  start = pos = tagPos + 3;
                  continue;
               }

               g.setColor(palette[text.charAt(pos + 1) - '0']);
               pos = tagPos + 2;
            } else if(text.charAt(pos) == ']') {
               g.setColor(baseColor);
               ++pos;
            }

            if(wrapped) {
               lineWidth = 0;
               ++line;
               drawX = 10;
            }

            start = pos;
         }

         return pos;
      } else {
         return -1;
      }
   }

   static int drawCentered(Graphics g, String text, int x, int y, int anchor, int width) {
      // Always centres on x 64 within 118 pixels; y is the top of the first line.
      return drawWrappedLines(g, text, 64, y, Graphics.TOP | Graphics.HCENTER, 118, 100);
   }

   static int drawWrappedLines(Graphics g, String text, int x, int y, int anchor, int width, int maxLines) {
      int length = text.length();
      int charsPerLine = width / charWidth;
      int counted = 0;
      if((anchor & Graphics.VCENTER) != 0) {
         // estimate the line count to centre the block vertically
         int lineCount = 0;

         // Estimates lines by counting characters. For example, 25 characters at 9 per line step
         // through 9, 18 and 25, giving 3 lines and a shift of 1.5 lines.
         for(int i = 0; i < 100; ++i) {
            if(counted >= length) {
               lineCount = i;
               break;
            }

            int step = counted + charsPerLine >= length?length - counted:charsPerLine;
            counted += step;
         }

         if(lineCount == 0) {
            lineCount = 100;
         }

         y -= lineHeight * lineCount / 2;
         anchor = anchor & ~Graphics.VCENTER | Graphics.TOP;
      }

      int pos = 0;

      int line;
      for(line = 0; line < 100 && pos < length; ++line) {
         String rest;
         int breakAt = findBreak(rest = text.substring(pos), font, width, 0, 1);
         // A break at 0 comes from a leading newline or a first character that is too wide; one
         // character is skipped and no line is used.
         if(breakAt == 0) {
            --line;
            ++pos;
         } else if(breakAt > 0) {
            String lineText = rest.substring(0, breakAt);
            g.drawString(lineText, x, y + line * lineHeight, anchor);
            pos += breakAt;
         } else {
            // The remainder fits, so it is drawn and the index of that last line is returned.
            g.drawString(rest, x, y + line * lineHeight, anchor);
            return line;
         }
      }

      return line;
   }

   // returns how many characters fit into the width, -1 if all of them do
   private static int findBreak(String text, Font textFont, int width, int offset, int step) {
      if(text == null) {
         return -1;
      } else {
         int totalWidth = 0;

         for(int i = 0; i < text.length(); ++i) {
            char c;
            if((c = text.charAt(i)) == '\n') {
               return i;
            }

            totalWidth += textFont.charWidth(c);
            if(totalWidth > width) {
               // i now points at the last character that fits.
               i = i - 1;
               int end = i;
               if(isWordChar(c)) {
                  // do not split a word of letters or digits
                  for(end = i - 1; end >= 0 && isWordChar((c = text.charAt(end))); --end) {
                     ;
                  }

                  // a word wider than the line is broken where the width ends
                  return end < 0 ? i + 1 : end + 1;
               }

               // For a non-word character, the overflowing character starts the next line.
               return end + 1;
            }
         }

         return -1;
      }
   }

   private static boolean isWordChar(char c) {
      return c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z';
   }

   static void setText(String text, int width, int maxLines) {
      // Always pages with width 118 and 100 lines, whatever the arguments.
      scrollStart = 0;
      scrollEnd = findPageEnd(text, 118, 100, scrollStart);
   }

   /**
    * Uses the same loop as drawWrappedLines without drawing. A remainder that fits ends the loop
    * before line is incremented, so text that fits on one line gives 0.
    */
   static int countLines(String text, Font textFont, int width) {
      int pos = 0;

      int line;
      for(line = 0; line < 100 && pos < text.length(); ++line) {
         int breakAt = findBreak(text.substring(pos), textFont, width, 0, 1);
         if(breakAt == 0) {
            --line;
            ++pos;
         } else {
            if(breakAt <= 0) {
               break;
            }

            pos += breakAt;
         }
      }

      return line;
   }
}
