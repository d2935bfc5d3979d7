/*
 * Tests the player in a running level 1. start plays a new game to the end of the level-start
 * hold, moves every hazard to -500 and sets energyTimer to 1000. under puts one hazard at the
 * player's x, near the ground, in state 0, ready to be grabbed.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class PlayerTest {

    ScreenManager m;
    LevelPlayScreen play;
    Player p;
    Obstacle[] hs;

    /** New game up to the end of the level-start hold, hazards out of reach. */
    void start() throws Exception {
        m = Support.start(true);
        Support.press(m, -5);
        play = (LevelPlayScreen) m.current;
        // 86 ticks reach play, and 20 more pass the level-start hold.
        Support.tick(m, 86 + 20);
        p = (Player) Support.get(play, "player");
        hs = (Obstacle[]) Support.get(play, "hazards");
        for (int i = 0; i < hs.length; i++) {
            hs[i].x = -500;
        }
        Support.set(play, "energyTimer", (short) 1000);
    }

    void under(Obstacle h) {
        h.x = p.x;
        h.y = 201;
        h.setState((byte) 0);
    }

    @Test
    void fliesToTheEndOfLevelOneInsideTheSky() throws Exception {
        start();
        assertEquals(0, p.state);
        // With -4 and -1 held for 200 ticks, the player stops at the world edge 1394 and the sky
        // top 20.
        m.keyPressed(-4);
        m.keyPressed(-1);
        Support.tick(m, 200);
        // Stopped at the world's right edge and the sky's top; the edge costs no distance.
        assertEquals(1394, p.x);
        assertEquals(20, p.y);
        // Of the 3000 distance, 690 is spent by the time the edge stops the player; the edge
        // itself costs nothing.
        assertEquals(3000 - 690, Player.distanceLeft);
        m.keyReleased(-4);
        m.keyReleased(-1);
        // The characters '4' and '8' are held in place of the codes; after 400 ticks the player is
        // at 14, 87, and 1380 more distance is spent.
        m.keyPressed('4');
        m.keyPressed('8');
        Support.tick(m, 400);
        assertEquals(14, p.x);
        assertEquals(87, p.y);
        assertEquals(3000 - 690 - 1380, Player.distanceLeft);
        m.keyReleased('4');
        m.keyPressed(-4);
        // Flies right for at most 300 ticks until the phase leaves 2; the level then closes to
        // phase 5, with level 2 current and saved.
        for (int i = 0; i < 300 && (Byte) Support.get(play, "phase") == 2; i++) {
            Support.tick(m, 1);
        }
        assertEquals((byte) 5, Support.get(play, "phase"));
        assertEquals(2, LevelPlayScreen.levelNumber);
        assertEquals(2, ((GameSession) Support.get(play, "session")).savedLevel);
    }

    @Test
    void beamTakesACreature() throws Exception {
        start();
        Player.energy = 50;
        Creature c = ((Creature[]) Support.get(play, "sprites"))[0];
        // A creature 7 pixels right of the player on the ground is caught by the beam (action 14,
        // creature state 2). Moved up to the player, it is taken for 100 points and 5 energy, 50
        // becoming 55.
        c.x = p.x + 7;
        c.y = 208;
        c.setState((byte) 0);
        m.keyPressed(-5);
        Support.tick(m, 1);
        assertEquals(14, p.action);
        assertEquals(2, c.state);
        c.y = p.y + 4;
        Support.tick(m, 1);
        assertEquals(100, Player.score);
        assertEquals(55, Player.energy);
        // Taken (state 4), the screen placed it again far away.
        assertTrue(Math.abs(c.x - p.x) > 150);
        m.keyReleased(-5);
        assertEquals(0, p.action);
    }

    @Test
    void grabsSwingsAndThrowsAndLetsGoOfASmashedHazard() throws Exception {
        start();
        under(hs[0]);
        m.keyPressed(-5);
        Support.tick(m, 1);
        // One tick with -5 held grabs the hazard below: the player holds it, the hazard enters
        // state 5 and the action becomes 15.
        assertSame(hs[0], p.grabbed);
        assertEquals(5, hs[0].state);
        assertEquals(15, p.action);
        m.keyReleased(-5);
        // Holding -4 for 12 ticks builds swing speed and power to 60, with the hazard held 30
        // pixels right of the player.
        m.keyPressed(-4);
        Support.tick(m, 12);
        assertEquals(60, p.swingSpeed);
        assertEquals(60, p.power);
        assertEquals(p.x + 30, hs[0].x);
        // A second -5 throws the hazard in state 8 at speed 11 and frees the player.
        Support.press(m, -5);
        assertEquals(8, hs[0].state);
        assertEquals(11, hs[0].speed);
        assertNull(p.grabbed);
        assertEquals(0, p.action);

        // A fast swing into another hazard smashes both: the player lets go.
        hs[0].x = -500;
        under(hs[1]);
        m.keyPressed(-5);
        Support.tick(m, 12);
        assertSame(hs[1], p.grabbed);
        // A third hazard set on top of the swung one is smashed into state 8, and the player lets
        // go.
        hs[2].x = hs[1].x;
        hs[2].y = hs[1].y;
        hs[2].setState((byte) 0);
        Support.tick(m, 1);
        assertEquals(8, hs[2].state);
        assertNull(p.grabbed);
        assertEquals(0, p.action);
    }

    @Test
    void energyGoneDropsTheHazardFallsAndIsArrested() throws Exception {
        start();
        under(hs[0]);
        m.keyPressed(-5);
        Support.tick(m, 1);
        // With energy 1 and energyTimer 1, the next tick empties the energy: phase 6, player state
        // 24. After 20 ticks the dropped hazard is wrecked and the player lies at 208 in state 25;
        // 11 more ticks reach phase 9.
        Player.energy = 1;
        Support.set(play, "energyTimer", (short) 1);
        Support.tick(m, 1);
        assertEquals((byte) 6, Support.get(play, "phase"));
        assertEquals(24, p.state);
        Support.tick(m, 20);
        assertEquals(8, hs[0].state);
        assertNull(p.grabbed);
        assertEquals(25, p.state);
        assertEquals(208, p.y);
        Support.tick(m, 11);
        assertEquals((byte) 9, Support.get(play, "phase"));
    }
}
