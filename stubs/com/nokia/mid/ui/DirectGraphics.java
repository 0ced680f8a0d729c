// Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves: draws 16-bit
// ARGB 4444 pixels as MIDP images.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DirectGraphics {

    public static final int TYPE_USHORT_4444_ARGB = 4444;

    public static final int FLIP_HORIZONTAL = 8192;

    private Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    /**
     * Each 4-bit channel n becomes n * 17 in ARGB 8888; without transparency every pixel is opaque.
     * The pixels go through an image, which the host translates and clips like any other drawing.
     */
    public final void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
            int x, int y, int width, int height, int manipulation, int format) {
        boolean mirror = (manipulation & FLIP_HORIZONTAL) != 0;
        int[] rgb = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int p = pixels[offset + row * scanlength + (mirror ? width - 1 - col : col)];
                int argb = 0;
                for (int shift = 0; shift < 16; shift += 4) {
                    argb |= ((p >> shift) & 0xF) * 17 << (shift * 2);
                }
                if (!transparency) {
                    argb |= 0xFF000000;
                }
                rgb[row * width + col] = argb;
            }
        }
        graphics.drawImage(Image.createRGBImage(rgb, width, height, transparency), x, y,
                Graphics.TOP | Graphics.LEFT);
    }
}
