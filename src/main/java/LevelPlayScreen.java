/**
 * Runs one level of a side-scrolling game as a frame-driven state machine on a 176 by 208 screen,
 * over a world 1408 pixels wide. updateFrame, renderFrame and keyPressed all switch on phase. A
 * banner phase builds the level through initLevel, and the curtains then open into phase 2, which
 * plays until Player.distanceLeft runs out. A warning pan then shows the cops, and phase 4 plays
 * on with them active until each cop reaches an end state; the level number then rises, is saved
 * to the session and the curtains close on the next level. When energy reaches zero, phases 6 and
 * 9 play out the end and session.isHighScore chooses between screen 10 and screen 3. Creatures,
 * obstacles and a packed projectile buffer share one camera, and obstacles leaving play are parked
 * in state 10 and placed again out of view.
 */
public final class LevelPlayScreen implements Screen {

    /**
     * Shared screen switcher; its mode field is read in onStateChanged and set to 1 before the
     * screen hands over to screen 6.
     */
    private ScreenManager stateHolder;
    /**
     * Session that holds the saved level, answers the high-score check and supplies the fonts used
     * for all text.
     */
    private GameSession session;

    private Player player;

    /**
     * Creatures, rebuilt by setupLevelLayout for each level; one whose state reaches 4 is placed
     * again out of view by spawnSprite.
     */
    private Creature[] sprites;
    /**
     * Obstacles, rebuilt for each level; state 10 marks a parked obstacle that update and draw
     * skip until respawnObstacle or the trio code brings it back.
     */
    private Obstacle[] hazards;
    /**
     * Fixed 50-slot projectile buffer; live entries are kept packed at the front and effectCount
     * counts them.
     */
    private Projectile[] particles;

    /**
     * One cop, or two for cop type 1; cops are moved, collided and drawn only while copStage is
     * true, apart from their overlays.
     */
    private Cop[] cops;

    /**
     * Current state of the frame machine, from 0 to 12; each phase sets the next and resets
     * stateTimer when it hands over.
     */
    private byte phase = 0;
    /**
     * Cleared by initLevel and set when the warning pan starts; besides enabling cops it stops
     * walkers, runners, barrels, coins and mines from respawning.
     */
    private boolean copStage = true;
    /**
     * World coordinates of the view's top-left corner; every draw subtracts them from world
     * positions to get screen positions.
     */
    private int cameraX = 0;
    private int cameraY = 0;
    /**
     * Frame counter for the current phase, reset to 0 on each phase change.
     */
    private int stateTimer;
    /**
     * Selects the sky tile and ground strip; initLevel sets it to ((level - 1) % 10) * 4 / 10, so
     * level 1 gives 0, level 6 gives 2 and level 10 gives 3.
     */
    private byte backdropIndex = 0;
    /**
     * Static, so it outlives this screen object; onStateChanged sets it and each cleared level
     * raises it, capped at 99 so it stays within a byte.
     */
    public static byte levelNumber = 1;

    /**
     * Count of live projectiles packed at the front of particles; the compaction passes lower it
     * and cop and obstacle shots raise it.
     */
    private byte effectCount;

    /**
     * Base odds for obstacles firing, fed to rollChance; initLevel sets 25 + min(700, level * 20),
     * which is 45 at level 1.
     */
    private short hazardInterval = 50;
    /**
     * Base odds for obstacles triggering and projectiles re-aiming; initLevel sets min(700, level
     * * 50), so 50 at level 1 and the cap of 700 from level 14.
     */
    private short triggerInterval = 50;
    /**
     * Added to hazardInterval in the fire roll; cleared after each successful roll.
     */
    private short hazardTimer = 0;
    /**
     * Added to triggerInterval in rollChance; shared by the trigger pass and the re-aim pass,
     * rising on each failed trigger roll and cleared on success.
     */
    private short triggerTimer = 0;

    /**
     * Index of the single leader obstacle, or -1 on levels 1 and 2 where there is none; the coins
     * and mines it drops sit at higher indices.
     */
    private byte leaderIndex;
    /**
     * Index of the first of the three trio obstacles, or -1; the trio is triggered and respawned
     * as a block starting here.
     */
    private byte groupStartIndex;
    /**
     * Frames left before the leader may drop again; set to 50 by a drop and counted down only
     * while the leader is inside the drop margins.
     */
    private byte cooldown;
    /**
     * Frames until the next energy point is lost; it starts at 0, so the first frame of the first
     * level already costs a point.
     */
    private short energyTimer;
    /**
     * Frame counter for the pan phases 3 and 10, driving the cop blink and the WARNING blink.
     */
    private int frameCount = 0;

    /**
     * Static shake counter read by updateCamera; initLevel zeroes it for each level.
     */
    public static byte shakePhase;

    /**
     * Holds -1 while energy is 30 or more; below that it cycles 0 to 7 once per frame and
     * renderScore blinks the bar from it.
     */
    private byte blinkPhase = -1;

    /**
     * Curtain edge positions for drawCurtainTop and drawCurtainBottom. Entries 0 to 5 serve the
     * opening, 6 to 13 the closing (read forwards) and the phase-8 reveal (read backwards), and 14
     * to 25 the banner.
     */
    public static final byte[] offsetTable = {84, 84, 59, 59, 19, 19, 14, 14, 24, 24, 54, 54, 74, 104, 94, 99, 104, 101, 103, 104, 104, 104, 104, 102, 93, 84};


    /**
     * The player object lives as long as the screen and is reset between levels rather than
     * replaced.
     */
    public LevelPlayScreen(ScreenManager stateHolder, GameSession session) {
        this.stateHolder = stateHolder;
        this.session = session;
        player = new Player();
    }

    /**
     * Reacts to the mode left in the screen manager. Mode 0 starts at level 1 and mode 3 at the
     * session's saved level; both zero the score and enter phase 5, so the curtains close before
     * the banner builds the level. Mode 2 only sets mode back to 0 and leaves the phase where it
     * was.
     */
    public final void onStateChanged() {
        switch (stateHolder.mode) {
            case 0:
                SoftKeys.repaint = true;
                levelNumber = 1;
                Player.score = 0;
                phase = 5;
                stateTimer = 0;
                break;
            case 2:
                SoftKeys.repaint = true;
                stateHolder.mode = 0;
                break;
            case 3:
                SoftKeys.repaint = true;
                levelNumber = session.savedLevel;
                phase = 5;
                stateTimer = 0;
                Player.score = 0;
                break;
        }
    }

    public final void onLeave() {
        player.reset();
    }

    /**
     * When the screen is hidden, sound stops and control passes to screen 6 with mode 1, the same
     * route the -7 key takes during play.
     */
    public final void hideNotify() {
        Sound.stopAll();
        stateHolder.mode = 1;
        stateHolder.showScreen((byte) 6);
        player.reset();
    }

    public final void showNotify() {
    }

    /**
     * Advances one frame of the current phase. Phases 5, 0, 1 and 2 lead into a level; 3 and 10
     * pan the camera; 4 and 12 play with cops; 6 with 9, or 7, end a run; and 11 and 8 run after
     * each level numbered a multiple of 10.
     */
    public final void updateFrame() {
        switch (phase) {
            case 0:
                updateTitle();
                break;
            case 1:
                updateLevelIntro();
                break;

            case 2:
                // Once the distance runs out, levels 1, 11, 21 and so on end here without a cop
                // stage, because (levelNumber - 1) % 10 is 0 for them.
                if (Player.distanceLeft <= 0) {
                    if ((levelNumber - 1) % 10 == 0) {
                        stateTimer = 0;
                        phase = 5;
                        // Capped at 99 so the byte cast keeps the value, then saved before the
                        // curtains close.
                        levelNumber = (byte) Math.min(levelNumber + 1, 99);
                        session.savedLevel = levelNumber;
                        session.save();
                    } else {
                        int i;
                        // Waits until no obstacle is in state 8; until then play goes on through
                        // updateWorld each frame.
                        for (i = 0; i < hazards.length && hazards[i].state != 8; i++) ;
                        if (i == hazards.length) {
                            stateTimer = 0;
                            phase = 3;
                            frameCount = 0;
                            // copStage turns on here, so cops are drawn during the pan and updated
                            // once phase 4 starts.
                            copStage = true;
                        } else {
                            updateWorld();
                        }
                    }
                } else {
                    updateWorld();
                }
                break;

            case 3:
                // Pans the camera from the player to cops[0] over 10 frames, then holds until
                // frame 31. At stateTimer 5 the target x is player.x + (cops[0].x - player.x) * 5
                // / 10, halfway across.
                updateCamera(player.x + (cops[0].x - player.x) * Math.min(stateTimer, 10) / 10, player.y + (cops[0].y - player.y) * Math.min(stateTimer, 10) / 10);
                stateTimer++;
                frameCount++;
                if (stateTimer > 30) {
                    phase = 10;
                    stateTimer = 0;
                }
                break;

            case 4:
                updateWorld();
                break;

            case 5:
                updateCurtainClose();
                break;

            case 6:
                updateActors();
                break;

            case 7:
                updateRespawn();
                break;

            case 8:
                // The ending picture holds for 88 frames; the -7 key jumps stateTimer to 80, which
                // leaves 8 frames.
                if (stateTimer >= 88) {
                    stateTimer = 0;
                    phase = 5;
                } else {
                    stateTimer++;
                }
                break;

            case 9:
                // After 80 frames the run ends through checkBusted; the -7 key sets stateTimer to
                // 80 to skip the wait.
                if (stateTimer >= 80) {
                    checkBusted(Player.score);
                } else {
                    stateTimer++;
                }
                break;

            case 10:
                // Reverse pan from cops[0] back to the player over 10 frames; on frame 11 play
                // resumes in phase 4 with the cops active.
                updateCamera(cops[0].x + (player.x - cops[0].x) * Math.min(stateTimer, 10) / 10, cops[0].y + (player.y - cops[0].y) * Math.min(stateTimer, 10) / 10);
                stateTimer++;
                frameCount++;
                if (stateTimer > 10) {
                    phase = 4;
                    stateTimer = 0;
                    frameCount = 0;
                }
                break;

            case 11:
                updateFadeOut();
                break;

            case 12:
                updateLevelClear();
                break;
        }
    }

    /**
     * Stops sound and opens screen 10 when the session reports a high score for this level;
     * otherwise hands over to screen 3 through requestGameOver.
     */
    private void checkBusted(int score) {
        if (session.isHighScore(levelNumber, Player.score)) {
            Sound.stopAll();
            stateHolder.showScreen((byte) 10);
        } else {
            requestGameOver();
        }
    }

    private void requestGameOver() {
        stateHolder.showScreen((byte) 3);
    }

    /**
     * Draws the current phase. The centering expressions such as 176 - w >> 1 parse as (176 - w)
     * >> 1, because shift binds more loosely than subtraction.
     */
    public final void renderFrame(Painter canvas) {
        switch (phase) {
            case 0:
                renderTitle(canvas);
                break;
            case 1:
                renderOpening(canvas);
                break;
            case 2:
            case 4:
                renderGameplay(canvas);
                break;

            case 3:
            case 10:
                renderBackground(canvas);

                // Cops show for 4 frames and hide for 4, since bit 2 of frameCount flips every 4
                // frames.
                if ((frameCount >> 2 & 1) == 0) {
                    renderCops(canvas);
                }

                renderObstacles(canvas);
                renderPlayerSprite(canvas);
                renderSprites(canvas);
                renderEffects(canvas);
                renderScore(canvas);

                if (phase == 3) {
                    // The warning bar slides down from y -28 to 0 over 10 frames on the way to the
                    // cops and back up on the return. At stateTimer 5, phase 3 gives -28 + 5 * 28
                    // / 10 = -14.
                    renderWarning(canvas, 0, -28 + Math.min(10, stateTimer) * 28 / 10, frameCount);
                } else {
                    renderWarning(canvas, 0, -Math.min(10, stateTimer) * 28 / 10, frameCount);
                }
                break;
            case 5:
            case 11:
                renderCurtainClosing(canvas);
                break;
            case 6:
                renderTransitionFlash(canvas);
                break;
            case 8:
                canvas.setColor(0);
                canvas.fillRect(0, 0, 176, 208);
                canvas.drawImage(40, 176 - Assets.widths[40] >> 1, 0);

                session.largeFont.drawString(canvas, 176 - session.largeFont.stringWidth("The Earth is mine!") >> 1, Assets.heights[40] + 5, "The Earth is mine!");

                SoftKeys.draw(canvas, null, "NEXT");
                // During the first 8 frames the curtains open by reading offsetTable backwards
                // from entry 13 to entry 6.
                if (stateTimer >= 0 && stateTimer < 8) {
                    drawCurtainTop(canvas, offsetTable[6 + (8 - stateTimer - 1)]);
                    drawCurtainBottom(canvas, 208 - offsetTable[6 + (8 - stateTimer - 1)]);
                }
                break;
            case 9:
                canvas.setColor(0);
                canvas.fillRect(0, 0, 176, 208);
                canvas.drawImage(39, 176 - Assets.widths[39] >> 1, 0);
                session.largeFont.drawString(canvas, 176 - session.largeFont.stringWidth("You are under arrest!") >> 1, Assets.heights[39] + 5, "You are under arrest!");
                SoftKeys.draw(canvas, null, "NEXT");
                break;
            case 12:
                renderSceneOnly(canvas);
                break;
        }
    }

    /**
     * Soft keys -7 and -6 act only in phases 2, 4, 8, 9 and 12. On the end screens -7 shortens the
     * wait and -6 is ignored; elsewhere -7 hands over to screen 6 and -6 to screen 3, both after
     * setting mode 1. Keys reach the player in phases 2 and 4, and in phase 12 while stateTimer is
     * negative.
     */
    public final void keyPressed(int key) {
        if (phase == 8 || phase == 9 || phase == 4 || phase == 2 || phase == 12) {
            switch (key) {
                case -7:
                    if (phase == 8 || phase == 9) {
                        // In phase 9 this ends the wait at once; in phase 8 it leaves 8 more
                        // frames.
                        stateTimer = 80;
                        return;
                    }
                    Sound.stopAll();
                    stateHolder.mode = 1;
                    stateHolder.showScreen((byte) 6);
                    break;
                case -6:
                    if (phase == 8 || phase == 9) {
                        return;
                    }
                    stateHolder.mode = 1;
                    requestGameOver();
                    break;
            }
        }
        switch (phase) {
            case 1:
                break;

            case 6:
            case 7:
                break;

            case 2:
            case 4:
                player.keyPressed(key);
                break;

            case 12:
                if (stateTimer < 0) {
                    player.keyPressed(key);
                    return;
                }
                break;
        }
    }

    public final void keyReleased(int key) {
        // Soft keys are handled only by keyPressed; their releases are ignored.
        if (key == -6 || key == -7) {
            return;
        }
        player.keyReleased(key);
    }

    /**
     * Banner phase: on frame 12 the opening sound starts and the whole level is built, and on
     * frame 72 the curtains start to open in phase 1.
     */
    public final void updateTitle() {
        ++stateTimer;
        if (stateTimer >= 12) {
            // stateTimer passes 12 only once per banner, so initLevel runs exactly once while the
            // banner covers the scene.
            if (stateTimer == 12) {
                Sound.play(1, false);
                initLevel();
            } else if (stateTimer == 42) {
                return;
            } else if (stateTimer >= 72) {
                phase = 1;
                stateTimer = 0;
            }
        }
    }

    /**
     * Builds a level from levelNumber. Energy refills to 100, and the distance to cover is
     * min(10000, 2500 + level * 500), so level 1 needs 3000 and level 15 onward 10000.
     */
    private void initLevel() {
        // Cops stay hidden and inactive until the warning pan turns copStage back on.
        copStage = false;
        Player.energy = 100;
        backdropIndex = (byte) ((levelNumber - 1) % 10 * 4 / 10);
        Player.distanceLeft = (short) Math.min(10000, 2500 + levelNumber * 500);
        shakePhase = 0;
        // Cleared before setupLevelLayout because spawnTrio sets it only on levels that have a
        // trio.
        groupStartIndex = -1;
        setupLevelLayout(levelNumber);
        buildCops(levelNumber);
        resetPlayer();
        // Snaps the camera so the first drawn frame already centres on the reset player.
        updateCamera(player.x, player.y);
        hazardInterval = (short) (25 + Math.min(700, levelNumber * 20));
        triggerInterval = (short) Math.min(700, levelNumber * 50);
    }

    /**
     * spriteCounts[3] is the fill cursor for sprites, as hazardCounts[10] is for hazards; each
     * spawn fills its slice and returns where the next begins. At level 1 this gives 15 + 15 + 3 =
     * 33 creatures.
     */
    private void setupLevelLayout(byte level) {
        leaderIndex = -1;
        int[] spriteCounts = new int[]{arcGroupCount(level), arcGroupBCount(level), flyingCreatureCount(level), 0};
        sprites = new Creature[spriteCounts[0] + spriteCounts[1] + spriteCounts[2]];
        spriteCounts[3] = spawnArcGroup(0, spriteCounts[3] + spriteCounts[0]);
        spriteCounts[3] = spawnArcGroupB(spriteCounts[3], spriteCounts[3] + spriteCounts[1]);
        spriteCounts[3] = spawnFlyingCreatures(spriteCounts[3], spriteCounts[3] + spriteCounts[2]);
        int[] hazardCounts = new int[]{slowTrafficCount(level), trafficLeftCount(level), trafficRightCount(level), 0, 0, 0, 0, 0, 0, 0, 0};
        // Level 1 keeps the other seven obstacle counts at 0, so only the three traffic kinds
        // appear.
        if (level != 1) {
            hazardCounts[3] = walkerCount(level);
            hazardCounts[4] = runnerCount(level);
            hazardCounts[5] = trioCount(level);
            hazardCounts[6] = barrelCount(level);
            hazardCounts[7] = leaderCount(level);
            hazardCounts[8] = coinCount(level);
            hazardCounts[9] = mineCount(level);
        }

        hazards = new Obstacle[hazardCounts[0] + hazardCounts[1] + hazardCounts[2] + hazardCounts[3] + hazardCounts[4] + hazardCounts[5] + hazardCounts[6] + hazardCounts[7] + hazardCounts[8] + hazardCounts[9]];
        // Spawn order matters. Leaders go first so leaderIndex is the lowest hazard index. The
        // state-22 hazards (coins and mines) come later so the drop scan in updateWorld, which
        // runs upward from leaderIndex + 1, can reach them. hazardCounts[10] is the running fill
        // cursor; each spawn returns its end index.
        hazardCounts[10] = spawnLeaders(0, hazardCounts[10] + hazardCounts[7]);
        hazardCounts[10] = spawnTrio(hazardCounts[10], hazardCounts[10] + hazardCounts[5]);
        hazardCounts[10] = spawnBarrels(hazardCounts[10], hazardCounts[10] + hazardCounts[6]);
        hazardCounts[10] = spawnMines(hazardCounts[10], hazardCounts[10] + hazardCounts[9]);
        hazardCounts[10] = spawnRunners(hazardCounts[10], hazardCounts[10] + hazardCounts[4]);
        hazardCounts[10] = spawnSlowTraffic(hazardCounts[10], hazardCounts[10] + hazardCounts[0]);
        hazardCounts[10] = spawnWalkers(hazardCounts[10], hazardCounts[10] + hazardCounts[3]);
        hazardCounts[10] = spawnCoins(hazardCounts[10], hazardCounts[10] + hazardCounts[8]);
        hazardCounts[10] = spawnTrafficLeft(hazardCounts[10], hazardCounts[10] + hazardCounts[1]);
        hazardCounts[10] = spawnTrafficRight(hazardCounts[10], hazardCounts[10] + hazardCounts[2]);
        // A fresh buffer each level; renderEffects checks for null because the field stays unset
        // until the first level is built.
        particles = new Projectile[50];
        effectCount = 0;
    }

    /**
     * Each creature patrols centerX plus or minus halfRange. Offsetting the random centre by
     * halfRange and shrinking its span by 2 * halfRange keeps that range inside the 1408-wide
     * world; halfRange 50 gives centerX = 50 + Rand.next(1308).
     */
    private int spawnArcGroup(int from, int to) {
        for (; from < to; ++from) {
            int halfRange = 30 + Rand.next(100);
            int direction = Rand.next(2) == 0 ? 1 : -1;
            int centerX = halfRange + Rand.next(1408 - halfRange * 2);
            sprites[from] = new Creature(0);
            sprites[from].place(centerX, 208, centerX - halfRange, centerX + halfRange, direction, 0);
            sprites[from].setState((byte) 0);
        }

        return to;
    }

    /**
     * Same as spawnArcGroup for kind 1, with a half range starting at 20 instead of 30.
     */
    private int spawnArcGroupB(int from, int to) {
        for (; from < to; ++from) {
            int halfRange;
            int centerX = (halfRange = 20 + Rand.next(100)) + Rand.next(1408 - halfRange * 2);
            int direction = Rand.next(2) == 0 ? 1 : -1;
            sprites[from] = new Creature(1);
            sprites[from].place(centerX, 208, centerX - halfRange, centerX + halfRange, direction, 0);
            sprites[from].setState((byte) 0);
        }

        return to;
    }

    /**
     * Flying creatures start at a random height from 56 and roam the whole world, their bounds
     * reaching 28 pixels past each edge; speed is 5 or -5.
     */
    private int spawnFlyingCreatures(int from, int to) {
        for (; from < to; ++from) {
            int x = Rand.next(1408);
            int y = 56 + Rand.next(81);
            sprites[from] = new Creature(2);
            int speed = Rand.next(2) == 0 ? 5 : -5;
            sprites[from].place(x, y, -28, 1436, speed, 0);
            sprites[from].setState((byte) 1);
        }

        return to;
    }

    /**
     * Kind 1 traffic at y 204, with bounds a frame width past each end so vehicles can drive off
     * the world; speed is 3 plus Rand.next(2), with a random sign.
     */
    private int spawnTrafficLeft(int from, int to) {
        for (; from < to; ++from) {
            int x = Rand.next(1408);
            int speed = 3 + Rand.next(2);
            if (Rand.next(2) != 0) {
                speed = -speed;
            }

            hazards[from] = new Obstacle((byte) 1);
            hazards[from].place(x, 204, 0 - Assets.frameWidths[17], 1408 + Assets.frameWidths[17], (byte) speed, (byte) 0);
            hazards[from].setState((byte) 0);
        }

        return to;
    }

    /**
     * Kind 2 traffic, set up like spawnTrafficLeft but sized by frame 18.
     */
    private int spawnTrafficRight(int from, int to) {
        for (; from < to; ++from) {
            int x = Rand.next(1408);
            int speed = 3 + Rand.next(2);
            if (Rand.next(2) != 0) {
                speed = -speed;
            }

            hazards[from] = new Obstacle((byte) 2);
            hazards[from].place(x, 204, 0 - Assets.frameWidths[18], 1408 + Assets.frameWidths[18], (byte) speed, (byte) 0);
            hazards[from].setState((byte) 0);
        }

        return to;
    }

    /**
     * Kind 0 traffic at y 201, with bounds sized by frame 16 and speed 2 or -2.
     */
    private int spawnSlowTraffic(int from, int to) {
        for (; from < to; ++from) {
            int x = Rand.next(1408);
            int speed = 0;
            if (Rand.next(2) == 0) {
                speed = 2;
            } else {
                speed = -2;
            }

            hazards[from] = new Obstacle((byte) 0);
            hazards[from].place(x, 201, 0 - Assets.frameWidths[16], 1408 + Assets.frameWidths[16], (byte) speed, (byte) 0);
            hazards[from].setState((byte) 0);
        }

        return to;
    }

    /**
     * Walkers (kind 3) are placed at least 50 pixels from either world edge, with bounds covering
     * the whole world and speed 3 or -3; they pass through state 0 and end in state 14.
     */
    private int spawnWalkers(int from, int to) {
        for (; from < to; ++from) {
            int margin;
            int x = (margin = 50 + Rand.next(50)) + Rand.next(1408 - margin * 2);
            int speed;
            if (Rand.next(2) == 0) {
                speed = 3;
            } else {
                speed = -3;
            }

            hazards[from] = new Obstacle((byte) 3);
            hazards[from].place(x, 204, 0, 1408, (byte) speed, (byte) 0);
            hazards[from].setState((byte) 0);
            hazards[from].setState((byte) 14);
        }

        return to;
    }

    /**
     * Runners (kind 4) at y 199, placed at least 75 pixels from either world edge, with speed 2 or
     * -2.
     */
    private int spawnRunners(int from, int to) {
        for (; from < to; ++from) {
            int margin;
            int x = (margin = 75 + Rand.next(50)) + Rand.next(1408 - margin * 2);
            int speed;
            if (Rand.next(2) == 0) {
                speed = 2;
            } else {
                speed = -2;
            }

            hazards[from] = new Obstacle((byte) 4);
            hazards[from].place(x, 199, 0, 1408, (byte) speed, (byte) 0);
            hazards[from].setState((byte) 0);
        }

        return to;
    }

    /**
     * Builds the trio as one block: all members share x and speed and stand 25 pixels apart from a
     * random base height. updateWorld reaches members through i + 1 and i + 2 from
     * groupStartIndex, so the block needs three entries, and trioCount returns only 0 or 3.
     */
    private int spawnTrio(int from, int to) {
        if (from < to) {
            int baseY = 43 + Rand.next(50);
            int x;
            int speed;
            if (Rand.next(2) == 0) {
                x = 0 - Assets.frameWidths[Assets.frameWidths[30]];
                speed = 2;
            } else {
                x = 1408 + Assets.frameWidths[Assets.frameWidths[30]];
                speed = -2;
            }

            // Records the block start before from advances; each member's height offset is
            // measured from it.
            groupStartIndex = (byte) from;

            do {
                hazards[from] = new Obstacle((byte) 5);
                hazards[from].place(x, baseY + (from - groupStartIndex) * 25, 0 - Assets.frameWidths[30], 1408 + Assets.frameWidths[30], (byte) speed, (byte) 0);
                hazards[from].setState((byte) 0);
            } while (++from < to);

        }

        return to;
    }

    /**
     * Barrels (kind 6) enter from a random end at a random height starting at 42, moving at speed
     * 3 toward the other end.
     */
    private int spawnBarrels(int from, int to) {
        for (; from < to; ++from) {
            int y = 42 + Rand.next(95);
            hazards[from] = new Obstacle((byte) 6);
            int x;
            int speed;
            if (Rand.next(2) == 0) {
                x = -Assets.frameWidths[Assets.frameWidths[89]];
                speed = 3;
            } else {
                x = 1408 + Assets.frameWidths[Assets.frameWidths[89]];
                speed = -3;
            }

            hazards[from].place(x, y, 0 - Assets.frameWidths[89], 1408 + Assets.frameWidths[89], (byte) speed, (byte) 0);
            hazards[from].setState((byte) 0);
        }

        return to;
    }

    /**
     * leaderCount returns at most 1, so there is one leader; it enters from a random end at y 50
     * with speed 4 and its index is recorded for the drop logic.
     */
    private int spawnLeaders(int from, int to) {
        if (from < to) {
            leaderIndex = (byte) from;
        }

        for (; from < to; ++from) {
            hazards[from] = new Obstacle((byte) 7);
            int x;
            int speed;
            if (Rand.next(2) == 0) {
                x = -Assets.frameWidths[Assets.frameWidths[89]];
                speed = 4;
            } else {
                x = 1408 + Assets.frameWidths[Assets.frameWidths[89]];
                speed = -4;
            }

            hazards[from].place(x, 50, 0 - Assets.frameWidths[57], 1408 + Assets.frameWidths[57], (byte) speed, (byte) 0);
            hazards[from].setState((byte) 0);
        }

        return to;
    }

    /**
     * Coins (kind 8) start parked in state 22 at the origin with zero bounds, entering play only
     * when the leader drops one in updateWorld.
     */
    private int spawnCoins(int from, int to) {
        for (; from < to; ++from) {
            int x = Rand.next(1408);
            hazards[from] = new Obstacle((byte) 8);
            hazards[from].place(x, 0, 0, 0, (byte) 0, (byte) 0);
            hazards[from].setState((byte) 22);
        }

        return to;
    }

    /**
     * Mines (kind 9) are parked the same way as coins and dropped by the same leader logic.
     */
    private int spawnMines(int from, int to) {
        for (; from < to; ++from) {
            int x = Rand.next(1408);
            hazards[from] = new Obstacle((byte) 9);
            hazards[from].place(x, 0, 0, 0, (byte) 0, (byte) 0);
            hazards[from].setState((byte) 22);
        }

        return to;
    }

    /**
     * 15 per group up to level 3, one fewer for every further 4 levels, and 10 from level 20 on;
     * level 4 gives 14.
     */
    private int arcGroupCount(int level) {
        return 10 + Math.max(0, 5 - (level >> 2));
    }

    /**
     * Same count as arcGroupCount.
     */
    private int arcGroupBCount(int level) {
        return 10 + Math.max(0, 5 - (level >> 2));
    }

    /**
     * 3 flying creatures up to level 10, 2 up to level 20, then 1.
     */
    private int flyingCreatureCount(int level) {
        if (level <= 10) {
            return 3;
        } else {
            return level <= 20 ? 2 : 1;
        }
    }

    /**
     * 2 plus a random extra: Rand.next(3) at levels 1 to 3, Rand.next(2) at 4 to 7, and
     * Rand.next(1) from level 8, where the bound stops at 1.
     */
    private int slowTrafficCount(int level) {
        return 2 + Rand.next(Math.max(1, 3 - (level >> 2)));
    }

    private int trafficLeftCount(int level) {
        return 2 + Rand.next(Math.max(1, 3 - (level >> 2)));
    }

    private int trafficRightCount(int level) {
        return 2 + Rand.next(Math.max(1, 3 - (level >> 2)));
    }

    /**
     * Level 2 or 3 gives 1 and level 4 and above give 2; level 1 never calls it.
     */
    private int walkerCount(int level) {
        return Math.min(2, level >> 1);
    }

    private int runnerCount(int level) {
        return Math.min(2, level >> 1);
    }

    /**
     * Returns only 0 or exactly 3, which the trio block handling depends on.
     */
    private int trioCount(int level) {
        return level < 6 ? 0 : 3;
    }

    /**
     * One barrel from level 8.
     */
    private int barrelCount(int level) {
        return level < 8 ? 0 : 1;
    }

    /**
     * A single leader from level 3.
     */
    private int leaderCount(int level) {
        return level > 2 ? 1 : 0;
    }

    /**
     * (level - 1) >> 1 capped at 2: levels 3 and 4 give 1 and level 5 on gives 2. Coins start at
     * level 3, the same level as the leader that drops them.
     */
    private int coinCount(int level) {
        return level < 3 ? 0 : Math.min(2, level - 1 >> 1);
    }

    /**
     * (level - 3) >> 1 capped at 2 from level 5: levels 5 and 6 give 1 and level 7 on gives 2.
     */
    private int mineCount(int level) {
        return level < 5 ? 0 : Math.min(2, level - 3 >> 1);
    }

    /**
     * Cop type follows (level - 1) % 10: slots 1 and 5 give type 0, 2 and 6 type 1, 3, 7 and 9
     * type 2, 4 and 8 type 3, and slot 0 stays at type 0. Every cop starts at x 704, the world's
     * middle, apart from the second cop of type 1.
     */
    private void buildCops(int level) {
        int copType = 0;
        int slot;
        if ((slot = (level - 1) % 10) != 1 && slot != 5) {
            if (slot == 2 || slot == 6) {
                copType = 1;
            } else if (slot == 3 || slot == 7 || slot == 9) {
                copType = 2;
            } else if (slot == 4 || slot == 8) {
                copType = 3;
            }
        } else {
            copType = 0;
        }

        if (copType == 1) {
            cops = new Cop[2];
        } else {
            cops = new Cop[1];
        }

        for (int i = 0; i < cops.length; ++i) {
            cops[i] = new Cop((byte) copType);
            int speed = 0;
            int pattern = 0;
            int y = 104;
            boolean flip = (Rand.next(2) & 1) == 0;
            int x = 704;
            switch (copType) {
                case 0:
                    speed = flip ? -3 : 3;
                    y = 194;
                    break;
                case 1:
                    speed = flip ? -1 : 1;
                    pattern = 3;
                    // Type 1 fills both slots in one pass. The two cops start 50 pixels apart and
                    // move away from each other: speed 1 puts cops[0] at 704 heading -1 and the
                    // second cop at 754 heading +1.
                    cops[i].place(704, 104, -speed, pattern);
                    if (-speed < 0) {
                        x = 704 + 50;
                    } else {
                        x = 704 - 50;
                    }

                    // Steps into the second slot so the place call below sets it; the loop's own
                    // increment then ends the loop.
                    i++;
                    cops[i] = new Cop((byte) copType);
                    break;
                case 2:
                    speed = flip ? 4 : -4;
                    y = 192;
                    break;
                case 3:
                    speed = 5;
            }

            cops[i].place(x, y, speed, pattern);
        }

    }

    /**
     * Puts the player at x 704, the middle of the world, and y 54, clears motion, animation and
     * any held obstacle, and passes through state 0 before state 14.
     */
    private void resetPlayer() {
        player.x = 704;
        player.y = 54;
        player.velocityX = 0;
        player.velocityY = 0;
        player.setState((byte) 0);
        player.animFrame = 0;
        player.actionTimer = 0;
        player.setState((byte) 14);
        player.grabbed = null;
    }

    /**
     * Banner frames: the curtains step through offsetTable entries 14 to 25, then hold at 25 from
     * frame 11.
     */
    private void renderTitle(Painter canvas) {
        drawLevelBanner(canvas);
        drawCurtainTop(canvas, offsetTable[14 + Math.min(stateTimer, 11)]);
        drawCurtainBottom(canvas, 208 - offsetTable[14 + Math.min(stateTimer, 11)]);
    }

    /**
     * Draws edge piece 12 so its bottom sits at edgeY, then repeats piece 11 upward until it
     * passes the top of the screen.
     */
    private void drawCurtainTop(Painter canvas, int edgeY) {
        edgeY -= Assets.partHeights[12];
        Assets.drawImage(canvas, 12, 0, edgeY, 0);

        for (edgeY -= Assets.partHeights[11]; edgeY > -Assets.partHeights[11]; edgeY -= Assets.partHeights[11]) {
            Assets.drawImage(canvas, 11, 0, edgeY, 0);
        }

    }

    /**
     * Mirror of drawCurtainTop: the edge piece starts at edgeY with transform 2 and piece 11
     * repeats down to 208. Callers pass 208 - offset, so both curtains stand the same distance
     * from their own screen edge.
     */
    private void drawCurtainBottom(Painter canvas, int edgeY) {
        Assets.drawImage(canvas, 12, 0, edgeY, 2);

        for (edgeY += Assets.partHeights[12]; edgeY < 208; edgeY += Assets.partHeights[11]) {
            Assets.drawImage(canvas, 11, 0, edgeY, 2);
        }

    }

    /**
     * Black band from y 84 to 124; textY centres the level line, a 5-pixel gap and the loading
     * line inside it. The loading line shows for 5 frames out of every 10.
     */
    private void drawLevelBanner(Painter canvas) {
        canvas.resetClip();
        canvas.setColor(0);
        canvas.fillRect(0, 84, 176, 40);
        int textY = 84 + (40 - (session.mainFont.height + session.smallFont.height + 5) >> 1);

        session.mainFont.drawString(canvas, 176 - session.mainFont.stringWidth("LEVEL " + levelNumber) >> 1, textY, "LEVEL " + levelNumber);

        if (stateTimer % 10 < 5) {
            session.smallFont.drawString(canvas, 176 - session.smallFont.stringWidth("LOADING......") >> 1, textY + session.mainFont.height + 5, "LOADING......");
        }

    }

    /**
     * Six frames of opening curtain, reading offsetTable entries 0 to 5, before play starts in
     * phase 2.
     */
    private void updateLevelIntro() {
        ++stateTimer;
        if (stateTimer >= 6) {
            phase = 2;
            stateTimer = 0;
        }

    }

    private void renderOpening(Painter canvas) {
        renderBackground(canvas);
        renderObstacles(canvas);
        renderPlayerSprite(canvas);
        renderSprites(canvas);
        renderEffects(canvas);
        renderScore(canvas);
        drawCurtainTop(canvas, offsetTable[0 + Math.min(stateTimer, 5)]);
        drawCurtainBottom(canvas, 208 - offsetTable[0 + Math.min(stateTimer, 5)]);
    }

    /**
     * Holds phase 5 for 8 frames, so stateTimer stays 0 to 7 while drawn and renderCurtainClosing
     * reads entries 6 to 13.
     */
    public final void updateCurtainClose() {
        ++stateTimer;
        if (stateTimer >= 8) {
            phase = 0;
            stateTimer = 0;
        }

    }

    private void renderCurtainClosing(Painter canvas) {
        drawCurtainTop(canvas, offsetTable[6 + stateTimer]);
        drawCurtainBottom(canvas, 208 - offsetTable[6 + stateTimer]);
    }

    /**
     * Same timing as updateCurtainClose, used for phase 11, after which the phase-8 ending screen
     * shows.
     */
    public final void updateFadeOut() {
        ++stateTimer;
        if (stateTimer >= 8) {
            phase = 8;
            stateTimer = 0;
        }

    }

    /**
     * Runs in phase 6 once energy is gone: creatures, obstacles and projectiles keep moving, but
     * nothing collides, cops stay still and nothing respawns. The player plays out state 24 with
     * the camera following; once the player reports state 25, 10 more frames pass before phase 9
     * and sound 2.
     */
    private void updateActors() {
        int i;
        for (i = 0; i < sprites.length; ++i) {
            sprites[i].update(player);
        }

        for (i = 0; i < hazards.length; ++i) {
            if (hazards[i].state != 10 && hazards[i].state != 9) {
                hazards[i].update();
            }
        }

        for (i = 0; i < effectCount; ++i) {
            if (particles[i] != null) {
                int j;
                if (particles[i].state != 0) {
                    // Each projectile is given its screen position before it updates.
                    particles[i].setScreenPosition(particles[i].x - cameraX, particles[i].y - cameraY);
                    particles[i].update();
                } else {
                    // A finished projectile (state 0) or an empty slot is removed by shifting the
                    // rest left, keeping live entries packed; i steps back to check the entry that
                    // moved in. With effectCount 3 and slot 1 finished, slot 2 moves to 1,
                    // effectCount becomes 2 and index 1 is checked again.
                    for (j = i; j < effectCount - 1; ++j) {
                        particles[j] = particles[j + 1];
                    }

                    particles[effectCount - 1] = null;
                    --effectCount;
                    --i;
                }
            } else {
                for (int j = i; j < effectCount - 1; ++j) {
                    particles[j] = particles[j + 1];
                }

                particles[effectCount - 1] = null;
                --effectCount;
                --i;
            }
        }

        if (player.state == 24) {
            player.update();
            updateCamera(player.x, player.y);
        } else if (player.state == 25) {
            if (stateTimer < 10) {
                ++stateTimer;
            } else {
                phase = 9;
                stateTimer = 0;
                Sound.play(2, false);
            }
        }

    }

    /**
     * After the player reaches state 25, the screen turns white (0xFFFFFF) from the fifth frame
     * on.
     */
    private void renderTransitionFlash(Painter canvas) {
        if (player.state == 25 && stateTimer >= 5) {
            canvas.setColor(16777215);
            canvas.fillRect(0, 0, 176, 208);
        } else {
            renderGameplay(canvas);
        }

    }

    /**
     * Seven frames, then back to phase 0 and the run ends through checkBusted.
     */
    private void updateRespawn() {
        ++stateTimer;
        if (stateTimer >= 7) {
            phase = 0;
            stateTimer = 0;
            checkBusted(Player.score);
        }

    }

    /**
     * Phase 12: play goes on until each cop is in state 6 or 19, a narrower set than the four
     * states that led here. Then the level rises, capped at 99, and is saved; the curtains close,
     * or after each level numbered a multiple of 10 the path runs through phases 11 and 8.
     */
    private void updateLevelClear() {
        int i;
        for (i = 0; i < cops.length && (cops[i].state == 6 || cops[i].state == 19); ++i) {
        }

        if (i == cops.length) {
            if (levelNumber % 10 != 0) {
                phase = 5;
            } else {
                phase = 11;
            }

            stateTimer = 0;
            levelNumber = (byte) Math.min(levelNumber + 1, 99);
            session.savedLevel = levelNumber;
            session.save();
        } else {
            updateWorld();
            stateTimer = -2;
            // While cops are still settling, stateTimer stays at -1. keyPressed forwards keys
            // to the player in phase 12 only while stateTimer is negative, so the player can still
            // act until the stage ends.
            ++stateTimer;
        }

    }

    private void renderSceneOnly(Painter canvas) {
        renderGameplay(canvas);
    }

    /**
     * One frame of play. The player and camera move first, so each later on-screen check uses this
     * frame's view. Creatures, obstacles, projectiles and cops move before the collision passes,
     * and triggers, firing, drops, respawns, energy and the stage checks come last.
     */
    private void updateWorld() {
        player.update();
        updateCamera(player.x, player.y);

        int i;
        int c;
        for (i = 0; i < sprites.length; ++i) {
            sprites[i].update(player);

            for (c = 0; c < cops.length; ++c) {
                // A cop in mode 2 moving at speed 8 or 16 lifts ground creatures (kinds 0 and 1)
                // within 4 or 8 pixels of it by 15 or 20 and switches them to state 1.
                if (cops[c].mode == 2) {
                    if (Math.abs(cops[c].speed) == 8) {
                        if ((sprites[i].kind == 0 || sprites[i].kind == 1) && sprites[i].x >= cops[c].x - 4 && sprites[i].x <= cops[c].x + 4) {
                            sprites[i].y -= 15;
                            sprites[i].setState((byte) 1);
                        }
                    } else if (Math.abs(cops[c].speed) == 16 && (sprites[i].kind == 0 || sprites[i].kind == 1) && sprites[i].x >= cops[c].x - 8 && sprites[i].x <= cops[c].x + 8) {
                        sprites[i].y -= 20;
                        sprites[i].setState((byte) 1);
                    }
                }
            }
        }

        for (i = 0; i < hazards.length; ++i) {
            if (hazards[i].state != 10 && hazards[i].state != 9) {
                hazards[i].update();

                for (c = 0; c < cops.length; ++c) {
                    if (cops[c].mode == 2) {
                        if (Math.abs(cops[c].speed) == 8) {
                            // The same lift applies to obstacles of kinds 0 to 4 and 8 that are
                            // not in state 23; they get timer 1 instead of a new state.
                            if ((hazards[i].kind == 1 || hazards[i].kind == 2 || hazards[i].kind == 3 || hazards[i].kind == 4 || hazards[i].kind == 8 || hazards[i].kind == 0) && hazards[i].state != 23 && hazards[i].x >= cops[c].x - 4 && hazards[i].x <= cops[c].x + 4) {
                                hazards[i].y -= 15;
                                hazards[i].timer = 1;
                            }
                        } else if (Math.abs(cops[c].speed) == 16 && (hazards[i].kind == 1 || hazards[i].kind == 2 || hazards[i].kind == 3 || hazards[i].kind == 4 || hazards[i].kind == 8 || hazards[i].kind == 0) && hazards[i].state != 23 && hazards[i].x >= cops[c].x - 8 && hazards[i].x <= cops[c].x + 8) {
                            hazards[i].y -= 20;
                            hazards[i].timer = 1;
                        }
                    }
                }
            }
        }

        for (i = 0; i < effectCount; ++i) {
            if (particles[i] != null) {
                int k;
                if (particles[i].state != 0) {
                    particles[i].setScreenPosition(particles[i].x - cameraX, particles[i].y - cameraY);
                    particles[i].update();
                } else {
                    for (k = i; k < effectCount - 1; ++k) {
                        particles[k] = particles[k + 1];
                    }

                    particles[effectCount - 1] = null;
                    --effectCount;
                    --i;
                }
            } else {
                for (int k = i; k < effectCount - 1; ++k) {
                    particles[k] = particles[k + 1];
                }

                particles[effectCount - 1] = null;
                --effectCount;
                --i;
            }
        }

        // Cops move only in the cop stage; before it they stay where buildCops put them.
        if (copStage) {
            for (i = 0; i < cops.length; ++i) {
                cops[i].update(player);
            }
        }

        int j;
        for (i = 0; i < hazards.length; ++i) {

            // Player collisions skip obstacles in states 8, 9 and 10, and are off while the player
            // is in state 26.
            if (hazards[i].state != 8
                    && hazards[i].state != 9 && hazards[i].state != 10 && player.state != 26) {
                hazards[i].collidePlayer(player);
            }

            if (copStage) {
                for (j = 0; j < cops.length; ++j) {
                    // Obstacles not in state 5 collide with each cop normally. A state-5 obstacle
                    // instead hits a cop for 10 and goes to state 8 during a hard swing (action
                    // 15, swingSpeed magnitude above 45, power 50 or more) when the boxes overlap
                    // and the cop is outside states 19, 6, 3 and 36.
                    if (hazards[i].state != 5) {
                        hazards[i].collideCop(cops[j]);

                    } else if (cops[j].state != 19 && cops[j].state != 6 && cops[j].state != 3 && cops[j].state != 36 && player.action == 15 && Math.abs(player.swingSpeed) > 45 && player.power >= 50 && Assets.overlaps(hazards[i].x, hazards[i].y, hazards[i].hitWidth, hazards[i].hitHeight, hazards[i].hitDepth, cops[j].x, cops[j].y, cops[j].hitWidth, cops[j].hitHeight, cops[j].hitHeight)) {
                        cops[j].hit(hazards[i].x, hazards[i].y, 10);
                        hazards[i].setState((byte) 8);
                    }
                }
            }
        }


        // Every ordered pair is visited, so a pair that qualifies reaches collideObstacle once
        // from each side.
        for (i = 0; i < hazards.length; ++i) {
            for (j = hazards.length - 1; j >= 0; --j) {
                if (i != j) {

                    if (hazards[i].state != 10 && hazards[j].state != 10 && hazards[i].state != 9 && hazards[j].state != 9) {

                        // Because && binds tighter than ||, a pair qualifies when either obstacle
                        // is in state 23 with timer above 15, or when exactly one is in state 8
                        // with stage below 2 and neither is in state 5. Failing that, a pair with
                        // a state-5 member both go to state 8 if they overlap during a hard swing.
                        if ((hazards[i].state == 23 && hazards[i].timer > 15) || (hazards[j].state == 23 && hazards[j].timer > 15) || ((hazards[i].state == 8 && hazards[i].stage < 2 && hazards[j].state != 8) || (hazards[j].state == 8 && hazards[j].stage < 2 && hazards[i].state != 8)) && (hazards[i].state != 5 && hazards[j].state != 5)) {
                            hazards[i].collideObstacle(hazards[j]);

                        } else if ((hazards[i].state == 5 || hazards[j].state == 5) && player.action == 15 && Math.abs(player.swingSpeed) > 45 && player.power >= 50 && Assets.overlaps(hazards[i].x, hazards[i].y, hazards[i].hitWidth, hazards[i].hitHeight, hazards[i].hitDepth, hazards[j].x, hazards[j].y, hazards[j].hitWidth, hazards[j].hitHeight, hazards[j].hitDepth)) {
                            hazards[i].setState((byte) 8);
                            hazards[j].setState((byte) 8);
                        }
                    }
                }
            }
        }

        for (i = 0; i < effectCount; ++i) {
            // Active, harmful projectiles hit the player; projectiles in states 0 and 3 are
            // skipped, as is a player in state 26.
            if (particles[i] != null && !particles[i].harmless && particles[i].state != 0 && particles[i].state != 3 && player.state != 26) {
                particles[i].hitPlayer(player);
            }
        }

        if (copStage) {
            for (i = 0; i < cops.length; ++i) {
                if (player.state != 26) {
                    cops[i].attack(player);
                }

                // Cop shots are copied only into free slots. With effectCount 48 and four shots,
                // two are stored and effectCount becomes 50.
                if (effectCount < particles.length) {
                    Projectile[] shots;
                    if ((shots = cops[i].fire(player)) != null) {
                        for (j = 0; j < Math.min(shots.length, particles.length - effectCount); ++j) {
                            particles[effectCount + j] = shots[j];
                        }

                        effectCount += Math.min(shots.length, particles.length - effectCount);
                    }
                }
            }
        }

        for (i = 0; i < hazards.length; ++i) {
            if (!Projectile.isOffScreen(hazards[i].x - cameraX, hazards[i].y - cameraY)) {
                // The trio is triggered together once its first member is on screen, and the loop
                // skips the other two.
                if (i == groupStartIndex) {
                    hazards[i].trigger(player);
                    hazards[i + 1].trigger(player);
                    hazards[i + 2].trigger(player);
                    i += 2;
                } else if (this.rollChance(triggerTimer, triggerInterval)) {
                    hazards[i].trigger(player);
                    triggerTimer = 0;
                } else {
                    ++triggerTimer;
                }
            } else if (hazards[i].state == 11) {
                hazards[i].setState((byte) 13);
            }
        }

        for (i = 0; i < hazards.length; ++i) {
            if (!Projectile.isOffScreen(hazards[i].x - cameraX, hazards[i].y - cameraY)) {
                // Obstacles fire only while at least two slots are free. hazardTimer grows only
                // for on-screen obstacles seen while fewer slots are free, and any successful roll
                // clears it.
                if (effectCount < particles.length - 1) {
                    if (this.rollChance(hazardTimer, hazardInterval)) {
                        Projectile[] shots;
                        if ((shots = hazards[i].fire(player)) != null) {
                            for (j = 0; j < shots.length; ++j) {
                                particles[effectCount + j] = shots[j];
                            }

                            effectCount += shots.length;
                        }

                        hazardTimer = 0;
                    }
                } else {
                    ++hazardTimer;
                }
            }
        }

        // Each occupied slot may re-aim at the player, drawing on the same triggerTimer as the
        // trigger pass.
        for (i = 0; i < particles.length; ++i) {
            if (particles[i] != null) {
                if (this.rollChance(triggerTimer, triggerInterval)) {
                    particles[i].aimAt(player);
                    triggerTimer = 0;
                }
            }
        }

        for (i = 0; i < sprites.length; ++i) {
            // Creatures are touched only while the player's action is 14.
            if (player.action == 14) {
                player.touchCreature(sprites[i]);
            }
        }

        // At most one obstacle is held: while free, the first obstacle that tryGrab accepts is
        // taken; while holding, only the held one is updated.
        if (player.grabbed == null) {
            for (i = 0; i < hazards.length; ++i) {
                player.tryGrab(hazards[i]);
                if (player.grabbed != null) {
                    break;
                }
            }
        } else {
            player.updateGrabbed();
        }

        // The leader drops only while it is more than image 94's box width plus 10 pixels inside
        // both world edges. A drop moves the first parked (state 22) coin or mine above
        // leaderIndex to the leader, offset by its direction, and releases it in state 23; the
        // next drop waits 50 frames.
        if (leaderIndex != -1 && hazards[leaderIndex].x > Assets.boxWidths[94] + 10 && hazards[leaderIndex].x < 1408 - Assets.boxWidths[94] - 10) {
            if (cooldown == 0) {
                for (i = leaderIndex + 1; i < hazards.length; ++i) {
                    if (hazards[i].state == 22) {
                        if (hazards[leaderIndex].speed < 0) {
                            hazards[i].x = hazards[leaderIndex].x - Assets.pivotX[94] + Assets.boxWidths[94];
                        } else {
                            hazards[i].x = hazards[leaderIndex].x - Assets.pivotX[94];
                        }

                        hazards[i].y = hazards[leaderIndex].y;
                        hazards[i].setState((byte) 23);
                        cooldown = 50;
                        break;
                    }
                }
            } else {
                --cooldown;
            }
        }

        for (i = 0; i < hazards.length; ++i) {
            // Creatures react with reaction 7 to an obstacle in state 8 at stage below 2, and with
            // reaction 6 to a state-5 obstacle swung with swingSpeed magnitude above 20.
            if (hazards[i].state == 8 && hazards[i].stage < 2) {
                for (j = 0; j < sprites.length; ++j) {
                    sprites[j].react(hazards[i], (byte) 7, player);
                }
            } else if (hazards[i].state == 5 && player.action == 15 && Math.abs(player.swingSpeed) > 20) {
                for (j = 0; j < sprites.length; ++j) {
                    sprites[j].react(hazards[i], (byte) 6, player);
                }
            }
        }

        for (i = 0; i < sprites.length; ++i) {
            spawnSprite(sprites[i]);
        }

        for (i = 0; i < hazards.length; ++i) {
            // The trio comes back only when all three members are parked, and then re-enters
            // together from a random end as in spawnTrio.
            if (i == groupStartIndex) {
                if (hazards[i].state == 10 && hazards[i + 1].state == 10 && hazards[i + 2].state == 10) {
                    j = 0;
                    int baseY = 43 + Rand.next(50);
                    int x;
                    int speed;
                    if (Rand.next(2) == 0) {
                        x = 0 - Assets.frameWidths[Assets.frameWidths[30]];
                        speed = 2;
                    } else {
                        x = 1408 + Assets.frameWidths[Assets.frameWidths[30]];
                        speed = -2;
                    }

                    do {
                        hazards[i + j].place(x, baseY + j * 25, 0 - Assets.frameWidths[30], 1408 + Assets.frameWidths[30], (byte) speed, (byte) 0);
                        hazards[i + j].setState((byte) 0);
                    } while (++j < 3);
                }

                // The other two trio members are skipped whether or not the block came back.
                i += 2;
            } else if (hazards[i].state == 9) {
                if (hazards[i].x < cameraX - 200 || hazards[i].x > cameraX + 176 + 200) {
                    hazards[i].setState((byte) 10);
                }
            } else {
                // respawnObstacle acts only on parked obstacles and returns at once for others.
                respawnObstacle(hazards[i]);
            }
        }

        --energyTimer;
        if (energyTimer <= 0) {
            --Player.energy;
            // Energy drops by one point every max((15 - level) * 5, 50) frames. Level 1 gives 70
            // (7000 frames for a full 100); from level 5 on it is always 50. energyTimer is not
            // reset between levels.
            energyTimer = (short) Math.max((15 - levelNumber) * 5, 50);
        }

        if (Player.energy <= 0) {
            phase = 6;
            stateTimer = 0;
            player.setState((byte) 24);
        } else {
            // Below 30 energy blinkPhase cycles 0 to 7, one step per frame, for renderScore.
            if (Player.energy < 30) {
                if (blinkPhase == -1) {
                    blinkPhase = 0;
                } else {
                    blinkPhase = (byte) ((blinkPhase + 1) % 8);
                }
            } else {
                blinkPhase = -1;
            }


            if (copStage && phase == 4) {
                // Cop.health is read through the class, so one value serves every cop.
                if (cops[0].mode == 1 && Cop.health <= 0) {
                    cops[0].setMode((byte) 3);
                    cops[1].setMode((byte) 3);
                }

                // When each cop is in state 6, 19, 36 or 3, the stage moves to phase 12.
                for (i = 0; i < cops.length && (cops[i].state == 6 || cops[i].state == 19 || cops[i].state == 36 || cops[i].state == 3); ++i) {
                }

                if (i == cops.length) {
                    phase = 12;
                    stateTimer = 0;
                }
            }

        }
    }

    /**
     * Horizontally the target is held 104 pixels from the left edge, clamped to 0 to 1232 so the
     * 176-wide view stays inside the 1408-wide world; target 704 gives cameraX 600. Vertically the
     * target may sit 69 to 138 pixels below the view's top before the camera moves. A move above
     * that band is clamped to no less than 0, and a move below it to no more than 0.
     */
    private void updateCamera(int targetX, int targetY) {
        if (targetX - cameraX < 104) {
            cameraX = Math.max(0, targetX - 104);
        } else if (targetX - cameraX > 104) {
            cameraX = Math.min(1232, targetX - 104);
        }

        if (targetY - cameraY < 69) {
            cameraY = Math.max(0, targetY - 69);
        } else if (targetY - cameraY > 138) {
            cameraY = Math.min(0, targetY - 138);
        }

        // shakePhase % 3 of 1 moves the view up one pixel and 2 moves it down one; the offset
        // stays in cameraY and feeds the next call's comparisons.
        int shake = shakePhase % 3;
        cameraY += shake == 1 ? -1 : (shake == 2 ? 1 : 0);
    }

    /**
     * Draws back to front: backdrop, cops, obstacles, player, creatures and projectiles, then the
     * cop overlays and the score bar on top. Overlays are drawn whether or not the cop stage is
     * on.
     */
    private void renderGameplay(Painter canvas) {
        int i;

        renderBackground(canvas);
        if (copStage) {
            renderCops(canvas);
        }

        renderObstacles(canvas);
        renderPlayerSprite(canvas);
        renderSprites(canvas);
        renderEffects(canvas);
        for (i = 0; i < cops.length; ++i) {
            cops[i].drawOverlay(canvas, cops[i].x - cameraX, cops[i].y - cameraY);
        }
        renderScore(canvas);
    }

    /**
     * Sky tiles repeat every 176 pixels across and fill only world heights above 87; the ground
     * strip, image 17 + backdropIndex, sits with its bottom at world y 208.
     */
    private void renderBackground(Painter canvas) {
        int tile = 0;
        if (backdropIndex == 0) {
            tile = 16;
        } else if (backdropIndex == 1) {
            tile = 43;
        } else if (backdropIndex == 2) {
            tile = 44;
        } else if (backdropIndex == 3) {
            tile = 45;
        }

        int startX = -(cameraX % 176);
        // startY lines the tile grid up so a tile row ends at world y 87: with cameraY 0 and tile
        // height h, the first row starts at -(h - 87 % h).
        int startY = -(Assets.heights[16] - (87 - cameraY) % Assets.heights[16]);
        int groundY = 0;

        for (int x = startX; x < 176; x += Assets.widths[16]) {
            for (int y = startY; y < 208 && cameraY + y < 87; y += Assets.heights[16]) {
                canvas.drawImage(tile, x, y);
            }
        }

        groundY = 208 - Assets.heights[17 + backdropIndex];
        if (cameraY + 208 > 37) {
            startY = groundY - cameraY;

            for (int x = startX; x < 176; x += Assets.widths[17 + backdropIndex]) {
                canvas.drawImage(17 + backdropIndex, x, startY);
            }
        }

    }

    /**
     * The score is drawn zero-padded and centred in a 36-pixel field starting at x 131. At 30
     * energy or more the bar is steady; from 11 to 29 it shows 4 frames in every 8, and at 10 or
     * below 2 in every 4. In phase 6 only image 8 is drawn.
     */
    private void renderScore(Painter canvas) {
        String scoreText;
        // Prefixes zeros until the text has 6 characters; longer scores are left as they are.
        for (scoreText = "" + Player.score; scoreText.length() < 6; scoreText = "0" + scoreText) {
        }

        // Scales energy to a bar of up to 97 pixels: 100 gives 97 and 50 gives 48.
        int barWidth = Player.energy * 97 / 100;
        Assets.drawImage(canvas, 10, 0, 0, 0);
        if (phase != 6) {
            if (Player.energy >= 30) {
                canvas.drawRegion(15, 9, 4, 7 + barWidth, 10, 0, -23);
                canvas.drawRegion(15, 16 + barWidth, 5, 11, 9, -104, -24);
            } else if (Player.energy > 10) {
                if (blinkPhase < 4) {
                    Assets.drawImage(canvas, 8, 42, 5, 0);
                    canvas.drawRegion(15, 9, 4, 7 + barWidth, 10, 0, -23);
                    canvas.drawRegion(15, 16 + barWidth, 5, 11, 9, -104, -24);
                }
            } else if (blinkPhase % 4 < 2) {
                Assets.drawImage(canvas, 8, 42, 5, 0);
                canvas.drawRegion(15, 9, 4, 7 + barWidth, 10, 0, -23);
                canvas.drawRegion(15, 16 + barWidth, 5, 11, 9, -104, -24);
            }
        } else {
            Assets.drawImage(canvas, 8, 42, 5, 0);
        }

        // Parses as (36 - width) >> 1, the left inset that centres the text in the 36-pixel field.
        int textOffset = 36 - session.smallFont.stringWidth(scoreText) >> 1;
        session.smallFont.drawString(canvas, 131 + textOffset, 9, scoreText);
    }

    /**
     * Cops are drawn only in the cop stage, at world position minus camera.
     */
    private void renderCops(Painter canvas) {
        if (copStage) {
            for (int i = 0; i < cops.length; ++i) {
                cops[i].draw(canvas, cops[i].x - cameraX, cops[i].y - cameraY, session.mainFont);
            }
        }

    }

    private void renderPlayerSprite(Painter canvas) {
        player.draw(canvas, player.x - cameraX, player.y - cameraY);
    }

    private void renderSprites(Painter canvas) {
        for (int i = 0; i < sprites.length; ++i) {
            sprites[i].draw(canvas, sprites[i].x - cameraX, sprites[i].y - cameraY);
        }

    }

    /**
     * Parked obstacles (state 10) are not drawn.
     */
    private void renderObstacles(Painter canvas) {
        for (int i = 0; i < hazards.length; ++i) {
            if (hazards[i].state != 10) {
                hazards[i].draw(canvas, hazards[i].x - cameraX, hazards[i].y - cameraY, session.mainFont);
            }
        }

    }

    /**
     * Finished projectiles (state 0) can still sit in the buffer until the next compaction, so
     * they are skipped here.
     */
    private void renderEffects(Painter canvas) {
        if (particles != null) {
            for (int i = 0; i < particles.length; ++i) {
                if (particles[i] != null && particles[i].state != 0) {
                    particles[i].draw(canvas, particles[i].x - cameraX, particles[i].y - cameraY, session.mainFont);
                }
            }
        }

    }

    private boolean rollChance(int timer, int interval) {
        // True when the roll is below interval + timer, so a larger timer raises the odds. At
        // level 1 triggerInterval is 50; after 100 misses the threshold is 150 out of 5000.
        if (Rand.next(5000) < interval + timer) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Places again a creature that has reached state 4. Its x is redrawn until it lies at least
     * 150 pixels outside the view on either side, so it reappears out of sight; the other values
     * follow the ranges of the first spawn.
     */
    private void spawnSprite(Creature sprite) {
        if (sprite.state != 4) {
            return;
        } else {
            int x = 0;
            int y = 0;
            int direction = 0;
            int minX = 0;
            int maxX = 0;

            switch (sprite.kind) {
                case 0:
                    int halfRange;
                    for (halfRange = 30 + Rand.next(100); (x = halfRange + Rand.next(1408 - halfRange * 2)) > cameraX - 150 && x < cameraX + 176 + 150; ) {
                    }

                    y = 208;
                    direction = Rand.next(2) == 0 ? 1 : -1;
                    minX = x - halfRange;
                    maxX = x + halfRange;
                    sprite.setState((byte) 0);
                    break;
                case 1:
                    halfRange = 20 + Rand.next(100);

                    while ((x = halfRange + Rand.next(1408 - halfRange * 2)) > cameraX - 150 && x < cameraX + 176 + 150) {
                    }

                    y = 208;
                    direction = Rand.next(2) == 0 ? 1 : -1;
                    minX = x - halfRange;
                    maxX = x + halfRange;
                    sprite.setState((byte) 0);
                    break;
                case 2:
                    while ((x = Rand.next(1408)) > cameraX - 150 && x < cameraX + 176 + 150) {
                    }

                    y = 56 + Rand.next(81);
                    direction = Rand.next(2) == 0 ? 5 : -5;
                    minX = -28;
                    maxX = 1436;
                    sprite.setState((byte) 1);
                    break;
            }

            sprite.place(x, y, minX, maxX, direction, 0);
        }
    }

    /**
     * Returns a parked obstacle to play out of view, following each kind's spawn rules. Traffic
     * (kinds 0 to 2) and the leader come back at any time, while walkers, runners, barrels, coins
     * and mines stay parked during the cop stage. Kind 5 is never placed here; the trio comes back
     * through updateWorld.
     */
    private void respawnObstacle(Obstacle obstacle) {
        if (obstacle.state != 10) {
            return;
        }

        int x = 0;
        int y = 0;
        int speed = 0;
        int minX = 0;
        int maxX = 0;
        switch (obstacle.kind) {
            case 0:
                // x is redrawn until it lies at least 150 pixels outside the view on either side.
                while ((x = Rand.next(1408)) > cameraX - 150 && x < cameraX + 176 + 150) {
                }

                y = 204;
                if (Rand.next(2) == 0) {
                    speed = 2;
                } else {
                    speed = -2;
                }

                minX = 0 - Assets.frameWidths[16];
                maxX = 1408 + Assets.frameWidths[16];
                obstacle.place(x, y, minX, maxX, (byte) speed, (byte) 0);
                obstacle.setState((byte) 0);
                break;
            case 1:
                while ((x = Rand.next(1408)) > cameraX - 150 && x < cameraX + 176 + 150) {
                }

                y = 204;
                speed = 3 + Rand.next(2);
                if (Rand.next(2) != 0) {
                    speed = -speed;
                }

                minX = 0 - Assets.frameWidths[17];
                maxX = 1408 + Assets.frameWidths[17];
                obstacle.place(x, y, minX, maxX, (byte) speed, (byte) 0);
                obstacle.setState((byte) 0);
                break;
            case 2:
                while ((x = Rand.next(1408)) > cameraX - 150 && x < cameraX + 176 + 150) {
                }

                y = 204;
                speed = 3 + Rand.next(2);
                if (Rand.next(2) != 0) {
                    speed = -speed;
                }

                minX = 0 - Assets.frameWidths[18];
                maxX = 1408 + Assets.frameWidths[18];
                obstacle.place(x, y, minX, maxX, (byte) speed, (byte) 0);
                obstacle.setState((byte) 0);
                break;
            case 3:
                if (copStage) {
                    return;
                } else {
                    int margin = 50 + Rand.next(50);

                    while ((x = margin + Rand.next(1408 - margin * 2)) > cameraX - 150 && x < cameraX + 176 + 150) {
                    }

                    y = 204;
                    if (Rand.next(2) == 0) {
                        speed = 3;
                    } else {
                        speed = -3;
                    }

                    // A walker placed here gets bounds of x plus or minus margin, not the
                    // whole-world bounds of its first spawn.
                    minX = x - margin;
                    maxX = x + margin;
                    obstacle.place(x, y, minX, maxX, (byte) speed, (byte) 0);
                    obstacle.setState((byte) 0);
                    obstacle.setState((byte) 14);
                    return;
                }
            case 4:
                if (copStage) {
                    return;
                } else {
                    int margin = 75 + Rand.next(50);

                    while ((x = margin + Rand.next(1408 - margin * 2)) > cameraX - 150 && x < cameraX + 176 + 150) {
                    }

                    y = 204;
                    if (Rand.next(2) == 0) {
                        speed = 2;
                    } else {
                        speed = -2;
                    }

                    minX = x - margin;
                    maxX = x + margin;
                    obstacle.place(x, y, minX, maxX, (byte) speed, (byte) 0);
                    obstacle.setState((byte) 0);
                }
            case 5:
                if (copStage) {
                    return;
                }

                return;
            case 6:
                if (copStage) {
                    return;
                } else {
                    y = 42 + Rand.next(95);
                    if (Rand.next(2) == 0) {
                        x = -Assets.frameWidths[Assets.frameWidths[89]];
                        speed = 3;
                    } else {
                        x = 1408 + Assets.frameWidths[Assets.frameWidths[89]];
                        speed = -3;
                    }

                    obstacle.place(x, y, 0 - Assets.frameWidths[89], 1408 + Assets.frameWidths[89], (byte) speed, (byte) 0);
                    obstacle.setState((byte) 0);
                    return;
                }
            case 7:
                if (Rand.next(2) == 0) {
                    x = -Assets.frameWidths[Assets.frameWidths[89]];
                    speed = 4;
                } else {
                    x = 1408 + Assets.frameWidths[Assets.frameWidths[89]];
                    speed = -4;
                }

                y = 50;
                minX = 0 - Assets.frameWidths[57];
                maxX = 1408 + Assets.frameWidths[57];
                obstacle.place(x, y, minX, maxX, (byte) speed, (byte) 0);
                obstacle.setState((byte) 0);
                break;
            case 8:
                if (copStage) {
                    return;
                } else {
                    // Coins and mines go back to the parked state 22 so the leader can drop them
                    // again.
                    x = 0;
                    y = 0;
                    obstacle.place(x, y, 0, 0, (byte) 0, (byte) 0);
                    obstacle.setState((byte) 22);
                    return;
                }
            case 9:
                if (copStage) {
                    return;
                }

                x = 0;
                y = 0;
                obstacle.place(x, y, 0, 0, (byte) 0, (byte) 0);
                obstacle.setState((byte) 22);
        }

    }

    /**
     * Draws a 28-pixel bar: a 7-pixel strip of image 14, a 14-pixel black band, and the strip
     * again. WARNING is centred on x 88 and shows for 3 frames, then hides for 3, following tick.
     */
    public final void renderWarning(Painter canvas, int x, int y, int tick) {
        canvas.drawRegion(14, x, y, 176, 7, 0, -17);
        canvas.resetClip();
        canvas.setColor(0);
        canvas.fillRect(x, y + 7, 176, 14);
        canvas.drawRegion(14, x, y + 14 + 7, 176, 7, 0, -17);
        if ((tick / 3 & 1) == 0) {
            session.mainFont.drawAnchored(canvas, 88, y + 9, "WARNING", (byte) 1);
        }
    }
}
