/*
 * Models every in-game entity (the player, enemies, projectiles, pickups and invisible level
 * zones) as one class. Its integer type picks the setup in the data constructor and the per-tick
 * behavior in step(). Each tick, step() moves the actor in 24.8 fixed point and runs the type's
 * state machine: key input for the player, distance-based AI for enemies, overlap tests for zones.
 * It then refreshes the world-space rectangles if setState marked them dirty. update() draws the
 * current frame and advances it unless a hit-stop cooldown runs. Tile probes, combo counters, the
 * wave cycle and the newest spawned child are static fields shared by all actors.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Unqualified tables such as hitStates, effectTable, transformTable and waveStats are not declared
 * in this class, so they come in through the GameConstants interface.
 */
public final class Actor implements GameConstants {

    /**
     * Horizontal position in 1/256 pixel; step() derives x as xFixed >> 8, so the low 8 bits keep
     * the sub-pixel remainder between ticks.
     */
    public int xFixed;
    /**
     * Vertical position in 1/256 pixel. tryAttack compares differences of this value with 3840,
     * which is 15 whole pixels.
     */
    private int yFixed;
    /**
     * Bit 0x1 mirrors drawing and negates frame offsets, and step() rewrites it from facingLeft.
     * 0x10 lets update() draw only when isInView() passes. 0x40 freezes advanceFrame and is
     * cleared by every setState. 0x80 skips drawing, and enemies toggle it to blink while dead.
     */
    public int flags;
    /**
     * Read from data[4] for zone types. 0 makes the zone fire on overlap with the player; 1 makes
     * it fire without overlap, but only once isActive has been set.
     */
    private int trigger;
    /**
     * Combo follow-up state queued by the player while an attack plays; -1 means nothing is
     * queued, and the queued state is applied when the current animation finishes.
     */
    private int pendingState = -1;
    /**
     * Starts at -1, so the first setState with any real state is not swallowed by the same-state
     * early return.
     */
    public int state = -1;
    public int frame;
    /**
     * Ticks spent on the current frame, counted up by advanceFrame. A negative value makes draw
     * and updateBounds use the whole-animation or bare-frame calls instead of the per-frame ones.
     */
    private int frameTime;
    /**
     * Ticks since the last state change; setState resets it together with frame and frameTime.
     */
    private int elapsed;
    /**
     * World-space {left, top, right, bottom} of the whole sprite, filled by updateBounds with
     * selector 0 and then shifted by x and y. Zone types keep the rectangle set by the
     * constructor.
     */
    public short[] bounds;
    /**
     * World-space rectangle filled with selector 1. Enemies use it as the area their attack lands
     * in, and the player's copy is the area the player's attacks reach.
     */
    public short[] hitBox;
    /**
     * World-space rectangle filled with selector -1. isInView tests it against
     * GameCore.triggerRect, and block zones test it against the player.
     */
    public short[] attackBox;
    /**
     * Set by setState and cleared by updateBounds; step() and onHit use it to rebuild the
     * rectangles only after a state change.
     */
    private boolean dirty;
    public FrameSet animation;
    /**
     * For the player this is the item created by dropAt, or an actor lifted during state 16 that
     * is dragged 30 px above the player. At most one is held at a time, because dropAt returns
     * while it is set.
     */
    public Actor carried;
    /**
     * Velocities in 1/256 pixel per step: 256 moves one pixel per tick, 1280 five pixels.
     */
    public int velX, velY;
    /**
     * accel is added to velX once per step and then cleared, so it is a one-tick impulse that must
     * be re-applied every tick, as the player's state 4 does.
     */
    private int accel, stepCount;
    /**
     * Whole-pixel positions; step() folds any direct write to them back into xFixed and yFixed
     * before applying velocity.
     */
    public int x;
    public int y;
    public int anchorX;
    /**
     * Sum of horizontal screens (64 px) and vertical screens (57 px) between the actor and the
     * camera point, computed by isInView.
     */
    public int distance = 10;
    /**
     * Largest distance value for which isInView still does a rectangle test; the constructor
     * raises it to 2 for types 4, 14, 24, 25 to 28, 31 and 32.
     */
    private int range = 1;
    /**
     * moveUp and moveDown remember the last vertical direction requested, so in beginMove the
     * first call with a vertical key held only records it and the next call starts walking.
     */
    public boolean facingLeft, moveUp, moveDown;

    /**
     * Copied from data[1]; actors made by spawnChild get -1.
     */
    public int group;
    /**
     * Selects both the constructor's setup branch and the behavior branch taken in step().
     */
    public int type;
    private int extra;
    /**
     * Per-type value set by the constructor or by spawnChild's childPower argument; applyEffect
     * kind 0 adds to it.
     */
    private int power;
    /**
     * For the player, step() raises it to at least 2 each tick. onHit events 31 and 32 OR in bits
     * 8 and 4, and bit 0x20 makes checkTargetEvent ignore the player's bounds.
     */
    public int attackState;
    /**
     * Countdown used by enemy AI between decisions and, in the dead states, as the
     * blink-and-remove countdown started at 30.
     */
    private int timer;
    /**
     * Meaning depends on type: for type 2 zones it picks the trigger behavior, for type 6 zones
     * the dialog or wave number, for goals a target count. beginMove clears it for the player.
     */
    public int param1;
    public int param2;
    private int param3;
    /**
     * linkId, linkId2 and linkId3 are ids passed to GameCore.findActor; -1 means no linked actor.
     */
    public int linkId;
    public int linkId2;
    public int linkId3;
    /**
     * Read from data[13] for trigger zones; trigger state 21 fires only while it is -1.
     */
    private int aimState;
    public int spawnArg;
    /**
     * Amount added to GameCore.progress when this enemy dies; the constructor doubles the table
     * value.
     */
    private int damage;
    public int maxHp;
    public int hp;
    /**
     * Energy taken from the player when this actor's attack connects, less GameCore.armor; doubled
     * at construction and copied to spawned projectiles.
     */
    private int attackPower;
    /**
     * Starts false for enemies and becomes true in onHit event 43; a pickup zone in state 3 waits
     * for its linked actor to have it set.
     */
    private boolean awake;
    /**
     * True for types 11, 12, 23 and 33 whose data[7] is 0; lets tryAttack hold hp at a tenth of
     * maxHp instead of letting the enemy fall.
     */
    private boolean canRespawn;
    /**
     * Counts recoveries finished in state 32; tryAttack stops the low-hp hold once it reaches 3.
     */
    private int kills;
    /**
     * From data[6] for types 6 and 7; the portal (trigger state 28) reads 0 as any direction and 1
     * to 4 as right, left, up and down.
     */
    private int directionMode;

    private static boolean sessionActive;

    private static int lastTick;
    /**
     * Newest actor made by spawnChild. Callers read and adjust it right after the call, so its
     * fields must be set before the next spawn replaces it.
     */
    public static Actor pending;

    private Actor parent;

    public static Actor lastActor;
    /**
     * Number of combo follow-ups queued since the player last returned to a neutral state;
     * beginMove clears it.
     */
    private static int hitCount = 0;

    /**
     * Tile values probed by computeTileOffset and moveAndCollide. They are static, so they
     * describe whichever actor was collided last: startWalk and the player's state 16 read them
     * after the player's own moveAndCollide in the same step.
     */
    private static int headTile, belowHeadTile, aboveFootTile, footTile, leftTile, rightTile;

    /**
     * snapX decides whether moveAndCollide may correct y. onGround is cleared when the feet sit in
     * a raised tile or slope. canHit is rewritten by the player's update() each tick and gates
     * tryAttack.
     */
    private static boolean hitLeft, hitRight, onGround, snapX, canHit;

    /**
     * Set by tryAttack when a critical roll succeeds; this class does not clear it.
     */
    public static boolean crit;

    /**
     * Maps an actor type to the FrameSet index passed to GameCore.loadFrameSet; -1, or a type at
     * or past the table's length, leaves the actor without an animation. Type 22, for instance,
     * maps to 17.
     */
    public static final int[] typeToFrame = new int[]{
            0, 10, -1, -1, -1, -1, -1, -1, -1, -1,
            -1, -1, -1, -1, 3, -1, -1, -1, 9, -1,
            17, 15, 17, 15, -1, -1, -1, -1, -1, -1,
            -1, -1, -1, -1, 6, 30, 24};

    /**
     * Shared drawing target passed to every FrameSet draw call.
     */
    public static Graphics graphics;

    /**
     * Hit-stop counter. While above zero, update() counts it down instead of advancing frames.
     * Reaching zero turns it into -1, which blocks setCooldown until advanceFrame or tryAttack
     * puts it back to 0.
     */
    private int cooldown = 0;

    /**
     * Set by onHit event 43 from the killed enemy's type and added to GameCore.bonusTotal when a
     * block zone in state 14 opens.
     */
    private static int bonus;

    /**
     * True for actors made by spawnChild; in onHit event 43 such actors lower enemyCount only when
     * bit GameCore.stage of 0x700 is set, which holds for stages 8 to 10.
     */
    private boolean fromSpawn = false;

    /**
     * Ticks of protection after the player is hit; onHit event 4 sets it to 3, and the player's
     * step counts it down, so hits within those ticks cost no energy.
     */
    private static int attackCooldown;

    /**
     * Consecutive player steps in which velY had to be clamped; any step without clamping resets
     * it.
     */
    private static int stuckCount;
    /**
     * Increased each step the player spends in states 2 or 3, and reset by the slowdown state 4
     * and by startWalk when a walk begins from another state.
     */
    private static int jumpCount;
    /**
     * Set by beginMove and cleared by the player's step before its state switch, so action keys
     * are read only in steps where the player fell back to a neutral state.
     */
    private static boolean actionPending;

    public static boolean paused = false;

    /**
     * Enemies still to be defeated for the current lock area or spawned wave; counted up when they
     * are gated or spawned and down in onHit event 43.
     */
    public static int enemyCount;

    /**
     * One-shot latch shared by all trigger zones in states 3 and 21: once one has fired, the
     * others in those states stay idle.
     */
    public static boolean triggered;

    /**
     * A portal zone sets moving after computing targetX and targetY, then keeps checking until
     * GameCore.ready lets it move the player.
     */
    private boolean moving;
    private int targetX;
    private int targetY;

    /**
     * Gates zones whose trigger is 1: set by the constructor when trigger is 0, or later by
     * activate() from a pickup zone.
     */
    private boolean isActive;

    /**
     * spawnedWave and waveActive form the wave-spawner cycle of trigger state 6: spawn, wait for
     * enemyCount to drop to zero, wait 15 s, then spawn again.
     */
    private static boolean spawnedWave;

    public static boolean waveActive;
    /**
     * Start of the 15 s pause after a spawned wave is cleared, stored per spawner zone.
     */
    private long waveStart = System.currentTimeMillis();

    /**
     * Last AI roll; 4 and 5 lead to attack states, the other values pick a movement pattern.
     */
    private int nextAction;

    /**
     * Result of the last distance check: for types 8, 20, 21, 23 and 33, 0 is far, 1 middle and 2
     * close; type 22 computes its own bands inside step().
     */
    private int distanceClass;
    /**
     * When set, a vertical approach stops as soon as the enemy reaches the player's row.
     */
    private boolean moveDirectly;

    /**
     * Drops the rectangles and the carried reference; used on the player's carried item before the
     * player lets go of it.
     */
    final void clearData() {
        bounds = null;
        hitBox = null;
        attackBox = null;
        carried = null;
    }

    /**
     * Setting the current state again returns at once and does not restart the animation, which is
     * why tryAttack writes frame and frameTime itself after calling it. A real change resets frame
     * counters, clears flag 0x40 and marks the rectangles dirty.
     */
    final void setState(int newState) {
        if (newState == state)
            return;
        // some enemy states carry a horizontal offset that is applied when they end
        if (type == 21 || type == 20 || type == 8) {
            if (this.state == 9 || this.state == 5) {
                // The offset is read from the frame still showing, so it must be applied before
                // frame is reset below; otherwise the actor would jump back to where the move
                // began.
                this.x += this.getFrameOffset();
            }
        } else if (type == 23 || type == 33) {
            if (this.state == 25 || this.state == 21) {
                this.x += this.getFrameOffset();
            }
        } else if (type == 22) {
            if (this.state == 23 || this.state == 19) {
                this.x += this.getFrameOffset();
            }
        }
        state = newState;
        frame = 0;
        frameTime = 0;
        elapsed = 0;
        // -65 is every bit except 0x40, so a new state always starts with frame advancing allowed.
        flags &= -65;
        dirty = true;
    }

    /**
     * Locates the current frame's record in frameData: 7 bytes per frame when animation flag
     * 262144 is set, 5 otherwise. Returns the horizontal offset at byte 2, negated when flag 0x1
     * mirrors the sprite. In the 7-byte form it is a 16-bit value with the low byte unsigned, so
     * bytes 16 and 1 give 16 + 256 = 272.
     */
    private int getFrameOffset() {
        int index;
        if ((this.animation.flags & 262144) != 0x0) {
            // animStart holds the first frame index of each state, so adding frame selects the
            // record within that state.
            index = (this.animation.animStart[this.state] + this.frame) * 7;
        } else {
            index = (this.animation.animStart[this.state] + this.frame) * 5;
        }
        int offset;

        if ((this.animation.flags & 262144) != 0x0) {
            if ((this.flags & 0x1) != 0x0) {
                offset = -((this.animation.frameData[index + 2] & 0xFF) + (this.animation.frameData[index + 3] << 8));
            } else {
                offset = (this.animation.frameData[index + 2] & 0xFF) + (this.animation.frameData[index + 3] << 8);
            }
        } else if ((this.flags & 0x1) != 0x0) {
            offset = -this.animation.frameData[index + 2];
        } else {
            offset = this.animation.frameData[index + 2];
        }
        return offset;
    }

    /**
     * True only on the last frame of the state; if that frame has a nonzero duration it also waits
     * for that frame's final tick. With 3 frames of duration 4, it is true at frame 2 with
     * frameTime 3. A zero-duration last frame counts as done on arrival, since advanceFrame holds
     * on it.
     */
    private boolean isAnimationDone() {
        if (frame != this.animation.frameCount(this.state) - 1) {
            return false;
        }
        int duration;
        if ((duration = this.animation.frameDuration(this.state, this.frame)) != 0x0 && frameTime != duration - 1) {
            return false;
        }
        return true;
    }

    /**
     * offsetX and offsetY are the camera position passed by update(); the frameTime, state and
     * frame checks choose the same drawing mode that updateBounds uses for the rectangles.
     */
    final void draw(int offsetX, int offsetY) {
        if (animation == null)
            return;
        if (frameTime >= 0x0) {
            animation.drawFrame(Actor.graphics, state, frame, x, y, flags, offsetX, offsetY);
        } else if (state >= 0x0) {
            animation.drawAnim(Actor.graphics, state, x, y, flags);
        } else if (frame >= 0x0) {
            animation.drawFrameAt(Actor.graphics, frame, x, y, flags, offsetX, offsetY);
        }
    }

    /**
     * Adds one tick to the current frame and moves on once frameTime reaches the frame's duration.
     * With duration 3 the frame lasts three calls: frameTime goes 1, 2, 3, and at 3 the frame
     * steps. Passing the last frame wraps to 0 and clears cooldown so a later hit-stop can be set.
     */
    final void advanceFrame() {
        if ((flags & 0x40) != 0x0 || animation == null || frameTime < 0x0)
            return;
        int duration;
        if ((duration = animation.frameDuration(state, frame)) == 0x0)
            return;
        frameTime++;
        elapsed++;
        if (duration > frameTime)
            return;
        frameTime = 0;
        frame++;
        if (frame >= animation.frameCount(state)) {
            frame = 0;
            cooldown = 0;
        }
        return;
    }

    /**
     * Rebuilds the three world-space rectangles from the animation and returns bounds. Zone types
     * 2, 3, 6, 7, 147 and 154 return early so that rectangles set from level data survive; a type
     * 154 made by spawnChild keeps bounds null, which isInView treats as visible.
     */
    public final short[] updateBounds() {
        if (type == 2 || type == 6 || type == 3 || type == 7 || type == 147)
            return bounds;
        if (type == 154)
            return bounds;
        dirty = false;
        // Allocated on first use only, so rectangle arrays are reused across calls.
        if (bounds == null) {
            bounds = new short[4];
            hitBox = new short[4];
            attackBox = new short[4];
        }
        if (animation != null) {
            if (frameTime >= 0x0) {
                animation.fillBounds(bounds, state, frame, 0, flags, 0, 0);
            } else if (state >= 0x0) {
                animation.fillAnim(bounds, state);
            } else if (frame >= 0x0) {
                animation.fillFrameBounds(bounds, frame, 0, flags, 0, 0);
            }
            // The second fill uses selector 1 for the hitBox and the third uses -1 for the
            // attackBox, both taken from the same frame as bounds.
            if (frameTime >= 0x0) {
                animation.fillBounds(hitBox, state, frame, 0x1, flags, 0, 0);
            } else {
                animation.fillFrameBounds(hitBox, state, 0x1, flags, 0, 0);
            }
            if (frameTime >= 0x0) {
                animation.fillBounds(attackBox, state, frame, -0x1, flags, 0, 0);
            } else {
                animation.fillFrameBounds(attackBox, state, -0x1, flags, 0, 0);
            }
        }
        // The FrameSet fills rectangles relative to the actor's origin, so the position is added
        // to both corners here.
        bounds[0] += x;
        bounds[1] += y;
        bounds[2] += x;
        bounds[3] += y;
        hitBox[0] += x;
        hitBox[1] += y;
        hitBox[2] += x;
        hitBox[3] += y;
        attackBox[0] += x;
        attackBox[1] += y;
        attackBox[2] += x;
        attackBox[3] += y;
        return bounds;
    }

    // rectangles are {left, top, right, bottom}; empty rectangles never intersect
    private static boolean intersects(short[] first, short[] second) {
        if (first == null || second == null)
            return false;
        try {
            if (first[0] > second[2])
                return false;
            if (first[2] < second[0])
                return false;
            if (first[1] > second[3])
                return false;
            if (first[3] < second[1])
                return false;
            return ((first[0] != first[2] || first[1] != first[3]) && (second[0] != second[2] || second[1] != second[3]));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Measures how far the actor is from the point 64 px right and 57 px below the camera origin,
     * in units of 64 and 57 px. Example: dx 130 and dy 20 give 2 + 0 = 2, which fails for the
     * default range 1 but passes for range 2. Only then are the rectangles rebuilt and tested
     * against GameCore.triggerRect, or against the player for type 154.
     */
    public final boolean isInView() {
        int dx = this.x - (GameCore.cameraX + 64);
        int dy = this.y - (GameCore.cameraY + 57);
        if (dx < 0) {
            dx = -dx;
        }
        if (dy < 0) {
            dy = -dy;
        }
        distance = dx / 64 + dy / 57;
        if (distance > range)
            return false;

        updateBounds();
        // Type 154 counts as visible while it has no bounds, and otherwise only while it touches
        // the player.
        if (type == 154) {
            if (bounds == null) {
                return true;
            }
            return intersects(GameCore.player.bounds, bounds);
        }
        return intersects(GameCore.triggerRect, attackBox);
    }

    public Actor() {}

    /**
     * Stops the player pushing into this actor: when the two overlap and the player moves toward
     * it, the player's velocity and impulse are zeroed. Moving away is left alone.
     */
    private void checkPlayerCollision() {
        if (!intersects(GameCore.player.bounds, bounds)) return;
        if ((GameCore.player.x <= this.x) && (GameCore.player.velX > 0)) {
            GameCore.player.accel = 0;
            GameCore.player.velX = 0;
        } else if ((GameCore.player.x > this.x) && (GameCore.player.velX < 0)) {
            GameCore.player.accel = 0;
            GameCore.player.velX = 0;
        }
    }

    /**
     * Probes four tiles in column x / 8: the rows of the top edge and the one below it, the row
     * one pixel under the feet, and the row above that. It returns how far to raise y to stand on
     * a floor tile (value 11 or more), also setting snapX and onGround for moveAndCollide.
     */
    private int computeTileOffset() {
        updateBounds();
        int offset = 0;
        short top = bounds[1];
        int bottom = bounds[3] + 1;
        // Snapping starts enabled only while moving vertically; slope tiles below turn it on
        // regardless, and a ceiling of two stacked tiles turns it off.
        snapX = (velY != 0);
        int col = x / 8;
        headTile = GameCore.tileAt(col, top / 8);
        belowHeadTile = GameCore.tileAt(col, top / 8 + 1);
        footTile = GameCore.tileAt(col, bottom / 8);
        aboveFootTile = GameCore.tileAt(col, bottom / 8 - 1);
        if (footTile >= 11) {
            // Depth of the feet into the floor row; a bottom of 100 lies in row 12 with 100 % 8 =
            // 4 pixels to correct.
            offset = bottom % 8;
            if (headTile >= 12 && belowHeadTile >= 12) {
                snapX = false;
            } else if (aboveFootTile >= 11) {
                // When the row above the feet is solid too, the correction grows by a full tile
                // and that upper tile becomes the one the slope logic reads.
                offset += 8;
                footTile = aboveFootTile;
                onGround = false;
            }
            // slope tiles
            if ((footTile >= 14 && footTile <= 17) || (footTile >= 24 && footTile <= 27)) {
                // sub is the column within the tile halved, 0 to 3, so each slope rises 4 px over
                // the tile's 8 px. On tile 15 with x % 8 = 6, sub is 3 and the offset drops by 3 +
                // 4 and then by the 5 below, 12 in all.
                int sub = (x % 8 >> 1);
                if (footTile == 14 || footTile == 24) {
                    offset -= sub;
                } else if (footTile == 15 || footTile == 25) {
                    offset -= (sub + 4);
                } else if (footTile == 16 || footTile == 26) {
                    offset -= (4 - sub + 4);
                } else if (footTile == 17 || footTile == 27) {
                    offset -= (4 - sub);
                }
                if ((footTile >= 24 && footTile <= 27) || (footTile >= 14 && footTile <= 17)) {
                    offset -= 5;
                }
                onGround = false;
                snapX = true;
            } else if (footTile == 12) {
                // Tiles 12 and 13 are full diagonals: the offset changes one pixel per pixel of x,
                // upward or downward within the tile.
                offset -= x % 8;
                onGround = false;
            } else if (footTile == 13) {
                offset -= 8 - x % 8;
                onGround = false;
            }
        }
        return offset;
    }

    // snaps the actor onto the floor and pushes it out of walls on either side
    private void moveAndCollide(boolean resolve, boolean allowStep) {
        // Set before probing so it stays true unless computeTileOffset finds a raised tile or
        // slope, which also disables the wall push below.
        onGround = true;
        final int offset = computeTileOffset();
        int leftX, rightX, topY, bottomY;
        short top = bounds[1];
        hitLeft = false;
        hitRight = false;
        leftTile = 0;
        rightTile = 0;
        if (snapX) {
            if (footTile >= 11) {
                y -= offset;
            } else if (headTile >= 12 && headTile != 23) {
                // A ceiling tile pushes the actor down past that tile's lower edge: with top at
                // 37, 37 % 8 = 5 and y grows by 8 - 5 + 1 = 4.
                y += 8 - top % 8 + 1;
            }
        }
        updateBounds();
        // Wall probes sit one pixel outside each side and skip 4 px at the top and bottom, so
        // floor and ceiling tiles under the corners are not taken as walls.
        leftX = bounds[0] - 1;
        rightX = bounds[2] + 1;
        topY = bounds[1] + 4;
        bottomY = bounds[3] - 4;
        // Scans row by row keeping the largest tile value seen per side; a value of 18 or more is
        // a wall and stops the scan at that row.
        for (int row = topY / 8; row <= bottomY / 8; ++row) {
            int tile;
            if ((tile = GameCore.tileAt(leftX / 8, row)) > leftTile) {
                leftTile = tile;
                if (tile >= 18) {
                    hitLeft = true;
                }
            }
            if ((tile = GameCore.tileAt(rightX / 8, row)) > rightTile) {
                rightTile = tile;
                if (tile >= 18) {
                    hitRight = true;
                }
            }
            if (hitLeft || hitRight) {
                break;
            }
        }
        if (resolve && onGround) {
            // Walls on both sides or on neither cancel the push-out; otherwise the actor is moved
            // off the single side that was hit, whatever the velocity sign.
            if (hitLeft == hitRight) {
                hitRight = false;
                hitLeft = false;
            } else if (velX <= 0) {
                if (hitLeft) {
                    // Moves right by 8 - (leftX + 8) % 8 - 1 pixels; with leftX at 41 that is 8 -
                    // 1 - 1 = 6.
                    x += 8 - (leftX + 8) % 8 - 1;
                    // Re-probing refreshes the static tile values for the new x; the returned
                    // offset is not needed here.
                    computeTileOffset();
                } else {
                    // Moves left by the right probe's depth into its tile; a probe at 83 moves the
                    // actor 3 px.
                    x -= rightX % 8;
                    computeTileOffset();
                }
            } else if (hitRight) {
                x -= rightX % 8;
                computeTileOffset();
            } else {
                x += 8 - (leftX + 8) % 8 - 1;
                computeTileOffset();
            }
        }
        updateBounds();
    }

    /**
     * Reports a wall on the side the actor is moving toward, or on the side it faces when standing
     * still; the player uses it to end dashes and slides.
     */
    private boolean shouldTurn() {
        if (this.velX < 0) {
            return hitLeft;
        }
        if (this.velX > 0) {
            return hitRight;
        }
        if (this.facingLeft) {
            return hitLeft;
        }
        return hitRight;
    }

    /**
     * Only radius is read. 19600 is 140 squared, so the actor is far (0) beyond 140 px, close (2)
     * within radius with less than 22 px of vertical gap, and middle (1) otherwise. With radius
     * 60, dx 50 and dy 10 give 2600 < 3600, so close.
     */
    private int classifyDistance(int first, int radius, int third) {
        int dx = GameCore.player.x - this.x;
        int dy = GameCore.player.y - this.y;
        int dist;
        if ((dist = dx * dx + dy * dy) > 19600) {
            distanceClass = 0;
        } else if (dist < radius * radius && Math.abs(dy) < 22) {
            distanceClass = 2;
        } else {
            distanceClass = 1;
        }
        return distanceClass;
    }

    // resolves the player's attack against this enemy; returns true when damage was dealt
    private boolean tryAttack(int column, int baseState) {
        // Only player states 5 to 12 can land hits, and canHit is false while the player's
        // hit-stop runs, so one swing cannot hit again during its own freeze.
        if (!isInCombatState() || !canHit)
            return false;
        GameCore.random(1, 101);
        // The hit lands when this enemy's bounds overlap the player's hitBox. In form 1, player
        // state 12 also lands on any enemy within 15 px vertically whenever the player's hitBox
        // does not start at the player's x.
        if (!(!intersects(bounds, GameCore.player.hitBox)
                && (GameCore.form != 1 || GameCore.player.state != 12 || GameCore.player.hitBox[0] == GameCore.player.x || Math.abs(this.yFixed - GameCore.player.yFixed) >= 3840))) {
            // hitStates rows are keyed by player state in column 0; column 1 or 2 gives the
            // reaction state, offset by baseState because type 22 numbers its states from 14.
            for (int i = 0; i < hitStates.length; ++i) {
                if (GameCore.player.state == hitStates[i][0]) {
                    this.setState(hitStates[i][column] + baseState);
                    // State 12 doubles the damage; a critical roll then scales it by critBonus
                    // percent, so 10 damage with a bonus of 150 removes 15 hp.
                    int dmg = GameCore.playerDamage * ((GameCore.player.state == 12) ? 2 : 1);
                    if (GameCore.random(1, 101) <= GameCore.critChance) {
                        crit = true;
                        hp -= dmg * GameCore.critBonus / 100;
                    } else {
                        hp -= dmg;
                    }
                    if (hp < 0) {
                        hp = 0;
                    }
                    break;
                }
            }
            // effectTable is keyed by player state too; a positive column 3 awards that many
            // points per hit.
            for (int i = 0; i < effectTable.length; ++i) {
                if (GameCore.player.state == effectTable[i][0]) {
                    if (effectTable[i][3] > 0) {
                        GameCore.awardPoints(effectTable[i][3]);
                    }
                    break;
                }
            }

            // While a killable enemy with respawn allowed has recovered fewer than 3 times, a hit
            // that leaves hp at a tenth of maxHp or below resets it to exactly a tenth, e.g. 20
            // for maxHp 200. Types 23 and 33 then enter the captured state 30.
            if (GameCore.isKillable(this) && hp <= maxHp / 10 && canRespawn && kills < 3) {
                hp = maxHp / 10;
                if (type == 23 || type == 33) {
                    this.setState(30);
                }
                GameCore.player.carried = null;
                GameCore.lockFlag = false;
            }
            GameCore.lastHitTime = System.currentTimeMillis();
            GameCore.combo++;
            if (!GameCore.comboActive) {
                GameCore.comboActive = true;
            }
            // The combo counter saturates at 999.
            if (GameCore.combo > 999) {
                GameCore.combo = 999;
            }

            // Hits from states 10 to 12 and endless mode leave power unchanged; other hits add 10
            // up to maxPower.
            if (!isAttackState() && !GameCore.endless && (GameCore.power += 10) > GameCore.maxPower) {
                GameCore.power = GameCore.maxPower;
            }
            // Both cooldowns are reset to 0 first because setCooldown ignores a cooldown of -1,
            // left over from an earlier hit-stop.
            GameCore.player.cooldown = (cooldown = 0);
            for (int i = 0; i < effectTable.length; ++i) {
                if (GameCore.player.state == effectTable[i][0]) {
                    GameCore.player.setCooldown(effectTable[i][1]);
                    this.setCooldown(effectTable[i][2]);
                    break;
                }
            }
            return true;
        }
        // Missed hits still record this enemy as GameCore.attacker before the counter-state check
        // below.
        GameCore.attacker = this;
        boolean found = false;
        // The transform applies only while the enemy sits in the two states this column marks:
        // baseState + 6 or + 7 for column 1, 22 or 23 for column 2.
        switch (column) {
            case 1: {
                if (this.state == baseState + 6 || this.state == baseState + 7) {
                    found = true;
                    break;
                }
                break;
            }
            case 2: {
                if (this.state == baseState + 22 || this.state == baseState + 23) {
                    found = true;
                    break;
                }
                break;
            }
        }
        if (found) {
            for (int i = 0; i < transformTable.length; ++i) {
                if (GameCore.player.state == transformTable[i][0]) {
                    if (transformTable[i][column] != -1) {
                        // The state is written again with the frame counters by hand because
                        // setState returns without restarting when the transform leads back to the
                        // current state.
                        this.setState(transformTable[i][column] + baseState);
                        this.state = transformTable[i][column] + baseState;
                        this.frame = 0;
                        this.frameTime = 0;
                        this.elapsed = 0;
                    }
                    if (hp < 0) {
                        hp = 0;
                    }
                    break;
                }
            }
        }
        return false;
    }

    /**
     * Clears the static session state, including the player and captor references in GameCore,
     * before a new session builds its actors.
     */
    public static void resetStatics() {
        sessionActive = false;
        pending = null;
        lastTick = 1;
        lastActor = null;
        GameCore.captor = (GameCore.player = null);
        attackCooldown = 0;
        spawnedWave = false;
    }

    /**
     * Level data layout: [0] type, [1] group, [2] and [3] position, [4] trigger or spawn argument,
     * [5] initial state, [6] flags whose bit 0 means facing left; later entries depend on the
     * type.
     */
    public Actor(short[] data) {
        this.type = data[0];
        group = data[1];
        this.x = data[2];
        this.y = data[3];
        this.xFixed = this.x << 8;
        this.yFixed = this.y << 8;
        this.facingLeft = ((data[6] & 0x1) != 0x0);
        flags = data[6];
        if (this.type < typeToFrame.length && typeToFrame[this.type] != -1) {
            animation = GameCore.loadFrameSet(typeToFrame[this.type]);
        }
        switch (this.type) {
            case 0:
                power = 101;
                attackState = 2;
                hp = 3;
                break;
            case 2:
                // A type 2 zone with trigger 0 starts active; with trigger 1 it waits for
                // activate().
                trigger = data[4];
                param1 = data[13];
                param2 = data[14];
                flags |= 16;
                if (trigger == 0)
                    this.isActive = true;
                else
                    this.isActive = false;
                break;
            case 3:
                power = 0;
                trigger = data[4];
                linkId = data[12];
                linkId2 = data[13];
                linkId3 = data[14];
                if (data[5] == 3) {
                    flags |= 16;
                }
                break;
            case 4:
            case 25:
            case 26:
            case 27:
            case 28:
            case 31:
            case 32:
                this.range = 2;
                break;
            case 5:
                power = 100;
                break;
            case 6:
                power = 0;
                trigger = data[4];
                directionMode = data[6];
                param1 = data[11];
                linkId = data[12];
                aimState = data[13];
                param3 = data[14];
                extra = data[15];
                if (trigger == 0)
                    this.isActive = true;
                else
                    this.isActive = false;
                if (data[5] == 6) {
                    flags |= 16;
                }
                break;
            case 7:
                power = 0;
                trigger = data[4];
                directionMode = data[6];
                param1 = data[11];
                flags |= 16;
                break;
            case 154:
                power = 302;
                break;
            case 124:
                power = -1;
                break;
            case 126:
                power = 300;
                break;
            case 146:
                power = 300;
                flags |= 128;
                break;
            case 147:
                power = 300;
                param1 = data[7];
                param2 = data[8];
                param3 = data[9];
                flags |= 128;
                break;
            case 11:
            case 12:
            case 23:
            case 33:
                // Types 11, 12, 23 and 33 fall through into the shared enemy setup after deciding
                // respawn.
                canRespawn = (data[7] == 0);
            case 8:
            case 20:
            case 21:
            case 22:
                power = 100;
                spawnArg = data[4];
                this.param3 = 1;
                linkId = data[9];
                // Sets flags 0x80 and 0x20 when data[6] has bit 0x20 or equals 0 or 1; 0x80 keeps
                // update() from drawing the enemy.
                if ((data[6] & 0x20) != 0x0 || data[6] == 0x0 || data[6] == 0x1) {
                    flags |= 160;
                }
                this.awake = false;
                break;
            case 35:
                // The collectible's index is (state - 2) / 2, e.g. state 10 gives 4, the same
                // index handleCollectibleZone marks; an already collected one starts hidden.
                if (data[5] != 0x0 && GameCore.collected[(data[5] - 2) / 2]) {
                    flags |= 160;
                    break;
                }
                break;
            case 24:
                power = 100;
                param1 = data[2];
                linkId = data[9];
                if ((data[6] & 0x20) != 0x0 || data[6] == 0x0 || data[6] == 0x1) {
                    flags |= 160;
                }
                this.range = 2;
                break;
            case 14:
                power = 1;
                this.range = 2;
                param1 = data[9];
                linkId = data[10];
                break;
            case 36:
                // A trap zone in state s uses slot s - 4, matching handleTrapZone, and starts
                // hidden once that slot is set.
                if (GameCore.trapped[data[5] - 4]) {
                    flags |= 160;
                    break;
                }
                break;
            case 15:
                if ((data[6] & 0x20) != 0x0) {
                    flags |= 160;
                }
                power = 200;
                break;
            case 9:
                param1 = data[11];
                param2 = data[12];
                linkId = data[13];
                linkId2 = data[14];
                linkId3 = data[15];
                // Type 9 registers itself with GameCore.setGoal; its links name the targets
                // counted in onHit event 43.
                GameCore.setGoal(this);
                break;
            case 19:
                param1 = data[9];
                param2 = data[10];
                linkId = data[11];
                param3 = data[12];
                aimState = data[13];
                break;
        }
        // Types 8 and 33 are not in this list, so they keep zero hp, damage and attack here.
        if (this.type == 22 || this.type == 21 || this.type == 20 || this.type == 23 || this.type == 11 || this.type == 12) {
            int n;
            // One stats row per five levels, clamped to the last row: levelIndex 12 uses row 2.
            // Columns are maxHp, attackPower and damage, and both damage values are doubled below.
            if ((n = GameCore.levelIndex / 5) >= GameConstants.stats22.length) {
                n = GameConstants.stats22.length - 1;
            }
            switch (this.type) {
                case 22:
                    this.damage = GameConstants.stats22[n][2];
                    this.maxHp = GameConstants.stats22[n][0];
                    this.hp = this.maxHp;
                    this.attackPower = GameConstants.stats22[n][1];
                    break;
                case 21:
                    this.damage = GameConstants.stats21[n][2];
                    this.maxHp = GameConstants.stats21[n][0];
                    this.hp = this.maxHp;
                    this.attackPower = GameConstants.stats21[n][1];
                    break;
                case 20:
                    this.damage = GameConstants.stats20[n][2];
                    this.maxHp = GameConstants.stats20[n][0];
                    this.hp = this.maxHp;
                    this.attackPower = GameConstants.stats20[n][1];
                    break;
                case 12:
                    this.damage = GameConstants.stats12[n][2];
                    this.maxHp = GameConstants.stats12[n][0];
                    this.hp = this.maxHp;
                    this.attackPower = GameConstants.stats12[n][1];
                    break;
                case 11:
                    this.damage = GameConstants.stats11[n][2];
                    this.maxHp = GameConstants.stats11[n][0];
                    this.hp = this.maxHp;
                    this.attackPower = GameConstants.stats11[n][1];
                    break;
                case 23:
                    this.damage = GameConstants.stats23[n][2];
                    this.maxHp = GameConstants.stats23[n][0];
                    this.hp = this.maxHp;
                    this.attackPower = GameConstants.stats23[n][1];
                    break;
            }
            this.damage <<= 1;
            this.attackPower <<= 1;
        }
        // Type 2 zones keep state -1, since checkTargetEvent works from param1 instead of the
        // state.
        if (this.type != 2) {
            this.setState(data[5]);
        }
        if (this.type == 154 || this.type == 2 || this.type == 6 || this.type == 3 || this.type == 7) {
            bounds = new short[4];
            hitBox = new short[4];
            attackBox = new short[4];
            // Zone rectangles come from data[7] to data[10] as an offset from the position plus
            // width and height; updateBounds returns early for these types, so the rectangles stay
            // fixed.
            bounds[0] = (short) (data[7] + this.x);
            bounds[1] = (short) (data[8] + this.y);
            bounds[2] = (short) (bounds[0] + data[9]);
            bounds[3] = (short) (bounds[1] + data[10]);
            if (this.type == 2) {
                hitBox[0] = (short) this.x;
                hitBox[1] = (short) this.y;
                hitBox[2] = (short) (hitBox[0] + data[11]);
                hitBox[3] = (short) (hitBox[1] + data[12]);
            }
        } else if (this.type == 147) {
            bounds = new short[4];
            hitBox = new short[4];
            attackBox = new short[4];
            bounds[0] = (short) this.x;
            bounds[1] = (short) this.y;
            bounds[2] = (short) (bounds[0] + data[12]);
            bounds[3] = (short) (bounds[1] + data[13]);
        } else {
            updateBounds();
        }
    }

    /**
     * kind 0 adds value to power, kind 1 clears or sets flag 0x20 or sets 0x10 for values 1, 0 and
     * 2, and kind 2 hands the actor to GameCore.removeActor.
     */
    final void applyEffect(int kind, int value) {
        switch (kind) {
            case 0:
                if (value != 0x0) {
                    power += value;
                    break;
                }
                break;
            case 1:
                if (value == 1) {
                    flags &= -33;
                } else if (value == 0) {
                    flags |= 32;
                } else if (value == 2) {
                    flags |= 16;
                }
                break;
            case 2:
                GameCore.removeActor(this);
                break;
        }
    }

    /**
     * Writes only while the cooldown is not -1, so a hit-stop that just ended is not re-armed
     * until advanceFrame or tryAttack sets it back to 0.
     */
    private void setCooldown(int value) {
        if (cooldown >= 0) {
            cooldown = value;
        }
    }

    /**
     * Called once per tick to draw and animate. Every path returns true. The early returns for
     * locked types, type 34 under a focus and collected type 35 skip the frame advance as well as
     * drawing.
     */
    public final boolean update() {
        if ((this.flags & 0x10) == 0x0 || this.isInView()) {
            if ((this.flags & 0x80) == 0x0) {
                if (GameCore.lockFlag && (this.type == 4 || this.type == 25 || this.type == 26 || this.type == 27)) {
                    return true;
                }
                if (this.type == 34 && GameCore.focus != null) {
                    return true;
                }
                if (this.type == 35 && this.state != 0 && GameCore.collected[(this.state - 2) / 2]) {
                    return true;
                }
                if (this.type == 0 && GameCore.endless) {
                    GameCore.runSpawners(this.state, GameCore.cameraX, GameCore.cameraY);
                }
                this.draw(GameCore.cameraX, GameCore.cameraY);
            }
        }
        if (!GameCore.animationPaused) {
            // With cooldown 2 the next two calls leave it at 1 and then -1, and frames resume on
            // the third call.
            if (cooldown > 0) {
                --cooldown;
                if (cooldown == 0) {
                    --cooldown;
                }
                // The player's canHit follows the hit-stop: false while it runs, true once frames
                // advance again.
                if (this.type == 0) {
                    canHit = false;
                }
            } else {
                this.advanceFrame();
                if (this.type == 0) {
                    canHit = true;
                }
            }
        }
        return true;
    }

    /**
     * Applies an event to this actor; other is the actor causing it, which for event 43 is the
     * dying enemy itself.
     */
    private void onHit(int event, int arg, int arg2, Actor other) {
        switch (event) {
            case 4: {
                // Event 4 is an enemy hit on the player; states 11 to 13 and 16 to 18 ignore it.
                if (this.state != 16 && this.state != 17 && this.state != 13 && this.state != 18 && this.state != 12 && this.state != 11) {
                    int started;
                    if (attackCooldown == 0) {
                        attackCooldown = 3;
                        // Energy falls by attackPower minus armor, with a minimum of 1:
                        // attackPower 8 against armor 3 costs 5. An active shield prevents the
                        // loss.
                        if (GameCore.energy > 0) {
                            if (GameCore.shield <= 0) {
                                if (GameCore.armor >= other.attackPower) {
                                    --GameCore.energy;
                                } else {
                                    GameCore.energy -= other.attackPower - GameCore.armor;
                                }
                            }
                            GameCore.playSound(3);
                        }
                        started = 1;
                    } else {
                        started = 0;
                    }
                    if (started != 0) {
                        GameCore.player.hp = 3;
                        if (GameCore.shield > 0) {
                            if (!GameCore.guarding) {
                                GameCore.playEffect(7);
                            }
                        } else if (GameCore.random(0, 100) > 10) {
                            this.setState(16);
                        } else {
                            this.setState(17);
                        }
                    }
                    break;
                }
                break;
            }

            case 6: {
                this.setState(arg);
                this.x = 0;
                this.velX = 0;
                this.stepCount = 0;
                this.velY = 0;
                break;
            }
            case 8:
            case 24: {
                this.setState(arg);
                this.velX = 0;
                this.stepCount = 0;
                this.velY = 0;
                // Events 8 and 24 also snap the actor to the top-left corner of other's bounds.
                this.x = other.bounds[0];
                this.y = other.bounds[1];
                break;
            }
            case 20:
            case 28: {
                GameCore.player.hp = 3;
                break;
            }
            case 30: {
                this.setState(arg);
                // Event 30 keeps the direction of travel and sets the speed to 3 px per step.
                this.velX = ((this.velX > 0) ? 768 : -768);
                break;
            }

            case 31: {
                if (this.attackState > 1) {
                    this.attackState |= 0x8;
                    break;
                }
                break;
            }
            case 32: {
                if (this.attackState > 1) {
                    this.attackState |= 0x4;
                    break;
                }
                // Event 32 with attackState 0 or 1 resets it to 0 when other is within 150 px
                // horizontally.
                final int dx = this.x - other.x;
                if (dx > -150 && dx < 150) {
                    this.attackState = 0;
                    break;
                }
                break;
            }

            case 43: {
                GameCore.progress += this.damage;
                ++GameCore.killCount;
                // Spawned enemies lower enemyCount only in stages whose bit is in 0x700 (8 to 10);
                // placed enemies always do while it is positive.
                if (Actor.enemyCount > 0 && (!this.fromSpawn || (1L << GameCore.stage & 0x700L) != 0L)) {
                    --Actor.enemyCount;
                }
                this.awake = true;
                if (GameCore.currentGoal != null) {
                    // Goal state 1 counts each kill while the goal's param1 is positive; goal
                    // state 2 counts a kill only when this actor is one of the goal's three linked
                    // targets.
                    switch (GameCore.currentGoal.state) {
                        case 1: {
                            if (GameCore.currentGoal.param1 > 0) {
                                ++GameCore.objectives;
                                break;
                            }
                            break;
                        }
                        case 2: {
                            if (GameCore.currentGoal.linkId != -1 && GameCore.findActor(GameCore.currentGoal.linkId) == this) {
                                GameCore.firstTargetDown = true;
                                ++GameCore.objectives;
                            }
                            if (GameCore.currentGoal.linkId2 != -1 && GameCore.findActor(GameCore.currentGoal.linkId2) == this) {
                                GameCore.secondTargetDown = true;
                                ++GameCore.objectives;
                            }
                            if (GameCore.currentGoal.linkId3 != -1 && GameCore.findActor(GameCore.currentGoal.linkId3) == this) {
                                GameCore.thirdTargetDown = true;
                                ++GameCore.objectives;
                                break;
                            }
                            break;
                        }
                    }
                }
                // The bonus later paid by block zones depends on the type of the enemy killed
                // last.
                if (other.type == 21 || other.type == 20) {
                    Actor.bonus = 5;
                } else if (other.type == 22) {
                    Actor.bonus = 20;
                } else if (other.type == 23) {
                    Actor.bonus = 50;
                }
                break;
            }
        }
        // Rebuilds rectangles only when an event above changed state.
        if (this.dirty)
            this.updateBounds();
    }

    /**
     * Builds a child with power 100 and registers it with GameCore.addActor; pending still refers
     * to that registered child, so changes through pending afterward apply to it.
     */
    private void spawnAndRegister(int childType, int frameIndex, int initialState, int unused) {
        this.spawnChild(childType, frameIndex, initialState, 100);
        GameCore.addActor(Actor.pending);
    }

    /**
     * Children use the no-argument constructor, so none of the type setup in the data constructor
     * runs; fields are copied from this parent instead. Rectangles are built at the parent's
     * position, before the type-specific moves below.
     */
    public final void spawnChild(int childType, int frameIndex, int initialState, int childPower) {
        pending = new Actor();
        pending.fromSpawn = true;
        Actor.pending.group = -1;
        Actor.pending.distance = 0;
        Actor.pending.type = childType;
        Actor.pending.animation = GameCore.loadFrameSet(frameIndex);
        Actor.pending.setState(initialState);
        Actor.pending.power = childPower;
        Actor.pending.x = this.x;
        Actor.pending.y = this.y;
        Actor.pending.facingLeft = this.facingLeft;
        Actor.pending.updateBounds();
        Actor.pending.attackPower = this.attackPower;
        // Type 145 starts 26 px up and 20 px ahead and flies at 5 px per step; it is made
        // view-gated with flag 0x10, and parent is kept so it can check the shooter's visibility.
        if (childType == 145) {
            Actor.pending.y = this.y - 26;
            Actor.pending.x = this.x + (Actor.pending.facingLeft ? -20 : 20);
            Actor.pending.xFixed = Actor.pending.x << 8;
            Actor.pending.yFixed = Actor.pending.y << 8;
            Actor.pending.velX = (Actor.pending.facingLeft ? -1280 : 1280);
            Actor.pending.velY = 0;
            Actor.pending.flags &= -33;
            Actor.pending.flags &= -129;
            Actor.pending.flags |= 16;
            Actor.pending.parent = this;
        } else if (childType == 150 && frameIndex == 0) {
            Actor.pending.y = this.y + GameCore.random(-70, 70);
            Actor.pending.x = this.x + GameCore.random(-70, 70);
            Actor.pending.xFixed = Actor.pending.x << 8;
            Actor.pending.yFixed = Actor.pending.y << 8;
            Actor.pending.velX = 0;
            Actor.pending.velY = 0;
            Actor.pending.flags &= -33;
            Actor.pending.flags &= -129;
            Actor.pending.flags |= 16;
        } else if (childType == 35) {
            Actor.pending.facingLeft = false;
        }
    }

    public final void step() {
        // positions are kept in 24.8 fixed point; the player's speed is scaled by the game's speed percentages
        if (this.type != 0) {
            // Shifting binds looser than subtraction, so this adds (x - old pixel) << 8. A direct
            // write to x moves the fixed value by whole pixels and keeps its fraction: xFixed
            // 0x1280 with x set to 20 becomes 0x1480.
            this.xFixed += this.x - (this.xFixed >> 8) << 8;
            this.yFixed += this.y - (this.yFixed >> 8) << 8;
            this.xFixed += this.velX;
            this.yFixed += this.velY;
            // The impulse is added after the position update, so it changes movement from the next
            // step on.
            this.velX += this.accel;
            this.accel = 0;
            this.stepCount = 0;
            this.x = this.xFixed >> 8;
            this.y = this.yFixed >> 8;
        }
        else {
            this.xFixed += this.x - (this.xFixed >> 8) << 8;
            this.yFixed += this.y - (this.yFixed >> 8) << 8;
            // The player's speed is scaled by GameCore's percentages: velX 1280 at 150 % moves
            // 1920 units, 7.5 px, per step.
            this.xFixed += this.velX * GameCore.speedPctX / 100;
            this.yFixed += this.velY * GameCore.speedPctY / 100;
            this.velX += this.accel * GameCore.speedPctX / 100;
            this.accel = 0;
            this.stepCount = 0;
            this.x = this.xFixed >> 8;
            this.y = this.yFixed >> 8;
        }
        dispatch:
        switch (this.type) {
            case 0x0: {
                // The player's FrameSet is swapped each step by GameCore.form, so setForm changes
                // the look on the next step.
                if (GameCore.form == 0) {
                    this.animation = GameCore.frameSets[0];
                } else {
                    this.animation = GameCore.frameSets[1];
                }
                Actor o = this;
                if (!GameCore.frozen) {
                    if (GameCore.progress >= GameCore.threshold(GameCore.levelIndex)) {
                        GameCore.nextLevel();
                    }
                    // State 18 freezes the player and shows message 15 once the animation
                    // finishes; it skips the rest of the input handling.
                    if (o.state == 18) {
                        o.velY = (o.velX = 0);
                        if (o.isAnimationDone()) {
                            GameCore.showMessage(15);
                        }
                        break;
                    }
                    if (Actor.attackCooldown > 0) {
                        --Actor.attackCooldown;
                    }
                    if (GameCore.energy <= 0) {
                        o.setState(13);
                        GameCore.guarding = false;
                    }
                    // Falling speed is capped at 10 px per step.
                    if (o.velY > 2560) {
                        o.velY = 2560;
                        ++Actor.stuckCount;
                    } else {
                        Actor.stuckCount = 0;
                    }
                    if (o.attackState <= 1) {
                        o.attackState = 2;
                    }
                    // Collision runs before the state switch so the tile statics and wall flags
                    // read below describe the player's new position.
                    o.moveAndCollide(true, true);
                    Actor.actionPending = false;
                    switch (o.state) {
                        // State 2 falls through into the neutral states so walking calls beginMove
                        // every step and keeps following the keys.
                        case 0x2: {
                            ++Actor.jumpCount;
                            if (GameCore.stage == -1 && GameCore.wave == 0) {
                                GameCore.waveCleared = true;
                            }
                        }
                        case 0x0:
                        case 0x1: {
                            o.beginMove();
                            break;
                        }
                        case 0x3: {
                            ++Actor.jumpCount;
                            if (GameCore.stage == -1 && GameCore.wave == GameCore.runWave) {
                                GameCore.waveCleared = true;
                            }
                            if (GameCore.justPressed(65568)) {
                                // Power / 20 is nonzero from 20 up, so a dash move into state 9
                                // needs at least 20 power. Without a special cost, power is set to
                                // 100 instead.
                                if (GameCore.power / 20 != 0) {
                                    if (GameCore.specialsCost) {
                                        GameCore.power -= 20;
                                    } else {
                                        GameCore.power = 100;
                                    }
                                    o.setState(9);
                                    break;
                                }
                            } else {
                                // Holding the key toward the facing side keeps the dash at 6 px
                                // per step; a wall leads to beginMove, and releasing leads to the
                                // slowdown state 4.
                                if (o.facingLeft ? GameCore.isHeld(4112) : GameCore.isHeld(8256)) {
                                    o.velX = (o.facingLeft ? -1536 : 1536);
                                    break;
                                }
                                if (o.shouldTurn()) {
                                    o.beginMove();
                                    break;
                                }
                                o.setState(4);
                                break;
                            }
                            break;
                        }
                        case 0x4: {
                            Actor.jumpCount = 0;
                            // A one-tick impulse against the facing side, renewed every step,
                            // brakes the slide by 96 units per step.
                            o.accel = (o.facingLeft ? 96 : -96);
                            if (GameCore.stage != -1 && GameCore.justPressed(65568)) {
                                o.setState(9);
                            }
                            if (o.isAnimationDone() || GameCore.justPressed(12368) || o.shouldTurn()) {
                                o.beginMove();
                                break;
                            }
                            break;
                        }
                        case 0x5:
                        case 0x6:
                        case 0x7:
                        case 0x8: {
                            o.velY = (o.velX = 0);
                            Actor.actionPending = false;
                            if (o.pendingState == -1) {
                                // combo table: first half holds states and follow-ups, second half the keys
                                int[] pairs = GameConstants.comboChain;
                                // For a table of length 7, half is 4: entries 0 to 3 are the chain
                                // of states and entries 4 to 6 the keys, so in state pairs[1]
                                // holding key pairs[5] queues pairs[2].
                                int half = (pairs.length + 1) / 2;
                                int index = 0;
                                while (index < half - 1) {
                                    if (o.state == pairs[index] && GameCore.isHeld(pairs[index + half])) {
                                        o.pendingState = pairs[index + 1];
                                        ++Actor.hitCount;
                                        break;
                                    }
                                    ++index;
                                }
                            }
                            // The queued follow-up starts only when the current move finishes, so
                            // a key held at any tick during the move chains the next one.
                            if (o.isAnimationDone()) {
                                if (o.pendingState != -1) {
                                    o.setState(o.pendingState);
                                    o.pendingState = -1;
                                    break;
                                }
                                o.beginMove();
                                break;
                            }
                            break;
                        }
                        case 0x9: {
                            Actor.actionPending = false;
                            // State 9 pushes 5 px per step toward the player's facing side until
                            // it finishes or reaches a wall.
                            o.velX = (GameCore.player.facingLeft ? -1280 : 1280);
                            if (o.isAnimationDone() || o.shouldTurn()) {
                                o.velX = 0;
                                o.beginMove();
                                break;
                            }
                            break;
                        }
                        case 0xA: {
                            o.velY = (o.velX = 0);
                            Actor.actionPending = false;
                            if (o.isAnimationDone()) {
                                o.beginMove();
                                if (GameCore.stage == -1 && GameCore.wave == GameCore.specialWave) {
                                    GameCore.waveCleared = true;
                                    break;
                                }
                                break;
                            }
                            break;
                        }
                        case 0xB: {
                            o.velY = (o.velX = 0);
                            Actor.actionPending = false;
                            // Frame 2 of special states 11 and 12 sets GameCore.lockFlag, which
                            // stops locked types from updating and enemy idle AI from deciding,
                            // until the move finishes.
                            if (o.frame == 2) {
                                GameCore.lockFlag = true;
                            }
                            if (o.isAnimationDone()) {
                                GameCore.lockFlag = false;
                                o.beginMove();
                                if (GameCore.stage == -1 && GameCore.wave == GameCore.superSpecialWave) {
                                    GameCore.waveCleared = true;
                                    break;
                                }
                                break;
                            }
                            break;
                        }
                        case 0xC: {
                            o.velY = (o.velX = 0);
                            Actor.actionPending = false;
                            if (o.frame == 2) {
                                GameCore.lockFlag = true;
                            }
                            if (o.isAnimationDone()) {
                                GameCore.lockFlag = false;
                                o.beginMove();
                                if (GameCore.stage == -1 && GameCore.wave == GameCore.bigSpecialWave) {
                                    GameCore.waveCleared = true;
                                    GameCore.wins = (GameCore.misses = 0);
                                    o.setState(13);
                                    break;
                                }
                                break;
                            }
                            break;
                        }
                        case 0xD: {
                            // The first tick of frame 1 empties energy and drops anything carried;
                            // the labeled break skips the focus clamp, action keys and form toggle
                            // for the rest of the death.
                            if (o.frame == 1 && o.frameTime == 0) {
                                GameCore.energy = 0;
                                o.carried = null;
                            }
                            // Knockback speed is quartered every step while the death animation
                            // plays.
                            o.velX >>= 2;
                            o.velY = (o.stepCount = 0);
                            if (o.isAnimationDone()) {
                                if (GameCore.stage >= 8 && GameCore.stage <= 10) {
                                    GameCore.showMessage(120);
                                    break dispatch;
                                }
                                GameCore.showMessage(12);
                                break dispatch;
                            }
                            break dispatch;
                        }
                        case 0xE: {
                            o.velY = (o.velX = 0);
                            Actor.actionPending = false;
                            if (o.isAnimationDone()) {
                                o.beginMove();
                                break;
                            }
                            break;
                        }
                        case 0xF: {
                            o.velY = (o.velX = 0);
                            if (o.isAnimationDone()) {
                                GameCore.endFinisher();
                                o.beginMove();
                                break;
                            }
                            break;
                        }
                        case 0x10: {
                            // The hurt state halves the speed each step and cancels any queued
                            // combo; a lifted actor rides 30 px above the player and faces the
                            // same way.
                            o.velX /= 2;
                            o.velY = (o.stepCount = 0);
                            o.pendingState = -1;
                            if (o.carried != null) {
                                Actor carried = o.carried;
                                carried.facingLeft = o.facingLeft;
                                carried.x = o.x;
                                carried.y = o.y - 30;
                            }
                            // A tile of 19 or more on the side opposite the facing stops the
                            // sliding.
                            if ((o.facingLeft ? rightTile : leftTile) >= 19) {
                                o.velX = 0;
                            }
                            if (o.isAnimationDone()) {
                                GameCore.lockFlag = false;
                                o.carried = null;
                                o.beginMove();
                                break;
                            }
                            break;
                        }
                        case 0x11: {
                            o.velY = (o.velX = 0);
                            o.pendingState = -1;
                            if (o.isAnimationDone()) {
                                GameCore.lockFlag = false;
                                o.beginMove();
                                break;
                            }
                            break;
                        }
                        case 0x13: {
                            o.velY = (o.velX = 0);
                            if (o.isAnimationDone()) {
                                GameCore.queueEffect(5, GameCore.giftKind, -12);
                                o.beginMove();
                                break;
                            }
                            break;
                        }
                        default: {
                            if (o.isAnimationDone()) {
                                o.beginMove();
                                break;
                            }
                            break;
                        }
                    }
                    // A focus area with param1 1 keeps the player within its bounds, 8 px inside
                    // whichever edge was crossed.
                    if (GameCore.focus != null && GameCore.focus.param1 == 1) {
                        if (GameCore.player.bounds[0] < GameCore.focus.bounds[0]) {
                            o.velX = 0;
                            GameCore.player.x = GameCore.focus.bounds[0] + 8;
                        } else if (GameCore.player.bounds[2] > GameCore.focus.bounds[2]) {
                            o.velX = 0;
                            GameCore.player.x = GameCore.focus.bounds[2] - 8;
                        }
                    }
                    // A carried actor that has gone back to state 1 is let go unless the player is
                    // in the hurt state 16.
                    if (o.state != 16 && o.carried != null && o.carried.state == 1) {
                        o.carried = null;
                    }
                    // Action keys are read only when beginMove ran in this step, i.e. from a
                    // neutral state.
                    if (Actor.actionPending) {
                        if (GameCore.isHeld(65568)) {
                            if (GameCore.stage != -1 || GameCore.wave == GameCore.chestWave) {
                                o.setState(5);
                            }
                        } else if (GameCore.justPressed(1 << 1)) {
                            // A full power bar spends everything on the larger special 11,
                            // otherwise 60 on special 10; endless mode with gift kind 3 pays
                            // nothing, and without a special cost power is refilled to 100.
                            if (GameCore.canSpecial()) {
                                if (GameCore.power == GameCore.maxPower) {
                                    o.setState(11);
                                    if (!GameCore.endless || GameCore.giftKind != 3) {
                                        if (GameCore.specialsCost) {
                                            GameCore.power = 0;
                                        } else {
                                            GameCore.power = 100;
                                        }
                                    }
                                } else {
                                    o.setState(10);
                                    if (!GameCore.endless || GameCore.giftKind != 3) {
                                        if (GameCore.specialsCost) {
                                            GameCore.power -= 60;
                                        } else {
                                            GameCore.power = 100;
                                        }
                                    }
                                }
                            }
                        } else if (GameCore.justPressed(1 << 7)) {
                            if (GameCore.hasGift()) {
                                GameCore.spendGift();
                                GameCore.carryTimer = 0;
                                o.setState(19);
                            } else if (!GameCore.specialsCost) {
                                GameCore.power = 100;
                            }
                        } else if (GameCore.justPressed(1 << 3)) {
                            if (GameCore.canBigSpecial()) {
                                o.setState(12);
                                if (GameCore.specialsCost) {
                                    GameCore.power -= 100;
                                } else {
                                    GameCore.power = 100;
                                }
                            } else if (!GameCore.specialsCost) {
                                GameCore.power = 100;
                            }
                        }
                    }
                    // Form toggles between 0 and 1 on the key, only while GameCore.isReady()
                    // allows it.
                    if (GameCore.isReady() && GameCore.justPressed(1 << 10)) {
                        if (GameCore.form == 1) {
                            GameCore.form = 0;
                            break;
                        }
                        if (GameCore.form == 0) {
                            GameCore.form = 1;
                            break;
                        }
                        break;
                    }
                    break;
                }
                break;
            }
            case 1: {
                this.handleBonusZone();
                break;
            }
            case 2: {
                this.checkTargetEvent();
                break;
            }
            // Enemy and projectile types share this branch; rectangles are rebuilt first so the
            // hit tests below use this tick's position. Types 11 and 12 reach the inner default
            // and only refresh them.
            case 8:
            case 20:
            case 21:
            case 11:
            case 12:
            case 22:
            case 23:
            case 33:
            case 145: {
                Actor o = this;
                o.updateBounds();
                switch (o.type) {
                    case 8:
                    case 20:
                    case 21: {
                        // active marks states in which this enemy can be hit by ordinary attacks;
                        // reaction and death states clear it, and only player states 10 to 12
                        // reach the enemy then.
                        int active = 1;
                        if (o.type == 8) {
                            o.classifyDistance(140, 100, 22);
                        } else {
                            o.classifyDistance(140, 60, 22);
                        }
                        // The enemy keeps turning toward the player except in its hit, knock-down
                        // and death states 4 to 13.
                        if (o.state != 11 && o.state != 12 && o.state != 13 && o.state != 4 && o.state != 5 && o.state != 6 && o.state != 7 && o.state != 8 && o.state != 9 && o.state != 10) {
                            o.facingLeft = GameCore.player.x < o.x;
                        }
                        switch (o.state) {
                            case 0x0: {
                                o.velY = (o.velX = 0);
                                // Decisions wait while GameCore.lockFlag is set and are made only
                                // when the timer runs out: far enemies approach, middle ones roll
                                // 1 to 4 and close ones 5 to 8.
                                if (!GameCore.lockFlag) {
                                    --o.timer;
                                    o.moveDirectly = false;
                                    if (o.timer <= 0) {
                                        switch (o.distanceClass) {
                                            case 0: {
                                                o.nextAction = 0;
                                                break;
                                            }
                                            case 1: {
                                                o.nextAction = GameCore.random(1, 5);
                                                break;
                                            }
                                            case 2: {
                                                o.nextAction = GameCore.random(5, 9);
                                                break;
                                            }
                                        }
                                        // Roll 5 is an attack (state 3) and roll 4 the state 2
                                        // animation; both stand still and zero the timer so the
                                        // next decision follows straight after.
                                        if (o.nextAction == 5) {
                                            o.velY = (o.velX = 0);
                                            o.setState(3);
                                            o.timer = 0;
                                            break;
                                        }
                                        if (o.nextAction == 4) {
                                            o.velY = (o.velX = 0);
                                            o.setState(2);
                                            o.timer = 0;
                                            break;
                                        }
                                        // Any other roll starts a move for GameCore.random(10, 30)
                                        // ticks, and the velocity below depends on the roll. Roll
                                        // 3 with the player to the right and above gives velX 512
                                        // and velY -256.
                                        o.setState(1);
                                        o.timer = GameCore.random(10, 30);

                                        switch (o.nextAction) {
                                            case 0x0: {
                                                if (GameCore.player.x > o.x) {
                                                    o.velX = 256;
                                                    break;
                                                }
                                                if (GameCore.player.x < o.x) {
                                                    o.velX = -256;
                                                    break;
                                                }
                                                break;
                                            }
                                            case 0x1: {
                                                o.velY = 0;
                                                if (GameCore.player.x > o.x) {
                                                    o.velX = 512;
                                                    break;
                                                }
                                                if (GameCore.player.x < o.x) {
                                                    o.velX = -512;
                                                    break;
                                                }
                                                o.velX = 0;
                                                break;
                                            }
                                            case 0x2: {
                                                o.velX = 0;
                                                // Vertical approach: moveDirectly makes the move
                                                // state stop the enemy level with the player, and
                                                // the move time is halved.
                                                o.moveDirectly = true;
                                                if (GameCore.player.y > o.y) {
                                                    o.velY = 256;
                                                } else if (GameCore.player.y < o.y) {
                                                    o.velY = -256;
                                                } else {
                                                    o.velY = 0;
                                                }
                                                o.timer /= 2;
                                                break;
                                            }
                                            case 0x3: {
                                                o.moveDirectly = true;
                                                if (GameCore.player.x > o.x) {
                                                    o.velX = 512;
                                                } else if (GameCore.player.x < o.x) {
                                                    o.velX = -512;
                                                } else {
                                                    o.velX = 0;
                                                }
                                                if (GameCore.player.y > o.y) {
                                                    o.velY = 256;
                                                } else if (GameCore.player.y < o.y) {
                                                    o.velY = -256;
                                                } else {
                                                    o.velY = 0;
                                                }
                                                o.timer /= 2;
                                                break;
                                            }
                                            // Roll 6 steps back from the player at 1 px per step,
                                            // or to the right when level with it.
                                            case 0x6: {
                                                o.velY = 0;
                                                if (GameCore.player.x < o.x) {
                                                    o.velX = 256;
                                                    break;
                                                }
                                                if (GameCore.player.x > o.x) {
                                                    o.velX = -256;
                                                    break;
                                                }
                                                o.velX = 256;
                                                break;
                                            }
                                            case 0x7: {
                                                o.velX = 0;
                                                o.velY = 0;
                                                o.timer /= 2;
                                                break;
                                            }
                                            case 0x8: {
                                                o.velY = 0;
                                                if (GameCore.player.x < o.x) {
                                                    o.velX = 256;
                                                    break;
                                                }
                                                o.velX = -256;
                                                break;
                                            }
                                        }
                                        break;
                                    }
                                    break;
                                }
                                break;
                            }
                            case 0x1: {
                                // Enemies collide with floors and ceilings but are not pushed out
                                // of walls; outside a focus area they are steered back toward its
                                // center at 2 px per step.
                                o.moveAndCollide(false, true);
                                --o.timer;
                                if (GameCore.focus != null && !intersects(o.bounds, GameCore.focus.bounds)) {
                                    if (o.x > GameCore.focus.x) {
                                        o.velX = -512;
                                    }
                                    else {
                                        o.velX = 512;
                                    }
                                }
                                if (o.moveDirectly) {
                                    // Passing the player's row snaps y onto it and ends the move
                                    // at once.
                                    if (o.velY > 0 && o.y > GameCore.player.y) {
                                        o.velY = 0;
                                        o.y = GameCore.player.y;
                                        o.timer = 0;
                                    } else if (o.velY < 0 && o.y < GameCore.player.y) {
                                        o.velY = 0;
                                        o.y = GameCore.player.y;
                                        o.timer = 0;
                                    }
                                }
                                if (o.timer <= 0) {
                                    o.setState(0);
                                    o.timer = GameCore.random(0, 5);
                                    break;
                                }
                                break;
                            }
                            case 0x2: {
                                o.velY = (o.velX = 0);
                                if (o.isAnimationDone()) {
                                    o.setState(0);
                                    break;
                                }
                                break;
                            }
                            case 0x3: {
                                o.velY = (o.velX = 0);
                                // The attack lands only on the first tick of a frame, with a
                                // non-empty hitBox, overlap with the player and less than 22 px of
                                // vertical gap, so each active frame hits at most once.
                                if (o.hitBox[0] != o.hitBox[2] && intersects(GameCore.player.bounds, o.hitBox) && o.frameTime == 0 && Math.abs(o.y - GameCore.player.y) < 22) {
                                    GameCore.player.onHit(4, 0, 0, o);
                                }
                                if (o.isAnimationDone()) {
                                    o.setState(0);
                                    if (o.timer <= 0) {
                                        o.setState(0);
                                        o.timer = GameCore.random(0, 5);
                                        break;
                                    }
                                    break;
                                }
                                break;
                            }
                            case 0x4: {
                                o.velY = (o.velX = 0);
                                active = 0;
                                if (o.isAnimationDone()) {
                                    // Reaction states end in the dying state 11 once hp is 0,
                                    // clearing GameCore.attacker; otherwise 4 returns to idle and
                                    // 5 to the get-up state 13.
                                    if (o.hp <= 0) {
                                        GameCore.attacker = null;
                                        o.setState(11);
                                        break;
                                    }
                                    o.setState(0);
                                    break;
                                }
                                break;
                            }
                            case 0x5: {
                                o.velY = (o.velX = 0);
                                active = 0;
                                if (o.isAnimationDone()) {
                                    if (o.hp <= 0) {
                                        GameCore.attacker = null;
                                        o.setState(11);
                                        break;
                                    }
                                    o.setState(13);
                                    break;
                                }
                                break;
                            }
                            case 0x6: {
                                o.velY = (o.velX = 0);
                                active = 1;
                                if (o.isAnimationDone()) {
                                    o.setState(10);
                                    active = 0;
                                    break;
                                }
                                break;
                            }
                            case 0x7: {
                                active = 1;
                                if (o.isAnimationDone()) {
                                    o.setState(10);
                                    active = 0;
                                    break;
                                }
                                break;
                            }
                            case 0x8: {
                                active = 0;
                                if (o.isAnimationDone()) {
                                    o.setState(7);
                                    active = 0;
                                    break;
                                }
                                break;
                            }
                            case 0x9: {
                                active = 0;
                                o.velY = (o.velX = 0);
                                if (o.isAnimationDone()) {
                                    if (o.hp <= 0) {
                                        GameCore.attacker = null;
                                        o.setState(11);
                                        break;
                                    }
                                    o.setState(13);
                                    break;
                                }
                                break;
                            }
                            case 0xA: {
                                active = 0;
                                if (o.isAnimationDone()) {
                                    if (o.hp <= 0) {
                                        GameCore.attacker = null;
                                        o.setState(11);
                                        break;
                                    }
                                    o.setState(13);
                                    break;
                                }
                                break;
                            }
                            case 0xB: {
                                o.velY = (o.velX = 0);
                                // The dying animation leads to state 12 with a 30-tick timer and
                                // reports the kill through onHit event 43; the labeled break skips
                                // tryAttack for this tick.
                                if (o.isAnimationDone()) {
                                    o.velX = (o.velY = 0);
                                    o.setState(12);
                                    o.timer = 30;
                                    o.onHit(43, 0, 0, o);
                                }
                                break dispatch;
                            }
                            case 0xC: {
                                active = 0;
                                --o.timer;
                                // Removal happens when the timer runs out, but the blink flag
                                // below is still written on that tick.
                                if (o.timer <= 0) {
                                    GameCore.removeActor(o);
                                }
                                // The enemy is hidden on ticks where timer % 5 is 4, e.g. 29 and
                                // 24, giving a blink.
                                if (o.timer % 5 > 3) {
                                    o.flags |= 0x80;
                                    break;
                                }
                                o.flags &= -129;
                                break;
                            }
                            case 0xD: {
                                active = 0;
                                if (o.isAnimationDone()) {
                                    o.setState(0);
                                    o.timer = 10;
                                    break;
                                }
                                break;
                            }
                        }
                        if (o.state != 12) {
                            // Outside the dead state the player's attack is resolved every tick
                            // while the enemy is hittable, or whenever the player is in states 10
                            // to 12.
                            if (active != 0 || Actor.isAttackState()) {
                                o.tryAttack(1, 0);
                            }
                            break;
                        }
                        break;
                    }
                    case 22: {
                        int active = 1;
                        // Type 22 bands differ: beyond 140 px is 0, within 60 px (3600 squared) is
                        // 1, and between is 2. Both 1 and 2 roll attacks 5 to 8, and only far
                        // rolls 1 to 3 for movement.
                        int dx = GameCore.player.x - o.x;
                        int dy = GameCore.player.y - o.y;
                        int dist;
                        if ((dist = dx * dx + dy * dy) > 19600) {
                            o.distanceClass = 0;
                        } else if (dist < 3600) {
                            o.distanceClass = 1;
                        } else {
                            o.distanceClass = 2;
                        }
                        // Type 22 numbers its states from 14, so this list is the 4 to 13 list of
                        // the smaller enemies shifted by 14.
                        if (o.state != 25 && o.state != 26 && o.state != 27 && o.state != 18 && o.state != 19 && o.state != 20 && o.state != 21 && o.state != 22 && o.state != 23 && o.state != 24) {
                            o.facingLeft = GameCore.player.x < o.x;
                        }
                        switch (o.state) {
                            case 0xE: {
                                o.velY = (o.velX = 0);
                                if (!GameCore.lockFlag) {
                                    --o.timer;
                                    o.moveDirectly = false;
                                    if (o.timer <= 0) {
                                        switch (o.distanceClass) {
                                            case 0: {
                                                o.nextAction = GameCore.random(1, 4);
                                                break;
                                            }
                                            case 1: {
                                                o.nextAction = GameCore.random(5, 9);
                                                break;
                                            }
                                            case 2: {
                                                o.nextAction = GameCore.random(5, 9);
                                                break;
                                            }
                                        }
                                        if (o.nextAction == 5) {
                                            o.velY = (o.velX = 0);
                                            o.setState(17);
                                            o.timer = 0;
                                            break;
                                        }
                                        if (o.nextAction == 4) {
                                            o.velY = (o.velX = 0);
                                            o.setState(16);
                                            o.timer = 0;
                                            break;
                                        }
                                        o.setState(15);
                                        o.timer = GameCore.random(10, 30);

                                        switch (o.nextAction) {
                                            case 0x0: {
                                                if (GameCore.player.x > o.x) {
                                                    o.velX = 256;
                                                    break;
                                                }
                                                if (GameCore.player.x < o.x) {
                                                    o.velX = -256;
                                                    break;
                                                }
                                                break;
                                            }
                                            case 0x1: {
                                                o.velY = 0;
                                                if (GameCore.player.x > o.x) {
                                                    o.velX = 512;
                                                    break;
                                                }
                                                if (GameCore.player.x < o.x) {
                                                    o.velX = -512;
                                                    break;
                                                }
                                                o.velX = 0;
                                                break;
                                            }
                                            case 0x2: {
                                                o.velX = 0;
                                                o.moveDirectly = true;
                                                if (GameCore.player.y > o.y) {
                                                    o.velY = 256;
                                                } else if (GameCore.player.y < o.y) {
                                                    o.velY = -256;
                                                } else {
                                                    o.velY = 0;
                                                }
                                                o.timer /= 2;
                                                break;
                                            }
                                            case 0x3: {
                                                o.moveDirectly = true;
                                                if (GameCore.player.x > o.x) {
                                                    o.velX = 512;
                                                } else if (GameCore.player.x < o.x) {
                                                    o.velX = -512;
                                                } else {
                                                    o.velX = 0;
                                                }
                                                if (GameCore.player.y > o.y) {
                                                    o.velY = 256;
                                                } else if (GameCore.player.y < o.y) {
                                                    o.velY = -256;
                                                } else {
                                                    o.velY = 0;
                                                }
                                                o.timer /= 2;
                                                break;
                                            }
                                            case 0x6: {
                                                o.velY = 0;
                                                if (GameCore.player.x < o.x) {
                                                    o.velX = 256;
                                                    break;
                                                }
                                                if (GameCore.player.x > o.x) {
                                                    o.velX = -512;
                                                    break;
                                                }
                                                o.velX = 512;
                                                break;
                                            }
                                            case 0x7: {
                                                o.velX = 0;
                                                o.velY = 0;
                                                o.timer /= 2;
                                                break;
                                            }
                                            case 0x8: {
                                                o.velY = 0;
                                                if (GameCore.player.x < o.x) {
                                                    o.velX = 512;
                                                    break;
                                                }
                                                o.velX = -512;
                                                break;
                                            }
                                        }
                                        break;
                                    }
                                    break;
                                }
                                break;
                            }
                            case 0xF: {
                                o.moveAndCollide(false, true);
                                --o.timer;
                                if (GameCore.focus != null && !intersects(o.bounds, GameCore.focus.bounds)) {
                                    if (o.x > GameCore.focus.x) {
                                        o.velX = -512;
                                    } else {
                                        o.velX = 512;
                                    }
                                }
                                if (o.moveDirectly) {
                                    if (o.velY > 0 && o.y > GameCore.player.y) {
                                        o.velY = 0;
                                        o.y = GameCore.player.y;
                                        o.timer = 0;
                                    } else if (o.velY < 0 && o.y < GameCore.player.y) {
                                        o.velY = 0;
                                        o.y = GameCore.player.y;
                                        o.timer = 0;
                                    }
                                }
                                if (o.timer <= 0) {
                                    o.setState(14);
                                    o.timer = GameCore.random(0, 5);
                                    break;
                                }
                                break;
                            }
                            case 0x10: {
                                o.velY = (o.velX = 0);
                                if (o.isAnimationDone()) {
                                    o.setState(14);
                                    break;
                                }
                                break;
                            }
                            case 17: {
                                o.velY = (o.velX = 0);
                                // The shot is fired on the first tick of frame 3: a type 145 child
                                // using this type's frame set, starting in state 28.
                                if (o.frame == 3 && o.frameTime == 0) {
                                    o.spawnAndRegister(145, Actor.typeToFrame[22], 28, 100);
                                }
                                if (o.isAnimationDone()) {
                                    o.setState(14);
                                    o.timer = GameCore.random(0, 5);
                                    break;
                                }
                                break;
                            }
                            case 18: {
                                o.velY = (o.velX = 0);
                                active = 0;
                                if (o.isAnimationDone()) {
                                    if (o.hp <= 0) {
                                        GameCore.attacker = null;
                                        o.setState(25);
                                        break;
                                    }
                                    o.setState(14);
                                    break;
                                }
                                break;
                            }
                            case 19: {
                                o.velY = (o.velX = 0);
                                active = 0;
                                if (o.isAnimationDone()) {
                                    if (o.hp <= 0) {
                                        GameCore.attacker = null;
                                        o.setState(25);
                                        break;
                                    }
                                    o.setState(27);
                                    break;
                                }
                                break;
                            }
                            case 20: {
                                o.velY = (o.velX = 0);
                                active = 1;
                                if (o.isAnimationDone()) {
                                    o.setState(24);
                                    active = 0;
                                    break;
                                }
                                break;
                            }
                            case 21: {
                                active = 1;
                                if (o.isAnimationDone()) {
                                    o.setState(24);
                                    active = 0;
                                    break;
                                }
                                break;
                            }
                            case 22: {
                                active = 0;
                                if (o.isAnimationDone()) {
                                    o.setState(21);
                                    active = 0;
                                    break;
                                }
                                break;
                            }
                            case 23: {
                                active = 0;
                                o.velX = (o.velY = 0);
                                if (o.isAnimationDone()) {
                                    if (o.hp <= 0) {
                                        GameCore.attacker = null;
                                        o.setState(25);
                                        break;
                                    }
                                    o.setState(27);
                                    break;
                                }
                                break;
                            }
                            case 24: {
                                active = 0;
                                if (o.isAnimationDone()) {
                                    if (o.hp <= 0) {
                                        GameCore.attacker = null;
                                        o.setState(25);
                                        break;
                                    }
                                    o.setState(27);
                                    break;
                                }
                                break;
                            }
                            case 25: {
                                o.velY = (o.velX = 0);
                                if (o.isAnimationDone()) {
                                    o.velX = (o.velY = 0);
                                    o.setState(26);
                                    o.timer = 30;
                                    o.onHit(43, 0, 0, o);
                                }
                                // As with the smaller enemies, the death leads to the 30-tick
                                // blink state 26 and kill bookkeeping, skipping tryAttack.
                                break dispatch;
                            }
                            case 26: {
                                active = 0;
                                --o.timer;
                                if (o.timer <= 0) {
                                    GameCore.removeActor(o);
                                }
                                if (o.timer % 5 > 3) {
                                    o.flags |= 0x80;
                                    break;
                                }
                                o.flags &= -129;
                                break;
                            }
                            case 27: {
                                active = 0;
                                if (o.isAnimationDone()) {
                                    o.setState(14);
                                    o.timer = 10;
                                    break;
                                }
                                break;
                            }
                        }
                        if (o.state != 26) {
                            if (active != 0 || Actor.isAttackState()) {
                                o.tryAttack(1, 14);
                            }
                            break;
                        }
                        break;
                    }
                    case 23:
                    case 33: {
                        int active = 1;
                        if (o.type == 33) {
                            o.classifyDistance(140, 100, 22);
                        } else {
                            o.classifyDistance(140, 60, 22);
                        }
                        if (o.state != 27 && o.state != 28 && o.state != 29 && o.state != 20 && o.state != 21 && o.state != 22 && o.state != 23 && o.state != 24 && o.state != 25 && o.state != 26 && o.state != 17 && o.state != 30 && o.state != 31 && o.state != 32) {
                            o.facingLeft = GameCore.player.x < o.x;
                        }
                        switch (o.state) {
                            case 0xE: {
                                o.velY = (o.velX = 0);
                                if (!GameCore.lockFlag) {
                                    --o.timer;
                                    // Types 23 and 33 move at middle distance, stay put when far,
                                    // and at close range type 33 always attacks while type 23
                                    // rolls 5 to 6.
                                    if (o.timer <= 0) {
                                        switch (o.distanceClass) {
                                            case 0: {
                                                o.nextAction = 0;
                                                break;
                                            }
                                            case 1: {
                                                o.nextAction = GameCore.random(1, 4);
                                                break;
                                            }
                                            case 2: {
                                                if (o.type == 33) {
                                                    o.nextAction = 5;
                                                    break;
                                                }
                                                o.nextAction = GameCore.random(5, 7);
                                                break;
                                            }
                                        }
                                        // Rolls 4 and 5 pick one of the attack states from
                                        // GameCore.random(17, 20); other rolls start a move, and
                                        // the extra random(0, 4) result is discarded.
                                        if (o.nextAction != 5 && o.nextAction != 4) {
                                            o.setState(15);
                                            GameCore.random(0, 4);
                                            o.timer = GameCore.random(10, 30);

                                            switch (o.nextAction) {
                                                case 0x0: {
                                                    if (GameCore.player.x > o.x) {
                                                        o.velX = 256;
                                                        break;
                                                    }
                                                    if (GameCore.player.x < o.x) {
                                                        o.velX = -256;
                                                        break;
                                                    }
                                                    break;
                                                }
                                                case 0x1: {
                                                    o.velY = 0;
                                                    if (GameCore.player.x > o.x) {
                                                        o.velX = 512;
                                                        break;
                                                    }
                                                    if (GameCore.player.x < o.x) {
                                                        o.velX = -512;
                                                        break;
                                                    }
                                                    o.velX = 0;
                                                    break;
                                                }
                                                case 0x2: {
                                                    o.velX = 0;
                                                    if (GameCore.player.y > o.y) {
                                                        o.velY = 256;
                                                    } else if (GameCore.player.y < o.y) {
                                                        o.velY = -256;
                                                    } else {
                                                        o.velY = 0;
                                                    }
                                                    o.timer /= 2;
                                                    break;
                                                }
                                                case 0x3: {
                                                    if (GameCore.player.x > o.x) {
                                                        o.velX = 512;
                                                    } else if (GameCore.player.x < o.x) {
                                                        o.velX = -512;
                                                    } else {
                                                        o.velX = 0;
                                                    }
                                                    if (GameCore.player.y > o.y) {
                                                        o.velY = 256;
                                                    } else if (GameCore.player.y < o.y) {
                                                        o.velY = -256;
                                                    } else {
                                                        o.velY = 0;
                                                    }
                                                    o.timer /= 2;
                                                    break;
                                                }
                                                case 0x6: {
                                                    o.velY = 0;
                                                    if (GameCore.player.x < o.x) {
                                                        o.velX = 256;
                                                    } else if (GameCore.player.x > o.x) {
                                                        o.velX = -256;
                                                    } else {
                                                        o.velX = 256;
                                                    }
                                                    o.timer /= 2;
                                                    break;
                                                }
                                                case 0x7: {
                                                    o.velX = 0;
                                                    o.velY = 0;
                                                    o.timer /= 2;
                                                    break;
                                                }
                                            }
                                            break;
                                        }
                                        o.velY = (o.velX = 0);
                                        o.setState(GameCore.random(17, 20));
                                        o.timer = 0;
                                        break;
                                    }
                                    break;
                                }
                                break;
                            }
                            case 0xF: {
                                o.moveAndCollide(false, true);
                                --o.timer;
                                if (GameCore.focus != null && !intersects(o.bounds, GameCore.focus.bounds)) {
                                    if (o.x > GameCore.focus.x) {
                                        o.velX = -512;
                                    } else {
                                        o.velX = 512;
                                    }
                                }
                                if (o.timer <= 0) {
                                    o.setState(14);
                                    o.timer = GameCore.random(0, 5);
                                    break;
                                }
                                break;
                            }
                            case 17:
                            case 18:
                            case 19: {
                                o.velY = (o.velX = 0);
                                // Unlike the smaller enemies, these attacks do not check the
                                // vertical gap, only overlap on the first tick of a frame.
                                if (o.hitBox[0] != o.hitBox[2] && intersects(GameCore.player.bounds, o.hitBox) && o.frameTime == 0) {
                                    GameCore.player.onHit(4, 0, 0, o);
                                }
                                if (o.isAnimationDone()) {
                                    o.setState(14);
                                    if (o.timer <= 0) {
                                        o.setState(14);
                                        o.timer = GameCore.random(0, 5);
                                        break;
                                    }
                                    break;
                                }
                                break;
                            }
                            case 0x14: {
                                o.velY = (o.velX = 0);
                                active = 0;
                                if (o.isAnimationDone()) {
                                    if (o.hp <= 0) {
                                        GameCore.attacker = null;
                                        o.setState(27);
                                        break;
                                    }
                                    o.setState(14);
                                    break;
                                }
                                break;
                            }
                            case 0x15: {
                                o.velY = (o.velX = 0);
                                active = 0;
                                if (o.isAnimationDone()) {
                                    if (o.hp <= 0) {
                                        GameCore.attacker = null;
                                        o.setState(27);
                                        break;
                                    }
                                    o.setState(29);
                                    break;
                                }
                                break;
                            }
                            case 22: {
                                o.velY = (o.velX = 0);
                                active = 1;
                                if (o.isAnimationDone()) {
                                    o.setState(26);
                                    active = 0;
                                    break;
                                }
                                break;
                            }
                            case 23: {
                                active = 1;
                                if (o.isAnimationDone()) {
                                    o.setState(26);
                                    active = 0;
                                    break;
                                }
                                break;
                            }
                            case 24: {
                                active = 0;
                                if (o.isAnimationDone()) {
                                    o.setState(23);
                                    active = 0;
                                    break;
                                }
                                break;
                            }
                            case 25: {
                                active = 0;
                                o.velX = (o.velY = 0);
                                if (o.isAnimationDone()) {
                                    if (o.hp <= 0) {
                                        GameCore.attacker = null;
                                        o.setState(27);
                                        break;
                                    }
                                    o.setState(29);
                                    break;
                                }
                                break;
                            }
                            case 0x1A: {
                                active = 0;
                                if (o.isAnimationDone()) {
                                    if (o.hp <= 0) {
                                        GameCore.attacker = null;
                                        o.setState(27);
                                        break;
                                    }
                                    o.setState(29);
                                    break;
                                }
                                break;
                            }
                            case 0x1B: {
                                o.velY = (o.velX = 0);
                                if (o.isAnimationDone()) {
                                    o.velX = (o.velY = 0);
                                    o.setState(28);
                                    o.timer = 30;
                                    o.onHit(43, 0, 0, o);
                                }
                                break dispatch;
                            }
                            case 0x1C: {
                                active = 0;
                                --o.timer;
                                if (o.timer <= 0) {
                                    GameCore.removeActor(o);
                                }
                                if (o.timer % 5 > 3) {
                                    o.flags |= 0x80;
                                    break;
                                }
                                o.flags &= -129;
                                break;
                            }
                            case 0x1D: {
                                active = 0;
                                if (o.isAnimationDone()) {
                                    o.setState(14);
                                    o.timer = 10;
                                    break;
                                }
                                break;
                            }
                            case 0x1E: {
                                o.velY = (o.velX = 0);
                                // State 30 offers an item 40 px above the enemy; dropAt does
                                // nothing while the player already holds one, so repeating the
                                // call each tick leaves one item.
                                active = 0;
                                GameCore.player.dropAt(5, o.x, o.y - 40);
                                if (o.isAnimationDone()) {
                                    GameCore.openFinisher();
                                    GameCore.player.beginMove();
                                    // Once the captured animation ends, the finisher opens and the
                                    // player gets 50 ticks in state 31 to reach the enemy.
                                    GameCore.countdown = 50;
                                    o.setState(31);
                                    break;
                                }
                                break;
                            }
                            case 0x1F: {
                                o.velY = (o.velX = 0);
                                active = 0;
                                GameCore.player.dropAt(5, o.x, o.y - 40);
                                // Touching the enemy with the player's hitBox records it as
                                // GameCore.caughtBoss and puts the player into the finisher state
                                // 15.
                                if (intersects(GameCore.player.hitBox, o.bounds)) {
                                    GameCore.caughtBoss = o;
                                    GameCore.carryTimer = 0;
                                    GameCore.player.setState(15);
                                }
                                if (--GameCore.countdown < 0) {
                                    o.setState(32);
                                    break;
                                }
                                break;
                            }
                            case 0x20: {
                                o.velY = (o.velX = 0);
                                active = 0;
                                // The recovery state heals 1 % of maxHp per tick while hp is below
                                // a fifth of it; maxHp 300 heals 3 per tick below 60. Finishing it
                                // counts one more recovery in kills.
                                if (o.hp < o.maxHp / 5) {
                                    o.hp += o.maxHp / 100;
                                }
                                if (o.isAnimationDone()) {
                                    ++o.kills;
                                    o.setState(14);
                                    break;
                                }
                                break;
                            }
                        }

                        if (o.state != 28) {
                            if (active != 0 || Actor.isAttackState()) {
                                o.tryAttack(2, 0);
                            }
                            break;
                        }
                        break;
                    }
                    case 145: {
                        short[] playerBounds = GameCore.player.bounds;
                        // The projectile hits when its origin point lies inside the player's
                        // bounds, passing itself as the attacker so its copied attackPower is
                        // used.
                        if (o.x >= playerBounds[0] && o.x <= playerBounds[2] && o.y >= playerBounds[1] && o.y <= playerBounds[3]) {
                            GameCore.player.onHit(4, 0, 0, o);
                            GameCore.removeActor(o);
                            break;
                        }
                        // Outside the camera's 128 px wide strip, the projectile is removed only
                        // once its shooter itself counts as in view.
                        if (o.x > GameCore.cameraX + 128 || o.x < GameCore.cameraX) {
                            if (o.parent.isInView()) {
                                GameCore.removeActor(o);
                            }
                            break;
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 14: {
                // States 0 to 3 block the player's movement and advance one state each time a
                // player attack overlaps this hitBox after the current animation ends, with a
                // one-tick hit-stop on the player.
                switch (this.state) {
                    case 0x0:
                    case 0x1:
                    case 0x2:
                    case 0x3: {
                        this.checkPlayerCollision();
                        if (isInCombatState()) {
                            if (this.isAnimationDone()) {
                                if (intersects(GameCore.player.hitBox, this.hitBox)) {
                                    GameCore.player.setCooldown(1);
                                    this.setState(this.state + 1);
                                    break;
                                }
                                break;
                            }
                            break;
                        }
                        break;
                    }
                    case 0x4: {
                        // The last state counts a gift and removes the object; in the tutorial
                        // chest wave the second gift clears the wave.
                        if (this.isAnimationDone()) {
                            ++GameCore.giftCount;
                            if (GameCore.stage == -1 && GameCore.wave == GameCore.chestWave && GameCore.giftCount == 2) {
                                GameCore.waveCleared = true;
                            }
                            GameCore.removeActor(this);
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            case 3: {
                this.handlePickupZone();
                break;
            }
            case 35: {
                this.handleCollectibleZone();
                break;
            }
            case 36: {
                this.handleTrapZone();
                break;
            }
            case 51: {
                this.handleBlockZone();
                break;
            }
            case 6: {
                this.handleTriggerZone();
                break;
            }
            case 150: {
                this.handleHitZone();
                break;
            }
            case 154: {
                this.handleGiftZone();
                break;
            }
        }
        // Rectangles are rebuilt once at the end of each step if any setState ran.
        if (this.dirty) {
            this.updateBounds();
        }
        // Flag 0x1 is rewritten from facingLeft after the behavior has run, so drawing and frame
        // offsets follow this step's facing.
        if (this.facingLeft) {
            this.flags |= 0x1;
        } else {
            this.flags &= -2;
        }
    }

    /**
     * Player states 5 to 12 are attacks, and only they can damage enemies.
     */
    private static boolean isInCombatState() {
        if (GameCore.player.state >= 5 && GameCore.player.state <= 12) {
            return true;
        }
        return false;
    }

    /**
     * Player states 0 to 4 allow picking up collectibles and triggering traps.
     */
    private static boolean isSimpleState(int state) {
        return state == 0x0 || state == 0x1 || state == 0x2 || state == 0x3 || state == 0x4;
    }

    /**
     * The three special attacks, which also reach enemies in states that ordinary hits skip.
     */
    private static boolean isAttackState() {
        return GameCore.player.state == 12 || GameCore.player.state == 10 || GameCore.player.state == 11;
    }

    /**
     * Returns the player to a neutral or moving state from the keys held, and every path returns
     * true. It also sets actionPending so the same step can read action keys, and resets the combo
     * count.
     */
    final boolean beginMove() {
        param1 = 0;
        Actor.actionPending = true;
        Actor.hitCount = 0;
        // Horizontal input is refused in the tutorial (stage -1) until the chest wave has been
        // cleared.
        if (GameCore.stage != -1 || GameCore.wave < GameCore.chestWave || (GameCore.wave == GameCore.chestWave && GameCore.waveCleared)) {
            // A double tap toward the facing side starts a dash at 6 px per step, or 1 px per step
            // when a tile of 18 to 23 is beside the player.
            if (this.facingLeft ? GameCore.isHeld(4112) && GameCore.isDoubleTapped(4112) : GameCore.isHeld(8256) && GameCore.isDoubleTapped(8256)) {
                this.setState(3);
                if (this.facingLeft) {
                    this.velX = ((leftTile >= 18 && leftTile <= 23) ? -256 : -1536);
                } else {
                    this.velX = ((rightTile >= 18 && rightTile <= 23) ? 256 : 1536);
                }
                return true;
            }
            if (GameCore.stage != 11) {
                // Holding a direction first only turns the player; walking starts on a later call
                // once facing already matches. Stage 11 disables horizontal walking.
                if (GameCore.isHeld(4112)) {
                    if (this.facingLeft) {
                        this.moveUp = false;
                        this.moveDown = false;
                        return this.startWalk();
                    }
                    this.facingLeft = true;
                } else if (GameCore.isHeld(8256)) {
                    if (!this.facingLeft) {
                        this.moveUp = false;
                        this.moveDown = false;
                        return this.startWalk();
                    }
                    this.facingLeft = false;
                }
            }
        }
        if (GameCore.stage != -1) {
            // Vertical walking uses the same two-call pattern: the first call records the
            // direction, the next one walks.
            if (GameCore.isHeld(16388)) {
                if (this.moveUp) {
                    return this.startWalk();
                }
                this.moveUp = true;
                this.moveDown = false;
            } else if (GameCore.isHeld(33024)) {
                if (this.moveDown) {
                    return this.startWalk();
                }
                this.moveDown = true;
                this.moveUp = false;
            }
        }
        this.velY = (this.velX = (this.accel = (this.stepCount = 0)));
        // Every 50th tick the idle variation state 1 starts; otherwise state 1 plays to its end
        // before state 0 is set.
        if (GameCore.tickCount % 50 == 0) {
            this.setState(1);
        } else if (this.state != 1 || this.isAnimationDone() && this.parent == null) {
            this.setState(0);
        }
        return true;
    }

    /**
     * Vertical walks move at 2 px per step and horizontal ones at 5. The first entry into state 2
     * resets jumpCount; repeated calls while walking keep it.
     */
    private boolean startWalk() {
        this.velY = (this.velX = 0);
        if (this.state != 2) {
            Actor.jumpCount = 0;
        }
        this.setState(2);
        if (this.moveUp) {
            this.velY = -512;
        } else if (this.moveDown) {
            this.velY = 512;
        } else if (this.facingLeft) {
            this.velX = -1280;
        } else if (!this.facingLeft) {
            this.velX = 1280;
        }
        // follow the slope under the actor
        if (footTile == 14 || footTile == 15) {
            this.velY = this.velX >> 1;
        } else if (footTile == 17 || footTile == 16) {
            this.velY = -this.velX >> 1;
        }
        return true;
    }

    /**
     * Any camera limit this zone set earlier is dropped first, so limits last only while the zone
     * keeps overlapping GameCore.triggerRect and re-sets them below.
     */
    private void checkTargetEvent() {
        if (this.param1 == 10 && this.bounds[0] == GameCore.leftLimit) {
            GameCore.leftLimit = 0;
        }
        if (this.param1 == 11 && this.bounds[2] == GameCore.rightLimit) {
            GameCore.rightLimit = 0;
        }
        if (this.param1 == 12 && this.bounds[1] == GameCore.topLimit) {
            GameCore.topLimit = 0;
        }
        if (this.param1 == 13 && this.bounds[3] == GameCore.bottomLimit) {
            GameCore.bottomLimit = 0;
        }
        if (!intersects(this.bounds, GameCore.triggerRect)) {
            return;
        }
        short[] playerBounds = GameCore.player.bounds;
        // Player attackState bit 0x20 makes the player invisible to these zones, since intersects
        // returns false for null.
        if ((GameCore.player.attackState & 0x20) != 0x0) {
            playerBounds = null;
        }
        switch (this.param1) {
            case 0:
            case 2: {
                // Params 0 and 2 make the zone the focus while the player stands in it and clear
                // the focus after leaving it. The zone removes itself once the focus's param2
                // actor exists and canSeeTarget reports the area clear.
                if (intersects(playerBounds, this.bounds)) {
                    GameCore.setFocus(this);
                } else if (GameCore.focus != null && !intersects(playerBounds, GameCore.focus.bounds)) {
                    GameCore.clearFocus();
                }
                if (intersects(playerBounds, this.bounds)) {
                    if (GameCore.focus != null && GameCore.findActor(GameCore.focus.param2) != null && canSeeTarget()) {
                        GameCore.clearFocus();
                        GameCore.removeActor(this);
                    }
                    break;
                }
                break;
            }
            case 1: {
                boolean collide = false;
                // Param 1 is a lock area: trigger 0 starts it when the player touches hitBox,
                // trigger 1 when it has been activated.
                if (this.trigger == 0) {
                    collide = intersects(playerBounds, this.hitBox);
                } else if (this.trigger == 1) {
                    if (!this.isActive) {
                        return;
                    }
                    collide = true;
                }
                if (GameCore.focus == null && collide) {
                    GameCore.setFocus(this);
                    Actor.enemyCount = 0;
                    // Every trackable actor overlapping the area is made visible and view-gated
                    // and counted into enemyCount; GameCore.trapOpen stays false until the area is
                    // cleared.
                    for (int i = 0; i < GameCore.actorCount; ++i) {
                        Actor a;
                        if ((a = GameCore.actors[i]) != null && intersects(this.bounds, a.bounds) && GameCore.isTrackable(a)) {
                            a.flags &= -33;
                            a.flags &= -129;
                            a.flags |= 16;
                            ++Actor.enemyCount;
                        }
                    }
                    GameCore.trapOpen = false;
                }
                if (GameCore.focus != null && canSeeTarget()) {
                    GameCore.alertTimer = 60;
                    GameCore.clearFocus();
                    GameCore.removeActor(this);
                    GameCore.trapOpen = true;
                    break;
                }
                break;
            }
            case 3: {
                if (intersects(playerBounds, this.bounds)) {
                    // Param 3 moves the limits relative to GameCore.anchor by the hitBox's far
                    // corner offset; a zero offset leaves that axis unchanged.
                    if (this.hitBox[2] - this.x != 0) {
                        GameCore.limitX = GameCore.anchor.x - (this.hitBox[2] - this.x);
                    }
                    if (this.hitBox[3] - this.y != 0) {
                        GameCore.limitY = GameCore.anchor.y - (this.hitBox[3] - this.y);
                    }
                    GameCore.removeActor(this);
                    break;
                }
                break;
            }
            case 10: {
                if (this.x <= GameCore.player.x && intersects(this.bounds, GameCore.triggerRect)) {
                    GameCore.leftLimit = this.bounds[0];
                    break;
                }
                break;
            }
            case 11: {
                if (this.x >= GameCore.player.x && intersects(this.bounds, GameCore.triggerRect)) {
                    GameCore.rightLimit = this.bounds[2];
                    break;
                }
                break;
            }
            case 12: {
                if (intersects(this.bounds, GameCore.triggerRect)) {
                    GameCore.topLimit = this.bounds[1];
                    break;
                }
                break;
            }
            case 13: {
                if (intersects(this.bounds, GameCore.triggerRect)) {
                    GameCore.bottomLimit = this.bounds[3];
                    break;
                }
                break;
            }
        }
    }

    /**
     * With fewer than 3 enemies left, the area counts as clear only when no trackable actor still
     * has flag 0x10; with 3 or more it returns false.
     */
    private static boolean canSeeTarget() {
        if (Actor.enemyCount < 3) {
            int count = 0;
            for (int i = 0; i < GameCore.actorCount; ++i) {
                Actor a;
                if ((a = GameCore.actors[i]) != null && GameCore.isTrackable(a) && (a.flags & 0x10) != 0x0) {
                    ++count;
                }
            }
            if (count == 0) {
                return true;
            }
        } else if (Actor.enemyCount <= 0) {
            Actor.enemyCount = 0;
            return true;
        }
        return false;
    }

    /**
     * Removes the effect once its animation ends and sets 0x80 and 0x20 so it is no longer drawn.
     */
    private void handleHitZone() {
        if (this.isAnimationDone()) {
            GameCore.removeActor(this);
            this.flags |= 0xA0;
        }
    }

    /**
     * Trap states 4 to 7 map to trapped slots 0 to 3: state 6 marks slot 2, sets hitIndex 34 and
     * tries unlock rank 329. The player must be in states 0 to 4, overlapping and within 22 px
     * vertically.
     */
    private void handleTrapZone() {
        switch (this.state) {
            case 0x4:
            case 0x5:
            case 0x6:
            case 0x7: {
                if (isSimpleState(GameCore.player.state) && intersects(this.bounds, GameCore.player.bounds)) {
                    if (Math.abs(this.y - GameCore.player.y) < 22) {
                        GameCore.removeActor(this);
                        GameCore.trapped[this.state - 4] = true;
                        GameCore.hitIndex = 32 + this.state - 4;
                        final int rank = 327 + this.state - 4;
                        if (GameCore.tryUnlock(10, 0, rank, rank)) {
                            GameCore.showMessage(21);
                            break;
                        }
                        break;
                    }
                    break;
                }
                break;
            }
        }
    }

    /**
     * Uses the attackBox so the player must reach a specific part of the sprite. State 14 opens at
     * once and pays the last kill bonus; other states open only when GameCore.canOpen accepts the
     * block's data.
     */
    private void handleBlockZone() {
        this.updateBounds();
        if (intersects(this.attackBox, GameCore.player.bounds)) {
            byte[] data = GameCore.blockData(this.param1, this.state);
            if (this.state == 14) {
                GameCore.queueEffect(6, this.state, 0);
                GameCore.removeActor(this);
                GameCore.bonusTotal += Actor.bonus;
            } else if (GameCore.canOpen(data)) {
                GameCore.queueEffect(6, this.state, 0);
                GameCore.removeActor(this);
            }
        } else {
            GameCore.canDrop = false;
        }
    }

    /**
     * Every even state s maps to collected index (s - 2) / 2, the same formula the constructor and
     * update() use to hide collected items, and to unlock rank 338 plus that index. State 0
     * instead restores a tenth of maxEnergy, 5 for a maximum of 50, capped at the maximum.
     */
    private void handleCollectibleZone() {
        switch (this.state) {
            case 0: {
                if (isSimpleState(GameCore.player.state) && intersects(this.bounds, GameCore.player.bounds)) {
                    if (Math.abs(this.y - GameCore.player.y) < 22) {
                        GameCore.removeActor(this);
                        if ((GameCore.energy += GameCore.maxEnergy / 10) > GameCore.maxEnergy) {
                            GameCore.energy = GameCore.maxEnergy;
                        }
                        GameCore.queueEffect(1, GameCore.maxEnergy / 10, 0);
                        break;
                    }
                    break;
                }
                break;
            }
            case 2: {
                if (isSimpleState(GameCore.player.state) && intersects(this.bounds, GameCore.player.bounds)) {
                    if (Math.abs(this.y - GameCore.player.y) < 22) {
                        GameCore.hitIndex = 0;
                        GameCore.collected[GameCore.hitIndex] = true;
                        GameCore.removeActor(this);
                        if (GameCore.tryUnlock(10, 0, 338, 338)) {
                            GameCore.showMessage(21);
                        }
                        break;
                    }
                    break;
                }
                break;
            }
            case 4:
            case 6:
            case 8: {
                if (isSimpleState(GameCore.player.state) && intersects(this.bounds, GameCore.player.bounds)) {
                    if (Math.abs(this.y - GameCore.player.y) < 22) {
                        GameCore.hitIndex = 1 + (this.state - 4) / 2;
                        GameCore.collected[GameCore.hitIndex] = true;
                        GameCore.removeActor(this);
                        final int rank2 = 339 + GameCore.hitIndex - 1;
                        if (GameCore.tryUnlock(10, 0, rank2, rank2)) {
                            GameCore.showMessage(21);
                        }
                        break;
                    }
                    break;
                }
                break;
            }
            case 10:
            case 12:
            case 14:
            case 16:
            case 18:
            case 20:
            case 22: {
                if (isSimpleState(GameCore.player.state) && intersects(this.bounds, GameCore.player.bounds)) {
                    if (Math.abs(this.y - GameCore.player.y) < 22) {
                        GameCore.hitIndex = 4 + (this.state - 10) / 2;
                        GameCore.collected[GameCore.hitIndex] = true;
                        GameCore.removeActor(this);
                        final int rank3 = 342 + GameCore.hitIndex - 4;
                        if (GameCore.tryUnlock(10, 0, rank3, rank3)) {
                            GameCore.showMessage(21);
                        }
                        break;
                    }
                    break;
                }
                break;
            }
            case 24:
            case 26:
            case 28:
            case 30:
            case 32:
            case 34:
            case 36:
            case 38:
            case 40:
            case 42:
            case 44:
            case 46: {
                if (isSimpleState(GameCore.player.state) && intersects(this.bounds, GameCore.player.bounds)) {
                    if (Math.abs(this.y - GameCore.player.y) < 22) {
                        GameCore.hitIndex = 11 + (this.state - 24) / 2;
                        GameCore.collected[GameCore.hitIndex] = true;
                        GameCore.removeActor(this);
                        final int rank4 = 349 + GameCore.hitIndex - 11;
                        if (GameCore.tryUnlock(10, 0, rank4, rank4)) {
                            GameCore.showMessage(21);
                        }
                        break;
                    }
                    break;
                }
                break;
            }
            case 48:
            case 50:
            case 52:
            case 54:
            case 56:
            case 58:
            case 60:
            case 62:
            case 64: {
                if (isSimpleState(GameCore.player.state) && intersects(this.bounds, GameCore.player.bounds)) {
                    if (Math.abs(this.y - GameCore.player.y) < 22) {
                        GameCore.hitIndex = 23 + (this.state - 48) / 2;
                        GameCore.collected[GameCore.hitIndex] = true;
                        GameCore.removeActor(this);
                        final int rank5 = 361 + GameCore.hitIndex - 23;
                        if (GameCore.tryUnlock(10, 0, rank5, rank5)) {
                            GameCore.showMessage(21);
                            break;
                        }
                        break;
                    }
                    break;
                }
                break;
            }
        }
    }

    /**
     * Trigger zone: collide is true on overlap for trigger 0, or unconditionally once activated
     * for trigger 1. The state then selects the action, and one-shot states remove the zone.
     */
    private void handleTriggerZone() {
        boolean collide = false;
        if (this.trigger == 0) {
            collide = intersects(GameCore.player.bounds, this.bounds);
        } else if (this.trigger == 1) {
            if (!this.isActive) {
                return;
            }
            collide = true;
        }
        switch (this.state) {
            case 0: {
                if (collide) {
                    return;
                }
                break;
            }
            case 1: {
                if (collide) {
                    GameCore.showDialog(GameCore.createActor(1, this.param1), true);
                    GameCore.removeActor(this);
                    return;
                }
                break;
            }
            case 2: {
                // State 2 shows message 15 each tick the living player touches it.
                if (GameCore.player.state != 13 && GameCore.energy > 0 && collide) {
                    GameCore.showMessage(15);
                    break;
                }
                break;
            }
            case 3: {
                if (collide && !Actor.triggered) {
                    GameCore.removeActor(this);
                    Actor.triggered = true;
                    break;
                }
                break;
            }
            case 5: {
                return;
            }
            case 6: {
                // spawns up to four random enemies just outside the view, then rearms 15 s after they are all gone
                if (!Actor.spawnedWave) {
                    int flaggedCount = 0;
                    // Four random waveTable rows are rolled. Once a third row with column 3 equal
                    // to 1 comes up, that roll and every later one are skipped, so at most two
                    // such rows spawn.
                    for (int i = 0; i < 4; ++i) {
                        int row = GameCore.random(0, GameCore.waveTable.length);
                        if (GameCore.waveTable[row][3] == 1) {
                            ++flaggedCount;
                        }
                        if (flaggedCount <= 2) {
                            this.spawnAndRegister(GameCore.waveTable[row][0], typeToFrame[GameCore.waveTable[row][0]], GameCore.waveTable[row][2], 100);
                            // Spawned enemies start 72 to 120 px down, 64 px beyond the left or
                            // right edge of the 128 px wide view, with stats from waveStats for
                            // the current form's wave level.
                            Actor.pending.y = GameCore.random(72, 120);
                            Actor.pending.x = GameCore.random(0, 2) == 0 ? GameCore.cameraX + 128 + 64 : GameCore.cameraX - 64;
                            Actor.pending.xFixed = Actor.pending.x << 8;
                            Actor.pending.yFixed = Actor.pending.y << 8;
                            Actor.pending.flags &= -33;
                            Actor.pending.flags &= -129;
                            Actor.pending.flags |= 16;
                            Actor.pending.hp = Actor.pending.maxHp = waveStats[GameCore.waveLevels[GameCore.form]][0];
                            Actor.pending.attackPower = waveStats[GameCore.waveLevels[GameCore.form]][1];
                            Actor.pending.damage = waveStats[GameCore.waveLevels[GameCore.form]][2];
                            if (Actor.pending.type != 21 && Actor.pending.type != 23) {
                                // Types 21 and 23 draw a spawnArg from strongSpawnSlots and types
                                // 20 and 22 from spawnSlots, retrying until the chosen slot holds
                                // 1.
                                if (Actor.pending.type == 22 || Actor.pending.type == 20) {
                                    int slot;
                                    do {
                                        slot = GameCore.random(0, GameCore.spawnSlots.length);
                                        Actor.pending.spawnArg = slot;
                                    } while (GameCore.spawnSlots[slot] != 1);
                                }
                            } else {
                                int slot;
                                do {
                                    slot = GameCore.random(0, GameCore.strongSpawnSlots.length);
                                    Actor.pending.spawnArg = slot;
                                } while (GameCore.strongSpawnSlots[slot] != 1);
                            }
                            ++Actor.enemyCount;
                        }
                    }
                    Actor.spawnedWave = true;
                } else if (Actor.enemyCount <= 0 && Actor.spawnedWave && !Actor.waveActive) {
                    Actor.enemyCount = 0;
                    this.waveStart = System.currentTimeMillis();
                    Actor.waveActive = true;
                } else if (Actor.enemyCount <= 0 && System.currentTimeMillis() - this.waveStart > 15000L && Actor.waveActive) {
                    Actor.spawnedWave = false;
                    Actor.waveActive = false;
                }
                if (Actor.waveActive) {
                    return;
                }
                break;
            }
            case 12: {
                if (collide) {
                    GameCore.awardPoints(this.param1);
                    GameCore.removeActor(this);
                    return;
                }
                break;
            }
            case 23: {
                return;
            }
            case 25: {
                if (collide) {

                    // State 25 removes its linked type 2 zone unless that zone is a lock area
                    // (param1 1), first dropping any camera limit it set and the focus.
                    if (this.linkId != -1) {
                        Actor o;
                        if ((o = GameCore.findActor(this.linkId)) != null && o.type == 2 && o.param1 != 1) {
                            if (o.param1 == 10 && o.bounds[0] == GameCore.leftLimit) {
                                GameCore.leftLimit = 0;
                            }
                            if (o.param1 == 11 && o.bounds[2] == GameCore.rightLimit) {
                                GameCore.rightLimit = 0;
                            }
                            if (o.param1 == 12 && o.bounds[1] == GameCore.topLimit) {
                                GameCore.topLimit = 0;
                            }
                            if (o.param1 == 13 && o.bounds[3] == GameCore.bottomLimit) {
                                GameCore.bottomLimit = 0;
                            }
                            if (GameCore.focus != null) {
                                GameCore.focus = null;
                            }
                            GameCore.removeActor(o);
                        }
                    }
                    GameCore.removeActor(this);
                    break;
                }
                break;
            }
            case 8: {
                return;
            }
            case 21: {
                // State 21 fires once for all such zones and only while aimState is -1: it tries
                // unlock ranks param3 to extra and stores linkId as GameCore.linkTarget.
                if (collide && !Actor.triggered && this.aimState == -1) {
                    if (GameCore.tryUnlock(2, 1, this.param3, this.extra)) {
                        GameCore.showMessage(21);
                    }
                    GameCore.linkTarget = this.linkId;
                    GameCore.removeActor(this);
                    Actor.triggered = true;
                    return;
                }
                break;
            }
            case 27: {
                return;
            }
            case 26: {
                // State 26 advances to wave param1 only from the wave before it, and only once
                // that wave is cleared or is the run wave. It drops the carried item, wakes the
                // linked group and resets the player's motion facing right.
                if (collide && GameCore.wave + 1 == this.param1 && (GameCore.waveCleared || GameCore.wave == GameCore.runWave)) {
                    if (GameCore.player.carried != null) {
                        GameCore.player.carried.clearData();
                        GameCore.player.carried = null;
                    }
                    if (this.linkId != -1) {
                        GameCore.clearBoard();
                        GameCore.wakeGroup(this.linkId);
                    }
                    GameCore.stageActor = GameCore.createActor(0, this.param1 + 142);
                    GameCore.wave = this.param1;
                    GameCore.waveCleared = false;
                    GameCore.spawnDelay = 8;
                    GameCore.showMessage(21);
                    GameCore.removeActor(this);
                    GameCore.player.velX = (GameCore.player.accel = 0);
                    GameCore.player.velY = (GameCore.player.stepCount = 0);
                    GameCore.player.facingLeft = false;
                    GameCore.player.beginMove();
                    return;
                }
                break;
            }
            case 28: {
                // portal: first frame computes the destination, a later frame moves the player once the game is ready
                if (this.moving) {
                    if (GameCore.ready) {
                        GameCore.player.x = this.targetX;
                        GameCore.player.y = this.targetY;
                        GameCore.player.velX = (GameCore.player.velY = (GameCore.player.accel = (GameCore.player.stepCount = 0)));
                        GameCore.player.setState(0);
                        GameCore.lockCamera(true);
                        GameCore.lockCamera(false);
                        GameCore.scrollTo(GameCore.viewY);
                        this.moving = false;
                        break;
                    }
                    break;
                }
                else if (GameCore.trapOpen && intersects(GameCore.player.bounds, this.bounds)) {
                    if (this.linkId != -1) {
                        Actor o;
                        if ((o = GameCore.findActor(this.linkId)) != null) {
                            boolean throughPortal = false;
                            // Direction mode 0 accepts any entry; modes 1 to 4 need purely
                            // rightward, leftward, upward or downward movement respectively.
                            if (this.directionMode == 0) {
                                throughPortal = true;
                            } else {
                                switch (this.directionMode) {
                                    case 1: {
                                        if (GameCore.player.velX > 0 && GameCore.player.velY == 0) {
                                            throughPortal = true;
                                            break;
                                        }
                                        break;
                                    }
                                    case 2: {
                                        if (GameCore.player.velX < 0 && GameCore.player.velY == 0) {
                                            throughPortal = true;
                                            break;
                                        }
                                        break;
                                    }
                                    case 3: {
                                        if (GameCore.player.velX == 0 && GameCore.player.velY < 0) {
                                            throughPortal = true;
                                            break;
                                        }
                                        break;
                                    }
                                    case 4: {
                                        if (GameCore.player.velX == 0 && GameCore.player.velY > 0) {
                                            throughPortal = true;
                                            break;
                                        }
                                        break;
                                    }
                                }
                            }
                            if (throughPortal && !GameCore.frozen) {
                                // A negative param1 selects form 2; otherwise horizontal travel
                                // selects form 0 and vertical travel form 1.
                                if (this.param1 < 0) {
                                    GameCore.setForm(2);
                                } else if (GameCore.player.velX < 0) {
                                    GameCore.setForm(0);
                                } else if (GameCore.player.velX > 0) {
                                    GameCore.setForm(0);
                                } else if (GameCore.player.velY > 0) {
                                    GameCore.setForm(1);
                                } else if (GameCore.player.velY < 0) {
                                    GameCore.setForm(1);
                                }
                                // The exit lies past the linked zone by one zone width
                                // horizontally, above it by one height, or below it by five
                                // heights. For bounds {100, 40, 120, 60}, moving right gives x 140
                                // at the player's y, and moving down gives x 110, y 160.
                                if (GameCore.player.velX < 0) {
                                    this.targetX = o.bounds[0] - (o.bounds[2] - o.bounds[0]);
                                    this.targetY = GameCore.player.y;
                                } else if (GameCore.player.velX > 0) {
                                    this.targetX = o.bounds[2] + (o.bounds[2] - o.bounds[0]);
                                    this.targetY = GameCore.player.y;
                                }
                                if (GameCore.player.velY < 0) {
                                    this.targetX = o.bounds[0] + o.bounds[2] >> 1;
                                    this.targetY = o.bounds[1] - (o.bounds[3] - o.bounds[1]);
                                } else if (GameCore.player.velY > 0) {
                                    this.targetX = o.bounds[0] + o.bounds[2] >> 1;
                                    this.targetY = o.bounds[3] + (o.bounds[3] - o.bounds[1]) * 5;
                                }
                                GameCore.player.velX = (GameCore.player.velY = (GameCore.player.accel = (GameCore.player.stepCount = 0)));
                                this.moving = true;
                            }
                        }
                        break;
                    }
                    break;
                }
                else {
                    // While the portal is closed, a direction-3 portal stops the player's upward
                    // movement into it.
                    if (!GameCore.trapOpen && intersects(GameCore.player.bounds, this.bounds) && this.directionMode == 3 && GameCore.player.velY < 0) {
                        GameCore.player.velY = 0;
                    }
                    break;
                }
            }
            case 29: {
                return;
            }
            case 30: {
                return;
            }
        }
    }

    /**
     * Pickup zone: state 1 also needs the key 65568 press, state 2 needs no focus, and state 3
     * waits until its linked actor is awake. It then activates its links, and trigger 0 makes it
     * one-shot.
     */
    private void handlePickupZone() {
        if (intersects(GameCore.player.bounds, this.bounds)) {
            if (this.state == 1 && !GameCore.justPressed(65568)) {
                return;
            }
            if (this.state == 2 && GameCore.focus != null) {
                return;
            }
            if (this.state == 3 && !GameCore.findActor(this.linkId).awake) {
                return;
            }
            // In state 3 linkId is the actor being watched, so it is not activated.
            if (this.linkId != -1 && this.state != 3) {
                activate(GameCore.findActor(this.linkId));
            }
            if (this.linkId2 != -1) {
                activate(GameCore.findActor(this.linkId2));
            }
            if (this.linkId3 != -1) {
                activate(GameCore.findActor(this.linkId3));
            }
            if (this.trigger == 0) {
                GameCore.removeActor(this);
            }
        }
    }

    /**
     * Zones of types 2 and 6 become active, and a type 1 actor moves to its next state; a null
     * link is ignored.
     */
    private static void activate(Actor target) {
        if (target == null) {
            return;
        }
        switch (target.type) {
            case 2:
            case 6: {
                target.isActive = true;
                break;
            }
            case 1: {
                target.setState(target.state + 1);
                break;
            }
        }
    }

    /**
     * When this item's animation ends, the player's carried item is released.
     */
    private void handleGiftZone() {
        if (this.isAnimationDone()) {
            GameCore.player.carried.clearData();
            GameCore.player.carried = null;
        }
    }

    /**
     * States come in groups of three. The first shows an item 55 px above in stages above 0 and
     * waits for activate() to advance it. The second advances after its animation. The third
     * grants a random unlock from 137 to 142, refills energy and counts a goal-state-3 objective.
     */
    private void handleBonusZone() {
        switch (this.state) {
            case 1:
            case 4:
            case 7: {
                if (GameCore.stage > 0) {
                    GameCore.player.dropAt(5, this.x, this.y - 55);
                    break;
                }
                break;
            }
            case 2:
            case 5:
            case 8: {
                if (this.isAnimationDone()) {
                    this.setState(this.state + 1);
                    break;
                }
                break;
            }
            case 3:
            case 6:
            case 9: {
                if (this.isAnimationDone()) {
                    final int n = GameCore.random(137, 142);
                    if (GameCore.tryUnlock(2, 0, n, n)) {
                        GameCore.showMessage(21);
                    }
                    GameCore.linkTarget = -1;
                    GameCore.removeActor(this);
                    if (GameCore.currentGoal != null && GameCore.currentGoal.state == 3) {
                        ++GameCore.objectives;
                    }
                    GameCore.energy = GameCore.maxEnergy;
                    GameCore.queueEffect(1, GameCore.maxEnergy, 0);
                    break;
                }
                break;
            }
        }
    }

    /**
     * Creates a type 154 item (frame set 6, state kind, power 302) at the given point and hands it
     * to carried, clearing pending; while something is carried the call does nothing.
     */
    public final void dropAt(int kind, int newX, int newY) {
        if (this.carried != null) {
            return;
        }
        this.spawnChild(154, 6, kind, 302);
        this.carried = Actor.pending;
        Actor.pending = null;
        this.carried.x = newX;
        this.carried.y = newY;
        this.carried.facingLeft = false;
    }
}
