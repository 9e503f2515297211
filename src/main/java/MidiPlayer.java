/*
 * Loads MIDI resources into a static player table, plays them with a loop count and stops them,
 * keeping the index and path last used so replayLast can rebuild and restart the same track.
 * loadTrack must run before playTrack for an index, because playTrack does nothing while that slot
 * is null or closed. Volume and the listener are shared static settings applied to each new
 * player, and currentPlayerIndex tells stopCurrentPlayer which slot to close.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer {
    private static int volumeLevel = 99;
    private int lastPlayedIndex;
    private int lastLoopCount;
    private String lastResourcePath;
    private static int currentPlayerIndex;
    /**
     * Holds one slot, so 0 is the only trackIndex that does not throw
     * ArrayIndexOutOfBoundsException.
     */
    private static Player[] players = new Player[1];
    private static int playerCount = 34;
    private static PlayerListener playerListener = null;
    private static VolumeControl volumeControl;
    
    /**
     * Reloads from lastResourcePath before playing, because stopCurrentPlayer may have closed the
     * player since it last played.
     */
    public final void replayLast() {
        loadTrack(this.lastPlayedIndex, this.lastResourcePath);
        playTrack(this.lastPlayedIndex, this.lastLoopCount);
    }

    public static void stopPlayback() {
        stopAllPlayers();
    }

    public final void loadTrack(int trackIndex, String midFile) {
        if (players[trackIndex] != null && players[trackIndex].getState() != Player.CLOSED) {
            players[trackIndex].close();
        }
        boolean success = false;
        // Retries until createPlayer succeeds, so a resource that always fails keeps this loop
        // running.
        while (!success) {
            success = true;
            try {
                players[trackIndex] = Manager.createPlayer(getClass().getResourceAsStream(midFile), "audio/midi");
                
                if (playerListener != null) {
                    players[trackIndex].addPlayerListener(playerListener);
                }
            } catch (Exception e) {
                System.out.println(e + "");
            }
        }
        try {
            players[trackIndex].realize();
        } catch (Exception error) {
            error.printStackTrace();
        }
        
        try {
            volumeControl = (VolumeControl) players[trackIndex].getControl("VolumeControl");
        } catch (Exception error) {
            // No player, or one that is closed or not realized, has no control.
            volumeControl = null;
        }
        // Caps the stored level at 99, so 120 becomes 99, and saves it only when the player
        // exposes a VolumeControl.
        int vol = volumeLevel;
        if (vol > 99) {
            vol = 99;
        }
        if (volumeControl != null) {
            volumeLevel = vol;
            volumeControl.setLevel(vol);
        }
        this.lastResourcePath = midFile;
    }

    public final void playTrack(int trackIndex, int repeat) {
        // Repeats the whole start sequence, logging each exception, until the player reports
        // STARTED; a missing or closed player is left as it is.
        while (players[trackIndex] != null && players[trackIndex].getState() != Player.STARTED
                && players[trackIndex].getState() != Player.CLOSED) {
            try {
                // Switching tracks closes the old current player first; a failure of this inner
                // prefetch is ignored because the prefetch after it tries again.
                if (trackIndex != currentPlayerIndex) {
                    stopCurrentPlayer();
                    try {
                        players[trackIndex].prefetch();
                    } catch (Exception ignored) {
                    }
                }
                players[trackIndex].prefetch();
                
                // a loop count of 0 means "loop forever"
                if (repeat == 0) {
                    repeat = -1;
                }
                
                players[trackIndex].setLoopCount(repeat);
                players[trackIndex].start();
                currentPlayerIndex = trackIndex;
            } catch (Exception e) {
                System.out.println(e + "");
                e.printStackTrace();
            }
        }
        this.lastPlayedIndex = trackIndex;
        // Records -1 rather than 0 when the caller asked for endless looping, so replayLast passes
        // -1 on.
        this.lastLoopCount = repeat;
    }

    public static final void stopCurrentPlayer() {
        int playerIndex = currentPlayerIndex;
        if (players[playerIndex] != null) {
            // Retries stop, deallocate and close until the player reports CLOSED; the closed
            // player stays in its slot.
            while (players[playerIndex].getState() != Player.CLOSED) {
                try {
                    players[playerIndex].stop();
                    players[playerIndex].deallocate();
                    players[playerIndex].close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static final void stopAllPlayers() {
        // Each call targets currentPlayerIndex, so every pass closes the same slot.
        for (int i = 0; i < playerCount; i++) {
            stopCurrentPlayer();
        }
    }

    public static void setPlayerListener(PlayerListener listener) {
        playerListener = listener;
    }
}
