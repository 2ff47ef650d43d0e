/*
 * Runs a slot machine screen on a MIDP GameCanvas. A frame thread started by startGame calls
 * update, then draws the play area, either the live reels or a dimmed menu snapshot, then the HUD,
 * and flushes, pacing itself to about 80 ms a frame. Key presses place bets, start spins and drive
 * a two-level menu. Two TickThread timers call back into onTimer: one steps the spin and win
 * count-up states, the other scrolls the help ticker. The static volatile state field is shared by
 * the frame thread, the timer callbacks and key handling, and startGame must run before frames are
 * drawn because drawing reads wallet and reels.
 */
package unnamed;

import games.vegas.slot.Slot;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class SlotCanvas extends GameCanvas implements Runnable {

    private int canvasWidth;
    private int canvasHeight;
    private int offsetX;
    private int offsetY;
    /**
     * Cleared by stop to end the frame loop; volatile so the frame thread sees a write made from
     * another thread.
     */
    private volatile boolean running;
    private TextRenderer text = new TextRenderer();
    private static final int GAME_COUNT = 3;
    private static final int DIGIT_W = 8;
    private static final int DIGIT_H = 12;
    private static final int SYMBOL_W = 40;
    private static final int SYMBOL_H = 34;
    /**
     * Holds credit, options and sound effects and selects games; its engine becomes reels in
     * loadGame.
     */
    private SlotGame wallet;
    private ReelEngine reels;
    private Sprite payboardSprite;
    private Sprite bottomSprite;
    private Sprite centerSprite;
    private Sprite[] symbolSprites;
    private Sprite digitSprite;
    private Sprite paylineSprite;
    /**
     * Game type reported by the wallet; picks the symbol sprite and the payboard and bottom
     * frames.
     */
    private int symbolSet;
    /**
     * While true, drawReels paints only the payboard, and the next non-soft key hides it instead
     * of acting.
     */
    private boolean payboardVisible;
    /**
     * Lines bet this round; 0 means nothing is bet yet, which makes Up/Fire bet max instead of
     * spinning the current bet.
     */
    private int bet;
    /**
     * Lines charged so far and shown on the meter; placeBet briefly reuses it for the amount still
     * to charge.
     */
    private int linesBet;
    private int maxBet;
    /**
     * Spin state: 0 idle, 1 partly bet, 2 max bet, 4 reels animating, 5 and 6 after settling, 8
     * and 9 counting a win up, 10 to 19 the steps driven by ReelEngine's pending flags.
     */
    private static volatile int state;
    /**
     * Amount on the win meter; it grows one credit per count-up tick, and a positive value lets
     * paylines show as winning.
     */
    private static volatile int winnings;
    /**
     * Win not yet added to credit; set by reels.settle and drained in state 8.
     */
    private static volatile int pendingWin;
    /**
     * When set, the next count-up tick adds all of pendingWin at once.
     */
    private static volatile boolean skipCount;
    private String[] menuItems;
    private String scrollText;
    /**
     * Queued ticker text, swapped in only once the current text has scrolled fully out.
     */
    private String nextScrollText;
    /**
     * Left x of the ticker within the play area; it starts at 176, just past the right edge, and
     * decreases.
     */
    private int scrollX;
    private int scrollWidth;
    private int scrollStep;
    private static final String[] MAIN_MENU = {"Load Game", "Option", "Reset Credit"};
    private static final String[] GAME_NAMES = {"4th of July", "Double Diamond 5", "Spin Till You Win"};
    private static final String[] ON_OFF_LABELS = {"ON", "OFF"};
    private static final String[] OPTION_NAMES = {"Sound", "Show Anim", "Show Help", "High Payout"};
    /**
     * Indexed like OPTION_NAMES: index 1 selects animated spins, 2 shows the ticker, 3 is passed
     * to the reel engine as its alternate mode; all are loaded from and stored to the wallet.
     */
    private boolean[] options;
    /**
     * -1 closed, 0 main menu, 1 submenu.
     */
    private int menuDepth;
    /**
     * -1 on the main menu; in a submenu it is the main-menu cursor at entry: 0 load game, 1
     * options.
     */
    private int menuKind;
    private int cursor;
    private int itemCount;
    /**
     * Kept between 0 and 7 by Up/Down and set whenever a menu level is entered.
     */
    private int viewOffset;
    /**
     * While set, update spins again from state 10, and the menu and betting keys are ignored.
     */
    private static boolean autoPlay;
    private TickThread spinTimer;
    private TickThread scrollTimer;
    /**
     * Scroll ticks per second: the scroll timer fires every 1000/5 = 200 ms, and the step is sized
     * so one pass takes about 20 ticks.
     */
    private static int scrollSpeed = 5;
    /**
     * Dimmed snapshot of the reels shown behind an open menu; null when there is none.
     */
    private BrightnessBuffer backBuffer;

    public SlotCanvas() throws IOException {
        // Passing false keeps key events delivered to keyPressed.
        super(false);
        options = new boolean[OPTION_NAMES.length];
        // Sets the centering offsets for the current size before anything is drawn.
        sizeChanged(getWidth(), getHeight());
        setFullScreenMode(true);
        symbolSet = 0;
        symbolSprites = new Sprite[GAME_COUNT];
        Image payboardImage = Image.createImage("/games/vegas/slot/images/payboard.png");
        // The frame sizes slice each image into frames; the payboard and bottom images hold one
        // frame per game type, chosen by symbolSet.
        payboardSprite = new Sprite(payboardImage, 176, 208);
        Image bottomImage = Image.createImage("/games/vegas/slot/images/bottom.png");
        bottomSprite = new Sprite(bottomImage, 176, 70);
        Image symbols4ojImage = Image.createImage("/games/vegas/slot/images/4oj_symbols.png");
        symbolSprites[0] = new Sprite(symbols4ojImage, SYMBOL_W, SYMBOL_H);
        Image ddSymbolsImage = Image.createImage("/games/vegas/slot/images/dd_symbols.png");
        symbolSprites[1] = new Sprite(ddSymbolsImage, SYMBOL_W, SYMBOL_H);
        Image stywSymbolsImage = Image.createImage("/games/vegas/slot/images/styw_symbols.png");
        symbolSprites[2] = new Sprite(stywSymbolsImage, SYMBOL_W, SYMBOL_H);
        Image centerImage = Image.createImage("/games/vegas/slot/images/center.png");
        centerSprite = new Sprite(centerImage, 176, 138);
        Image paylineImage = Image.createImage("/games/vegas/slot/images/payline.png");
        paylineSprite = new Sprite(paylineImage, 28, 14);
        Image digitsImage = Image.createImage("/games/vegas/slot/images/digits.png");
        digitSprite = new Sprite(digitsImage, DIGIT_W, DIGIT_H);
        payboardSprite.setFrame(symbolSet);
        bottomSprite.setFrame(symbolSet);
        payboardVisible = false;
        state = 0;
        menuDepth = -1;
        // The timers are only created here and start when activated; the spin timer's delay is
        // changed per state later.
        spinTimer = new TickThread(25L, this);
        scrollTimer = new TickThread(1000 / scrollSpeed, this);
        backBuffer = null;
    }

    /** Track the display size; derive the centering offsets used everywhere. */
    public final void sizeChanged(int width, int height) {
        // Sizes below the 176x208 play area are raised to it, so the offsets never go negative; a
        // 240x320 screen gives offsetX 32 and offsetY 56, centering the area.
        if (width < 176) width = 176;
        if (height < 208) height = 208;
        canvasWidth = width;
        canvasHeight = height;
        offsetX = (canvasWidth - 176) >> 1;
        offsetY = (canvasHeight - 208) >> 1;
    }

    private void startThread() {
        running = true;
        new Thread(this).start();
    }

    public final void stop() {
        // The frame loop ends after its current pass; the timers, snapshot and wallet are then
        // released.
        running = false;
        spinTimer.shutdown();
        scrollTimer.shutdown();
        spinTimer = null;
        scrollTimer = null;
        backBuffer = null;
        wallet.release();
        wallet = null;
    }

    public final void startGame() throws IOException {
        // Order matters: the wallet must exist before loadGame reads its options and engine, and
        // reels must be set before the frame thread starts drawing them.
        wallet = new SlotGame();
        wallet.getOptions(options);
        loadGame(-1);
        startThread();
        scrollTimer.activate();
    }

    private void loadGame(int choice) throws IOException {
        // -1 reloads the wallet's current game without selecting; a refused selection leaves
        // everything unchanged.
        if (choice != -1) {
            if (!wallet.selectGame(choice)) {
                return;
            }
        }
        symbolSet = wallet.getGameType();
        payboardSprite.setFrame(symbolSet);
        bottomSprite.setFrame(symbolSet);
        reels = wallet.engine;
        // The engine gets the symbol height and the high-payout option; resetSpin then clears the
        // bet and meters for the new game.
        reels.init(SYMBOL_H, options[3]);
        resetSpin();
    }

    private void resetSpin() {
        bet = 0;
        linesBet = 0;
        winnings = 0;
        skipCount = false;
        maxBet = reels.getMaxLines();
        autoPlay = false;
        scrollX = 176;
        scrollWidth = 176;
        // With the initial 176-pixel width this is (176 + 176) / (5 * 4) = 17 pixels per tick.
        scrollStep = (176 + scrollWidth) / (scrollSpeed * 4);
        nextScrollText = null;
    }

    /**
     * Draws the value right-aligned in a field of digits cells, with the rightmost digit at x +
     * (digits - 1) * 8, painting leftward. Values above 999999 are capped to fit the six-entry
     * buffer. For example, 120 in 6 cells leaves 0, 2, 1 in buf and paints them at x + 40, x + 32
     * and x + 24. The do-while paints at least once, so 0 shows as a single 0 from the zeroed
     * buffer.
     */
    private void drawNumber(Graphics g, int x, int y, int value, int digits) {
        if (value > 999999) {
            value = 999999;
        }
        int[] buf = new int[6];
        int n = 0;
        while (value > 0) {
            buf[n++] = value % 10;
            value /= 10;
        }
        if (digits > 0) {
            x += (digits - 1) * DIGIT_W;
        }
        int i = 0;
        do {
            digitSprite.setPosition(x, y);
            digitSprite.setFrame(buf[i]);
            digitSprite.paint(g);
            x -= DIGIT_W;
        } while (++i < n);
    }

    public final void run() {
        Graphics g = getGraphics();
        while (running) {
            long t0 = System.currentTimeMillis();
            update();
            renderFrame(g, offsetX, offsetY);
            // While a menu is open, the snapshot replaces the live reels, so reel movement is not
            // drawn behind the menu.
            if (menuDepth != -1 && backBuffer != null) {
                g.drawImage(backBuffer.buffer, 0, 0, 0);
            } else {
                drawReels(g, offsetX, offsetY);
            }
            drawHud(g, offsetX, offsetY);
            present(g);
            long t1 = System.currentTimeMillis();
            int elapsed = (int) (t1 - t0);
            // Sleeps for the rest of an 80 ms budget: a 30 ms frame sleeps 50 ms, and a frame over
            // 80 ms goes straight on.
            if (elapsed < 80) {
                try {
                    Thread.sleep(80 - elapsed);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /** Advance the spin state machine on each outer-loop frame. */
    private void update() {
        // The flags are read once per call: bit 2 leads to the left-hit step (state 12), bit 1 to
        // the right-hit step (16), and bit 8 keeps or turns on auto-play.
        int flags = ReelEngine.getPendingFlags();
        switch (state) {
            // The spin sound stops here. With a win pending, a 100 ms count-up begins in state 8,
            // and auto-play ends unless flag 8 is set; with no win, the code falls into state 10
            // in the same call.
            case 6:
                wallet.stopEffect(1);
                winnings = 0;
                if (pendingWin > 0) {
                    if (autoPlay && (flags & 8) == 0) {
                        autoPlay = false;
                    }
                    wallet.playEffect(2);
                    spinTimer.delayMillis = 100L;
                    state = 8;
                    return;
                } else {
                    state = 10;
                }
                // falls through
            case 10:
                // The timer is stopped; a resolution step restarts it at 500 ms, auto-play spins
                // again, or state 19 breaks to the idle reset below.
                spinTimer.deactivate();
                if ((flags & 2) != 0) {
                    spinTimer.delayMillis = 500L;
                    state = 12;
                    reels.resolveLeftHits();
                    spinTimer.activate();
                    return;
                } else if ((flags & 1) != 0) {
                    spinTimer.delayMillis = 500L;
                    state = 16;
                    reels.resolveRightHits();
                    spinTimer.activate();
                    return;
                } else {
                    if ((flags & 8) != 0) {
                        autoPlay = true;
                    }
                    if (autoPlay) {
                        spin();
                        return;
                    }
                    state = 19;
                }
                break;
            // Reached after the left step: a pending right flag still gets its own step; otherwise
            // the reels are settled again as in state 18.
            case 14:
                if ((flags & 1) != 0) {
                    spinTimer.delayMillis = 500L;
                    state = 16;
                    reels.resolveRightHits();
                    spinTimer.activate();
                    return;
                }
                // falls through
            case 18:
                // Settles again for the lines bet; 250 ms later onTimer moves 5 to 6, and the next
                // call here pays out.
                pendingWin = reels.settle(linesBet);
                spinTimer.delayMillis = 250L;
                state = 5;
                // falls through
            default:
                // States moved only by onTimer, and idle or betting states, need nothing per
                // frame.
                return;
            case 19:
                break;
        }
        // Returns to idle after state 19: the timer and win sound stop, and bet is cleared so the
        // next Up/Fire bets max.
        spinTimer.deactivate();
        wallet.stopEffect(2);
        state = 0;
        bet = 0;
        skipCount = false;
    }

    public final void onTimer(TickThread source) {
        if (source == spinTimer) {
            switch (state) {
                // The animation ends only when every reel has stopped; the win is computed then.
                case 4:
                    if (ReelEngine.allSettled()) {
                        pendingWin = reels.settle(linesBet);
                        spinTimer.delayMillis = 250L;
                        state = 5;
                    }
                    break;
                case 5:
                    state = 6;
                    break;
                case 8:
                    // Pays one credit per tick. For example, with pendingWin 3 and 100 ms ticks,
                    // both meters rise by 1 three times, then state 9 waits 500 ms before going to
                    // 10.
                    if (pendingWin > 0) {
                        if (skipCount) {
                            winnings += pendingWin;
                            wallet.setCredit(wallet.getCredit() + pendingWin);
                            pendingWin = 0;
                        } else {
                            winnings++;
                            wallet.setCredit(wallet.getCredit() + 1);
                            pendingWin--;
                        }
                    }
                    if (pendingWin == 0) {
                        spinTimer.delayMillis = 500L;
                        state = 9;
                    }
                    break;
                // After setting 10, this falls into the cases that do nothing on a tick.
                case 9:
                    state = 10;
                case 3:
                case 6:
                case 7:
                case 10:
                default:
                    break;
                // Each resolution runs the same way: 12 becomes 11 on the next tick, 11 waits for
                // the reels to settle, then 13 becomes 14 for update; 16, 15, 17 and 18 do the
                // same on the right.
                case 11:
                    if (ReelEngine.allSettled()) {
                        spinTimer.delayMillis = 500L;
                        state = 13;
                    }
                    break;
                case 12:
                    state = 11;
                    break;
                case 13:
                    state = 14;
                    break;
                case 15:
                    if (ReelEngine.allSettled()) {
                        spinTimer.delayMillis = 500L;
                        state = 17;
                    }
                    break;
                case 16:
                    state = 15;
                    break;
                case 17:
                    state = 18;
                    break;
            }
        } else if (source == scrollTimer) {
            // The ticker moves left by scrollStep each tick; once it is wholly past the left edge
            // it restarts at 176 and takes any queued text, so a new message never cuts into one
            // mid-pass.
            scrollX -= scrollStep;
            if (scrollX < -scrollWidth) {
                scrollX = 176;
                if (nextScrollText != null) {
                    scrollText = nextScrollText;
                    scrollWidth = TextRenderer.getStringWidth(scrollText);
                    nextScrollText = null;
                }
            }
        }
    }

    /**
     * Draws the frame and reels into a new 176x208 buffer; keyPressed dims it, and run shows it
     * while the menu is open.
     */
    private void renderBackBuffer() {
        backBuffer = new BrightnessBuffer(176, 208);
        Graphics g = backBuffer.g;
        renderFrame(g, offsetX, offsetY);
        drawReels(g, offsetX, offsetY);
        present(g);
    }

    /** Clip to the 176x208 play area and prepare the text renderer. */
    private void renderFrame(Graphics g, int originX, int originY) {
        // The clip keeps frame drawing inside the play area on screens larger than it.
        g.setClip(originX, originY, 176, 208);
        TextRenderer.begin(g);
        TextRenderer.setArea(176, 208);
    }

    private void present(Graphics g) {
        // Text drawing is finished before flushGraphics copies the off-screen buffer to the
        // display.
        TextRenderer.end(g);
        flushGraphics();
    }

    /** Overlay the cabinet chrome: menu, ticker message, Menu/Quit soft keys. */
    private void drawHud(Graphics g, int originX, int originY) {
        if (menuDepth != -1) {
            drawMenu(g, originX, originY);
        }
        // The ticker runs only with the help option on and the scroll timer active. With the menu
        // closed, the message depends on state. setMessage compares references, and equal string
        // literals are the same object, so repeating a message each frame does not queue it again.
        if (options[2] && scrollTimer.active) {
            if (menuDepth == -1) {
                switch (state) {
                    case 1:
                        if (linesBet < maxBet) {
                            setMessage("Press Left to Bet 1, Right to Bet Max, Up to Spin");
                            break;
                        }
                        setMessage("Press Up to Spin");
                        break;
                    case 2:
                        setMessage("Press Up to Spin");
                        break;
                    default:
                        setMessage("Press Left to Bet 1, Right/Up to Bet Max and Spin");
                        break;
                }
            }
            TextRenderer.setAnchor(0);
            TextRenderer.setColor(16777215);
            TextRenderer.setPosition(originX + scrollX, originY);
            TextRenderer.drawString(scrollText);
        }
        // Soft-key labels: the left one, Menu or Back, matches key -6, and the right one, Quit,
        // matches key -7.
        TextRenderer.setSoftKeyMode(true);
        TextRenderer.setStyle(128);
        TextRenderer.setMargins(2, 0);
        TextRenderer.setColor(16776960);
        TextRenderer.setPosition(originX, originY);
        TextRenderer.setAnchor(Graphics.BOTTOM);
        if (menuDepth != -1) {
            TextRenderer.drawString("Back");
        } else {
            TextRenderer.drawString("Menu");
        }
        TextRenderer.setAnchor(Graphics.BOTTOM | Graphics.RIGHT);
        TextRenderer.drawString("Quit");
        TextRenderer.setSoftKeyMode(false);
    }

    private void drawReels(Graphics g, int baseX, int baseY) {
        int symX;
        // The bottom is painted first, then the symbols, then the center image over them, so its
        // frame covers the strip edges.
        if (!payboardVisible) {
            centerSprite.setPosition(baseX, baseY);
            bottomSprite.setPosition(baseX, baseY + 138);
            bottomSprite.paint(g);
            symX = baseX + 35;
            // During animation, positions come from the engine instance; in other states they come
            // from ReelEngine's static target offsets and stops. Each reel paints 4 consecutive
            // symbols 34 px apart, and reels sit 49 px apart from x + 35, so the third starts at x
            // + 133.
            if (state == 4) {
                for (int reel = 0; reel < reels.getReelCount(); reel++) {
                    int symY = baseY + reels.getStopOffset(reel);
                    int stop = reels.getRowIndex(reel);
                    for (int row = 0; row < 4; row++) {
                        symbolSprites[symbolSet].setPosition(symX, symY);
                        symbolSprites[symbolSet].setFrame(reels.getSymbolAt(reel, stop));
                        symbolSprites[symbolSet].paint(g);
                        symY += SYMBOL_H;
                        stop++;
                    }
                    symX += 49;
                }
            } else {
                for (int reel = 0; reel < reels.getReelCount(); reel++) {
                    int symY = baseY + ReelEngine.getTargetOffset(reel);
                    int stop = ReelEngine.getPosition(reel);
                    for (int row = 0; row < 4; row++) {
                        symbolSprites[symbolSet].setPosition(symX, symY);
                        symbolSprites[symbolSet].setFrame(reels.getSymbolAt(reel, stop));
                        symbolSprites[symbolSet].paint(g);
                        symY += SYMBOL_H;
                        stop++;
                    }
                    symX += 49;
                }
            }
            centerSprite.paint(g);
            drawPaylines(g, baseX, baseY);
            // The meters share y + 117: winnings at x + 39, credit at x + 94, and lines bet at x +
            // 153 in two cells.
            drawNumber(g, baseX + 39, baseY + 117, winnings, 6);
            drawNumber(g, baseX + 94, baseY + 117, wallet.getCredit(), 6);
            drawNumber(g, baseX + 153, baseY + 117, linesBet, 2);
        } else {
            payboardSprite.setPosition(baseX, baseY);
            payboardSprite.paint(g);
        }
    }

    private void drawPaylines(Graphics g, int originX, int originY) {
        // Per-line tables: the marker y, the line's y at x + 25 and at x + 175, and its first
        // sprite frame; the frame drawn is that base plus 0 for idle, 1 for bet and 2 for winning.
        int[] yPos = {44, 26, 62, 8, 80};
        int[] startYs = {50, 33, 68, 22, 78};
        int[] endYs = {50, 33, 68, 76, 24};
        int[] baseFrames = {3, 6, 9, 12, 15};
        int lineCount = 5;
        int mode = reels.getPayMode();
        switch (mode) {
            case 0:
                lineCount = 1;
                baseFrames[0] = 0;
                break;
            case 1:
                lineCount = 3;
                break;
            case 2:
                lineCount = 3;
                yPos[1] = yPos[3];
                yPos[2] = yPos[4];
                startYs[1] = startYs[3];
                startYs[2] = startYs[4];
                endYs[1] = endYs[3];
                endYs[2] = endYs[4];
                break;
            case 3:
                lineCount = 5;
                break;
        }
        for (int line = 0; line < lineCount; line++) {
            paylineSprite.setPosition(originX, originY + yPos[line]);
            int which;
            if (winnings > 0 && ReelEngine.getPayout(line + 1) > 0) {
                which = 2;
            } else if (line < linesBet) {
                which = 1;
            } else {
                which = 0;
            }
            paylineSprite.setFrame(baseFrames[line] + which);
            if (which > 0) {
                g.setColor(16711680);
            } else {
                g.setColor(8388608);
            }
            g.drawLine(originX + 25, originY + startYs[line], originX + 175, originY + endYs[line]);
            // Active lines get a second stroke one pixel below, making them thicker.
            if (which > 0) {
                if (which > 1) {
                    g.setColor(16777215);
                } else {
                    g.setColor(8421504);
                }
                g.drawLine(originX + 25, originY + startYs[line] + 1, originX + 175, originY + endYs[line] + 1);
            }
            paylineSprite.paint(g);
        }
    }

    /** Handle a device key: soft keys, menu navigation, or betting and spinning. */
    public final void keyPressed(int key) {
        switch (key) {
            // Quit works in any state; -6 opens the menu over a dimmed snapshot or steps back one
            // level, but not during auto-play or while the spin timer runs.
            case -7:
                Slot.quitApp();
                return;
            case -6:
                if (autoPlay) return;
                if (spinTimer.active) return;
                if (menuDepth != -1) {
                    navigate(-1);
                } else {
                    renderBackBuffer();
                    backBuffer.applyBrightness(100);
                    navigate(1);
                }
                return;
            default:
                // During the count-up, any other key only sets skipCount, and the next tick
                // credits the rest of the win.
                if (state == 8) {
                    skipCount = true;
                    return;
                }
                if (autoPlay) return;
                if (spinTimer.active) return;
                int action = getGameAction(key);
                if (menuDepth != -1) {
                    switch (action) {
                        // Up and Down wrap around the list; viewOffset follows them within 0 to 7,
                        // jumping to 7 when wrapping to the last item and to 0 when wrapping to
                        // the first.
                        case UP:
                            if (viewOffset > 0) viewOffset--;
                            if (cursor > 0) {
                                cursor--;
                            } else {
                                cursor = itemCount - 1;
                                viewOffset = 7;
                            }
                            return;
                        case DOWN:
                            if (viewOffset < 7) viewOffset++;
                            if (cursor < itemCount - 1) {
                                cursor++;
                            } else {
                                cursor = 0;
                                viewOffset = 0;
                            }
                            return;
                        case FIRE:
                            if (menuDepth == 0) {
                                // Cursor 2 on the main menu resets credit and closes the menu at
                                // once; the other items open their submenus.
                                if (cursor == 2) {
                                    wallet.resetCredit();
                                    menuDepth = -1;
                                } else {
                                    navigate(1);
                                }
                            } else if (menuKind == 1) {
                                // A toggled option takes effect at once and is handed to
                                // wallet.setOptions.
                                options[cursor] = !options[cursor];
                                // Option 3 switches the reel engine mode, turning option 1 off
                                // sets skipCount, and option 2 starts or stops the ticker and
                                // sends it back to the right edge.
                                if (cursor == 3) {
                                    reels.setAltMode(options[3]);
                                } else if (cursor == 1) {
                                    if (!options[1]) skipCount = true;
                                } else if (cursor == 2) {
                                    if (options[2]) scrollTimer.activate();
                                    else scrollTimer.deactivate();
                                    scrollX = 176;
                                }
                                wallet.setOptions(options);
                            } else if (menuKind == 0) {
                                try {
                                    loadGame(cursor);
                                } catch (IOException e) {
                                }
                                // The menu closes whether or not loading succeeded.
                                menuDepth = -1;
                            }
                            return;
                    }
                } else if (payboardVisible) {
                    // While the payboard is shown, a key only hides it.
                    payboardVisible = false;
                } else {
                    switch (action) {
                        case UP:
                        case FIRE:
                            // With nothing bet, betMax bets max and spins; otherwise the current
                            // bet is spun.
                            if (state <= 1 && bet == 0) {
                                betMax();
                            } else {
                                spin();
                            }
                            return;
                        case LEFT:
                            betOne();
                            return;
                        case RIGHT:
                            betMax();
                            return;
                        case DOWN:
                            payboardVisible = !payboardVisible;
                            return;
                    }
                }
        }
    }

    private void betMax() {
        // A state above 1 means a spin or its follow-up is running. Starting fresh clears
        // linesBet, so placeBet charges the full maximum.
        if (wallet.getCredit() <= 0) return;
        if (payboardVisible) return;
        if (state > 1) return;
        if (bet == 0) linesBet = 0;
        bet = maxBet;
        if (placeBet()) spin();
    }

    private void betOne() {
        if (wallet.getCredit() <= 0) return;
        if (payboardVisible) return;
        if (state > 1) return;
        if (bet == 0) linesBet = 0;
        wallet.playEffect(0);
        // Each press adds one line, and placeBet charges only that line.
        bet++;
        placeBet();
    }

    /**
     * Charges credit for lines added since the last charge. Example with maxBet 2 and credit 5:
     * betOne makes bet 1 and charges 1, leaving 4; betMax then makes bet 2 and charges 2 - 1 = 1,
     * leaving 3, with linesBet 2. If credit is short, the bet shrinks: with credit 1 and nothing
     * bet, betMax lowers bet to 1 and charges 1.
     */
    private boolean placeBet() {
        if (bet == maxBet) {
            state = 2;
        } else {
            state = 1;
        }
        int credit = wallet.getCredit();
        if (credit == 0) return false;
        linesBet = bet - linesBet;
        if (credit < linesBet) {
            // The lines already paid stay bet, and the credit left adds to them.
            bet -= linesBet - credit;
            linesBet = credit;
        }
        wallet.setCredit(credit - linesBet);
        // After charging, linesBet again holds the whole bet.
        linesBet = bet;
        winnings = 0;
        return true;
    }

    /** Start a spin, either animated or settled at once. */
    private void spin() {
        // Auto-play skips these checks, since update calls spin from state 10, when state is
        // neither 1 nor 2.
        if (!autoPlay) {
            if (payboardVisible) return;
            if (state != 1 && state != 2) return;
        }
        reels.startSpin();
        // With animation on, 16 ms ticks run until the reels settle. Otherwise the result is
        // settled and credited at once, and state returns to idle without passing through the
        // flag-driven steps.
        if (options[1]) {
            wallet.playEffect(1);
            spinTimer.delayMillis = 16L;
            state = 4;
            spinTimer.activate();
        } else {
            winnings = reels.settle(linesBet);
            if (winnings > 0) {
                wallet.playEffect(2);
                wallet.setCredit(wallet.getCredit() + winnings);
            }
            state = 0;
            bet = 0;
        }
    }

    /** Paint the menu: big caption, the highlighted row, then the rows. */
    private void drawMenu(Graphics g, int originX, int originY) {
        int rows = itemCount;
        int lineH = TextRenderer.getLineHeight();
        int step = lineH + 4;
        int x = originX;
        // Centers the rows vertically. For example, 3 rows with 12 px text give a step of 16 and y
        // = originY + (208 - 48) / 2 = originY + 80. The caption sits one step higher, and the
        // highlight bar is drawn at y + cursor * 16, full width.
        int y = originY + ((208 - rows * step) >> 1);
        TextRenderer.setArea(176, 208);
        TextRenderer.setPosition(x, y);
        TextRenderer.setMenuMode(true);
        TextRenderer.setAnchor(Graphics.HCENTER);
        TextRenderer.setColor(16744448);
        TextRenderer.setY(y - step);
        if (menuKind == 1) TextRenderer.drawString("OPTION");
        else if (menuKind == 0) TextRenderer.drawString("LOAD GAME");
        else TextRenderer.drawString("MENU");
        g.setColor(49407);
        g.fillRect(x, y + cursor * step, 176, lineH);
        TextRenderer.setY(y);
        TextRenderer.setColor(16776960);
        if (menuKind == 1) {
            for (int i = 0; i < rows; i++) {
                TextRenderer.setAnchor(0);
                TextRenderer.drawString(OPTION_NAMES[i]);
                TextRenderer.setAnchor(Graphics.RIGHT);
                // Each option row shows its name on the left and ON or OFF on the right of the
                // same line.
                TextRenderer.drawLabel(ON_OFF_LABELS[options[i] ? 0 : 1], true);
                TextRenderer.setY(y += step);
            }
        } else {
            TextRenderer.setAnchor(Graphics.HCENTER);
            for (int i = 0; i < rows; i++) {
                TextRenderer.drawString(menuItems[i]);
                TextRenderer.setY(y += step);
            }
        }
        TextRenderer.setMenuMode(false);
    }

    /** Scroll a new ticker message once the current one has scrolled out. */
    private void setMessage(String text) {
        // The first message starts at once with its own step; later ones wait in nextScrollText,
        // and a newer one replaces a message still waiting.
        if (scrollText == null) {
            scrollText = text;
            scrollWidth = TextRenderer.getStringWidth(scrollText);
            scrollStep = (176 + scrollWidth) / (scrollSpeed * 4);
            nextScrollText = null;
        } else if (scrollText != text) {
            nextScrollText = text;
        }
    }

    private void navigate(int dir) {
        // dir +1 goes one level deeper and -1 one level back; every change also sets the menu help
        // message.
        menuDepth += dir;
        setMessage("Press Up/Down to Choose, Center to Select, Back to Return");
        if (menuDepth == 0) {
            menuItems = MAIN_MENU;
            itemCount = MAIN_MENU.length;
            menuKind = -1;
            viewOffset = 0;
            cursor = 0;
        } else if (menuDepth == 1) {
            itemCount = 0;
            // The main-menu cursor selects the submenu. The load-game cursor starts on the game
            // after the current one, wrapping, so symbolSet 2 gives 0.
            menuKind = cursor;
            cursor = 0;
            switch (menuKind) {
                case 0:
                    menuItems = GAME_NAMES;
                    cursor = symbolSet + 1;
                    if (cursor >= GAME_NAMES.length) {
                        cursor = 0;
                    }
                    break;
                case 1:
                    menuItems = OPTION_NAMES;
                    break;
            }
            itemCount += menuItems.length;
            viewOffset = cursor;
        } else {
            // Leaving the main menu drops the snapshot, so run draws the live reels again.
            backBuffer = null;
        }
    }
}
