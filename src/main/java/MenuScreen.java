/** Screen 3: Resume, New game, Continue and Exit. */
public final class MenuScreen implements Screen {

    private final ScreenManager stateHolder;
    private final GameSession session;
    /**
     * Four slots fit the most items the menu can hold: Resume, New game, Continue and Exit.
     */
    private final String[] items = new String[4];
    // The mode each item sets before the play screen is shown; -1 is Exit.
    private final byte[] modes = new byte[4];
    private byte count;
    private byte choice;

    public MenuScreen(ScreenManager stateHolder, GameSession session) {
        this.stateHolder = stateHolder;
        this.session = session;
    }

    public void onStateChanged() {
        SoftKeys.repaint = true;
        count = 0;
        // The list is rebuilt and the highlight returns to the first item on every entry.
        choice = 0;
        // Resume appears only while the manager's mode is 1. Choosing it sets mode 2, New game
        // sets 0, and Continue sets 3.
        if (stateHolder.mode == 1) {
            add("Resume", 2);
        }
        add("New game", 0);
        if (session.savedLevel > 1) {
            add("Continue", 3);
        }
        add("Exit", -1);
    }

    private void add(String item, int mode) {
        items[count] = item;
        modes[count++] = (byte) mode;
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
        int lineHeight = session.mainFont.height + 6;
        // Centres the block on y 104, half the screen height. Three items 20 pixels high start at
        // y 74.
        int y = 104 - count * lineHeight / 2;
        for (int i = 0; i < count; i++, y += lineHeight) {
            if (i == choice) {
                canvas.setColor(4210752);
                // The highlight bar starts 3 pixels above the text and spans x 20..155.
                canvas.fillRect(20, y - 3, 136, lineHeight);
            }
            session.mainFont.drawAnchored(canvas, 88, y, items[i], (byte) 1);
        }
        SoftKeys.draw(canvas, "SELECT", null);
    }

    public void keyPressed(int key) {
        if (key == -1 || key == '2') {
            // Adding count - 1 before the modulo wraps upward without going negative. Choice 0 of
            // 3 becomes 2.
            choice = (byte) ((choice + count - 1) % count);
        } else if (key == -2 || key == '8') {
            choice = (byte) ((choice + 1) % count);
        } else if (key == -5 || key == '5' || key == -6) {
            // FIRE, '5' or the left soft key selects. Exit's negative mode quits; any other mode
            // is stored, then play (screen 7) is shown.
            if (modes[choice] < 0) {
                stateHolder.exit();
            } else {
                stateHolder.mode = modes[choice];
                stateHolder.showScreen((byte) 7);
            }
        }
    }

    public void keyReleased(int key) {
    }
}
