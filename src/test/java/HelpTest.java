/*
 * Walks the help flow: key 5 opens a three-title list, and choosing a title opens its page, where
 * scrolling and -7 returns to the list. The test then edits the static page table to check how
 * long text wraps and how image tags fill a line.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.Test;

public class HelpTest extends MidletHarness {
    @Test
    public void listPageScrollBackAndReopen() throws Exception {
        press(Canvas.KEY_NUM5);
        Object help = get(canvas, "help");
        assertEquals(1, get("GameState", "m_status"));
        assertEquals(3, get(help, "m_selectCount"));
        press(((Canvas) canvas).getKeyCode(Canvas.DOWN));
        assertEquals(1, get(help, "m_select"));
        // Fire on the second title moves m_status to 3 and lays out that page.
        press(((Canvas) canvas).getKeyCode(Canvas.FIRE));
        assertEquals(3, get("GameState", "m_status"));
        assertEquals("帮助画面", get(help, "m_help"));
        assertEquals(9, get(help, "m_lineCount"));
        // Nine lines, seven rows: the page scrolls by two at the most.
        press(Canvas.KEY_NUM8);
        press(Canvas.KEY_NUM6);
        press(Canvas.KEY_NUM8);
        assertEquals(2, get(help, "m_index"));
        press(Canvas.KEY_NUM2);
        assertEquals(1, get(help, "m_index"));
        // The first -7 goes back to the list with the selection kept; the second leaves for the
        // start screen, with m_status back at 0.
        press(RIGHT_SOFT);
        assertEquals(1, get("GameState", "m_status"));
        assertEquals(1, get(help, "m_select"));
        press(RIGHT_SOFT);
        assertEquals(START, get(canvas, "screen"));
        assertEquals(0, get("GameState", "m_status"));

        press(Canvas.KEY_NUM5);
        help = get(canvas, "help");
        // reset() on leaving keeps the titles from piling up.
        assertEquals(3, get(help, "m_selectCount"));
        press(Canvas.KEY_NUM2);
        assertEquals(2, get(help, "m_select"));
        // Twice the page, with no line ends, is too wide for one line in any font.
        String[] pages = (String[]) get("GameState", "m_helpStrings");
        // The page table is changed in place, so the next key 5 lays out this doubled text.
        String text = pages[2].replace("\n", "");
        pages[2] = text + text;
        press(Canvas.KEY_NUM5);
        Vector lines = (Vector) get("GameState", "m_strings");
        assertTrue(lines.size() > 1);
        Font font = (Font) get("FontFactory", "bodyFont");
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            // Every wrapped line fits in 240 pixels, and the joined lines equal the input, so
            // wrapping neither drops nor adds characters.
            assertTrue(font.stringWidth((String) lines.elementAt(i)) <= 240);
            joined.append(lines.elementAt(i));
        }
        assertEquals(text + text, joined.toString());

        // Image tags at the start of a page make its one line.
        press(RIGHT_SOFT);
        // The text after the newline is left out of the layout, and only the tag line counts.
        pages[2] = "<IMG>a</IMG><IMG>bbb</IMG>\n" + text;
        press(Canvas.KEY_NUM5);
        assertEquals(1, get(help, "m_lineCount"));
        assertEquals("<IMG>a</IMG><IMG>bbb</IMG>", ((Vector) get("GameState", "m_strings")).elementAt(0));
    }
}
