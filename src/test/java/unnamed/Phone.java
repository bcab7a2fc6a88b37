package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

import SeldaRia.JAmain;

/** The game started in the host's headless mode, as a player holds it. */
final class Phone {

    /**
     * The host's key codes; GameMain itself tests -6 and -7 for the softkeys.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static GameMain game;

    /** starts the MIDlet, with the settings file's extra lines when given, and answers "Enable Sound?" */
    static GameMain start(String... settings) throws Exception {
        String jad = null;
        if (settings.length > 0) {
            // The extra lines go into a temporary settings file, which the host reads as app
            // properties.
            java.nio.file.Path file = java.nio.file.Files.createTempFile("phone", ".jad");
            java.nio.file.Files.write(file, java.util.Arrays.asList(settings));
            jad = file.toString();
        }
        // With the system class loader the MIDlet's classes are the ones the tests see, so the
        // cast and the static reads work.
        Headless.main(jad == null ? new String[] {"--usesystemclassloader", "SeldaRia.JAmain"}
                : new String[] {"--usesystemclassloader", "SeldaRia.JAmain", "--propertiesjad", jad});
        await(() -> JAmain.display.getCurrent() != null);
        return game = (GameMain) JAmain.display.getCurrent();
    }

    static void toMainMenu() throws Exception {
        press(RIGHT_SOFT);
        // -1 marks the splash as over.
        await(() -> (Long) get(MenuScreen.class, "splashStartTime") == -1L);
    }

    /**
     * Press and release in one step; a held key needs keyPressed alone.
     */
    static void press(int keyCode) {
        game.keyPressed(keyCode);
        game.keyReleased(keyCode);
    }

    /** waits for the slide that a Left or Right press starts to end */
    static void slide(int keyCode) throws Exception {
        press(keyCode);
        await(() -> (Integer) get(MenuScreen.class, "scrollDirection") == 0);
    }

    /** slides the main menu to the item and presses Fire */
    static void choose(int index) throws Exception {
        // The main menu has eight items, so at most eight slides.
        for (int i = 0; i < 8 && (Integer) get(MenuScreen.class, "selectedIndex") != index; i++) {
            slide((Integer) get(MenuScreen.class, "selectedIndex") < index ? RIGHT : LEFT);
        }
        assertEquals(index, get(MenuScreen.class, "selectedIndex"));
        press(FIRE);
    }

    static void await(Callable<Boolean> condition) throws Exception {
        // Fails after 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** the colour of a pixel on the screen, taken between two frames */
    static int pixel(int x, int y) {
        Image shot = Image.createImage(game.getWidth(), game.getHeight());
        // The canvas lock keeps the shot from being taken mid-frame.
        synchronized (game) {
            game.paint(shot.getGraphics());
        }
        int[] rgb = new int[1];
        shot.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Alpha is dropped, so colours compare as 0xRRGGBB.
        return rgb[0] & 0xffffff;
    }

    /** a private static field of the game's classes */
    static Object get(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        // A static field is read with a null receiver.
        return field.get(null);
    }

    /** a private field of an object of the game's */
    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
