/*
 * Holds one shared plain, medium-size system font for drawing and measuring text.
 */
import javax.microedition.lcdui.Font;

public final class FontFactory {
    public static Font bodyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
}
