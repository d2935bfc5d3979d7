/** A person (kinds 0 and 1, walking on the ground at y 208) or a bird (kind 2, flying). */
public final class Creature {

    public final int kind;
    public int x;
    public int y;
    public byte state;
    int minX;
    int maxX;
    // Its sign is the way it faces; react turns it away from the hazard.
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
        ++timer;
        switch (state) {
            case 0:
                move(speed);
                if (speed > 0 ? x >= maxX : x <= minX) {
                    speed = -speed;
                }
                break;
            case 1:
                if (kind == 2) {
                    x += speed;
                    if (speed > 0 ? x > maxX : x < minX) {
                        setState((byte) 4);
                    }
                } else if ((y += 4) >= 208) {
                    y = 208;
                    setState((byte) 0);
                }
                break;
            case 2:
                if (p.action != 14) {
                    setState((byte) 1);
                } else {
                    y = Math.max(p.y, y - 3);
                    x += p.x > x ? 1 : (p.x < x ? -1 : 0);
                }
                break;
            case 6:
                // Thrown up and sideways, then falls until it is below the ground.
                x += speed > 0 ? 4 : -4;
                y += timer - 8;
                if (y > 208) {
                    setState((byte) 4);
                }
                break;
            case 7:
                // Runs out of its walk range if it must; back in state 0 it walks back.
                move(speed * 3);
                if (timer > 30) {
                    setState((byte) (kind == 2 ? 1 : 0));
                }
        }
    }

    private void move(int step) {
        x = Math.max(0, Math.min(1408, x + step));
    }

    public void react(Obstacle h, byte r, Player p) {
        int near = r == 6 ? 24 : 48;
        if ((state == 0 || state == 1) && Math.abs(x - h.x) < near && Math.abs(y - h.y) < near) {
            speed = h.x > x ? -Math.abs(speed) : Math.abs(speed);
            setState(r);
        }
    }

    public void draw(Painter canvas, int sx, int sy) {
        if (state != 4) {
            int f = 20 + kind;
            // Frames face left; mirrored they face right.
            Assets.drawImage(canvas, f, sx - Assets.pivotX[f], sy - Assets.partHeights[f], speed > 0 ? 2 : 0);
        }
    }
}
