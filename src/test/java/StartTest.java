/*
 * Checks the start menu, a new game reaching play, and GameSession keeping the saved level and a
 * five-entry score table in the emulator's record store.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void startsOnTheMenuAndNewGameReachesPlay() throws Exception {
        ScreenManager manager = Support.start(true);
        assertTrue(manager.current instanceof MenuScreen);
        // A fresh store has no save, so the four-slot item array holds only New game and Exit.
        assertArrayEquals(new String[]{"New game", "Exit", null, null}, (String[]) Support.get(manager.current, "items"));
        Support.press(manager, -5);
        LevelPlayScreen play = (LevelPlayScreen) manager.current;
        assertEquals((byte) 5, Support.get(play, "phase"));
        Support.tick(manager, 8 + 72 + 6);
        assertEquals((byte) 2, Support.get(play, "phase"));
        assertEquals(1, LevelPlayScreen.levelNumber);
        assertEquals(100, Player.energy);
    }

    @Test
    void sessionSavesLevelAndTableInScoreOrder() throws Exception {
        Support.start(true);
        GameSession session = new GameSession();
        assertEquals(1, session.savedLevel);
        // With the table empty, a score of 0 does not count as a high score.
        assertFalse(session.isHighScore((byte) 1, 0));
        session.savedLevel = 4;
        // Six scores are added; a new GameSession reads back the five highest in falling order
        // with their levels, so 100 drops out.
        for (int score = 100; score <= 600; score += 100) {
            session.addHighScore((byte) (score / 100), score);
        }
        session = new GameSession();
        assertEquals(4, session.savedLevel);
        assertArrayEquals(new int[]{600, 500, 400, 300, 200}, session.scores);
        assertArrayEquals(new byte[]{6, 5, 4, 3, 2}, session.levels);
        // The lowest kept score is 200, so only a score above 200 qualifies.
        assertFalse(session.isHighScore((byte) 1, 200));
        assertTrue(session.isHighScore((byte) 1, 201));
    }

    @Test
    void continueStartsAtTheSavedLevel() throws Exception {
        ScreenManager manager = Support.start(true);
        GameSession session = (GameSession) Support.get(manager.current, "session");
        session.savedLevel = 4;
        session.save();
        // start(false) keeps the store, so the saved level 4 adds Continue as the second item; -2
        // moves to it before -5 picks it.
        manager = Support.start(false);
        Support.press(manager, -2);
        assertEquals("Continue", ((String[]) Support.get(manager.current, "items"))[1]);
        Support.press(manager, -5);
        Support.tick(manager, 8 + 72 + 6);
        assertEquals((byte) 2, Support.get(manager.current, "phase"));
        assertEquals(4, LevelPlayScreen.levelNumber);
    }
}
