/*
 * An enemy that patrols around its spawn point, turns toward the player when close, shoots,
 * retreats from an armed player and reacts to bullets. updateFrame runs each frame: it steers the
 * patrol by mode, then picks chase, fire, retreat or a return to idle from isClose and the
 * player's sequence. Once the current sequence has ended it hands over to updateState, which
 * chains follow-on sequences. onCollide applies projectile damage through onDamaged or onDefeated,
 * whose hurt and death sequences also continue in updateState. The cooldown counter is shared by
 * every firing branch, so at most one shot is fired per cooldownMax frames.
 */
package unnamed;

public final class Chaser extends Sprite {
  public int damage;
  
  /**
   * 1 walks back and forth between minX and maxX; 2 also stops at random and resumes; any other
   * value skips patrol steering.
   */
  public int mode;
  
  /**
   * Patrol half-width in 16-pixel tiles, which the constructor turns into minX and maxX.
   */
  public int range;
  
  /**
   * Amount carried by the crate spawned on defeat; zero or negative spawns no crate.
   */
  public int ammoDrop;
  
  public int minX;
  
  public int maxX;
  
  public int homeX;
  
  /**
   * Horizontal distance from the last true isClose result, so the player stays close while moving
   * away gradually.
   */
  public int lastDelta = 0;
  
  public Player player;
  
  /**
   * Frames since the last shot; it stops rising at cooldownMax + 1, so the byte cannot overflow.
   */
  public byte cooldown = 0;
  
  public byte cooldownMax = 90;
  
  /**
   * Counts updateState calls made while 10 or 11 has ended; reset to 0 when it reaches shotLimit.
   */
  public int shotCounter;
  
  public int shotLimit;
  
  /**
   * duration sets the timing of sequences 16, 17, 32 and 33 on the map's shootAnim object itself,
   * so every Chaser on that map shares the last value set.
   */
  public Chaser(GameLevel level, SpriteSheet sheet, int x, int y, int direction, int health, int damage, int duration, int shotLimit, int mode, int range, int ammoDrop) {
    super(level, sheet, x, y);
    this.player = this.map.player;
    this.sequences = this.map.shootAnim;
    this.sequences.setDuration(16, duration); this.sequences.setDuration(17, duration); this.sequences.setDuration(32, duration); this.sequences.setDuration(33, duration);
    // Direction 0 shifts x by the sprite width and starts in sequence 0; any other value starts in
    // 1.
    if (direction == 0) {
      this.x += getWidth();
      setSequenceSimple(0);
    } else {
      setSequenceSimple(1);
    } 
    this.damage = damage;
    this.mode = mode;
    this.range = range;
    this.ammoDrop = ammoDrop;
    this.shotLimit = shotLimit;
    this.shotCounter = 0;
    this.health = health;
    this.maxHealth = health;
    this.homeX = x;
    // Example: homeX 100 and range 3 give minX 100 - 48 = 52 and maxX 148, each clamped to 0 and
    // to the map width in pixels (mapWidth * 16).
    this.minX = Math.max(0, this.homeX - (this.range << 4));
    this.maxX = Math.min(this.map.mapWidth << 4, this.homeX + (this.range << 4));
    this.y += getHeight();
    updateBounds();
    this.visible = true;
    this.active = false;
    this.paused = true;
  }
  
  public final void updateFrame() {
    super.updateFrame();
    if (this.cooldown <= this.cooldownMax) this.cooldown++; 
    switch (this.mode) {
      // Sequences 0 and 1 are left at once for the walking sequences 24 and 25; walking past minX
      // in 24 or past maxX in 25 reverses.
      case 1:
        if (isSequence(0)) {
          setSequenceAligned(24, (byte)4);
          return;
        } 
        if (isSequence(1)) {
          setSequenceAligned(25, (byte)1);
          return;
        } 
        if (this.x < this.minX && this.sequence == 24) {
          setSequenceAligned(25, (byte)1);
          return;
        } 
        if (this.x > this.maxX && this.sequence == 25) {
          setSequenceAligned(24, (byte)0);
          return;
        } 
        break;

      // While walking, a frame on which currentTimeMillis is a multiple of 64 stops it (25 to 0,
      // 24 to 1); when that stop ends it resumes the same walk (0 to 25, 1 to 24).
      case 2:
        if (isSequence(25) || isSequence(24)) {
          long l = System.currentTimeMillis() % 64L;
          boolean b = (l == 0L);
          if (isSequence(25) && b) setSequenceSimple(0); 
          if (isSequence(24) && b) setSequenceSimple(1); 
        } 
        if (this.ended) {
          if (isSequence(0)) setSequenceSimple(25); 
          if (isSequence(1)) setSequenceSimple(24); 
        } 
        if (this.x < this.minX && this.sequence == 24) {
          setSequenceAligned(25, (byte)1);
          return;
        } 
        if (this.x > this.maxX && this.sequence == 25) {
          setSequenceAligned(24, (byte)0);
          return;
        } 
        break;
    } 
    // Reacts only while the player is close and this sprite is not hit-proof; each return makes
    // the first matching branch win for this frame.
    if (isClose() && !isHitProof()) {
      if ((this.sequence == 18 || this.sequence == 19) && this.ended) {
        chase();
        return;
      } 
      // Any patrol or idle sequence turns to face the player through chase.
      if (this.sequence == 0 || this.sequence == 24 || this.sequence == 1 || this.sequence == 25) {
        chase();
        return;
      } 
      // While the player is in 20 or 21, on frames where the clock is a multiple of 16, it
      // switches into 18 or 19, the sequences in which onCollide takes no damage.
      if (this.player.sequence == 20 || this.player.sequence == 21) {
        long l = System.currentTimeMillis() % 16L;
        boolean b = (l == 0L);
        if (b) {
          switch (this.sequence) {
            case 0:
            case 20:
              setSequenceSimple(18);
              break;
            case 1:
            case 21:
              setSequenceSimple(19);
              break;
            case 24:
              setSequenceAligned(18, (byte)1);
              break;
            case 25:
              setSequenceAligned(19, (byte)4);
              break;
          }  
          return;
        } 
      } 
      // A finished 20 or 21 fires once the cooldown has run out and switches to 8 or 9;
      // updateState returns those to 20 or 21, so it keeps aiming and firing every cooldownMax
      // frames.
      if (this.ended && !isCoolingDown()) {
        if (isSequence(20)) {
          setSequenceSimple(8);
          fire(Projectile.FACING_RIGHT);
          this.cooldown = 0;
          return;
        } 
        if (isSequence(21)) {
          setSequenceSimple(9);
          fire(Projectile.FACING_LEFT);
          this.cooldown = 0;
          return;
        } 
      } 
      // An armed player triggers retreat on clock frames equal to 1 mod 16, unless it is already
      // retreating, firing from retreat, or in 10 or 11.
      switch (this.mode) {
        case 1:
        case 2:
          if (this.sequence != 26 && this.sequence != 27 && this.sequence != 22 && this.sequence != 23 && this.sequence != 10 && this.sequence != 11) {
            long l = System.currentTimeMillis() % 16L;
            boolean b = (l == 1L);
            if (isPlayerArmed() && b) {
              retreat();
              return;
            } 
          } 
          // A retreat still running goes back to chasing once the player is no longer armed, on
          // clock frames divisible by 8.
          if ((this.sequence == 26 || this.sequence == 27) && !this.ended) {
            long l = System.currentTimeMillis() % 8L;
            boolean b = (l == 0L);
            if (!isPlayerArmed() && b) {
              chase();
              return;
            } 
          } 
          // A finished retreat fires through 22 or 23 under the same cooldown; updateState sends
          // those back to 26 or 27.
          if (this.ended && !isCoolingDown()) {
            if (isSequence(26)) {
              setSequenceSimple(22);
              fire(Projectile.FACING_RIGHT);
              this.cooldown = 0;
              return;
            } 
            if (isSequence(27)) {
              setSequenceSimple(23);
              fire(Projectile.FACING_LEFT);
              this.cooldown = 0;
              return;
            } 
          } 
          break;
      } 
    } else {
      // Out of range, the aiming, chasing and retreating sequences drop back to idle 0 or 1.
      if (this.sequence == 18 || this.sequence == 20 || this.sequence == 26) {
        setSequenceSimple(0);
        return;
      } 
      if (this.sequence == 19 || this.sequence == 21 || this.sequence == 27) {
        setSequenceSimple(1);
        return;
      } 
    } 
    // Any other finished sequence moves on through updateState.
    if (this.ended) updateState();
  }
  
  /**
   * Chains finished sequences. Death: 4 and 34 end in 6, 5 and 35 in 7. Hurt: 12 goes to 16 then
   * 14, and 13 to 17 then 15. Retreat hurt: 28 goes to 32, 30 and 26, and 29 to 33, 31 and 27.
   * After a shot: 8 goes to 20, 9 to 21, 22 to 26 and 23 to 27. Sequences not listed keep running.
   */
  public final void updateState() {
    switch (this.sequence) {
      case 4:
      case 34:
        setSequenceAligned(6, (byte)1);
        return;
      case 5:
      case 35:
        setSequenceAligned(7, (byte)0);
        return;
      case 12:
        setSequenceSimple(16);
        return;
      case 13:
        setSequenceSimple(17);
        return;
      default:
        if (isSequence(16)) {
          setSequenceSimple(14);
          return;
        } 
        if (isSequence(17)) {
          setSequenceSimple(15);
          return;
        } 
        // 14 and 15 go to 18 or 19 on clock frames divisible by 4, and otherwise to idle.
        if (isSequence(14)) {
          long l = System.currentTimeMillis() % 4L;
          boolean b = (l == 0L);
          if (b) {
            setSequenceSimple(18);
            return;
          } 
          setSequenceSimple(0);
          return;
        } 
        if (isSequence(15)) {
          long l = System.currentTimeMillis() % 4L;
          boolean b = (l == 0L);
          if (b) {
            setSequenceSimple(19);
            return;
          } 
          setSequenceSimple(1);
          return;
        } 
        if (isSequence(28)) {
          setSequenceSimple(32);
          return;
        } 
        if (isSequence(29)) {
          setSequenceSimple(33);
          return;
        } 
        if (isSequence(32)) {
          setSequenceSimple(30);
          return;
        } 
        if (isSequence(33)) {
          setSequenceSimple(31);
          return;
        } 
        if (isSequence(30)) {
          setSequenceSimple(26);
          return;
        } 
        if (isSequence(31)) {
          setSequenceSimple(27);
          return;
        } 
        if (isSequence(9)) {
          setSequenceSimple(21);
          return;
        } 
        if (isSequence(8)) {
          setSequenceSimple(20);
          return;
        } 
        if (isSequence(23)) {
          setSequenceSimple(27);
          return;
        } 
        if (isSequence(22)) {
          setSequenceSimple(26);
          return;
        } 
        // Each call while 10 or 11 has ended counts up and leaves the sequence as it is until the
        // count reaches shotLimit. Example: with shotLimit 3, calls 1 and 2 return and call 3
        // resets the count and goes idle; with shotLimit 1 or less the first call goes idle.
        if (isSequence(10)) {
          this.shotCounter++;
          if (this.shotCounter < this.shotLimit)
            return; 
          this.shotCounter = 0;
          setSequenceSimple(0);
          return;
        } 
        if (isSequence(11)) {
          this.shotCounter++;
          if (this.shotCounter < this.shotLimit)
            return; 
          this.shotCounter = 0;
          setSequenceSimple(1);
          return;
        } 
        return;
    } 
  }
  
  /**
   * Close means a horizontal center distance under 65 pixels, or within 10 of the distance stored
   * on the last true result, and a vertical distance of at most 20. Example: with lastDelta 60, a
   * distance of 68 stays close and stores 68, then 77 stays close; a jump from 60 to 80 does not.
   */
  public final boolean isClose() {
    int i = getCenterX();
    int j = this.player.getCenterX();
    int k = getCenterY();
    int m = this.player.getCenterY();
    int n = Math.abs(i - j);
    if ((n < 65 || Math.abs(this.lastDelta - n) < 10) && 
      Math.abs(m - k) <= 20) {
      // Stored only on a true result.
      this.lastDelta = n;
      return true;
    } 
    return false;
  }
  
  /**
   * Only overlapping projectiles matter. Its own shots are consumed without damage; no damage is
   * taken while hit-proof or in 18 or 19.
   */
  public final void onCollide(Sprite other) {
    if (!(other instanceof Projectile)) return; 
    if (!overlaps(other.bounds)) return; 
    if (((Projectile)other).owner == this) {
      other.removed = true;
      return;
    } 
    if (isHitProof()) return; 
    if (this.sequence == 18 || this.sequence == 19) return; 
    setHealth(this.health - ((Projectile)other).power);
    // Removed only here, after damage; the earlier hit-proof and 18/19 returns leave the
    // projectile in play.
    other.removed = true;
    if (this.health <= 0) {
      // onDefeated picks the death sequence first; the crate is then placed at the center x, 10
      // pixels above the bottom edge, with kind 3 and amount ammoDrop.
      onDefeated();
      // The crate is spawned only when ammoDrop is positive.
      if (this.ammoDrop > 0) this.map.addSpriteFirst(new Explosion(this.map, this.map.spriteBank.getOrLoad("BOXB"), getCenterX(), this.bounds.bottom - 10, 3, this.ammoDrop)); 
    } else {
      onDamaged();
    } 
  }
  
  /**
   * Reacts only while the player is hit-proof and this one is not; a running 10 or 11 is not
   * restarted.
   */
  public final void onBulletHit(Projectile projectile) {
    if (isHitProof()) return; 
    if (!this.player.isHitProof()) return; 
    if (this.sequence == 10 || this.sequence == 11) return; 
    // 10 when the player is to the left, else 11; updateState returns to idle after shotLimit
    // counted calls.
    if (this.player.x < this.x) {
      setSequenceSimple(10);
    } else {
      setSequenceSimple(11);
    } 
  }
  
  /**
   * Faces the player: 20 when the player's x is less than this x, else 21; these are the sequences
   * that fire once the cooldown has run out.
   */
  public final void chase() {
    if (this.player.x < this.x) {
      setSequenceAligned(20, (byte)1);
    } else {
      setSequenceAligned(21, (byte)0);
    } 
  }
  
  /**
   * Uses the same side test as chase but picks 26 or 27, from which firing goes through 22 or 23.
   */
  public final void retreat() {
    if (this.player.x < this.x) {
      setSequenceSimple(26);
    } else {
      setSequenceSimple(27);
    } 
  }
  
  /**
   * True for player sequences 10 to 13 and 67 to 72; any other player sequence counts as unarmed.
   */
  public final boolean isPlayerArmed() {
    switch (this.player.sequence) {
      case 10:
      case 11:
      case 12:
      case 13:
      case 67:
      case 68:
      case 69:
      case 70:
      case 71:
      case 72:
        return true;
    } 
    return false;
  }
  
  /**
   * Spawns a BULL projectile owned by this sprite, which is why onCollide discards this sprite's
   * own shots.
   */
  private void fire(int direction) {
    SpriteSheet sheet = this.map.spriteBank.getOrLoad("BULL");
    int x;
    int y;
    if (direction == Projectile.FACING_RIGHT) {
      // Facing right, x is the frame offset minus the bullet width, the current frame width and 1;
      // facing left, it is the frame offset plus the bullet width and 1.
      x = this.x + this.sheet.getFrameOffsetX(this.imageIndex, true) - sheet.getFrameWidth(0) - this.sheet.getFrameWidth(this.imageIndex) - 1;
    } else {
      x = this.x + this.sheet.getFrameOffsetX(this.imageIndex, false) + sheet.getFrameWidth(0) + 1;
    }
    y = this.y + this.sheet.getFrameOffsetY(this.imageIndex) - this.sheet.getFrameHeight(this.imageIndex);
    Projectile projectile = new Projectile(this, sheet, x, y, direction, 1, 70);
    this.map.addSpriteFirst(projectile);
  }
  
  /**
   * Retreating or retreat-firing (26 and 22 go to 28, 27 and 23 to 29) also spawns blinks. Idle,
   * aiming, firing and 10 go to 12, walking 24 to 12 and 25 to 13 (both aligned), and anything
   * else to 13. updateState carries these back to attack, idle or retreat.
   */
  private void onDamaged() {
    if (this.sequence == 27 || this.sequence == 23) {
      spawnBlink();
      setSequenceSimple(29);
      return;
    } 
    if (this.sequence == 26 || this.sequence == 22) {
      spawnBlink();
      setSequenceSimple(28);
      return;
    } 
    if (this.sequence == 0 || this.sequence == 20 || this.sequence == 8 || this.sequence == 10) {
      setSequenceSimple(12);
      return;
    } 
    if (this.sequence == 24) {
      setSequenceAligned(12, (byte)1);
      return;
    } 
    if (this.sequence == 25) {
      setSequenceAligned(13, (byte)4);
      return;
    } 
    setSequenceSimple(13);
  }
  
  /**
   * Blinks are always spawned. The death sequence follows the same grouping as onDamaged: 26 and
   * 22 go to 35, 27 and 23 to 34, 0, 20, 8, 10 and 24 to 5, and 25 and the rest to 4.
   */
  private void onDefeated() {
    spawnBlink();
    if (this.sequence == 26 || this.sequence == 22) {
      setSequenceSimple(35);
      return;
    } 
    if (this.sequence == 27 || this.sequence == 23) {
      setSequenceSimple(34);
      return;
    } 
    if (this.sequence == 0 || this.sequence == 20 || this.sequence == 8 || this.sequence == 10) {
      setSequenceSimple(5);
      return;
    } 
    if (this.sequence == 24) {
      setSequenceAligned(5, (byte)1);
      return;
    } 
    if (this.sequence == 25) {
      setSequenceAligned(4, (byte)4);
      return;
    } 
    setSequenceSimple(4);
  }
  
  /**
   * True while still cooling down, so callers fire on !isCoolingDown().
   */
  private final boolean isCoolingDown() {
    // With cooldownMax 90, a shot that resets cooldown to 0 allows the next one 90 increments
    // later.
    if (this.cooldown < this.cooldownMax) return true; 
    return false;
  }
  
  /**
   * Three BLIN effects around the center: 4 pixels left and 4 right (both 2 up), and 4 below.
   */
  private final void spawnBlink() {
    SpriteSheet spriteSheet = this.map.spriteBank.getOrLoad("BLIN");
    this.map.addSpriteFirst(new Effect(this.map, spriteSheet, getCenterX() - 4, getCenterY() - 2, true, 8, 3, 0));
    this.map.addSpriteFirst(new Effect(this.map, spriteSheet, getCenterX() + 4, getCenterY() - 2, true, 8, 3, 0));
    this.map.addSpriteFirst(new Effect(this.map, spriteSheet, getCenterX(), getCenterY() + 4, true, 8, 3, 0));
  }
}
