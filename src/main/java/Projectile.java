/** A shot of a hazard or a cop (state 1 flies, 3 bursts, 0 done), or a harmless piece of debris. */
public final class Projectile {

    public int x;
    public int y;
    public byte state = 1;
    public boolean harmless;
    private final boolean homing;
    private int velocityX;
    private int velocityY;
    private int screenX;
    private int screenY;
    private byte timer;

    public Projectile(int x, int y, int velocityX, int velocityY, boolean homing, boolean harmless) {
        this.x = x;
        this.y = y;
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        this.homing = homing;
        this.harmless = harmless;
    }

    /** A shot from x, y at about 4 pixels a tick toward the player's middle. */
    static Projectile aimed(int x, int y, Player p, boolean homing) {
        int dx = p.x - x;
        int dy = p.y - Assets.partHeights[28] / 2 - y;
        int d = Math.max(1, Math.max(Math.abs(dx), Math.abs(dy)));
        return new Projectile(x, y, dx * 4 / d, dy * 4 / d, homing, false);
    }

    public void setScreenPosition(int sx, int sy) {
        screenX = sx;
        screenY = sy;
    }

    public void update() {
        ++timer;
        if (state == 1) {
            if (isOffScreen(screenX, screenY) || harmless && timer > 12) {
                // Debris fades after 12 ticks.
                state = 0;
            }
            x += velocityX;
            y += velocityY;
            if (harmless) {
                ++velocityY;
            }
        } else if (state == 3 && timer > 4) {
            state = 0;
        }
    }

    public void hitPlayer(Player p) {
        if (Assets.overlaps(x, y, 4, 4, 0, p.x, p.y, Assets.boxWidths[28], Assets.partHeights[28], 0)) {
            p.hurt(5);
            state = 3;
            timer = 0;
        }
    }

    /** A homing shot turns a little toward the player's middle each time it is aimed. */
    public void aimAt(Player p) {
        if (homing && state == 1) {
            velocityX = Math.max(-4, Math.min(4, velocityX + (p.x > x ? 1 : -1)));
            velocityY = Math.max(-4, Math.min(4, velocityY + (p.y - Assets.partHeights[28] / 2 > y ? 1 : -1)));
        }
    }

    public void draw(Painter canvas, int sx, int sy, GameFont font) {
        if (state == 3) {
            int r = timer * 2;
            Assets.drawImage(canvas, 32, sx - r, sy - r, 0);
            Assets.drawImage(canvas, 32, sx + r, sy - r, 0);
            Assets.drawImage(canvas, 32, sx - r, sy + r, 0);
            Assets.drawImage(canvas, 32, sx + r, sy + r, 0);
        } else {
            Assets.drawImage(canvas, harmless ? 32 : 31, sx - 2, sy - 2, 0);
        }
    }

    /** True outside the 176x208 screen. */
    public static boolean isOffScreen(int sx, int sy) {
        return sx < 0 || sx >= 176 || sy < 0 || sy >= 208;
    }
}
