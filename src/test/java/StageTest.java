/*
 * Plays stage 0 and stage 1 from fixed starting points to check what is placed in them: a heal
 * pickup, a treasure won once, a chest, a shrine switch, item use on key 7, a dialog zone, a
 * closing arena, the boss and goal, camera limits and points, and stage 1's zones and portal.
 * Actors are looked up with GameCore.findActor by their number in the stage. Most checks wait
 * until an actor is gone, a flag is set or a message shows, and Phone.play fights like a player
 * wherever enemies stand in the way.
 */
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

public class StageTest {
   @Before
   public void atTheMenu() {
      Phone.boot();
   }

   /**
    * Holds RIGHT until the condition holds, failing after 4 s, then releases it.
    */
   private static void walkRightUntil(java.util.function.BooleanSupplier condition) {
      Phone.press(Phone.RIGHT);
      Phone.waitFor(condition, 4000);
      Phone.release(Phone.RIGHT);
   }

   @Test
   public void aHealPickupRaisesEnergyByATenth() {
      Phone.stage(0, 140, 100);
      // The pickup adds maxEnergy / 10: with maxEnergy 100, energy goes from 50 to 60.
      GameCore.energy = 50;
      walkRightUntil(() -> GameCore.findActor(2) == null);
      assertEquals(50 + GameCore.maxEnergy / 10, GameCore.energy);
   }

   @Test
   public void aTreasureShowsItsWonMessageOnce() {
      Phone.stage(0, 185, 90);
      walkRightUntil(() -> GameCore.message == 21);
      // Message 21 is the treasure's won message, and collected[0] records the win, so the next
      // start of stage 0 hides the treasure with flag bit 128 and shows no message.
      assertTrue(GameCore.collected[0]);
      assertTrue(GameCore.frozen);
      Phone.tap(Phone.FIRE);
      assertFalse(GameCore.frozen);
      Phone.stage(0, 185, 90);
      assertTrue("hidden once collected", (GameCore.findActor(3).flags & 128) != 0);
      Phone.hold(Phone.RIGHT, 500);
      assertEquals(0, GameCore.message);
   }

   @Test
   public void aChestOpensUnderAttacksAndGivesAGift() {
      Phone.stage(0, 240, 100);
      // Holding FIRE keeps attacking until the chest, actor 4, is removed; it gives one gift.
      int gifts = GameCore.giftCount;
      Phone.press(Phone.FIRE);
      Phone.waitFor(() -> GameCore.findActor(4) == null, 8000);
      Phone.release(Phone.FIRE);
      assertEquals(gifts + 1, GameCore.giftCount);
   }

   @Test
   public void theShrineSwitchRestoresEnergy() {
      Phone.stage(0, 310, 100);
      // From x 310, one tap of FIRE hits the shrine switch, actor 6, which refills energy.
      GameCore.energy = 40;
      Phone.tap(Phone.FIRE);
      Phone.waitFor(() -> GameCore.findActor(6) == null, 4000);
      assertEquals(GameCore.maxEnergy, GameCore.energy);
   }

   @Test
   public void sevenUsesAnItemThatDoesWhatItsKindSays() {
      Phone.stage(0, 600, 100);
      Phone.empty();
      synchronized(GameCore.class) {
         // Gift kind 0 restores energy. Key 7 uses one gift and plays state 19, and with no gifts
         // left the key does nothing.
         GameCore.giftCount = 1;
         GameCore.giftKind = 0;
         GameCore.energy = 30;
      }

      Phone.tap('7');
      Phone.waitFor(() -> GameCore.player.state == 19, 1000);
      assertEquals(0, GameCore.giftCount);
      assertEquals(GameCore.maxEnergy, GameCore.energy);
      Phone.waitFor(() -> GameCore.player.state <= 1, 2000);
      Phone.tap('7');
      Phone.ticks(3);
      assertTrue("no item, nothing to use", GameCore.player.state <= 1);
   }

   @Test
   public void aDialogZoneHoldsThePlayerUntilFireClosesIt() {
      Phone.stage(0, 80, 100);
      walkRightUntil(() -> GameCore.dialog != null);
      assertTrue(GameCore.frozen);
      int x = GameCore.player.x;
      // While the dialog is open the game is frozen, so holding RIGHT does not move the player.
      Phone.hold(Phone.RIGHT, 300);
      assertEquals(x, GameCore.player.x);
      Phone.tap(Phone.FIRE);
      Phone.ticks(2);
      assertNull(GameCore.dialog);
      assertFalse(GameCore.frozen);
   }

   @Test
   public void theArenaClosesOnItsEnemiesAndOpensWhenTheyFall() {
      Phone.stage(0, 470, 100);
      // Plays until the focus zone is the arena, group 11. The trap is then shut, and enemies 12
      // to 14 are awake, with flag bits 32 and 128 clear.
      Phone.play(() -> GameCore.focus != null && GameCore.focus.group == 11, 30000);
      Actor arena = GameCore.focus;
      assertFalse(GameCore.trapOpen);
      Actor[] enemies = {GameCore.findActor(12), GameCore.findActor(13), GameCore.findActor(14)};
      for(int i = 0; i < 3; ++i) {
         assertEquals("awake", 0, enemies[i].flags & 160);
      }

      // the grunts left behind fade out of the view
      Phone.play(() -> GameCore.findActor(8) == null && GameCore.findActor(9) == null, 5000);
      Phone.hold(Phone.LEFT, 1000);
      // Walking left stops at least 8 pixels inside the arena's left bound.
      assertTrue("held inside", GameCore.player.x >= arena.bounds[0] + 8);
      // Beating the three enemies opens the trap and removes arena actor 11.
      Phone.play(() -> GameCore.focus == null, 40000);
      assertTrue(GameCore.trapOpen);
      assertNull(GameCore.findActor(11));
   }

   @Test
   public void theArenaOutlastsTheFocusZoneWhoseGruntsAreGone() {
      // With grunts 8 and 9 removed first, walking right must still reach the arena as the focus.
      Phone.stage(0, 530, 100);
      synchronized(GameCore.class) {
         GameCore.removeActor(GameCore.findActor(8));
         GameCore.removeActor(GameCore.findActor(9));
      }

      walkRightUntil(() -> GameCore.focus != null && GameCore.focus.group == 11);
   }

   @Test
   public void theBossFoughtWithTheKeysMeetsTheGoalAndClearsTheStage() {
      Phone.stage(0, 1030, 110);
      Actor boss = GameCore.findActor(20);
      // Plays until the player enters state 18; by then the boss, actor 20, must be at 0 hp with
      // firstTargetDown set, and message 15 follows.
      Phone.play(() -> GameCore.player.state == 18, 60000);
      assertTrue(GameCore.firstTargetDown);
      assertEquals(0, boss.hp);
      Phone.waitFor(() -> GameCore.message == 15, 3000);
   }

   @Test
   public void pointsAnItemAndTheCameraZonesOfStageZero() {
      Phone.stage(0, 930, 100);
      Phone.ticks(2);
      // From x 930 the camera's left limit is 920, and walking left does not scroll the view past
      // it.
      assertEquals("the left limit holds the view", 920, GameCore.leftLimit);
      Phone.hold(Phone.LEFT, 500);
      assertTrue(GameCore.cameraX >= 920);
      int points = GameCore.points;
      int gifts = GameCore.giftCount;
      walkRightUntil(() -> GameCore.findActor(17) == null);
      // Collecting actor 17 adds 100 points and sets a trigger. It gives an item only if that item
      // was not won before, so the gift count rises by at most one.
      assertEquals(points + 100, GameCore.points);
      assertTrue(Actor.triggered);
      assertTrue("the item, unless it was won before", GameCore.giftCount <= gifts + 1);
      Phone.tap(Phone.FIRE);
      walkRightUntil(() -> GameCore.limitX != 0);
      int fixed = GameCore.limitX;
      // Walking on fixes the view at limitX, within 6 pixels of player x - 56, and the view then
      // stays there.
      assertEquals(GameCore.player.x - 56, fixed, 6);
      Phone.hold(Phone.RIGHT, 300);
      assertEquals("the view stays fixed", fixed, GameCore.cameraX);
   }

   @Test
   public void stageOneIsPlayedThroughItsZonesAndItsPortalToItsEnd() {
      // Stage 1 from x 40: a switch wakes a dialog whose param1 is 201, trigger 3 sets the right
      // limit to 528, and trigger 25 clears it once actor 8 is gone. The portal past x 576 moves
      // the player to 672 or beyond, and play then goes on to message 15.
      Phone.stage(1, 40, 100);
      Phone.play(() -> GameCore.dialog != null, 10000);
      assertEquals("the switch woke it", 201, GameCore.dialog.param1);
      Phone.play(() -> GameCore.rightLimit != 0, 30000);
      assertTrue("trigger 3 fired", Actor.triggered);
      assertEquals("the right limit", 528, GameCore.rightLimit);
      Phone.play(() -> GameCore.findActor(8) == null, 10000);
      assertEquals("trigger 25 took the limit away", 0, GameCore.rightLimit);
      Phone.play(() -> GameCore.player.x > 576, 10000);
      assertTrue("the portal carried the player", GameCore.player.x >= 672);
      Phone.play(() -> GameCore.message == 15, 30000);
   }
}
