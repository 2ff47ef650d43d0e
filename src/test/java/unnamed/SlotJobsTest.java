/*
 * Drives the slot game end to end with SlotCanvas key presses on a freshly started emulated phone,
 * checking credit, bets, menu entries, stored options and sounds. Private state is read and
 * written through Phone's reflection helpers. Spin outcomes are forced by swapping the shared
 * SeededRandom generator: find tries draws on the game's own engine until the settled pay meets a
 * rule, then draws queues the chosen values so the real spin started by a key lands the same way.
 * finish waits out a round, skipping win counts, before later keys.
 */
package unnamed;

import java.lang.reflect.Proxy;
import java.util.Random;
import java.util.function.IntPredicate;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;
import static unnamed.Phone.get;
import static unnamed.Phone.waitFor;

/** One test a job of the game, each on a fresh start, driven by keys as a player would. */
public class SlotJobsTest {

    /**
     * Ticker text expected before any bet; the next one is expected once a line is bet.
     */
    private static final String BET_HELP = "Press Left to Bet 1, Right/Up to Bet Max and Spin";
    private static final String BETTING_HELP = "Press Left to Bet 1, Right to Bet Max, Up to Spin";

    /**
     * The canvas of the current start; quitSavesAndTheNextStartReadsBack replaces it after a
     * restart.
     */
    private SlotCanvas c;

    @Before
    public void start() throws Exception {
        // Each test starts on a fresh record store, so credit and options stored by an earlier
        // test never carry over.
        c = Phone.fresh();
    }

    @Test
    public void startShowsTheStoredGameWith1000Credit() {
        assertTrue(get(c, "reels") instanceof WideReelGame);
        assertEquals(0, get(c, "symbolSet"));
        assertEquals(1000, credit());
    }

    @Test
    public void leftBetsOneLine() {
        key(Canvas.LEFT);
        // One line costs one credit, 1000 down to 999, and no spin starts.
        assertEquals(999, credit());
        assertEquals(1, get(c, "linesBet"));
        assertEquals(1, state());
    }

    @Test
    public void rightBetsEveryLineAndSpins() {
        key(Canvas.RIGHT);
        // Three lines cost three credits and the spin starts in the same key press.
        assertEquals(997, credit());
        assertEquals(3, get(c, "linesBet"));
        assertEquals(4, state());
    }

    @Test
    public void betMaxBetsTheCreditThatIsLeftAndNothingWithNone() {
        // A draw that pays nothing and moves no reel keeps credit at zero after the bets below.
        draws(find(p -> p == 0 && ReelEngine.getPendingFlags() == 0));
        ((SlotGame) get(c, "wallet")).setCredit(2);
        key(Canvas.LEFT);
        key(Canvas.RIGHT);   // one more line is all that is left
        assertEquals(2, get(c, "linesBet"));
        assertEquals(0, credit());
        // The round must end before keys can bet again.
        finish();
        key(Canvas.RIGHT);   // with no credit, neither bets nor spins
        key(Canvas.UP);
        assertEquals(0, state());
    }

    @Test
    public void spinSettlesAndCountsTheWinIntoCreditAKeySkipsTheCount() {
        final int[] pay = new int[1];
        // The assignment inside the rule keeps the pay of the draw found; at least 20 makes the
        // count slow enough to skip.
        draws(find(p -> ReelEngine.getPendingFlags() == 0 && (pay[0] = p) >= 20));
        key(Canvas.UP);   // nothing bet: bets max and spins
        // State 8 with credit above 997 means the win count has begun adding the pay.
        waitFor(() -> state() == 8 && credit() > 997, 10000);
        // FIRE skips the rest of the count.
        key(Canvas.FIRE);
        // Counted one by one, the rest would take two seconds at least.
        waitFor(() -> credit() == 997 + pay[0], 800);
        finish();
        assertEquals(997 + pay[0], credit());
    }

    @Test
    public void showAnimOffPaysAtOnce() {
        ((boolean[]) get(c, "options"))[1] = false;
        final int[] pay = new int[1];
        draws(find(p -> ReelEngine.getPendingFlags() == 0 && (pay[0] = p) > 0));
        key(Canvas.UP);
        assertEquals(0, state());
        assertEquals(997 + pay[0], credit());
    }

    @Test
    public void flaggedSymbolsMoveTheirReelsAndPayAgain() {
        final ReelEngine r = (ReelEngine) get(c, "reels");
        final int[] pays = new int[2];
        // The rule accepts a draw flagging both outer rows whose moved reels, resolved and settled
        // again on the engine, flag nothing more; pays keeps the pay of both settles.
        int draw = find(p -> {
            if (ReelEngine.getPendingFlags() != 3) return false;   // FLAG_LEFT and FLAG_RIGHT
            pays[0] = p;
            r.resolveLeftHits();
            r.resolveRightHits();
            pays[1] = r.settle(3);
            return ReelEngine.getPendingFlags() == 0;
        });
        // find leaves the engine at the accepted draw with its reels already moved, so these are
        // the rows the game must end on.
        int[][] moved = rows();
        draws(draw);
        key(Canvas.UP);
        finish();
        assertArrayEquals(moved, rows());
        assertEquals(997 + pays[0] + pays[1], credit());
    }

    @Test
    public void bonusSymbolPlaysOnFreeUntilAWin() {
        // The bonus draw is queued first and the winning draw second, so free play runs on the
        // win.
        int bonus = find(p -> ReelEngine.getPendingFlags() == 8);   // FLAG_BONUS
        final int[] pay = new int[1];
        int win = find(p -> ReelEngine.getPendingFlags() == 0 && (pay[0] = p) > 0);
        int[][] won = rows();
        draws(bonus, win);
        key(Canvas.UP);
        // Wait until free play has begun; finish then waits for it to end.
        waitFor(() -> (Boolean) get(SlotCanvas.class, "autoPlay"), 10000);
        finish();
        // The rows shown at the end are the winning draw's, so free play stopped on that win.
        assertArrayEquals(won, rows());
        assertEquals(997 + pay[0], credit());
    }

    @Test
    public void downShowsThePayboardAndAnyKeyHidesIt() {
        key(Canvas.DOWN);
        assertEquals(Boolean.TRUE, get(c, "payboardVisible"));
        // A key while the payboard is up only hides it: Left bets nothing, so credit stays 1000.
        key(Canvas.LEFT);
        assertEquals(Boolean.FALSE, get(c, "payboardVisible"));
        assertEquals(1000, credit());
    }

    @Test
    public void loadGameSwitchesAndTheGameInPlayGoesOn() {
        c.keyPressed(-6);
        key(Canvas.FIRE);   // Load Game, at the game after the one in play
        key(Canvas.FIRE);
        assertTrue(get(c, "reels") instanceof ClassicReelGame);
        // The payboard frame and the max bet follow the loaded game.
        assertEquals(1, ((Sprite) get(c, "payboardSprite")).getFrame());
        assertEquals(5, get(c, "maxBet"));
        Object reels = get(c, "reels");
        c.keyPressed(-6);
        key(Canvas.FIRE);
        // Up moves the cursor back to the game in play; choosing it closes the menu (depth -1) and
        // keeps the same engine object, not a new one.
        key(Canvas.UP);     // the game in play
        key(Canvas.FIRE);
        assertEquals(-1, get(c, "menuDepth"));
        assertSame(reels, get(c, "reels"));
        // Betting still works after the menu closes.
        key(Canvas.LEFT);
        assertEquals(1, get(c, "linesBet"));
    }

    @Test
    public void optionTogglesTakeEffectAndAreStored() {
        c.keyPressed(-6);
        key(Canvas.DOWN);
        key(Canvas.FIRE);   // Option
        // FIRE toggles each of the four option entries, Down moves on to the next.
        for (int i = 0; i < 4; i++) {
            key(Canvas.FIRE);
            key(Canvas.DOWN);
        }
        SlotGame wallet = (SlotGame) get(c, "wallet");
        // The four toggles land in the wallet's settings bytes 5 to 8.
        assertArrayEquals(new byte[] {0, 0, 0, 1},
                new byte[] {wallet.getByte(5), wallet.getByte(6), wallet.getByte(7), wallet.getByte(8)});
        // Each toggle also reaches the running parts: sound, count skipping, the help scroll timer
        // and the engine's alternate set.
        assertEquals(Boolean.FALSE, get(SoundThread.class, "soundEnabled"));
        assertEquals(Boolean.TRUE, get(SlotCanvas.class, "skipCount"));
        assertFalse(((TickThread) get(c, "scrollTimer")).active);
        assertEquals(Boolean.TRUE, get(get(c, "reels"), "altSet"));
    }

    @Test
    public void resetCreditSets1000() {
        // Left first, so credit is no longer 1000 when the third menu entry resets it.
        key(Canvas.LEFT);
        c.keyPressed(-6);
        key(Canvas.DOWN);
        key(Canvas.DOWN);
        key(Canvas.FIRE);
        assertEquals(1000, credit());
        assertEquals(-1, get(c, "menuDepth"));
    }

    @Test
    public void helpTickerFollowsTheBetAndShowHelpOffStopsIt() throws Exception {
        waitFor(() -> BET_HELP.equals(get(c, "scrollText")), 2000);
        key(Canvas.LEFT);
        // The next ticker text follows the bet that was just placed.
        waitFor(() -> BETTING_HELP.equals(get(c, "nextScrollText")), 2000);
        final Object x = get(c, "scrollX");
        // scrollX moving shows the ticker runs before Show Help is turned off.
        waitFor(() -> !x.equals(get(c, "scrollX")), 1000);
        c.keyPressed(-6);
        key(Canvas.DOWN);
        key(Canvas.FIRE);
        key(Canvas.DOWN);
        key(Canvas.DOWN);
        key(Canvas.FIRE);   // Show Help
        Thread.sleep(400);   // a tick already under way still lands
        Object stopped = get(c, "scrollX");
        Thread.sleep(500);
        // After the toggle, scrollX holds still.
        assertEquals(stopped, get(c, "scrollX"));
    }

    @Test
    public void betPlaysItsSoundOnlyWithSoundOn() throws Exception {
        final int[] played = new int[1];
        final Player[] players = (Player[]) get(SoundThread.class, "mediaPlayers");
        final Player bet = players[0];
        // The proxy counts start calls and passes each call on to the real bet player.
        players[0] = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] {Player.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("start")) played[0]++;
                    return method.invoke(bet, args);
                });
        players[1] = null;   // the spin sound, as a failed load leaves it
        // A round with nothing to pay or move must still finish with the spin sound missing.
        draws(find(p -> ReelEngine.getPendingFlags() == 0));
        key(Canvas.RIGHT);
        finish();
        key(Canvas.LEFT);
        // Left bets one line and plays the bet sound once.
        waitFor(() -> played[0] == 1, 2000);
        c.keyPressed(-6);
        key(Canvas.DOWN);
        key(Canvas.FIRE);
        key(Canvas.FIRE);   // Sound
        // Two more presses of -6 leave the menu before the next bet.
        c.keyPressed(-6);
        c.keyPressed(-6);
        key(Canvas.LEFT);
        Thread.sleep(500);
        // Still one start: the bet made with sound off played nothing.
        assertEquals(1, played[0]);
    }

    @Test
    public void quitSavesAndTheNextStartReadsBack() throws Exception {
        // The bet, Sound off and the loaded game are all written on Quit (-7) and must be read
        // back by the restarted game.
        key(Canvas.LEFT);
        c.keyPressed(-6);
        key(Canvas.DOWN);
        key(Canvas.FIRE);
        key(Canvas.FIRE);   // Sound off
        c.keyPressed(-6);
        key(Canvas.FIRE);   // Load Game
        key(Canvas.FIRE);   // Double Diamond 5
        ((Player[]) get(SoundThread.class, "mediaPlayers"))[2] = null;   // a sound that failed to load
        c.keyPressed(-7);
        c = Phone.restart();
        assertEquals(999, credit());
        assertEquals(1, get(c, "symbolSet"));
        assertFalse(((boolean[]) get(c, "options"))[0]);
    }

    private void key(int action) {
        // Sends the key code the canvas maps to the game action, as the keypad would.
        c.keyPressed(c.getKeyCode(action));
    }

    private int credit() {
        return ((SlotGame) get(c, "wallet")).getCredit();
    }

    private static int state() {
        return (Integer) get(SlotCanvas.class, "state");
    }

    /** Wait for the round to end, skipping win counts. */
    private void finish() {
        waitFor(() -> {
            // FIRE at state 8 skips a win count; the round is over only at state 0 with the spin
            // timer stopped and free play off.
            if (state() == 8) key(Canvas.FIRE);
            return state() == 0 && !((TickThread) get(c, "spinTimer")).active
                    && !(Boolean) get(SlotCanvas.class, "autoPlay");
        }, 30000);
    }

    /** The next spins draw {@code d}, in turn. */
    private static void draws(final int... d) {
        // Each nextInt call ignores the bound and takes the next queued value, then falls back to
        // ordinary random numbers once the queue runs out.
        Phone.set(SeededRandom.class, "generator", new Random() {
            int next;

            public int nextInt(int bound) {
                return next < d.length ? d[next++] : super.nextInt(bound);
            }
        });
    }

    /** The first draw for which {@code rule} holds of the pay, once the engine spun it and settled 3 lines. */
    private int find(IntPredicate rule) {
        ReelEngine r = (ReelEngine) get(c, "reels");
        // Tries draws from 0 up with no upper bound, so some draw must pass. Each spin settles
        // three lines, and the engine stays at the draw returned.
        for (int d = 0;; d++) {
            draws(d);
            r.startSpin();
            if (rule.test(r.settle(3))) return d;
        }
    }

    private static int[][] rows() {
        int[][] rows = new int[3][];
        // Each row is cloned, so later spins leave the copy unchanged.
        for (int i = 0; i < 3; i++) rows[i] = ReelEngine.displayState[0][i].clone();
        return rows;
    }
}
