/** A cop of the level's fight, types 0..3; all cops share one health. */
public final class Cop {

    public static int health;

    public final byte type;
    public int x;
    public int y;
    public int speed;
    public byte state;
    public byte mode;
    public int hitWidth;
    public int hitHeight;

    public Cop(byte type) {
        this.type = type;
    }

    public void place(int x, int y, int speed, int pattern) {
        this.x = x;
        this.y = y;
        this.speed = speed;
        mode = (byte) (pattern == 3 ? 1 : 0);
    }

    public void update(Player p) {
    }

    public void attack(Player p) {
    }

    public Projectile[] fire(Player p) {
        return null;
    }

    public void hit(int x, int y, int damage) {
    }

    public void setMode(byte m) {
    }

    public void draw(Painter canvas, int sx, int sy, GameFont font) {
    }

    public void drawOverlay(Painter canvas, int sx, int sy) {
    }
}
