/**
 * Size tables of the images and frames. The game ships no art: each image and frame is drawn as a
 * blank placeholder of its table size, a grey box with a 1-pixel outline.
 */
public final class Assets {

    public static final short[] widths = new short[46];
    public static final short[] heights = new short[46];
    public static final short[] frameWidths = new short[95];
    public static final short[] partHeights = new short[95];
    public static final short[] boxWidths = new short[95];
    public static final short[] pivotX = new short[95];

    static {
        image(14, 176, 24); // warning band
        image(15, 120, 34); // energy bar: bar at rows 23..33, its end at x 104..115
        image(16, 44, 50); // sky tiles; 44 divides 176
        image(43, 44, 50);
        image(44, 44, 50);
        image(45, 44, 50);
        image(17, 176, 121); // ground strips, from the sky's end at y 87 to the bottom
        image(18, 176, 121);
        image(19, 176, 121);
        image(20, 176, 121);
        image(39, 176, 100); // arrest picture
        image(40, 176, 100); // "The Earth is mine!" picture
        frame(8, 10, 8); // low energy mark
        frame(10, 8, 14); // energy icon
        frame(11, 176, 16); // curtain
        frame(12, 176, 12); // curtain edge
        frame(16, 32, 14); // hazard kinds 0, 1, 2
        frame(17, 40, 18);
        frame(18, 44, 20);
        frame(20, 10, 16); // creature kinds 0, 1, 2
        frame(21, 10, 18);
        frame(22, 16, 10);
        frame(24, 14, 24); // hazard kinds 3, 4, 8, 9
        frame(25, 16, 20);
        frame(26, 10, 10);
        frame(27, 12, 12);
        frame(28, 28, 20); // player
        frame(29, 12, 4); // beam
        frame(30, 30, 16); // hazard kind 5
        frame(31, 4, 4); // shot
        frame(32, 3, 3); // debris
        frame(33, 24, 26); // cop types 0..3
        frame(34, 28, 20);
        frame(35, 24, 22);
        frame(36, 30, 18);
        frame(57, 48, 20); // hazard kind 7, the leader
        frame(89, 28, 16); // hazard kind 6; its width is also the id of the player's frame
        frame(94, 40, 8); // the leader's hatch
    }

    private static void image(int id, int w, int h) {
        widths[id] = (short) w;
        heights[id] = (short) h;
    }

    private static void frame(int id, int w, int h) {
        frameWidths[id] = (short) w;
        partHeights[id] = (short) h;
        boxWidths[id] = (short) w;
        pivotX[id] = (short) (w / 2);
    }

    /** Draws a frame top-left at x, y; transform 2 (Sprite.TRANS_MIRROR) mirrors it. */
    public static void drawImage(Painter canvas, int frame, int x, int y, int transform) {
        placeholder(canvas, frame, x, y, frameWidths[frame], partHeights[frame], transform == 2);
    }

    static void placeholder(Painter canvas, int id, int x, int y, int w, int h, boolean mirror) {
        int grey = 64 + id * 37 % 128;
        canvas.setColor(grey * 65793);
        canvas.fillRect(x, y, w, h);
        canvas.setColor((grey + 64) * 65793);
        canvas.g.drawRect(x, y, w - 1, h - 1);
        // A mark on the front edge shows which way the placeholder faces.
        canvas.fillRect(mirror ? x + w - 3 : x + 1, y + 1, 2, h - 2);
    }

    /** Boxes spanning x - w/2 .. x + w/2 and y - h .. y + d. */
    public static boolean overlaps(int x1, int y1, int w1, int h1, int d1, int x2, int y2, int w2, int h2, int d2) {
        return Math.abs(x1 - x2) <= (w1 + w2) / 2 && y1 - h1 <= y2 + d2 && y2 - h2 <= y1 + d1;
    }
}
