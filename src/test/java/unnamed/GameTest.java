/*
 * Drives the block game on the running MIDlet: a_ to e_ follow one another through story play,
 * pause, quit, continue, survivor play and a game over, each starting where the last left the
 * menu, while f_ to i_ call move, land and save on the shared game directly. Setup that touches
 * the board or the piece runs inside synchronized(game), the lock the game thread holds while it
 * falls and paints.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The block game's jobs, played one after the other, then its rules. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

    /**
     * Indexes into GameMain's shape table: shape 0 is four cells along row 1 of its box, shape 1 a
     * two-by-two square.
     */
    static final int I = 0, O = 1;
    /**
     * Set in b_ and checked in c_, which works only because name order keeps b_ before c_.
     */
    static int[] pausedBoard;

    @BeforeClass
    public static void boot() throws Exception {
        start();
        toMainMenu();
    }

    /** fills the rows from..to but for the columns gapFrom..gapTo */
    static void fill(int from, int to, int gapFrom, int gapTo) {
        for (int row = from; row <= to; row++) {
            for (int column = 0; column < GameMain.COLUMNS; column++) {
                game.board[row * GameMain.COLUMNS + column] = column < gapFrom || column > gapTo ? 2 : 0;
            }
        }
    }

    static void piece(int shape, int quarter, int x, int y) {
        game.piece = shape;
        game.rotation = quarter;
        game.pieceX = x;
        game.pieceY = y;
    }

    /** a row but for its first four cells and an I above the gap, dropped with Down held */
    static void dropIntoOneRowGap(int rows) throws Exception {
        synchronized (game) {
            game.board = new int[GameMain.COLUMNS * GameMain.ROWS];
            fill(19, 19, 0, 3);
            piece(I, 0, 0, 0);
            game.rows = rows;
        }
        // While Down is held, fall moves the piece every frame instead of waiting for its timer.
        game.keyPressed(DOWN);
        await(() -> game.rows == rows + 1);
        game.keyReleased(DOWN);
    }

    static Object menuItems() throws Exception {
        return get(MenuScreen.class, "menuItems");
    }

    @Test
    public void a_storyModeFallsClearsRowsAndGoesToTheNextDistrict() throws Exception {
        // From the main menu: Options, its Level item (NORMAL to EXTREME), its item 2 back to the
        // main menu, then Story Mode.
        choose(3);
        choose(1);
        choose(2);
        choose(0);
        assertTrue(game.playing);
        assertEquals(0, game.mode);
        assertEquals("EXTREME", 1, game.difficulty);
        int y = game.pieceY;
        await(() -> game.pieceY > y);
        // With nine rows already counted the cleared row makes ten, and 10 / 10 = 1 is above
        // district 0; one row scores 100 * 1 * 1.
        dropIntoOneRowGap(9);
        assertEquals(1, game.district);
        assertEquals(100, game.fame);
        assertEquals(0, game.board[19 * GameMain.COLUMNS + 9]);
    }

    @Test
    public void b_pauseMenuOptionsResumeAndQuit() throws Exception {
        press(LEFT_SOFT);
        assertFalse(game.playing);
        assertSame(get(MenuScreen.class, "pauseItems"), menuItems());
        choose(0);
        assertSame(get(MenuScreen.class, "optionItems"), menuItems());
        choose(2);
        assertSame(get(MenuScreen.class, "pauseItems"), menuItems());
        choose(1);
        assertTrue(game.playing);
        press(LEFT_SOFT);
        pausedBoard = game.board.clone();
        // Item 2 of the pause menu runs quitGame, which saves the game before the main menu
        // returns.
        choose(2);
        assertSame(get(MenuScreen.class, "mainItems"), menuItems());
        assertEquals("Continue", 2, get(MenuScreen.class, "selectedIndex"));
    }

    @Test
    public void c_continueBringsBackTheQuitGame() throws Exception {
        // Zeroing these shows that the values asserted below come from the save.
        game.board = new int[GameMain.COLUMNS * GameMain.ROWS];
        game.fame = 0;
        game.district = 0;
        press(FIRE);
        assertTrue(game.playing);
        assertEquals(100, game.fame);
        assertEquals(1, game.district);
        assertEquals(0, game.mode);
        assertArrayEquals(pausedBoard, game.board);
        // Restoring hands the saved difficulty to MenuScreen, so the Options item shows the
        // EXTREME chosen in a_.
        assertEquals("the pause menu's Options", "Level EXTREME", ((String[]) get(MenuScreen.class, "optionItems"))[1]);
    }

    @Test
    public void d_survivorModeHasNoDistricts() throws Exception {
        press(LEFT_SOFT);
        choose(2);
        choose(1);
        assertEquals(1, game.mode);
        assertEquals(0, game.fame);
        // The tenth row counts in rows, but with mode 1 land never raises the district.
        dropIntoOneRowGap(9);
        assertEquals(0, game.district);
        assertTrue(game.playing);
    }

    @Test
    public void e_gameOverTakesTheFameIntoTheTop10() throws Exception {
        // the survivor game at EXTREME, quit and continued
        game.difficulty = 1;
        press(LEFT_SOFT);
        choose(2);
        press(FIRE);
        assertTrue(game.playing);
        synchronized (game) {
            game.fame = 5000;
            fill(2, 19, 9, 9);
            // The O stops in rows 0 and 1 at columns 3 and 4, as row 2 is full but for column 9;
            // every shape has a cell at (1, 1) of its box, so each new piece at x 3 meets the O at
            // column 4, row 1, and endGame runs.
            piece(O, 0, 3, 0);
        }
        await(() -> !game.playing);
        assertEquals(5000, GameMain.lastScore);
        assertTrue((Boolean) get(MenuScreen.class, "enteringName"));
        press(UP);
        press(FIRE);
        assertTrue((Boolean) get(MenuScreen.class, "askingSend"));
        Storage.open("Javart_HS");
        assertTrue(Storage.read().startsWith("OSC,9000,N,ST,AR&,6000,N,SV,HIL,5500,N,ST,ZAA,5000,E,SV,DEG,4000,"));
        Storage.close();
        press(LEFT_SOFT);
        assertEquals("Story Mode, the save is cleared", 0, get(MenuScreen.class, "selectedIndex"));
        choose(5);
        String[] table = (String[]) get(MenuScreen.class, "highScores");
        // Each entry takes four strings, so indices 12 to 15 hold the fourth.
        assertEquals("[ZAA, 5000, E, SV]", Arrays.toString(Arrays.copyOfRange(table, 12, 16)));
        press(FIRE);
    }

    @Test
    public void f_movesAndTurnsStopAtWallsAndBlocks() {
        synchronized (game) {
            game.board = new int[GameMain.COLUMNS * GameMain.ROWS];
            piece(I, 0, 0, 5);
            assertFalse(game.move(-1, 0, 0));
            assertTrue(game.move(1, 0, 0));
            game.board[6 * GameMain.COLUMNS + 5] = 1;
            assertFalse(game.move(1, 0, 0));
            assertTrue("upright in column 3", game.move(0, 0, 1));
            game.board[9 * GameMain.COLUMNS + 3] = 1;
            assertFalse(game.move(0, 1, 1));
            piece(I, 1, 7, 0);
            // A second turn maps (2, x) to (3 - x, 2), a flat row over columns 7..10, and column
            // 10 is off the board.
            assertFalse("flat again it would leave the board", game.move(0, 0, 2));
            assertEquals(1, game.rotation);
        }
    }

    @Test
    public void g_fullRowsGoTheRowsAboveDropAndSeveralAtOnceCountMore() {
        synchronized (game) {
            game.board = new int[GameMain.COLUMNS * GameMain.ROWS];
            game.fame = game.rows = 0;
            fill(17, 19, 9, 9);
            game.board[16 * GameMain.COLUMNS] = 3;
            piece(O, 0, 8, 18);
            game.board[19 * GameMain.COLUMNS + 8] = 0;
            game.board[18 * GameMain.COLUMNS + 8] = 0;
            // the O fills columns 8 and 9 of rows 18 and 19: both rows go at once
            game.land();
            // land scans from the bottom and, after a clear, looks at the same row again: row 19
            // goes, the old row 18 drops into it and goes too, giving 100 * 2 * 2 = 400.
            assertEquals(400, game.fame);
            assertEquals(2, game.rows);
            assertEquals("row 16 fell two rows", 3, game.board[18 * GameMain.COLUMNS]);
            piece(I, 1, 7, 16);
            game.land();
            assertEquals("one row: 100 more", 500, game.fame);
            assertEquals(3, game.board[19 * GameMain.COLUMNS]);
            assertEquals(1, game.board[18 * GameMain.COLUMNS + 9]);
        }
    }

    @Test
    public void h_storyIsWonAfterTheThirdDistrict() throws Exception {
        synchronized (game) {
            game.board = new int[GameMain.COLUMNS * GameMain.ROWS];
            game.mode = 0;
            game.district = 2;
            game.rows = 29;
            game.fame = 0;
            game.playing = true;
            fill(19, 19, 0, 3);
            piece(I, 0, 0, 18);
            // rows becomes 30 and 30 / 10 = 3 exceeds district 2; district then equals DISTRICTS,
            // so land calls endGame and returns before newPiece.
            game.land();
            assertEquals(3, game.district);
            assertFalse(game.playing);
            assertEquals(100, GameMain.lastScore);
            assertFalse("100 is no Top 10 fame", (Boolean) get(MenuScreen.class, "enteringName"));
        }
    }

    @Test
    public void i_aSavedGameRestoresEveryField() {
        synchronized (game) {
            for (int i = 0; i < game.board.length; i++) {
                // i % 8 keeps each cell a single digit, as save writes one character per cell,
                // while covering every colour and the empty cell.
                game.board[i] = i % 8;
            }
            game.mode = 1;
            game.difficulty = 1;
            game.fame = 123456;
            game.rows = 42;
            game.district = 2;
            piece(6, 3, 5, 7);
            String saved = game.save();
            int[] board = game.board.clone();
            game.board = new int[GameMain.COLUMNS * GameMain.ROWS];
            game.mode = game.difficulty = game.fame = game.rows = game.district = 0;
            piece(0, 0, 0, 0);
            game.restore(saved);
            assertArrayEquals(board, game.board);
            assertEquals("1 1 123456 42 2 6 3 5 7", game.mode + " " + game.difficulty + " " + game.fame + " " + game.rows + " "
                    + game.district + " " + game.piece + " " + game.rotation + " " + game.pieceX + " " + game.pieceY);
        }
    }
}
