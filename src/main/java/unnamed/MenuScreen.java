/*
 * Runs the menu side of the game: a timed splash with a loading bar, the main, pause and options
 * menus with a sliding item bar, a top-10 table with three-letter name entry, scrolling text
 * boxes, and prompts for sound and for sending a record with a phone number. Nearly all state is
 * static and shared, and paint and handleKey both test the same flags in the same order: phone
 * entry, send prompt, sound prompt, then splash, text box, score table and menu bar. loadScreen
 * chooses the item list and starting selection for a menu type, and startScreen first inserts a
 * finished game's score into the 40-field table. A confirmed name is saved to the "Javart_HS"
 * store as comma-terminated fields, which loadScores reads back in the same order.
 */
package unnamed;

import SeldaRia.JAmain;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {
    private static Random random;
    private GameMain owner = null;
    private SoundManager sound;
    /**
     * Type of the screen that opened the options menu, used by its Back item, or -1 when the
     * screen was not opened from another one.
     */
    private static int previousType;
    private static int screenWidth;
    private static int screenHeight;
    /**
     * While non-null, paint draws this box instead of the menu and handleKey passes every key to
     * it, so it takes over both output and input until it reports that it is finished.
     */
    private static TextBox messageBox = null;
    /**
     * Points at one of the three item arrays without copying, so a label written into optionItems
     * shows up on the next paint.
     */
    private static String[] menuItems;
    private static final String[] mainItems = {"Story Mode", "Survivor Mode", "Continue", "Options", "Quit", "Top 10", "About", "Info"};
    private static final String[] pauseItems = {"Options", "Resume", "Quit"};
    private static final String[] optionItems = {"Sound BGM", "Level NORMAL", "Back"};
    private static final String[] storyText = {"--THE STORY--|You want to join the most powerful gang of New York. There is only one way to get in. Beat the best at Blocks, the 'Game' in town. You will have to go through 3 districts of the city. Each is controlled by a local boss who can only be impressed by your skills and strength. Only if you gain a good reputation and keep it high enough you will be able to proceed undisturbed.||--INSTRUCTIONS--||Game Controls:|-------------------|Left, Right: Move|Down: Speed up fall|Fire: Rotate|LeftSK: Enter menu|RightSK: Enter shop||Highscore Controls:|-------------------|Left, Right: Move cursor|Up, Down: Change letter|Fire: Exit||", "Note: Dropping down more than one row at once makes the fame going up quicker!|Have Fun!", "|"};
    private static final String[] creditsText = {"--FREESTYLE BLOCKS--||--PUNKTE--||Spieldesign| -Bruno Keller||Hauptprogrammierung| -Oscar Brandt||Zusätzliche Programmierung| -Felix Omar||Grafik| -Ivo Stern| -Lena Vogt| -Tim Ruhl||Alle originalen Comics| -Oscar Weiss||Original Musik| -Nils Hart|||(c)2006 by Acme Games|all rights reserved||"};
    // Ten entries of four fields each: name, score, difficulty, mode
    private static String[] highScores = {"OSC", "9000",  "N", "ST", "AR&", "6000",  "N", "SV",
                                            "HIL", "5500",  "N", "ST", "DEG", "4000",  "N", "SV", 
                                            "ARD", "3500", "N", "ST", "!!!", "3000",  "N", "SV",
                                            "ACM", "2500", "N", "ST", "EGS", "2000",  "N", "SV", 
                                            "-20", "1500", "N", "ST", "05!", "1000",  "N", "SV",};
    /**
     * Snapshot of the whole table taken before an insertion; the row shift reads from it so that
     * rows are not overwritten before they are moved.
     */
    private static String[] highScoresBackup;
    private static Image backgroundImage = null;
    private static Image arrowsImage = null;
    private static Image splashLogo = null;
    private static int selectedIndex;
    /**
     * 0 for the main menu, 1 for pause and 2 for options, matching the switch in loadScreen and in
     * handleKey.
     */
    private static int menuType;
    private static String resourcePath = "";
    /**
     * -1 means the splash is over; any other value is the time the splash started, which paint
     * compares against 3500 ms.
     */
    private static long splashStartTime = -1L;
    /**
     * Pixel offset added to both drawn items while the bar slides, and brought back to 0 when the
     * slide ends.
     */
    private static int scrollOffset = 0;
    private static long lastBlinkTime = 0L;
    /**
     * -1 slides toward the next item, 1 toward the previous one, and 0 means idle; handleKey
     * ignores menu keys while it is non-zero.
     */
    private static int scrollDirection = 0;
    /**
     * Row of the table that holds the new score, or -1 when the score did not reach the table.
     */
    private static int newScoreRow = -1;
    private static String playerName = "AAA";
    private static int difficulty = 0;
    /**
     * Counts paint calls for the blinking letter under the name cursor: values 0 to 2 draw it, 3
     * to 5 hide it, and 6 hides it and resets, so the letter is shown for 3 frames and hidden for
     * 4.
     */
    private static long cursorBlinkTicks = 0L;
    private BitmapFont smallFont = null;
    private BitmapFont largeFont = null;
    private static boolean hasSaveData;
    private static boolean bgmOn = false;
    private static boolean sfxOn = false;
    private static boolean enteringPhone = false;
    private static boolean askingSend = false;
    /**
     * Starts true, so the very first thing the screen shows is the sound question.
     */
    private static boolean askingSound = true;
    private static boolean showingHighScores = false;
    private static boolean enteringName = false;
    /**
     * 0 means no sound, 1 music and 2 effects, as applySoundOption maps them.
     */
    private static int soundOption = 0;
    private static int phoneCursor = 0;
    /**
     * Sixteen slots, with '.' marking each slot that is still empty.
     */
    private static String phoneNumber = "................";
    /**
     * Twelve entries holding six name and value pairs in turn, built once a number has been
     * entered.
     */
    public static String[] recordParams;
    private static int nameCursor = 0;
    private static char currentLetter = 'A';
    public static boolean recordSent = false;
    public static boolean exiting = false;

    /**
     * Starts every instance on the main menu with no previous screen and loads stored scores
     * before the screen, so the table is current from the start.
     */
    private MenuScreen(String basePath, String bgName, String ignored, int type, int previousType) {
        this.backgroundImage = null;
        this.arrowsImage = null;
        this.splashLogo = null;
        this.smallFont = GameMain.smallFont;
        this.largeFont = GameMain.largeFont;
        this.exiting = false;
        loadScores();
        loadScreen(basePath, bgName, type, previousType);
        // Taken after the images load, so the 3500 ms splash counts from the end of that work.
        this.splashStartTime = System.currentTimeMillis();
    }
    
    /**
     * Sets the owner only after the delegated constructor returns; loadScreen does not use owner,
     * so nothing in that setup depends on it.
     */
    public MenuScreen(GameMain game,String basePath,String resPath,String bgName,String ignored) {
        this(basePath,bgName,ignored,0,-1);
        this.owner = game;
    }

    /**
     * Called when a game ends, with enteringName true when the player may enter a name for score
     * in the given mode (0 story, anything else survivor).
     */
    public final void startScreen(String bgName, String ignored, boolean enteringName, int score, int mode) {
        this.exiting = false;
        loadScores();
        this.enteringName = enteringName;
        newScoreRow = -1;
        
        if (enteringName) {
            String difficultyStr = null;
            String gamemodeStr = null;
            if (mode == 0)
                gamemodeStr = "ST";
            else
                gamemodeStr = "SV";
            // Read here before setDifficulty(0) below resets it, so the record keeps the level
            // that was just played.
            if (difficulty == 0)
                difficultyStr = "N";
            else
                difficultyStr = "E";
            // Takes the first row whose score is less than or equal to the new one, so a tie goes
            // above the older entry; with the default table a score of 6000 lands in row 1 and the
            // old 6000 moves down.
            for (int i = 0; i < 10; i++) {
                if (score >= Integer.parseInt(this.highScores[i * 4 + 1])) {
                    newScoreRow = i;
                    break;
                }
            }
            // A score below every row skips name entry and leaves the table unchanged.
            if (newScoreRow == -1) {
                this.enteringName = false;
            } else {
                if (this.highScoresBackup == null) {
                    this.highScoresBackup = new String[40];
                }
                // The full copy lets the shift below read each row's old value after the new row
                // has already been written.
                for (int i = 0; i < 40; i++) {
                    this.highScoresBackup[i] = this.highScores[i];
                }
                // The name field of the row is left alone here; paint shows playerName in its
                // place, and handleKey writes the name only when it is confirmed.
                this.highScores[newScoreRow * 4 + 1] = String.valueOf(score);
                this.highScores[newScoreRow * 4 + 2] = difficultyStr;
                this.highScores[newScoreRow * 4 + 3] = gamemodeStr;
                // Moves the old rows newScoreRow through 8 down one place and drops old row 9; for
                // row 1, old rows 1 to 8 become rows 2 to 9.
                for (int i = newScoreRow; i < 9; i++) {
                    this.highScores[(i + 1) * 4 + 0] = this.highScoresBackup[i * 4 + 0];
                    this.highScores[(i + 1) * 4 + 1] = this.highScoresBackup[i * 4 + 1];
                    this.highScores[(i + 1) * 4 + 2] = this.highScoresBackup[i * 4 + 2];
                    this.highScores[(i + 1) * 4 + 3] = this.highScoresBackup[i * 4 + 3];
                }
                this.playerName = "AAA";
            }
        }
        setDifficulty(0);
        // Reuses the path stored by the first loadScreen, as the caller passes none.
        loadScreen(resourcePath, bgName, 0, -1);
    }

    public final void showPauseMenu() {
        // A null background keeps the image already loaded, since the field is static and outlives
        // the call.
        loadScreen(resourcePath, null, 1, -1);
    }

    private void loadScreen(String basePath, String bgName, int type, int previousType) {
        this.menuType = type;
        this.resourcePath = basePath;
        this.previousType = previousType;
        // The background is replaced only when a name is passed; otherwise the previous image
        // stays.
        if (bgName != "" && bgName != null) {
            this.backgroundImage = ImageLoader.loadImage(basePath + bgName, JAmain.cacheit);
        }
        // Loaded once and reused until finish or the pause menu's Resume clears it, after which
        // the next call reloads it.
        if (this.arrowsImage == null) {
            this.arrowsImage = ImageLoader.loadImage(basePath + "arrows.png", JAmain.cacheit);
        }
        switch (type) {
            case 0 -> this.menuItems = mainItems;
            case 1 -> this.menuItems = pauseItems;
            case 2 -> this.menuItems = optionItems;
        }
        this.selectedIndex = 0;
        if (random == null) {
            random = new Random();
            random.setSeed(System.currentTimeMillis());
        }
        // sound stays null until handleKey first gets past the prompts, so this does nothing
        // before then.
        if (this.sound != null && (SoundManager.musicEnabled || SoundManager.sfxEnabled)) {
            SoundManager.setSoundFlags(false, true);
        }
        // Only the main menu checks the save store; when a save exists it opens with "Continue"
        // (index 2) selected, otherwise hasSaveData is false and finish turns a Continue into a
        // new game.
        hasSaveData = true;
        if (type == 0) {
            Storage.open("Javart_ST");
            if (Storage.read() != null) {
                this.selectedIndex = 2;
            } else {
                hasSaveData = false;
            }
            Storage.close();
            recordSent = false;
        }
        JAmain.Systemgc();
    }

    public static void setDifficulty(int diff) {
        // Any value other than 0 or 1 is stored but leaves the level label as it was.
        difficulty = diff;
        if (difficulty == 0) {
            optionItems[1] = "Level NORMAL";
        } else if (difficulty == 1) {
            optionItems[1] = "Level EXTREME";
        }
    }

    /**
     * Draws the first line centred at half height, the second at the bottom left, the third at the
     * bottom right, and the optional fourth centred two lines below the first.
     */
    private void drawPrompt(Graphics g, String promptLine1, String promptLine2, String promptLine3, String promptLine4) {
        largeFont.drawText(g, promptLine1, (screenWidth - largeFont.getTextWidth(promptLine1)) / 2, screenHeight / 2);
        largeFont.drawText(g, promptLine2, 0, screenHeight - largeFont.lineHeight);
        largeFont.drawText(g, promptLine3, screenWidth - largeFont.getTextWidth(promptLine3), screenHeight - largeFont.lineHeight);
        if (promptLine4 != null) {
            largeFont.drawText(g, promptLine4, (screenWidth - largeFont.getTextWidth(promptLine4)) / 2, screenHeight / 2 + largeFont.lineHeight * 2);
        }
    }
    
    /**
     * Stores the size for later TextBox creation in handleKey, then draws exactly one mode per
     * call and returns.
     */
    public final void paint(Graphics graphics, int width, int height) {
        screenWidth = width;
        screenHeight = height;
        smallFont.setBorderEnabled(true);
        largeFont.setBorderEnabled(true);
        graphics.setColor(614655);
        graphics.fillRect(0, 0, width, height);
        if (recordSent) {
            // Fill the two '%' placeholders with the score and the hall of fame address
            String message = "Congratulations, your record has been sent!|Your current score is %, go to % and see the Hall of Fame!||Thank you for playing Freestyle BLOCKS!";
            // Each step splits at the first remaining '%', so the first pass fills in the score
            // and the second pass finds the other placeholder and fills in the address.
            String formatted = message.substring(0, message.indexOf('%')) + GameMain.lastScore + message.substring(message.indexOf('%') + 1);
            formatted = formatted.substring(0, formatted.indexOf('%')) + GameMain.hallOfFameUrl + formatted.substring(formatted.indexOf('%') + 1);
            // The box is only built on this frame and recordSent is cleared so it is built once;
            // later frames draw it through the messageBox branch once the splash is over.
            messageBox = new TextBox(formatted, 0, 0, width, height, 1, 1, 1, 2048);
            recordSent = false;
            return;
        } else if (GameMain.sendingRecord) {
            drawPrompt(graphics, "Sending your record...", "", "", null);
            return;
        } else if (!enteringPhone && !askingSend && !askingSound) {
            // The menu, table and text boxes are drawn only after the splash has ended and loading
            // has finished.
            if (splashStartTime == -1L && !GameMain.loading) {
                this.splashLogo = null;
                if (messageBox != null) {
                    // draw returns true once the box is finished, which removes it so the next
                    // frame shows the menu again.
                    if (messageBox.draw(graphics)) {
                        messageBox = null;
                        recordSent = false;
                    }
                    return;
                }
                if (showingHighScores || enteringName) {
                    int startY = largeFont.getFontHeight();
                    int y = startY + 2;
                    // Centres a column block as wide as "WWW", "000000", "A" and "AA" together
                    // plus 30 pixels for the three 10-pixel gaps.
                    int startX = (width - (largeFont.getTextWidth("WWW") + largeFont.getTextWidth("000000") + largeFont.getTextWidth("A") + largeFont.getTextWidth("AA") + 30)) / 2;
                    // y - (startY + 2) is 0, so the title sits at the top and row i is drawn i
                    // font heights below the title line.
                    largeFont.drawText(graphics, "HIGH SCORE - TOP 10", (width - largeFont.getTextWidth("HIGH SCORE - TOP 10")) / 2, y - (startY + 2));
                    for (int i = 0; i < 10; i++) {
                        int offsetX = 0;
                        if (enteringName && newScoreRow == i) {
                            // During entry each letter of the new row is drawn on its own so that
                            // only the one under nameCursor blinks.
                            for (int j = 0; j < playerName.length(); j++) {
                                if (nameCursor == j) {
                                    if (cursorBlinkTicks < 3L) {
                                        largeFont.drawText(graphics, String.valueOf(playerName.charAt(j)), startX + offsetX, y + i * startY);
                                        cursorBlinkTicks += 1L;
                                    } else if (cursorBlinkTicks < 6L) {
                                        cursorBlinkTicks += 1L;
                                    } else {
                                        cursorBlinkTicks = 0L;
                                    }
                                } else {
                                    largeFont.drawText(graphics, String.valueOf(playerName.charAt(j)), startX + offsetX, y + i * startY);
                                }
                                offsetX += largeFont.getTextWidth(String.valueOf(playerName.charAt(j)));
                            }
                        } else {
                            largeFont.drawText(graphics, this.highScores[i * 4 + 0], startX, y + i * startY);
                        }
                        int scoreOffset = largeFont.getTextWidth("WWW") + 10;
                        largeFont.drawText(graphics, this.highScores[i * 4 + 1], startX + scoreOffset, y + i * startY);
                        int difficultyOffset = scoreOffset + (largeFont.getTextWidth("000000") + 10);
                        largeFont.drawText(graphics, this.highScores[i * 4 + 2], startX + difficultyOffset, y + i * startY);
                        int gamemodeOffset = difficultyOffset + (largeFont.getTextWidth("A") + 10);
                        largeFont.drawText(graphics, this.highScores[i * 4 + 3], startX + gamemodeOffset, y + i * startY);
                    }
                    return;
                }
                int visibleHeight;
                if (this.backgroundImage != null) {
                    graphics.drawImage(this.backgroundImage, width / 2 - this.backgroundImage.getWidth() / 2, height / 2 - this.backgroundImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                }
                short itemHeight = this.smallFont.lineHeight;
                // The arrow image holds four frames side by side, so one frame is a quarter of its
                // width.
                int arrowWidth = this.arrowsImage.getWidth() / 4;
                int arrowHeight = this.arrowsImage.getHeight();
                int itemWidth = width - arrowWidth * 2;
                int xPos = width / 2 - this.smallFont.getTextWidth(menuItems[this.selectedIndex]) / 2;
                // With a background the bar sits two lines above the bottom edge; without one it
                // is centred.
                int yPos = height - itemHeight * 2;
                if (this.backgroundImage == null) {
                    yPos = height / 2 - itemHeight;
                }
                try {
                    graphics.setColor(1532308);
                    graphics.fillRect(0, yPos - 1, width, this.smallFont.lineHeight + 1);
                    graphics.setColor(2388479);
                    graphics.fillRect(0, yPos - 2, width, 1);
                    graphics.fillRect(0, yPos + this.smallFont.lineHeight, width, 1);
                    graphics.setColor(0);
                    graphics.fillRect(0, yPos - 3, width, 1);
                    graphics.fillRect(0, this.smallFont.lineHeight + yPos + 1, width, 1);
                    // Clips to the strip between the two arrows, so sliding text is cut off at the
                    // arrow edges.
                    graphics.setClip(arrowWidth, yPos, itemWidth, itemHeight * 2);
                    // Each frame moves the next item halfway toward its centred position; once the
                    // remaining gap is under 2 pixels the half is 0, so the selection advances and
                    // the slide ends. With a 100-pixel gap the steps are 50, 25, 12 and so on.
                    if (this.scrollDirection < 0) {
                        int diff = (xPos + itemWidth + this.scrollOffset - (width / 2 - this.smallFont.getTextWidth(menuItems[this.selectedIndex + 1]) / 2)) / 2;
                        this.scrollOffset -= diff;
                        if (diff == 0) {
                            this.selectedIndex += -this.scrollDirection;
                            xPos = width / 2 - this.smallFont.getTextWidth(menuItems[this.selectedIndex]) / 2;
                            this.scrollDirection = 0;
                            this.scrollOffset = 0;
                        }
                    } else if (this.scrollDirection > 0) {
                        // On the first frame scrollOffset is 0, so the selection steps back at
                        // once and the offset is set from the two items' widths; while it is
                        // negative, each later frame halves it until it reaches 0 and the slide
                        // ends.
                        if (this.scrollOffset >= 0) {
                            this.selectedIndex--;
                            xPos = itemWidth - this.smallFont.getTextWidth(menuItems[this.selectedIndex]) / 2;
                            this.scrollOffset = itemWidth - this.smallFont.getTextWidth(menuItems[this.selectedIndex + 1]) / 2 - (xPos + itemWidth);
                        } else {
                            this.scrollOffset /= 2;
                            if (this.scrollOffset == 0) {
                                this.scrollDirection = 0;
                            }
                        }
                    }
                    this.smallFont.drawText(graphics, menuItems[this.selectedIndex], xPos + this.scrollOffset, yPos);
                    // On the last item the read of selectedIndex + 1 throws, and the catch absorbs
                    // it after the current item has already been drawn.
                    this.smallFont.drawText(graphics, menuItems[this.selectedIndex + 1], xPos + itemWidth + this.scrollOffset, yPos);
                } catch (Exception e) {}
                // Centres the arrows vertically on the bar.
                visibleHeight = yPos + itemHeight - itemHeight / 2 - arrowHeight / 2;
                int leftAmount = 0;
                int rightAmount = 0;
                // Once every 250 ms one frame draws both arrows shifted two frames along, which
                // gives the blink; the left arrow shows frame 0 or 2 and the right arrow frame 1
                // or 3.
                if (System.currentTimeMillis() - this.lastBlinkTime > 250L) {
                    leftAmount = 2;
                    rightAmount = 2;
                    this.lastBlinkTime = System.currentTimeMillis();
                }
                // At either end of the list that side's arrow stays on its base frame and does not
                // blink.
                if (this.selectedIndex <= 0) {
                    leftAmount = 0;
                } else if (this.selectedIndex >= menuItems.length - 1) {
                    rightAmount = 0;
                }
                graphics.setClip(0, visibleHeight - 2, arrowWidth, arrowHeight);
                graphics.drawImage(this.arrowsImage, -leftAmount * arrowWidth, visibleHeight - 2, Graphics.TOP | Graphics.LEFT);
                graphics.setClip(width - arrowWidth * 1, visibleHeight - 2, arrowWidth, arrowHeight);
                graphics.drawImage(this.arrowsImage, width - arrowWidth * 1 - rightAmount * arrowWidth - arrowWidth, visibleHeight - 2, Graphics.TOP | Graphics.LEFT);
                return;
            } else {
                graphics.setColor(16763904);
                graphics.fillRect(0, 0, width, height);
                if (this.splashLogo == null) {
                    try {
                        this.splashLogo = Image.createImage(this.resourcePath + "javart.png");
                    } catch (Exception e) {}
                }
                // The splash ends only when 3500 ms have passed and loading is done; the frame
                // that ends it draws no logo.
                if (System.currentTimeMillis() - this.splashStartTime >= 3500L && !GameMain.loading) {
                    this.splashStartTime = -1L;
                } else {
                    graphics.drawImage(this.splashLogo, (width - this.splashLogo.getWidth()) >> 1, (height - this.splashLogo.getHeight()) >> 1, Graphics.TOP | Graphics.LEFT);
                }
                graphics.setColor(16711680);
                // The bar width is the screen width scaled by loadProgress as a percentage, so 50
                // on a 240-pixel screen gives 120 pixels.
                graphics.fillRect(0, height - 12, (width * GameMain.loadProgress) / 100, 10);
                return;
            }
        } else {
            if (enteringPhone) {
                drawPrompt(graphics, "Insert your number:", "Cancel", "Send", phoneNumber);
            } else if (askingSend) {
                drawPrompt(graphics, "Send record?", "NO", "YES", null);
            } else {
                drawPrompt(graphics, " Enable Sound?", "NO", "YES", null);
            }
            return;
        }
    }

    /**
     * Sets exiting, which stops the options menu from changing the level until startScreen or a
     * new instance clears it.
     */
    private void finish(boolean hasResult, int mode) {
        exiting = true;
        // Without a save, a Continue request is passed on as a new game.
        if (!hasSaveData) {
            hasResult = false;
        }
        // Drops the images so the next loadScreen reloads them, then applies the stored sound
        // choice before handing control to the owner.
        this.backgroundImage = null;
        this.arrowsImage = null;
        SoundManager.setSoundFlags(bgmOn, sfxOn);
        this.owner.startGame(hasResult, mode, difficulty);
    }

    private static void setSound(boolean bgm, boolean sfx) {
        bgmOn = bgm;
        sfxOn = sfx;
    }

    /**
     * bgmOn and sfxOn keep the choice so that finish and Resume can apply it when play starts; the
     * label in optionItems shows on the options menu.
     */
    private void applySoundOption() {
        if (soundOption == 0) {
            setSound(false, false);
            optionItems[0] = "Sound OFF";
            SoundManager.setSoundFlags(false, false);
        } else if (soundOption == 1) {
            setSound(true, false);
            optionItems[0] = "Sound BGM";
            SoundManager.setSoundFlags(false, true);
        } else if (soundOption == 2) {
            setSound(false, true);
            optionItems[0] = "Sound SFX";
            SoundManager.setSoundFlags(false, true);
        }
    }

    /**
     * Overwrites the slot under the cursor and advances; handlePhoneKey ends entry in the same
     * call once the cursor reaches 16, so a seventeenth digit never arrives here.
     */
    private static void appendPhoneChar(String digit) {
        phoneNumber = phoneNumber.substring(0, phoneCursor) + digit + phoneNumber.substring(phoneCursor + 1);
        phoneCursor++;
    }

    /**
     * The flag bits are checked after the digit keys, so a digit press that fills the last slot
     * sends at once.
     */
    private void handlePhoneKey(int flags, int key) {
        if (key == Canvas.KEY_NUM0) {
            appendPhoneChar("0");
        } else if (key == Canvas.KEY_NUM1) {
            appendPhoneChar("1");
        } else if (key == Canvas.KEY_NUM2) {
            appendPhoneChar("2");
        } else if (key == Canvas.KEY_NUM3) {
            appendPhoneChar("3");
        } else if (key == Canvas.KEY_NUM4) {
            appendPhoneChar("4");
        } else if (key == Canvas.KEY_NUM5) {
            appendPhoneChar("5");
        } else if (key == Canvas.KEY_NUM6) {
            appendPhoneChar("6");
        } else if (key == Canvas.KEY_NUM7) {
            appendPhoneChar("7");
        } else if (key == Canvas.KEY_NUM8) {
            appendPhoneChar("8");
        } else if (key == Canvas.KEY_NUM9) {
            appendPhoneChar("9");
        }
        // Flag 0x200 steps back and clears that slot; stepping back from slot 0 leaves phone entry
        // and returns to the menu with nothing sent.
        if ((flags & 0x200) != 0) {
            phoneCursor--;
            if (phoneCursor < 0) {
                enteringPhone = false;
            } else {
                phoneNumber = phoneNumber.substring(0, phoneCursor) + "." + phoneNumber.substring(phoneCursor + 1);
            }
        } else if ((flags & 0x400) != 0 || phoneCursor >= phoneNumber.length()) {
            // The values come from the new row, which saveScores has already written along with
            // its name.
            recordParams = new String[12];
            recordParams[0] = "game";
            recordParams[1] = "FSB";
            recordParams[2] = "name";
            recordParams[3] = highScores[newScoreRow * 4 + 0];
            recordParams[4] = "score";
            recordParams[5] = highScores[newScoreRow * 4 + 1];
            recordParams[6] = "mode";
            recordParams[7] = highScores[newScoreRow * 4 + 3];
            recordParams[8] = "diff";
            recordParams[9] = highScores[newScoreRow * 4 + 2];
            recordParams[10] = "phone";
            // A completely filled number has no '.' placeholder left
            int phoneEnd = phoneNumber.indexOf(".");
            // Sends only the digits typed before the first empty slot, so "0123" followed by
            // twelve dots is sent as "0123".
            recordParams[11] = phoneEnd == -1 ? phoneNumber : phoneNumber.substring(0, phoneEnd);
            enteringPhone = false;
            GameMain.sendingRecord = true;
        }
    }
    
    /**
     * Handles keys for whichever mode is active, checked in the same order paint uses, and handles
     * at most one mode per call.
     */
    public final void handleKey(int flags, int key) {
        if (enteringPhone) {
            handlePhoneKey(flags, key);
            return;
        } else if (askingSend) {
            // Flag 0x200 declines the send, while 0x400 opens phone entry with the cursor at 0 and
            // every slot emptied.
            if ((flags & 0x200) != 0) {
                askingSend = false;
            } else if ((flags & 0x400) != 0) {
                askingSend = false;
                enteringPhone = true;
                phoneCursor = 0;
                phoneNumber = "................";
            }
            return;
        } else if (askingSound) {
            // Either answer starts loading and picks no sound (0x200) or music (0x400).
            if ((flags & 0x200) != 0 || (flags & 0x400) != 0) {
                askingSound = false;
                GameMain.loading = true;
                if ((flags & 0x200) != 0) {
                    soundOption = 0;
                } else {
                    soundOption = 1;
                }
            }
            return;
        } else if (!GameMain.loading || sound != null) {
            char oldChar;
            if (sound == null) {
                this.sound = GameMain.soundManager;
            }
            // Runs on every key, so the sound flags are set from soundOption again before each
            // action.
            applySoundOption();
            // Keys do nothing while the splash is still showing.
            if (splashStartTime == -1L) {
                if (messageBox != null) {
                    messageBox.handleKey(flags);
                    return;
                }
                // Every menu key is dropped during a slide, so selectedIndex changes only when the
                // slide finishes.
                if (scrollDirection != 0) {
                    return;
                }
                // Flags 2 and 0x40 change the letter, wrapping past either end, so 'A' stepped
                // down becomes 'Z'; flags 4 and 0x20 move the cursor within 0 to 2 and load the
                // letter found there.
                if (enteringName) {
                    oldChar = currentLetter;
                    if ((flags & 2) != 0) {
                        currentLetter--;
                    } else if ((flags & 0x40) != 0) {
                        currentLetter++;
                    } else if ((flags & 4) != 0) {
                        nameCursor--;
                        if (nameCursor < 0) {
                            nameCursor = 0;
                        }
                        currentLetter = playerName.charAt(nameCursor);
                    } else if ((flags & 0x20) != 0) {
                        nameCursor++;
                        if (nameCursor > 2) {
                            nameCursor = 2;
                        }
                        currentLetter = playerName.charAt(nameCursor);
                    }
                    if (currentLetter < 'A') {
                        currentLetter = 'Z';
                    }
                    if (currentLetter > 'Z') {
                        currentLetter = 'A';
                    }
                    if (oldChar != currentLetter) {
                        try {
                            playerName = playerName.substring(0, nameCursor) + String.valueOf(currentLetter) + playerName.substring(nameCursor + 1);
                        } catch (Exception e) {
                        }
                    }
                }
                // Flag 0x100 confirms: it closes the table, finishes name entry, or activates the
                // selected item.
                if ((flags & 0x100) != 0) {
                    if (showingHighScores) {
                        showingHighScores = !showingHighScores;
                        return;
                    } else if (enteringName) {
                        enteringName = false;
                        // Stores the name in the new row, resets the entry state, saves the table
                        // and asks whether to send the record.
                        highScores[newScoreRow * 4] = playerName;
                        playerName = "AAA";
                        nameCursor = 0;
                        currentLetter = 'A';
                        saveScores();
                        askingSend = true;
                        return;
                    } else {
                        switch (menuType) {
                            case 0:
                                // Indexes follow mainItems: 0 and 1 start story or survivor mode,
                                // 2 continues a saved game, 3 opens options, 4 quits, 5 shows the
                                // table, and 6 and 7 open the credits or the story text.
                                if (selectedIndex == 0) {
                                    finish(false, 0);
                                }
                                if (selectedIndex == 1) {
                                    finish(false, 1);
                                }
                                if (selectedIndex == 2) {
                                    finish(true, 0);
                                }
                                
                                if (selectedIndex == 3) {
                                    // Passes the main menu's type so Back returns here.
                                    loadScreen(this.resourcePath, null, 2, menuType);
                                }
                                if (selectedIndex == 4) {
                                    GameMain.exitApp();
                                }
                                if (selectedIndex == 5) {
                                    showingHighScores = true;
                                }
                                
                                if (selectedIndex == 6 && messageBox == null) {
                                    messageBox = new TextBox(creditsText[0], 0, 0, screenWidth, screenHeight, 1, 1, 1, 2048);
                                }
                                if (selectedIndex == 7 && messageBox == null) {
                                    messageBox = new TextBox(storyText[0], 0, 0, screenWidth, screenHeight, 1, 1, 1, 2048);
                                }
                                break;
                            case 1:
                                if (selectedIndex == 0) {
                                    loadScreen(this.resourcePath, null, 2, menuType);
                                } else if (selectedIndex == 1) {
                                    this.arrowsImage = null;
                                    SoundManager.setSoundFlags(bgmOn, sfxOn);
                                    this.owner.resumeGame(false);
                                } else if (selectedIndex == 2) {
                                    this.owner.quitGame();
                                }
                                break;
                            case 2:
                                if (selectedIndex == 0) {
                                    // Cycles 0, 1, 2 and back to 0, and the new choice is applied
                                    // at once.
                                    soundOption++;
                                    if (soundOption > 2) {
                                        soundOption = 0;
                                    }
                                    applySoundOption();
                                } else if (selectedIndex == 1) {
                                    // While exiting is set the level does not change, but the
                                    // label is still rewritten to match it.
                                    if (!exiting) {
                                        difficulty++;
                                    }
                                    if (difficulty > 1) {
                                        difficulty = 0;
                                    }
                                    if (difficulty == 0) {
                                        optionItems[1] = "Level NORMAL";
                                    } else if (difficulty == 1) {
                                        optionItems[1] = "Level EXTREME";
                                    }
                                } else if (selectedIndex == 2) {
                                    // previousType holds the type of the screen that opened the
                                    // options menu, so Back returns there. The loaded screen then
                                    // stores -1 as its own previousType.
                                    loadScreen(this.resourcePath, null, this.previousType, -1);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
                // The table and name entry have no sliding bar, so left and right end here.
                if (enteringName || showingHighScores) {
                    return;
                }
                // Flag 4 slides to the previous item and 0x20 to the next, each only when that
                // item exists; paint then changes the selection when the slide completes.
                if ((flags & 4) != 0 && selectedIndex - 1 >= 0) {
                    SoundManager.playEffectA();
                    scrollDirection = 1;
                    return;
                }
                if ((flags & 0x20) != 0 && selectedIndex + 1 < menuItems.length) {
                    SoundManager.playEffectA();
                    scrollDirection = -1;
                }
                return;
            } else {
                return;
            }
        } else {
            return;
        }
    }

    /**
     * Expects 40 fields, each followed by a comma; if it runs out of commas it stops, and the
     * remaining fields keep the values they already had. A null or empty store leaves the whole
     * table unchanged.
     */
    private static void loadScores() {
        Storage.open("Javart_HS");
        String content = Storage.read();
        Storage.close();
        if (content != "" && content != null) {
            int position = 0;
            for (int i = 0; i < 40; i++) {
                int nextComma = content.indexOf(",", position);
                if (nextComma == -1) {
                    return;
                }
                highScores[i] = content.substring(position, nextComma);
                position = nextComma + 1;
            }
        }
    }

    /**
     * Writes every field with a trailing comma, including the last one, so loadScores finds a
     * comma after each of the 40 fields; the default table starts as "OSC,9000,N,ST,".
     */
    private static void saveScores() {
        String encoded = "";
        for (int i = 0; i < 40; i++) {
            encoded = encoded + String.valueOf(highScores[i]);
            encoded = encoded + ",";
        }
        Storage.open("Javart_HS");
        Storage.write(encoded);
        Storage.close();
    }

}
