/*
 * Walks the player through stage 0 with the board emptied. The view follows the player 64 pixels
 * in from its left edge, and up and down stop at a depth band of about 70 to 119. A double tap of
 * RIGHT runs at velX 1536, and a pillar near x 432 blocks only at the higher depth.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class MovementTest {
   @Test
   public void theArrowsWalkAndRunTheViewFollowsAndWallsAndTheDepthBandStop() {
      Phone.boot();
      Phone.stage(0, 200, 100);
      Phone.empty();
      Actor player = GameCore.player;
      Phone.press(Phone.RIGHT);
      Phone.ticks(10);
      assertEquals("walking", 2, player.state);
      // Ten ticks of walking from x 200 must reach at least 240.
      assertTrue(player.x >= 240);
      assertEquals("the view follows", player.x - 64, GameCore.cameraX);
      Phone.release(Phone.RIGHT);
      Phone.ticks(2);
      assertEquals(0, player.velX);
      assertTrue(player.state <= 1);

      Phone.hold(Phone.UP, 1000);
      assertTrue("the band's top", player.y >= 70 && player.y <= 75);
      Phone.hold(Phone.DOWN, 1500);
      assertTrue("the band's bottom", player.y >= 116 && player.y <= 119);

      Phone.tap(Phone.RIGHT);
      Phone.press(Phone.RIGHT);
      Phone.ticks(3);
      assertEquals("a double tap runs", 3, player.state);
      assertEquals(1536, player.velX);
      Phone.release(Phone.RIGHT);
      Phone.waitFor(() -> player.state == 4, 1000);
      Phone.waitFor(() -> player.state <= 1, 2000);

      // Moving the player under the lock puts it in front of the pillar, at the higher depth.
      synchronized(GameCore.class) {
         player.x = 400;
         player.y = 80;
      }

      Phone.hold(Phone.RIGHT, 800);
      assertTrue("the pillar stops it", player.x <= 432);
      Phone.hold(Phone.DOWN, 800);
      Phone.hold(Phone.RIGHT, 800);
      assertTrue("below the pillar it passes", player.x > 460);
   }
}
