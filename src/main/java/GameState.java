/*
 * Loads a tagged UTF-16 help text, splits it into titles and bodies, and runs a small key-driven
 * help screen over them. The constructor calls loadHelpStrings, which reads the file through
 * loadTextFile and fills the static title and body arrays. handleKeys moves m_status through 0
 * (set up), 1 (title list), 2 (wrap the chosen body into lines), 3 (scrolling page) and 4, and
 * draw paints the list or page for the current status. The arrays and page lines are static, so
 * reset must run before another instance loads the file, or the new titles are appended to the old
 * ones.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameState implements GameConstants
{
	/**
	 * Screen state read by draw and handleKeys: 0 not yet set up, 1 title list, 2 wrap pending, 3
	 * page shown, 4 entered by the back key on the list.
	 */
	static int m_status = 0;
	static boolean m_flag = false;
	private static String[] m_menuStrings = null;
	private static String[] m_helpStrings = null;
	//lines of the page on display
	private static Vector m_strings = null;
	//set when the page starts with an image
	public static boolean m_imagePage;
	private int m_select;
	private int m_selectCount;
	/**
	 * Number of page lines visible at once; it also limits how far a text page may scroll.
	 */
	private static int m_showRows = 7;
	private Font m_stdFont = FontFactory.bodyFont;
	private int m_fontHeight = m_stdFont.getHeight();
	private int m_menuMaxWidth = 240;
	private static int m_showCol = 0;
	private static int m_fillColor = 0xff0000;
	/**
	 * Index into m_strings of the first visible page line.
	 */
	int m_index;
	private int m_lineCount;
	String m_help;
	
	public GameState()
    {
		//read help strings
        loadHelpStrings("/help.txt");
        m_status = 0;
	}
	
	/**
	 * Drops all static text so it can be collected; a new GameState must be built before
	 * handleKeys runs again, since case 0 reads m_menuStrings.length.
	 */
	public static void reset() {
		m_imagePage = false;
		m_status = 0;
		m_helpStrings = null;
		m_strings = null;
		m_menuStrings = null;
		System.gc();
	}
	
	private static String loadTextFile(String file)
	{
		// Stays null if any read fails, so callers get null rather than partial text.
		String content = null;
		StringBuffer strBuf = new StringBuffer();
		DataInputStream dis = null;
		
		try {
			dis = new DataInputStream("".getClass().getResourceAsStream(file));
			
			// The first two bytes are always consumed as the byte order mark, and any pair other
			// than 0xff 0xfe selects big endian.
			int head1 = dis.read();
			int head2 = dis.read();
			boolean isBigEnd = true;
			//byte order mark 0xff 0xfe: little endian, otherwise big endian
			if(head1 == 0xff && head2 == 0xfe)
			{
				isBigEnd = false;
			}
			int intC1 = 0, intC2 = 0;
			char c = 0;
			while(true)
			{
				// Characters are read as byte pairs until the end of the stream; for example,
				// bytes 0x41 0x00 give 'A' in little endian.
				intC1 = dis.read();
				if(intC1 < 0)
				{
					break;
				}
				intC2 = dis.read();
				
				if(isBigEnd)
				{
					//big endian
					c = (char)(((intC1 & 0xff) << 8) | (intC2 & 0xff));
				}
				else
				{
					//little endian
					c = (char)(((intC2 & 0xff) << 8) | (intC1 & 0xff));
				}
				
				//skip carriage return '\r'
				if (c != '\r')
				{
					strBuf.append(c);
				}
			}
			
			dis.close();
			dis = null;
			content = strBuf.toString();
		}
		catch (Exception e) 
		{
			if(dis != null)
			{
				try 
				{
					dis.close();
				}
				catch (Exception ex) 
				{
				}
			}
		}
		//garbage collection
		System.gc();
		return content;
	}
	
	//length of the image tags at the start of the text
	private static int countImageLength(String text) {
		// Only tags at the very start count: each pass needs "<IMG>" at index 0 of the rest, adds
		// everything up to and including "</IMG>", and cuts it off. For
		// "<IMG>a</IMG><IMG>b</IMG>x" both passes add 12, giving 24, and "x" stops the loop.
		int total = 0;
		int from = 0;
		int tagPos = 0;
		String rest = new String(text);
		while ((tagPos >= 0) 
				&& ((tagPos = rest.indexOf("<IMG>", from)) == 0)) {
			if (from < tagPos) {
				from = tagPos;
				continue;
			}
			if (from == tagPos) {
				int end = rest.indexOf("</IMG>", tagPos);
				int tagLen = "</IMG>".length();
				end += tagLen;
				total += end;
				rest = rest.substring(end);
				from = 0;
			}
		}
		return total;
	}

	private void loadHelpStrings(String file) {
		int pos = 0;
		String text = loadTextFile(file);
		//collect the titles
		while (pos >= 0) {
			// In the first pass, each <TITLE>...</TITLE> adds one title, taking the text after
			// </IMG> when an image sits inside the title; the loop ends when no further <TITLE> is
			// found.
			pos = text.indexOf("<TITLE>", pos);
			int titleEnd = text.indexOf("</TITLE>", pos);
			if (pos >= 0) {
				String title;
				int imgPos = text.indexOf("<IMG>", pos);
				if ((imgPos >= 0) && (imgPos < titleEnd)) {
					//image name, not used
					text.substring(imgPos + "<IMG>".length(), text.indexOf("</IMG>", pos
							+ "</IMG>".length()));
					title = text.substring(text.indexOf("</IMG>", imgPos) + "</IMG>".length(), titleEnd);
				} else {
					title = text.substring(pos + "<TITLE>".length(), text.indexOf("</TITLE>", titleEnd));
				}
				if (title != null) {
					if (m_menuStrings != null) {
						// The title array grows by one per title, copying the old entries, so
						// titles keep file order.
						String[] oldTitles = new String[m_menuStrings.length];
						for (int i = 0; i < m_menuStrings.length; i++) {
							oldTitles[i] = new String(m_menuStrings[i]);
						}
						m_menuStrings = null;
						m_menuStrings = new String[oldTitles.length + 1];
						for (int i = 0; i < oldTitles.length; i++) {
							m_menuStrings[i] = new String(oldTitles[i]);
						}
						m_menuStrings[oldTitles.length] = new String(title);
						System.gc();
					} else {
						m_menuStrings = new String[1];
						m_menuStrings[0] = new String(title);
					}
				}
				pos = titleEnd;
			}
		}
		//the body of each title
		m_helpStrings = new String[m_menuStrings.length];
		int from = 0;
		for (int i = 0; i < m_menuStrings.length; i++) {
			int titleEnd = text.indexOf("</TITLE>", from);
			int nextTitle = text.indexOf("<TITLE>", titleEnd);
			int formStart = text.indexOf("<FORM>", titleEnd);
			int formEnd = text.indexOf("</FORM>", titleEnd);
			if ((formStart < formEnd) && (formStart > titleEnd)
					&& ((formEnd < nextTitle && nextTitle >= 0) || nextTitle < 0)) {
				m_helpStrings[i] = text.substring(formStart + "<FORM>".length(), formEnd);
			}
			from = nextTitle;
		}
	}

	public final void draw(Graphics g) {
		switch (m_status) {
		case 1:
			drawMainList(g);
			return;

		case 3:
			drawPage(g);
			break;
		}
	}

	private void drawPage(Graphics g) {
		int top = 104;
		int rows = m_lineCount > m_showRows ? m_showRows
				: m_lineCount;
		g.setColor(0);
		for (int row = 0; row < rows; row++) {
			g.drawString((String) m_strings.elementAt(row + m_index), 2, top
					+ row * (m_fontHeight + 1), Graphics.TOP | Graphics.LEFT);
		}

		//scroll bar
		int hidden = m_lineCount - m_showRows;
		if (hidden <= 0) {
			return;
		}
		int barX = m_menuMaxWidth - 6;
		// The height is trimmed by 148 % (hidden + 1) so the track inside the bar divides evenly:
		// with 4 hidden lines, 148 % 5 = 3, barHeight is 147, and each of the 5 thumb positions is
		// 145 / 5 = 29 pixels.
		int barHeight = 150 - 148 % (hidden + 1);
		g.setColor(9, 97, 93);
		g.fillRect(barX, top, 6, barHeight);

		int thumbHeight = (barHeight - 2) / (hidden + 1);
		barX++;
		// The thumb moves one thumb height per scrolled line, so at m_index == hidden it ends at
		// the bottom of the track.
		int thumbY = top + 1 + m_index * thumbHeight;

		g.setColor(m_fillColor);
		g.fillRect(barX, thumbY, 4, thumbHeight);
	}

	private void drawMainList(Graphics g) {
		int top = 114;
		int count = m_selectCount > 4 ? 4 : m_selectCount;

		for (int row = 0; row < count; row++) {
			if (m_select == row) {
				g.setColor(m_fillColor);
			} else {
				g.setColor(0);
			}
			// Rows are centred on the list width; only the first 4 titles are drawn.
			g.drawString(m_menuStrings[row], m_menuMaxWidth >> 1, top + row
					* (m_fontHeight + 4), Graphics.HCENTER | Graphics.TOP);
		}
	}

	/**
	 * Key values are bit masks tested with &. Cases 0 and 2 ignore the key, so after status is set
	 * to 2 the wrap runs on the next call.
	 */
	public final void handleKeys(int keyPressed) {
		switch (m_status) {
		case 0:
			m_help = "帮助";
			m_select = 0;
			m_selectCount = m_menuStrings.length;
			m_status = 1;
			break;

		//title list
		case 1:
			if ((keyPressed & 0x20004) != 0) {
				m_select--;
				if (m_select < 0) {
					// The selection wraps at both ends of the title list.
					m_select = m_selectCount - 1;
				}
			} else if ((keyPressed & 0x80100) != 0) {
				m_select++;
				if (m_select > m_selectCount - 1) {
					m_select = 0;
				}
			} else if ((keyPressed & 0x300020) != 0) {
				m_status = 2;
			} else if ((keyPressed & 0x400000) != 0) {
				m_status = 4;
			}
			break;

		//split the selected help text into lines
		case 2:
			{
			m_help = m_menuStrings[m_select];
			
			Font font = m_stdFont;
			String breakChars = "";
			// Lines are wrapped to the list width less one font height.
			int width = m_menuMaxWidth - m_fontHeight;
			m_strings = null;
			m_strings = new Vector();
			String rest = m_helpStrings[m_select];
			int lastLen = 1;
			try {
				while (!rest.equals("")) {
					int imgLen = countImageLength(rest);
					// A body that begins with image tags becomes a single image line; the text
					// after it is not split, and the page may then scroll down to its last line.
					if (imgLen != 0) {
						m_strings.addElement(rest.substring(0, imgLen));
						String after;
						if ((imgLen != rest.length())
								&& ((after = rest.substring(imgLen))
								.substring(0, 1).equals("\n"))) {
							after.substring(1);
						}
						m_imagePage = true;
						break;
					}
					// A newline ends the line if the text before it is narrower than width; a
					// leading newline (end 0) yields an empty line.
					int end = rest.indexOf("\n");
					if ((end > 0)
							&& (font.stringWidth(rest.substring(0, end)) >= width)) {
						end = -1;
					}
					findBreak: {
						if (end == -1) {
							// Otherwise the longest fitting prefix is searched for, starting from
							// the previous line's length. If the rest is shorter than that and
							// fits, it is taken whole; else end steps down while too wide or up
							// while one more character still fits, stopping at the end of the
							// text.
							if(lastLen > rest.length() && font.stringWidth(rest) <= width)
							{
								end = rest.length();
							}
							else
							{
								end = lastLen < rest.length() ? lastLen : rest.length() - 1;
								int step = font.stringWidth(rest.substring(0, end)) > width ? -1 : 1;
								if (end < rest.length()) {
									while (((font.stringWidth(rest.substring(0, end)) > width)
											|| (font.stringWidth(rest.substring(0, end + 1)) <= width))
											&& ((end += step) != rest.length())) {
									}
								}
							}
							// With breakChars empty this break-character search is always
							// skipped.
							if (!breakChars.equals("")) {
								int saved = end;
								if (end < rest.length()) {
									do {
										if (breakChars.indexOf(rest.substring(end - 1, end)) != -1) {
											break findBreak;
										}
									} while (--end != 0);
									end = saved;
								}
							}
						}
					}
					// Remembered as the starting guess for the next line.
					lastLen = end;
					m_strings.addElement(rest.substring(0, end));
					if (end == rest.length()) {
						rest = "";
						continue;
					}
					rest = rest.substring(end);
					// A newline at the break is dropped so the next line doesn't start with it.
					if (rest.substring(0, 1).equals("\n")) {
						rest = rest.substring(1);
					}
				}
			} catch (Exception e) {
				// An exception stops wrapping; the lines built so far are still shown.
				System.out.println("getSubsection:" + e);
			}
			m_index = 0;
			m_lineCount = m_strings.size();
			m_status = 3;
			break;
			}

		//help page
		case 3:
			if ((keyPressed & 0x30014) != 0) {
				if (m_index > 0) {
					m_index--;
				}
			} else if ((keyPressed & 0xc0140) != 0) {
				// An image page may scroll until its last line is on top; a text page stops when
				// its last line reaches the bottom row, at m_lineCount - m_showRows.
				if ((m_imagePage) && (m_index < m_lineCount - 1)) {
					m_index++;
				} else if (m_index < m_lineCount - m_showRows) {
					m_index++;
				}
			} else if ((keyPressed & 0x400000) != 0) {
				// Back returns to the list with the previous selection and releases the page
				// lines.
				m_status = 1;
				m_strings = null;
				m_help = "帮助";
				m_imagePage = false;
				System.gc();
			}
			break;

		case 4:
			// Status stays 4, and draw paints nothing in this state.
			m_imagePage = false;
			break;
		}
	}
}
