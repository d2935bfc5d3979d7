import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** The soft key labels in the bottom corners, and the flag that clears the screen on the next paint. */
public final class SoftKeys {

    public static boolean repaint;
    private static final GameFont font = new GameFont(Font.SIZE_SMALL);

    public static void draw(Painter canvas, String left, String right) {
        if (left != null) {
            font.drawString(canvas, 2, 206 - font.height, left);
        }
        if (right != null) {
            font.drawAnchored(canvas, 174, 206 - font.height, right, (byte) Graphics.RIGHT);
        }
    }
}
