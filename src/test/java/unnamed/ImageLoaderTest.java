/*
 * Checks where ImageLoader finds an image, which loaded images it keeps, and how Storage.readInt
 * reads four bytes.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import SeldaRia.JAmain;

public class ImageLoaderTest {

    @BeforeClass
    public static void boot() throws Exception {
        Phone.start();
    }

    @Test
    public void blobEntriesAreFoundUnderTheGameFolderOthersComeFromFiles() {
        // 70 pixels is seven frames of the 10-pixel CELL, as GameMain cuts blocks.png.
        assertEquals("only in OUT.PAK", 70, ImageLoader.loadImage(JAmain.GFX + "blocks.png").getWidth());
        assertEquals("a file of its own", 32, ImageLoader.loadImage(JAmain.GFX + "arrows.png").getWidth());
        assertNull(ImageLoader.loadImage(JAmain.GFX + "none.png"));
        assertEquals(16, Storage.readInt(new byte[] {16, 0, 0, 0}, 0));
        // Read low byte first and unsigned: -1 gives 0xff and the 1 in the next byte adds 0x100.
        assertEquals(0x1ff, Storage.readInt(new byte[] {-1, 1, 0, 0}, 0));
    }

    @Test
    public void onlyCachedImagesAreKept() {
        Image menu = ImageLoader.loadImage(JAmain.GFX + "menu.png", true);
        // An image loaded with true is kept and handed back later even when asked for with false;
        // loaded with false, each call gives a new one.
        assertSame(menu, ImageLoader.loadImage(JAmain.GFX + "menu.png", false));
        Image blocks = ImageLoader.loadImage(JAmain.GFX + "blocks.png", false);
        assertNotSame(blocks, ImageLoader.loadImage(JAmain.GFX + "blocks.png", false));
    }
}
