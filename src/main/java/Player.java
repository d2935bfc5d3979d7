/** The creature the user steers through the sky. Its x is its middle and y its bottom, in world pixels. */
public final class Player {

    public static int score;
    public static int energy;
    public static short distanceLeft;

    public int x;
    public int y;
    public byte velocityX;
    public byte velocityY;
    public byte animFrame;
    public byte actionTimer;
    public byte state;
    public byte action;
    public byte swingSpeed;
    public byte power;
    public Obstacle grabbed;

    public void setState(byte s) {
        state = s;
        actionTimer = 0;
    }

    /** Shots, contact and mines: energy falls and the player is hurt (state 26) for a while. */
    public void hurt(int damage) {
        energy = Math.max(0, energy - damage);
        setState((byte) 26);
    }

    public void keyPressed(int key) {
    }

    public void keyReleased(int key) {
    }

    public void reset() {
    }

    public void update() {
    }

    public void touchCreature(Creature c) {
    }

    public void tryGrab(Obstacle h) {
    }

    public void updateGrabbed() {
    }

    public void draw(Painter canvas, int sx, int sy) {
        Assets.drawImage(canvas, 28, sx - Assets.pivotX[28], sy - Assets.partHeights[28], 0);
    }
}
