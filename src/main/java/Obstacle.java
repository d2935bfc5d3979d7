/** A hazard of the level (the screen's hazards), kinds 0..9. */
public final class Obstacle {

    /** Frame of each kind. */
    private static final byte[] FRAMES = {16, 17, 18, 24, 25, 30, 89, 57, 26, 27};
    /**
     * Height where thrown wrecks and falling hazards come to rest.
     */
    private static final int GROUND = 204;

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

    private int minX;
    private int maxX;
    /**
     * Height where the hazard rests. update() sinks a lifted hazard back to it, and a landing from
     * state 23 resets it to GROUND.
     */
    private int baseY;
    /**
     * setState resets this to -4. In stage 0 of state 8, y then changes by -4, -3, -2, -1, 0,
     * 1..., so a thrown wreck arcs up before falling.
     */
    private int velocityY;
    /** The explosion has thrown its debris / already hit a cop (once each per explosion). */
    private boolean debrisDone;
    private boolean copHit;

    public Obstacle(byte kind) {
        this.kind = kind;
        // Hit sizes come from the kind's frame through FRAMES.
        hitWidth = Assets.boxWidths[FRAMES[kind]];
        hitHeight = Assets.partHeights[FRAMES[kind]];
    }

    public void place(int x, int y, int minX, int maxX, byte speed, byte frame) {
        this.x = x;
        // Placement sets both the current height and the resting height.
        this.y = baseY = y;
        this.minX = minX;
        this.maxX = maxX;
        this.speed = speed;
    }

    public void setState(byte s) {
        state = s;
        timer = 0;
        // Every state change starts fresh: timer, stage, arc and both explosion flags are reset.
        stage = 0;
        velocityY = -4;
        debrisDone = copHit = false;
    }

    private void explode() {
        setState((byte) 8);
        // An explosion skips the flight (stage 0) and starts at the fireball (stage 1).
        stage = 1;
    }

    public void update() {
        // A hazard lifted by a cop sinks back to where it was placed.
        if (state != 5 && state != 8 && state != 23 && y < baseY) {
            y = Math.min(baseY, y + 3);
        }
        ++timer;
        switch (state) {
            case 13:
                if (timer > 20) {
                    setState((byte) 0);
                }
                // Calming down it moves on again, so a hazard kept on screen is not stuck.
            case 0:
                // Kinds 3 and 4 patrol, reversing at an end and moving in the same update. Kind 8
                // never moves. All other kinds leave in state 10, which draw() hides.
                if (kind == 3 || kind == 4) {
                    if (speed < 0 ? x <= minX : x >= maxX) {
                        speed = (byte) -speed;
                    }
                } else if (kind == 8) {
                    return;
                } else if (speed > 0 ? x > maxX : x < minX) {
                    // Only the end it moves toward counts: some start beyond the other end.
                    setState((byte) 10);
                    return;
                }
                x += speed;
                break;
            case 14:
                if (timer > 20) {
                    // After 20 updates in state 14 it goes back to state 0.
                    setState((byte) 0);
                }
                break;
            case 11:
                // After 30 updates in state 11 (alarmed) it calms to state 13.
                if (timer > 30) {
                    setState((byte) 13);
                }
                break;
            case 8:
                // Stage 0 is a thrown wreck in flight. From y 150 it passes 146, 143, 141, 140,
                // 140, 141 and on until it reaches GROUND.
                if (stage == 0) {
                    x += speed;
                    y += velocityY++;
                    if (y >= GROUND) {
                        y = GROUND;
                        stage = 1;
                        timer = 0;
                    }
                } else {
                    y = Math.min(GROUND, y + 3);
                    // The fireball lasts 9 updates, since timer counts from 1 after each reset.
                    // Burning (stage 2) lasts 41 updates, and then the hazard lies as a wreck
                    // (state 9).
                    if (timer > (stage == 1 ? 8 : 40)) {
                        if (++stage > 2) {
                            setState((byte) 9);
                        }
                        timer = 0;
                    }
                }
                break;
            case 23:
                // The fall speeds up: it drops 1, then 2, then 3 pixels per update.
                y += timer;
                if (y >= GROUND) {
                    y = baseY = GROUND;
                    // Kind 9 explodes when it lands. Any other kind rests on the ground in state
                    // 0.
                    if (kind == 9) {
                        explode();
                    } else {
                        setState((byte) 0);
                    }
                }
        }
    }

    public void trigger(Player p) {
        // Only kinds 3..6 react, and only from state 0.
        if (kind >= 3 && kind <= 6 && state == 0) {
            setState((byte) 11);
        }
    }

    public Projectile[] fire(Player p) {
        // While alarmed, it shoots an aimed shot when Rand.next(2) gives 0.
        if (state == 11 && Rand.next(2) == 0) {
            return new Projectile[]{Projectile.aimed(x, y - hitHeight / 2, p, false)};
        }
        // The flag limits debris to the first update of the fireball.
        if (state == 8 && stage == 1 && !debrisDone) {
            debrisDone = true;
            // Two pieces: the screen keeps only two particle slots free for a hazard's fire.
            int top = y - hitHeight;
            return new Projectile[]{new Projectile(x, top, -2, -5, false, true), new Projectile(x, top, 2, -6, false, true)};
        }
        return null;
    }

    private boolean overlaps(int ox, int oy, int w, int h, int d) {
        return Assets.overlaps(x, y, hitWidth, hitHeight, hitDepth, ox, oy, w, h, d);
    }

    public void collidePlayer(Player p) {
        if (!overlaps(p.x, p.y, Assets.boxWidths[28], Assets.partHeights[28], 0)) {
            return;
        }
        if (kind == 8 && (state == 0 || state == 23)) {
            // Touching kind 8 scores 500, and state 10 removes it from view.
            Player.score += 500;
            setState((byte) 10);
        } else if (kind == 9 && state == 23) {
            p.hurt(15);
            explode();
        } else if (kind >= 5 && kind <= 7 && (state == 0 || state == 11 || state == 13)) {
            p.hurt(10);
        }
    }

    public void collideCop(Cop c) {
        // A cop in state 0 is hit either by an explosion in stage 0 or 1 once per explosion, or by
        // a falling kind 9.
        if ((state == 8 && stage < 2 && !copHit || kind == 9 && state == 23) && c.state == 0
                && overlaps(c.x, c.y, c.hitWidth, c.hitHeight, 0)) {
            c.hit(x, y, 10);
            // A wreck still in flight, or a falling kind 9, explodes on the cop. Because explode()
            // clears copHit, the flag is set after it.
            if (stage == 0) {
                explode();
            }
            copHit = true;
        }
    }

    public void collideObstacle(Obstacle o) {
        if (o.overlaps(x, y, hitWidth, hitHeight, hitDepth)) {
            // blast() runs on this hazard before the condition, so both hazards always get a blast
            // attempt even when the first one explodes.
            boolean hit = blast();
            if (o.blast() || hit) {
                // A flying wreck explodes on whatever it wrecks.
                if (state == 8 && stage == 0) {
                    stage = 1;
                }
                if (o.state == 8 && o.stage == 0) {
                    o.stage = 1;
                }
            }
        }
    }

    /** Explodes unless held, wrecked already, parked or a coin; true when it did. */
    private boolean blast() {
        if (state == 5 || state == 8 || state == 22 || kind == 8) {
            return false;
        }
        explode();
        // Each blast scores 200.
        Player.score += 200;
        return true;
    }

    public void draw(Painter canvas, int sx, int sy, GameFont font) {
        // State 10 (gone) and state 22 (parked) draw nothing.
        if (state == 10 || state == 22) {
            return;
        }
        int f = FRAMES[kind];
        int w = Assets.frameWidths[f];
        int h = Assets.partHeights[f];
        if (state == 9) {
            // The wreck lies flat and dark.
            canvas.setColor(0x403830);
            canvas.fillRect(sx - w / 2, sy - h / 3, w, h / 3);
            return;
        }
        if (state == 8 && stage == 1) {
            // A flickering fireball growing from the middle.
            int r = w / 2 + timer * 2;
            canvas.setColor((timer & 1) == 0 ? 0xFFC000 : 0xFF4000);
            canvas.fillRect(sx - r, sy - h / 2 - r, r * 2, r * 2);
            return;
        }
        Assets.drawImage(canvas, f, sx - Assets.pivotX[f], sy - h, speed > 0 ? 2 : 0);
        if (state == 8 && stage == 2) {
            // Stage 2 draws flickering flames above the frame.
            canvas.setColor((timer & 2) == 0 ? 0xFF6000 : 0xC02000);
            canvas.fillRect(sx - w / 4, sy - h - 6 + (timer & 1), w / 2, 6);
        } else if (state == 11) {
            // A "!" marks an alarmed hazard.
            font.drawAnchored(canvas, sx, sy - h - font.height, "!", (byte) 1);
        }
    }
}
