/*
 * Checks that pausing the MIDlet closes the first MIDI player, that only key 5 ends the pause and
 * restarts the music, and that playTrack without a reload leaves a closed player closed.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

public class MusicTest extends MidletHarness {
    private static int musicState() throws Exception {
        return ((Player[]) get("MidiPlayer", "players"))[0].getState();
    }

    @Test(timeout = 30000)
    public void pauseStopsTheMusicAndFiveResumes() throws Exception {
        waitFor(() -> musicState() == Player.STARTED);
        midlet.getClass().getMethod("pauseApp").invoke(midlet);
        // While paused, tick stops playback on every pass, so the player closes within a pass or
        // two.
        waitFor(() -> musicState() == Player.CLOSED);
        // While paused, other keys don't move the screen on.
        press(RIGHT_SOFT);
        assertEquals(START, get(canvas, "screen"));
        assertEquals(Boolean.TRUE, get("EventLoopCanvas", "paused"));
        press(Canvas.KEY_NUM5);
        assertEquals(Boolean.FALSE, get("EventLoopCanvas", "paused"));
        assertEquals(START, get(canvas, "screen"));
        waitFor(() -> musicState() == Player.STARTED);

        // Played again with no reload, a stopped track stays stopped and the call returns.
        Object music = get(canvas, "music");
        // stopPlayback is static, hence the null target.
        music.getClass().getMethod("stopPlayback").invoke(null);
        music.getClass().getMethod("playTrack", int.class, int.class).invoke(music, 0, 0);
        assertEquals(Player.CLOSED, musicState());
    }
}
