/*
 * Checks the endless mode that the third main-menu entry starts as stage 8. Its first group is at
 * most four enemies, all placed outside the view and all with the first wave's hit points. After
 * the last of them falls, the next group waits about fifteen seconds. In this mode hits give no
 * power, and zero energy ends the run without a revive offer.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class EndlessTest {
   /**
    * Counts the actors that GameCore.isTrackable accepts; the test expects this to match
    * Actor.enemyCount.
    */
   private static int enemies() {
      int count = 0;
      for(int i = 0; i < GameCore.actorCount; ++i) {
         if(GameCore.actors[i] != null && GameCore.isTrackable(GameCore.actors[i])) {
            ++count;
         }
      }

      return count;
   }

   @Test
   public void enemiesComeInFromOutsideTheViewAndAnotherGroupFifteenSecondsAfterTheyFall() {
      Phone.boot();
      Phone.tap(Phone.DOWN);
      Phone.tap(Phone.DOWN);
      Phone.tap(Phone.FIRE);
      Phone.waitFor(() -> GameCore.endless && enemies() > 0, 3000);
      assertEquals(8, GameCore.stage);
      int count = enemies();
      assertTrue(count <= 4);
      assertEquals(count, Actor.enemyCount);
      for(int i = 0; i < GameCore.actorCount; ++i) {
         Actor a = GameCore.actors[i];
         if(a != null && GameCore.isTrackable(a)) {
            // The view is 128 pixels wide, so outside means left of cameraX or right of cameraX +
            // 128.
            assertTrue("outside the view", a.x < GameCore.cameraX || a.x > GameCore.cameraX + 128);
            assertEquals(GameConstants.waveStats[0][0], a.maxHp);
         }
      }

      Phone.waitFor(() -> {
         for(int i = 0; i < GameCore.actorCount; ++i) {
            Actor a = GameCore.actors[i];
            if(a != null && GameCore.isTrackable(a) && GameCore.isInRect(a.x, a.y, GameCore.cameraX, 0, 128, 160)) {
               return true;
            }
         }

         return false;
      }, 8000);
      // Energy is raised so the player cannot die while every enemy is put straight into the dying
      // state its type picks.
      synchronized(GameCore.class) {
         GameCore.energy = 100000;
         for(int i = 0; i < GameCore.actorCount; ++i) {
            Actor a = GameCore.actors[i];
            if(a != null && GameCore.isTrackable(a)) {
               a.hp = 0;
               a.setState(a.type == 20 || a.type == 21 ? 11 : (a.type == 22 ? 25 : 27));
            }
         }
      }

      Phone.waitFor(() -> enemies() == 0, 4000);
      assertEquals(0, Actor.enemyCount);
      // No group may come within 12 s of the last fall. The wait after this allows 6 s more, so
      // the group must come between 12 s and about 18 s.
      Phone.sleep(12000);
      assertEquals("not before 15 s", 0, enemies());
      Phone.waitFor(() -> enemies() > 0, 6000);
   }

   @Test
   public void hitsGiveNoPowerAndDeathEndsTheGameWithoutARevive() {
      Phone.boot();
      Phone.stage(8, 192, 100);
      Actor grunt = Phone.add(20, 0, 212, 100, 17);
      Phone.press(Phone.FIRE);
      Phone.waitFor(() -> grunt.hp < grunt.maxHp, 3000);
      Phone.release(Phone.FIRE);
      assertEquals(0, GameCore.power);
      assertTrue(GameCore.combo > 0);
      synchronized(GameCore.class) {
         GameCore.energy = 0;
      }

      // Message 120 ends the endless run where the story mode would show message 12 and its revive
      // offer; FIRE then returns to the menu, scene 2.
      Phone.waitFor(() -> GameCore.message == 120, 4000);
      Phone.tap(Phone.FIRE);
      Phone.waitFor(() -> GameCore.scene == 2, 1000);
   }
}
