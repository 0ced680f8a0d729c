package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Projectile extends Sprite {

    public static int FACING_LEFT = 0;
    public static int FACING_RIGHT = 1;
    
    public int power;
    private int range;
    private int originX;
    public Sprite owner;

    public Projectile(Sprite owner, SpriteSheet sheet, int x, int y, int facing, int power, int range) {
        super(owner.map, sheet, x, y);
        this.owner = owner;
        visible = true;
        active = true;
        this.range = range;
        originX = this.x;

        sequences = new CellGrid(1);
        sequences.allocateSteps(1);

        sequences.setStart(0, 0);
        sequences.setEnd(0, 0);

        // Any facing other than FACING_RIGHT keeps flags 0 and velocity +4; FACING_RIGHT uses flag
        // 32 and -4.
        int flags = 0;
        int vx = 4;
        
        if (facing == FACING_RIGHT) {
            flags = 32;
            vx = -4;
        }

        configure(0, 1, 0, 0, vx, 0, true, 1, flags, 0);
        setSequenceSimple(0);

        this.power = power;
    }

    public final void draw(Graphics g, int cameraX, int cameraY) {
        super.draw(g, cameraX, cameraY);
    }

    public final void onSpawn() {
        // Map size is in 16-unit tiles, so width << 4 is in pixels; leaving those bounds sets
        // removed.
        if(!(x < 0 || x > (map.mapWidth << 4) || y < 0 || y > (map.mapHeight << 4))) {      
            // Travelling beyond range from the spawn x also sets removed, and the tile test is
            // skipped.
            if (Math.abs(originX - x) > range) {
                removed = true;
                return;
            }

            int result = map.getTileFlags(getCenterX() >> 4, y >> 4);

            // Tile flag bit 2 or 3 under the centre point also sets removed.
            if (((result & (1 << 2)) != 0) || (result & (1 << 3)) != 0) {
                removed = true;
            }
        } else {
            removed = true;
        }
    }

    public final void notifyOwner() {
        if (owner instanceof Chaser) {
            ((Chaser) owner).onBulletHit(this);
        }
    }
}
