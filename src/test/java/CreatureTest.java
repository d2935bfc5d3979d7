/*
 * Checks a creature's walk, its fall back after a lift and its flight from a nearby wreck, by
 * calling update and react directly without any screen.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CreatureTest {

    @Test
    void walksTurnsFallsBackAfterALiftAndPanicsAwayFromAWreck() {
        Player p = new Player();
        Creature c = new Creature(0);
        // Placed at 100 on ground 208, with limits 90 and 110 and speed 1; after 15 updates it
        // stands at 105.
        c.place(100, 208, 90, 110, 1, 0);
        c.setState((byte) 0);
        for (int i = 0; i < 15; i++) {
            c.update(p);
        }
        assertEquals(105, c.x);
        // Lifted by a charging cop: falls back to the ground and walks on.
        c.y -= 15;
        c.setState((byte) 1);
        c.update(p);
        assertEquals(1, c.state);
        for (int i = 0; i < 5; i++) {
            c.update(p);
        }
        assertEquals(208, c.y);
        assertEquals(0, c.state);
        int x = c.x;
        Obstacle wreck = new Obstacle((byte) 3);
        wreck.x = x + 30;
        wreck.y = 204;
        Creature far = new Creature(1);
        far.place(x + 100, 208, 0, 1408, -1, 0);
        // The creature 100 pixels from the wreck stays in state 0. The one 30 pixels away enters
        // state 7, backs off 30 pixels in 10 updates and returns to state 0 within 21 more.
        far.react(wreck, (byte) 7, p);
        c.react(wreck, (byte) 7, p);
        assertEquals(0, far.state);
        assertEquals(7, c.state);
        for (int i = 0; i < 10; i++) {
            c.update(p);
        }
        assertEquals(x - 30, c.x);
        for (int i = 0; i < 21; i++) {
            c.update(p);
        }
        assertEquals(0, c.state);
    }
}
