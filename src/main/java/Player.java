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

    private boolean up, down, left, right;
    // The placeholder art faces left, so facing right draws it mirrored.
    private byte facing = -1;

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
        setKey(key, true);
        if ((key == -5 || key == '5') && state != 24 && state != 25) {
            if (grabbed != null) {
                // The throw speed follows the swing and is never 0, so the wreck always flies off.
                grabbed.setState((byte) 8);
                grabbed.speed = (byte) (swingSpeed / 6 + (swingSpeed > 0 ? 1 : swingSpeed < 0 ? -1 : facing));
                grabbed = null;
                action = 0;
            } else {
                action = 14;
            }
        }
    }

    public void keyReleased(int key) {
        setKey(key, false);
        if ((key == -5 || key == '5') && action == 14) {
            action = 0;
        }
    }

    private void setKey(int key, boolean held) {
        if (key == -1 || key == '2') {
            up = held;
        } else if (key == -2 || key == '8') {
            down = held;
        } else if (key == -3 || key == '4') {
            left = held;
        } else if (key == -4 || key == '6') {
            right = held;
        }
    }

    /** Forgets held keys; a beam held by FIRE goes off with them. */
    public void reset() {
        up = down = left = right = false;
        if (action == 14) {
            action = 0;
        }
    }

    public void update() {
        if (actionTimer < 100) {
            actionTimer++;
        }
        if (state == 24) {
            if (grabbed != null) {
                // A hazard still held drops as a wreck.
                if (grabbed.state == 5) {
                    grabbed.setState((byte) 8);
                }
                grabbed = null;
            }
            action = 0;
            y = Math.min(208, y + 2 + actionTimer);
            if (y == 208) {
                setState((byte) 25);
            }
            return;
        }
        if (state == 14) {
            if (actionTimer >= 20) {
                setState((byte) 0);
            }
            return;
        }
        if (state == 26 && actionTimer >= 16) {
            setState((byte) 0);
        }
        velocityX = (byte) ((right ? 4 : 0) - (left ? 4 : 0));
        velocityY = (byte) ((down ? 3 : 0) - (up ? 3 : 0));
        if (velocityX != 0) {
            facing = (byte) (velocityX > 0 ? 1 : -1);
        }
        int half = Assets.boxWidths[28] / 2;
        int nx = Math.max(half, Math.min(1408 - half, x + velocityX));
        distanceLeft -= Math.abs(nx - x);
        x = nx;
        // The sky band: the whole frame stays on screen above y 87.
        y = Math.max(Assets.partHeights[28], Math.min(87, y + velocityY));
    }

    private boolean underBeam(int cx, int cy) {
        return Math.abs(cx - x) <= 8 && cy > y;
    }

    public void touchCreature(Creature c) {
        if ((c.state == 0 || c.state == 1) && underBeam(c.x, c.y)) {
            c.setState((byte) 2);
        } else if (c.state == 2 && c.y <= y + 4) {
            score += 100;
            energy = Math.min(100, energy + 5);
            c.setState((byte) 4);
        }
    }

    public void tryGrab(Obstacle h) {
        if (action == 14 && grabbed == null && h.kind <= 4 && (h.state == 0 || h.state == 14) && underBeam(h.x, h.y)) {
            grabbed = h;
            h.setState((byte) 5);
            action = 15;
            swingSpeed = 0;
            power = 0;
        }
    }

    public void updateGrabbed() {
        Obstacle h = grabbed;
        if (h.state != 5) {
            // The screen smashed it into something.
            grabbed = null;
            action = 0;
            return;
        }
        int s = swingSpeed;
        if (right != left) {
            s = right ? Math.min(60, s + 6) : Math.max(-60, s - 6);
        } else {
            s = s > 0 ? Math.max(0, s - 3) : Math.min(0, s + 3);
        }
        swingSpeed = (byte) s;
        power = (byte) Math.min(100, power + 5);
        // It hangs under the player and rises as it swings out.
        h.x = x + s / 2;
        h.y = y + 4 + h.hitHeight - Math.abs(s) / 4;
    }

    public void draw(Painter canvas, int sx, int sy) {
        if (action == 14) {
            for (int by = sy; by < 208; by += Assets.partHeights[29]) {
                Assets.drawImage(canvas, 29, sx - Assets.pivotX[29], by, 0);
            }
        }
        if ((state == 14 || state == 26) && (actionTimer & 2) != 0) {
            return;
        }
        Assets.drawImage(canvas, 28, sx - Assets.pivotX[28], sy - Assets.partHeights[28], facing > 0 ? 2 : 0);
    }
}
