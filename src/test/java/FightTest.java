/*
 * Fights grunts (type 20) and a boss (type 23) in stage 0 and checks the combo chain, the power
 * cost of the specials, damage and crits, armor and shield, death, the boss's one revive and its
 * finisher, and the form switch on the star key. Each test starts from the setup, which places the
 * player at x 600, leaves it alone on the board and turns crits off so that damage is exact.
 */
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

public class FightTest {
   private Actor player;

   @Before
   public void standInStageZero() {
      Phone.boot();
      Phone.stage(0, 600, 100);
      Phone.empty();
      player = GameCore.player;
      synchronized(GameCore.class) {
         GameCore.critChance = 0;
      }
   }

   /**
    * Puts a grunt dx pixels from the player on its depth line, with flags 17 when it stands to the
    * right and 16 when it stands to the left.
    */
   private Actor grunt(int state, int dx) {
      return Phone.add(20, state, player.x + dx, player.y, dx > 0 ? 17 : 16);
   }

   @Test
   public void aThreeHitComboBeatsAGruntAndItsKillLevelsThePlayerUp() {
      Actor grunt = grunt(0, 20);
      int damage = GameCore.playerDamage;
      synchronized(GameCore.class) {
         // Five points short of the first threshold, so the kill has to raise the level.
         GameCore.progress = GameCore.threshold(0) - 5;
         // Three hits of playerDamage bring it exactly to 0, so the kill takes a three-hit combo.
         grunt.hp = 3 * damage;
      }

      Phone.press(Phone.FIRE);
      Phone.waitFor(() -> grunt.hp <= 0, 5000);
      Phone.release(Phone.FIRE);
      assertTrue("three hits", GameCore.combo >= 3);
      assertTrue(GameCore.comboActive);
      // Each hit adds 10 power, so a three-hit combo gives 30.
      assertEquals("hits give power", 10 * GameCore.combo, GameCore.power);
      Phone.waitFor(() -> grunt.state == 12, 3000);
      Phone.ticks(2);
      assertEquals("a level up", 1, GameCore.levelIndex);
      // Progress starts at threshold(0) - 5 and a kill is worth stats20[0][2] * 2; once
      // threshold(0) is taken off again, stats20[0][2] * 2 - 5 is left.
      assertEquals(GameConstants.stats20[0][2] * 2 - 5, GameCore.progress);
      // A level-up adds one point of damage and refills energy.
      assertEquals(damage + 1, GameCore.playerDamage);
      assertEquals(GameCore.maxEnergy, GameCore.energy);
      Phone.waitFor(() -> !GameCore.comboActive, 4000);
      assertEquals("the combo runs out after a pause", 0, GameCore.combo);
   }

   @Test
   public void holdingFireChainsTheComboAndATapStopsAfterOneAttack() {
      // A tap plays the first attack (state 5) and then returns to state 1 or below; holding FIRE
      // chains states 6, 7 and 8 instead.
      Phone.tap(Phone.FIRE);
      Phone.waitFor(() -> player.state == 5, 1000);
      Phone.waitFor(() -> player.state != 5, 2000);
      assertTrue(player.state <= 1);
      Phone.press(Phone.FIRE);
      Phone.waitFor(() -> player.state == 6, 2000);
      Phone.waitFor(() -> player.state == 7, 2000);
      Phone.waitFor(() -> player.state == 8, 2000);
      Phone.release(Phone.FIRE);
   }

   @Test
   public void specialsSpendPowerAndAreRefusedWhenItIsTooLow() {
      // Key 1 is refused at 50 power. At 70 it costs 60 and leaves 10. At a full 100 the same key
      // fires state 11 and empties the bar. Key 3 is refused at 90 and needs the full 100.
      GameCore.power = 50;
      Phone.tap('1');
      Phone.ticks(3);
      assertTrue("refused", player.state <= 1);
      assertEquals(50, GameCore.power);
      GameCore.power = 70;
      Phone.tap('1');
      Phone.waitFor(() -> player.state == 10, 1000);
      assertEquals(10, GameCore.power);
      Phone.waitFor(() -> player.state <= 1, 3000);
      GameCore.power = 100;
      Phone.tap('1');
      Phone.waitFor(() -> player.state == 11, 1000);
      assertEquals("a full bar fires the super special", 0, GameCore.power);
      Phone.waitFor(() -> player.state <= 1, 3000);
      GameCore.power = 90;
      Phone.tap('3');
      Phone.ticks(3);
      assertTrue(player.state <= 1);
      GameCore.power = 100;
      Phone.tap('3');
      Phone.waitFor(() -> player.state == 12, 1000);
      assertEquals(0, GameCore.power);
   }

   @Test
   public void aHitDealsItsDamageOnceAndACritTheCritBonus() {
      Actor grunt = grunt(0, 20);
      int dmg = GameCore.playerDamage;
      Phone.tap(Phone.FIRE);
      Phone.waitFor(() -> grunt.hp < grunt.maxHp, 2000);
      // One attack must take off playerDamage exactly once, not once for each frame of the attack.
      assertEquals(grunt.maxHp - dmg, grunt.hp);
      synchronized(GameCore.class) {
         GameCore.critChance = 100;
      }

      int hp = grunt.hp;
      // Ten ticks let the first attack finish before the crit tap.
      Phone.ticks(10);
      Phone.tap(Phone.FIRE);
      Phone.waitFor(() -> grunt.hp < hp, 2000);
      assertTrue(Actor.crit);
      // critBonus is a percentage: with damage 10 and a bonus of 150, a crit takes off 15.
      assertEquals(hp - dmg * GameCore.critBonus / 100, grunt.hp);
   }

   @Test
   public void anEnemyHitLowersEnergyByItsAttackLessArmorUnlessAShieldIsUp() {
      synchronized(GameCore.class) {
         // With a large shield, the first grunt's attack does not lower energy.
         GameCore.shield = 1000;
      }

      // A grunt placed in state 3 attacks straight away; the test waits until it leaves that
      // state.
      Actor first = grunt(3, 20);
      Phone.waitFor(() -> first.state != 3, 2000);
      assertEquals("the shield takes it", GameCore.maxEnergy, GameCore.energy);
      synchronized(GameCore.class) {
         GameCore.shield = 0;
         GameCore.removeActor(first);
      }

      Actor second = grunt(3, 20);
      Phone.waitFor(() -> GameCore.energy < GameCore.maxEnergy, 2000);
      // The hit costs the grunt's attack, stats20[0][1] * 2, less the armor.
      assertEquals(GameCore.maxEnergy - (GameConstants.stats20[0][1] * 2 - GameCore.armor), GameCore.energy);
      Phone.waitFor(() -> player.state == 16 || player.state == 17, 1000);
      synchronized(GameCore.class) {
         GameCore.removeActor(second);
         // At armor 50 the armor outweighs the attack, and the hit still costs one point.
         GameCore.armor = 50;
      }

      Phone.ticks(20);
      int energy = GameCore.energy;
      grunt(3, 20);
      Phone.waitFor(() -> GameCore.energy < energy, 2000);
      assertEquals("armor above the attack leaves one point", energy - 1, GameCore.energy);
   }

   @Test
   public void atZeroEnergyThePlayerDiesAndTheGameOverMessageShows() {
      synchronized(GameCore.class) {
         // At energy 1 the first hit kills. Death is player state 13, and message 12 shows with
         // the game frozen and locked; the right soft key then leads to the menu.
         GameCore.energy = 1;
      }

      grunt(3, 20);
      Phone.waitFor(() -> player.state == 13, 3000);
      Phone.waitFor(() -> GameCore.message == 12, 3000);
      assertTrue(GameCore.frozen && GameCore.locked);
      Phone.tap(Phone.SOFT_RIGHT);
      Phone.waitFor(() -> GameCore.scene == 2, 1000);
   }

   @Test
   public void theBossRevivesOnceLowAndTheFinisherCatchesIt() {
      // The boss starts in state 14, 24 pixels to the right of the player.
      Actor boss = Phone.add(23, 14, player.x + 24, player.y, 17);
      synchronized(GameCore.class) {
         // One point above a tenth of its max hp, so the next hit crosses that line. The boss then
         // enters state 30 with hp set to exactly maxHp / 10 instead of falling lower.
         boss.hp = boss.maxHp / 10 + 1;
      }

      Phone.press(Phone.FIRE);
      Phone.waitFor(() -> boss.state == 30, 3000);
      Phone.release(Phone.FIRE);
      assertEquals(boss.maxHp / 10, boss.hp);
      Phone.waitFor(() -> boss.state == 31, 3000);
      // In state 31 a countdown runs, and FIRE during it makes the player catch the boss in state
      // 15 and finish it to 0 hp.
      assertTrue(GameCore.countdown > 0);
      Phone.press(Phone.FIRE);
      Phone.waitFor(() -> player.state == 15, 3000);
      Phone.release(Phone.FIRE);
      assertSame(boss, GameCore.caughtBoss);
      Phone.waitFor(() -> boss.state == 27 || boss.state == 28, 3000);
      assertEquals(0, boss.hp);
   }

   @Test
   public void theStarSwitchesTheFormAndItsSetDraws() {
      // The star key toggles form between 0 and 1; two ticks later the player draws from
      // frameSets[1].
      Phone.tap(Phone.STAR);
      Phone.waitFor(() -> GameCore.form == 1, 1000);
      Phone.ticks(2);
      assertSame(GameCore.frameSets[1], player.animation);
      Phone.tap(Phone.STAR);
      Phone.waitFor(() -> GameCore.form == 0, 1000);
   }
}
