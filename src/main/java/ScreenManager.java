/*
 * Runs the game loop on one Canvas. A thread in run ticks the current screen under the object's
 * lock, asks for a repaint, then sleeps so that each pass takes about 66 ms. Paint, key and
 * visibility events take the same lock and pass on to the current screen, so they never overlap a
 * tick. showScreen calls onLeave on the old screen, takes the new one from the screens array and
 * calls its onStateChanged.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** The one Canvas of the game: ticks the current screen about 15 times a second and paints it. */
public final class ScreenManager extends Canvas implements Runnable {

    public byte mode;
    final Screen[] screens = new Screen[11];
    Screen current;
    private final GameMidlet midlet;
    /**
     * Cleared to stop run after the pass it is in.
     */
    boolean running = true;

    ScreenManager(GameMidlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
    }

    public synchronized void showScreen(byte id) {
        if (current != null) {
            current.onLeave();
        }
        current = screens[id];
        current.onStateChanged();
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            synchronized (this) {
                current.updateFrame();
            }
            repaint();
            try {
                // Sleeps the rest of 66 ms but never less than 10: a 20 ms tick sleeps 46, and a
                // 70 ms tick sleeps 10.
                Thread.sleep(Math.max(10, 66 - (System.currentTimeMillis() - start)));
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    protected synchronized void paint(Graphics g) {
        Painter canvas = new Painter(g);
        canvas.resetClip();
        // When the flag is set, the whole 176x208 area is filled with color 0 once before the
        // screen draws, and the flag is cleared.
        if (SoftKeys.repaint) {
            canvas.setColor(0);
            canvas.fillRect(0, 0, 176, 208);
            SoftKeys.repaint = false;
        }
        current.renderFrame(canvas);
    }

    protected synchronized void keyPressed(int key) {
        current.keyPressed(key);
    }

    protected synchronized void keyReleased(int key) {
        current.keyReleased(key);
    }

    protected synchronized void hideNotify() {
        current.hideNotify();
    }

    protected synchronized void showNotify() {
        current.showNotify();
    }

    void exit() {
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
    }
}
