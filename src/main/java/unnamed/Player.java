/*
 * Drives the player sprite, using animation sequence numbers as most of its movement and combat
 * state. handleInput turns a key bitmask into a change of sequence. updateFrame advances the
 * animation, checks the bottom of the map and counts the firing cooldown, and when a sequence has
 * ended pickAttack chooses the next one. Contact state is rebuilt each tick: onTick zeroes flags
 * and counters, onSpawn raises them from tile flags, onCollide raises them from overlapping
 * sprites, and onDestroy turns them into falls, landings, grabs and death, so its result depends
 * on that order. A shot spends ammo, creates a Projectile through launchAttack, adds an effect
 * through spawnEffect and restarts the cooldown.
 */
package unnamed;

/**
 * Reads and writes the inherited sequence, imageIndex, stepIndex, frameTimer, ended, bounds and
 * flags fields directly, so every transition below works on the shared Sprite state.
 */
public final class Player extends Sprite {

    /**
     * The constructor starts health and ammo at these values. The ammo pickup clamps to MAX_AMMO,
     * while a health pickup is only refused once health has reached MAX_HEALTH.
     */
    static final int MAX_HEALTH = 3;
    static final int MAX_AMMO = 5;
    /**
     * These are the Explosion.kind values that onCollide handles; any other kind is ignored.
     */
    static final int PICKUP_HEALTH = 0;
    static final int PICKUP_AMMO = 3;
    static final int ANIM_EDGE_FIRE = 85;
    static final int ANIM_DASH_SPARK = 86;
    static final int ANIM_DASH_FIRE = 87;
    static final int ANIM_DEATH = 89;
    /**
     * A constructor value equal to this starts the sprite in sequence 0; any other value starts it
     * in sequence 1.
     */
    static final int DIR_RIGHT = 1;
    private static final int ANIM_FIRE_CROUCH_RIGHT = 18;
    private static final int ANIM_FIRE_CROUCH_LEFT = 19;
    private static final int ANIM_EXIT_FWD = 52;
    private static final int ANIM_EXIT_BACK = 53;
    private static final int ANIM_EXIT_CROUCH_FWD = 54;
    private static final int ANIM_JUMP_TO_BACK = 58;
    private static final int ANIM_JUMP_TO_FWD = 59;
    private static final int ANIM_AIR_START_BACK = 60;
    private static final int ANIM_AIR_CONTINUE = 61;
    private static final int ANIM_CROSS_FWD = 64;
    private static final int ANIM_CROSS_BACK = 65;
    private static final int ANIM_ZIPLINE = 66;
    private static final int ANIM_THREAD_FIRE_RIGHT = 67;
    private static final int ANIM_THREAD_FIRE_LEFT = 68;
    private static final int ANIM_THREAD_BACK_RIGHT = 71;
    private static final int ANIM_THREAD_BACK_LEFT = 72;
    private static final int ANIM_RETURN_CROSS_BACK = 73;
    private static final int ANIM_RETURN_CROSS_FWD = 74;
    private static final int ANIM_WALK_TRACK_BACK = 75;
    private static final int ANIM_WALK_TRACK_FWD = 76;
    private static final int ANIM_THREAD_HIT_RIGHT = 77;
    private static final int ANIM_THREAD_HIT_LEFT = 78;
    private static final int ANIM_RISE_CLOAK = 79;
    private static final int ANIM_RISE_FIRE = 80;
    private static final int ANIM_DESCEND_TO_FWD = 81;
    /**
     * handleInput uses this halved (8 px) as the downward step y and quartered (4 px) as a lift
     * when entering sequence 14.
     */
    private static final int BOX_STEP_SIZE = 16;
    /**
     * The number of consecutive zero-key calls tolerated before idle sequences 0 and 1 switch to
     * 76 and 75; the switch happens on call 251.
     */
    private static final int IDLE_TRACKING_THRESHOLD = 250;

    /**
     * A Barrier contact sets this together with attackCount = 1. It suppresses the 2 px sideways
     * shift in onDestroy.
     */
    public boolean blocked;
    /**
     * Counts supporting contacts this tick, from 0x8 tile flags and barriers. When it is zero,
     * onDestroy moves the listed sequences toward 4 or 5.
     */
    public int attackCount;
    /**
     * Limits how many leading entries of map.solidPoints onDestroy scans; altTargetCount does the
     * same for map.groundPoints. Zero skips that scan.
     */
    public int targetCount;
    public int altTargetCount;
    /**
     * moving and attackPending are raised by 0x10 tiles. If either is false at the end of
     * onDestroy, sequence 14 is cut off into 5.
     */
    public boolean moving;
    public boolean attackPending;
    /**
     * Set by a 0x10 tile when no 0x20 tile was met. It enables the downward entry into sequence 14
     * from key 0x200 and is cleared once a 0x8 flag was met.
     */
    public boolean dropping;
    /**
     * True only when a 0x10 tile was met without a 0x20 tile. It gates the upward entry into
     * sequence 14 from key 0x1000.
     */
    public boolean attackReady;
    /**
     * Set when a 0x20 tile was met. Its coordinates are kept in targetPos, and key 0x200 then
     * moves the sprite there in sequence 66.
     */
    public boolean hasTarget;
    /**
     * Set when sequence 14 meets a 0x20 tile while its step y is negative. onDestroy then switches
     * to ANIM_DEATH.
     */
    public boolean dead;
    /**
     * Set by overlapping a Trigger. While it is set, the fire key turns 0/76 into 80 and 1/75 into
     * 79 instead of shooting.
     */
    public boolean alerted;

    /**
     * Counts consecutive calls to handleInput with keys == 0. Any nonzero keys reset it.
     */
    public int idleTimer;
    public int ammo;
    /**
     * Holds the x from the last 0x10 tile. Sequence 14 is kept centred on it.
     */
    public Point playerPos;
    /**
     * Holds the coordinates from the last 0x20 tile. It is not cleared by onTick, so it keeps its
     * old value until another such tile is met.
     */
    public Point targetPos;
    public SpriteSheet blueSprite;
    public SpriteSheet bullSprite;
    public SpriteSheet blinkSprite;
    public SpriteSheet explosionSprite;
    /**
     * Counts frame updates since the last launchAttack. It stops growing at cooldownMax + 1, so it
     * cannot overflow.
     */
    public int cooldownTicks;
    public int cooldownMax;
    /**
     * Marks that ammo was already spent on entering 16, 17, 67 or 68. pickAttack launches the bolt
     * when that sequence ends, provided the cooldown is over.
     */
    public boolean shotFired;
    public int strikeCount;
    /**
     * inRange and hitTarget record the first scanned solidPoints entry that passes inView this
     * tick; inRangeAlt does the same for groundPoints, without keeping the point.
     */
    public boolean inRange;
    public boolean inRangeAlt;
    public Point hitTarget;
    /**
     * topHits and bottomHits count 0x1 and 0x2 tile flags met while in the sequences listed in
     * onSpawn. onDestroy ends those sequences when a count is nonzero.
     */
    public int topHits;
    public int bottomHits;

    public Player(GameLevel owner, SpriteSheet sheet, int x, int y, int value) {
        super(owner, sheet, x, y);
        playerPos = new Point();
        targetPos = new Point();
        // With cooldownMax 25 and cooldownTicks 0, the first immediate shot has to wait 25 frame
        // updates.
        cooldownMax = 25;
        idleTimer = 0;
        cooldownTicks = 0;
        visible = true;
        active = true;
        paused = true;
        // A field reference, not a copy, so the setLastFrame calls below write into the map's
        // appleAnim table.
        sequences = map.appleAnim;
        if (value == DIR_RIGHT) {
            setSequenceSimple(0);
        } else {
            setSequenceSimple(1);
        }
        health = MAX_HEALTH;
        maxHealth = MAX_HEALTH;
        ammo = MAX_AMMO;
        // bullSprite is the sheet for bolts, blueSprite for the effect added by spawnEffect,
        // blinkSprite for spawnSmoke, and explosionSprite for the effects added on mine and
        // RoboBoss contact.
        bullSprite    = map.spriteBank.getOrLoad("BULL");
        blueSprite    = map.spriteBank.getOrLoad("BLUE");
        blinkSprite   = map.spriteBank.getOrLoad("BLIN");
        explosionSprite = map.spriteBank.getOrLoad("EXPL");
        sequences.setLastFrame(3, 5);
        sequences.setLastFrame(2, 5);
    }

    // ── Input & control ───────────────────────────────────────────────────────

    public final void handleInput(int keys) {
        // any input resets the idle counter
        if (keys != 0) {
            idleTimer = 0;
        }

        // Key bits are tested in a fixed order: 0x1000, 0x100, 0x40, 0x80, 0x200, 0x2000, 0x4000,
        // 0x20, 0x10, then the idle case. Each matching branch returns, so with several bits set
        // the first branch that fits the current sequence wins. For example, keys 0x1100 in
        // sequence 0 without attackReady go to 59, and the 0x100 bit is not seen in that call.
        if ((keys & 0x1000) != 0) {
            // Enters sequence 14 from 4 or 5. The box is lifted 2 px and centred on playerPos.x.
            // Auto-advance is switched off, the frame step is set to 1 and every step's y is set
            // to -8.
            if (attackReady && (isSequence(5) || isSequence(4))) {
                setSequenceKeepBottom(14);
                y -= 2;
                x = playerPos.x - getWidth() / 2;
                updateBounds();
                sequences.setAutoAdvance(sequence, false);
                sequences.setFrameStep(sequence, DIR_RIGHT);
                sequences.fillStepY(sequence, -8);
                return;
            }
            if (isSequence(11)) {
                setSequenceKeepBottom(1);
                return;
            }
            if (isSequence(69)) {
                setSequenceKeepBottom(18);
                return;
            }
            if (isSequence(10)) {
                setSequenceKeepBottom(0);
                return;
            }
            if (isSequence(70)) {
                setSequenceKeepBottom(19);
                return;
            }
            if (isSequence(14)) {
                // Input acts on sequence 14 only once frameTimer reaches the value getDuration
                // returns for the sequence. It then negates the current step's x and
                // advances one step.
                if (frameTimer >= sequences.getDuration(sequence)) {
                    sequences.setFrameStep(sequence, DIR_RIGHT);
                    sequences.fillStepY(sequence, -8);
                    sequences.fillStepX(sequence, (byte)(-sequences.getStepX(stepIndex)));
                    advanceStep(sequence);
                }
                return;
            }
            // The same entry into 14 from the standing and idle-tracking sequences, except that
            // the lift is BOX_STEP_SIZE / 4 = 4 px instead of 2.
            if (attackReady && (isSequence(1) || isSequence(0)
                    || isSequence(ANIM_WALK_TRACK_FWD) || isSequence(ANIM_WALK_TRACK_BACK))) {
                setSequenceKeepBottom(14);
                y -= BOX_STEP_SIZE /4;
                x = playerPos.x - getWidth() / 2;
                updateBounds();
                sequences.setAutoAdvance(sequence, false);
                sequences.setFrameStep(sequence, DIR_RIGHT);
                sequences.fillStepY(sequence, -8);
                return;
            }
            // Without attackReady this key moves 1/75 to 58 and 0/76 to 59, 18/83 to 64, and 19/84
            // to 65.
            if (isSequence(1) || isSequence(ANIM_WALK_TRACK_BACK)) {
                setSequenceKeepBottom(ANIM_JUMP_TO_BACK);
                return;
            }
            if (isSequence(18) || isSequence(83)) {
                setSequenceKeepY(ANIM_CROSS_FWD, (byte) 4);
                return;
            }
            if (isSequence(0) || isSequence(ANIM_WALK_TRACK_FWD)) {
                setSequenceKeepBottom(ANIM_JUMP_TO_FWD);
                return;
            }
            if (isSequence(19) || isSequence(84)) {
                setSequenceKeepBottom(ANIM_CROSS_BACK);
                return;
            }
            // 53 and 52 are entered when onDestroy grabs a solid point. This key moves them to 55
            // and 54, which pickAttack lifts 6 px into 63 and 62.
            if (isSequence(53)) { setSequenceSimple(55); return; }
            if (isSequence(52)) { setSequenceSimple(54); return; }
        }

        // --- Fire ---
        if ((keys & 0x100) != 0) {
            // No new shot can start while one of the firing sequences is still playing. This
            // return also blocks the alerted branch below.
            if (isSequence(20) || isSequence(21) || isSequence(17) || isSequence(16)
                    || isSequence(ANIM_THREAD_FIRE_LEFT) || isSequence(ANIM_THREAD_FIRE_RIGHT)
                    || isSequence(ANIM_THREAD_BACK_RIGHT) || isSequence(ANIM_THREAD_BACK_LEFT)) {
                return;
            }
            // The alerted check comes before the ammo check, so 80 and 79 can be entered with no
            // ammo left.
            if (alerted) {
                switch (sequence) {
                    case 0:
                    case ANIM_WALK_TRACK_FWD:
                        setSequenceKeepBottom(ANIM_RISE_FIRE);
                        return;
                    case 1:
                    case ANIM_WALK_TRACK_BACK:
                        setSequenceKeepBottom(ANIM_RISE_CLOAK);
                        return;
                }
            }
            // This returns from handleInput, so while fire is held with no ammo, the later key
            // bits are not tested in this call.
            if (ammo <= 0) {
                return;
            }
            // From 1, 58 or 75, x first moves right by the current frame's width and then 16
            // begins; 17 keeps x. Ammo is spent now, but the bolt waits for pickAttack through
            // shotFired.
            if (isSequence(1) || isSequence(ANIM_JUMP_TO_BACK) || isSequence(ANIM_WALK_TRACK_BACK)) {
                x += sheet.getFrameWidth(imageIndex);
                setSequenceKeepBottom(16);
                ammo--;
                shotFired = true;
                return;
            } else if (isSequence(0) || isSequence(ANIM_JUMP_TO_FWD) || isSequence(ANIM_WALK_TRACK_FWD)) {
                setSequenceKeepBottom(17);
                ammo--;
                shotFired = true;
                return;
            } else if (isSequence(83)) {
                // 83 and 84 only settle into 18 and 19; this costs no ammo and fires no shot.
                setSequenceKeepBottom(18);
                return;
            } else if (isSequence(84)) {
                setSequenceKeepBottom(19);
                return;
            } else if (isSequence(11)) {
                x += sheet.getFrameWidth(imageIndex);
                setSequenceKeepBottom(ANIM_THREAD_FIRE_RIGHT);
                ammo--;
                shotFired = true;
                return;
            } else if (isSequence(10)) {
                setSequenceKeepBottom(ANIM_THREAD_FIRE_LEFT);
                ammo--;
                shotFired = true;
                return;
            } else if (isSequence(ANIM_CROSS_BACK) && isCoolingDown()) {
                // While the cooldown runs, 65 and 64 only settle into 19 and 18. Once it has
                // passed, the branches below fire at once.
                setSequenceKeepBottom(19);
                return;
            } else if (isSequence(ANIM_CROSS_FWD) && isCoolingDown()) {
                setSequenceKeepY(18, (byte) 1);
                return;
            } else if ((isSequence(19) || isSequence(ANIM_CROSS_BACK)) && !isCoolingDown()) {
                // An immediate shot makes the ammo change, the sequence change, the bolt and the
                // effect all happen in one call; launchAttack restarts the cooldown.
                ammo--;
                setSequenceKeepBottom(21);
                launchAttack(Projectile.FACING_LEFT);
                spawnEffect(Projectile.FACING_LEFT);
                return;
            } else if ((isSequence(18) || isSequence(ANIM_CROSS_FWD)) && !isCoolingDown()) {
                ammo--;
                setSequenceKeepY(20, (byte) 1);
                launchAttack(Projectile.FACING_RIGHT);
                spawnEffect(Projectile.FACING_RIGHT);
                return;
            } else if (isSequence(70) && !isCoolingDown()) {
                ammo--;
                setSequenceKeepBottom(ANIM_THREAD_BACK_LEFT);
                launchAttack(Projectile.FACING_LEFT);
                spawnEffect(Projectile.FACING_LEFT);
                return;
            } else if (isSequence(69) && !isCoolingDown()) {
                ammo--;
                setSequenceKeepBottom(ANIM_THREAD_BACK_RIGHT);
                launchAttack(Projectile.FACING_RIGHT);
                spawnEffect(Projectile.FACING_RIGHT);
                return;
            }
        }

        // Keys 0x40 and 0x80 move any listed ground sequence straight to 13 or 12. pickAttack
        // later returns 13 to 11 and 12 to 10.
        if ((keys & 0x40) != 0) {
            if (isSequence(1) || isSequence(0) || isSequence(ANIM_WALK_TRACK_BACK)
                    || isSequence(ANIM_WALK_TRACK_FWD) || isSequence(83)
                    || isSequence(84) || isSequence(11)
                    || isSequence(10) || isSequence(ANIM_JUMP_TO_FWD)
                    || isSequence(ANIM_JUMP_TO_BACK)) {
                setSequenceKeepBottom(13);
                return;
            }
        }
        if ((keys & 0x80) != 0) {
            if (isSequence(1) || isSequence(0) || isSequence(ANIM_WALK_TRACK_BACK)
                    || isSequence(ANIM_WALK_TRACK_FWD) || isSequence(83)
                    || isSequence(84) || isSequence(10)
                    || isSequence(11) || isSequence(ANIM_JUMP_TO_FWD)
                    || isSequence(ANIM_JUMP_TO_BACK)) {
                setSequenceKeepBottom(12);
                return;
            }
        }

        if ((keys & 0x200) != 0) {
            if (isSequence(53)) { setSequenceSimple(4); return; }
            if (isSequence(52)) { setSequenceSimple(5); return; }
            // The hasTarget move places sequence 66 with its centre on targetPos.x and y at
            // targetPos.y - 10. pickAttack later moves 66 to 15, and 15 into an upward sequence
            // 14.
            if (hasTarget && (isSequence(1) || isSequence(0)
                    || isSequence(ANIM_WALK_TRACK_FWD) || isSequence(ANIM_WALK_TRACK_BACK)
                    || isSequence(11) || isSequence(10))) {
                setSequenceKeepBottom(ANIM_ZIPLINE);
                x = targetPos.x - getWidth() / 2;
                y = targetPos.y - 10;
                updateBounds();
                return;
            } else if (dropping && (isSequence(1) || isSequence(0)
                    || isSequence(ANIM_WALK_TRACK_FWD) || isSequence(ANIM_WALK_TRACK_BACK))) {
                // Downward entry into 14 with frame step 1 and step y +8, the reverse of the
                // upward entry. x is centred on playerPos.x, but y is not lifted.
                setSequenceSimple(14);
                sequences.setAutoAdvance(sequence, false);
                sequences.setFrameStep(sequence, DIR_RIGHT);
                sequences.fillStepY(sequence, BOX_STEP_SIZE /2);
                x = playerPos.x - getWidth() / 2;
                updateBounds();
                return;
            } else if (isSequence(0) || isSequence(ANIM_WALK_TRACK_FWD) || isSequence(ANIM_JUMP_TO_FWD)) {
                setSequenceKeepBottom(10);
                return;
            } else if (isSequence(84) || isSequence(19) || isSequence(ANIM_CROSS_BACK)) {
                setSequenceKeepBottom(70);
                return;
            } else if (isSequence(1) || isSequence(ANIM_WALK_TRACK_BACK) || isSequence(ANIM_JUMP_TO_BACK)) {
                setSequenceKeepBottom(11);
                return;
            } else if (isSequence(83) || isSequence(18) || isSequence(ANIM_CROSS_FWD)) {
                setSequenceKeepY(69, (byte) 1);
                return;
            } else if (isSequence(14)) {
                // Stepping down inside 14 uses frame step -1 and step y +8, the mirror of the
                // 0x1000 branch.
                if (frameTimer >= sequences.getDuration(sequence)) {
                    sequences.setFrameStep(sequence, -1);
                    sequences.fillStepY(sequence, BOX_STEP_SIZE /2);
                    sequences.fillStepX(sequence, (byte)(-sequences.getStepX(stepIndex)));
                    advanceStep(sequence);
                }
                return;
            }
        }

        // Keys 0x2000 and 0x4000 start 88 and 87 from ground sequences; pickAttack then turns 88
        // into 7 and 87 into 6. From sequence 14 they go straight to 7 or 6.
        if ((keys & 0x2000) != 0) {
            if (isSequence(1) || isSequence(0) || isSequence(ANIM_JUMP_TO_BACK) || isSequence(ANIM_JUMP_TO_FWD)
                    || isSequence(ANIM_CROSS_BACK) || isSequence(ANIM_CROSS_FWD)
                    || isSequence(ANIM_WALK_TRACK_FWD) || isSequence(ANIM_WALK_TRACK_BACK)
                    || isSequence(ANIM_FIRE_CROUCH_LEFT)) {
                setSequenceKeepBottom(88);
                return;
            }
            if (isSequence(18)) {
                setSequenceKeepY(88, (byte) 4);
                return;
            }
            if (isSequence(14)) {
                setSequenceSimple(7);
                return;
            }
            if (isSequence(52)) {
                setSequenceSimple(54);
                return;
            }
        }
        if ((keys & 0x4000) != 0) {
            if (isSequence(1) || isSequence(0) || isSequence(ANIM_JUMP_TO_BACK) || isSequence(ANIM_JUMP_TO_FWD)
                    || isSequence(ANIM_CROSS_BACK) || isSequence(ANIM_CROSS_FWD)
                    || isSequence(ANIM_WALK_TRACK_FWD) || isSequence(ANIM_WALK_TRACK_BACK)
                    || isSequence(ANIM_FIRE_CROUCH_LEFT)) {
                setSequenceKeepBottom(ANIM_DASH_FIRE);
                return;
            }
            if (isSequence(18)) {
                setSequenceKeepY(ANIM_DASH_FIRE, (byte) 4);
                return;
            }
            if (isSequence(14)) {
                setSequenceSimple(6);
                return;
            }
            if (isSequence(53)) {
                setSequenceSimple(55);
                return;
            }
        }

        // Key 0x20 turns 1/75 into 0 and starts 2 from 0/76. The 0x10 branch below mirrors it with
        // 1 and 3.
        if ((keys & 0x20) != 0) {
            if (isSequence(53)) { setSequenceSimple(55); return; }
            if (isSequence(52)) { setSequenceSimple(5); return; }
            if (isSequence(1) || isSequence(ANIM_WALK_TRACK_BACK)) {
                setSequenceKeepBottom(0);
                return;
            } else if (isSequence(0) || isSequence(ANIM_WALK_TRACK_FWD)) {
                setSequenceKeepY(2, (byte) 1);
                return;
            } else if (isSequence(2) && super.imageIndex >= sequences.getFirstFrame(sequence) + 1) {
                // Sequence 2 past its first frame continues as 74 at the same frame offset. For
                // example, if 2 starts at frame 10 and imageIndex is 12, then off is 2, and if 74
                // starts at 40, imageIndex becomes 42.
                int off = super.imageIndex - sequences.getFirstFrame(sequence);
                setSequenceKeepBottom(ANIM_RETURN_CROSS_FWD);
                super.imageIndex = sequences.getFirstFrame(sequence) + off;
                // onMoved realigns y because 74 is one of its height-corrected sequences.
                // updateBounds then refreshes the box from the new x, y and frame.
                onMoved();
                updateBounds();
                return;
            } else if (isSequence(11)) {
                setSequenceKeepBottom(10);
                return;
            } else if (isSequence(10)) {
                setSequenceKeepBottom(12);
                return;
            } else if ((isSequence(ANIM_JUMP_TO_BACK) || isSequence(ANIM_JUMP_TO_FWD)
                    || isSequence(ANIM_CROSS_FWD) || isSequence(ANIM_CROSS_BACK)) && ended) {
                // This key can leave 58, 59, 64 and 65 only after they have ended.
                setSequenceKeepBottom(0);
                return;
            } else if (isSequence(19) || isSequence(83)
                    || isSequence(84)) {
                // 19, 83 and 84 go to 85 with smoke; pickAttack later returns 85 to 0.
                setSequenceSimple(ANIM_EDGE_FIRE);
                spawnSmoke();
                return;
            } else if (isSequence(18)) {
                setSequenceKeepY(19, (byte) 2);
                return;
            } else if (isSequence(70)) {
                setSequenceSimple(ANIM_THREAD_HIT_LEFT);
                spawnSmoke();
                return;
            } else if (isSequence(69)) {
                setSequenceKeepY(70, (byte) 2);
                return;
            } else if (isSequence(14)) {
                setSequenceKeepBottom(4);
                return;
            }
        }

        // Key 0x10 mirrors 0x20: 0/76 go to 1, 1/75 start 3, and a running 3 past its first frame
        // continues as 73 at the same frame offset.
        if ((keys & 0x10) != 0) {
            if (isSequence(53)) { setSequenceSimple(4); return; }
            if (isSequence(52)) { setSequenceSimple(54); return; }
            if (isSequence(0) || isSequence(ANIM_WALK_TRACK_FWD)) {
                setSequenceKeepBottom(1);
                return;
            } else if (isSequence(1) || isSequence(ANIM_WALK_TRACK_BACK)) {
                setSequenceKeepY(3, (byte) 4);
                return;
            } else if (isSequence(3) && super.imageIndex >= sequences.getFirstFrame(sequence) + 1) {
                int off = super.imageIndex - sequences.getFirstFrame(sequence);
                setSequenceKeepBottom(ANIM_RETURN_CROSS_BACK);
                super.imageIndex = sequences.getFirstFrame(sequence) + off;
                onMoved();
                updateBounds();
                return;
            } else if (isSequence(10)) {
                setSequenceKeepBottom(11);
                return;
            } else if (isSequence(11)) {
                setSequenceKeepBottom(13);
                return;
            } else if ((isSequence(ANIM_JUMP_TO_BACK) || isSequence(ANIM_JUMP_TO_FWD)
                    || isSequence(ANIM_CROSS_FWD) || isSequence(ANIM_CROSS_BACK)) && ended) {
                setSequenceKeepBottom(1);
                return;
            } else if (isSequence(18) || isSequence(83)) {
                // Here 18 and 83 go to 86 and the checks below still run. None of them matches 86,
                // so the call ends without a further change.
                setSequenceKeepY(ANIM_DASH_SPARK, (byte) 4);
                spawnSmoke();
            }
            if (isSequence(84)) {
                setSequenceKeepBottom(ANIM_DASH_SPARK);
                spawnSmoke();
                return;
            }
            if (isSequence(19)) {
                setSequenceKeepY(18, (byte) 3);
                return;
            }
            if (isSequence(69)) {
                setSequenceKeepY(ANIM_THREAD_HIT_RIGHT, (byte) 4);
                spawnSmoke();
                return;
            }
            if (isSequence(70)) {
                setSequenceKeepY(69, (byte) 3);
                return;
            }
            if (isSequence(14)) {
                setSequenceKeepBottom(5);
                return;
            }
        }

        // --- Idle ---
        if (keys == 0) {
            // Only a call with keys == 0 counts as idle. Releasing all keys ends 74 and 73 at
            // once, turning them into 82 and 81; pickAttack then carries 82 to 0 and 81 to 1.
            if (isSequence(ANIM_RETURN_CROSS_FWD)) {
                setSequenceKeepBottom(82);
            }
            if (isSequence(ANIM_RETURN_CROSS_BACK)) {
                setSequenceKeepBottom(ANIM_DESCEND_TO_FWD);
            }
            idleTimer++;
            // With a threshold of 250, the switch happens on the 251st idle call in a row, and
            // counting then restarts from 0. It applies only in sequences 1 and 0.
            if (idleTimer > IDLE_TRACKING_THRESHOLD) {
                if (isSequence(1)) {
                    setSequenceKeepBottom(ANIM_WALK_TRACK_BACK);
                }
                if (isSequence(0)) {
                    setSequenceKeepBottom(ANIM_WALK_TRACK_FWD);
                }
                idleTimer = 0;
            }
        }
    }

    /**
     * For the listed sequences, places y so that the current frame's bottom
     * rests on bounds.bottom.
     */
    public final void onMoved() {
        switch (sequence) {
            case 2: case 3: case 12: case 13: case 16: case 17:
            case 26: case 27: case 28: case 29: case 30: case 31:
            case 44: case 45: case 46: case 47: case 48: case 49:
            case ANIM_THREAD_FIRE_RIGHT: case ANIM_THREAD_FIRE_LEFT:
            case ANIM_RETURN_CROSS_BACK: case ANIM_RETURN_CROSS_FWD:
            case ANIM_DESCEND_TO_FWD: case 82:
            case ANIM_DASH_FIRE: case 88:
                // Keeps the bottom of the current frame on bounds.bottom when frames in these
                // sequences differ in height. Other sequences leave y unchanged.
                y = bounds.bottom - sheet.getFrameHeight(imageIndex);
                break;
        }
    }

    // ── Frame update ──────────────────────────────────────────────────────────

    public final void updateFrame() {
        // The end-of-map check and the ended test come after super.updateFrame, so they act on the
        // frame it has just advanced.
        super.updateFrame();
        checkScreenEdge();
        // Counts up to cooldownMax + 1 = 26 and stops. isCoolingDown turns false once the count
        // reaches 25.
        if (cooldownTicks <= cooldownMax) {
            cooldownTicks++;
        }
        // pickAttack chooses a follow-on only once the current sequence has ended. Sequences it
        // has no case for stay as they are.
        if (ended) {
            pickAttack();
        }
    }

    public final void pickAttack() {
        // Maps each ended sequence to the next one. Chains such as 22 to 24 to 5, or 32 to 31 to
        // 1, move one link per ended sequence.
        switch (sequence) {
            case 2:  setSequenceKeepY(0, (byte) 4); break;
            case 3: case 31: case ANIM_WALK_TRACK_BACK: case ANIM_RISE_CLOAK:
            case ANIM_DESCEND_TO_FWD: case ANIM_DASH_SPARK:
                               setSequenceKeepBottom(1); break;
            case 6:  setSequenceSimple(8); break;
            case 7:  setSequenceSimple(9); break;
            case 8: case 25: case 63: setSequenceSimple(4); break;
            case 9: case 24: case 62: setSequenceSimple(5); break;
            case 12: case 48: case ANIM_THREAD_HIT_LEFT:
                               setSequenceKeepBottom(10); break;
            case 13: case 49: case ANIM_THREAD_HIT_RIGHT:
                               setSequenceKeepBottom(11); break;
            // 15 becomes an upward sequence 14 with the same step settings as the 0x1000 key
            // entry, but x is not centred here.
            case 15:
                setSequenceSimple(14);
                sequences.setAutoAdvance(sequence, false);
                sequences.setFrameStep(sequence, 1);
                sequences.fillStepY(sequence, -8);
                break;
            case 16:
                // The bolt deferred from handleInput fires only if the cooldown has passed.
                // Otherwise 16 settles into 18 with shotFired left true.
                if (shotFired && !isCoolingDown()) {
                    setSequenceKeepBottom(20);
                    launchAttack(Projectile.FACING_RIGHT);
                    spawnEffect(Projectile.FACING_RIGHT);
                    shotFired = false;
                } else {
                    setSequenceKeepBottom(ANIM_FIRE_CROUCH_RIGHT);
                }
                break;
            case 17:
                if (shotFired && !isCoolingDown()) {
                    setSequenceKeepBottom(21);
                    launchAttack(Projectile.FACING_LEFT);
                    spawnEffect(Projectile.FACING_LEFT);
                    shotFired = false;
                } else {
                    setSequenceKeepBottom(ANIM_FIRE_CROUCH_LEFT);
                }
                break;
            case ANIM_FIRE_CROUCH_RIGHT:
                setSequenceKeepBottom(83); break;
            case ANIM_FIRE_CROUCH_LEFT:
                setSequenceKeepBottom(84); break;
            // After an immediate shot, ammo 0 ends in 86 with smoke, and any ammo left returns to
            // 18. Sequence 21 does the same with 85 and 19.
            case 20:
                if (ammo == 0) {
                    setSequenceKeepY(ANIM_DASH_SPARK, (byte) 4);
                    spawnSmoke();
                } else {
                    setSequenceKeepBottom(ANIM_FIRE_CROUCH_RIGHT);
                }
                break;
            case 21:
                if (ammo == 0) {
                    setSequenceKeepBottom(ANIM_EDGE_FIRE);
                    spawnSmoke();
                } else {
                    setSequenceKeepBottom(ANIM_FIRE_CROUCH_LEFT);
                }
                break;
            case 22:
                setSequenceSimple(24); break;
            case 23:
                setSequenceSimple(25); break;
            case 26: case 44:
                setSequenceKeepBottom(35); break;
            case 27: case 45:
                setSequenceKeepBottom(34); break;
            case 28:
                setSequenceKeepBottom(33); break;
            case 29:
                setSequenceKeepBottom(32); break;
            case 30: case ANIM_WALK_TRACK_FWD: case ANIM_RISE_FIRE: case ANIM_EDGE_FIRE:
                               setSequenceKeepBottom(0); break;
            case 32:
                setSequenceKeepBottom(31); break;
            case 33:
                setSequenceKeepBottom(30); break;
            case 46:
                setSequenceKeepBottom(51); break;
            case 47:
                setSequenceKeepBottom(50); break;
            case 50:
                setSequenceKeepBottom(49); break;
            case 51:
                setSequenceKeepBottom(48); break;
            // Lifts 6 px and sets the target sequence's steps per frame to 5 before entering it,
            // so each entry starts from that value.
            case 54:
                y -= 6;
                sequences.setStepsPerFrame(62, 5);
                setSequenceKeepBottom(62);
                break;
            case 55:
                y -= 6;
                sequences.setStepsPerFrame(63, 5);
                setSequenceKeepBottom(63);
                break;
            case ANIM_AIR_START_BACK:
                setSequenceSimple(ANIM_AIR_CONTINUE); break;
            case ANIM_ZIPLINE:
                setSequenceSimple(15); break;
            case ANIM_THREAD_FIRE_RIGHT:
                if (shotFired && !isCoolingDown()) {
                    setSequenceKeepBottom(ANIM_THREAD_BACK_RIGHT);
                    launchAttack(Projectile.FACING_RIGHT);
                    spawnEffect(Projectile.FACING_RIGHT);
                    shotFired = false;
                } else {
                    setSequenceKeepBottom(69);
                }
                break;
            case ANIM_THREAD_FIRE_LEFT:
                if (shotFired && !isCoolingDown()) {
                    setSequenceKeepBottom(ANIM_THREAD_BACK_LEFT);
                    launchAttack(Projectile.FACING_LEFT);
                    spawnEffect(Projectile.FACING_LEFT);
                    shotFired = false;
                } else {
                    setSequenceKeepBottom(70);
                }
                break;
            case ANIM_THREAD_BACK_RIGHT:
                if (ammo == 0) {
                    setSequenceKeepY(ANIM_THREAD_HIT_RIGHT, (byte) 4);
                    spawnSmoke();
                } else {
                    setSequenceKeepBottom(69);
                }
                break;
            case ANIM_THREAD_BACK_LEFT:
                if (ammo == 0) {
                    setSequenceKeepBottom(ANIM_THREAD_HIT_LEFT);
                    spawnSmoke();
                } else {
                    setSequenceKeepBottom(70);
                }
                break;
            case 82:
                setSequenceKeepY(0, (byte) 4); break;
            case 83:
                setSequenceKeepBottom(ANIM_FIRE_CROUCH_RIGHT); break;
            case 84:
                setSequenceKeepBottom(ANIM_FIRE_CROUCH_LEFT); break;
            case ANIM_DASH_FIRE:
                setSequenceSimple(6); break;
            case 88:
                setSequenceSimple(7); break;
            // Death ends in sequence 60, lifted 10 px. 60 has no case here, and onSpawn skips tile
            // checks for it.
            case ANIM_DEATH:
                setSequenceSimple(60);
                y -= 10;
                break;
        }
    }

    // ── Collision ─────────────────────────────────────────────────────────────

    public final void onTick() {
        // Clears the per-tick contact state. hitTarget, playerPos and targetPos are not cleared,
        // so they keep their last values until overwritten.
        blocked   = false;
        attackCount = 0;
        moving    = false;
        attackPending = false;
        strikeCount = 0;
        dropping  = false;
        attackReady = false;
        hasTarget = false;
        dead      = false;
        inRange   = false;
        inRangeAlt = false;
        topHits   = 0;
        bottomHits = 0;
        alerted   = false;
    }

    private void checkScreenEdge() {
        // Shifting by 4 multiplies by 16. For example, mapHeight 40 gives 640, so the level
        // completes once bounds.bottom reaches 624. The check repeats on every frame update while
        // that holds.
        if (bounds.bottom >= (map.mapHeight << 4) - 16) {
            Engine.getInstance().levelComplete();
        }
    }

    public final void onSpawn() {
        // These sequences skip resolveTileCollisions and every flag below, so their contact state
        // stays as onTick left it.
        if (isSequence(55) || isSequence(ANIM_EXIT_CROUCH_FWD)
                || isSequence(ANIM_EXIT_BACK) || isSequence(ANIM_EXIT_FWD)
                || isSequence(15) || isSequence(ANIM_DEATH)
                || isSequence(62) || isSequence(63)
                || sequence == 60 || sequence == 66) {
            return;
        }
        resolveTileCollisions();
        // resolveTileCollisions fills flags: flags[0] is a bit set, and flags[1] and flags[2] give
        // the coordinates used for bits 0x20 and 0x10.
        int flag = flags[0];
        if (flag == 0) {
            return;
        }
        // 0x20 is handled before 0x10, so a tile with both bits sets hasTarget first and then
        // leaves attackReady and dropping false.
        if ((flag & 0x20) != 0) {
            if (isSequence(14)) {
                // Sequence 14 with a negative step y means it was entered upward; meeting a
                // 0x20 tile then is fatal.
                if (sequences.getStepY(stepIndex) < 0) {
                    dead = true;
                }
            } else {
                targetPos.x = flags[1];
                targetPos.y = flags[2];
                hasTarget = true;
                dropping = false;
                attackReady = false;
            }
        }
        if ((flag & 0x10) != 0) {
            if (hasTarget) {
                attackReady = false;
            } else {
                attackReady = true;
            }
            moving = true;
            // strikeCount is raised only by the 0x8 block below, so attackPending is set only if
            // no 0x8 flag has been seen since onTick.
            if (strikeCount == 0) {
                attackPending = true;
            }
            playerPos.x = flags[1];
            if (!hasTarget) {
                dropping = true;
            }
            // While in 14, each call pulls the sprite to centre on the new playerPos.x.
            if (isSequence(14)) {
                x = playerPos.x - getWidth() / 2;
                updateBounds();
            }
        }
        // Bit 4 sends 0/2 to 10, 1/3 to 11, 6 to 4 and 7 to 5; other sequences ignore it.
        if ((flag & 4) != 0) {
            switch (sequence) {
                case 0: case 2:
                    setSequenceKeepBottom(10);
                    break;
                case 1: case 3:
                    setSequenceKeepBottom(11);
                    break;
                case 6:
                    setSequenceSimple(4);
                    break;
                case 7:
                    setSequenceSimple(5);
                    break;
                default:
                    break;
            }
        }
        // Bit 8 counts as support for onDestroy and ends the listed airborne sequences, for
        // example 4 to 0 and 5 or 61 to 1. In 14 it clears attackPending, which makes onDestroy
        // end 14 in 5.
        if ((flag & 8) != 0) {
            attackCount++;
            switch (sequence) {
                case 4:
                    setSequenceKeepBottom(0); break;
                case 5: case ANIM_AIR_CONTINUE:
                    setSequenceKeepBottom(1); break;
                case 8:
                    setSequenceKeepBottom(4); break;
                case 9:
                    setSequenceKeepBottom(5); break;
                case 14:
                    attackPending = false; break;
                case 26: case 38:
                    setSequenceKeepBottom(35); break;
                case 27: case 39:
                    setSequenceKeepBottom(34); break;
                case 36:
                    setSequenceKeepBottom(33); break;
                case 37:
                    setSequenceKeepBottom(32); break;
            }
            strikeCount++;
        }
        // Bits 2 and 1 are only counted here; onDestroy decides what a count means for the current
        // sequence.
        if ((flag & 2) != 0) {
            switch (sequence) {
                case 2: case 6: case 8: case 10: case 12:
                case ANIM_RETURN_CROSS_FWD: case 82:
                    bottomHits++; break;
            }
        }
        if ((flag & 1) != 0) {
            switch (sequence) {
                case 3: case 7: case 9: case 11: case 13:
                case ANIM_RETURN_CROSS_BACK: case ANIM_DESCEND_TO_FWD:
                    topHits++; break;
            }
        }
    }

    public final void onDestroy() {
        // scan solidPoints
        for (int i = 0; i < targetCount; i++) {
            // Only the first matching point is kept in hitTarget, since the loop stops there.
            Point pt = (Point) map.solidPoints.elementAt(i);
            if (inView(pt)) { inRange = true; hitTarget = pt; break; }
        }
        // scan groundPoints
        for (int i = 0; i < altTargetCount; i++) {
            Point pt = (Point) map.groundPoints.elementAt(i);
            if (inView(pt)) { inRangeAlt = true; break; }
        }

        // 23 and 25 grab a solid point as 53, placed so that the frame offset lands on hitTarget.
        // For example, hitTarget (120, 64) with offsetX 10 and offsetY 20 gives x 110 and y 44.
        // Without a solid point, only 23 drops to a ground point as 63.
        if (isSequence(23) || isSequence(25)) {
            if (inRange) {
                setSequenceSimple(53);
                x = -sheet.getFrameOffsetX(imageIndex, false) + hitTarget.x;
                y = -sheet.getFrameOffsetY(imageIndex) + hitTarget.y;
                updateBounds();
                return;
            }
            if (inRangeAlt && isSequence(23)) {
                setSequenceSimple(63);
                return;
            }
        }
        if (isSequence(22) || isSequence(24)) {
            if (inRange) {
                setSequenceSimple(52);
                // The right-facing grab adds the mirrored offset instead, so with an offset of 10
                // and hitTarget.x 120, x becomes 130.
                x = sheet.getFrameOffsetX(imageIndex, true) + hitTarget.x;
                y = -sheet.getFrameOffsetY(imageIndex) + hitTarget.y;
                updateBounds();
                return;
            }
            if (inRangeAlt && isSequence(22)) {
                setSequenceSimple(62);
                return;
            }
        }

        // bottom-hit
        if (bottomHits > 0) {
            // A bottom hit ends 2, 74 and 82 in 0, and ends 12 in 10. During 6 or 8 it grabs,
            // turns an early 6 into 23, or otherwise lands in 4.
            if (isSequence(2) || isSequence(ANIM_RETURN_CROSS_FWD) || isSequence(82)) {
                setSequenceKeepY(0, (byte) 4);
            }
            if (isSequence(12)) {
                setSequenceKeepBottom(10);
            }
            if (isSequence(6) || isSequence(8)) {
                if (inRange) {
                    setSequenceSimple(53);
                    x = -sheet.getFrameOffsetX(imageIndex, false) + hitTarget.x;
                    y = -sheet.getFrameOffsetY(imageIndex) + hitTarget.y;
                    updateBounds();
                    return;
                }
                // Sequence 6 becomes 23 only within its first three frames (for example frames 20
                // to 22 when firstFrame is 20). Later frames fall through to sequence 4.
                if (imageIndex <= sequences.getFirstFrame(sequence) + 2 && isSequence(6)) {
                    setSequenceSimple(23);
                    return;
                }
                setSequenceAligned(4, (byte) 4);
            }
        }

        // top-hit
        if (topHits > 0) {
            // The top-hit mirror: 3, 73, 81 and 82 end in 1, and 13 ends in 11. During 7 or 9 it
            // grabs as 52, turns an early 7 into 22, or lands in 5.
            if (isSequence(3) || isSequence(ANIM_RETURN_CROSS_BACK)
                    || isSequence(ANIM_DESCEND_TO_FWD) || isSequence(82)) {
                setSequenceKeepBottom(1);
            }
            if (isSequence(13)) {
                setSequenceKeepBottom(11);
            }
            if (isSequence(7) || isSequence(9)) {
                if (inRange) {
                    setSequenceSimple(52);
                    x = sheet.getFrameOffsetX(imageIndex, true) + hitTarget.x;
                    y = -sheet.getFrameOffsetY(imageIndex) + hitTarget.y;
                    updateBounds();
                    return;
                }
                if (imageIndex <= sequences.getFirstFrame(sequence) + 2 && isSequence(7)) {
                    setSequenceSimple(22);
                    return;
                }
                setSequenceSimple(5);
            }
        }

        // With no support this tick, the first group becomes 5 after a 2 px shift left. The
        // 2/74/82 group becomes 4 after a 2 px shift right and returns. The third group becomes 4
        // after a shift right, and 32 and 33 go to 37 and 36.
        if (attackCount == 0) {
            if (isSequence(1) || isSequence(3) || isSequence(11) || isSequence(13)
                    || isSequence(ANIM_RETURN_CROSS_BACK) || isSequence(ANIM_DESCEND_TO_FWD)
                    || isSequence(16) || isSequence(18) || isSequence(20)
                    || isSequence(ANIM_JUMP_TO_BACK) || isSequence(ANIM_DASH_SPARK)) {
                if (!blocked) {
                    x -= 2;
                }
                setSequenceKeepY(5, (byte) 4);
            }
            if (isSequence(ANIM_RETURN_CROSS_FWD) || isSequence(82) || isSequence(2)) {
                if (!blocked) {
                    x += 2;
                }
                setSequenceKeepY(4, (byte) 0);
                return;
            }
            if (isSequence(0) || isSequence(10) || isSequence(12) || isSequence(17)
                    || isSequence(19) || isSequence(21)
                    || isSequence(ANIM_JUMP_TO_FWD) || isSequence(ANIM_EDGE_FIRE)) {
                if (!blocked) {
                    x += 2;
                }
                setSequenceKeepBottom(4);
            }
            if (isSequence(32)) {
                setSequenceKeepBottom(37);
            }
            if (isSequence(33)) {
                setSequenceKeepBottom(36);
            }
        }

        // dead replaces whatever sequence the blocks above chose, and the return skips the checks
        // on sequence 14.
        if (dead) {
            setSequenceSimple(ANIM_DEATH);
            return;
        }
        // Any 0x8 contact this tick cancels dropping, which disables the downward entry from key
        // 0x200.
        if (strikeCount > 0) {
            dropping = false;
        }
        if (!moving && isSequence(14)) {
            setSequenceSimple(5);
        }
        if (!attackPending && isSequence(14)) {
            setSequenceSimple(5);
        }
    }

    public final void onCollide(Sprite other) {
        // Barrier is tested before the overlap check, so overlaps2(bounds) alone is enough. It counts
        // as support (attackCount = 1), stops the 2 px fall drift, and skips all other handling.
        if (other instanceof Barrier && ((Barrier) other).overlaps2(bounds)) {
            attackCount = 1;
            blocked = true;
            return;
        }
        if (!overlaps(other.bounds)) {
            return;
        }

        if (other instanceof Trigger) {
            // Trigger contact sets alerted on every tick it overlaps. The trigger is activated
            // only while the sprite is in 80 or 79, and that return skips the checks below.
            alerted = true;
            if (isSequence(ANIM_RISE_FIRE) || isSequence(ANIM_RISE_CLOAK)) {
                ((Trigger) other).activate();
                return;
            }
        }

        // A mine hits regardless of isHitProof or the jump sequences. It is removed, and an
        // explosion Effect is added at its centre; for example, x 50 with width 16 gives 58.
        if (other instanceof MinePickup) {
            setHealth(health - ((MinePickup) other).damage);
            if (health <= 0) {
                playDeath(horizontalSideOf(other));
            } else {
                chooseReaction(horizontalSideOf(other), 1);
            }
            other.removed = true;
            map.addSprite(new Effect(map, explosionSprite,
                    other.x + other.getWidth() / 2,
                    other.y + other.getHeight() / 2, true, 5, 3, 0));
        }

        if (other instanceof Chaser) {
            // No damage while isHitProof() is true or during sequences 58, 59, 64 and 65.
            if (isHitProof()) {
                return;
            }
            if (isSequence(ANIM_JUMP_TO_BACK) || isSequence(ANIM_JUMP_TO_FWD)
                    || isSequence(ANIM_CROSS_FWD) || isSequence(ANIM_CROSS_BACK)) {
                return;
            }
            if (((Chaser) other).isDead()) {
                return;
            }
            // Damage equals the chaser's damage. The death side comes from the chaser's state
            // direction, while the hurt side comes from its position.
            setHealth(health - ((Chaser) other).damage);
            if (health <= 0) {
                playDeath(sideOf(other));
            } else {
                chooseReaction(horizontalSideOf(other), 1);
            }
        }

        // The same guards as Chaser apply, but the RoboBoss is removed on contact, and both the
        // death side and the hurt side come from positions.
        if (other instanceof RoboBoss) {
            if (isHitProof()) {
                return;
            }
            if (isSequence(ANIM_JUMP_TO_BACK) || isSequence(ANIM_JUMP_TO_FWD)
                    || isSequence(ANIM_CROSS_FWD) || isSequence(ANIM_CROSS_BACK)) {
                return;
            }
            if (other.isDead()) {
                return;
            }
            setHealth(health - ((RoboBoss) other).damage);
            if (health <= 0) {
                playDeath(horizontalSideOf(other));
            } else {
                chooseReaction(horizontalSideOf(other), 1);
            }
            other.removed = true;
            map.addSprite(new Effect(map, explosionSprite,
                    other.x + other.getWidth() / 2,
                    other.y + other.getHeight() / 2, true, 5, 3, 0));
        }

        if (other instanceof Explosion) {
            switch (((Explosion) other).kind) {
                case PICKUP_HEALTH:
                    // kind == 0: health pickup
                    if (health < MAX_HEALTH) {
                        // The full amount is added to current health through setHealth. At
                        // MAX_HEALTH or above, the pickup is left in place.
                        setHealth(((Explosion) other).amount + health);
                        other.removed = true;
                    }
                    break;
                case PICKUP_AMMO:
                    // kind == 3: ammo restore
                    if (ammo < MAX_AMMO) {
                        // Example: ammo 4 plus an amount of 3 gives 7, which is clamped to 5. At 5
                        // ammo the pickup stays in the world.
                        ammo += ((Explosion) other).amount;
                        if (ammo > MAX_AMMO) {
                            ammo = MAX_AMMO;
                        }
                        other.removed = true;
                    }
                    break;
            }
        }
        if (other instanceof Projectile) {
            // The player's own bolts pass through.
            if (((Projectile) other).owner == this) {
                return;
            }
            if (isHitProof()) {
                return;
            }
            if (isSequence(ANIM_JUMP_TO_BACK) || isSequence(ANIM_JUMP_TO_FWD)
                    || isSequence(ANIM_CROSS_FWD) || isSequence(ANIM_CROSS_BACK)) {
                return;
            }
            // Projectile hits use hitKind 0, which lets chooseReaction pick 36 or 37 for the
            // airborne sequences.
            setHealth(health - ((Projectile) other).power);
            if (health <= 0) {
                playDeath(sideOf(other));
            } else {
                chooseReaction(sideOf(other), 0);
            }
            ((Projectile) other).notifyOwner();
            other.removed = true;
        }
    }

    /**
     * The checks run from most specific to least: first a projectile hit in an airborne sequence,
     * then the 10 to 13 group, then the side. The only side values sideOf and horizontalSideOf
     * return are 0 and 1.
     */
    private void chooseReaction(int side, int hitKind) {
        if (hitKind == 0) {
            switch (sequence) {
                case 4: case 6: case 8: case 23: case 25:
                    setSequenceKeepBottom(36); return;
                case 5: case 7: case 9: case 22: case 24:
                    setSequenceKeepBottom(37); return;
            }
        }
        switch (sequence) {
            case 10: case 12:
                setSequenceKeepBottom(46); return;
            case 11: case 13:
                setSequenceKeepBottom(47); return;
        }
        switch (side) {
            case 0:
                setSequenceKeepBottom(29); break;
            case 1:
                setSequenceKeepY(28, (byte) 0); break;
        }
    }

    /**
     * The fatal-hit counterpart of chooseReaction, without the hitKind split. Airborne sequences
     * pick 39 or 38, the 10 to 13 group picks 45, and all others pick 27 or 26 by side.
     */
    private void playDeath(int side) {
        if (sequence == 22 || sequence == 24 || sequence == 5
                || sequence == 7 || sequence == 9 || sequence == 5) {
            setSequenceSimple(39);
            return;
        }
        if (sequence == 23 || sequence == 25 || sequence == 4
                || sequence == 6 || sequence == 8 || sequence == 4) {
            setSequenceSimple(38);
            return;
        }
        if (sequence == 11 || sequence == 10 || sequence == 13 || sequence == 12) {
            setSequenceKeepBottom(45);
            return;
        }
        switch (side) {
            case 0:
                setSequenceKeepBottom(27); break;
            case 1:
                setSequenceKeepY(26, (byte) 0); break;
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    public final void launchAttack(int type) {
        int startX;
        // For a right-facing shot, the bolt's left edge is set from the mirrored frame offset
        // minus both widths. For example, x 100, offset 30, bolt width 8 and frame width 24 give
        // 100 + 30 - 8 - 24 + 1 = 99.
        if (type == Projectile.FACING_RIGHT) {
            startX = x
                    + sheet.getFrameOffsetX(imageIndex, true)
                    - bullSprite.getFrameWidth(0)
                    - sheet.getFrameWidth(imageIndex)
                    + 1;
        } else {
            // For a left-facing shot, the start is the box's left edge plus the unmirrored frame
            // offset.
            startX = bounds.left + sheet.getFrameOffsetX(imageIndex, false);
        }
        // y adds the frame's y offset, the same offset spawnEffect uses, so the bolt and the
        // effect start at the same height.
        Projectile bolt = new Projectile(this, bullSprite, startX, y + sheet.getFrameOffsetY(imageIndex), type, 1, 70);
        // The bolt gets one onSpawn check before it is added. If that sets removed it is
        // dropped, yet the cooldown still restarts.
        bolt.onSpawn();
        if (!bolt.removed) {
            map.addSpriteFirst(bolt);
        }
        cooldownTicks = 0;
    }

    private void spawnEffect(int facing) {
        int effectX;
        int effectTransform = 0;
        int effectAnchor;
        if (facing == Projectile.FACING_RIGHT) {
            // Example: x 100, mirrored offset 30 and frame width 24 give effectX 107.
            effectX = x
                    + sheet.getFrameOffsetX(imageIndex, true)
                    - sheet.getFrameWidth(imageIndex)
                    + 1;
            // Facing right anchors the flash by its right edge and mirrors it; facing left anchors
            // it by its left edge.
            effectAnchor = 10;
            effectTransform = 32;
        } else {
            effectAnchor = 6;
            effectX = x + sheet.getFrameOffsetX(imageIndex, false) + 1;
        }
        int effectY = y + sheet.getFrameOffsetY(imageIndex);
        map.addSprite(new Effect(map, blueSprite, effectX, effectY, true, 5, effectAnchor, effectTransform));
    }

    /**
     * The point may lie up to 2 px beyond either side, but must be at least 3 px above the bottom
     * edge.
     */
    private boolean inView(Point pt) {
        // Example: with bounds left 10, right 30, top 0 and bottom 40, points with x in 8..32 and
        // y in 0..37 pass.
        return pt.x >= bounds.left - 2
                && pt.x <= bounds.right + 2
                && pt.y >= bounds.top
                && pt.y <= bounds.bottom - 3;
    }

    private boolean isCoolingDown() {
        // Right after a shot cooldownTicks is 0, so 25 frame updates pass before this returns
        // false.
        return cooldownTicks < cooldownMax;
    }

    private void spawnSmoke() {
        // The smoke is centred on the sprite, 4 px higher, and inserted with addSpriteFirst, as
        // bolts are.
        map.addSpriteFirst(new Effect(map, blinkSprite, getCenterX(), getCenterY() - 4, true, 8, 3, 0));
    }

    private int sideOf(Sprite other) {
        // 0 when the other sprite's current step has a positive x; 1 otherwise, including
        // 0.
        return other.sequences.getStepX(other.stepIndex) > 0 ? 0 : 1;
    }

    private int horizontalSideOf(Sprite other) {
        // Returns 1 when the other sprite's centre is strictly to the right of this one's; equal
        // centres give 0.
        return other.getCenterX() > getCenterX() ? 1 : 0;
    }
}
