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
        setInt(0, 1000);   // default credit
        setByte(4, (byte) 0);  // game type
        setByte(5, (byte) 1);  // option flags, slot 5 = sound
        setByte(6, (byte) 1);
        setByte(7, (byte) 1);
        setByte(8, (byte) 0);

        load("SlotData");
        // The thread is created before configure because its constructor resets loadRequested,
        // which would cancel an earlier load request.
        audio = new SoundThread();
        SoundThread.configure("/games/vegas/slot/audio/", soundFiles, soundLoops);
        SoundThread.setEnabled(getByte(5) == 1);  // sound follows option slot 5
        // -1 creates the engine for the stored type even though the type is unchanged.
        selectGame(-1);  // create the engine for the stored game type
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
    private void setGameType(int type) {
        setByte(4, (byte) type);
    }

    /** Return the game type from slot 4. */
    public final int getGameType() {
        return getByte(4);
    }

    /** Write the option flags to slots from 5 on; the first flag switches sound. */
    public final void setOptions(boolean[] bits) {
        // Slots 5 to 8 are initialized above, so at most four flags fit. bits must not be empty,
        // because bits[0] switches sound.
        for (int i = 0; i < bits.length; i++) {
            setByte(5 + i, (byte) (bits[i] ? 1 : 0));
        }
        SoundThread.setEnabled(bits[0]);
    }

    /** Read the option flags from slots from 5 on into {@code bits}. */
    public final void getOptions(boolean[] bits) {
        for (int i = 0; i < bits.length; i++) {
            bits[i] = getByte(5 + i) != 0;
        }
    }

    /** Return the credit. */
    public final int getCredit() {
        return getInt(0);
    }

    /** Set the credit. */
    public final void setCredit(int credit) {
        setInt(0, credit);
    }

    /** Reset the credit to 1000. */
    public final void resetCredit() {
        setInt(0, 1000);
    }

    /**
     * Create and assign the {@link ReelEngine} subclass for game {@code type}.
     * Pass -1 to use the stored game type. Unknown types select type 0.
     * Returns {@code false} only if {@code type} equals the stored type
     * ({@link #getGameType()}).
     */
    public final boolean selectGame(int type) {
        int current = getGameType();
        if (type == -1) {
            type = current;  // use stored type
        } else if (current == type) {
            return false;  // no change needed
        }

        engine = null;
        switch (type) {
            // This falls through to case 0 after replacing the unknown type, so type 0 is also
            // what gets stored.
            default:
                type = 0;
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

        setGameType(type);
        return true;
    }

}
