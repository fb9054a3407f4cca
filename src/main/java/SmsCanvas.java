/*
 * Full-screen billing screen that shows a price prompt, sends the purchase SMS through SmsGateway
 * and stores per-item send counts in a record store. show makes it current and loops on repaints
 * until paint clears flag, then returns result. result becomes 0 only on paths into state 55.
 * paint both draws and drives the state machine: 1 is the prompt, 50 and 51 the sending and
 * success animation, 53 the request for another message, 54 failure, 55 the success text, 100 exit
 * and 101 the quit confirmation. startSend launches a DelayedTask thread, and tick sends the
 * message and moves to 51 or 54. All state is static and shared by the single instance.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import billing.sms.core.SmsGateway;

public final class SmsCanvas extends Canvas implements PurchaseTexts, Runnable {
   private static int state;
   /**
    * Holds the state that the quit dialog (101) returns to when the player declines.
    */
   private static int prevState;
   private static SmsCanvas instance;
   /**
    * The loop condition of show; paint sets it false to end the screen.
    */
   private static boolean flag = true;
   private static int result;
   private static Graphics graphics;
   private static String tipText;
   static String pendingSms;
   private static int frameTimer;
   private static String[] buttonLabels;
   private static SmsGateway gateway;
   private static int gatewayStatus;
   /**
    * Indexed by item; each successful message adds unitPrice, and the counts are persisted by
    * saveRecords.
    */
   static int[] sentCounts;
   static int[] deliveredCounts;
   private static boolean pendingFlag;
   private static int sendAttempts;
   /**
    * Value credited per message: 2 on channel 0, the full level on channel 1.
    */
   private static int unitPrice;
   private static int totalSent;
   public static int selectedIndex;
   static String serviceCode;
   private static String smsContent;
   private static String smsAddress;
   private static String statusText;
   private static String copyText;
   private static String message;
   private static int retryCount;
   private static boolean sending;
   private static int scrollOffset;
   private static int textLines;
   private static int textHeight;

   public SmsCanvas() {
      this.setFullScreenMode(true);
      resetState();
   }

   private static void resetState() {
      loadRecords();
      message = "";
      pendingFlag = false;
      statusText = "";
      copyText = "";
      smsContent = "";
      smsAddress = "";
      unitPrice = 1;
      new StringBuffer();
      // The three "x" placeholders are filled in order with the total, the message count and the
      // price per message.
      message = "需支付信息费x元，需发送x条短信，x元/条（不含通信费）点击确定开始享受服务，返回则不扣费。";
      sendAttempts = 0;
      gatewayStatus = SmsGateway.getChannelType();
      int smsIndex;
      String[] smsInfo;
      // On channel 0 the price is split into 2-unit messages. For example, level 6 gives "6", "3"
      // and "2".
      if(gatewayStatus == 0) {
         smsInfo = SmsGateway.getSmsInfo(2);
         unitPrice = 2;
         if(smsInfo != null) {
            smsAddress = smsInfo[1];
            smsContent = "1 147 103 Z600 " + SmsGateway.getFirstField() + " " + SmsGateway.getSecondField() + " " + SmsGateway.getThirdField() + " " + SmsGateway.getFourthField() + " " + SmsGateway.getFifthField() + " " + chargeTypes[selectedIndex] + " " + "0" + (selectedIndex + 3) + " " + "Z600";
         } else {
            System.out.println("ERROR!!qq普通短代错误！");
         }

         message = TextRenderer.replace(message = TextRenderer.replace(message = TextRenderer.replace(message, "x", String.valueOf(chargeLevels[selectedIndex][0])), "x", String.valueOf(chargeLevels[selectedIndex][0] / unitPrice)), "x", String.valueOf(unitPrice));
      } else if(gatewayStatus == 1) {
         // On channel 1 one message carries the whole amount. For example, level 6 gives "6", "1"
         // and "6".
         smsIndex = chargeCounts[selectedIndex];
         System.out.println(new StringBuffer().append("actual sms index: ").append(smsIndex).toString());
         String[] mdoInfo;
         if((mdoInfo = gateway.getMdoSms(smsIndex, 147)) != null) {
            smsAddress = mdoInfo[1];
            smsContent = mdoInfo[0];
         } else {
            System.out.println("ERROR!!qq MDO错误！");
         }

         unitPrice = chargeLevels[selectedIndex][0];
         message = TextRenderer.replace(message = TextRenderer.replace(message = TextRenderer.replace(message, "x", String.valueOf(chargeLevels[selectedIndex][0])), "x", String.valueOf(1)), "x", String.valueOf(chargeLevels[selectedIndex][0]));
      }

      // The per-item prefix from ChargeManager goes in front of the price text.
      message = ChargeManager.buildMessage() + message;
      setState(1);
      // A new gateway replaces the old one on every reset, and the channel type is read again
      // afterwards.
      gateway = new SmsGateway(GameDoMidlet.midlet);
      gatewayStatus = SmsGateway.getChannelType();
      // Resets paging to the first page of the new message.
      TextRenderer.setText(message, 118, 100);
   }

   /**
    * Sets up the gateway, channel type, service code and saved counts without showing the screen.
    */
   static void start2(MIDlet midlet) {
      gateway = new SmsGateway(midlet);
      gatewayStatus = SmsGateway.getChannelType();
      serviceCode = SmsGateway.getServiceCode();
      loadRecords();
   }

   protected final void pointerPressed(int x, int y) {
      // Touches on the 30x30 squares at the bottom corners become key codes -6 and -7 and go
      // through KeyState like hardware presses.
      if(GameCore.isInRect(x, y, 0, 130, 30, 30)) {
         x = -6;
         SmsCanvas canvas = this;
         KeyState.press(x);
      } else {
         if(GameCore.isInRect(x, y, 98, 130, 30, 30)) {
            x = -7;
            SmsCanvas canvas = this;
            KeyState.press(x);
         }

      }
   }

   public final void run() {
   }

   private static void setState(int newState) {
      // Repeated requests are ignored, so prevState keeps the last different state and frameTimer
      // restarts at 30 only on a real change.
      if(state != newState) {
         prevState = state;
         state = newState;
         frameTimer = 30;
      }
   }

   protected final void keyPressed(int keyCode) {
      KeyState.press(keyCode);
   }

   protected final void keyReleased(int keyCode) {
      KeyState.release(keyCode);
   }

   public final void paint(Graphics g) {
      graphics = g;
      // Key presses are refreshed once per frame before any state reads them.
      KeyState.update();
      GameCore.fillRect(g, 0, 0, 0, 128, 160);
      TextRenderer.setStyle(g, TextRenderer.font, 16777215);
      switch(state) {
      case 1:
         graphics.setColor(16777215);
         String text = message;
         int offset = scrollOffset;
         byte anchor = 20;
         g.setClip(0, 0, 128, 135);
         textLines = TextRenderer.countLines(text, TextRenderer.font, 128);
         // Each line takes lineHeight plus 4 pixels; the arrows and scrolling below apply only
         // above 140.
         textHeight = (TextRenderer.lineHeight + 4) * textLines;
         TextRenderer.drawWrappedLines(g, text, 0, offset, anchor, 128, 100);
         g.setClip(0, 0, 128, 160);

         showButtons(0, 1);
         if(KeyState.isPressed(65536)) {
            // For index 0 with messages already sent, the price text is skipped and the
            // next-message prompt opens.
            if(sentCounts[selectedIndex] > 0 && ChargeManager.chargeIndex == 0) {
               setState(53);
               showRemainingPrompt();
            } else {
               frameTimer = 30;
               startSend();
            }
         } else if(KeyState.isPressed(131072)) {
            scrollOffset = 0;
            setState(101);
         }

         // scroll arrows when the text is taller than the screen
         if(textHeight > 140) {
            g.setColor(16711680);
            g.fillTriangle(54, 150, 59, 140, 49, 140);
            g.fillTriangle(64, 140, 69, 150, 59, 150);
            // Each press moves 20 pixels. For example, textHeight 180 allows offsets 0, -20, -40
            // and -60, and at -60 the test 60 + 135 < 180 fails.
            if(KeyState.isPressed(4100)) {
               if(scrollOffset < 0) {
                  scrollOffset += 20;
                  return;
               }
            } else if(KeyState.isPressed(8448) && -scrollOffset + 160 - 25 < textHeight) {
               scrollOffset -= 20;
               return;
            }
         }

         return;
      case 50:
         TextRenderer.drawCentered(graphics, "正在发送...", 64, 80, 17, 118);
         return;
      case 51:
         // frameTimer starts at 30: values 30 to 16 show the sending text for 15 frames, 15 to 1
         // show success, and the count update runs at 0.
         if(frameTimer > 15) {
            --frameTimer;
            TextRenderer.drawCentered(graphics, "正在发送...", 64, 80, 17, 118);
            return;
         }

         if(frameTimer > 0) {
            --frameTimer;
            TextRenderer.drawCentered(graphics, "发送成功!", 64, 80, 17, 118);
            return;
         }

         ++sendAttempts;
         // On channel 0 with level 6 and unitPrice 2, three messages reach the level.
         sentCounts[selectedIndex] += unitPrice;
         totalSent += unitPrice;
         if(isSendComplete(selectedIndex)) {
            setState(55);
            // applyCharge runs before saveRecords, so the stored count is the value it sets.
            ChargeManager.applyCharge();
            result = 0;
         } else {
            setState(53);
            showRemainingPrompt();
         }

         // Runs in both branches so partial progress survives a restart.
         saveRecords();
         return;
      case 53:
         TextRenderer.setStyle(graphics, TextRenderer.font, TextRenderer.highlightColor);
         TextRenderer.drawWrapped(graphics, tipText, 10, 5, 16777215, 0, 20, 118, 100);
         showButtons(0, 1);
         if(KeyState.isPressed(65536)) {
            // advance returns true only once the last page of the prompt is showing, so confirm
            // pages through the text before sending.
            if(TextRenderer.advance(tipText, 118, 100)) {
               frameTimer = 30;
               startSend();
               return;
            }
         } else if(KeyState.isPressed(131072)) {
            setState(101);
            return;
         }

         return;
      case 54:
         TextRenderer.drawCentered(graphics, "发送失败！", 64, 80, 17, 118);
         showButtons(0, 1);
         if(KeyState.isPressed(-1)) {
            scrollOffset = 0;
            setState(1);
            return;
         }

         if(KeyState.isPressed(131072)) {
            setState(2);
            return;
         }

         return;
      case 55:
         TextRenderer.drawPaged(graphics, pendingSms, 10, 40, 20, 118, 100, 0);
         showButtons(-1, 1);
         if(KeyState.isPressed(131072)) {
            result = 0;
            setState(100);
            return;
         }

         return;
      case 100:
         // Ends the loop in show, which then returns result.
         flag = false;
         return;
      case 101:
         if(flag) {
            TextRenderer.drawCentered(graphics, "是否退出计费页面,返回主菜单?", 64, 30, 17, 118);
            String noLabel = "否";
            TextRenderer.drawText(graphics, "是", 0, 160, 36);
            TextRenderer.drawText(graphics, noLabel, 128, 160, 40);
            if(KeyState.isPressed(65536)) {
               // Confirming quit ends show with result still -1.
               flag = false;
               if(selectedIndex == 0) {
                  return;
               }
            } else if(KeyState.isPressed(131072)) {
               // Paging is reset to the main message before returning to the state that opened the
               // dialog.
               TextRenderer.setText(message, 118, 100);
               setState(prevState);
               return;
            }
         }

         return;
      default:
         return;
      }
   }

   /**
    * resetState rebuilds the prompt for the new index on reuse; the constructor does the same on
    * first use. serviceRepaints forces each pending paint to finish, so the state machine advances
    * once per loop pass, and exceptions from painting are ignored.
    */
   public static int show(MIDlet midlet, Displayable previous, int index) {
      result = -1;
      selectedIndex = index;
      Display display = Display.getDisplay(midlet);
      if(instance == null) {
         instance = new SmsCanvas();
      } else {
         resetState();
      }

      display.setCurrent(instance);
      flag = true;

      // blocks until the billing screen finishes
      while(flag) {
         try {
            instance.serviceRepaints();
            instance.repaint();
         } catch (Exception e) {
            ;
         }
      }

      display.setCurrent(previous);
      return result;
   }

   /**
    * A left label of -1 hides the left button; the right button always shows label 1.
    */
   private static void showButtons(int leftLabel, int rightLabel) {
      graphics.setClip(0, 0, 128, 160);
      graphics.setColor(16777215);
      if(leftLabel != -1) {
         TextRenderer.drawText(graphics, buttonLabels[leftLabel], 0, 160, 36);
      }

      TextRenderer.drawText(graphics, buttonLabels[1], 128, 160, 40);
   }

   private static void showRemainingPrompt() {
      // For example, level 6, unitPrice 2 and a count of 2 give "sent 1, need 2, confirm number
      // 2".
      int sent = sentCounts[selectedIndex] / unitPrice;
      tipText = "您已经发送x条短信，还需x条。请点击确认第x条。";
      String text = tipText;
      tipText = "您已经发送x条短信，还需x条。请点击确认第x条。";
      text = TextRenderer.replace(text, "x", String.valueOf(sent));
      StringBuffer buffer = new StringBuffer().append("");
      int index = selectedIndex;
      tipText = TextRenderer.replace(text, "x", String.valueOf(buffer.append((chargeLevels[index][0] - sentCounts[selectedIndex]) / unitPrice).toString()));
      int next = sent + 1;
      String nextText = "";
      StringBuffer nextBuffer = new StringBuffer();
      nextBuffer.append(nextText);
      nextBuffer.append(next);
      nextText = nextBuffer.toString();
      TextRenderer.setText(tipText = TextRenderer.replace(tipText, "x", nextText), 118, 100);
   }

   public static boolean isSendComplete(int index) {
      // Channel 1 finishes after any positive count; channel 0 needs the count to reach the item
      // level.
      if((gatewayStatus = SmsGateway.getChannelType()) == 1) {
         if(sentCounts[index] > 0) {
            return true;
         }
      } else if(gatewayStatus == 0 && sentCounts[index] >= chargeLevels[index][0]) {
         return true;
      }

      return false;
   }

   private static void startSend() {
      // The state switches to 50 before the thread starts, so the sending text is drawn while it
      // works.
      setState(50);
      (new Thread(new DelayedTask())).start();
      sending = true;
   }

   public static void tick() {
      try {
         gateway.sendSms(smsAddress, smsContent);
         --retryCount;
         // retryCount starts at 1 and returns to 1 after success, so one successful send leads to
         // state 51.
         if(retryCount <= 0) {
            setState(51);
         } else {
            setState(54);
         }
      } catch (Exception e) {
         setState(54);
      }

      if(state == 51) {
         sending = false;
         retryCount = 1;
      } else if(state == 54) {
         sending = false;
      }

   }

   // record 1 holds 8 sent counts followed by 8 delivered counts, one byte each
   private static void loadRecords() {
      try {
         RecordStore store = RecordStore.openRecordStore("smsrs_dntg", true);
         // With no record, the counts keep their current values.
         if(store.getNumRecords() > 0) {
            byte[] data = new byte[store.getSize()];
            store.getRecord(1, data, 0);
            store.closeRecordStore();
            ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
            DataInputStream input = new DataInputStream(byteStream);

            int i;
            for(i = 0; i < 8; ++i) {
               // Each count is stored as a single signed byte, so it round-trips only within -128
               // to 127.
               sentCounts[i] = input.readByte();
            }

            for(i = 0; i < 8; ++i) {
               deliveredCounts[i] = input.readByte();
            }

            byteStream.close();
            input.close();
         } else {
            store.closeRecordStore();
         }
      } catch (Exception e) {
         Exception error = e;
         e.printStackTrace();
      }

   }

   static void saveRecords() {
      try {
         RecordStore store = RecordStore.openRecordStore("smsrs_dntg", true);
         // The store is opened and closed first so that it exists and is closed before the delete.
         store.closeRecordStore();
         // Recreating the store makes the new record id 1 again, which is the id loadRecords
         // reads.
         RecordStore.deleteRecordStore("smsrs_dntg");
         ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
         DataOutputStream output = new DataOutputStream(byteStream);

         int i;
         for(i = 0; i < 8; ++i) {
            output.writeByte(sentCounts[i]);
         }

         for(i = 0; i < 8; ++i) {
            output.writeByte(deliveredCounts[i]);
         }

         store = RecordStore.openRecordStore("smsrs_dntg", true);
         byte[] data = byteStream.toByteArray();
         i = store.addRecord(data, 0, data.length);
         System.out.println(new StringBuffer().append("recordId:").append(i).toString());
         store.closeRecordStore();
         byteStream.close();
         output.close();
      } catch (Exception e) {
         Exception error = e;
         e.printStackTrace();
      }

   }

   static boolean isSending() {
      return sending;
   }

   static {
      // showButtons picks labels by position: confirm, back, cancel.
      String[] labels = new String[]{"确认", "返回", "取消"};
      buttonLabels = labels;
      gateway = null;
      sentCounts = new int[8];
      deliveredCounts = new int[8];
      serviceCode = "";
      retryCount = 1;
      sending = false;
   }
}
