/** A cop of the level's fight, types 0..3; all cops share one health. */
public final class Cop {

    /**
     * One health pool for every cop. Each call to place() refills it to 100, and each hit() on any
     * cop lowers it, so two cops placed together fight on the same bar.
     */
    public static int health;

    public final byte type;
    public int x;
    public int y;
    public int speed;
    public byte state;
    public byte mode;
    public int hitWidth;
    public int hitHeight;
    // The speed it fights at outside a charge.
    private int normalSpeed;
    private int timer;
    private int flash;

    public Cop(byte type) {
        this.type = type;
    }

    public void place(int x, int y, int speed, int pattern) {
        this.x = x;
        this.y = y;
        this.speed = speed;
        // Only the sign of the placed speed matters for the first facing. A placed speed of -3
        // stores 3, and the chase and the end of a charge reuse this size.
        normalSpeed = Math.abs(speed);
        health = 100;
        // Pattern 3 puts the cop in mode 1, the pair. hit() then never switches it to mode 3.
        mode = (byte) (pattern == 3 ? 1 : 0);
        setState((byte) 0);
        flash = 0;
        // The hit box comes from frames 33..36, picked by type.
        hitWidth = Assets.boxWidths[33 + type];
        hitHeight = Assets.partHeights[33 + type];
    }

    private void setState(int s) {
        state = (byte) s;
        timer = 0;
    }

    /** Types 1 and 3 fly. */
    private boolean flies() {
        return (type & 1) == 1;
    }

    public void update(Player p) {
        ++timer;
        if (flash > 0) {
            --flash;
        }
        switch (state) {
            case 0:
                // Mode 2 is a charge. It runs 17 updates from timer 0, so at speed 8 the cop
                // covers 136 pixels before taking back normalSpeed in the same direction.
                if (mode == 2) {
                    // The screen lifts what a charge passes, keyed on |speed| 8 or 16.
                    x += speed;
                    if (timer > 16) {
                        mode = 0;
                        speed = speed < 0 ? -normalSpeed : normalSpeed;
                    }
                } else {
                    int dx = p.x - x;
                    // Steps at most normalSpeed toward the player. With normalSpeed 3, dx 5 moves
                    // 3 and dx 2 moves 2, which lands exactly on the player's x.
                    x += Math.max(-normalSpeed, Math.min(normalSpeed, dx));
                    if (dx != 0) {
                        // When dx is 0 the old facing is kept.
                        speed = dx < 0 ? -normalSpeed : normalSpeed;
                    }
                    if (flies()) {
                        // Drifts toward the player's height but keeps above the ground band.
                        y = Math.max(40, Math.min(160, y + (p.y > y ? 1 : (p.y < y ? -1 : 0))));
                    } else if (mode == 0 && Rand.next(60) == 0) {
                        // Only ground cops in mode 0 start a charge, and only when Rand.next(60)
                        // gives 0. The charge runs toward the player at 8, or at 16 once health is
                        // below 50. When dx is 0 it charges right.
                        mode = 2;
                        speed = (dx < 0 ? -1 : 1) * (health < 50 ? 16 : 8);
                        timer = 0;
                    }
                }
                // Keeps the whole hit box inside the 1408-pixel world.
                x = Math.max(hitWidth / 2, Math.min(1408 - hitWidth / 2, x));
                break;
            case 3:
                // A ground cop stays defeated for 20 updates, then goes to state 6.
                if (timer > 20) {
                    setState(6);
                }
                break;
            case 36:
                // A defeated flying cop drifts on and rises 4 per update. Once it is fully above
                // the top it enters state 19, which draw() skips.
                x += speed;
                y -= 4;
                if (y < -hitHeight) {
                    setState(19);
                }
        }
    }

    public void attack(Player p) {
        // Only a fighting cop (state 0) harms the player. Contact costs 10 energy on every update
        // the boxes overlap.
        if (state == 0 && Assets.overlaps(x, y, hitWidth, hitHeight, 0, p.x, p.y, Assets.boxWidths[28], Assets.partHeights[28], 0)) {
            p.hurt(10);
        }
    }

    public Projectile[] fire(Player p) {
        // A null result means no shot. A shot leaves from half the cop's height.
        if (state != 0 || Rand.next(30) != 0) {
            return null;
        }
        return new Projectile[]{Projectile.aimed(x, y - hitHeight / 2, p, flies())};
    }

    public void hit(int x, int y, int damage) {
        if (state == 0) {
            // Damage counts only in state 0 and scores 10 points per point of damage, so 10 damage
            // gives 100.
            health -= damage;
            Player.score += damage * 10;
            flash = 4;
            // The pair (mode 1) is ended by the screen once the shared health is gone.
            if (health <= 0 && mode != 1) {
                setMode((byte) 3);
            }
        }
    }

    public void setMode(byte m) {
        mode = m;
        if (m == 3) {
            // Mode 3 is defeat: flying types rise away (state 36) and ground types stop (state 3).
            setState(flies() ? 36 : 3);
        }
    }

    public void draw(Painter canvas, int sx, int sy, GameFont font) {
        if (state != 19) {
            int f = 33 + type;
            // Transform 2 mirrors the frame while the cop moves right.
            Assets.drawImage(canvas, f, sx - Assets.pivotX[f], sy - Assets.partHeights[f], speed > 0 ? 2 : 0);
        }
    }

    public void drawOverlay(Painter canvas, int sx, int sy) {
        // For 4 updates after a hit, a white box covers the hit box.
        if (flash > 0) {
            canvas.setColor(0xFFFFFF);
            canvas.fillRect(sx - hitWidth / 2, sy - hitHeight, hitWidth, hitHeight);
        }
    }
}
