/*
 * Tests hazards inside a running level 1. play starts a new game, ticks past the opening and swaps
 * in the test's own hazards, so each test sets kinds, positions and states by hand and reads the
 * results back. h builds one hazard from its kind, position, x limits, speed and starting state.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ObstacleTest {

    ScreenManager m;
    LevelPlayScreen play;
    Player p;

    /** Level 1 in play (no leader, no trio) with the given hazards; the player hovers at 704, 54. */
    void play(Obstacle[] hazards) throws Exception {
        m = Support.start(true);
        Support.press(m, -5);
        // 86 ticks is 8 + 72 + 6, the span that StartTest shows reaching phase 2.
        Support.tick(m, 86);
        play = (LevelPlayScreen) m.current;
        p = (Player) Support.get(play, "player");
        // Replacing the hazards array keeps the level's own hazards out of the test.
        Support.set(play, "hazards", hazards);
    }

    static Obstacle h(int kind, int x, int y, int minX, int maxX, int speed, int state) {
        Obstacle o = new Obstacle((byte) kind);
        o.place(x, y, minX, maxX, (byte) speed, (byte) 0);
        o.setState((byte) state);
        return o;
    }

    @Test
    void thrownWreckExplodesAnotherThenLiesAndIsFreedAndPlacedAgain() throws Exception {
        // A thrown wreck in state 8 at speed 4 reaches the car at 690 within 12 ticks; the car
        // explodes (state 8, stage 1) and scores 200.
        Obstacle thrown = h(0, 640, 190, -32, 1440, 4, 8);
        Obstacle car = h(1, 690, 204, -40, 1448, -1, 0);
        play(new Obstacle[]{thrown, car});
        Support.tick(m, 12);
        assertEquals(8, car.state);
        assertEquals(1, car.stage);
        assertEquals(200, Player.score);
        Support.tick(m, 60);
        assertEquals(9, thrown.state);
        assertEquals(9, car.state);
        p.x = 200; // the camera goes far away: the wrecks are freed and placed again
        Support.tick(m, 2);
        assertEquals(0, car.state);
        assertEquals(204, car.y);
    }

    @Test
    void leaderDropsCoinThatLiesAndIsCollectedAndMineThatExplodes() throws Exception {
        Obstacle leader = h(7, 640, 50, -48, 1456, 0, 0);
        Obstacle coin = h(8, 0, 0, 0, 0, 0, 22);
        Obstacle mine = h(9, 0, 0, 0, 0, 0, 22);
        play(new Obstacle[]{leader, coin, mine});
        // leaderIndex 0 makes the first hazard the leader; the coin and the mine wait parked in
        // state 22 until it drops them.
        Support.set(play, "leaderIndex", (byte) 0);
        Support.tick(m, 1);
        assertEquals(23, coin.state);
        Support.tick(m, 30);
        assertEquals(0, coin.state);
        assertEquals(204, coin.y);
        // With the leader moved to 760, the loop ticks up to 80 times until the dropped mine
        // explodes on the ground at 204.
        leader.x = 760;
        for (int i = 0; i < 80 && mine.state != 8; i++) {
            Support.tick(m, 1);
        }
        assertEquals(8, mine.state);
        assertEquals(1, mine.stage);
        assertEquals(204, mine.y);
        coin.x = 704; // under the player: collected (then parked again by the screen)
        coin.y = 55;
        Support.tick(m, 1);
        assertEquals(500, Player.score);
        assertEquals(22, coin.state);
        // A mine falling onto the player hurts it and explodes.
        mine.x = 704;
        mine.y = 20;
        mine.setState((byte) 23);
        Support.tick(m, 5);
        assertEquals(26, p.state);
        assertTrue(Player.energy < 90);
        assertEquals(8, mine.state);
    }

    @Test
    void alertedHazardStopsAndShootsAtThePlayerAndAWreckThrowsDebrisOnce() throws Exception {
        Obstacle walker = h(3, 650, 204, 0, 1408, 3, 0);
        Obstacle wreck = h(1, 900, 204, -40, 1448, 0, 8);
        play(new Obstacle[]{walker, wreck});
        // trigger alerts the walker into state 11; over 5 ticks it stays at 650.
        walker.trigger(p);
        assertEquals(11, walker.state);
        Support.tick(m, 5);
        assertEquals(650, walker.x);
        Projectile[] shot = null;
        // fire returns null on most calls, so it is called up to 100 times to get a shot. The
        // player at 704, 54 is right of and above the walker at 650, 204, so the aimed shot moves
        // right and up.
        for (int i = 0; i < 100 && shot == null; i++) {
            shot = walker.fire(p);
        }
        assertFalse(shot[0].harmless);
        assertTrue((Integer) Support.get(shot[0], "velocityX") > 0);
        assertTrue((Integer) Support.get(shot[0], "velocityY") < 0);
        // A wreck at stage 1 throws one harmless piece of debris, and the next call gives nothing.
        wreck.stage = 1;
        assertTrue(wreck.fire(p)[0].harmless);
        assertNull(wreck.fire(p));
    }

    @Test
    void crossersLeaveOnlyPastTheEndTheyMoveTowardWalkersTurnLiftedSinkBack() throws Exception {
        // The barrel at -100 moving right at 3 is at -82 after 6 ticks and stays in play. The
        // crosser at 1450, past its limit 1438, leaves with state 10.
        Obstacle barrel = h(6, -100, 100, -28, 1436, 3, 0);
        Obstacle leaving = h(5, 1450, 100, -30, 1438, 4, 0);
        // The walker starts at its limit 1408, so it turns and its speed becomes negative.
        Obstacle walker = h(3, 1408, 204, 0, 1408, 3, 0);
        Obstacle lifted = h(1, 500, 204, -40, 1448, 0, 0);
        play(new Obstacle[]{barrel, leaving, walker, lifted});
        // Lifted 15 pixels with timer 1, the car sinks back to ground 204 within the 6 ticks.
        lifted.y -= 15;
        lifted.timer = 1;
        Support.tick(m, 6);
        assertEquals(0, barrel.state);
        assertEquals(-82, barrel.x);
        assertEquals(10, leaving.state);
        assertTrue(walker.speed < 0);
        assertEquals(204, lifted.y);
    }

    @Test
    void hazardAfterTheTrioIsStillFreedAndPlacedAgain() throws Exception {
        Obstacle wreck = h(0, 100, 204, -32, 1440, 0, 9);
        play(new Obstacle[]{h(5, -100, 60, -30, 1438, 2, 0), h(5, -100, 85, -30, 1438, 2, 0), h(5, -100, 110, -30, 1438, 2, 0), wreck});
        // groupStartIndex 0 makes the first three hazards the trio; the wreck after them still
        // returns to state 0 within two ticks.
        Support.set(play, "groupStartIndex", (byte) 0);
        Support.tick(m, 2);
        assertEquals(0, wreck.state);
    }
}
