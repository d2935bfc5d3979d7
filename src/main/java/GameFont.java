/*
 * Wraps one bold proportional device font of a chosen size. Every draw resets the clip to the full
 * 176x208 screen, sets white, and anchors the text at its top with the caller's horizontal anchor.
 * The clip reset matters because Painter.drawRegion leaves its clip set.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** A device font that draws white text on the whole screen, whatever clip was left set. */
public final class GameFont {

    private final Font font;
    public final int height;

    GameFont(int size) {
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, size);
        height = font.getHeight();
    }

    public int stringWidth(String text) {
        return font.stringWidth(text);
    }

    public void drawString(Painter canvas, int x, int y, String text) {
        drawAnchored(canvas, x, y, text, (byte) Graphics.LEFT);
    }

    public void drawAnchored(Painter canvas, int x, int y, String text, byte anchor) {
        canvas.resetClip();
        canvas.g.setFont(font);
        canvas.setColor(16777215);
        canvas.g.drawString(text, x, y, Graphics.TOP | anchor);
    }
}
