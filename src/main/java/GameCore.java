/*
 * Runs the game on a fixed 128x160 off-screen buffer. run() loops once about every 50 ms: it calls
 * tick(), repaints, gives ChargeManager.processCharge its turn, then sleeps out the rest of the
 * frame. tick() reads the keys and passes the frame to the menu or to play. Play steps the awake
 * actors, moves the camera and checks the current goal, then draws the tiles, every actor and the
 * status bar. startStage rebuilds the whole stage from a text resource. Nearly all state sits in
 * static fields, which every method and other class reach through GameCore.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

// The game canvas and its loop: the main menu (scene 2) and play (scene 8), the stage with its
// tile map and actors, the camera, the player's stats and the stage rules that Actor calls.
public final class GameCore extends Canvas implements Runnable {
   /**
    * 2 shows the menu and any other value runs play; startStage sets 8.
    */
   static int scene;
   private static int menuIndex;
   /**
    * Entries 3 and 4 reach ChargeManager.requestCharge as 2 and 3, since menu passes menuIndex -
    * 1.
    */
   private static String[] menuItems = new String[]{"开始游戏", "新手教学", "无尽模式", "购买3个道具", "购买8个道具"};
   /**
    * Set by showMessage for ids 12 and 120; while true, play skips step(); startStage and
    * changeState clear it.
    */
   static boolean locked;
   /**
    * True while a message is up, or a dialog shown with hold, so play skips step().
    */
   static boolean frozen;
   static boolean animationPaused;
   /**
    * False while startStage is rebuilding the stage, true once it is done.
    */
   static boolean ready;
   static int tickCount;
   private static Image buffer;
   private static Graphics screen;
   private static Random generator = new Random();
   /**
    * Indexed by the number at the start of each line of /texts.txt; 400 slots.
    */
   private static String[] texts;
   static int message;
   static Actor dialog;
   /**
    * Text for message ids that drawStatus has no fixed text for; createActor and tryUnlock set it.
    */
   private static String notice = "";
   /**
    * Floating text over the player, shown while effectTimer counts down from 20: kind 1 "+value",
    * 5 the item name texts[137 + value], 3 the level-up text, any other "!".
    */
   private static int effectKind;
   private static int effectValue;
   private static int effectY;
   private static int effectTimer;

   // the stage: 0 and 1 are the game, -1 the tutorial, 8 endless mode
   static int stage;
   /**
    * Stage that the first menu entry starts; clearing stage 0 or the tutorial raises it, and
    * rollback resets it to 0.
    */
   private static int reached;
   private static int mapWidth;
   private static int mapHeight;
   /**
    * Row-major, mapWidth bytes a row, in the codes that tileAt returns.
    */
   private static byte[] tiles;
   /**
    * Grows by doubling in addActor; removed actors leave null holes that step() closes up.
    */
   static Actor[] actors = new Actor[64];
   static int actorCount;
   static Actor player;
   /**
    * The camera centres on this actor unless limitX or limitY fix the view.
    */
   static Actor anchor;
   static Actor captor;
   static Actor attacker;
   static Actor caughtBoss;
   static Actor focus;
   static Actor currentGoal;
   static Actor stageActor;
   static FrameSet[] frameSets = new FrameSet[32];

   /**
    * Top-left corner of the view, in map pixels.
    */
   static int cameraX;
   static int cameraY;
   static int viewY;
   /**
    * The visible rectangle in map pixels, refreshed at the end of every step().
    */
   static short[] triggerRect = new short[4];
   /**
    * Edges the view may not pass, in map pixels; 0 means that edge is free.
    */
   static int leftLimit;
   static int rightLimit;
   static int topLimit;
   static int bottomLimit;
   /**
    * When non-zero, the view's x or y is fixed here instead of following the anchor.
    */
   static int limitX;
   static int limitY;
   /**
    * While true, step() still works out the view but leaves cameraX and cameraY alone.
    */
   private static boolean cameraLocked;

   static int energy;
   static int maxEnergy;
   static int armor;
   static int shield;
   static boolean guarding;
   static int playerDamage;
   static int critChance;
   static int critBonus = 200;
   // power is what specials spend; with specialsCost false they are free
   static int power;
   static int maxPower = 100;
   static boolean specialsCost = true;
   static int points;
   static int combo;
   static boolean comboActive;
   /**
    * The combo ends 2000 ms after this time, measured by the clock, not by frames.
    */
   static long lastHitTime;
   static int levelIndex;
   static int progress;
   /**
    * Level and progress at stage start, restored by rollback.
    */
   private static int savedLevel;
   private static int savedProgress;
   static int speedPctX = 100;
   static int speedPctY = 100;
   // the player's form: 0, 1, or 2 after some portals
   static int form;
   // items that 7 uses, and the kind of the last item won
   static int giftCount;
   private static int savedGifts;
   static int giftKind;

   /**
    * Counted against currentGoal.param1 when the goal is not in state 2.
    */
   static int objectives;
   static boolean firstTargetDown;
   static boolean secondTargetDown;
   static boolean thirdTargetDown;
   static boolean trapOpen;
   static boolean lockFlag;
   static boolean canDrop;
   static boolean[] collected = new boolean[32];
   static boolean[] trapped = new boolean[4];
   /**
    * One flag for each text id that tryUnlock can pick; an id is handed out once only.
    */
   private static boolean[] unlocked = new boolean[400];
   static int hitIndex;
   static int carryTimer;
   static int countdown;
   static int alertTimer;
   static int bonusTotal;
   static int linkTarget;
   static int killCount;
   static int wins;
   static int misses;

   // the tutorial's waves: walk, run, special 10, special 11, two chests, special 12
   static int wave;
   static int runWave = 1;
   static int specialWave = 2;
   static int superSpecialWave = 3;
   static int chestWave = 4;
   static int bigSpecialWave = 5;
   static boolean waveCleared;
   static int spawnDelay;

   // endless mode: {type, frame set, first state, 1 for a strong enemy}
   static boolean endless;
   static int[][] waveTable = new int[][]{{20, 17, 0, 0}, {21, 15, 0, 0}, {22, 17, 14, 0}, {23, 15, 14, 1}};
   static int[] waveLevels = new int[]{0, 1, 2};
   static int[] spawnSlots = new int[]{1, 0, 1, 1, 0, 1};
   static int[] strongSpawnSlots = new int[]{0, 1, 1, 0};

   GameCore() {
      this.setFullScreenMode(true);
      // Every coordinate below assumes this 128x160 size.
      buffer = Image.createImage(128, 160);
      screen = buffer.getGraphics();
      texts = new String[400];
      String[] lines = readLines("/texts.txt");
      for(int i = 0; i < lines.length; ++i) {
         int space = lines[i].indexOf(' ');
         // Each line needs a space after its number; without one, indexOf gives -1 and substring
         // throws.
         texts[Integer.parseInt(lines[i].substring(0, space))] = lines[i].substring(space + 1);
      }

      setLevel(0);
      // Starts on the menu with level 0 stats.
      changeState(2);
   }

   public final void run() {
      while(true) {
         long start = System.currentTimeMillis();
         tick();
         this.repaint();
         this.serviceRepaints();
         // the billing screen blocks this thread until it ends
         ChargeManager.processCharge();
         // Keeps frames about 50 ms apart: a frame taking 30 ms sleeps 20, and one taking 60 ms
         // gives -10, so it sleeps 1 ms only.
         long rest = 50L - (System.currentTimeMillis() - start);

         try {
            Thread.sleep(rest > 0L ? rest : 1L);
         } catch (InterruptedException e) {
            ;
         }
      }
   }

   protected final void paint(Graphics g) {
      // Only copies the buffer; all drawing happens in tick().
      g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
   }

   protected final void keyPressed(int keyCode) {
      KeyState.press(keyCode);
   }

   protected final void keyReleased(int keyCode) {
      KeyState.release(keyCode);
   }

   // one frame: input, then the menu or the stage's step and drawing into the buffer
   static synchronized void tick() {
      KeyState.update();
      ++tickCount;
      // Actors are given the buffer's Graphics again each frame.
      Actor.graphics = screen;
      TextRenderer.setStyle(screen, TextRenderer.font, 16777215);
      if(scene == 2) {
         menu(screen);
      } else {
         play(screen);
      }
   }

   private static void menu(Graphics g) {
      if(justPressed(16388)) {
         // Moves back with wrap-around; adding the length before the modulo keeps the index
         // non-negative: from 0 it gives (0 + 5 - 1) % 5 = 4.
         menuIndex = (menuIndex + menuItems.length - 1) % menuItems.length;
      } else if(justPressed(33024)) {
         menuIndex = (menuIndex + 1) % menuItems.length;
      } else if(justPressed(65568)) {
         switch(menuIndex) {
         case 0:
            startStage(reached);
            return;
         case 1:
            startStage(-1);
            return;
         case 2:
            startStage(8);
            return;
         default:
            ChargeManager.requestCharge(menuIndex - 1);
         }
      }

      // Drawn after the input, so the frame already shows the new selection.
      fillRect(g, 1052704, 0, 0, 128, 160);
      g.setColor(16359727);
      TextRenderer.drawText(g, "大闹天宫", 64, 20, Graphics.TOP | Graphics.HCENTER);
      for(int i = 0; i < menuItems.length; ++i) {
         g.setColor(i == menuIndex ? 16776960 : 13421772);
         TextRenderer.drawText(g, menuItems[i], 64, 56 + i * 18, Graphics.TOP | Graphics.HCENTER);
      }
   }

   private static void play(Graphics g) {
      // Taken before closeMessage or the unpause can clear frozen or animationPaused, so the frame
      // in which a message closes or a pause ends still skips step().
      boolean held = frozen || animationPaused;
      // While a message or dialog is up, keys go only to closeMessage; the pause key is not read.
      if(message != 0 || dialog != null) {
         closeMessage();
      } else if(animationPaused) {
         if(justPressed(65568)) {
            animationPaused = false;
         } else if(justPressed(131072)) {
            // Leaves at once, so the buffer keeps the last play frame until the next tick draws
            // the menu.
            changeState(2);
            return;
         }
      } else if(justPressed(131072)) {
         animationPaused = true;
      }

      if(!held && !locked && !animationPaused) {
         step();
      }

      // Tiles are 8 px. Drawing 17 columns and 21 rows covers the partly visible tiles at each
      // edge. With cameraX 13, col is 1 and the first tile lands at x = 8 - 13 = -5.
      int col = cameraX >> 3;
      int row = cameraY >> 3;
      for(int y = row; y <= row + 20; ++y) {
         for(int x = col; x <= col + 16; ++x) {
            int tile = tileAt(x, y);
            fillRect(g, tile == 0 ? 7364688 : (tile >= 18 ? 2105376 : (tile == 12 ? 3160136 : 4210736)), (x << 3) - cameraX, (y << 3) - cameraY, 8, 8);
         }
      }

      for(int i = 0; i < actorCount; ++i) {
         if(actors[i] != null) {
            // update runs for every actor each frame, even while play is held or paused, when
            // step() does not run.
            actors[i].update();
         }
      }

      // The carried actor gets its own update here and its own step in step(), apart from the
      // actors loop.
      if(player.carried != null) {
         player.carried.update();
      }

      drawStatus(g);
   }

   // steps every actor that is awake; one marked 0x10 only near the view, but zones (they check
   // the view themselves), every enemy of endless mode, whose enemies come in from outside it,
   // a fallen enemy until it has faded, and every enemy while an arena holds the player
   private static void step() {
      int i;
      for(i = 0; i < actorCount; ++i) {
         Actor a = actors[i];
         if(a != null && (a.flags & 32) == 0 && ((a.flags & 16) == 0 || a.animation == null || endless || a.isInView() || isTrackable(a) && (a.hp <= 0 || !trapOpen))) {
            a.step();
         }
      }

      if(player.carried != null) {
         player.carried.step();
      }

      // Closes the null holes in order: for [A, null, B], count is 1 when B is reached, so B moves
      // to index 1 and actorCount drops from 3 to 2. During the loop above, removals only write
      // null, so indices stay valid.
      int count = 0;
      for(i = 0; i < actorCount; ++i) {
         if(actors[i] != null) {
            actors[i - count] = actors[i];
         } else {
            ++count;
         }
      }

      actorCount -= count;
      // Puts the anchor at the horizontal middle (128 / 2 = 64) and 120 px down the 160 px view.
      int viewX = limitX != 0 ? limitX : anchor.x - 64;
      viewY = limitY != 0 ? limitY : anchor.y - 120;
      if(leftLimit != 0 && viewX < leftLimit) {
         viewX = leftLimit;
      }

      // rightLimit and bottomLimit are far edges, so the view width or height comes off first.
      if(rightLimit != 0 && viewX > rightLimit - 128) {
         viewX = rightLimit - 128;
      }

      if(topLimit != 0 && viewY < topLimit) {
         viewY = topLimit;
      }

      if(bottomLimit != 0 && viewY > bottomLimit - 160) {
         viewY = bottomLimit - 160;
      }

      // Keeps the view inside the map: a 40-tile-wide map is 320 px, so viewX is at most 192. If
      // the map is narrower than the view, the min gives a negative value and the max turns it
      // into 0.
      viewX = Math.max(0, Math.min(viewX, (mapWidth << 3) - 128));
      viewY = Math.max(0, Math.min(viewY, (mapHeight << 3) - 160));
      if(!cameraLocked) {
         cameraX = viewX;
         cameraY = viewY;
      }

      // Holds the player at least 8 px from each side of the view: x stays in cameraX + 8..cameraX
      // + 120.
      if(player.x < cameraX + 8) {
         player.x = cameraX + 8;
      } else if(player.x > cameraX + 120) {
         player.x = cameraX + 120;
      }

      triggerRect[0] = (short)cameraX;
      triggerRect[1] = (short)cameraY;
      triggerRect[2] = (short)(cameraX + 128);
      triggerRect[3] = (short)(cameraY + 160);
      // Not checked while the player is in state 13.
      if(currentGoal != null && player.state != 13) {
         boolean met;
         if(currentGoal.state == 2) {
            // A goal in state 2 waits only for the targets it names. With linkId 5 and the other
            // two -1, firstTargetDown alone meets it.
            met = (currentGoal.linkId == -1 || firstTargetDown) && (currentGoal.linkId2 == -1 || secondTargetDown) && (currentGoal.linkId3 == -1 || thirdTargetDown);
         } else {
            met = objectives >= currentGoal.param1;
         }

         if(met) {
            // Clearing the goal first makes setState(18) happen once for it.
            currentGoal = null;
            player.setState(18);
         }
      }

      if(comboActive && System.currentTimeMillis() - lastHitTime > 2000L) {
         comboActive = false;
         combo = 0;
      }

      if(shield > 0) {
         // shield counts frames: the 200 from an item lasts about 10 s at 50 ms a frame.
         --shield;
      }

      if(effectTimer > 0) {
         --effectTimer;
      }
   }

   private static void drawStatus(Graphics g) {
      fillRect(g, 0, 0, 0, 128, 11);
      fillRect(g, 6291456, 2, 2, 50, 3);
      // Bar widths scale to 50 px: 55 energy of 110 gives 25 px. The max keeps negative energy
      // from giving a negative width.
      fillRect(g, 14688288, 2, 2, 50 * Math.max(energy, 0) / maxEnergy, 3);
      fillRect(g, 96, 2, 6, 50, 3);
      fillRect(g, 2130160, 2, 6, 50 * power / maxPower, 3);
      g.setColor(16777215);
      TextRenderer.drawText(g, "Lv" + (levelIndex + 1) + " 道具" + giftCount, 126, 0, Graphics.TOP | Graphics.RIGHT);
      if(comboActive) {
         g.setColor(16359727);
         TextRenderer.drawText(g, combo + "连击", 126, 14, Graphics.TOP | Graphics.RIGHT);
      }

      if(effectTimer > 0) {
         String text = effectKind == 1 ? "+" + effectValue : (effectKind == 5 ? texts[137 + effectValue] : (effectKind == 3 ? "升级!" : "!"));
         g.setColor(16776960);
         // The text rises one pixel a frame, as 20 - effectTimer grows from 0 to 19, starting 44
         // px above the player plus effectY.
         TextRenderer.drawText(g, text, player.x - cameraX, player.y - cameraY - 44 + effectY - (20 - effectTimer), Graphics.BOTTOM | Graphics.HCENTER);
      }

      // A dialog covers the top half and is drawn instead of any message or the pause text.
      if(dialog != null) {
         fillRect(g, 0, 0, 0, 128, 80);
         TextRenderer.drawWrapped(g, texts[dialog.param1], 10, 5, 16777215, 0, Graphics.TOP | Graphics.LEFT, 118, 100);
      } else if(message != 0) {
         String text = message == 12 ? "你被打败了！是否复活继续战斗？" : (message == 15 ? "过关！" : (message == 120 ? "游戏结束" : notice));
         fillRect(g, 0, 4, 50, 120, 70);
         g.setColor(16777215);
         TextRenderer.drawCentered(g, text, 64, 56, Graphics.TOP | Graphics.HCENTER, 118);
         // Softkey labels for the revive question that closeMessage handles.
         if(message == 12) {
            TextRenderer.drawText(g, "确认", 0, 160, Graphics.BOTTOM | Graphics.LEFT);
            TextRenderer.drawText(g, "返回", 128, 160, Graphics.BOTTOM | Graphics.RIGHT);
         }
      } else if(animationPaused) {
         g.setColor(16777215);
         TextRenderer.drawCentered(g, "暂停", 64, 70, Graphics.TOP | Graphics.HCENTER, 118);
      }
   }

   // a key closes the message or pages the dialog; at game over FIRE asks for the revive, back leaves
   private static void closeMessage() {
      if(dialog != null) {
         // FIRE pages the dialog; it closes once TextRenderer.advance returns true, with the same
         // 118x100 box as drawWrapped.
         if(justPressed(65568) && TextRenderer.advance(texts[dialog.param1], 118, 100)) {
            dialog = null;
            frozen = false;
         }
      } else if(KeyState.isPressed(-1)) {
         int closed = message;
         message = 0;
         frozen = false;
         // Game over (120) always returns to the menu. At 12, FIRE asks for the paid revive
         // (charge 1) and any other key returns to the menu.
         if(closed == 120 || closed == 12 && !justPressed(65568)) {
            changeState(2);
         } else if(closed == 12) {
            ChargeManager.requestCharge(1);
         } else if(closed == 15) {
            if(stage == 0 && !SmsCanvas.isSendComplete(0)) {
               ChargeManager.requestCharge(0);
            }

            // Stage 1 and endless mode 8 end at the menu. The tutorial (-1) and stage 0 go on to
            // stage + 1, so clearing the tutorial sets reached to 0 and starts stage 0.
            if(stage >= 1) {
               changeState(2);
            } else {
               reached = stage + 1;
               startStage(stage + 1);
            }
         }
      }
   }

   static void startStage(int index) {
      ready = false;
      Actor.resetStatics();
      Actor.triggered = false;
      Actor.enemyCount = 0;
      Actor.waveActive = false;
      // The tutorial hides the player's items; changeState gives them back when it leaves stage
      // -1.
      if(index == -1) {
         savedGifts = giftCount;
         giftCount = 0;
      }

      stage = index;
      endless = index == 8;
      actorCount = 0;
      focus = currentGoal = stageActor = caughtBoss = attacker = null;
      leftLimit = rightLimit = topLimit = bottomLimit = limitX = limitY = 0;
      cameraX = cameraY = 0;
      trapOpen = true;
      lockFlag = false;
      wave = 0;
      waveCleared = false;
      form = 0;
      shield = 0;
      combo = 0;
      comboActive = false;
      effectTimer = 0;
      energy = maxEnergy;
      // In the tutorial, specials cost nothing and power starts at 60, enough for canSpecial but
      // not canBigSpecial.
      specialsCost = index != -1;
      power = index == -1 ? 60 : 0;
      savedLevel = levelIndex;
      savedProgress = progress;
      loadFrameSet(1);
      String[] lines = readLines("/stage" + index + ".txt");
      int[] size = numbers(lines[0]);
      mapWidth = size[0];
      mapHeight = size[1];
      tiles = new byte[mapWidth * mapHeight];
      int i;
      for(i = 0; i < mapWidth * mapHeight; ++i) {
         char c = lines[1 + i / mapWidth].charAt(i % mapWidth);
         // '.' is free and any other character c gives c - '@', so 'A' is 1 and 'R' is 18, a wall;
         // each row line needs at least mapWidth characters.
         tiles[i] = (byte)(c == '.' ? 0 : c - '@');
      }

      for(i = 1 + mapHeight; i < lines.length; ++i) {
         int[] values = numbers(lines[i]);
         short[] data = new short[16];
         for(int j = 0; j < 16; ++j) {
            data[j] = (short)values[j];
         }

         Actor a = new Actor(data);
         addActor(a);
         // A type 0 actor becomes both player and camera anchor; if there are several, the last
         // one wins.
         if(a.type == 0) {
            player = anchor = a;
         }
      }

      frozen = locked = animationPaused = false;
      message = 0;
      dialog = null;
      scene = 8;
      if(index == -1) {
         stageActor = createActor(0, 142);
         showMessage(21);
      }

      ready = true;
   }

   static void changeState(int newScene) {
      // Reads stage before anything changes it, so the items come back only when leaving the
      // tutorial.
      if(stage == -1) {
         giftCount = savedGifts;
      }

      scene = newScene;
      menuIndex = 0;
      frozen = locked = animationPaused = false;
      message = 0;
      dialog = null;
   }

   /**
    * Unlike changeState, it resets nothing but the scene.
    */
   static void setScene(int newScene) {
      scene = newScene;
   }

   // after a paid revive: full energy, and play goes on
   static void resumeGame() {
      energy = maxEnergy;
      message = 0;
      frozen = false;
   }

   // undoes what an unpaid step gave: the activation the way into the next stage, a revive the stage's progress
   static void rollback() {
      // Charge 0 is the activation that opens the next stage; any other charge restores the level
      // and progress saved at stage start.
      if(ChargeManager.chargeIndex == 0) {
         reached = 0;
      } else {
         progress = savedProgress;
         setLevel(savedLevel);
      }
   }

   static boolean isReady() {
      return ready;
   }

   // a key of the mask is down now
   static boolean isHeld(int mask) {
      return (KeyState.held & mask) != 0;
   }

   // a key of the mask went down this frame
   static boolean justPressed(int mask) {
      return KeyState.isPressed(mask);
   }

   // a key of the mask is down as the second of two quick taps
   static boolean isDoubleTapped(int mask) {
      return (KeyState.doubled & mask) != 0;
   }

   // 0 free, 11 and up stops moves in depth, 12-17 and 24-27 slopes, 18 and up a wall; outside the map a wall
   static int tileAt(int col, int row) {
      if(col < 0 || row < 0 || col >= mapWidth || row >= mapHeight) {
         // Cells outside the map read as walls, so the map edge blocks movement.
         return 18;
      } else {
         return tiles[row * mapWidth + col];
      }
   }

   static void addActor(Actor a) {
      if(actorCount == actors.length) {
         // Doubles the array: 64 slots become 128.
         Actor[] grown = new Actor[actorCount * 2];
         System.arraycopy(actors, 0, grown, 0, actorCount);
         actors = grown;
      }

      actors[actorCount++] = a;
   }

   static void removeActor(Actor a) {
      for(int i = 0; i < actorCount; ++i) {
         if(actors[i] == a) {
            // Only writes null; step() closes the hole in the array.
            actors[i] = null;
         }
      }
   }

   static Actor findActor(int id) {
      for(int i = 0; i < actorCount; ++i) {
         // Returns the first actor of the group, or null when none has it.
         if(actors[i] != null && actors[i].group == id) {
            return actors[i];
         }
      }

      return null;
   }

   static FrameSet loadFrameSet(int index) {
      // Each frame set is read once and then served from the cache.
      if(frameSets[index] == null) {
         frameSets[index] = new FrameSet(readLines("/frames" + index + ".txt"));
      }

      return frameSets[index];
   }

   // the lines of a text resource, without blank lines and '#' comments
   static String[] readLines(String name) {
      String text;
      try {
         InputStream input = GameCore.class.getResourceAsStream(name);
         ByteArrayOutputStream output = new ByteArrayOutputStream();
         byte[] block = new byte[1024];

         int length;
         // read gives -1 at the end of the stream, which stops the loop.
         while((length = input.read(block)) > 0) {
            output.write(block, 0, length);
         }

         input.close();
         text = new String(output.toByteArray(), "UTF-8");
      } catch (Exception e) {
         // Any failure, including a missing resource, becomes a RuntimeException carrying the
         // name.
         throw new RuntimeException(name);
      }

      String[] lines = split(text, '\n');
      int count = 0;
      for(int i = 0; i < lines.length; ++i) {
         // trim also removes the '\r' left by CRLF line ends. Kept lines are packed toward the
         // front in place, which is safe because count never passes i.
         String line = lines[i].trim();
         if(line.length() > 0 && line.charAt(0) != '#') {
            lines[count++] = line;
         }
      }

      String[] result = new String[count];
      System.arraycopy(lines, 0, result, 0, count);
      return result;
   }

   static int[] numbers(String line) {
      // Empty pieces are dropped, so repeated spaces are fine; a word that is not an integer makes
      // parseInt throw.
      String[] words = split(line, ' ');
      int[] values = new int[words.length];
      for(int i = 0; i < words.length; ++i) {
         values[i] = Integer.parseInt(words[i]);
      }

      return values;
   }

   // the non-empty pieces of text between separators
   private static String[] split(String text, int separator) {
      // text.length() + 1 pieces is more than split can ever produce.
      String[] pieces = new String[text.length() + 1];
      int count = 0;
      int start = 0;
      while(start < text.length()) {
         int end = text.indexOf(separator, start);
         if(end < 0) {
            end = text.length();
         }

         if(end > start) {
            pieces[count++] = text.substring(start, end);
         }

         start = end + 1;
      }

      String[] result = new String[count];
      System.arraycopy(pieces, 0, result, 0, count);
      return result;
   }

   static int random(int min, int max) {
      // The range includes min but not max: random(3, 6) gives 3, 4 or 5, and max <= min gives
      // min.
      return max <= min ? min : min + generator.nextInt(max - min);
   }

   static void fillRect(Graphics g, int color, int x, int y, int width, int height) {
      g.setColor(color);
      g.fillRect(x, y, width, height);
   }

   static boolean isInRect(int px, int py, int x, int y, int width, int height) {
      // Half-open: x + width and y + height fall outside.
      return px >= x && px < x + width && py >= y && py < y + height;
   }

   static void lockCamera(boolean lock) {
      cameraLocked = lock;
   }

   static void scrollTo(int y) {
      // Lasts only while the camera is locked; otherwise the next step() sets cameraY again.
      cameraY = y;
   }

   static void setForm(int newForm) {
      form = newForm;
   }

   // the player's stats follow the level
   static void setLevel(int level) {
      // Level 3, for example, gives 130 max energy, 8 damage, armor 3 (integer 3 / 2 = 1) and 16
      // crit chance.
      levelIndex = level;
      maxEnergy = 100 + level * 10;
      playerDamage = 5 + level;
      armor = 2 + level / 2;
      critChance = 10 + level * 2;
   }

   static int threshold(int level) {
      // Level 0 needs 30 progress and level 2 needs 70.
      return 30 + level * 20;
   }

   static void nextLevel() {
      // Extra progress carries over: 45 at level 0 leaves 15 at level 1.
      progress -= threshold(levelIndex);
      setLevel(levelIndex + 1);
      energy = maxEnergy;
      queueEffect(3, levelIndex, 0);
   }

   static boolean canSpecial() {
      return power >= 60;
   }

   static boolean canBigSpecial() {
      return power >= 100;
   }

   static boolean hasGift() {
      return giftCount > 0;
   }

   // uses one item: it does what its kind says
   static void spendGift() {
      // Does not check the count; hasGift tells whether an item is there. Kinds above 3 add 2
      // damage.
      --giftCount;
      switch(giftKind) {
      case 0:
         energy = maxEnergy;
         break;
      case 1:
         power = maxPower;
         break;
      case 2:
         shield = 200;
         break;
      case 3:
         energy = maxEnergy;
         power = maxPower;
         break;
      default:
         playerDamage += 2;
      }
   }

   static void awardPoints(int value) {
      points += value;
   }

   static void queueEffect(int effect, int value, int offsetY) {
      // One effect at a time: a new one replaces what is showing and restarts the 20 frames.
      effectKind = effect;
      effectValue = value;
      effectY = offsetY;
      effectTimer = 20;
   }

   static void playSound(int id) {
      try {
         // MIDI note 60 + 2 * id for 80 ms at volume 60; failures are ignored.
         Manager.playTone(60 + id * 2, 80, 60);
      } catch (Exception e) {
         ;
      }
   }

   static void playEffect(int id) {
      // Vibrates for id * 20 ms.
      Display.getDisplay(GameDoMidlet.midlet).vibrate(id * 20);
   }

   // 12 game over with the revive offer, 15 stage clear, 21 what was won, 120 game over
   static void showMessage(int id) {
      message = id;
      frozen = true;
      if(id == 12 || id == 120) {
         locked = true;
      }
   }

   // a text actor: 0 the tutorial wave's hint, 1 a dialog
   static Actor createActor(int textKind, int id) {
      // The actor is not added to actors, and its text becomes the notice at once.
      Actor a = new Actor();
      a.group = -1;
      a.param1 = id;
      a.param2 = textKind;
      notice = texts[id];
      return a;
   }

   static void showDialog(Actor text, boolean hold) {
      dialog = text;
      // hold decides whether play stops while the dialog is up; the 118x100 box matches drawing
      // and paging.
      frozen = hold;
      TextRenderer.setText(texts[text.param1], 118, 100);
   }

   // true when the id picked from first..last is new; items (kind 2) go to the player
   static boolean tryUnlock(int category, int source, int first, int last) {
      // Picks once from first..last inclusive (hence last + 1); an id already unlocked gives false
      // with no second try.
      int id = random(first, last + 1);
      if(unlocked[id]) {
         return false;
      } else {
         unlocked[id] = true;
         notice = "获得" + texts[id];
         if(category == 2) {
            ++giftCount;
            // Matches the effect text texts[137 + value]: id 139 gives kind 2, the 200-frame
            // shield in spendGift.
            giftKind = id - 137;
         }

         return true;
      }
   }

   static void setGoal(Actor goal) {
      currentGoal = goal;
      // A new goal starts with no objectives counted and no target down.
      objectives = 0;
      firstTargetDown = secondTargetDown = thirdTargetDown = false;
   }

   static void setFocus(Actor zone) {
      focus = zone;
   }

   static void clearFocus() {
      focus = null;
   }

   static boolean isTrackable(Actor a) {
      return a.type == 8 || a.type == 11 || a.type == 12 || a.type >= 20 && a.type <= 23 || a.type == 33;
   }

   static boolean isKillable(Actor a) {
      return isTrackable(a);
   }

   // the boss is down: the finisher may take it until countdown runs out
   static void openFinisher() {
      caughtBoss = null;
      carryTimer = 0;
   }

   // the finisher has ended: the boss it caught falls
   static void endFinisher() {
      countdown = 0;
      if(caughtBoss != null) {
         caughtBoss.hp = 0;
         caughtBoss.setState(27);
         caughtBoss = null;
      }
   }

   // brings in the actors of a group that slept until now
   static void wakeGroup(int id) {
      for(int i = 0; i < actorCount; ++i) {
         if(actors[i] != null && actors[i].group == id) {
            // -161 is ~160, which clears bits 32 and 128; step() and clearBoard read bit 32 as
            // asleep.
            actors[i].flags &= -161;
         }
      }
   }

   // takes what the last wave left off the board: awake actors that are not the player or a zone
   static void clearBoard() {
      for(int i = 0; i < actorCount; ++i) {
         Actor a = actors[i];
         if(a != null && a != player && a.animation != null && (a.flags & 32) == 0) {
            actors[i] = null;
         }
      }
   }

   // endless mode: the player's update runs the sleeping wave spawners (trigger 6, state 6) at
   // the view while play runs and the player is not dying
   static void runSpawners(int playerState, int x, int y) {
      if(!frozen && !locked && !animationPaused && playerState != 13) {
         for(int i = 0; i < actorCount; ++i) {
            Actor a = actors[i];
            if(a != null && a.type == 6 && a.state == 6) {
               // Each spawner is moved to the given point before it steps.
               a.x = x;
               a.y = y;
               a.step();
            }
         }
      }
   }

   // a block opens when the treasure that its data names was collected
   static byte[] blockData(int id, int blockState) {
      return new byte[]{(byte)id, (byte)blockState};
   }

   static boolean canOpen(byte[] data) {
      // data[0] indexes collected, which has 32 slots, so the id must be 0..31.
      return collected[data[0]];
   }
}
