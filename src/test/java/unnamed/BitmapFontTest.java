/*
 * Checks the two fonts GameMain builds when it starts: their line heights, text widths made of
 * glyph advances, kerning and spaces, and the pixels one bordered glyph leaves on an image.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class BitmapFontTest {

    @BeforeClass
    public static void boot() throws Exception {
        // Starting the MIDlet runs GameMain's constructor, which fills the static largeFont and
        // smallFont read below.
        Phone.start();
    }

    @Test
    public void textIsMeasuredByAdvancesKerningAndSpaces() {
        BitmapFont font = GameMain.largeFont;
        assertEquals(13, font.lineHeight);
        assertEquals(10, GameMain.smallFont.lineHeight);
        assertEquals("5 + 1 + 6", 12, font.getTextWidth("ab"));
        assertEquals("no kerning across a space, as drawText draws it", 19, font.getTextWidth("a b"));
        assertEquals(7, font.getTextWidth("Ü"));
        assertEquals("the default glyph", font.getTextWidth("?"), font.getTextWidth("~"));
        assertEquals(47, GameMain.smallFont.getTextWidth("Story Mode"));
    }

    @Test
    public void aGlyphIsDrawnInItsCellWithItsBorder() {
        Image screen = Image.createImage(40, 40);
        BitmapFont font = GameMain.largeFont;
        font.setBorderEnabled(true);
        font.drawText(screen.getGraphics(), "a", 10, 10);
        int[] row = new int[8];
        // Reads the eight pixels from x 9 to 16 of row 10, with a scan length of 8; the mask drops
        // alpha, and pixels not drawn keep the white a new mutable image starts with.
        screen.getRGB(row, 0, 8, 9, 10, 8, 1);
        // border, five glyph pixels, border, nothing
        int[] expected = {0, 0xffffff, 0xffffff, 0xffffff, 0xffffff, 0xffffff, 0, 0xffffff};
        for (int i = 0; i < 8; i++) {
            assertEquals("x " + (9 + i), expected[i], row[i] & 0xffffff);
        }
    }
}
