/** Screen 6: the game is paused; the right soft key resumes it. */
public final class PauseScreen implements Screen {

    private final ScreenManager stateHolder;
    private final GameSession session;

    public PauseScreen(ScreenManager stateHolder, GameSession session) {
        this.stateHolder = stateHolder;
        this.session = session;
    }

    public void onStateChanged() {
        // Each screen raises SoftKeys.repaint when entered.
        SoftKeys.repaint = true;
    }

    public void onLeave() {
    }

    public void hideNotify() {
    }

    public void showNotify() {
    }

    public void updateFrame() {
    }

    public void renderFrame(Painter canvas) {
        canvas.setColor(0);
        // Clears the full 176x208 screen to black.
        canvas.fillRect(0, 0, 176, 208);
        session.mainFont.drawAnchored(canvas, 88, 96, "PAUSED", (byte) 1);
        SoftKeys.draw(canvas, null, "RESUME");
    }

    public void keyPressed(int key) {
        // Key -7 sets mode 2, the same mode the menu's Resume sets, then shows the play screen
        // (7).
        if (key == -7) {
            stateHolder.mode = 2;
            stateHolder.showScreen((byte) 7);
        }
    }

    public void keyReleased(int key) {
    }
}
