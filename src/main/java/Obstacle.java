/** A hazard of the level (the screen's hazards), kinds 0..9. */
public final class Obstacle {

    public final byte kind;
    public byte state;
    public int x;
    public int y;
    public byte speed;
    public int timer;
    public byte stage;
    public int hitWidth;
    public int hitHeight;
    public int hitDepth;

    public Obstacle(byte kind) {
        this.kind = kind;
    }

    public void place(int x, int y, int minX, int maxX, byte speed, byte frame) {
        this.x = x;
        this.y = y;
        this.speed = speed;
    }

    public void setState(byte s) {
        state = s;
        timer = 0;
        stage = 0;
    }

    public void update() {
    }

    public void trigger(Player p) {
    }

    public Projectile[] fire(Player p) {
        return null;
    }

    public void collidePlayer(Player p) {
    }

    public void collideCop(Cop c) {
    }

    public void collideObstacle(Obstacle o) {
    }

    public void draw(Painter canvas, int sx, int sy, GameFont font) {
    }
}
