import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes the game's resources into src/main/resources: the data file 01.data (sprite sheets and
 * animation tables), the tile set tid4.dat16 and the maps. Run from the project root with
 * java tools/MakeResources.java
 */
public final class MakeResources {

    static final String OUT = "src/main/resources/";

    public static void main(String[] args) throws IOException {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put("SHOO", sheet(0x30C030, frames(36, 10, 14, 10, 5)));
        entries.put("PLAY", sheet(0x3070F0, player()));
        entries.put("BLUE", sheet(0x60A0FF, frames(2, 4, 4, 0, 0)));
        entries.put("BLIN", sheet(0xFFFFFF, frames(2, 3, 3, 0, 0)));
        entries.put("IMPA", sheet(0xFFA000, frames(2, 4, 4, 0, 0)));
        entries.put("BULL", sheet(0xFFFF40, frames(1, 4, 2, 0, 0)));
        entries.put("EXPL", sheet(0xFF6000, frames(3, 12, 12, 0, 0)));
        entries.put("MINE", sheet(0xC02020, frames(6, 8, 4, 0, 0)));
        entries.put("HEAL", sheet(0xFF60C0, frames(2, 6, 6, 0, 0)));
        entries.put("R2BO", sheet(0x909090, frames(1, 16, 10, 0, 0)));
        entries.put("R2HE", sheet(0xC0C0C0, frames(3, 10, 6, 0, 0)));
        entries.put("R2AR", sheet(0x606060, frames(4, 3, 3, 0, 0)));
        entries.put("ELEV", sheet(0xA08040, frames(1, 32, 6, 0, 0)));
        entries.put("COMP", sheet(0x40C0C0, frames(2, 12, 16, 0, 0)));
        entries.put("RED_", sheet(0xFF0000, frames(1, 4, 4, 0, 0)));
        entries.put("BOXB", sheet(0xC08000, frames(1, 8, 8, 0, 0)));
        entries.put("ANI2", sheet(0x2060FF, frames(4, 16, 16, 0, 0)));
        entries.put("IHEA", sheet(0xFF2040, frames(1, 5, 5, 0, 0)));
        entries.put("IBUL", sheet(0xFFE040, frames(1, 3, 5, 0, 0)));
        entries.put("APLA", playerTable());
        entries.put("ASHO", chaserTable());
        entries.put("ASLA", bossTable());
        write("01.data", dataFile(entries));
        write("tid4.dat16", tileSet());
        write("map1.map", map1());
        write("map2.map", map2());
    }

    // ── Data file ─────────────────────────────────────────────────────────────

    /** A 2-byte count, a 12-byte index record per entry, then each entry's bytes at its offset. */
    static byte[] dataFile(Map<String, byte[]> entries) {
        Out out = new Out();
        out.u16(entries.size());
        int offset = 2 + 12 * entries.size();
        for (Map.Entry<String, byte[]> e : entries.entrySet()) {
            out.bytes(e.getKey().getBytes());
            out.u32(offset);
            out.u32(e.getValue().length);
            offset += e.getValue().length;
        }
        for (byte[] b : entries.values()) {
            out.bytes(b);
        }
        return out.toByteArray();
    }

    /** Frame size and origin: width, height, origin x, origin y. */
    static int[][] frames(int count, int w, int h, int ox, int oy) {
        int[][] f = new int[count][];
        for (int i = 0; i < count; i++) {
            f[i] = new int[] {w, h, ox, oy};
        }
        return f;
    }

    /** Frames 0-5 stand and walk, 6-7 crouch, 8 hangs; each origin x is the frame's width. */
    static int[][] player() {
        int[][] f = frames(9, 8, 14, 8, 4);
        f[6] = new int[] {8, 8, 8, 3};
        f[7] = new int[] {8, 8, 8, 3};
        f[8] = new int[] {8, 14, 8, 2};
        return f;
    }

    /** A sheet whose every frame is a box filled with its one palette colour. */
    static byte[] sheet(int rgb, int[][] frames) {
        Out out = new Out();
        out.u8(frames.length);
        out.u8(1);
        out.u8(rgb >> 16 & 0xFF);
        out.u8(rgb >> 8 & 0xFF);
        out.u8(rgb & 0xFF);
        for (int[] f : frames) {
            out.u16(f[0]);
            out.u16(f[1]);
            out.u16(f[2]);
            out.u16(f[3]);
            out.bytes(new byte[(f[0] * f[1] + 1) / 2]);
        }
        return out.toByteArray();
    }

    // ── Animation tables ──────────────────────────────────────────────────────

    /** One sequence: frame duration, frame range, anchors, flip, frames per step and its steps. */
    static final class Seq {
        int duration = 4, first, last, perStep = 1;
        boolean right, bottom, flip, hitProof;
        int[] steps = {0, 0};

        Seq frames(int f, int l) { first = f; last = l; return this; }
        Seq dur(int d) { duration = d; return this; }
        Seq right() { right = true; return this; }
        Seq flip() { flip = true; return this; }
        Seq hitProof() { hitProof = true; return this; }
        Seq perStep(int p) { perStep = p; return this; }
        /** dx, dy pairs in the order they are applied. */
        Seq steps(int... s) { steps = s; return this; }
    }

    static Seq[] table(int count) {
        Seq[] t = new Seq[count];
        for (int i = 0; i < count; i++) {
            t[i] = new Seq();
        }
        return t;
    }

    /**
     * Sprite.advanceStep moves to the next step before applying it, so the steps are stored
     * rotated by one: the last applied step sits at the start of the range.
     */
    static byte[] animation(Seq[] t) {
        Out out = new Out();
        List<int[]> states = new ArrayList<>();
        out.u8(t.length);
        for (Seq s : t) {
            int n = s.steps.length / 2;
            int start = states.size();
            for (int i = 0; i < n; i++) {
                int k = (i + n - 1) % n;
                states.add(new int[] {s.steps[2 * k], s.steps[2 * k + 1]});
            }
            out.u16(s.duration);
            out.u8(s.first);
            out.u8(s.last);
            out.u8(s.right ? 1 : 0);
            out.u8(s.bottom ? 1 : 0);
            out.u8(s.flip ? 1 : 0);
            // 0 makes Sprite.isHitProof true: nothing hurts a sprite in that sequence.
            out.u8(s.hitProof ? 0 : 1);
            out.u8(s.perStep);
            out.u16(start);
            out.u16(states.size() - 1);
        }
        out.u16(states.size());
        for (int[] st : states) {
            out.u8(st[0] & 0xFF);
            out.u8(st[1] & 0xFF);
        }
        return out.toByteArray();
    }

    /** Player sequences 0 to 89: even numbers mostly face right, odd ones left. */
    static byte[] playerTable() {
        Seq[] t = table(90);
        int[] left = {1, 3, 5, 7, 9, 11, 13, 16, 18, 20, 22, 24, 27, 29, 31, 32, 34, 37, 39, 45, 47,
            49, 50, 52, 54, 58, 62, 64, 67, 69, 71, 73, 75, 77, 79, 81, 83, 86, 88};
        for (int i : left) {
            t[i].flip();
        }
        // Sequences entered with x on their right edge (alignment 1 or 3, or x moved by a width).
        for (int i : new int[] {2, 16, 18, 20, 67, 69, 71, 74, 82, 83}) {
            t[i].right();
        }
        t[2].dur(1).frames(0, 5).steps(3, 0);
        t[3].dur(1).frames(0, 5).steps(-3, 0);
        t[74].dur(1).frames(0, 5).steps(3, 0);
        t[73].dur(1).frames(0, 5).steps(-3, 0);
        t[81].dur(1);
        t[82].dur(1);
        t[4].dur(1).steps(1, 4);
        t[5].dur(1).steps(-1, 4);
        t[87].dur(2);
        t[88].dur(2);
        t[6].dur(1).frames(0, 3).steps(2, -8, 2, -8, 2, -6, 2, -4);
        t[7].dur(1).frames(0, 3).steps(-2, -8, -2, -8, -2, -6, -2, -4);
        t[8].dur(1).frames(0, 1).steps(2, 0, 2, 4);
        t[9].dur(1).frames(0, 1).steps(-2, 0, -2, 4);
        t[22].dur(1).frames(0, 3).steps(0, -4);
        t[23].dur(1).frames(0, 3).steps(0, -4);
        t[24].dur(1).frames(0, 1).steps(0, -3);
        t[25].dur(1).frames(0, 1).steps(0, -3);
        t[52].frames(8, 8);
        t[53].frames(8, 8);
        t[54].dur(3).frames(8, 8);
        t[55].dur(3).frames(8, 8);
        t[62].dur(1).perStep(5).steps(-2, -4);
        t[63].dur(1).perStep(5).steps(2, -4);
        t[14].dur(2).frames(0, 1).steps(0, 0, 0, 0);
        t[15].dur(1).frames(0, 1).steps(0, 4);
        t[66].dur(1).frames(0, 1).steps(0, 4);
        t[89].dur(1).frames(0, 1).steps(0, -4);
        t[60].dur(1);
        t[61].dur(1).steps(0, 4);
        for (int i : new int[] {10, 11, 44, 45, 46, 47, 48, 49, 50, 51, 67, 68, 69, 70, 71, 72, 77, 78}) {
            t[i].frames(6, 6);
        }
        t[12].dur(2).frames(6, 7).steps(2, 0);
        t[13].dur(2).frames(6, 7).steps(-2, 0);
        for (int i : new int[] {16, 17, 67, 68, 85, 86}) {
            t[i].dur(2);
        }
        for (int i : new int[] {20, 21, 71, 72}) {
            t[i].dur(3);
        }
        // Knocked back away from whatever hit him.
        t[28].dur(2).frames(0, 1).steps(-3, 0);
        t[29].dur(2).frames(0, 1).steps(3, 0);
        t[36].dur(1).steps(-1, 4);
        t[37].dur(1).steps(1, 4);
        t[38].dur(1).steps(0, 4);
        t[39].dur(1).steps(0, 4);
        // What a hit or his death puts him in; a second hit in the same frame passes him by.
        for (int i : new int[] {26, 27, 28, 29, 36, 37, 38, 39, 45, 46, 47}) {
            t[i].hitProof();
        }
        return animation(t);
    }

    /** Chaser sequences 0 to 35: walking 24 and 25, retreating 26 and 27. */
    static byte[] chaserTable() {
        Seq[] t = table(36);
        for (int i = 0; i < t.length; i++) {
            t[i].bottom = true;
            boolean right = i % 2 == 0 ? i != 4 && i != 24 && i != 34 : i == 5 || i == 25 || i == 35;
            if (right) {
                t[i].right();
            }
            // Standing and aiming with x on its right edge, it faces left; 24 walks left, 25 right.
            if (i == 24 || right && i != 25) {
                t[i].flip();
            }
        }
        t[24].dur(2).steps(-1, 0);
        t[25].dur(2).steps(1, 0);
        t[26].dur(2).frames(0, 3).steps(1, 0);
        t[27].dur(2).frames(0, 3).steps(-1, 0);
        t[0].frames(0, 3);
        t[1].frames(0, 3);
        t[8].dur(3);
        t[9].dur(3);
        return animation(t);
    }

    /** Boss sequences: 0 patrols left, 1 right, 2 and 3 are its end. */
    static byte[] bossTable() {
        Seq[] t = table(4);
        t[0].dur(2).steps(-1, 0);
        t[1].dur(2).steps(1, 0);
        return animation(t);
    }

    // ── Tiles ─────────────────────────────────────────────────────────────────

    static final int BACKGROUND = 0, SOLID = 1, LEDGE = 2, LADDER = 3;

    /** Tile types are edge masks: 1 top, 2 bottom, 4 left, 8 right, 16 ladder; 0 has none. */
    static byte[] tileSet() {
        int[] types = {0, 15, 1, 16};
        int[] colours = {0x303850, 0x8A5A2B, 0x3C9A3C, 0xD0B030};
        Out out = new Out();
        out.u8(types.length);
        for (int i = 0; i < types.length; i++) {
            out.u8(i);
            out.u8(types[i]);
        }
        out.u8(types.length);
        out.u8(colours.length);
        for (int c : colours) {
            out.u8(c >> 16 & 0xFF);
            out.u8(c >> 8 & 0xFF);
            out.u8(c & 0xFF);
        }
        for (int i = 0; i < types.length; i++) {
            byte[] tile = new byte[128];
            java.util.Arrays.fill(tile, (byte) (i | i << 4));
            out.bytes(tile);
        }
        return out.toByteArray();
    }

    // ── Maps ──────────────────────────────────────────────────────────────────

    /** A map's tiles; -1 is empty. */
    static final class Grid {
        final int width, height;
        final int[][] tiles;

        Grid(int width, int height) {
            this.width = width;
            this.height = height;
            tiles = new int[width][height];
            for (int[] column : tiles) {
                java.util.Arrays.fill(column, -1);
            }
        }

        Grid fill(int tile, int x0, int y0, int x1, int y1) {
            for (int x = x0; x <= x1; x++) {
                for (int y = y0; y <= y1; y++) {
                    tiles[x][y] = tile;
                }
            }
            return this;
        }

        /** Width, height, the tiles column by column (255 empty), then the object records. */
        byte[] write(List<byte[]> objects) {
            Out out = new Out();
            out.u8(width);
            out.u8(height);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    out.u8(tiles[x][y] & 0xFF);
                }
            }
            out.u8(objects.size());
            for (byte[] o : objects) {
                out.bytes(o);
            }
            return out.toByteArray();
        }
    }

    /** An object record: id, x and y, then its payload bytes. */
    static byte[] object(int id, int x, int y, int... payload) {
        Out out = new Out();
        out.u8(id);
        out.u16(x);
        out.u16(y);
        for (int p : payload) {
            out.u8(p);
        }
        return out.toByteArray();
    }

    /**
     * Map 1, 10 rows with the ground on rows 7 to 9: a pit at columns 1-2, a ledge on row 4 over
     * columns 4-8 with a ladder down column 6, the start on a one-tile step at column 11 and a
     * two-tile wall at columns 16-19. Beyond it the objects, a trench at columns 53-55 under a
     * moving platform, and the elevator up to a second wall at columns 62-65, which holds the exit.
     */
    static byte[] map1() {
        Grid g = new Grid(80, 10);
        g.fill(SOLID, 0, 0, 0, 9).fill(SOLID, 79, 0, 79, 9).fill(SOLID, 3, 7, 78, 9);
        g.fill(LEDGE, 4, 4, 8, 4).fill(LADDER, 6, 4, 6, 6).fill(BACKGROUND, 6, 3, 6, 3);
        g.fill(SOLID, 11, 6, 11, 6).fill(SOLID, 16, 5, 19, 6);
        g.fill(-1, 53, 7, 55, 7).fill(SOLID, 62, 5, 65, 6);
        List<byte[]> objects = new ArrayList<>();
        objects.add(object(0, 180, 82, 1, 0, 0, 0, 0));
        objects.add(object(14, 288, 64, 2, 0, 0));
        objects.add(object(1, 336, 106, 1));
        objects.add(object(15, 368, 104, 3));
        objects.add(object(4, 400, 108, 1));
        objects.add(object(8, 448, 80));
        // Direction, health, damage, length of 16/17/32/33, shots, mode, range, ammo it drops.
        objects.add(object(5, 576, 98, 0, 2, 1, 4, 1, 1, 2, 2));
        objects.add(message(640, 80, "Call the lift from the computer"));
        // Direction, health, damage, unused, range, body frame, unused.
        objects.add(object(6, 752, 96, 0, 2, 1, 0, 2, 1, 0));
        // Direction, two distances in tiles, pause, speed.
        objects.add(object(12, 848, 111, 2, 0, 2, 10, 2));
        objects.add(object(10, 928, 96, 1));
        // Id, direction, distance in tiles.
        objects.add(object(11, 960, 79, 1, 1, 2));
        objects.add(object(7, 1024, 48, 2));
        return g.write(objects);
    }

    /** Map 2: a short floor and the exit that ends the game. */
    static byte[] map2() {
        Grid g = new Grid(20, 8);
        g.fill(SOLID, 0, 0, 0, 7).fill(SOLID, 19, 0, 19, 7).fill(SOLID, 1, 5, 18, 7);
        List<byte[]> objects = new ArrayList<>();
        objects.add(object(0, 32, 66, 1, 0, 0, 0, 0));
        objects.add(object(7, 160, 48, 127));
        return g.write(objects);
    }

    static byte[] message(int x, int y, String text) {
        Out out = new Out();
        out.bytes(object(9, x, y, text.length()));
        out.bytes(text.getBytes());
        return out.toByteArray();
    }

    // ── Output ────────────────────────────────────────────────────────────────

    static final class Out extends ByteArrayOutputStream {
        void u8(int v) { write(v & 0xFF); }
        void u16(int v) { u8(v); u8(v >> 8); }
        void u32(int v) { u16(v); u16(v >> 16); }
        void bytes(byte[] b) { write(b, 0, b.length); }
    }

    static void write(String name, byte[] data) throws IOException {
        new java.io.File(OUT).mkdirs();
        try (FileOutputStream f = new FileOutputStream(OUT + name)) {
            f.write(data);
        }
    }
}
