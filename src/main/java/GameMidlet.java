import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The start: builds the session, the manager and the screens, and opens on the menu. */
public final class GameMidlet extends MIDlet {

    private ScreenManager manager;

    protected void startApp() {
        if (manager == null) {
            GameSession session = new GameSession();
            manager = new ScreenManager(this);
            manager.screens[3] = new MenuScreen(manager, session);
            manager.screens[6] = new PauseScreen(manager, session);
            // 7 is the play screen's id.
            manager.screens[7] = new LevelPlayScreen(manager, session);
            manager.screens[10] = new HighScoreScreen(manager, session);
            manager.showScreen((byte) 3);
            Display.getDisplay(this).setCurrent(manager);
            new Thread(manager).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        manager.running = false;
        Sound.stopAll();
    }
}
