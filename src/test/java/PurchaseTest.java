/*
 * Drives the SMS billing screen, SmsCanvas, from the menu and from the game, and reads its private
 * state, message and tipText fields by reflection to tell which step shows. Each test starts at
 * the menu with all sent and delivered counts zeroed and saved. SmsGateway's passing switch
 * decides whether a send succeeds; after each test the switch is turned off and the counts are
 * cleared again, so purchases made in one test do not carry into the next. Two tests check how
 * TextRenderer wraps and draws the charge texts.
 */
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import billing.sms.core.SmsGateway;

import static org.junit.Assert.*;

public class PurchaseTest {
   @Before
   public void unpaidAtTheMenu() {
      Phone.boot();
      resetCounts();
   }

   @After
   public void forgetThePurchases() {
      SmsGateway.setPassing(false);
      resetCounts();
   }

   private static void resetCounts() {
      // Clears slots 0 to 7 of both arrays and saves them, so that a later start2 reads zeros
      // back.
      for(int i = 0; i < 8; ++i) {
         SmsCanvas.sentCounts[i] = 0;
         SmsCanvas.deliveredCounts[i] = 0;
      }

      SmsCanvas.saveRecords();
   }

   /**
    * Reads a static field of SmsCanvas by name, private ones included; any reflection failure
    * becomes an unchecked exception that fails the test.
    */
   private static Object billing(String name) {
      try {
         Field field = SmsCanvas.class.getDeclaredField(name);
         field.setAccessible(true);
         return field.get(null);
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
   }

   /**
    * The int argument is boxed, so this is true only while SmsCanvas is the current screen and its
    * state field reads back as an equal Integer.
    */
   private static boolean billingShows(int state) {
      return Display.getDisplay(GameDoMidlet.midlet).getCurrent() instanceof SmsCanvas && billing("state").equals(state);
   }

   // the price screen of a charge shows; returns its text
   private static String priceScreen() {
      Phone.waitFor(() -> billingShows(1), 3000);
      return (String)billing("message");
   }

   /**
    * Taps DOWN index times from the top of the main menu, then selects. Entry 3 is the 3-item
    * purchase, and entry 1 asks 4 yuan over two messages.
    */
   private static void menuEntry(int index) {
      for(int i = 0; i < index; ++i) {
         Phone.tap(Phone.DOWN);
      }

      Phone.tap(Phone.FIRE);
   }

   // confirm, the send is refused, then back and "是" leave the billing screen
   private static void refusedAndLeft() {
      // State 50 shows while the send runs and 54 when the gateway refuses it. FIRE goes back to
      // the price screen (1), the right soft key asks to leave (101), and FIRE answers yes.
      Phone.tap(Phone.FIRE);
      Phone.waitFor(() -> billingShows(50), 2000);
      Phone.waitFor(() -> billingShows(54), 3000);
      Phone.tap(Phone.FIRE);
      Phone.waitFor(() -> billingShows(1), 2000);
      Phone.tap(Phone.SOFT_RIGHT);
      Phone.waitFor(() -> billingShows(101), 2000);
      Phone.tap(Phone.FIRE);
      Phone.waitFor(() -> Display.getDisplay(GameDoMidlet.midlet).getCurrent() == GameDoMidlet.mainScreen, 2000);
   }

   private static void paid() {
      Phone.tap(Phone.FIRE);
      // With passing on, one confirm reaches state 55, and the right soft key returns to the game
      // canvas.
      Phone.waitFor(() -> billingShows(55), 4000);
      Phone.tap(Phone.SOFT_RIGHT);
      Phone.waitFor(() -> Display.getDisplay(GameDoMidlet.midlet).getCurrent() == GameDoMidlet.mainScreen, 2000);
   }

   /**
    * Closing stage-clear message 15 with FIRE leads to the activation price screen while
    * activation is unpaid.
    */
   private static void clearStageZero() {
      Phone.stage(0, 600, 100);
      synchronized(GameCore.class) {
         GameCore.showMessage(15);
      }

      Phone.tap(Phone.FIRE);
   }

   /**
    * Zero energy on the emptied board brings game-over message 12, and FIRE on it opens the revive
    * purchase.
    */
   private static void die() {
      Phone.stage(0, 600, 100);
      Phone.empty();
      synchronized(GameCore.class) {
         GameCore.energy = 0;
      }

      Phone.waitFor(() -> GameCore.message == 12, 4000);
      Phone.tap(Phone.FIRE);
   }

   @Test
   public void theItemPurchasesShowTheirPriceAndARefusedSendLeavesTheMenuAsItWas() {
      int gifts = GameCore.giftCount;
      menuEntry(3);
      // The x in the charge text is filled with 3, and the price line after it asks 2 yuan for one
      // message.
      assertTrue(priceScreen().startsWith("购买道具3个：立即获得3个道具"));
      assertTrue(((String)billing("message")).indexOf("需支付信息费2元，需发送1条短信") > 0);
      refusedAndLeft();
      assertEquals(2, GameCore.scene);
      menuEntry(1);
      assertTrue(priceScreen().indexOf("需支付信息费4元，需发送2条短信") > 0);
      refusedAndLeft();
      assertEquals(gifts, GameCore.giftCount);
      assertEquals(0, SmsCanvas.deliveredCounts[3]);
   }

   @Test
   public void aRunOfDigitsWiderThanTheScreenIsBrokenAtItsEdge() {
      String digits = "88888888888888888888888888888888888888888888888888";
      // With 6-pixel digits, 21 fit in 128 pixels, so 50 digits need (50 - 1) / 21 = 2 lines after
      // the first.
      int perLine = 128 / TextRenderer.font.charWidth('8');
      assertEquals("the lines after the first", (digits.length() - 1) / perLine, TextRenderer.countLines(digits, TextRenderer.font, 128));
   }

   @Test
   public void aSuccessTextKeepsEveryCharacterAfterItsLineBreak() {
      final StringBuffer drawn = new StringBuffer();
      // This Graphics only records the text it is asked to draw, so the test sees what drawWrapped
      // puts on screen.
      Graphics g = new Graphics() {
         public void drawString(String text, int x, int y, int anchor) {
            drawn.append(text);
         }
      };
      TextRenderer.setText(PurchaseTexts.successMessages[0], 118, 100);
      TextRenderer.drawWrapped(g, PurchaseTexts.successMessages[0], 10, 5, 16777215, 0, Graphics.TOP | Graphics.LEFT, 118, 100);
      // The [n] marker breaks the line and is not drawn; every other character must come through,
      // in order.
      assertEquals("激活成功！后续关卡已全部开放。", drawn.toString());
   }

   @Test
   public void unpaidActivationOrReviveGoesBackToTheMenu() {
      clearStageZero();
      assertTrue(priceScreen().startsWith(PurchaseTexts.smsMessages[0]));
      refusedAndLeft();
      assertEquals(2, GameCore.scene);
      // After the refusal, starting a game still plays stage 0 (scene 8), because stage 1 stays
      // locked.
      Phone.tap(Phone.FIRE);
      Phone.waitFor(() -> GameCore.scene == 8, 2000);
      assertEquals("stage 1 stays locked", 0, GameCore.stage);
      die();
      assertTrue(priceScreen().startsWith(PurchaseTexts.smsMessages[1]));
      refusedAndLeft();
      assertEquals(2, GameCore.scene);
   }

   @Test
   public void paidPurchasesActivateReviveAndAddItemsAndTheirCountsSurviveARestart() {
      SmsGateway.setPassing(true);
      int gifts = GameCore.giftCount;
      menuEntry(3);
      priceScreen();
      paid();
      assertEquals(gifts + 3, GameCore.giftCount);

      clearStageZero();
      priceScreen();
      Phone.tap(Phone.FIRE);
      Phone.waitFor(() -> billingShows(53), 4000);
      // Activation costs 4 yuan as two messages, so after the first one the screen prompts for the
      // second.
      assertEquals("您已经发送1条短信，还需1条。请点击确认第2条。", billing("tipText"));
      paid();
      assertEquals(1, GameCore.stage);
      assertEquals(8, GameCore.scene);
      assertTrue(SmsCanvas.isSendComplete(0));

      die();
      priceScreen();
      paid();
      // The revive returns to the fight (scene 8), unlocked, with energy full.
      Phone.waitFor(() -> GameCore.scene == 8 && !GameCore.locked, 2000);
      assertEquals(GameCore.maxEnergy, GameCore.energy);
      Phone.ticks(3);
      assertTrue(GameCore.player.state <= 1);

      // Zeroing the counts in memory and calling start2 again reloads them from the saved records.
      // sentCounts[0] comes back as the activation price, 4, and the revive and 3-item charges
      // come back as one delivery each.
      SmsCanvas.sentCounts[0] = 0;
      SmsCanvas.deliveredCounts[1] = 0;
      SmsCanvas.start2(GameDoMidlet.midlet);
      assertEquals("read back", PurchaseTexts.chargeLevels[0][0], SmsCanvas.sentCounts[0]);
      assertEquals(1, SmsCanvas.deliveredCounts[1]);
      assertEquals(1, SmsCanvas.deliveredCounts[2]);
   }

   @Test
   public void aSendIsCompleteAtThePriceAndAPartlySentActivationPromptsForTheRest() {
      // sentCounts counts yuan: 2 of the 4-yuan activation is one of its two messages, so
      // confirming goes straight to the prompt for the second one (state 53).
      SmsCanvas.sentCounts[0] = 2;
      assertFalse(SmsCanvas.isSendComplete(0));
      SmsCanvas.sentCounts[0] = 4;
      assertTrue(SmsCanvas.isSendComplete(0));
      SmsCanvas.sentCounts[0] = 2;
      SmsCanvas.saveRecords();
      clearStageZero();
      priceScreen();
      Phone.tap(Phone.FIRE);
      Phone.waitFor(() -> billingShows(53), 2000);
      assertEquals("您已经发送1条短信，还需1条。请点击确认第2条。", billing("tipText"));
      // Leaving from the prompt also ends at the menu.
      Phone.tap(Phone.SOFT_RIGHT);
      Phone.waitFor(() -> billingShows(101), 2000);
      Phone.tap(Phone.FIRE);
      Phone.waitFor(() -> GameCore.scene == 2, 2000);
   }
}
