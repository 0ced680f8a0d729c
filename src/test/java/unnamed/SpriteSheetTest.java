/*
 * Checks sprite sheets by drawing frame 0 into a fresh image and reading its pixels back, after
 * starting Play in each test.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Sheets decoded and drawn into an image in MicroEmulator's host. */
public class SpriteSheetTest {

    static int[] draw(SpriteSheet sheet, int type, int w, int h) {
        Image image = Image.createImage(w, h);
        sheet.drawFrame(image.getGraphics(), 0, 0, 0, 0, 0, type);
        int[] rgb = new int[w * h];
        // Scanlength w makes rgb[y * w + x] the pixel at (x, y).
        image.getRGB(rgb, 0, w, 0, 0, w, h);
        return rgb;
    }

    @Test
    public void aPackedSheetDecodesItsFirstFrameAndDropsItsBytes() {
        Play.start();
        SpriteSheet sheet = new SpriteSheet("ANI2", true);
        assertNull(sheet.pixelData);
        assertEquals(0, sheet.cachedFrame);
        // Index 255 is pixel (15, 15); 0x2266FF is the sheet's palette colour kept to 4 bits per
        // channel and widened by 17.
        assertEquals(0xFF2266FF, draw(sheet, 1, 16, 16)[16 * 16 - 1]);
    }

    @Test
    public void doubleSizeDrawsEveryColumnTwice() {
        Play.start();
        int[] rgb = draw(new SpriteSheet("BULL"), 0, 9, 4);
        assertEquals(0xFFFFFF44, rgb[0]);
        assertEquals("the last column", rgb[0], rgb[7]);
        // The 4-wide frame doubled covers columns 0 to 7, so column 8 of the 9-wide image stays
        // undrawn.
        assertNotEquals(rgb[0], rgb[8]);
    }
}
