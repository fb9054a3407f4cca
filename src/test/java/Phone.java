import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

// Starts the game once per test run in MicroEmulator's headless phone, in-process with the system
// class loader so that a test sees the game's statics, and presses its keys through the phone.
final class Phone {
   static final int LEFT = -3, RIGHT = -4, UP = -1, DOWN = -2, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, STAR = 42;

   static synchronized void boot() {
      // The emulator can boot only once per JVM, and mainScreen stays set, so later tests reuse
      // the running game.
      if(GameDoMidlet.mainScreen == null) {
         Headless.main(new String[]{"--usesystemclassloader", "GameDoMidlet"});
         waitFor(() -> GameDoMidlet.mainScreen != null && GameCore.tickCount > 2, 10000);
      }

      // every test begins at the main menu, at level 1, with the billing refused
      billing.sms.core.SmsGateway.setPassing(false);
      // Clears keys left held or doubled by an earlier test, so they don't carry into this one.
      releaseAll();
      synchronized(GameCore.class) {
         GameCore.changeState(2);
         GameCore.progress = 0;
         GameCore.setLevel(0);
      }
   }

   static void press(int keyCode) {
      MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
   }

   static void release(int keyCode) {
      MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
   }

   static void tap(int keyCode) {
      // The sleeps space the press and the release in time, so each reaches the game as a separate
      // event.
      press(keyCode);
      sleep(80);
      release(keyCode);
      sleep(80);
   }

   static void hold(int keyCode, int millis) {
      press(keyCode);
      sleep(millis);
      release(keyCode);
   }

   static void releaseAll() {
      KeyState.held = 0;
      KeyState.doubled = 0;
   }

   // starts a stage as the menu does, and puts the player at x, y
   static void stage(int index, int x, int y) {
      synchronized(GameCore.class) {
         GameCore.startStage(index);
         // Message 21 is the won-treasure message. Clearing it and its freeze lets a test start
         // right beside a treasure.
         if(GameCore.message == 21) {
            GameCore.message = 0;
            GameCore.frozen = false;
         }

         GameCore.player.x = x;
         GameCore.player.y = y;
      }

      ticks(2);
   }

   // leaves only the player on the board
   static void empty() {
      synchronized(GameCore.class) {
         for(int i = 0; i < GameCore.actorCount; ++i) {
            if(GameCore.actors[i] != GameCore.player) {
               GameCore.actors[i] = null;
            }
         }
      }
   }

   static Actor add(int type, int state, int x, int y, int flags) {
      // Only the fields set here are given. Every other slot stays 0, apart from slot 10, which is
      // -1.
      short[] data = new short[16];
      data[0] = (short)type;
      data[1] = 90;
      data[2] = (short)x;
      data[3] = (short)y;
      data[5] = (short)state;
      data[6] = (short)flags;
      data[10] = -1;
      // The actor is built and added under the GameCore.class lock, like every other change the
      // tests make to game state.
      synchronized(GameCore.class) {
         Actor a = new Actor(data);
         GameCore.addActor(a);
         return a;
      }
   }

   // plays as a player does until done holds: FIRE closes each message and dialog, the nearest
   // enemy awake in the view is met in depth and beaten with FIRE held down, else the player
   // walks right; when something stops it, it steps down beside it, then attacks (a chest opens)
   static void play(BooleanSupplier done, int millis) {
      long end = System.currentTimeMillis() + millis;
      int[] keys = {RIGHT, LEFT, UP, DOWN, FIRE};
      boolean[] down = new boolean[keys.length];
      int lastX = 0;
      int still = 0;
      int unstick = 0;
      while(!done.getAsBoolean()) {
         assertTrue("timed out", System.currentTimeMillis() < end);
         boolean[] want = new boolean[keys.length];
         synchronized(GameCore.class) {
            Actor p = GameCore.player;
            Actor enemy = null;
            for(int i = 0; i < GameCore.actorCount; ++i) {
               Actor a = GameCore.actors[i];
               // Only enemies whose flag bits 160 are clear, that are alive, and within 8 pixels
               // of the 128-pixel view are chased.
               if(a != null && GameCore.isTrackable(a) && (a.flags & 160) == 0 && a.hp > 0 && a.x > GameCore.cameraX - 8 && a.x < GameCore.cameraX + 136
                     && (enemy == null || Math.abs(a.x - p.x) < Math.abs(enemy.x - p.x))) {
                  enemy = a;
               }
            }

            // Counts the ticks spent holding RIGHT, standing or walking, without moving and with
            // no enemy near.
            still = p.x == lastX && down[0] && p.state <= 2 && enemy == null ? still + 1 : 0;
            lastX = p.x;
            if(GameCore.message != 0 || GameCore.dialog != null) {
               // FIRE alternates down and up each tick, so each message or dialog gets a fresh
               // press. A held key would latch nothing.
               want[4] = !down[4];
            } else if(enemy != null) {
               int dx = enemy.x - p.x;
               // Within 6 pixels in depth counts as lined up. Only then is the enemy approached
               // along x.
               want[2] = enemy.y < p.y - 6;
               want[3] = enemy.y > p.y + 6;
               boolean facing = dx < 0 == p.facingLeft;
               if(!want[2] && !want[3]) {
                  // The player walks toward the enemy until facing it within 30 pixels, then
                  // attacks.
                  want[dx < 0 ? 1 : 0] = !facing || Math.abs(dx) > 30;
                  want[4] = facing && Math.abs(dx) <= 30;
               }
            } else if(unstick > 0) {
               --unstick;
               // After 10 stuck ticks it spends 60 ticks on a way round: 20 stepping down, 30
               // attacking, 10 idle.
               want[3] = unstick > 40;
               want[4] = unstick > 10 && unstick <= 40;
            } else {
               want[0] = true;
               unstick = still > 10 ? 60 : 0;
            }
         }

         for(int i = 0; i < keys.length; ++i) {
            if(want[i] != down[i]) {
               if(want[i]) {
                  press(keys[i]);
               } else {
                  release(keys[i]);
               }

               down[i] = want[i];
            }
         }

         ticks(1);
      }

      for(int i = 0; i < keys.length; ++i) {
         if(down[i]) {
            release(keys[i]);
         }
      }
   }

   static void ticks(int count) {
      int end = GameCore.tickCount + count;
      // Allows 5 s plus 100 ms per tick, so a long wait does not time out on a slow frame rate.
      waitFor(() -> GameCore.tickCount >= end, 5000 + count * 100);
   }

   static void waitFor(BooleanSupplier condition, int millis) {
      long end = System.currentTimeMillis() + millis;
      while(!condition.getAsBoolean()) {
         assertTrue("timed out", System.currentTimeMillis() < end);
         sleep(10);
      }
   }

   static void sleep(int millis) {
      try {
         Thread.sleep(millis);
      } catch (InterruptedException e) {
         throw new RuntimeException(e);
      }
   }
}
