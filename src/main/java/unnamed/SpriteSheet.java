/*
 * Loads a sheet of 4-bit palette-indexed frames from a data resource, converts the palette to
 * 16-bit ARGB 4444 colours, and draws frames through the Nokia DirectGraphics pixel API. Frames
 * are decoded on demand into one shared pixels buffer sized for the largest frame. cachedFrame
 * records which frame that buffer holds, so repeated draws of the same frame skip decoding. In
 * packed mode the first frame is decoded once during loading and the raw bytes are dropped.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class SpriteSheet {

    public int cachedFrame = -1;
    public short[] pixels;
    private short[] palette;
    public int frameCount;
    private int paletteSize, maxWidth, maxHeight;
    public boolean packed = false;
    public byte[] pixelData;
    public int[] frameSizes, frameOrigins, frameStarts;

    public SpriteSheet(String path) {
        if(!load(path)) {
            return;
        }
    }

    public SpriteSheet(String path, boolean pack) {
        packed = pack;

        if(!load(path)) {
            return;
        }
    }

    /**
     * Reads a frame count byte, a palette size byte and RGB palette triples, then for each frame
     * four shorts (width, height, origin x, origin y) followed by its nibble-packed pixels. Any
     * exception returns false, which the constructors ignore, leaving fields partly set.
     */
    private final boolean load(String path) {
        try {
            InputStream stream = (getClass().getResourceAsStream(DataManager.getInstance().getDataPath(path)));
            stream.skip(DataManager.getInstance().getOffset(path));
            frameCount = stream.read();
            frameOrigins = new int[frameCount];
            frameSizes = new int[frameCount];
            frameStarts = new int[frameCount];
            paletteSize = stream.read();
            palette = new short[paletteSize];

            for (int i = 0; i < paletteSize; i++) {
                short r = (short) (stream.read());
                short g = (short) (stream.read());
                short b = (short) (stream.read());

                // Magenta 255,0,255 becomes 0, which is fully transparent in ARGB 4444.
                if (((r == 255) && (g == 0) && (b == 255))) {
                    palette[i] = 0;
                } else {
                    // Keeps the top four bits of each channel under an opaque alpha nibble: r
                    // 0x80, g 0x40, b 0xFF gives 0xF84F.
                    palette[i] = (short) ((((((0xF0 | (short) (r >> 4)) << 4)
                            | (short) (g >> 4))) << 4) | (short) (b >> 4));
                }
            }

            int start = 0;
            // Header bytes are subtracted from the resource length: 2 count bytes, 3 per palette
            // entry and 8 per frame header, leaving only pixel bytes.
            pixelData = new byte[DataManager.getInstance().getLength(path) - (2 + (paletteSize * 3) + (frameCount * 8))];

            for (int i = 0; i < frameCount; i++) {
                short w = DataManager.readShort(stream.read(), stream.read());
                short h = DataManager.readShort(stream.read(), stream.read());
                short ox = DataManager.readShort(stream.read(), stream.read());
                short oy = DataManager.readShort(stream.read(), stream.read());

                int sz = (w * h);
                // Two pixels share a byte, rounded up: a 5 by 3 frame has 15 pixels in 8 bytes.
                int count = ((sz / 2) + (sz % 2));

                new DataInputStream(stream).readFully(pixelData, start, count);

                frameSizes[i] = (w << 16) | h;
                // Origin x keeps its sign in the top half; origin y is masked so a negative value
                // does not overwrite x.
                frameOrigins[i] = (ox << 16) | (oy & 0xffff);
                frameStarts[i] = start;

                start += count;
            }

            stream.close();
            System.gc();
            prepare();
            
            return true;
        } catch (Exception e) {}
        
        return false;
    }

    private final void prepare() {
        maxWidth = 0;
        maxHeight = 0;

        for (int i = 0; i < frameCount; i++) {
            if (getFrameWidth(i) > maxWidth) {
                maxWidth = getFrameWidth(i);
            }

            if (getFrameHeight(i) > maxHeight) {
                maxHeight = getFrameHeight(i);
            }
        }

        pixels = null;
        // The extra slot takes the second nibble of the last byte when a frame has an odd pixel
        // count.
        pixels = new short[(maxWidth * maxHeight) + 1];

        // Decodes from the first frame's start using the largest frame's size, then frees
        // pixelData, so afterwards drawFrame must only ask for frame 0, which is already cached.
        if (packed) {
            int count = (maxWidth * maxHeight / 2) + (maxWidth * maxHeight % 2);
            int index = 0;
            byte pixel = 0;
            
            for (int i = 0; i < count; i++) {
                pixel = pixelData[i + frameStarts[0]];
                int a = (pixel & 0x0f);
                int b = (pixel & 0xf0) >> 4;
                pixels[index++] = palette[a];
                pixels[index++] = palette[b];
            }

            pixelData = null;
            cachedFrame = 0;
        }

        System.gc();
    }

    public final void drawFrame(Graphics g, int x, int y, int frame, int anchor, int transform, int type) {
        int width = getFrameWidth(frame);
        int height = getFrameHeight(frame);

        // Anchor bits move the top-left corner using the unscaled frame size, even for double-size
        // drawing.
        if ((anchor & Graphics.BOTTOM) != 0) {
            y -= height;
        }

        if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        }

        if ((anchor & Graphics.HCENTER) != 0) {
            x -= width / 2;
        }

        if ((anchor & Graphics.VCENTER) != 0) {
            y -= height / 2;
        }

        // Decoding overwrites the shared buffer, so alternating frames re-decode every time; each
        // byte's low nibble is the earlier pixel.
        if(!(cachedFrame == frame)) {
            int count = (width * height / 2) + (width * height % 2);
            int index = 0;
            int offset = frameStarts[frame];
            byte pixel = 0;

            for (int i = offset; i < offset + count; i++) {
                pixel = pixelData[i];
                int a = (pixel & 0x0f);
                int b = (pixel & 0xf0) >> 4;
                pixels[index++] = palette[a];
                pixels[index++] = palette[b];
            }

            cachedFrame = frame;
        }

        // Type 1 draws at natural size; any other type draws twice as wide and tall from the same
        // top-left corner.
        if (type == 1) {
            DirectUtils.getDirectGraphics(g).drawPixels(pixels, true, 0, width, x, y, width, height, transform, DirectGraphics.TYPE_USHORT_4444_ARGB);
            return;
        } else { // Draw at double size: each pixel repeated horizontally, each row drawn twice.
            short[] buffer = new short[(width * 2)];
            int drawY = y;
            int stride = 0;

            for (int a = 0; a < height; a++) {
                for (int b = 0; b < width; b++) {
                    buffer[(b * 2)] = pixels[stride + b];
                    buffer[(b * 2) + 1] = pixels[stride + b];
                }

                stride += width;
                DirectUtils.getDirectGraphics(g).drawPixels(buffer, true, 0, width * 2, x, drawY, width * 2, 1, transform, DirectGraphics.TYPE_USHORT_4444_ARGB);
                DirectUtils.getDirectGraphics(g).drawPixels(buffer, true, 0, width * 2, x, drawY + 1, width * 2, 1, transform, DirectGraphics.TYPE_USHORT_4444_ARGB);
                drawY += 2;
            }
        }
    }

    public final int getFrameWidth(int frame) {
        return (frameSizes[frame] & 0xffff0000) >> 16;
    }

    public final int getFrameHeight(int frame) {
        return (frameSizes[frame] & 0x0000ffff);
    }

    /**
     * With relative set, the frame width is subtracted from origin x: origin 4 on a 10-wide frame
     * gives -6.
     */
    public final int getFrameOffsetX(int frame, boolean relative) {
        if (!relative) {
            return (frameOrigins[frame] >> 16);
        }

        return ((frameOrigins[frame] >> 16) - getFrameWidth(frame));
    }

    /**
     * Returns the low 16 bits unsigned, so an origin y of -3 reads 65533, while getFrameOffsetX
     * keeps its sign.
     */
    public final int getFrameOffsetY(int frame) {
        return (frameOrigins[frame] & 0x0000ffff);
    }
}
