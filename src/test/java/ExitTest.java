/*
 * Checks the exit prompt: -7 opens it from the start screen and cancels it again, while -6
 * confirms, closing the first MIDI player and ending the MIDlet.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends MidletHarness {
    @Test
    public void noReturnsAndYesEndsTheMidlet() throws Exception {
        press(RIGHT_SOFT);
        assertEquals(3, get(canvas, "screen"));
        press(RIGHT_SOFT);
        assertEquals(START, get(canvas, "screen"));
        press(RIGHT_SOFT);
        press(LEFT_SOFT);
        assertEquals(4, get(canvas, "screen"));
        assertEquals(Player.CLOSED, ((Player[]) get("MidiPlayer", "players"))[0].getState());
        waitFor(() -> MIDletBridge.getMIDletContext(midlet) == null);
    }
}
