/*
 * Holds one level. It loads shared sprite sheets, three animations and a 4444 tile palette once,
 * then loadLevel reads a map resource into a column-major tile array, builds sprites from its
 * records, derives per-cell edge flags and two lists of edge points from those flags, and places
 * the camera. render runs each frame: it draws the visible tiles, updates and collides the
 * sprites, drops removed ones, checks for player death, draws the sprites, eases the camera and
 * draws heart and bullet icons. Tiles, flags, player and sprite lists are shared state that
 * loadLevel must fill before render or updateCamera run.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameLevel {
    
    /**
     * Pixel size of a tile. drawTiles, updateCamera and buildSpawnPoints hard-code the same size
     * as shifts by 4 and steps of 16, so changing this alone would leave them out of step.
     */
    final public static byte TILE_WIDTH = 16;

    /**
     * Marks a cell with no tile. getTile also returns it outside the map, and a map byte of 255
     * becomes this value when loadLevel casts it to byte.
     */
    final public static byte TILE_EMPTY = -1;

    public ResourceCache spriteBank = null;
    /**
     * Set to the same Vector as sprites at the end of loadLevel; render walks this alias.
     */
    public Vector actors = null;
    public SpriteSheet heartIcon;
    public SpriteSheet bulletIcon;
    /**
     * Camera position in pixels; updateCamera moves it part of the way toward targetCameraX and
     * targetCameraY on each call.
     */
    public int cameraX = 0;
    public int cameraY = 0;
    public int targetCameraX = 0;
    public int targetCameraY = 0;
    public int mapWidth;//Level Width
    public int mapHeight;
    public Player player = null;
    public boolean paused;
    /**
     * Tile IDs stored column by column: the tile at (x, y) is at x * mapHeight + y.
     */
    public byte[] tiles;
    /**
     * Per-cell edge bits from buildTileFlags, with one extra column on each side. The tile at (x,
     * y) sits at (x + 1) * mapHeight + y, so the padding columns can be read without a bounds
     * check.
     */
    private byte[] tileFlags;
    /**
     * Pixel points at tile corners chosen by buildSpawnPoints; loadLevel copies the sizes of both
     * lists into the player.
     */
    public Vector solidPoints;
    public Vector groundPoints;
    /**
     * Every sprite of the level in update order; addSprite appends and addSpriteFirst inserts at
     * the front.
     */
    public Vector sprites;
    /**
     * Holds only Projectile sprites, which sprites with the paused flag are collided against in
     * render.
     */
    public Vector updatables;
    public CellGrid appleAnim;
    public CellGrid slashAnim;
    public CellGrid shootAnim;
    /**
     * Resources load at construction so that sprites and updatables exist before clearLevel or
     * loadLevel empty them.
     */
    public GameLevel() {
        loadResources();
    }

    /**
     * Preloads sprite sheets into the cache by four-letter key, loads the three animations and the
     * tile palette, and calls the collector between groups. Any exception ends loading silently,
     * so later keys and fields may stay unset.
     */
    public final void loadResources() {
        try {
            System.gc();
            spriteBank = new ResourceCache();
            spriteBank.getOrLoad("SHOO");
            spriteBank.getOrLoad("PLAY");
            sprites = new Vector(3);
            updatables = new Vector(3);
            appleAnim = loadAnimation("APLA");
            shootAnim = loadAnimation("ASHO");
            slashAnim = loadAnimation("ASLA");
            // The palette and tile masks are static, so a later GameLevel overwrites them for
            // every instance.
            loadPalette();
            System.gc();
            spriteBank.getOrLoad("BLUE");
            spriteBank.getOrLoad("BLIN");
            spriteBank.getOrLoad("IMPA");
            spriteBank.getOrLoad("BULL");
            spriteBank.getOrLoad("EXPL");
            spriteBank.getOrLoad("MINE");
            spriteBank.getOrLoad("HEAL");
            spriteBank.getOrLoad("R2BO");
            spriteBank.getOrLoad("R2HE");
            spriteBank.getOrLoad("R2AR");
            spriteBank.getOrLoad("ELEV");
            spriteBank.getOrLoad("COMP");
            spriteBank.getOrLoad("RED_");
            spriteBank.getOrLoad("BOXB");
            spriteBank.getOrLoad("ANI2");
            heartIcon = spriteBank.getOrLoad("IHEA");
            bulletIcon = spriteBank.getOrLoad("IBUL");

            System.gc();
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the level named by the saved map number. The order matters: tiles must be read
     * before buildTileFlags, flags before buildSpawnPoints, and the player must exist before its
     * counts and updateCamera are set.
     */
    public final void loadLevel() {
        try {
            clearLevel();
            System.gc();
            // The saved data picks the map and, when its mapStart flag is false, where the player
            // appears.
            SaveData s = DataManager.getInstance().loadData();
            byte lvl = s.map;
            int targetX = s.restartX;
            int targetY = s.restartY;
            boolean isStart = s.getMapStart();
            System.gc();
            // Map 3, for example, is read from /map3.map; the file starts with one byte each for
            // width and height in tiles.
            InputStream map = this.getClass().getResourceAsStream(
                    new StringBuffer().append("/map").append(lvl).append(".map").toString());
            System.gc();
            mapWidth = map.read();
            mapHeight = map.read();
            tiles = new byte[mapWidth * mapHeight];
            // Tiles come column by column, matching the index used by setTile. A stream that ends
            // early returns from loadLevel at once, so no flags, spawn points or camera are built.
            for (int x = 0; x < mapWidth; x++) {
                for (int y = 0; y < mapHeight; y++) {
                    int val = map.read();
                    if (val == -1) //end of stream
                    {
                        return;
                    }
                    setTile(x, y, (byte) val);
                }
            }//END for - create the map
            // A count byte follows, then that many sprite records: a type byte, a two-byte x and y
            // through DataManager.readShort, and bytes specific to the type. Types with no case
            // here read no further bytes.
            int numSprites = map.read();
            // Reused for every record; only the slots a case reads hold current values.
            int[] data = new int[10];
            int posX;
            int posY;
            for (int i = 0; i < numSprites; i++) {
                int bID = map.read();
                posX = DataManager.readShort(map.read(), map.read());
                posY = DataManager.readShort(map.read(), map.read());
                switch (bID) {
                    case 0: {
                        // only the first value is used
                        data[0] = map.read();
                        data[1] = map.read();
                        data[2] = map.read();
                        data[3] = map.read();
                        data[4] = map.read();

                        // When the mapStart flag is false, a restart position saved by a CHECKPOINT
                        // trigger replaces the map's start position.
                        if (!isStart) {
                            posX = targetX;
                            posY = targetY;
                        }
                        System.gc();
                        player = new Player(this, spriteBank.getOrLoad("PLAY"), posX, posY, data[0]);
                        addSprite(player);
                        // The camera jumps straight to the player instead of easing toward it;
                        // vertically it sits 32 px above the player's top, floored at 0.
                        cameraX = targetCameraX = player.x;
                        cameraY = targetCameraY = Math.max(player.bounds.top - 2 * TILE_WIDTH, 0);
                        break;
                    }
                    case 1: {
                        data[0] = map.read();
                        addSprite(new Explosion(this, spriteBank.getOrLoad("HEAL"), posX, posY, 0, data[0]));
                        break;
                    }
                    case 4: {
                        data[0] = map.read();
                        addSprite(new MinePickup(this, spriteBank.getOrLoad("MINE"), posX, posY, data[0]));
                        break;
                    }
                    case 5: {
                        data[0] = map.read();
                        data[1] = map.read();
                        data[2] = map.read();
                        data[3] = map.read();
                        data[4] = map.read();
                        data[5] = map.read();
                        data[6] = map.read();
                        data[7] = map.read();

                        addSprite(new Chaser(this, spriteBank.getOrLoad("SHOO"), posX, posY, data[0], data[1], data[2],
                                data[3], data[4], data[5], data[6], data[7]));
                        break;

                    }
                    case 6: {//Robot Boss
                        data[0] = map.read();
                        data[1] = map.read();
                        data[2] = map.read();
                        data[3] = map.read();
                        data[4] = map.read();
                        data[5] = map.read();
                        data[6] = map.read();
                        addSprite(new RoboBoss(this, spriteBank.getOrLoad("R2BO"), posX, posY,
                                data[0], data[1], data[2], data[3], data[4], data[5], data[6]));
                        break;
                    }
                    case 7: { //Level End
                        data[0] = map.read(); //Level number
                        // The cast turns level bytes above 127 negative. ActionTrigger treats 127
                        // as a request to exit the engine instead of changing level.
                        addSprite(new ActionTrigger(ActionTrigger.EXIT_LEVEL, posX, posY, (byte) data[0]));
                        break;
                    }
                    case 8:
                    {
                        // The CHECKPOINT branch of ActionTrigger does not read this value.
                        addSprite(new ActionTrigger(ActionTrigger.CHECKPOINT, posX, posY, 1));
                        break;
                    }
                    case 9: //Show a message
                    {
                        // Each following byte becomes one char, so messages carry only character
                        // codes 0 to 255.
                        data[0] = map.read(); //Message length up to 255
                        StringBuffer msg = new StringBuffer();
                        for (int ii = 0; ii < data[0]; ii++) {
                            msg.append(((char) map.read()));
                        }
                        addSprite(new ActionTrigger(posX, posY, msg.toString()));
                        break;
                    }
                    case 10: {//Computer
                        data[0] = map.read();
                        addSprite(new Trigger(this, spriteBank.getOrLoad("COMP"), posX, posY, (byte) data[0]));
                        break;
                    }
                    case 11: { //Elevator
                        data[0] = map.read();
                        data[1] = map.read();
                        data[2] = map.read();
                        addSprite(new Sentry(this, spriteBank.getOrLoad("ELEV"), posX, posY,
                                (byte) data[0], (byte) data[1], (byte) data[2]));
                        break;

                    }
                    case 12: { //Barrier
                        data[0] = map.read();
                        data[1] = map.read();
                        data[2] = map.read();
                        data[3] = map.read();
                        data[4] = map.read();
                        addSprite(new Barrier(this, spriteBank.getOrLoad("ELEV"), posX, posY,
                                data[0], data[1], data[2], data[3], (byte) data[4]));
                        break;
                    }
                    case 14: { //Animated tile
                        data[0] = map.read();//Tile ID
                        data[1] = map.read();// not used
                        data[2] = map.read();
                        // The sheet key is ANI plus the tile ID, so ID 2 gives ANI2, the sheet
                        // loadResources preloads. The flag is true only when the third byte is 1.
                        boolean anim = (data[2]) == 1;
                        addSprite(new Effect(this, spriteBank.getOrLoad("ANI" + data[0]),
                                posX, posY, anim, data[2], 0, 0));
                        break;
                    }
                    case 15: {//Destroyable Crate

                        data[0] = map.read();//Type
                        addSprite(new Explosion(this, spriteBank.getOrLoad("BOXB"), posX, posY, 3, data[0]));
                        break;
                    }
                }
                System.gc();
            }
            map.close();
        } catch (Exception e) {
        }
        System.gc();
        // Runs after the try block even when a record threw, so a partly read sprite list still
        // gets flags, points and camera.
        buildTileFlags();
        buildSpawnPoints();
        player.targetCount = solidPoints.size();
        player.altTargetCount = groundPoints.size();
        updateCamera();
        actors = sprites;
        paused = false;
        System.gc();
    }

    /**
     * Draws only the tiles under a 96 by 65 pixel view. For cameraX 40, startX is 40 >> 4 = 2 and
     * endX is ((40 + 96) >> 4) + 1 = 9, so columns 2 to 8 are drawn, the last only partly.
     */
    private void drawTiles(Graphics g) {
        // visible tile range
        int endX = Math.min(((cameraX + 96) >> 4) + 1, mapWidth);
        int endY = Math.min(((cameraY + 65) >> 4) + 1, mapHeight);
        int startX = Math.max(cameraX >> 4, 0);
        int startY = Math.max(cameraY >> 4, 0);

        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        int posX;
        int posY;
        byte tileId;
        // Because tiles are column-major, index points at the top of column startX and moves on by
        // mapHeight per column.
        int index = (startX) * mapHeight;
        for (int x = startX; x < endX; x++) {
            posX = (x << 4) - cameraX;
            posY = (startY << 4) - cameraY;
            for (int y = startY; y < endY; y++) {
                if ((tileId = tiles[index + y]) != TILE_EMPTY) {
                    drawPaletteTile(dg, tileId, posX, posY, 0);
                }
                posY += 16;
            }
            index += mapHeight;
        }
    }

    /**
     * Runs one frame. It does nothing while paused, not even moving the camera.
     */
    public final void render(Graphics g) {
        if (paused) {
            return;
        }
        drawTiles(g);
        Sprite s;
        // Walks from the last sprite to the first so that removeElementAt(i) shifts only sprites
        // already handled. Sprites appended during the walk lie past i and wait for the next
        // frame.
        int i = getActorCount() - 1;
        int ii;
        for (; i >= 0; i--) {
            if ((s = (Sprite) actors.elementAt(i)) != null) {
                s.updateFrame();
                // A sprite marked removed is dropped from both lists before it gets any further
                // update.
                if (s.removed) {
                    updatables.removeElement(s);
                    actors.removeElementAt(i);
                    continue;
                }
                // Per sprite the order is updateFrame, removal check, onTick, onSpawn, collisions,
                // then onDestroy. onTick and onDestroy need active or visible; onSpawn needs
                // active.
                if (s.active || s.visible) {
                    s.onTick();
                }
                if (s.active) {
                    s.onSpawn();
                }
                // A sprite with the paused flag is collided against every Projectile in
                // updatables.
                if (s.paused)
                {
                    if ((ii = updatables.size()) == 0) {
                    } else
                    {
                        int i2 = 0;
                        for (; i2 < ii; i2++) {
                            s.onCollide((Sprite) updatables.elementAt(i2));
                        }
                    }
                }
                // Every sprite but the player is collided with the player; the player itself only
                // when visible.
                if (s.visible || s != player) {
                    s.onCollide(player);
                }
                // The player also gets onCollide for every actor, itself included.
                if (s instanceof Player) {

                    int max = getActorCount();
                    for (int i2 = 0; i2 < max; i2++) {
                        s.onCollide((Sprite) actors.elementAt(i2));
                    }
                }
                if (s.active || s.visible) {
                    s.onDestroy();
                }
            }
        }//Update Everything
        // Checked after all updates and before drawing.
        handlePlayerDeath();
        // Drawn last to first, so the sprite at index 0, where addSpriteFirst puts one, is painted
        // over the rest.
        ii = i = getActorCount() - 1;
        for (; ii >= 0; ii--) {
            (s = (Sprite) actors.elementAt(ii)).draw(g, cameraX, cameraY);
        }
        updateCamera();

        // One heart per health point from x 2 rightward, 7 px apart: health 3 gives x 2, 9 and 16.
        for (int ix = 0; ix < player.health; ix++) {
            heartIcon.drawFrame(g, 2 + (ix * 7), 2, 0, 0, 0, 1);
        }

        // Bullets run leftward from x 89: ammo 3 gives x 89, 82 and 75.
        for (int ix = 0; ix < player.ammo; ix++) {
            bulletIcon.drawFrame(g, 89 - (ix * 7), 2, 0, 0, 0, 1);
        }
    }

    /**
     * Sets a target from the player's sequence and bounds, clamps it to the map, then eases the
     * camera toward it. Sequences in neither list of the first switch keep the previous
     * targetCameraX.
     */
    public final void updateCamera() {
        int pose = player.sequence;
        // horizontal camera target depends on the player's pose
        switch (pose) {
            // These sequences put the player's right edge 32 px from the view's left side, leaving
            // most of the 96 px view to its right.
            case 0:
            case 2:
            case 4:
            case 6:
            case 8:
            case 10:
            case 12:
            case 19:
            case 26:
            case 28:
            case 30:
            case 33:
            case 38:
            case 70:
            case 74:
            case 82:
                targetCameraX = Math.max(player.bounds.right - (TILE_WIDTH * 2), 0);
                break;
            // These put the player's left edge 32 px from the view's right side: left 200 gives
            // 200 - 96 + 32 = 136, so the view spans 136 to 232.
            case 1:
            case 3:
            case 5:
            case 7:
            case 9:
            case 11:
            case 13:
            case 18:
            case 27:
            case 29:
            case 31:
            case 32:
            case 39:
            case 69:
            case 73:
            case 81:
                targetCameraX = Math.max(player.bounds.left - 96 + (2 * TILE_WIDTH), 0);
                break;

            // Centres the player, since 48 is half of the 96 px view.
            case 14:
                targetCameraX = Math.max(player.getCenterX() - (3 * (TILE_WIDTH)), 0);
                break;
        }
        switch (pose) {
            case 10:
            case 11: {
                targetCameraY = Math.max(player.bounds.top - 36, 0);
                break;
            }
            // These sequences keep the previous vertical target.
            case 12:
            case 13:
            case 62:
            case 63:
                break;

            case 14: {
                targetCameraY = Math.max(player.getCenterY() - (2 * (TILE_WIDTH)), 0);
                break;
            }
            default: {
                targetCameraY = Math.max(player.bounds.top - (2 * TILE_WIDTH), 0);
                break;
            }
        }

        // Keeps the view inside the map's right and bottom edges; this runs after the floor at 0.
        targetCameraX = Math.min(targetCameraX, (mapWidth << 4) - 96); //Out-of-bounds stopper
        targetCameraY = Math.min(targetCameraY, (mapHeight << 4) - 65);
        // Precedence makes this (target + camera) >> 1, halving the gap on each call, while the y
        // line closes a quarter of it. Moving from 0 toward 100, x goes to 50 and y to 25.
        cameraX = targetCameraX + cameraX >> 1;
        cameraY = 3 * cameraY + targetCameraY >> 2;
    }


    private void handlePlayerDeath() {
        if (player.health <= 0) {
            Engine.getInstance().gameOver();
        }
    }

    /**
     * Empties the two sprite lists in place, since they are kept between levels, and drops the
     * per-level arrays and the player. Anything that reads tiles or player must wait for
     * loadLevel.
     */
    public final void clearLevel() {
        sprites.removeAllElements();
        updatables.removeAllElements();
        actors = null;
        player = null;
        tiles = null;
        tileFlags = null;
        solidPoints = null;
        groundPoints = null;
        System.gc();
    }

    /**
     * Callers must keep posX and posY inside the map; there is no bounds check.
     */
    public final void setTile(int posX, int posY, byte tile) {
        tiles[(posX * mapHeight) + posY] = tile;
    }

    /**
     * Reads the flags of the cell just below (index, height) and returns 1 if it has bit 1, else
     * 10; the bottom row always gives 10. index may be -1 or mapWidth, which reach the padding
     * columns.
     */
    public final int getSlopeHeight(int index, int height) //quick method for retrieving slope height
    {
        if (height == mapHeight - 1) {
            return 10;
        }
        if ((tileFlags[((index + 1) * (mapHeight)) + (height + 1)] & 1) != 0) {
            return 1;
        } else {
            return 10;
        }
    }

    /**
     * A tile with bits 4 and 1 whose left neighbour has flags 0 or bit 0x20 adds its top-left
     * corner. A tile with bits 8 and 1 and such a right neighbour adds its top-right corner. A
     * point goes to groundPoints when the cell below that neighbour has bit 1, else to
     * solidPoints.
     */
    public final void buildSpawnPoints() {
        solidPoints = new Vector(25);
        groundPoints = new Vector(28);
        int previousTile;
        int nextTile;
        int posX;
        int posY;
        int tileIndex;

        for (posX = 0; posX < mapWidth; posX++) {
            for (posY = 0; posY < mapHeight; posY++) {

                // Indices are padded. For the first and last columns these neighbours are padding
                // cells, and their 8 and 4 bits from buildTileFlags keep them from counting as
                // open.
                nextTile = ((posX + 2) * mapHeight) + posY;
                previousTile = (((posX + 1) * (mapHeight)) + posY) - mapHeight;
                tileIndex = ((posX + 1) * (mapHeight)) + posY;
                if (((tileFlags[tileIndex] & 4) != 0) &&
                        ((tileFlags[tileIndex] & 1) != 0) &&
                        ((tileFlags[previousTile] == 0) || ((tileFlags[previousTile] &
                                0x20) != 0))) {
                    // For example, tile (3, 5) with an open left neighbour (2, 5): if (2, 6) lacks
                    // bit 1, getSlopeHeight returns 10 and (48, 80) joins solidPoints.
                    if (getSlopeHeight(posX - 1, posY) > 1) {
                        solidPoints.addElement(new Point(posX << 4, posY << 4));

                    } else {
                        groundPoints.addElement(new Point(posX << 4, posY << 4));
                    }
                }
                if (((tileFlags[tileIndex] & 8) != 0) &&
                        ((tileFlags[tileIndex] & 1) != 0) &&
                        ((tileFlags[nextTile] == 0) || ((tileFlags[nextTile] &
                                0x20) != 0))) {
                    if (getSlopeHeight(posX + 1, posY) > 1) {
                        solidPoints.addElement(new Point((posX << 4) + GameLevel.TILE_WIDTH, posY << 4));
                    } else {
                        groundPoints.addElement(new Point((posX << 4) + GameLevel.TILE_WIDTH, posY << 4));
                    }
                }
            }
        }
    }

    /**
     * Turns the per-type masks from tileMasks into per-cell flags. A side bit survives only where
     * the neighbour on that side lacks the opposite bit: 4 against the left's 8, 8 against the
     * right's 4, 1 against the one above's 2, and 2 against the one below's 1. Empty neighbours
     * and cells off the map count as open.
     */
    public final void buildTileFlags() {
        tileFlags = new byte[(mapWidth + 2) * (mapHeight)];
        int index;
        int tile;
        int neighbor;
        for (int x = 0; x < mapWidth; x++) {
            for (int y = 0; y < mapHeight; y++) {
                index = ((x + 1) * (mapHeight)) + y;
                tileFlags[index] = 0;
                // The padding column left of the map gets bit 8 on every row, and the one right of
                // it gets bit 4.
                if (x == 0) {
                    tileFlags[y] |= 8;
                }
                if (x == mapWidth - 1) {
                    tileFlags[((mapWidth + 1) * (mapHeight)) + y] |= 4;
                }
                if ((tile = getTile(x, y)) != TILE_EMPTY) {
                    // Applies to a type with bit 16 that has tiles above, left and right. A top
                    // neighbour without 16 gets 0x20 in the cell above, and if either side has bit
                    // 1 this cell takes bits 1 and 0x10 and skips the side checks below. Otherwise
                    // only 0x10 is set and the checks go on.
                    if (hasTileFlag(tile, (byte) 16)) {
                        int topTile = getTile(x, y - 1);
                        int leftTile = getTile(x - 1, y);
                        int rightTile = getTile(x + 1, y);
                        if (topTile != TILE_EMPTY && leftTile != TILE_EMPTY && rightTile != TILE_EMPTY) {
                            if (!hasTileFlag(topTile, (byte) 16)) {
                                tileFlags[index - 1] |= 0x20;
                            }
                            if (!hasTileFlag(topTile, (byte) 16) && (hasTileFlag(leftTile,
                                    (byte) 1) || hasTileFlag(rightTile, (byte) 1))) {
                                tileFlags[index] |= 1;
                                tileFlags[index] |= 0x10;
                                // nothing else to mark for this tile
                                continue;
                            } else {
                                tileFlags[index] |= 0x10;
                            }

                        } else {
                            tileFlags[index] |= 0x10;
                        }
                    }
                    if (hasTileFlag(tile, (byte) 4)) {
                        // This loop, like the three below it, runs exactly once, for the single
                        // neighbour on that side.
                        for (int nx = y; nx < y + 1; nx++) {
                            if ((neighbor = getTile(x - 1, nx)) == TILE_EMPTY) {
                                tileFlags[((x + 1) * (mapHeight)) + nx] |= 4;
                                continue;
                            }
                            if (!hasTileFlag(neighbor, (byte) 8)) {
                                tileFlags[((x + 1) * (mapHeight)) + nx] |= 4;
                            }
                        }
                    }
                    if (hasTileFlag(tile, (byte) 1)) {
                        for (int nx = x; nx < x + 1; nx++) {
                            if ((neighbor = getTile(nx, y - 1)) == TILE_EMPTY) {
                                tileFlags[((nx + 1) * (mapHeight)) + y] |= 1;
                                continue;
                            }
                            if (!hasTileFlag(neighbor, (byte) 2)) {
                                tileFlags[((nx + 1) * (mapHeight)) + y] |= 1;
                            }
                        }
                    }
                    if (hasTileFlag(tile, (byte) 2)) {
                        for (int nx = x; nx < x + 1; nx++) {
                            if ((neighbor = getTile(nx, y + 1)) == TILE_EMPTY) {
                                tileFlags[((nx + 1) * (mapHeight)) + y] |= 2;
                                continue;
                            }
                            if (!hasTileFlag(neighbor, (byte) 1)) {
                                tileFlags[((nx + 1) * (mapHeight)) + y] |= 2;
                            }
                        }
                    }
                    if (hasTileFlag(tile, (byte) 8)) {
                        for (int nx = y; nx < y + 1; nx++) {
                            if ((neighbor = getTile(x + 1, nx)) == TILE_EMPTY) {
                                tileFlags[((x + 1) * (mapHeight)) + nx] |= 8;
                                continue;
                            }
                            if (!hasTileFlag(neighbor, (byte) 4)) {
                                tileFlags[((x + 1) * (mapHeight)) + nx] |= 8;
                            }
                        }
                    }

                }
            }
        }
    }

    private int getTile(int posX, int posY) //get the tile at x, y from the map, -1 outside
    {
        if (posX < 0 || posY < 0 || posX >= mapWidth || posY >= mapHeight) {
            return TILE_EMPTY;
        }
        return tiles[(posX * (mapHeight)) + posY];
    }

    /**
     * tileX may run from -1 to mapWidth, which reaches the padding columns.
     */
    public final int getTileFlags(int tileX, int tileY) {
        return tileFlags[(tileX + 1) * (mapHeight) + tileY];
    }

    /**
     * A Player replaces the player field; a Projectile also goes into updatables so that paused
     * sprites test against it.
     */
    public final void addSprite(Sprite s) {
        sprites.addElement(s);
        if (s instanceof Player) {
            player = (Player) s;
        }
        if (s instanceof Projectile) {
            updatables.addElement(s);
        }
    }

    /**
     * Same as addSprite but at index 0, which render updates last and draws on top.
     */
    public final void addSpriteFirst(Sprite s) {
        sprites.insertElementAt(s, 0);
        if (s instanceof Player) {
            player = (Player) s;
        }
        if (s instanceof Projectile) {
            updatables.addElement(s);
        }
    }

    public final int getActorCount() {
        return sprites.size();
    }

    /**
     * Returns the first Sentry whose id equals id, or null.
     */
    public final Sentry findElevator(int id) {
        int size = sprites.size();
        Sprite s;
        for (int i = 0; i < size; i++) {
            if ((s = (Sprite) sprites.elementAt(i)) instanceof Sentry) {
                if (((Sentry) s).id == id) {
                    return (Sentry) s;
                }
            }
        }
        return null;
    }

    /**
     * Each entry is 13 bytes: two-byte duration, first and last frame, four option bytes, steps per
     * frame, then two-byte start and end. A two-byte step count and two bytes per step follow. Read
     * errors are swallowed; the grid is returned as far as it got, or null if the failure comes
     * before the count.
     */
    public final CellGrid loadAnimation(String sfx) {
        CellGrid g = null;
        try {
            // DataManager maps the four-letter key to a packed resource file and a byte offset
            // inside it.
            InputStream in = this.getClass().getResourceAsStream(DataManager.getInstance().getDataPath(sfx));
            in.skip(DataManager.getInstance().getOffset(sfx));
            int numTiles = in.read();
            g = new CellGrid(numTiles);
            int usedA;
            for (int i = 0; i < numTiles; i++) //read through tiles
            {
                g.setDuration(i, DataManager.readShort(in.read(), in.read()));
                g.setFirstFrame(i, (byte) (in.read()));
                g.setLastFrame(i, (byte) (in.read()));
                // Two bytes give the anchor: 0 selects LEFT, else RIGHT, then 0 adds TOP, else
                // BOTTOM.
                usedA = (in.read());
                if (usedA == 0) {
                    g.setAnchor(i, Graphics.LEFT);
                } else {
                    g.setAnchor(i, Graphics.RIGHT);
                }
                usedA = (in.read());
                if (usedA == 0) {
                    g.setAnchor(i, g.getAnchor(i) | Graphics.TOP);
                } else {
                    g.setAnchor(i, g.getAnchor(i) | Graphics.BOTTOM);
                }
                usedA = (in.read());
                if (usedA == 1) {
                    g.setTransform(i, 32);
                } else {
                    g.setTransform(i, 0);
                }
                // The hit-proof flag is set when this byte is 0.
                usedA = (in.read());
                if (usedA == 0) {
                    g.setHitProof(i, true);
                } else {
                    g.setHitProof(i, false);
                }
                g.setStepsPerFrame(i, (byte) (in.read()));
                // The file does not hold these; every entry is given automatic advance with a
                // frame step of 1.
                g.setAutoAdvance(i, true);
                g.setFrameStep(i, 1);
                g.setStart(i, DataManager.readShort(in.read(), in.read()));
                g.setEnd(i, DataManager.readShort(in.read(), in.read()));
            }
            short numStates = DataManager.readShort(in.read(), in.read());
            g.allocateSteps(numStates);
            for (int i = 0; i < numStates; i++) {
                g.setStepX(i, (byte) (in.read()));
                g.setStepY(i, (byte) (in.read()));
            }
            in.close();

        } catch (Exception e) {
        }
        return g;
    }

    /**
     * Tests the type mask built by loadPalette, so it takes tile IDs, not the per-cell flags from
     * buildTileFlags.
     */
    public final boolean hasTileFlag(int tileId, byte id) {
        if ((tileMasks[tileId] & id) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Each tile owns 256 ARGB 4444 pixels in palette, so tile 3 starts at 3 << 8 = 768, read with
     * a scan length of 16.
     */
    public final void drawPaletteTile(DirectGraphics g, int tileID, int x, int y, int anchor) {
        g.drawPixels(palette, true, tileID << 8, 16, x, y, 16, 16, anchor, DirectGraphics.TYPE_USHORT_4444_ARGB);
    }

    private static short[] palette;
    private static byte[] tileMasks;

    /**
     * The resource holds a count and that many (tile, type mask) byte pairs, then a tile count, a
     * colour count, RGB triples, and 128 bytes per tile.
     */
    private final void loadPalette() {
        try {
            InputStream tidb = this.getClass().getResourceAsStream("/tid4.dat16");
            byte tideLen = (byte) (tidb.read());
            byte[][] tids = new byte[tideLen][2];
            for (int i = 0; i < tideLen; i++) {
                tids[i][0] = (byte) (tidb.read());
                tids[i][1] = (byte) (tidb.read());
            }
            byte numTiles = (byte) (tidb.read());
            tileMasks = new byte[numTiles];
            palette = new short[numTiles * 16 * 16];
            byte numCols = (byte) (tidb.read());
            short[] cols = new short[numCols];
            byte[] tile = new byte[128];
            short r, g, b;
            int base;
            for (int i = 0; i < numCols; i++) {
                r = (short) tidb.read();
                g = (short) tidb.read();
                b = (short) tidb.read();
                // Magenta 255, 0, 255 becomes 0, a fully transparent pixel. Other colours keep the
                // top four bits of each channel under full alpha: r 0x80, g 0x40, b 0xFF give
                // 0xF84F.
                if (r == 255 && g == 0 && b == 255) {
                    cols[i] = 0;
                } else {
                    cols[i] = (short) (
                            0xF000
                                    | ((r >> 4) << 8)
                                    | ((g >> 4) << 4)
                                    | ((b >> 4))
                    );
                }
            }
            int col1;
            int col2;
            int tileTypeId = 0;
            for (int i = 0; i < numTiles; i++) {
                // readFully blocks until all 128 bytes are in, which a single read does not
                // promise.
                new DataInputStream(tidb).readFully(tile, 0, 128);
                base = (i * 16 * 16);
                int di = 0;
                // Each byte packs two pixels with the low nibble first: byte 0x31 gives colour 1
                // and then colour 3.
                for (int i2 = 0; i2 < 128; i2++) {
                    col1 = tile[i2] & 0x0F;
                    col2 = ((tile[i2] & 0xF0) >> 4);
                    palette[base + di] = cols[col1];
                    palette[base + di + 1] = cols[col2];
                    di += 2;
                }
                // The first pair naming this tile gives its mask; a tile with no pair gets 0.
                for (int j = 0; j < tideLen; j++) {
                    if (tids[j][0] == i) {
                        tileTypeId = tids[j][1];
                        break;
                    }
                    tileTypeId = 0;
                }
                setTileMask(i, tileTypeId);

            }
            tidb.close();
            System.gc();

        } catch (Exception e) {
        }
    }

    /**
     * Keeps only bits 1, 2, 4, 8 and 16 of the mask, so 0x25 becomes 5.
     */
    private final void setTileMask(int tile, int mask) {
        byte k = 0;

        if ((mask & 1) == 1) {
            k = 1;
        }
        if ((mask & 2) == 2) {
            k |= 2;
        }
        if ((mask & 4) == 4) {
            k |= 4;
        }
        if ((mask & 8) == 8) {
            k |= 8;
        }
        if ((mask & 16) == 16) {
            k |= 0x10;
        }
        tileMasks[tile] = k;
    }

}
