/** Screen 10: enters the last game's level and score in the table and lists it. */
public final class HighScoreScreen implements Screen {

    private final ScreenManager stateHolder;
    private final GameSession session;

    public HighScoreScreen(ScreenManager stateHolder, GameSession session) {
        this.stateHolder = stateHolder;
        this.session = session;
    }

    public void onStateChanged() {
        SoftKeys.repaint = true;
        // Each time this screen is entered, it tries to add the current level and the static
        // score.
        session.addHighScore(LevelPlayScreen.levelNumber, Player.score);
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
        canvas.fillRect(0, 0, 176, 208);
        session.mainFont.drawAnchored(canvas, 88, 20, "HIGH SCORES", (byte) 1);
        int y = 30 + session.mainFont.height;
        // Stops at the first score of 0. Empty slots hold 0 and the table is sorted, so only real
        // entries are listed.
        for (int i = 0; i < session.scores.length && session.scores[i] > 0; i++, y += session.smallFont.height + 6) {
            session.smallFont.drawString(canvas, 20, y, (i + 1) + ".");
            session.smallFont.drawString(canvas, 44, y, "LEVEL " + session.levels[i]);
            // Anchor 8 is Graphics.RIGHT, which right-aligns scores at x 156. Anchor 1, used for
            // the title, centres it.
            session.smallFont.drawAnchored(canvas, 156, y, "" + session.scores[i], (byte) 8);
        }
        SoftKeys.draw(canvas, null, "NEXT");
    }

    public void keyPressed(int key) {
        // Key -7 goes back to the menu (screen 3). It is the same key PauseScreen takes for
        // RESUME.
        if (key == -7) {
            stateHolder.showScreen((byte) 3);
        }
    }

    public void keyReleased(int key) {
    }
}
