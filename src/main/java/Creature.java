/** A person (kinds 0 and 1, walking on the ground at y 208) or a bird (kind 2, flying). */
public final class Creature {

    public final int kind;
    public int x;
    public int y;
    public byte state;
    int minX;
    int maxX;
    int speed;
    byte timer;

    public Creature(int kind) {
        this.kind = kind;
    }

    public void place(int x, int y, int minX, int maxX, int speed, int frame) {
        this.x = x;
        this.y = y;
        this.minX = minX;
        this.maxX = maxX;
        this.speed = speed;
    }

    public void setState(byte s) {
        state = s;
        timer = 0;
    }

    public void update(Player p) {
    }

    public void react(Obstacle h, byte r, Player p) {
    }

    public void draw(Painter canvas, int sx, int sy) {
    }
}
