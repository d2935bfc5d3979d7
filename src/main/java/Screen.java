/** One screen of the game; ScreenManager hands it the ticks, the paints and the keys. */
public interface Screen {

    void onStateChanged();

    void onLeave();

    void hideNotify();

    void showNotify();

    void updateFrame();

    void renderFrame(Painter canvas);

    void keyPressed(int key);

    void keyReleased(int key);
}
