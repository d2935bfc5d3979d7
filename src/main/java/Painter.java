import javax.microedition.lcdui.Graphics;

/** Wraps the Graphics of one paint of the 176x208 screen. */
public final class Painter {

    final Graphics g;

    Painter(Graphics g) {
        this.g = g;
    }

    public void setColor(int rgb) {
        g.setColor(rgb);
    }

    public void fillRect(int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    public void resetClip() {
        g.setClip(0, 0, 176, 208);
    }

    public void drawImage(int image, int x, int y) {
        Assets.placeholder(this, image, x, y, Assets.widths[image], Assets.heights[image], false);
    }

    /** Clips to x, y, w, h and draws the image at x + dx, y + dy; the clip stays set. */
    public void drawRegion(int image, int x, int y, int w, int h, int dx, int dy) {
        g.setClip(x, y, w, h);
        drawImage(image, x + dx, y + dy);
    }
}
