/*
 * Walks the menus on one running MIDlet in name order, each test starting where the last stopped:
 * sound question and splash, arrows and sliding, Options, Top 10, two text boxes, then Quit.
 * Screen checks paint a frame into an image between two frames and compare single pixels with the
 * colours below.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import SeldaRia.JAmain;

/** The jobs up to and inside the main menu, in the order a player meets them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    static final int SCREEN = 614655, SPLASH = 16763904, PROGRESS = 16711680, ARROW = 0x804000, ARROW_LIT = 0xffff00;

    @Test
    public void a_startAsksSoundShowsSplashThenMenu() throws Exception {
        long started = System.currentTimeMillis();
        // a_ starts the MIDlet itself, as there is no set-up method, and every later test relies
        // on it.
        start();
        // a canvas shown before it has drawn its first frame paints nothing
        new BufferedCanvas() {}.paint(Image.createImage(176, 220).getGraphics());
        await(() -> pixel(0, 0) == SCREEN);
        assertTrue((Boolean) get(MenuScreen.class, "askingSound"));
        // Loading steps loadProgress from 50 to 100 over two frames, so the splash can show the
        // bar.
        press(RIGHT_SOFT);
        await(() -> pixel(0, 0) == SPLASH);
        await(() -> !GameMain.loading);
        assertEquals(100, GameMain.loadProgress);
        assertEquals(PROGRESS, pixel(175, 212));
        toMainMenu();
        // Starting, splash and loading together take at least 3500 ms before the menu is reached.
        assertTrue(System.currentTimeMillis() - started >= 3500);
        // the menu background out of OUT.PAK
        await(() -> pixel(88, 100) == 0x141e5a);
    }

    @Test
    public void b_mainMenuSlidesAndArrowsBlink() throws Exception {
        assertEquals(0, get(MenuScreen.class, "selectedIndex"));
        boolean lit = false, dark = false;
        // Samples the right arrow for 1.5 s, which must be seen both lit and dark, while the left
        // one, with nothing before item 0, stays dark.
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(5)) {
            lit |= pixel(171, 203) == ARROW_LIT;
            dark |= pixel(171, 203) == ARROW;
            assertEquals("nothing to the left", ARROW, pixel(3, 203));
        }
        assertTrue(lit && dark);
        slide(RIGHT);
        assertEquals(1, get(MenuScreen.class, "selectedIndex"));
        for (int i = 0; i < 7; i++) {
            // From item 1, seven slides right end at 7 rather than 8: the selection stops at the
            // last item.
            slide(RIGHT);
        }
        assertEquals(7, get(MenuScreen.class, "selectedIndex"));
        slide(LEFT);
        assertEquals(6, get(MenuScreen.class, "selectedIndex"));
    }

    @Test
    public void c_optionsCycleSoundAndLevelThenBack() throws Exception {
        choose(3);
        String[] items = (String[]) get(MenuScreen.class, "optionItems");
        assertSame(items, get(MenuScreen.class, "menuItems"));
        assertEquals("Sound BGM", items[0]);
        // Each Fire steps the sound item from BGM to SFX to OFF and back; the test watches the
        // array MenuScreen edits.
        press(FIRE);
        assertEquals("Sound SFX", items[0]);
        press(FIRE);
        assertEquals("Sound OFF", items[0]);
        press(FIRE);
        assertEquals("Sound BGM", items[0]);
        slide(RIGHT);
        press(FIRE);
        assertEquals("Level EXTREME", items[1]);
        press(FIRE);
        assertEquals("Level NORMAL", items[1]);
        slide(RIGHT);
        press(FIRE);
        assertSame(get(MenuScreen.class, "mainItems"), get(MenuScreen.class, "menuItems"));
    }

    @Test
    public void d_top10ShowsTableFireCloses() throws Exception {
        choose(5);
        assertTrue((Boolean) get(MenuScreen.class, "showingHighScores"));
        assertEquals("OSC", ((String[]) get(MenuScreen.class, "highScores"))[0]);
        await(() -> pixel(2, 100) == SCREEN);
        press(FIRE);
        assertFalse((Boolean) get(MenuScreen.class, "showingHighScores"));
    }

    @Test
    public void e_aboutAndInfoScrollAndClose() throws Exception {
        for (int item = 6; item <= 7; item++) {
            choose(item);
            TextBox box = (TextBox) get(MenuScreen.class, "messageBox");
            // Each Down turns a page forward and Up one back; the close is awaited rather than
            // read at once.
            press(DOWN);
            press(DOWN);
            assertEquals(2, field(box, "pageIndex"));
            press(UP);
            assertEquals(1, field(box, "pageIndex"));
            press(FIRE);
            await(() -> get(MenuScreen.class, "messageBox") == null);
        }
    }

    @Test
    public void z_quitEndsTheMidlet() throws Exception {
        // Named z_ so it runs last: Quit ends the MIDlet, leaving JAmain.me null, which also stops
        // GameMain's run loop.
        choose(4);
        assertNull(JAmain.me);
    }
}
