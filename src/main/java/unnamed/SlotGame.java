package unnamed;

/**
 * Persistent slot machine settings, sound effects and the active reel game.
 */
public final class SlotGame extends RecordSettings {

    public ReelEngine engine;
    private SoundThread audio;
    private static final String[] soundFiles = {"bet.wav", "spinning.wav", "ding.wav"};
    /**
     * -1 makes ding.wav loop until stopped, while the other two play once.
     */
    private static final int[] soundLoops = {1, 1, -1};

    public SlotGame() {
        super(9);
        // These defaults are written before load is called.
        setInt(0, 1000);   // default bet
        setChannel(4, (byte) 0);  // game type
        setChannel(5, (byte) 1);  // option flags, slot 5 = sound
        setChannel(6, (byte) 1);
        setChannel(7, (byte) 1);
        setChannel(8, (byte) 0);

        load("SlotData");
        // The thread is created before configure because its constructor resets loadRequested,
        // which would cancel an earlier load request.
        audio = new SoundThread();
        SoundThread.configure("/games/vegas/slot/audio/", soundFiles, soundLoops);
        SoundThread.setEnabled(getChannel(5) == 1);  // sound follows option slot 5
        // -1 creates the engine for the stored type even though the type is unchanged.
        setState(-1);  // create the engine for the stored game type
    }

    public final void release() {
        SoundThread.release();
        audio = null;
        super.release();
    }

    /** Play sound {@code effect} if enabled and the sounds are loaded. */
    public final void playEffect(int effect) {
        SoundThread.playEffect(effect);
    }

    /** Stop sound {@code effect} if the sounds are loaded. */
    public final void stopEffect(int effect) {
        SoundThread.stopEffect(effect);
    }

    /** Persist the game type to slot 4. */
    private void setSpinState(int state) {
        setChannel(4, (byte) state);
    }

    /** Return the game type from slot 4. */
    public final int getSpinState() {
        return getChannel(4);
    }

    /** Write the option flags to slots from 5 on; the first flag switches sound. */
    public final void setReels(boolean[] bits) {
        // Slots 5 to 8 are initialized above, so at most four flags fit. bits must not be empty,
        // because bits[0] switches sound.
        int count = bits.length;
        for (int i = 0; i < count; i++) {
            int value = 0;
            if (bits[i]) {
                value = 1;
            }
            setChannel(5 + i, (byte) value);
        }
        SoundThread.setEnabled(bits[0]);
    }

    /** Read the option flags from slots from 5 on into {@code bits}. */
    public final void getReels(boolean[] bits) {
        int count = bits.length;
        for (int i = 0; i < count; i++) {
            boolean set = false;
            if (getChannel(5 + i) != 0) {
                set = true;
            }
            bits[i] = set;
        }
    }

    /** Return current bet. */
    public final int getBet() {
        return getInt(0);
    }

    /** Set bet. */
    public final void setBet(int bet) {
        setInt(0, bet);
    }

    /** Reset bet to 1000. */
    public final void resetBet() {
        setInt(0, 1000);
    }

    /**
     * Create and assign the {@link ReelEngine} subclass for {@code state}.
     * Pass -1 to use the stored game type. Unknown types select type 0.
     * Returns {@code false} only if {@code state} equals the stored type
     * ({@link #getSpinState()}).
     */
    public final boolean setState(int state) {
        int current = getSpinState();
        if (state == -1) {
            state = current;  // use stored type
        } else {
            boolean changed = current != state;
            if (!changed) {
                return false;  // no change needed
            }
        }

        engine = null;
        switch (state) {
            // This falls through to case 0 after replacing the unknown type, so type 0 is also
            // what gets stored.
            default:
                state = 0;
            case 0:
                engine = new WideReelGame();
                break;
            case 1:
                engine = new ClassicReelGame();
                break;
            case 2:
                engine = new SlotConfig();
                break;
        }

        setSpinState(state);
        return true;
    }

}
