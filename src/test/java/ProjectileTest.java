/*
 * Places a shot and a piece of debris at the player in a running level, checks that only the shot
 * hurts, once, before it bursts and ends, then tests the screen bounds of isOffScreen.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ProjectileTest {

    @Test
    void aShotHitsThePlayerOnceAndBurstsWhileDebrisPassesThrough() throws Exception {
        ScreenManager manager = Support.start(true);
        Support.press(manager, -5);
        LevelPlayScreen play = (LevelPlayScreen) manager.current;
        Support.tick(manager, 86);
        for (Obstacle h : (Obstacle[]) Support.get(play, "hazards")) {
            // State 10 on every hazard and energyTimer 1000 keep other damage away, so the shot's
            // 5 is the only change in energy.
            h.setState((byte) 10);
        }
        Support.set(play, "energyTimer", (short) 1000);
        Player p = (Player) Support.get(play, "player");
        p.setState((byte) 0);
        Projectile shot = new Projectile(p.x, p.y - 10, 0, 0, false, false);
        Projectile debris = new Projectile(p.x, p.y - 10, 0, 0, false, true);
        Projectile[] particles = (Projectile[]) Support.get(play, "particles");
        particles[0] = shot;
        particles[1] = debris;
        // effectCount 2 makes the screen handle both particles placed in the array.
        Support.set(play, "effectCount", (byte) 2);
        Support.tick(manager, 1);
        assertEquals(3, shot.state);
        assertEquals(95, Player.energy);
        // Resetting the player's state shows that the bursting shot does not hit again: energy
        // stays 95. The shot's timer restarts at 0 on the hit and passes 4 within 5 ticks, which
        // sets state 0.
        p.setState((byte) 0);
        Support.tick(manager, 5);
        assertEquals(0, shot.state);
        assertEquals(1, debris.state);
        assertEquals(0, p.state);
        assertEquals(95, Player.energy);

        assertFalse(Projectile.isOffScreen(0, 0));
        // The bounds are inclusive at 0 and end at 175 and 207, one below the screen's 176x208
        // size.
        assertFalse(Projectile.isOffScreen(175, 207));
        assertTrue(Projectile.isOffScreen(-1, 100));
        assertTrue(Projectile.isOffScreen(176, 100));
        assertTrue(Projectile.isOffScreen(100, -1));
        assertTrue(Projectile.isOffScreen(100, 208));
    }
}
