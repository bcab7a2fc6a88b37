/*
 * Builds TextBox objects, drives them with handleKey and draw, and reads their private state
 * through Phone.field to check line wrapping and scrolling.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.field;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextBoxTest {

    @BeforeClass
    public static void boot() throws Exception {
        Phone.start();
    }

    @Test
    public void textWrapsAtTheWidthAndAfterEachBar() throws Exception {
        TextBox box = new TextBox("aaa bbb ccc|d||e", 0, 0, 40, 200, 1, 1, 1, 2048);
        Vector lines = (Vector) field(box, "lines");
        // At width 40 each word gets its own line, each bar ends a line, and the double bar yields
        // an empty line.
        assertEquals("[aaa, bbb, ccc, d, , e]", lines.toString());
    }

    @Test
    public void upAndDownScrollALineWithinTheTextFireCloses() throws Exception {
        // 40 px inside the margins hold three lines of five
        TextBox box = new TextBox("a|b|c|d|e", 0, 0, 176, 46, 0, 0, 0, 2048);
        // Key 2 scrolls up, so at the first line pageIndex stays 0.
        box.handleKey(2);
        assertEquals(0, field(box, "pageIndex"));
        for (int i = 0; i < 3; i++) {
            // Key 0x40 scrolls down; three presses stop at 2, because five lines with three
            // visible leave indices 0 to 2.
            box.handleKey(0x40);
        }
        assertEquals(2, field(box, "pageIndex"));
        box.handleKey(2);
        assertEquals(1, field(box, "pageIndex"));
        Image screen = Image.createImage(176, 46);
        // draw returns false while the box is open and true once key 0x100 has closed it.
        assertFalse(box.draw(screen.getGraphics()));
        box.handleKey(0x100);
        assertTrue(box.draw(screen.getGraphics()));
    }
}
