/*
 * Tests moving between the play, pause, menu and high score screens. play() starts a new game and
 * ticks 86 times to reach phase 2.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ScreensTest {

    private static ScreenManager play() throws Exception {
        ScreenManager manager = Support.start(true);
        Support.press(manager, -5);
        Support.tick(manager, 8 + 72 + 6);
        return manager;
    }

    @Test
    void pauseAndMenuResumeTheSameGame() throws Exception {
        ScreenManager manager = play();
        Screen play = manager.current;
        Player.score = 1234;
        // -7 pauses and a second -7 resumes the same screen object. -6 opens the menu, whose first
        // item is Resume, and -5 returns to the same game with its score and level kept.
        Support.press(manager, -7);
        assertTrue(manager.current instanceof PauseScreen);
        Support.press(manager, -7);
        assertSame(play, manager.current);
        assertEquals(0, manager.mode);
        Support.press(manager, -6);
        assertEquals("Resume", ((String[]) Support.get(manager.current, "items"))[0]);
        Support.press(manager, -5);
        assertSame(play, manager.current);
        assertEquals((byte) 2, Support.get(play, "phase"));
        assertEquals(1234, Player.score);
        assertEquals(1, LevelPlayScreen.levelNumber);
    }

    @Test
    void arrestWithAHighScoreIsEnteredAndSaved() throws Exception {
        ScreenManager manager = play();
        Screen play = manager.current;
        Player.score = 0;
        // Phase 9 with stateTimer 80 leaves play on the next tick; with a score of 0 it goes to
        // the menu.
        Support.set(play, "phase", (byte) 9);
        Support.set(play, "stateTimer", 80);
        Support.tick(manager, 1);
        assertTrue(manager.current instanceof MenuScreen);

        // Screen 7 is shown and ticked through its 86-tick opening before the second arrest is
        // forced.
        manager.showScreen((byte) 7);
        Support.tick(manager, 8 + 72 + 6);
        Player.score = 500;
        Support.set(play, "phase", (byte) 9);
        // stateTimer 79 then the -7 press and one tick bring the high score screen; the score of
        // 500 is saved and read back by a new GameSession.
        Support.set(play, "stateTimer", 79);
        Support.press(manager, -7);
        Support.tick(manager, 1);
        assertTrue(manager.current instanceof HighScoreScreen);
        assertEquals(500, new GameSession().scores[0]);
        Support.press(manager, -7);
        assertTrue(manager.current instanceof MenuScreen);
    }
}
