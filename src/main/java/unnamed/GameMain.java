package unnamed;

import SeldaRia.JAmain;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * The game's canvas. Its own thread runs the menu, the loading and the block game, painting them
 * into the off-screen buffer; key presses reach the menu or the game as flag bits.
 */
public final class GameMain extends BufferedCanvas implements Runnable {

    public static BitmapFont smallFont, largeFont, defaultFont;
    public static SoundManager soundManager;
    public static boolean loading = false;
    public static boolean sendingRecord = false;
    public static int loadProgress = 0;
    public static int lastScore = 0;
    public static String hallOfFameUrl;

    private static final String MENU_BACKGROUND = "menu.png";
    private static final String SAVE_STORE = "Javart_ST";
    /** board size in cells, cell size in pixels, and the board's top left corner */
    static final int COLUMNS = 10, ROWS = 20, CELL = 10, BOARD_X = 4, BOARD_Y = 10;
    /** story mode: a new district after every ten cleared rows; the story is won after three */
    static final int ROWS_PER_DISTRICT = 10, DISTRICTS = 3;
    /** the seven shapes: x, y of their four cells in a box of SIZES cells a side */
    private static final int[][] SHAPES = {
        {0, 1, 1, 1, 2, 1, 3, 1}, {0, 0, 1, 0, 0, 1, 1, 1}, {1, 0, 0, 1, 1, 1, 2, 1},
        {1, 0, 2, 0, 0, 1, 1, 1}, {0, 0, 1, 0, 1, 1, 2, 1}, {0, 0, 0, 1, 1, 1, 2, 1},
        {2, 0, 0, 1, 1, 1, 2, 1},
    };
    private static final int[] SIZES = {4, 2, 3, 3, 3, 3, 3};

    private final String gfxPath;
    private final MenuScreen menu;
    private final Random random = new Random();
    private AnimatedSprite blocks;
    private long lastFall;

    boolean playing = false;
    /** 0 for an empty cell, else the block colour 1..7 */
    int[] board = new int[COLUMNS * ROWS];
    int piece, rotation, pieceX, pieceY;
    int fame, rows, district, mode, difficulty;

    public GameMain(JAmain midlet, String gfx, String res) {
        gfxPath = gfx;
        BitmapFont.resourcePrefix = gfx;
        try {
            largeFont = new BitmapFont(0);
            smallFont = new BitmapFont(1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        defaultFont = largeFont;
        // The blob size comes from ImageLoader.sizes; a path with no entry there makes the
        // unboxing throw.
        ImageLoader.loadBlob(gfx + "OUT.PAK", ((Integer) ImageLoader.sizes.get(gfx + "OUT.PAK")).intValue());
        menu = new MenuScreen(this, gfx, res, MENU_BACKGROUND, null);
        // The thread starts last because run paints through menu, which must exist by then.
        new Thread(this).start();
    }

    public static void exitApp() {
        JAmain.me.destroyApp(true);
    }

    public void run() {
        Graphics g = getBufferGraphics();
        // The loop ends once the MIDlet is destroyed and JAmain.me goes null, as on Quit.
        while (JAmain.me != null) {
            synchronized (this) {
                if (loading) {
                    loadNext();
                }
                // The menu leaves its last clip set.
                g.setClip(0, 0, getWidth(), getHeight());
                if (playing) {
                    fall();
                    paintGame(g);
                } else {
                    menu.paint(g, getWidth(), getHeight());
                }
                repaint();
                // Sent after "Sending your record..." is painted; keys wait until it is done.
                if (sendingRecord) {
                    sendRecord();
                }
            }
            try {
                // About 20 frames a second; this also gives the shortest fall step while Down is
                // held.
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * UP, LEFT, RIGHT, DOWN and FIRE give their BufferedCanvas bit (GAME_A to GAME_D, on the keys
     * 1, 3, 7 and 9, would take the softkeys' bits); the left softkey (-6) gives 0x200 and the
     * right one (-7) 0x400.
     */
    public void keyPressed(int keyCode) {
        super.keyPressed(keyCode);
        // The mask 0x166 keeps bits 1, 2, 5, 6 and 8, the MIDP action values of UP, LEFT, RIGHT,
        // DOWN and FIRE; a key with no action gives bit 0, which the mask also drops.
        int flags = (1 << getGameAction(keyCode)) & 0x166;
        if (keyCode == -6) {
            flags |= 0x200;
        } else if (keyCode == -7) {
            flags |= 0x400;
        }
        // Holding the canvas lock keeps a key from landing between a frame's fall and its paint.
        synchronized (this) {
            if (!playing) {
                menu.handleKey(flags, keyCode);
            } else if ((flags & 0x200) != 0) {
                playing = false;
                menu.showPauseMenu();
            } else if ((flags & 4) != 0) {
                move(-1, 0, rotation);
            } else if ((flags & 0x20) != 0) {
                move(1, 0, rotation);
            } else if ((flags & 0x100) != 0 && move(0, 0, (rotation + 1) % 4)) {
                SoundManager.playEffectB();
            }
        }
    }

    /** one step a frame, so the splash shows the progress */
    private void loadNext() {
        // Two frames: the sound manager first, then the block sprite; loading clears only after
        // the second.
        if (soundManager == null) {
            soundManager = new SoundManager(null, this);
            loadProgress = 50;
        } else {
            blocks = new AnimatedSprite(ImageLoader.loadImage(gfxPath + "blocks.png"), CELL, CELL);
            blocks.defaultFrames = new int[] {0, 1, 2, 3, 4, 5, 6};
            loadProgress = 100;
            loading = false;
        }
    }

    private void sendRecord() {
        RankingClient client = new RankingClient(JAmain.me.getAppProperty("Ranking-URL"));
        int ranking = client.submitScore(MenuScreen.recordParams);
        hallOfFameUrl = client.hallOfFame;
        // Any ranking of 0 or more counts as sent; an error status gives -1.
        MenuScreen.recordSent = ranking >= 0;
        sendingRecord = false;
    }

    /** a saved game comes back when continueGame is set and there is one */
    public void startGame(boolean continueGame, int mode, int difficulty) {
        String saved = null;
        if (continueGame) {
            Storage.open(SAVE_STORE);
            saved = Storage.read();
            Storage.close();
        }
        // With no continue asked, or an empty save, a new game starts.
        if (saved != null) {
            restore(saved);
            // The menu's level follows the restored game, so its Options show the saved
            // difficulty.
            MenuScreen.setDifficulty(this.difficulty);
        } else {
            this.mode = mode;
            this.difficulty = difficulty;
            fame = rows = district = 0;
            board = new int[COLUMNS * ROWS];
            newPiece();
        }
        // The tune is picked after restore, so a continued game plays its own district's tune.
        playTune();
        resumeGame(false);
    }

    public void resumeGame(boolean unused) {
        // The time spent paused does not count toward the next fall.
        lastFall = System.currentTimeMillis();
        playing = true;
    }

    /** saves the paused game and goes back to the main menu */
    public void quitGame() {
        Storage.open(SAVE_STORE);
        Storage.write(save());
        Storage.close();
        menu.startScreen(MENU_BACKGROUND, null, false, 0, mode);
    }

    /** mode, difficulty, fame, rows, district and the piece, each followed by a comma, then one digit a cell */
    String save() {
        int[] values = {mode, difficulty, fame, rows, district, piece, rotation, pieceX, pieceY};
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < values.length; i++) {
            sb.append(values[i]).append(',');
        }
        for (int i = 0; i < board.length; i++) {
            sb.append(board[i]);
        }
        return sb.toString();
    }

    void restore(String saved) {
        // A save with fewer than nine commas, a value that is not a number, or fewer than 200
        // cells makes this throw.
        int[] values = new int[9];
        int position = 0;
        for (int i = 0; i < values.length; i++) {
            int comma = saved.indexOf(',', position);
            values[i] = Integer.parseInt(saved.substring(position, comma));
            position = comma + 1;
        }
        mode = values[0];
        difficulty = values[1];
        fame = values[2];
        rows = values[3];
        district = values[4];
        piece = values[5];
        rotation = values[6];
        pieceX = values[7];
        pieceY = values[8];
        // The cells go into the existing array, so its length decides how many digits are read.
        for (int i = 0; i < board.length; i++) {
            board[i] = saved.charAt(position + i) - '0';
        }
    }

    /** a tune for each district */
    private void playTune() {
        if (district == 0) {
            SoundManager.playMusicA();
        } else if (district == 1) {
            SoundManager.playMusicB();
        } else {
            SoundManager.playMusicC();
        }
    }

    /** cell i of the shape turned clockwise quarter times, as x + 4 * y */
    private static int cell(int shape, int quarter, int i) {
        int x = SHAPES[shape][2 * i];
        int y = SHAPES[shape][2 * i + 1];
        for (; quarter > 0; quarter--) {
            int turned = SIZES[shape] - 1 - y;
            y = x;
            x = turned;
        }
        return x + 4 * y;
    }

    boolean fits(int shape, int quarter, int x, int y) {
        for (int i = 0; i < 4; i++) {
            int c = cell(shape, quarter, i);
            int column = x + c % 4;
            int row = y + c / 4;
            // The bounds are tested before the board is read, so the index stays inside the array.
            if (column < 0 || column >= COLUMNS || row < 0 || row >= ROWS || board[row * COLUMNS + column] != 0) {
                return false;
            }
        }
        return true;
    }

    /** moves or turns the piece where it fits; false if it does not */
    boolean move(int dx, int dy, int quarter) {
        // Nothing changes unless the whole move fits; a turn is a move with dx and dy both 0.
        if (!fits(piece, quarter, pieceX + dx, pieceY + dy)) {
            return false;
        }
        pieceX += dx;
        pieceY += dy;
        rotation = quarter;
        return true;
    }

    /** a row down on the timer, faster on EXTREME and in later districts; every frame while Down is held */
    private void fall() {
        long now = System.currentTimeMillis();
        // Normal: 800, 650 and 500 ms for districts 0 to 2. EXTREME: 400, 250 and 100 ms. Bit 0x40
        // is Down's, so a held Down falls every frame.
        if ((keysDown & 0x40) == 0 && now - lastFall < (difficulty == 0 ? 800 : 400) - 150 * district) {
            return;
        }
        lastFall = now;
        if (!move(0, 1, rotation)) {
            land();
        }
    }

    /** the piece joins the board, full rows go, and the next piece enters */
    void land() {
        // The piece was last placed where it fits, so these indexes stay on the board. The stored
        // colour is piece + 1, which keeps 0 for empty.
        for (int i = 0; i < 4; i++) {
            int c = cell(piece, rotation, i);
            board[(pieceY + c / 4) * COLUMNS + pieceX + c % 4] = piece + 1;
        }
        SoundManager.playEffectC();
        int cleared = 0;
        for (int row = ROWS - 1; row >= 0; row--) {
            int filled = 0;
            for (int column = 0; column < COLUMNS; column++) {
                if (board[row * COLUMNS + column] != 0) {
                    filled++;
                }
            }
            if (filled == COLUMNS) {
                // The rows above drop by one, and the same row is looked at again.
                System.arraycopy(board, 0, board, COLUMNS, row * COLUMNS);
                for (int column = 0; column < COLUMNS; column++) {
                    board[column] = 0;
                }
                cleared++;
                row++;
            }
        }
        // Two rows at once give 400 where two single rows give 200; four give 1600.
        if (cleared > 0) {
            // Rows cleared together count more than the same rows one by one.
            fame += 100 * cleared * cleared;
            rows += cleared;
            SoundManager.playEffectD();
            // Story mode only. At most four rows go at once, so one landing crosses at most one
            // multiple of ten: 9 + 1 = 10 rows gives district 1.
            if (mode == 0 && rows / ROWS_PER_DISTRICT > district) {
                district++;
                SoundManager.playToneA();
                // After the third district the game ends with no new piece.
                if (district == DISTRICTS) {
                    endGame();
                    return;
                }
                playTune();
            }
        }
        newPiece();
    }

    void newPiece() {
        piece = random.nextInt(SHAPES.length);
        rotation = 0;
        pieceX = 3;
        pieceY = 0;
        // A piece that cannot enter at column 3, row 0 ends the game.
        if (!fits(piece, rotation, pieceX, pieceY)) {
            SoundManager.playToneB();
            endGame();
        }
    }

    /** clears the save, as an empty record reads back as null; a Top 10 fame goes on to the name entry */
    private void endGame() {
        playing = false;
        // lastScore is set before the menu takes the fame to the Top 10.
        lastScore = fame;
        Storage.open(SAVE_STORE);
        Storage.write("");
        Storage.close();
        menu.startScreen(MENU_BACKGROUND, null, true, fame, mode);
    }

    private void paintGame(Graphics g) {
        g.setColor(0);
        // The whole screen is redrawn each frame. The falling piece is drawn over the board, never
        // stored in it.
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0x404040);
        g.fillRect(BOARD_X, BOARD_Y, COLUMNS * CELL, ROWS * CELL);
        for (int i = 0; i < board.length; i++) {
            if (board[i] != 0) {
                drawBlock(g, board[i], i % COLUMNS, i / COLUMNS);
            }
        }
        for (int i = 0; i < 4; i++) {
            int c = cell(piece, rotation, i);
            drawBlock(g, piece + 1, pieceX + c % 4, pieceY + c / 4);
        }
        // The panel starts 4 pixels right of the board: 4 + 10 * 10 + 4 = 108.
        int x = BOARD_X + COLUMNS * CELL + 4;
        smallFont.drawText(g, "FAME", x, BOARD_Y);
        largeFont.drawText(g, String.valueOf(fame), x, BOARD_Y + smallFont.lineHeight);
        smallFont.drawText(g, mode == 0 ? "DISTRICT" : "ROWS", x, BOARD_Y + 40);
        // Districts count from 1 on screen.
        largeFont.drawText(g, String.valueOf(mode == 0 ? district + 1 : rows), x, BOARD_Y + 40 + smallFont.lineHeight);
    }

    private void drawBlock(Graphics g, int colour, int column, int row) {
        // Colours 1..7 map to frames 0..6.
        blocks.frameIndex = colour - 1;
        blocks.setPosition(BOARD_X + column * CELL, BOARD_Y + row * CELL);
        blocks.draw(g);
    }
}
