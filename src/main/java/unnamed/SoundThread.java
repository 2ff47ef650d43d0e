package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Sound effect player running on its own thread.
 *
 * <p>{@link #configure(String, String[], int[])} requests loading of the sound files;
 * the thread then creates and prefetches one {@link Player} per WAV file. Once loaded,
 * play and stop commands are queued and executed by the thread, one per tick of
 * about 40 ms.</p>
 */
public final class SoundThread extends Thread {

    // ================================================================================
    // Constants
    // ================================================================================

    /** MIME type used to create the players. */
    private static final String[] MIME_TYPES = {
        "audio/x-wav"
    };

    // ================================================================================
    // Internal state
    // ================================================================================

    /** Loaded players, indexed by sound file index. */
    private static Player[] mediaPlayers;

    /** Path prefix prepended to each sound file name. */
    private static String baseUrl;

    /** File names, indexed like {@code mediaPlayers}. */
    private static String[] filenames;

    /** Loop count per file, or {@code null}. */
    private static int[] loopCounts;

    /** Number of sound files. */
    private static int soundCount = 0;

    // ================================================================================
    // Commands: command[0] = type, command[1] = sound index
    // ================================================================================

    private static final int cmdPlaySoundEffect = 2;

    /**
     * Commands are int[2] arrays holding the type and then the sound index.
     */
    private static final int cmdStopAndRewind = 3;

    /** 1 once the players have been loaded. */
    private static volatile int loadState;

    /** 1 while a load is requested. */
    private static volatile int loadRequested;

    /** {@code true} while the thread loop runs. */
    private static volatile boolean running;

    /** When {@code false}, play commands are ignored. */
    private static boolean soundEnabled;

    /** Queue of pending commands. */
    private static EventQueue commandQueue;

    /**
     * Create the command queue and start the thread.
     */
    public SoundThread() {
        loadState = 0;
        loadRequested = 0;
        commandQueue = new EventQueue();
        running = true;
        start();
    }

    /**
     * Thread loop. Once the players are loaded, executes one queued command per tick;
     * before that, loads the players when requested. Each tick lasts at least 40 ms.
     */
    public final void run() {
        while (running) {
            long requestTime = System.currentTimeMillis();

            // Once loaded, the thread never loads again. At most one queued command runs per tick,
            // so a burst of commands spreads over several ticks.
            if (loadState == 1) {
                int[] command;
                // release takes the same lock, so the queue and players stay while a command runs.
                // A command for a file that has no player is dropped.
                synchronized (SoundThread.class) {
                    if (running && (command = (int[]) commandQueue.pop()) != null
                            && mediaPlayers[command[1]] != null) {
                        if (command[0] == cmdPlaySoundEffect) {
                            restartSound(command[1]);             // restart from time zero
                        } else if (command[0] == cmdStopAndRewind) {
                            stopAndRewind(command[1]);           // stop + setMediaTime(0)
                        }
                    }
                }
            } else if (loadRequested == 1) {
                // Nothing is queued before loading completes, because playEffect and stopEffect
                // drop commands until loadState is 1.
                handleLoad();
            }

            int elapsed = (int) (System.currentTimeMillis() - requestTime);
            if (elapsed < 40) {
                try {
                    sleep(40 - elapsed);
                } catch (InterruptedException ie) {}
            }
        }
    }

    /**
     * Create, realize and prefetch a player for every file with the extension
     * "wav"; other files are skipped. Errors are logged.
     */
    private void handleLoad() {
        loadRequested = 0;

        for (int j = 0; j < soundCount; j++) {

            try {
                // Without a dot, lastIndexOf gives -1 and the whole name is compared.
                int lastDot = filenames[j].lastIndexOf('.');
                String ext = filenames[j].substring(lastDot + 1);

                if (!ext.equalsIgnoreCase("wav")) {
                    // Skipped files keep a null player.
                    continue;
                }

                InputStream is = getClass().getResourceAsStream(baseUrl + filenames[j]);
                mediaPlayers[j] = Manager.createPlayer(is, MIME_TYPES[0]);
                if (loopCounts != null) {
                    // A loop count of -1 makes the player repeat until stopped.
                    mediaPlayers[j].setLoopCount(loopCounts[j]);
                }
                // Realizing and prefetching here means later start calls do not wait for loading.
                mediaPlayers[j].realize();
                mediaPlayers[j].prefetch();

            } catch (IOException ioe) {
                System.err.println("Failed loading sound! " + ioe);
            } catch (MediaException mie) {
                System.err.println("Failed loading sound! " + mie);
            }
        }

        // All files processed -- mark the players as ready
        loadState = 1;
    }

    /**
     * Stop playback of sound {@code index}.
     *
     * @param index index into {@code filenames}
     */
    private static synchronized void stopSound(int index) {
        try {
            mediaPlayers[index].stop();
        } catch (MediaException mie) {
            System.err.println("Failed stopping sound! " + mie);
        }
    }

    /**
     * Start playback of sound {@code index} at its current media time.
     *
     * @param index index into {@code filenames}
     */
    private static synchronized void playSound(int index) {
        try {
            mediaPlayers[index].start();
        } catch (MediaException mie) {
            System.err.println("Failed playing sound! " + mie);
        }
    }

    /**
     * Set the media time of sound {@code index}.
     *
     * @param index index into {@code filenames}
     */
    private static synchronized void setMediaTime(int index, long mediaTime) {
        try {
            mediaPlayers[index].setMediaTime(mediaTime);
        } catch (MediaException mie) {
            System.err.println("Failed setting media time! " + mie);
        }
    }

    /**
     * Restart playback of sound {@code index} from time zero.
     *
     * @param index index into {@code filenames}
     */
    private static synchronized void restartSound(int index) {
        // Stopping and rewinding first makes a repeated play restart the sound instead of leaving
        // an already running player unchanged.
        stopAndRewind(index);
        playSound(index);
    }

    /** Clear the load request, stop sound {@code index} and rewind it to time zero. */
    private static synchronized void stopAndRewind(int index) {
        loadRequested = 0;

        stopSound(index);
        setMediaTime(index, 0L);
    }

    /**
     * Stop the thread loop, close all players and release the queue.
     */
    public static synchronized void release() {
        // The thread loop ends at its next check of running.
        running = false;
        loadRequested = 0;
        for (int i = 0; i < soundCount; i++) {
            // A file that was skipped or failed to load has no player.
            if (mediaPlayers[i] != null) {
                stopSound(i);
                mediaPlayers[i].close();
            }
            mediaPlayers[i] = null;
        }
        mediaPlayers = null;
        commandQueue.clear();
        commandQueue = null;
    }

    // ================================================================================
    // Public API
    // ================================================================================

    /**
     * Enable or disable playing of sounds.
     *
     * @param enabled true to allow sound, false to ignore play commands
     */
    public static void setEnabled(boolean enabled) {
        soundEnabled = enabled;
    }

    /**
     * Set the sound files and request their loading by the thread.
     *
     * @param baseUrl    path prefix
     * @param filenames  file names
     * @param loopCounts loop count per file, may be {@code null}
     */
    public static void configure(String baseUrl, String[] filenames, int[] loopCounts) {
        soundCount = filenames.length;
        // The player array is allocated here, but the players are created by the thread in
        // handleLoad.
        mediaPlayers = new Player[soundCount];
        SoundThread.baseUrl = baseUrl;
        SoundThread.filenames = filenames;
        SoundThread.loopCounts = loopCounts;
        // This is set last, after the fields above, because it is the signal the thread checks
        // before reading them.
        loadRequested = 1;  // signal the thread to load
    }

    /**
     * Queue a command to restart sound {@code index} from time zero.
     * Ignored while the players are not loaded or sound is disabled.
     *
     * @param index index into {@code filenames}
     */
    public static synchronized void playEffect(int index) {
        if (loadState != 1) {
            return;
        }
        if (!soundEnabled) {
            return;
        }

        commandQueue.push(new int[] {cmdPlaySoundEffect, index});
    }

    /**
     * Queue a command to stop sound {@code index} and rewind it.
     * Ignored while the players are not loaded.
     *
     * @param index index into {@code filenames}
     */
    public static synchronized void stopEffect(int index) {
        // This is not gated by soundEnabled, so sounds can still be stopped after sound is turned
        // off.
        if (loadState != 1) {
            return;
        }

        commandQueue.push(new int[] {cmdStopAndRewind, index});
    }
}
