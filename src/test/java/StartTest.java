import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void startsOnTheMenuAndNewGameReachesPlay() throws Exception {
        ScreenManager manager = Support.start(true);
        assertTrue(manager.current instanceof MenuScreen);
        assertArrayEquals(new String[]{"New game", "Exit", null, null}, (String[]) Support.get(manager.current, "items"));
        Support.press(manager, -5);
        LevelPlayScreen play = (LevelPlayScreen) manager.current;
        assertEquals((byte) 5, Support.get(play, "phase"));
        Support.tick(manager, 8 + 72 + 6);
        assertEquals((byte) 2, Support.get(play, "phase"));
        assertEquals(1, LevelPlayScreen.levelNumber);
        assertEquals(100, Player.energy);
    }
}
