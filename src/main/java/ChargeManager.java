/**
 * Queues one purchase by index and, when processCharge next runs, shows the SMS billing screen for
 * it and applies the result. requestCharge only stores the index and a pending flag, so the
 * blocking SmsCanvas.show call runs on whichever thread calls processCharge. On failure, indexes 0
 * and 1 roll the game back to state 2. On success, indexes 1 to 3 update the saved counters and
 * grant their reward.
 */
public final class ChargeManager implements GameConstants, PurchaseTexts {
   static String serviceCode = SmsCanvas.serviceCode;
   private static boolean chargePending;
   static int chargeIndex;

   static void processCharge() {
      if(chargePending) {
         int result;
         // show blocks until the billing screen exits and returns -1 unless a purchase completed.
         if((result = SmsCanvas.show(GameDoMidlet.midlet, GameDoMidlet.mainScreen, chargeIndex)) < 0) {
            System.out.println("收费失败！");
            switch(chargeIndex) {
            case 0:
               GameCore.rollback();
               GameCore.changeState(2);
               break;
            case 1:
               GameCore.rollback();
               GameCore.changeState(2);
            }
         } else {
            System.out.println("收费成功！");
            if(chargeIndex == 1 || chargeIndex == 2 || chargeIndex == 3) {
               applyCharge();
               switch(chargeIndex) {
               case 0:
                  SmsCanvas.saveRecords();
                  break;
               case 1:
                  GameCore.resumeGame();
                  GameCore.setScene(8);
                  GameCore.locked = false;
                  GameCore.player.beginMove();
                  break;
               case 2:
                  // Index 2 grants three gifts and index 3 grants eight, the same digits
                  // buildMessage writes into their text.
                  GameCore.giftCount += 3;
                  break;
               case 3:
                  GameCore.giftCount += 8;
               }
            }
         }

         // The flag is cleared only after show returns, so each requestCharge opens the screen
         // once.
         chargePending = false;
      }
   }

   public static void requestCharge(int index) {
      chargeIndex = index;
      chargePending = true;
   }

   public static void applyCharge() {
      // A second column of 1 resets the sent count to zero. Any other value sets it to the full
      // level, so isSendComplete keeps reporting that item as paid.
      if(chargeLevels[chargeIndex][1] == 1) {
         SmsCanvas.sentCounts[chargeIndex] = 0;
      } else {
         SmsCanvas.sentCounts[chargeIndex] = chargeLevels[chargeIndex][0];
      }

      SmsCanvas.pendingSms = successMessages[chargeIndex];
      SmsCanvas.deliveredCounts[chargeIndex]++;
   }

   static String buildMessage() {
      String text = smsMessages[chargeIndex];
      String partial;
      switch(chargeIndex) {
      case 2:
         // replace swaps only the first "x", so two calls fill the first two placeholders.
         partial = TextRenderer.replace(text, "x", "3");
         text = TextRenderer.replace(partial, "x", "3");
         break;
      case 3:
         partial = TextRenderer.replace(text, "x", "8");
         text = TextRenderer.replace(partial, "x", "8");
      }

      return text;
   }
}
