import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends MidletHarness {
    @Test
    public void canvasIsShownAndStartScreenFollowsLoading() throws Exception {
        assertEquals("SoccerCanvas", canvas.getClass().getName());
        assertTrue(canvas.isShown());
        // The harness waited for the start screen; it comes only once LoadState is done.
        assertEquals(Boolean.TRUE, get(canvas, "loaded"));
    }
}
