/** One screen of the game; ScreenManager hands it the ticks, the paints and the keys. */
public interface Screen {

    void onStateChanged();

    void updatePlayer();

    void startLevel();

    void onPause();

    void updateFrame();

    void renderFrame(Painter canvas);

    void handleSoftKey(int key);

    void handleKey(int key);
}
