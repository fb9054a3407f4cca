/*
 * Drives the tutorial through the emulated phone: before each test, boot enters stage -1 and
 * closes its first hint. Every wait polls a GameCore condition under a time limit, and direct
 * writes to GameCore fields are made while holding the GameCore class lock.
 */
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

public class TutorialTest {
   @Before
   public void fromTheMenu() {
      Phone.boot();
      enter();
   }

   /**
    * Down then fire picks the entry below the one StartTest uses; the wait needs both stage -1 and
    * message 21, and the last fire closes that message.
    */
   private static void enter() {
      Phone.tap(Phone.DOWN);
      Phone.tap(Phone.FIRE);
      Phone.waitFor(() -> GameCore.stage == -1 && GameCore.message == 21, 2000);
      assertEquals(142, GameCore.stageActor.param1);
      Phone.tap(Phone.FIRE);
   }

   /**
    * Holds right until the wave counter reaches the given value, checks the hint parameter is 142
    * plus the wave (144 for wave 2), then closes it with fire.
    */
   private static void walkToWave(int wave) {
      Phone.press(Phone.RIGHT);
      Phone.waitFor(() -> GameCore.wave == wave, 4000);
      Phone.release(Phone.RIGHT);
      assertEquals("the wave's hint", 142 + wave, GameCore.stageActor.param1);
      assertEquals(21, GameCore.message);
      Phone.tap(Phone.FIRE);
   }

   @Test
   public void walkingClearsTheFirstWaveAndTheNextWaveBringsItsHint() {
      assertEquals(0, GameCore.wave);
      Phone.press(Phone.RIGHT);
      Phone.waitFor(() -> GameCore.waveCleared, 1000);
      Phone.release(Phone.RIGHT);
      walkToWave(1);
   }

   @Test
   public void theFireThatClosesAHintIsNotAlsoSeenInPlay() {
      walkToWave(1);
      Phone.tap(Phone.RIGHT);
      Phone.press(Phone.RIGHT);
      Phone.waitFor(() -> GameCore.wave == 2, 4000);
      assertEquals("running", 3, GameCore.player.state);
      Phone.tap(Phone.FIRE);
      Phone.release(Phone.RIGHT);
      Phone.waitFor(() -> GameCore.player.state <= 1, 2000);
      Phone.tap('1');
      Phone.waitFor(() -> GameCore.waveCleared, 3000);
   }

   private static void quit() {
      Phone.tap(Phone.SOFT_RIGHT);
      Phone.tap(Phone.SOFT_RIGHT);
      Phone.waitFor(() -> GameCore.scene == 2, 2000);
   }

   @Test
   public void theItemsHeldOutsideComeBackAtTheMenuAfterEachTutorial() {
      quit();
      // Taken under the class lock so the write does not race the running game loop.
      synchronized(GameCore.class) {
         GameCore.giftCount = 4;
      }

      enter();
      // Entering sets the count to 0 and quitting brings back the 4 written before.
      assertEquals("the tutorial's own items", 0, GameCore.giftCount);
      quit();
      assertEquals(4, GameCore.giftCount);
   }

   @Test
   public void eachWaveIsClearedByTheMoveItTeaches() {
      Actor player = GameCore.player;
      int y = player.y;
      // Holding up for 300 must leave y unchanged, and fire must not push the state to 5 or above
      // this early.
      Phone.hold(Phone.UP, 300);
      assertEquals("no depth in the tutorial", y, player.y);
      Phone.tap(Phone.FIRE);
      Phone.ticks(2);
      assertTrue("no attack before the chests", player.state < 5);
      walkToWave(1);
      walkToWave(2);
      Phone.press(Phone.RIGHT);
      Phone.ticks(20);
      Phone.release(Phone.RIGHT);
      assertEquals("the special is not done yet", 2, GameCore.wave);
      Phone.tap('1');
      Phone.waitFor(() -> GameCore.waveCleared, 3000);
      assertEquals("power is free here", 100, GameCore.power);
      synchronized(GameCore.class) {
         player.x = 220;
      }

      walkToWave(3);
      Phone.tap('1');
      Phone.waitFor(() -> player.state == 11, 1000);
      Phone.waitFor(() -> GameCore.waveCleared, 3000);
      walkToWave(4);
      int x = player.x;
      // Right is held for 300 while x must stay put; the wave only clears under a held fire, with
      // up to 15000 allowed, and leaves 2 gifts.
      Phone.hold(Phone.RIGHT, 300);
      assertEquals("held until both chests open", x, player.x);
      Phone.press(Phone.FIRE);
      Phone.waitFor(() -> GameCore.waveCleared, 15000);
      Phone.release(Phone.FIRE);
      assertEquals(2, GameCore.giftCount);
      walkToWave(5);
      Phone.tap('3');
      Phone.waitFor(() -> player.state == 13, 3000);
      Phone.waitFor(() -> GameCore.message == 12, 3000);
   }
}
