/*
 * Plays whole levels through the cop fight with the real screens, then checks the cops' defeat,
 * their shared health and the end after level ten.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CopTest {

    /**
     * Ticks one at a time until the phase matches and fails after 200 ticks, so a phase that never
     * comes fails the test instead of looping forever.
     */
    private static void until(ScreenManager manager, LevelPlayScreen play, int phase) throws Exception {
        for (int i = 0; (byte) Support.get(play, "phase") != phase; i++) {
            assertTrue(i < 200, "phase " + phase + " not reached");
            Support.tick(manager, 1);
        }
    }

    /** From the curtain close (phase 5) to the cop fight (phase 4) through the warning pan. */
    private static Cop[] fight(ScreenManager manager, LevelPlayScreen play) throws Exception {
        until(manager, play, 2);
        // With no distance left and every hazard in state 10, one tick takes the play from phase 2
        // to phase 3.
        Player.distanceLeft = 0;
        for (Obstacle h : (Obstacle[]) Support.get(play, "hazards")) {
            h.setState((byte) 10);
        }
        Support.tick(manager, 1);
        assertEquals((byte) 3, Support.get(play, "phase"));
        until(manager, play, 10);
        until(manager, play, 4);
        return (Cop[]) Support.get(play, "cops");
    }

    @Test
    void defeatingTheCopsClearsLevelsAndLevelTenShowsTheEndScreen() throws Exception {
        ScreenManager manager = Support.start(true);
        Support.press(manager, -5);
        LevelPlayScreen play = (LevelPlayScreen) manager.current;
        GameSession session = (GameSession) Support.get(play, "session");
        LevelPlayScreen.levelNumber = 2;
        Cop[] cops = fight(manager, play);
        // 60 damage leaves cop 0 in state 0; the next 40 makes 100, which defeats it for 1000
        // points and state 3.
        cops[0].hit(cops[0].x, cops[0].y, 60);
        assertEquals(0, cops[0].state);
        cops[0].hit(cops[0].x, cops[0].y, 40);
        assertEquals(1000, Player.score);
        assertEquals(3, cops[0].state);
        Support.tick(manager, 1);
        assertEquals((byte) 12, Support.get(play, "phase"));
        until(manager, play, 5);
        assertEquals(6, cops[0].state);
        assertEquals(3, LevelPlayScreen.levelNumber);
        assertEquals(3, session.savedLevel);

        // Level 3: the pair shares the health and is ended by the screen.
        cops = fight(manager, play);
        assertEquals(2, cops.length);
        // One hit of 100 on the second cop of the pair puts both cops in state 36 after a tick,
        // because they share one health.
        cops[1].hit(0, 0, 100);
        assertEquals(0, cops[1].state);
        Support.tick(manager, 1);
        assertEquals(36, cops[0].state);
        assertEquals(36, cops[1].state);
        until(manager, play, 5);
        assertEquals(19, cops[0].state);
        assertEquals(19, cops[1].state);
        assertEquals(4, LevelPlayScreen.levelNumber);

        // Level 10 goes through phases 11 and 8; pressing -7 there returns to phase 5 with level
        // 11 current and saved.
        LevelPlayScreen.levelNumber = 10;
        cops = fight(manager, play);
        cops[0].hit(0, 0, 100);
        until(manager, play, 11);
        until(manager, play, 8);
        Support.press(manager, -7);
        until(manager, play, 5);
        assertEquals(11, LevelPlayScreen.levelNumber);
        assertEquals(11, session.savedLevel);
    }
}
