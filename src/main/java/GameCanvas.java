/*
 * Runs a side-scrolling brawler on a MIDP Canvas. A thread started by the constructor advances
 * game logic once every frameDelay milliseconds and then asks for a repaint. paint draws the
 * screen for the current gameState, and it also moves most animation counters, fades, wipes and
 * cutscene scripts. gameState goes from a sound prompt through a logo intro, the title menu,
 * loading, story pages and play; a pause menu, a continue prompt and a victory screen branch off
 * play. Progress is held in chapter, stage and substage, while eventIndex counts kills and drives
 * wave spawns, section exits and cutscene triggers, and phase and subPhase step each script.
 * Actors wait in spriteList until they scroll into view, then live in activeSprites, where
 * per-kind routines update them and sortSprites orders them by posY for drawing.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas
        implements Runnable {
    /**
     * Values of gameState. paint, keyPressed and run each switch on it. setState also zeroes
     * stateTimer, so each timed screen counts from its own start. The canvas begins at
     * STATE_SOUND_PROMPT, not at STATE_BOOT.
     */
    public static final byte STATE_BOOT = 0;
    public static final byte STATE_TITLE = 1;
    public static final byte STATE_LOADING = 2;
    public static final byte STATE_PLAYING = 3;
    public static final byte STATE_PAUSE_MENU = 4;
    public static final byte STATE_RESERVED = 5;
    public static final byte STATE_CONTINUE_PROMPT = 6;
    public static final byte STATE_VICTORY = 7;
    public static final byte STATE_SOUND_PROMPT = 8;
    public static final byte STATE_STORY = 9;
    public static final byte STATE_INTRO = 10;
    public static final byte STATE_END = 11;
    /**
     * Key codes for the keypad digits, equal to the MIDP Canvas values KEY_NUM0 to KEY_NUM9 (48 to
     * 57). The game reads 2, 8, 4, 6 and 5 as up, down, left, right and fire, and 0 as the energy
     * special.
     */
    public static final byte KEY_0 = 48;
    public static final byte KEY_1 = 49;
    public static final byte KEY_2 = 50;
    public static final byte KEY_3 = 51;
    public static final byte KEY_4 = 52;
    public static final byte KEY_5 = 53;
    public static final byte KEY_6 = 54;
    public static final byte KEY_7 = 55;
    public static final byte KEY_8 = 56;
    public static final byte KEY_9 = 57;
    /**
     * Negative codes this game reads for the arrow keys, the fire key and the two soft keys. On
     * every prompt the left soft key is the "no", back or menu side and the right soft key the
     * "yes" or next side.
     */
    public static final byte KEY_UP = -1;
    public static final byte KEY_DOWN = -2;
    public static final byte KEY_LEFT = -3;
    public static final byte KEY_RIGHT = -4;
    public static final byte KEY_FIRE = -5;
    public static final byte KEY_SOFT_LEFT = -6;
    public static final byte KEY_SOFT_RIGHT = -7;
    /**
     * Alternative codes accepted next to the digits and arrows for movement, fire and menu
     * navigation. Some checks list only KEY_5 and KEY_FIRE, so the alternative fire key does not
     * chain combo hits or advance the chapter 0 intro banner.
     */
    public static final byte KEY_ALT_MENU = 0x6D;
    public static final byte KEY_ALT_UP = 0x74;
    public static final byte KEY_ALT_LEFT = 0x66;
    public static final byte KEY_ALT_RIGHT = 0x68;
    public static final byte KEY_ALT_DOWN = 0x62;
    public static final byte KEY_ALT_FIRE = 0x67;
    /**
     * Owning MIDlet, used to leave the application and handed to each HelpScreen built for the
     * title menu.
     */
    MainMIDlet midlet;
    static boolean musicOn = true;
    /**
     * Loop condition of run: the frame thread keeps ticking until this becomes true.
     */
    static boolean exiting = false;
    /**
     * Static mute switch shared with the menus. Each time a track is started (after loading, the
     * intro or a resume), the player is paused again while this is true.
     */
    static boolean soundMuted = false;
    /**
     * Screen size in pixels, which every layout here is computed from. The centre fields hold half
     * of each, so 320 x 240 puts the centre at (160, 120).
     */
    static int screenWidth = 320;
    static int screenHeight = 240;
    static int screenCenterX = 160;
    static int screenCenterY = 120;
    /**
     * World-to-screen offset: actors and effects draw at posX - cameraX and posY - cameraY.
     * updateCamera keeps cameraY between -240 and -120, so world y 0 lands between screen y 240
     * and 120.
     */
    static int cameraX, cameraY = -160;
    /**
     * Milliseconds per frame of run. Some result pages set it to 20 to make the figures count up
     * faster, then restore 80 before the next load.
     */
    long frameDelay = 80L;
    /**
     * Counts run ticks, goes back to 0 once it passes 1000, and is reset by setState and by many
     * cutscene steps. Timed steps compare it with thresholds such as 20 ticks for a dialogue line
     * or 130 for a result page.
     */
    int stateTimer = 0;
    /**
     * Current screen (see the STATE_ constants). The first screen is the music prompt.
     */
    int gameState = STATE_SOUND_PROMPT;
    /**
     * The direction or fire key held, stored as the keypad digit it maps to (2, 8, 4, 6 or 5), or
     * 0 after any key release. updatePlayer polls it each tick, so holding a direction keeps the
     * player walking.
     */
    public int pressedAction;
    Font font;
    Image logoImage;
    Image backgroundImage = null;
    Image musicIcon;
    Image titleImage;
    /**
     * Ten intro images from /LogoData. drawIntro uses frame 0 as its backdrop and frames 1 to 8 in
     * its three slots, and frame 9 heads the sound prompt. They are released when the first story
     * page loads.
     */
    Image[] logoFrames = new Image[10];
    int[] sprites = new int[6];
    /**
     * Title menu. It is rebuilt whenever play returns to the title and dropped once the title fade
     * ends or the story loads.
     */
    HelpScreen menu;
    /**
     * Width of the loading bar fill in pixels, from 0 to screenWidth. run adds 4 per tick.
     */
    int loadProgress;
    /**
     * Chooses what initLevel builds and where loading leads: 0 a story page, 1 a fresh stage, 2 a
     * stage resumed from the save record. Loads with 1 or 2 also print the chapter and stage on
     * the loading screen.
     */
    int loadTarget;
    /**
     * Music player shared by all screens. Each screen change stops it and starts its own track,
     * then pauses it again while soundMuted is set.
     */
    SoundPlayer sound;
    /**
     * ARGB colour of the fade overlay. drawFade raises the alpha in its top byte by 0x22 on each
     * call.
     */
    int fadeColor = 0;
    /**
     * Step counter of drawFade, from 0 to 8. Reaching step 8 ends the fade.
     */
    int fadeStep;
    /**
     * Sheet holding story page art, loaded by initLevel for loadTarget 0 and dropped when the
     * story fades into play.
     */
    SpriteSheet uiSprites;
    /**
     * Story page index: 0 to 11 are text pages and 12 means the story is over. Chapter endings set
     * it to the first page of the next chapter (1, 3, 5, 7, 9 or 11).
     */
    int storyPage;
    /**
     * Set to -1 while the story art is still opening. run sets it to 0 once storyArtFrame reaches
     * 3.
     */
    int resultTimer = -1;
    int resultCounter;
    TextPanel textBox;
    /**
     * Frame of the opening story art, counted 0 to 3 by run and then held.
     */
    int storyArtFrame;
    int[] resultValues = new int[4];
    /**
     * Baseline y of the story text before scrolling, reset to 200 for each page.
     */
    int storyTextY = 200;
    /**
     * Current chapter, 0 to 5 during play. The value 6 only selects the final story page.
     */
    int chapter;
    /**
     * Stage within the chapter, 0 to 2. drawWipe moves to the next stage, and after stage 2 it
     * moves on to the story.
     */
    int stage;
    /**
     * Actor sheets for the chapter, loaded by initLevel. Slot 2 always comes from /002Data, whose
     * sequences 22 and 23 are the blast and grenade animations drawn in this class.
     */
    SpriteSheet[] levelSprites;
    /**
     * Background and map of the current stage; supplies levelWidth and levelHeight to the camera
     * and cutscenes.
     */
    LevelLayout level;
    LevelLayout spareLevel;
    /**
     * Player actor. initLevel rebuilds it for every stage and places it first in spriteList.
     */
    Actor player;
    /**
     * Set when fire is pressed late in combo hits 13 to 15. updatePlayer reads and clears it when
     * the hit animation ends.
     */
    boolean attackReady;
    SpriteSheet hudSprites;
    /**
     * Sheet for numbers and labels. Frame digit + 10 draws one coin digit, so digit 7 uses frame
     * 17.
     */
    SpriteSheet numberSprites;
    /**
     * Screen rectangle of the health bar as {x, y, width, height}; hudBar2 is the same for the
     * energy bar. Both come from the box corners stored in hudSprites frame 0.
     */
    int[] hudBar;
    int[] hudBar2;
    /**
     * Pause menu mode: -1 shows the item list, 0 the help window and 1 the quit question.
     */
    int menuMode = -1;
    /**
     * Highlighted pause item, 6 to 10: 6 resume, 7 or 8 the sound item (music on or off), 9 help,
     * 10 quit. The same number is the hudSprites frame drawn as the highlight.
     */
    int menuIndex = 6;
    /**
     * Help window state: 0 opening, 1 open and scrollable, 2 closing.
     */
    int helpStep = 0;
    /**
     * Size of the help window, from 0 (closed) to 12 (fully open).
     */
    int helpAnim = 0;
    TextPanel helpBox = null;
    SpriteSheet effectSprites;
    /**
     * Frame of the special-move glow over the player, cycling 0 to 3. Every landed hit sets it
     * back to 0.
     */
    int blinkCounter;
    /**
     * Actors not yet seen. sortSprites moves each one into activeSprites the first time it lies
     * inside the screen; nothing here moves an actor back.
     */
    Vector spriteList;
    /**
     * Actors that are updated, drawn and collided each frame, kept in ascending posY order by
     * sortSprites. Spawned waves and dropped items are added here directly, so they act even
     * before they are on screen.
     */
    Vector activeSprites;
    Random random;
    /**
     * Left and right walls of the current section in world x. The camera and knocked-back enemies
     * are held inside them.
     */
    int levelLeft, levelRight;
    /**
     * substage is the current section of the stage, an index into that stage's mapTable rows.
     * eventIndex counts kills in the stage and is compared with the section quota, the spawnWave
     * lists and the cutscene triggers.
     */
    int substage, eventIndex;
    SpriteSheet comboSprites;
    int comboAnim;
    /**
     * Hits in the current combo, shown as one or two digits.
     */
    int comboCount;
    /**
     * Combo counter display state: 0 hidden, 1 sliding in or shown, 2 sliding out. A hit sets 1,
     * and six ticks without a hit set 2.
     */
    int comboState = 0;
    /**
     * Left edge of the combo display. It runs from screenWidth (hidden) to screenWidth - 80
     * (shown).
     */
    int hudX = screenWidth;
    /**
     * Ticks since the last combo hit.
     */
    int comboTimer;
    boolean levelFlag;
    /**
     * flashCounter cycles the exit marker through frames 0 to 8. phase is the step of the current
     * cutscene script; run, updateCamera and updateTarget also set it to start a cutscene.
     */
    int flashCounter, phase;
    /**
     * True while drawCutscene owns the frame: run skips every actor update and keys go to the
     * dialogue handling. It starts true so that a stage opens with its intro script.
     */
    boolean cutsceneActive = true;
    /**
     * Step inside a phase. The banner panels use it for grow, text and shrink, and some dialogues
     * use it too.
     */
    int subPhase = 0;
    /**
     * Height of the banner panel. It grows and shrinks 30 px per paint between 10 and screenHeight
     * / 3.
     */
    int panelHeight = 10;
    /**
     * True while the title or story screen runs drawFade toward the next load.
     */
    boolean fading;
    /**
     * Set to 1 by drawFade when the fade finishes; the calling screen clears it along with fading
     * before it switches.
     */
    int fadeDone;
    /**
     * True while drawWipe sweeps across the screen at the end of a stage.
     */
    boolean wipeActive;
    /**
     * wipeX is the leading edge of the wipe in screen x. hitStreak counts hits the player has
     * taken since it was last reset; above 5, the next recovery becomes a knock-down.
     */
    int wipeX, hitStreak;
    /**
     * Actor from the scriptTable row with kind 1; if several rows have kind 1, the last one.
     * Cutscenes move it and the boss health bars read it.
     */
    Actor boss;
    /**
     * Hits landed on actors run by updateEnemyAI. Above 5, a staggered fighter counter-attacks and
     * the count starts over.
     */
    int hitCounter;
    Vector extraSprites;
    /**
     * Raised by health pickups. Each draws a four-sprite label that rises over the player for six
     * paints; flagUp puts frame 34 in its middle and flagDown frame 47.
     */
    boolean flagUp, flagDown;
    /**
     * Paint count of the pickup label, 0 to 5.
     */
    int flagFrame;
    SpriteSheet dialogSprites;
    /**
     * frameCounter opens dialogue portraits (frames 0 to 3) and steps the extra-life animation.
     * dialogStep is the line shown within one dialogue.
     */
    int frameCounter, spareCounter, dialogStep;
    /**
     * Lives left, drawn as icons at the bottom. A fresh stage (loadTarget 1) sets it to 3, and a
     * resumed stage reads it from the save record.
     */
    int lives = 3;
    /**
     * Weapon item the player carries, or null. Its actionId is the item type (16, 17 or 19), and
     * its charges field counts the swings left.
     */
    Actor heldWeapon;
    /**
     * Which weapon the pending pickup (action 25) will equip. These are set when fire touches an
     * item and cleared when the pickup ends.
     */
    boolean pickingUp17, pickingUp16, pickingUp18, pickingUp19, blastActive;
    /**
     * Set when a knock-back starts. Enemy strikes are ignored for the next 27 ticks.
     */
    boolean invulnerable;
    /**
     * Ticks of invulnerability used so far.
     */
    int invulnerableTimer;
    /**
     * bossFlag lets the chapter 0 target's reaction at 600 health play only once. grenadeActive
     * marks a live chapter 5 grenade: paint animates it and updateGrenadeBoss tests it against the
     * player.
     */
    boolean bossFlag, grenadeActive;
    /**
     * World position and animation frame of the weapon 19 blast.
     */
    int blastX, blastY, blastFrame;
    /**
     * Stored progress: chapter, stage, health, energy, lives and coins, read back through
     * load()[0] to load()[5] in the order they are passed to save.
     */
    SaveData saveData;
    //帮助页的翻页位置
    int menuCursor = 0;
    boolean spareFlag = false;
    //特效坐标
    int grenadeX, grenadeY;
    //在结果页中显示
    int statLost;
    /**
     * Extra lives bought with coins during the chapter; the result page counts up to this number.
     */
    int livesBought;
    /**
     * x of the two result-page captions, which slide in from the left and from the right.
     */
    int panelOffsetA;
    int panelOffsetB = screenWidth;
    /**
     * Figures shown on the result page, each counted up one step per paint.
     */
    int statKills;
    int statScore;
    int statLivesBought;
    int statDeaths;
    /**
     * Frames of three looping explosion animations (0 to 17) in the chapter 0 finale.
     */
    int cacheAnim1;
    int cacheAnim2;
    int cacheAnim3;
    /**
     * Coins collected. Every 5000 are turned into a life during paint.
     */
    int coins = 0;
    //幕布位置
    int curtainTop = -120;
    /**
     * curtainTop and curtainBottom are the y positions of the two black halves that close over the
     * scene before a result page. Both move 10 px per paint from -screenCenterY and screenHeight,
     * so they close in 12 paints at a height of 240.
     */
    int curtainBottom = -240;
    //故事文本的滚动偏移
    int storyScrollY = 0;
    /**
     * Frame of the live chapter 5 grenade, 0 to 17.
     */
    int grenadeFrame;
    /**
     * Set by hideNotify. While it is true, run skips all game updates, paint shows only a resume
     * message, and keyPressed waits for fire.
     */
    boolean paused;

    /**
     * Loads the sound prompt images, the intro frames and the title menu, starts the opening
     * jingle and opens the save store. The frame thread starts last, so every field it uses is
     * assigned before its first tick.
     */
    public GameCanvas(MainMIDlet midlet) {
        setFullScreenMode(true);
        titleImage = GfxUtil.loadImage("/other/MAIN.png");
        musicIcon = GfxUtil.loadImage("/other/music.png");
        backgroundImage = GfxUtil.loadImage("/other/006.png");

        DataLoader loader = new DataLoader();
        // The ten intro frames come out of one /LogoData pack and are read by index.
        loader.load("/LogoData");
        for (int index = 0; index < logoFrames.length; index++) {
            logoFrames[index] = loader.getImage(index);
        }

        // The title menu is drawn from sheet 0 of the /menuData pack.
        DataLoader menuLoader = new DataLoader();
        menuLoader.load("/menuData");
        SpriteSheet menuSheet = new SpriteSheet(menuLoader, 0);
        menu = new HelpScreen(menuSheet, midlet);

        sound = new SoundPlayer();
        sound.play("/mid/tiger.mid", 1);

        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.midlet = midlet;
        saveData = new SaveData("KangRi");
        // run loops on this new thread until exiting becomes true.
        new Thread(this).start();
    }

    /**
     * Clears to white, then draws the current gameState. It also advances many counters (hit
     * sparks, labels, the combo slide, fades, wipes and cutscene scripts), so those animations
     * move once per paint while run moves game logic once per tick.
     */
    protected void paint(Graphics graphics) {
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setFont(font);
        // During a pause only the message is drawn, so every counter that paint moves stays still.
        if (paused) {
            graphics.setColor(0x000000);
            graphics.drawString("按确定键继续！", screenCenterX, screenCenterY, Graphics.HCENTER | Graphics.TOP);
            return;
        }
        switch (gameState) {
            case STATE_BOOT:
                // The boot screen shows logoImage on black for 12 ticks, then the loading screen
                // until tick 24, and then hands over to the sound prompt.
                if (stateTimer < 12) {
                    graphics.setColor(0x000000);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.drawImage(logoImage, screenCenterX, screenCenterY, Graphics.HCENTER | Graphics.VCENTER);
                    break;
                } else if (stateTimer < 24) {
                    drawLoading(graphics);
                } else {
                    drawLoading(graphics);
                    setState(STATE_SOUND_PROMPT);
                }
                break;

            // The title screen layers drawLoading, the centred title art and the menu.
            case STATE_TITLE:
                drawLoading(graphics);
                graphics.drawImage(titleImage, screenCenterX, screenCenterY, Graphics.HCENTER | Graphics.VCENTER);
                menu.paint(graphics);
                // While fading, a fade is drawn. When it completes, the title assets are released,
                // music switches to looping 0.mid, and loading starts with the current loadTarget
                // (still 0 on a fresh start, so the story pages follow).
                if (fading) {
                    drawFade(graphics);
                    if (fadeDone == 1) {
                        titleImage = null;
                        menu = null;
                        fading = false;
                        fadeDone = 0;
                        sound.stop();
                        sound.play("/mid/0.mid", -1);
                        setState(STATE_LOADING);
                    }
                }
                break;

            case STATE_LOADING:
                // Loading bar: a white strip 40 px above the bottom, then a red gauge clipped to
                // loadProgress pixels, then a light frame. The clip is restored before the text is
                // drawn.
                graphics.setColor(0x000000);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(0xffffff);
                graphics.fillRect(0, screenHeight - 40, screenWidth, 4);
                graphics.setClip(0, screenHeight - 40, loadProgress, 4);
                GfxUtil.drawGauge(graphics, 0xff0000, 0, screenHeight - 40, screenWidth, 4, 1);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(0xfaf5c5);
                graphics.drawRect(0, screenHeight - 40, (screenWidth - 1), 4);
                // Fill as a percentage of the screen width; for example, loadProgress 160 of 320
                // shows 50%.
                int percent = (loadProgress * 100 / screenWidth);
                graphics.drawString("加载中 ...  " + percent + "%", (screenWidth / 2 - 30), screenHeight - 60, 0);
                // Stage loads also print the chapter title and the stage number counted from 1
                // (stage 1 prints 2), centred by the font's string width.
                if (loadTarget == 1 || loadTarget == 2) {
                    graphics.setColor(0xff0000);
                    GameStageData stageData = new GameStageData();
                    String label = "【 " + stageData.chapterTitles[chapter] + "  -  " + (stage + 1) + " 】";
                    graphics.drawString(label, (screenCenterX - (font.stringWidth(label)) / 2), screenCenterY, 0);
                }
                break;

            case STATE_PLAYING:
            case STATE_PAUSE_MENU:
                // Play draws the map layer and then the actors in activeSprites order. sortSprites
                // keeps that order by posY, so actors lower on screen cover the ones above them.
                level.drawLayer(graphics);
                for (int index = 0; index < activeSprites.size(); index++) {
                    Actor actor = (Actor) activeSprites.elementAt(index);
                    actor.paint(graphics);
                    // A hit spark is drawn over a staggered actor for its first three frames
                    // (sparkFrame 0..2). The sheet row follows the player's attack: 0 for 16, 4 for
                    // the special, 3 for weapon swings, 2 otherwise. The last argument switches
                    // with the actor's knockDirection.
                    if (actor.actionId == 5 && actor.sparkFrame < 3) {
                        if (player.actionId == 16) {
                            if (actor.knockDirection == 0) {
                                effectSprites.drawFrame(actor.posX - cameraX, actor.posY - cameraY - 50, 0, actor.sparkFrame, 2, graphics);
                            } else {
                                effectSprites.drawFrame(actor.posX - cameraX, actor.posY - cameraY - 50, 0, actor.sparkFrame, 0, graphics);
                            }
                        } else if (player.actionId == 21) {
                            if (actor.knockDirection == 0) {
                                effectSprites.drawFrame(actor.posX - cameraX, actor.posY - cameraY - 50, 4, actor.sparkFrame, 2, graphics);
                            } else {
                                effectSprites.drawFrame(actor.posX - cameraX, actor.posY - cameraY - 50, 4, actor.sparkFrame, 0, graphics);
                            }
                        } else if (player.actionId == 12 || player.actionId == 20 || player.actionId == 26) {
                            if (actor.knockDirection == 0) {
                                effectSprites.drawFrame(actor.posX - cameraX, actor.posY - cameraY - 50, 3, actor.sparkFrame, 2, graphics);
                            } else {
                                effectSprites.drawFrame(actor.posX - cameraX, actor.posY - cameraY - 50, 3, actor.sparkFrame, 0, graphics);
                            }
                        } else if (actor.knockDirection == 0) {
                            effectSprites.drawFrame(actor.posX - cameraX, actor.posY - cameraY - 40, 2, actor.sparkFrame, 2, graphics);
                        } else {
                            effectSprites.drawFrame(actor.posX - cameraX, actor.posY - cameraY - 40, 2, actor.sparkFrame, 0, graphics);
                        }
                        actor.sparkFrame++;
                    }
                    // While an actor is staggered, three number-sheet frames (31, 32 and 26) rise
                    // 8 px per paint above it, driven by the actor's own frameCounter.
                    if (actor.actionId == 5) {
                        numberSprites.drawFrame(actor.posX - 6 - cameraX, actor.posY - cameraY - actor.frameCounter * 8, 31, 0, graphics);
                        numberSprites.drawFrame(actor.posX - 2 - cameraX, actor.posY - cameraY - actor.frameCounter * 8, 32, 0, graphics);
                        numberSprites.drawFrame(actor.posX + 8 - cameraX, actor.posY - cameraY - actor.frameCounter * 8, 26, 0, graphics);
                        actor.frameCounter++;
                        // Enemies (kind 2) also show a 35 px health bar while staggered, at least
                        // 3 px wide while any health remains. For example, health 10 of 200 gives
                        // 35 * 10 / 200 = 1, shown as 3.
                        if (actor.kind == 2) {
                            graphics.setClip(0, 0, screenWidth, screenHeight);
                            graphics.setColor(0x110000);
                            graphics.fillRect(actor.posX - 20 - cameraX, actor.posY - 65 - cameraY, 35, 3);
                            graphics.setColor(0xff0000);
                            int barWidth = 0;
                            if (actor.health > 0) {
                                barWidth = actor.health * 35 / actor.maxHealth > 3 ? actor.health * 35 / actor.maxHealth : 3;
                            }
                            graphics.fillRect(actor.posX - 20 - cameraX, actor.posY - 65 - cameraY, barWidth, 3);
                        }
                    }
                }
                // The pickup label uses the same rising layout as the hit label, with frame 34 or
                // 47 in the middle depending on which flag is set.
                if (flagUp || flagDown) {
                    numberSprites.drawFrame(player.posX - 6 - cameraX, player.posY - cameraY - flagFrame * 8, 30, 0, graphics);
                    if (flagUp) {
                        numberSprites.drawFrame(player.posX - 2 - cameraX, player.posY - cameraY - flagFrame * 8, 34, 0, graphics);
                    } else if (flagDown) {
                        numberSprites.drawFrame(player.posX - 2 - cameraX, player.posY - cameraY - flagFrame * 8, 47, 0, graphics);
                    }
                    numberSprites.drawFrame(player.posX + 8 - cameraX, player.posY - cameraY - flagFrame * 8, 37, 0, graphics);
                    numberSprites.drawFrame(player.posX + 12 - cameraX, player.posY - cameraY - flagFrame * 8, 35, 0, graphics);
                    flagFrame++;
                    if (flagFrame > 5) {
                        flagFrame = 0;
                        flagUp = false;
                        flagDown = false;
                    }
                }
                // Coins are drawn right to left, one digit sprite per decimal place, starting 20
                // px from the right edge. The do-while draws a single 0 for zero coins. For 305,
                // the digits 5, 0 and 3 go to x 300, 290 and 280, and digitX ends at 270.
                int remaining = coins;
                int digitX = screenWidth - 20;
                do {
                    int digit = remaining % 10;
                    remaining /= 10;
                    numberSprites.drawFrame(digitX, 12, digit + 10, 0, graphics);
                    digitX -= 10;
                } while (remaining > 0);
                // The coin caption is drawn twice offset in a light colour and once in white on
                // top, which outlines it. It sits 25 to 26 px left of the last free digit slot.
                graphics.setColor(0xfbee91);
                graphics.drawString("金钱", digitX - 15 - 10, 8, 0);
                graphics.drawString("金钱", digitX - 16 - 10, 7, 0);
                graphics.setColor(0xffffff);
                graphics.drawString("金钱", digitX - 16 - 10, 8, 0);
                // Frame 0 is the HUD panel and frames 1 and 2 fill the health and energy bars at
                // hudBar and hudBar2. The black rectangles that follow cover the missing share of
                // each bar.
                hudSprites.drawFrame(0, 0, 0, 0, graphics);
                hudSprites.drawFrame(hudBar[0], hudBar[1], 1, 0, graphics);
                hudSprites.drawFrame(hudBar2[0], hudBar2[1], 2, 0, graphics);
                graphics.setColor(0x000000);
                // Health bar: black covers the lost share from the right end. With maxHealth
                // 100, health 75 and an 80 px bar, 25 * 80 / 100 = 20 px are covered. Skipped while
                // health is negative.
                if (player.health >= 0) {
                    int barW = (player.maxHealth - player.health) * hudBar[2] / player.maxHealth;
                    graphics.fillRect(hudBar[0] + hudBar[2] - barW, hudBar[1], barW, hudBar[3]);
                }
                // Energy uses the same scheme against maxEnergy, which is set to 100 at level
                // start.
                int energyW = (player.maxEnergy - player.energy) * hudBar[2] / player.maxEnergy;
                graphics.fillRect(hudBar2[0] + hudBar2[2] - energyW, hudBar2[1], energyW, hudBar2[3]);
                // Frame 8 is the bottom panel, followed by one frame-6 icon per life, 30 px apart.
                dialogSprites.drawFrame(0, screenHeight, 8, 0, graphics);
                for (int heart = 0; heart < lives; heart++) {
                    dialogSprites.drawFrame(30 + 30 * heart, screenHeight - 30 + 82, 6, 0, graphics);
                }
                // Every 5000 coins buy a life after a five-frame animation over the player, e.g.
                // 5300 coins become 300 coins and one more life. livesBought counts these
                // purchases for the result page.
                if (coins >= 5000) {
                    dialogSprites.drawFrame(player.posX - cameraX, player.posY - cameraY, 1, frameCounter, 0, graphics);
                    frameCounter++;
                    if (frameCounter > 4) {
                        frameCounter = 0;
                        lives++;
                        coins -= 5000;
                        livesBought++;
                    }
                }
                // For its first four frames, the special (action 21) shows a glow over the player
                // that cycles blinkCounter from 0 to 3.
                if (player.actionId == 21 && player.frameIndex < 4) {
                    effectSprites.drawFrame(player.posX - cameraX, player.posY - cameraY - 40, 1, blinkCounter, 0, graphics);
                    blinkCounter++;
                    if (blinkCounter > 3) {
                        blinkCounter = 0;
                    }
                }
                // blastActive shows the weapon 12 blast (sequence 22) for frames 0..6 at the point
                // fixed in updatePlayer.
                if (blastActive) {
                    levelSprites[2].drawFrame(blastX - cameraX, blastY - cameraY, 22, blastFrame, 0, graphics);
                    blastFrame++;
                    if (blastFrame > 6) {
                        blastActive = false;
                        blastFrame = 0;
                    }
                }
                // The combo counter draws a bar at hudX, then the count over the frame-0 backdrop:
                // one digit below 10, or tens 20 px left of the units from 10 up. comboAnim plays
                // each digit's pop-in once and then holds frame 2.
                if (comboState > 0) {
                    graphics.setColor(0x2db7ac);
                    graphics.fillRect(hudX, 26, 80, 3);
                    if (comboCount > 0 && comboCount < 10) {
                        comboSprites.drawFrame(hudX - 10, 70, 0, 0, graphics);
                        comboSprites.drawFrame(hudX - 10, 70, comboCount, comboAnim, 0, graphics);
                        comboAnim++;
                        if (comboAnim > 2) {
                            comboAnim = 2;
                        }
                    } else if (comboCount >= 10) {
                        comboSprites.drawFrame(hudX - 10, 70, 0, 0, graphics);
                        comboSprites.drawFrame(hudX - 30, 70, comboCount / 10, comboAnim, 0, graphics);
                        comboSprites.drawFrame(hudX - 10, 70, comboCount % 10, comboAnim, 0, graphics);
                        comboAnim++;
                        if (comboAnim > 2) {
                            comboAnim = 2;
                        }
                    }
                    // State 1 slides the counter in 20 px per paint until its left edge is 80 px
                    // from the right. State 2 slides it out and clears the combo once it is off
                    // screen, four paints later.
                    if (comboState == 1) {
                        hudX -= 20;
                        if (hudX <= screenWidth - 80) {
                            hudX = screenWidth - 80;
                        }
                    } else {
                        hudX += 20;
                        if (hudX >= screenWidth) {
                            hudX = screenWidth;
                            comboCount = 0;
                            comboState = 0;
                            comboTimer = 0;
                        }
                    }
                }

                // Column 2 of the section's mapTable row is its kill quota. Once eventIndex meets
                // it, a flashing marker near the right wall (frames 0 to 8) shows that
                // updateCamera will now open the way.
                if (eventIndex == GameStageData.mapTable[chapter][stage][substage][2]) {
                    hudSprites.drawFrame(levelRight - 20 - cameraX, screenCenterY + 30, 1, flashCounter, 0, graphics);
                    flashCounter++;
                    if (flashCounter > 8) {
                        flashCounter = 0;
                    }
                }
                // BOSS血条
                if (chapter == 0 && stage == 2 && substage == 1) {
                    graphics.setColor(0x000000);
                    graphics.fillRect(40, screenHeight - 16, 200, 16);
                    graphics.setColor(0xffff00);
                    graphics.fillRect(41, screenHeight - 15, 198, 14);
                    graphics.setColor(0xff0000);
                    graphics.fillRect(42, screenHeight - 14, 196, 12);
                    graphics.setColor(0x000000);
                    // The inner bar is 196 px wide, and the clip width is the lost share painted
                    // black from the left. For example, boss.health 450 of 600 gives 196 - 147 = 49
                    // px. The same block repeats for each boss stage below.
                    graphics.setClip(42, screenHeight - 14, (196 - boss.health * 196 / boss.maxHealth), 12);
                    graphics.fillRect(42, screenHeight - 14, 196, 12);
                } else if (chapter == 1 && stage == 1 && substage == 1) {
                    graphics.setColor(0x000000);
                    graphics.fillRect(40, screenHeight - 16, 200, 16);
                    graphics.setColor(0xffff00);
                    graphics.fillRect(41, screenHeight - 15, 198, 14);
                    graphics.setColor(0xff0000);
                    graphics.fillRect(42, screenHeight - 14, 196, 12);
                    graphics.setColor(0x000000);
                    graphics.setClip(42, screenHeight - 14, (196 - boss.health * 196 / boss.maxHealth), 12);
                    graphics.fillRect(42, screenHeight - 14, 196, 12);
                    dialogSprites.drawFrame(screenWidth, screenHeight, 14, 0, graphics);
                } else if (chapter == 3 && stage == 2 && substage == 1) {
                    graphics.setColor(0x000000);
                    graphics.fillRect(40, screenHeight - 16, 200, 16);
                    graphics.setColor(0xffff00);
                    graphics.fillRect(41, screenHeight - 15, 198, 14);
                    graphics.setColor(0xff0000);
                    graphics.fillRect(42, screenHeight - 14, 196, 12);
                    graphics.setColor(0x000000);
                    graphics.setClip(42, screenHeight - 14, (196 - boss.health * 196 / boss.maxHealth), 12);
                    graphics.fillRect(42, screenHeight - 14, 196, 12);
                    dialogSprites.drawFrame(screenWidth, screenHeight, 15, 0, graphics);
                } else if (chapter == 4 && stage == 1 && substage == 1) {
                    graphics.setColor(0x000000);
                    graphics.fillRect(40, screenHeight - 16, 200, 16);
                    graphics.setColor(0xffff00);
                    graphics.fillRect(41, screenHeight - 15, 198, 14);
                    graphics.setColor(0xff0000);
                    graphics.fillRect(42, screenHeight - 14, 196, 12);
                    graphics.setColor(0x000000);
                    graphics.setClip(42, screenHeight - 14, (196 - boss.health * 196 / boss.maxHealth), 12);
                    graphics.fillRect(42, screenHeight - 14, 196, 12);
                    dialogSprites.drawFrame(screenWidth, screenHeight, 13, 0, graphics);
                } else if (chapter == 5 && stage == 1 && substage == 1) {
                    graphics.setColor(0x000000);
                    graphics.fillRect(40, screenHeight - 16, 200, 16);
                    graphics.setColor(0xffff00);
                    graphics.fillRect(41, screenHeight - 15, 198, 14);
                    graphics.setColor(0xff0000);
                    graphics.fillRect(42, screenHeight - 14, 196, 12);
                    graphics.setColor(0x000000);
                    graphics.setClip(42, screenHeight - 14, (196 - boss.health * 196 / boss.maxHealth), 12);
                    graphics.fillRect(42, screenHeight - 14, 196, 12);
                }
                // The chapter 5 grenade runs 18 frames (0..17) at the point chosen by
                // updateGrenadeBoss or by the finale script.
                if (chapter == 5 && grenadeActive) {
                    levelSprites[2].drawFrame(grenadeX - cameraX, grenadeY - cameraY, 23, grenadeFrame, 0, graphics);
                    grenadeFrame++;
                    if (grenadeFrame > 17) {
                        grenadeFrame = 0;
                        grenadeActive = false;
                    }
                }
                // The overlays come last, in this order: pause menu, cutscene, then the wipe,
                // which covers everything else.
                if (gameState == STATE_PAUSE_MENU) {
                    drawMenu(graphics);
                }
                if (cutsceneActive) {
                    drawCutscene(graphics);
                }
                if (wipeActive) {
                    drawWipe(graphics);
                }
                break;
            // Shown when the player runs out of lives. The left soft key ("no") returns to the
            // title and the right soft key ("yes") restarts the stage; both save first.
            case STATE_CONTINUE_PROMPT:
                graphics.setColor(0x000000);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(0xffffff);
                graphics.drawString("是否继续游戏？", screenCenterX, screenCenterY, Graphics.HCENTER | Graphics.TOP);
                graphics.drawString("否", 0, screenHeight - 4, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawString("是", screenWidth, screenHeight - 4, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            // Reached after the last story page; the right soft key returns to the title.
            case STATE_VICTORY:
                graphics.setColor(0x000000);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(0xffffff);
                graphics.drawString("游戏胜利", screenCenterX, screenCenterY, Graphics.HCENTER | Graphics.TOP);
                graphics.drawString("请返回主菜单", screenCenterX, screenCenterY + 20, Graphics.HCENTER | Graphics.TOP);
                graphics.drawString("返回", screenWidth, screenHeight - 4, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            // Asks whether to play with music: the left soft key plays muted and the right soft
            // key plays with music. The background image sits about three quarters of the way down
            // the free space, lifted 20 px.
            case STATE_SOUND_PROMPT:
                graphics.setColor(0x000000);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.drawImage(logoFrames[9], (screenWidth - logoFrames[9].getWidth()) / 2, 10, 0);
                graphics.drawImage(backgroundImage, (screenWidth - backgroundImage.getWidth()) / 2, (screenHeight - backgroundImage.getHeight()) * 3 / 4 - 20, 0);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.drawImage(musicIcon, screenCenterX, screenHeight - 30, Graphics.HCENTER | Graphics.VCENTER);
                break;
            // A story page draws a plain backdrop, the page frame (sequence 1 at the centre), and
            // then opening art chosen by chapter and page. Chapter 0 uses sequence 0 on page 0;
            // later chapters use sequence 2 on their odd page and sequence 1 or 0 on their even
            // page.
            case STATE_STORY:
                graphics.setColor(0x907878);
                graphics.fillRect(0, 0, screenWidth, screenHeight);  //背景底色
                uiSprites.drawFrame(screenCenterX, screenCenterY, 1, 0, graphics);
                if (chapter == 0) {
                    uiSprites.drawFrame(screenCenterX, screenCenterY + 40, 0, storyArtFrame, 0, graphics);
                } else if (chapter == 1) {
                    if (storyPage == 1) {
                        uiSprites.drawFrame(screenCenterX, screenCenterY + 40, 2, storyArtFrame, 0, graphics);
                    } else if (storyPage == 2) {
                        uiSprites.drawFrame(screenCenterX, screenCenterY + 40, 1, storyArtFrame, 0, graphics);
                    }
                } else if (chapter == 2) {
                    if (storyPage == 3) {
                        uiSprites.drawFrame(screenCenterX, screenCenterY + 40, 2, storyArtFrame, 0, graphics);
                    } else if (storyPage == 4) {
                        uiSprites.drawFrame(screenCenterX, screenCenterY + 40, 0, storyArtFrame, 0, graphics);
                    }
                } else if (chapter == 3) {
                    if (storyPage == 5) {
                        uiSprites.drawFrame(screenCenterX, screenCenterY + 40, 2, storyArtFrame, 0, graphics);
                    } else if (storyPage == 6) {
                        uiSprites.drawFrame(screenCenterX, screenCenterY + 40, 0, storyArtFrame, 0, graphics);
                    }
                } else if (chapter == 4) {
                    if (storyPage == 7) {
                        uiSprites.drawFrame(screenCenterX, screenCenterY + 40, 2, storyArtFrame, 0, graphics);
                    } else if (storyPage == 8) {
                        uiSprites.drawFrame(screenCenterX, screenCenterY + 40, 0, storyArtFrame, 0, graphics);
                    }
                } else if (chapter == 5) {
                    if (storyPage == 9) {
                        uiSprites.drawFrame(screenCenterX, screenCenterY + 40, 2, storyArtFrame, 0, graphics);
                    } else if (storyPage == 10) {
                        uiSprites.drawFrame(screenCenterX, screenCenterY + 40, 0, storyArtFrame, 0, graphics);
                    }
                } else if (chapter == 6) {
                    if (storyPage == 11) {
                        uiSprites.drawFrame(screenCenterX, screenCenterY + 40, 2, storyArtFrame, 0, graphics);
                    }
                }


                if (storyPage < 12) {  // 绘制滚动文本
                    graphics.setClip(30, 180, screenWidth, 40);
                    textBox.textColor = 0x5a572e;
                    textBox.shadowColor = 0x5a0000;
                    // Text is drawn twice slightly offset in dark colours, then once in white,
                    // inside a 40 px band at y 180. storyScrollY scrolls it up 1 px per frame, at
                    // most 300 px (300 frames, 24 s at 80 ms).
                    textBox.drawText(graphics, 31, storyTextY - 20 + storyScrollY, 20, 0);
                    textBox.drawText(graphics, 30, storyTextY + 1 - 20 + storyScrollY, 20, 0);
                    textBox.textColor = 0xffffff;
                    textBox.shadowColor = 0xff0000;
                    textBox.drawText(graphics, 30, storyTextY - 20 + storyScrollY, 20, 0);
                    if(storyScrollY>-300) {
                        storyScrollY--;
                    }
                }
                graphics.setColor(0xffffff);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                // When the story fade ends, the page assets are released and the stage load is set
                // up with its intro cutscene (phase 0) and the level music. stage is set to 0
                // because each chapter starts at its first stage.
                if (fading) {
                    drawFade(graphics);
                    if (fadeDone == 1) {
                        fadeDone = 0;
                        fading = false;

                        storyTextY = 200;
                        uiSprites = null;
                        textBox = null;
                        stage = 0;

                        cutsceneActive = true;
                        phase = 0;
                        subPhase = 0;
                        sound.stop();
                        sound.play("/mid/1.mid", -1);
                        loadTarget = 1;
                        setState(STATE_LOADING);
                    }
                }
                break;
            case STATE_INTRO:
                drawIntro(graphics);
                break;
            // The end screen draws logoImage at the top-left; keyPressed leaves the application
            // from here.
            case STATE_END:
                graphics.drawImage(logoImage, 0, 0, 0);
                break;
        }
    }

    /**
     * Runs on the UI thread while run updates on its own thread. It first stores a movement or
     * fire code in pressedAction for updatePlayer, then handles the key for the current screen.
     */
    protected void keyPressed(int keyCode) {
        // Fire ends a pause and restarts the track that fits where the game stands: the jingle on
        // the sound prompt, the story music on story pages, the level music anywhere else. If
        // muted, the track is paused again right away.
        if (paused && keyCode == KEY_FIRE) {
            paused = false;
            if (gameState == STATE_SOUND_PROMPT) {
                sound.play("/mid/tiger.mid", 1);
            } else if (gameState == STATE_STORY) {
                sound.play("/mid/0.mid", -1);
            } else {
                sound.play("/mid/1.mid", -1);
            }
            if (soundMuted) {
                sound.pause();
            }
            return;
        }
        // Any other key is ignored during a pause.
        if (paused) {
            return;
        }
        // Digits, arrows and the alternative keys fold into one code: 2 up, 8 down, 4 left, 6
        // right, 5 fire. Other keys leave pressedAction as it was.
        if (keyCode == KEY_2 || keyCode == KEY_UP || keyCode == KEY_ALT_UP) {
            pressedAction = 2;
        } else if (keyCode == KEY_8 || keyCode == KEY_DOWN || keyCode == KEY_ALT_DOWN) {
            pressedAction = 8;
        } else if (keyCode == KEY_4 || keyCode == KEY_LEFT || keyCode == KEY_ALT_LEFT) {
            pressedAction = 4;
        } else if (keyCode == KEY_6 || keyCode == KEY_RIGHT || keyCode == KEY_ALT_RIGHT) {
            pressedAction = 6;
        } else if (keyCode == KEY_5 || keyCode == KEY_FIRE || keyCode == KEY_ALT_FIRE) {
            pressedAction = 5;
        }
        switch (gameState) {
            case STATE_TITLE:
                // The menu handles its own navigation, and its state then chooses the action: 0
                // starts a new game through the fade, -1 with fire on item 3 applies the current
                // soundMuted value to the player, and 1 continues from the save.
                menu.handleKey(keyCode);
                if (menu.state == 0) {
                    fading = true;
                } else if (menu.state == -1 && menu.menuIndex == 3 &&
                        (keyCode == KEY_FIRE || keyCode == KEY_5 || keyCode == KEY_ALT_FIRE)) { // 音效
                    if (soundMuted == true) {
                        sound.pause();
                    } else {
                        sound.resume();

                    }
                } else if (menu.state == 1) {
                    // With no save record the menu just returns to its list. Otherwise chapter,
                    // stage, lives and coins come from slots 0, 1, 4 and 5, and loadTarget 2 makes
                    // initLevel rebuild the stage from the record.
                    if (saveData.isEmpty()) {
                        menu.state = -1;
                    } else {
                        chapter = saveData.load()[0];
                        stage = saveData.load()[1];
                        lives = saveData.load()[4];
                        coins = saveData.load()[5];
                        loadTarget = 2;
                        setState(STATE_LOADING);
                    }
                }
                break;
            case STATE_PLAYING:
                // Outside cutscenes the key drives the player; the left soft key also opens the
                // pause menu.
                if ((!cutsceneActive)) {
                    handleGameKey(keyCode);
                    if (keyCode == KEY_SOFT_LEFT) {  //左软件键，菜单
                        setState(STATE_PAUSE_MENU);
                    }
                } else {
                    // 剧情对话中按键推进
                    if (chapter == 0) {
                        // Chapter 0 intro: fire steps through the mission and controls pages
                        // (subPhase 1 to 3), and the timed hints page then plays by itself.
                        if (phase == 0) {
                            if (subPhase == 1 || subPhase == 2) {
                                if (keyCode == KEY_5 || keyCode == KEY_FIRE) {
                                    subPhase++;
                                }
                            }
                        } else if (phase == 1 && subPhase == 1 && frameCounter == 3) {
                            if (keyCode == KEY_5 || keyCode == KEY_FIRE || keyCode == KEY_ALT_FIRE) {
                                frameCounter = 0;
                                dialogStep++;
                                if (dialogStep > 2) {
                                    dialogStep = 0;
                                    subPhase++;
                                }
                            }
                        }
                    } else if (chapter == 1) {
                        // Chapter 1: fire closes the mission banner. In phase 2 the first press
                        // shows the second line and sets the boss to idle, and the second press
                        // starts the pan back (phase 3).
                        if (phase == 0) {
                            if ((subPhase == 1)) {
                                if ((keyCode == KEY_5 || keyCode == KEY_FIRE || keyCode == KEY_ALT_FIRE)) {
                                    subPhase++;
                                }
                            }
                        } else if (phase == 2) {
                            if (dialogStep == 0) {
                                if (keyCode == KEY_5 || keyCode == KEY_FIRE || keyCode == KEY_ALT_FIRE) {
                                    dialogStep = 1;
                                    frameCounter = 0;
                                    boss.setAction(0);
                                }
                            } else if (dialogStep == 1) {
                                if (keyCode == KEY_5 || keyCode == KEY_FIRE || keyCode == KEY_ALT_FIRE) {
                                    subPhase = 0;
                                    dialogStep = 0;
                                    phase = 3;
                                    frameCounter = 0;
                                }
                            }
                        }
                    } else if (chapter == 2) {
                        // Chapter 2 stage 0 banner: fire moves from the mission text to the hint
                        // and then to the closing panel.
                        if (phase == 0) {
                            if ((subPhase == 1) || (subPhase == 2)) {
                                if ((keyCode == KEY_5 || keyCode == KEY_FIRE || keyCode == KEY_ALT_FIRE)) {
                                    subPhase++;
                                }
                            }
                        }
                    } else if (chapter == 3 || chapter == 4 || chapter == 5) {
                        // Chapters 3 to 5: fire only closes the mission banner. Their other
                        // dialogues advance on timers.
                        if (phase == 0) {
                            if (subPhase == 1) {
                                if (keyCode == KEY_5 || keyCode == KEY_FIRE || keyCode == KEY_ALT_FIRE) {
                                    subPhase++;
                                }
                            }
                        }
                    }
                }
                break;
            case STATE_PAUSE_MENU:
                // Pause menu keys. run updates nothing while this state is set, because it only
                // updates actors in STATE_PLAYING.
                handleMenuKey(keyCode);
                break;
            case STATE_CONTINUE_PROMPT:
                // "Yes": the save record is replaced with the current progress and the stage
                // restarts through loadTarget 2, which reads lives back from that record.
                if (keyCode == KEY_SOFT_RIGHT) {
                    if (!saveData.isEmpty()) {
                        saveData.clear();
                    }
                    saveData.save(chapter, stage, player.health, player.energy, lives, coins);
                    loadTarget = 2;
                    setState(STATE_LOADING);
                } else if (keyCode == KEY_SOFT_LEFT) {
                    // "No": progress is saved, the title assets are reloaded and the position is
                    // reset to chapter 0 with the story as the next load, then the title screen
                    // opens.
                    if (!saveData.isEmpty()) {
                        saveData.clear();
                    }
                    saveData.save(chapter, stage, player.health, player.energy, lives, coins);
                    titleImage = GfxUtil.loadImage("/other/MAIN.png");
                    DataLoader loader = new DataLoader();
                    loader.load("/menuData");
                    SpriteSheet menuSheet = new SpriteSheet(loader, 0);
                    new DataLoader().load("/LogoData");
                    menu = new HelpScreen(menuSheet, midlet);
                    chapter = 0;
                    stage = 0;
                    substage = 0;
                    loadTarget = 0;
                    storyPage = 0;
                    cutsceneActive = true;
                    setState(STATE_TITLE);
                }
                break;
            case STATE_VICTORY:
                // Returns to the title from the victory screen, reset to chapter 0 with the intro
                // cutscene armed.
                if (keyCode == KEY_SOFT_RIGHT) {
                    chapter = 0;
                    stage = 0;
                    storyPage = 0;
                    cutsceneActive = true;
                    titleImage = GfxUtil.loadImage("/other/MAIN.png");
                    DataLoader loader = new DataLoader();
                    loader.load("/menuData");
                    SpriteSheet menuSheet = new SpriteSheet(loader, 0);
                    menu = new HelpScreen(menuSheet, midlet);
                    setState(STATE_TITLE);
                }
                break;
            case STATE_SOUND_PROMPT:
                // Left soft key plays without music and right soft key with it. Both free the
                // prompt images and start the intro; the intro frames are kept because drawIntro
                // needs them.
                if (keyCode == KEY_SOFT_LEFT) {
                    if (!soundMuted) {
                        sound.pause();
                        soundMuted = true;
                    }
                    logoImage = null;
                    musicIcon = null;
                    backgroundImage = null;
                    setState(STATE_INTRO);
                } else if (keyCode == KEY_SOFT_RIGHT) {
                    if (soundMuted) {
                        sound.resume();
                        soundMuted = false;
                    }
                    logoImage = null;
                    musicIcon = null;
                    backgroundImage = null;
                    setState(STATE_INTRO);
                }
                break;
            case STATE_STORY:
                // On an even page the right soft key starts the fade into the stage; on an odd
                // page it turns to the next page and resets its scroll and art. Chapter 1
                // therefore reads page 1, page 2 and then the stage, and page 11 turns to 12,
                // which opens the victory screen.
                if (keyCode == KEY_SOFT_RIGHT) {
                    if (storyPage % 2 == 0) { // 偶数页之后加载游戏数据
                        loadTarget = 1;
                        fading = true;
                        storyScrollY = 0;
                    } else {
                        storyPage++;
                        storyScrollY = 0;
                        resultTimer = 0;
                        resultCounter = 0;
                        resultValues = new int[4];
                        storyTextY = 200;
                        if (storyPage < 12) {
                            GameStageData stageData = new GameStageData();
                            textBox = new TextPanel(stageData.storyLines[storyPage], font, (screenWidth - 60), 0);
                        }
                    }
                }
                if (storyPage == 12) {
                    setState(STATE_VICTORY);
                }
                break;
            case STATE_END:
                // The right soft key exits. The left soft key first asks the platform to open a
                // web page; a failed request is only printed, and the application exits either
                // way.
                if (keyCode == KEY_SOFT_RIGHT) {
                    midlet.exitApp();
                } else if (keyCode == KEY_SOFT_LEFT) {
                    try {
                        midlet.platformRequest("http://www.studio.example");
                    } catch (ConnectionNotFoundException e) {
                        e.printStackTrace();
                    }
                    midlet.exitApp();
                }
                break;
        }
    }

    /**
     * Any release stops movement and fire, even if another key is still held down.
     */
    protected void keyReleased(int keyCode) {
        pressedAction = 0;
    }

    /**
     * Frame loop: each tick advances stateTimer and, unless paused, the loading bar, play logic or
     * story art. It then sleeps out the rest of frameDelay and asks for a repaint.
     */
    public void run() {
        while (!exiting) {
            long startTime = System.currentTimeMillis();
            // stateTimer keeps counting during a pause, so timed steps find it further along when
            // play resumes.
            stateTimer++;
            if (stateTimer > 1000) {
                stateTimer = 0;
            }
            if (!paused) {
                switch (gameState) {

                    case STATE_LOADING:
                        // At 4 px per tick the bar fills 320 px in 80 ticks, about 6.4 s at 80 ms.
                        loadProgress += 4;
                        // Assets load when the bar reaches exactly 80 px, on the 20th tick. This
                        // depends on the bar starting at 0 and moving in steps of 4.
                        if (loadProgress == 80) {
                            initLevel();
                        } else if (loadProgress >= screenWidth) {
                            if (loadTarget == 0) {
                                if (soundMuted) {
                                    sound.pause();
                                }
                                setState(STATE_STORY);
                            } else if ((loadTarget == 1 || loadTarget == 2)) {
                                if (soundMuted) {
                                    sound.pause();
                                }
                                setState(STATE_PLAYING);
                            }
                            loadProgress = 0;
                        }
                        break;
                    case STATE_PLAYING:
                        // While cutsceneActive is true a cutscene owns the frame. Actors are not
                        // updated here, and drawCutscene moves them instead.
                        if (!cutsceneActive) {
                            // Order within one tick: player input and motion, then camera and
                            // section gates, then each active actor's routine by kind and chapter,
                            // then sortSprites to activate and reorder actors.
                            updatePlayer();
                            updateCamera();
                            for (int index = 0; index < activeSprites.size(); index++) {  //对每个精灵的逻辑处理
                                Actor actor = (Actor) activeSprites.elementAt(index);
                                // kind 2 enemies: chapter 2 stage 0 uses the straight-line
                                // marchers of updateEnemy. spriteSet 5 in chapters 0 and 3 and
                                // spriteSet 4 in chapter 5 use updateEnemyAI, and every other
                                // enemy uses updateEnemyMove.
                                if (actor.kind == 2) {
                                    if (chapter == 0 || chapter == 3) {
                                        if (actor.spriteSet == 5) {
                                            updateEnemyAI(actor);
                                        } else {
                                            updateEnemyMove(actor);
                                        }
                                    } else if (chapter == 2 && stage == 0) {
                                        updateEnemy(actor);
                                    } else if (chapter == 5) {
                                        if(actor.spriteSet==4) {
                                            updateEnemyAI(actor);
                                        }else{
                                            updateEnemyMove(actor);
                                        }
                                    } else {
                                        updateEnemyMove(actor);
                                    }
                                } else if (actor.kind == 1) {
                                    if (chapter == 0) {
                                        updateTarget(actor);
                                    } else if (chapter == 1) {
                                        updateEnemyAI(actor);
                                    } else if (chapter == 3) {
                                        updateEnemyMove(actor);
                                        // The chapter 3 boss cannot be hurt before 15 kills.
                                        // Dropping below 144 in phase 3 starts cutscene 4 and pins
                                        // timer at 144 until 17 kills. Dropping below 72 in phase
                                        // 4 starts cutscene 5 and pins health at 72 until 19 kills.
                                        if (eventIndex < 15) {
                                            actor.health = actor.maxHealth;
                                        } else if (eventIndex < 17 && phase == 4) {
                                            actor.health = 144;
                                        } else if (eventIndex < 19 && phase == 5) {
                                            actor.health = 72;
                                        }
                                        if (actor.health < 144 && phase == 3) {
                                            actor.health = 144;
                                            cutsceneActive = true;
                                            phase = 4;
                                            actor.setAction(0);
                                            player.setAction(0);
                                            stateTimer = 0;
                                        } else if (actor.health < 72 && phase == 4) {
                                            actor.health = 72;
                                            cutsceneActive = true;
                                            phase = 5;
                                            actor.setAction(0);
                                            stateTimer = 0;
                                            player.setAction(0);
                                        }
                                    } else if (chapter == 4) {
                                        updateEnemyMove(actor);
                                    } else if (chapter == 5) {
                                        updateGrenadeBoss(actor);
                                    }
                                } else if (actor.kind == 11) {
                                    updateBreakable(actor);
                                } else if (actor.kind == 3) {
                                    // Items hop when spawned. While hopCounter is below 6 they
                                    // follow their own velocity; from 6 to 11 they drop 4 px per
                                    // frame; at 12 they stay put. A drop created with hopCounter 9
                                    // or 12 skips part or all of this.
                                    actor.hopCounter++;
                                    if (actor.hopCounter > 12) {
                                        actor.hopCounter = 12;
                                    }
                                    if (actor.hopCounter < 6) {
                                        actor.move();
                                    } else if (actor.hopCounter < 12) {
                                        actor.deltaY = 4;
                                        actor.move();
                                    }
                                }
                            }
                            // Activating after all updates lets actors that moved or spawned this
                            // tick show up in the same frame.
                            sortSprites();
                            // Chapter 0 stage 2 arena: for the player, enemies and items, the area
                            // right of x 516 and above y 56 is blocked. An upward step there is
                            // undone (deltaY -6 at posY 50 puts it back at 56), and the camera
                            // moves back with the player. An actor already above y 52 is pushed
                            // back to x 516.
                            if (chapter == 0 && stage == 2 && substage == 1) {
                                for (int index = 0; index < activeSprites.size(); index++) {
                                    Actor actor = (Actor) activeSprites.elementAt(index);
                                    if (actor.kind == 0 || actor.kind == 2 || actor.kind == 3) {
                                        if (actor.deltaY < 0) {
                                            if (actor.posX > 516 && actor.posY <= 56) {
                                                actor.posY -= actor.deltaY;
                                                if (actor.kind == 0) {
                                                    cameraY -= actor.deltaY;
                                                }
                                            }
                                        } else {
                                            if (actor.posY < 52 && actor.posX >= 516) {
                                                actor.posX = 516;
                                            }
                                        }
                                    }
                                }
                            }
                            // While the chapter 1 stage 1 boss is in action 16: on its frame 1
                            // every enemy is knocked away from where it faces with health 0, so all
                            // of them die. When the animation finishes, the boss is removed and
                            // the rescue cutscene (phase 4) starts. The boss fights in substage 1;
                            // testing it keeps the stage 0 wipe, which sets stage 1 before the
                            // load, from reading a boss that is not loaded yet.
                            if (chapter == 1 && stage == 1 && substage == 1) {
                                if (boss.actionId == 16) {
                                    if (boss.frameIndex == 1) {
                                        for (int index = 0; index < activeSprites.size(); index++) {
                                            Actor actor = (Actor) activeSprites.elementAt(index);
                                            if (actor.kind == 2) {
                                                actor.setAction(7);
                                                actor.knockDirection = 1 - actor.facing;
                                                actor.health = 0;
                                            }
                                        }
                                    } else {
                                        if (boss.animDone) {
                                            phase = 4;
                                            player.setAction(3);
                                            activeSprites.removeElement(boss);
                                            cutsceneActive = true;
                                        }
                                    }
                                }
                            }
                            // Chapter 2 stage 0 is a defence: enemies that walk past the left edge
                            // cost a life and vanish. When activeSprites is down to two actors and
                            // the player is not losing a life, the next boss scene phase starts.
                            // Stage 1 instead opens its scenes at 10 kills in phase 2 and at 22
                            // kills in phase 5.
                            if (chapter == 2) {
                                if (stage == 0) {
                                    // 敌人越过左边界则扣一条命
                                    for (int index = 0; index < activeSprites.size(); index++) {
                                        Actor actor = (Actor) activeSprites.elementAt(index);
                                        if (actor.kind == 2 && actor.posX < 0) {
                                            player.setAction(32);
                                            lives--;
                                            statLost++;
                                            activeSprites.removeElementAt(index);
                                        }
                                    }
                                    if (activeSprites.size() == 2 && player.actionId != 32) {
                                        cutsceneActive = true;
                                        phase++;
                                    }
                                } else {
                                    if (eventIndex == 10 && phase == 2) {
                                        cutsceneActive = true;
                                        phase++;
                                    } else if (eventIndex == 22 && phase == 5) {
                                        cutsceneActive = true;
                                        phase++;
                                    }
                                }
                            }
                            // Chapter 3 stage 2 ends at 20 kills and chapter 4 stage 1 at 26, each
                            // by closing the curtains (phase 6 or 5) before the result page.
                            if (chapter == 3 && stage == 2) {
                                if (eventIndex == 20) {
                                    cutsceneActive = true;
                                    phase = 6;
                                    curtainTop = -screenCenterY;
                                    curtainBottom = screenHeight;
                                }
                            }
                            if (chapter == 4 && stage == 1) {
                                if (eventIndex == 26) {
                                    cutsceneActive = true;
                                    phase = 5;
                                    curtainTop = -screenCenterY;
                                    curtainBottom = screenHeight;
                                }
                            }
                            if (chapter == 5 && stage == 1 && substage == 1) {
                                // In chapter 5 stage 1 the boss's health, drained by hits on any
                                // enemy in substage 1, starts the finale (phase 4) when it
                                // reaches 0. The substage test keeps a stale boss (or none) from
                                // being read while the stage 0 wipe has already set stage 1.
                                if (boss.health <= 0) {
                                    cutsceneActive = true;
                                    phase = 4;
                                }
                            }
                        }
                        break;
                    case STATE_STORY:
                        // resultTimer -1 marks the story page art as still opening. storyArtFrame
                        // counts 0..3 once, then stays at 3.
                        if (resultTimer == -1) {
                            storyArtFrame++;
                            if (storyArtFrame > 3) {
                                storyArtFrame = 3;
                                resultTimer = 0;
                            }
                        }
                        break;
                }
            }
            // Sleeps only for the rest of the frame: if a tick's work took 30 ms at frameDelay 80,
            // it sleeps 50. A slow tick is not made up later.
            long elapsed = System.currentTimeMillis() - startTime;
            try {
                if (elapsed < frameDelay) {
                    Thread.sleep(frameDelay - elapsed);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // repaint only requests a paint; paint runs later on the UI thread.
            repaint();
        }
    }

    /**
     * Empty. The boot and title screens call it before their own drawing.
     */
    public void drawLoading(Graphics g) {

    }

    /**
     * Animated intro lasting 60 ticks: frame 0 as the backdrop plus three slots at -53, -1 and +51
     * px from the centre, whose frames change with stateTimer. After that the level music starts
     * and the title opens.
     */
    public void drawIntro(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.clipRect(0, 0, screenWidth + 1, screenHeight + 1);
        g.drawImage(logoFrames[0], screenWidth >> 1, screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);

        // 左、中、右三张图的帧序号
        int[] indices = {6, 1, 2};
        // After tick 10 the right slot cycles frames 3, 4 and 5 by stateTimer % 3. After tick 13
        // the middle slot shows the right slot's next frame (5 wraps to 3), and after tick 15 the
        // left shows the middle's next. At tick 14 the right shows 14 % 3 + 3 = 5, the middle 3,
        // and the left still 6.
        if (stateTimer > 10) {
            indices[2] = (stateTimer % 3) + 3;
        }
        if (stateTimer > 13) {
            indices[1] = indices[2] == 5 ? 3 : indices[2] + 1;
        }
        if (stateTimer > 15) {
            indices[0] = indices[1] == 5 ? 3 : indices[1] + 1;
        }
        // The slots then settle one at a time: the middle on frame 6 after tick 32, the right on 7
        // after 40 and the left on 8 after 45.
        if (stateTimer > 32) {
            indices[1] = 6;
        }
        if (stateTimer > 40) {
            indices[2] = 7;
        }
        if (stateTimer > 45) {
            indices[0] = 8;
        }
        g.drawImage(logoFrames[indices[0]], (screenWidth >> 1) - 53, screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
        g.drawImage(logoFrames[indices[1]], (screenWidth >> 1) - 1, screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
        g.drawImage(logoFrames[indices[2]], (screenWidth >> 1) + 51, screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
        // The track is resumed and restarted with the level music, then paused again if the player
        // chose to play muted.
        if (stateTimer > 60) {
            sound.resume();
            sound.play("/mid/1.mid", -1);
            if (soundMuted) {
                sound.pause();
            }
            setState(STATE_TITLE);
        }
    }

    /**
     * Switches screens and restarts stateTimer, which the timed screens (boot, intro, cutscene
     * waits, result pages) measure from. Code that writes gameState directly keeps the old count.
     */
    protected void setState(byte state) {
        gameState = state;
        stateTimer = 0;
    }

    /**
     * Builds what loadTarget asks for: the story page assets, a fresh stage, or a stage resumed
     * from the save record. run calls it when the loading bar is a quarter full.
     */
    public void initLevel() {
        GameStageData stageData = new GameStageData();
        DataLoader loader = new DataLoader();
        switch (loadTarget) {
            // Story page: the UI sheet and a text panel for storyPage, 60 px narrower than the
            // screen. The intro frames and the title menu are released, and any held weapon and
            // pending pickup are cleared, so no weapon carries into the next chapter.
            case 0: {// 故事页
                loader.load("/UIData");
                uiSprites = new SpriteSheet(loader, 0);
                textBox = new TextPanel(stageData.storyLines[storyPage], font, (screenWidth - 60), 0);
                if (logoFrames != null) {
                    for (int index = 0; index < logoFrames.length; index++) {
                        logoFrames[index] = null;
                    }
                }
                logoFrames = null;
                menu = null;
                pickingUp17 = false;
                pickingUp16 = false;
                pickingUp18 = false;
                pickingUp19 = false;
                heldWeapon = null;
                break;
            }
            case 1: { // 新开关卡
                // Fresh stage: the camera, actor lists, kill count, story fields, pause menu,
                // combo and cutscene state are reset, and lives go back to 3. Coins are kept.
                substage = 0;
                cameraX = 0;
                cameraY = 0;
                random = new Random();
                spriteList = new Vector();
                activeSprites = new Vector();
                extraSprites = new Vector();
                eventIndex = 0;
                resultTimer = -1;
                resultCounter = 0;
                storyArtFrame = 0;
                resultValues = new int[4];
                storyTextY = 200;
                attackReady = false;
                menuMode = -1;
                menuIndex = 6;
                helpStep = 0;
                helpAnim = 0;
                blinkCounter = 0;
                comboAnim = 0;
                comboCount = 0;
                comboState = 0;
                hudX = screenWidth;
                comboTimer = 0;
                levelFlag = false;
                flashCounter = 0;
                phase = 0;
                lives = 3;
                // One DataLoader serves every pack here, and each SpriteSheet is built from the
                // pack loaded just before it.
                loader.load("/ljData");
                comboSprites = new SpriteSheet(loader, 0);
                loader.load("/gameUIData");
                hudSprites = new SpriteSheet(loader, 0);
                loader.load("/numberData");
                numberSprites = new SpriteSheet(loader, 0);
                loader.load("/txData");
                effectSprites = new SpriteSheet(loader, 0);
                loader.load("/diaLogData");
                dialogSprites = new SpriteSheet(loader, 0);
                // The bar rectangles come from the box corners in frame 0 of the HUD sheet.
                // Columns 4 to 7 (and 8 to 11 for energy) hold x1, y1, x2, y2, stored as x, y,
                // width, height; corners 40, 10, 120, 16 would give {40, 10, 80, 6}.
                hudBar = new int[4];
                hudBar[0] = hudSprites.frameRects[0][4];
                hudBar[1] = hudSprites.frameRects[0][5];
                hudBar[2] = hudSprites.frameRects[0][6] - hudSprites.frameRects[0][4];
                hudBar[3] = hudSprites.frameRects[0][7] - hudSprites.frameRects[0][5];
                hudBar2 = new int[4];
                hudBar2[0] = hudSprites.frameRects[0][8];
                hudBar2[1] = hudSprites.frameRects[0][9];
                hudBar2[2] = hudSprites.frameRects[0][10] - hudSprites.frameRects[0][8];
                hudBar2[3] = hudSprites.frameRects[0][11] - hudSprites.frameRects[0][9];
                // Row 0 of scriptTable is the player. Each row reads as spriteSet, tile x, tile y
                // (both × 16 for pixels), index 3, actionId, facing, kind, dropCode, and further
                // fields read by Actor.
                int[][] layout = stageData.scriptTable[chapter][stage];
                // Sheets per chapter. Every chapter loads /000Data into slot 0, a chapter pack
                // into slot 1 and /002Data into slot 2. Chapter 2 builds 5 sheets, chapters 3 and
                // 5 build 6, and the others 7.
                if (chapter == 0) {
                    levelSprites = new SpriteSheet[7];
                    loader.load("/000Data");
                    levelSprites[0] = new SpriteSheet(loader, 0);
                    loader.load("/001Data");
                    levelSprites[1] = new SpriteSheet(loader, 0);
                    loader.load("/002Data");
                    levelSprites[2] = new SpriteSheet(loader, 0);
                    loader.load("/003Data");
                    levelSprites[3] = new SpriteSheet(loader, 0);
                    loader.load("/008Data");
                    levelSprites[4] = new SpriteSheet(loader, 0);
                    loader.load("/006Data");
                    levelSprites[5] = new SpriteSheet(loader, 0);
                    loader.load("/007Data");
                    levelSprites[6] = new SpriteSheet(loader, 0);
                } else if (chapter == 1) {
                    levelSprites = new SpriteSheet[7];
                    loader.load("/000Data");
                    levelSprites[0] = new SpriteSheet(loader, 0);
                    loader.load("/011Data");
                    levelSprites[1] = new SpriteSheet(loader, 0);
                    loader.load("/002Data");
                    levelSprites[2] = new SpriteSheet(loader, 0);
                    loader.load("/004Data");
                    levelSprites[3] = new SpriteSheet(loader, 0);
                    loader.load("/008Data");
                    levelSprites[4] = new SpriteSheet(loader, 0);
                    loader.load("/006Data");
                    levelSprites[5] = new SpriteSheet(loader, 0);
                    loader.load("/009Data");
                    levelSprites[6] = new SpriteSheet(loader, 0);
                } else if (chapter == 2) {
                    levelSprites = new SpriteSheet[5];
                    loader.load("/000Data");
                    levelSprites[0] = new SpriteSheet(loader, 0);
                    loader.load("/012Data");
                    levelSprites[1] = new SpriteSheet(loader, 0);
                    loader.load("/002Data");
                    levelSprites[2] = new SpriteSheet(loader, 0);
                    loader.load("/003Data");
                    levelSprites[3] = new SpriteSheet(loader, 0);
                    loader.load("/007Data");
                    levelSprites[4] = new SpriteSheet(loader, 0);
                } else if (chapter == 3) {
                    levelSprites = new SpriteSheet[6];
                    loader.load("/000Data");
                    levelSprites[0] = new SpriteSheet(loader, 0);
                    loader.load("/013Data");
                    levelSprites[1] = new SpriteSheet(loader, 0);
                    loader.load("/002Data");
                    levelSprites[2] = new SpriteSheet(loader, 0);
                    loader.load("/003Data");
                    levelSprites[3] = new SpriteSheet(loader, 0);
                    loader.load("/004Data");
                    levelSprites[4] = new SpriteSheet(loader, 0);
                    loader.load("/006Data");
                    levelSprites[5] = new SpriteSheet(loader, 0);
                } else if (chapter == 4) {
                    levelSprites = new SpriteSheet[7];
                    loader.load("/000Data");
                    levelSprites[0] = new SpriteSheet(loader, 0);
                    loader.load("/014Data");
                    levelSprites[1] = new SpriteSheet(loader, 0);
                    loader.load("/002Data");
                    levelSprites[2] = new SpriteSheet(loader, 0);
                    loader.load("/003Data");
                    levelSprites[3] = new SpriteSheet(loader, 0);
                    loader.load("/004Data");
                    levelSprites[4] = new SpriteSheet(loader, 0);
                    loader.load("/005Data");
                    levelSprites[5] = new SpriteSheet(loader, 0);
                    loader.load("/008Data");
                    levelSprites[6] = new SpriteSheet(loader, 0);
                } else if (chapter == 5) {
                    levelSprites = new SpriteSheet[6];
                    loader.load("/000Data");
                    levelSprites[0] = new SpriteSheet(loader, 0);
                    loader.load("/015Data");
                    levelSprites[1] = new SpriteSheet(loader, 0);
                    loader.load("/002Data");
                    levelSprites[2] = new SpriteSheet(loader, 0);
                    loader.load("/005Data");
                    levelSprites[3] = new SpriteSheet(loader, 0);
                    loader.load("/006Data");
                    levelSprites[4] = new SpriteSheet(loader, 0);
                    loader.load("/007Data");
                    levelSprites[5] = new SpriteSheet(loader, 0);
                }
                player = new Actor(layout[0]);
                player.game = this;
                player.init();
                // maxEnergy is set to 100 here because the energy bar in paint divides by it.
                player.maxEnergy = 100;
                player.energy = 100;
                if (chapter == 0 && stage == 0) {
                    levelSprites = new SpriteSheet[7];
                    loader.load("/000Data");
                    levelSprites[0] = new SpriteSheet(loader, 0);
                    loader.load("/001Data");
                    levelSprites[1] = new SpriteSheet(loader, 0);
                    loader.load("/002Data");
                    levelSprites[2] = new SpriteSheet(loader, 0);
                    loader.load("/003Data");
                    levelSprites[3] = new SpriteSheet(loader, 0);
                    loader.load("/008Data");
                    levelSprites[4] = new SpriteSheet(loader, 0);
                    loader.load("/006Data");
                    levelSprites[5] = new SpriteSheet(loader, 0);
                    loader.load("/007Data");
                    levelSprites[6] = new SpriteSheet(loader, 0);
                } else if (chapter == 1 && stage == 0) {
                    levelSprites = new SpriteSheet[7];
                    loader.load("/000Data");
                    levelSprites[0] = new SpriteSheet(loader, 0);
                    loader.load("/011Data");
                    levelSprites[1] = new SpriteSheet(loader, 0);
                    loader.load("/002Data");
                    levelSprites[2] = new SpriteSheet(loader, 0);
                    loader.load("/004Data");
                    levelSprites[3] = new SpriteSheet(loader, 0);
                    loader.load("/008Data");
                    levelSprites[4] = new SpriteSheet(loader, 0);
                    loader.load("/006Data");
                    levelSprites[5] = new SpriteSheet(loader, 0);
                    loader.load("/009Data");
                    levelSprites[6] = new SpriteSheet(loader, 0);
                } else if (chapter == 2 && stage == 0) {
                    levelSprites = new SpriteSheet[5];
                    loader.load("/000Data");
                    levelSprites[0] = new SpriteSheet(loader, 0);
                    loader.load("/012Data");
                    levelSprites[1] = new SpriteSheet(loader, 0);
                    loader.load("/002Data");
                    levelSprites[2] = new SpriteSheet(loader, 0);
                    loader.load("/003Data");
                    levelSprites[3] = new SpriteSheet(loader, 0);
                    loader.load("/007Data");
                    levelSprites[4] = new SpriteSheet(loader, 0);
                } else if (chapter == 3 && stage == 0) {
                    levelSprites = new SpriteSheet[6];
                    loader.load("/000Data");
                    levelSprites[0] = new SpriteSheet(loader, 0);
                    loader.load("/013Data");
                    levelSprites[1] = new SpriteSheet(loader, 0);
                    loader.load("/002Data");
                    levelSprites[2] = new SpriteSheet(loader, 0);
                    loader.load("/003Data");
                    levelSprites[3] = new SpriteSheet(loader, 0);
                    loader.load("/004Data");
                    levelSprites[4] = new SpriteSheet(loader, 0);
                    loader.load("/006Data");
                    levelSprites[5] = new SpriteSheet(loader, 0);
                } else if (chapter == 4 && stage == 0) {
                    levelSprites = new SpriteSheet[7];
                    loader.load("/000Data");
                    levelSprites[0] = new SpriteSheet(loader, 0);
                    loader.load("/014Data");
                    levelSprites[1] = new SpriteSheet(loader, 0);
                    loader.load("/002Data");
                    levelSprites[2] = new SpriteSheet(loader, 0);
                    loader.load("/003Data");
                    levelSprites[3] = new SpriteSheet(loader, 0);
                    loader.load("/004Data");
                    levelSprites[4] = new SpriteSheet(loader, 0);
                    loader.load("/005Data");
                    levelSprites[5] = new SpriteSheet(loader, 0);
                    loader.load("/008Data");
                    levelSprites[6] = new SpriteSheet(loader, 0);
                } else if (chapter == 5 && stage == 0) {
                    levelSprites = new SpriteSheet[6];
                    loader.load("/000Data");
                    levelSprites[0] = new SpriteSheet(loader, 0);
                    loader.load("/015Data");
                    levelSprites[1] = new SpriteSheet(loader, 0);
                    loader.load("/002Data");
                    levelSprites[2] = new SpriteSheet(loader, 0);
                    loader.load("/005Data");
                    levelSprites[3] = new SpriteSheet(loader, 0);
                    loader.load("/006Data");
                    levelSprites[4] = new SpriteSheet(loader, 0);
                    loader.load("/007Data");
                    levelSprites[5] = new SpriteSheet(loader, 0);
                }
                // The map opens on section 0, and that section's mapTable row gives the first
                // walls.
                level = new LevelLayout(1, chapter, stage, 0);
                level.game = this;
                level.init();
                // A mapTable row per section holds the left wall, the right wall and the kill
                // quota.
                levelLeft = GameStageData.mapTable[chapter][stage][0][0];
                levelRight = GameStageData.mapTable[chapter][stage][0][1];
                // Chapter 0 stage 0 builds its player fresh from row 0. Other stages copy row 0's
                // fields into the player built above, scaling tile coordinates by 16 (tile 5
                // becomes x 80).
                if (chapter == 0 && stage == 0) {
                    player = new Actor(layout[0]);
                    player.game = this;
                    player.init();
                    player.maxEnergy = 100;
                    player.energy = 100;
                } else {
                    player.spriteSet = layout[0][0];
                    player.posX = layout[0][1] * 16;
                    player.posY = layout[0][2] * 16;
                    player.actionId = layout[0][4];
                    player.facing = layout[0][5];
                    player.kind = layout[0][6];
                    player.dropCode = layout[0][7];
                }
                // The player goes into spriteList first, then every other row becomes an actor in
                // row order.
                spriteList.addElement(player);
                for (int index = 1; index < layout.length; index++) {
                    // A row with kind 1 also becomes boss; with several such rows, the last one
                    // stays in boss.
                    if (layout[index][6] == 1) {
                        boss = new Actor(layout[index]);
                        boss.game = this;
                        boss.init();
                        spriteList.addElement(boss);
                    } else {
                        Actor actor = new Actor(layout[index]);
                        actor.game = this;
                        actor.init();
                        spriteList.addElement(actor);
                    }
                }
                // The camera is placed and visible actors are activated before the first frame, so
                // the opening cutscene starts with actors already on screen.
                updateCamera();
                sortSprites();
                break;
            }
            // Resume from the save: the same setup as a fresh stage, except that lives are not set
            // to 3.
            case 2: { // 读取存档继续
                substage = 0;
                cameraX = 0;
                cameraY = 0;
                random = new Random();
                spriteList = new Vector();
                activeSprites = new Vector();
                extraSprites = new Vector();
                eventIndex = 0;
                resultTimer = -1;
                resultCounter = 0;
                storyArtFrame = 0;
                resultValues = new int[4];
                storyTextY = 200;
                attackReady = false;
                menuMode = -1;
                menuIndex = 6;
                helpStep = 0;
                helpAnim = 0;
                blinkCounter = 0;
                comboAnim = 0;
                comboCount = 0;
                comboState = 0;
                hudX = screenWidth;
                comboTimer = 0;
                levelFlag = false;
                flashCounter = 0;
                phase = 0;
                loader.load("/ljData");
                comboSprites = new SpriteSheet(loader, 0);
                loader.load("/gameUIData");
                hudSprites = new SpriteSheet(loader, 0);
                loader.load("/numberData");
                numberSprites = new SpriteSheet(loader, 0);
                loader.load("/txData");
                effectSprites = new SpriteSheet(loader, 0);
                loader.load("/diaLogData");
                dialogSprites = new SpriteSheet(loader, 0);
                hudBar = new int[4];
                hudBar[0] = hudSprites.frameRects[0][4];
                hudBar[1] = hudSprites.frameRects[0][5];
                hudBar[2] = hudSprites.frameRects[0][6] - hudSprites.frameRects[0][4];
                hudBar[3] = hudSprites.frameRects[0][7] - hudSprites.frameRects[0][5];
                hudBar2 = new int[4];
                hudBar2[0] = hudSprites.frameRects[0][8];
                hudBar2[1] = hudSprites.frameRects[0][9];
                hudBar2[2] = hudSprites.frameRects[0][10] - hudSprites.frameRects[0][8];
                hudBar2[3] = hudSprites.frameRects[0][11] - hudSprites.frameRects[0][9];
                int[][] layout = stageData.scriptTable[chapter][stage];
                if (chapter == 0) {
                    levelSprites = new SpriteSheet[7];
                    loader.load("/000Data");
                    levelSprites[0] = new SpriteSheet(loader, 0);
                    loader.load("/001Data");
                    levelSprites[1] = new SpriteSheet(loader, 0);
                    loader.load("/002Data");
                    levelSprites[2] = new SpriteSheet(loader, 0);
                    loader.load("/003Data");
                    levelSprites[3] = new SpriteSheet(loader, 0);
                    loader.load("/008Data");
                    levelSprites[4] = new SpriteSheet(loader, 0);
                    loader.load("/006Data");
                    levelSprites[5] = new SpriteSheet(loader, 0);
                    loader.load("/007Data");
                    levelSprites[6] = new SpriteSheet(loader, 0);
                } else if (chapter == 1) {
                    levelSprites = new SpriteSheet[7];
                    loader.load("/000Data");
                    levelSprites[0] = new SpriteSheet(loader, 0);
                    loader.load("/011Data");
                    levelSprites[1] = new SpriteSheet(loader, 0);
                    loader.load("/002Data");
                    levelSprites[2] = new SpriteSheet(loader, 0);
                    loader.load("/004Data");
                    levelSprites[3] = new SpriteSheet(loader, 0);
                    loader.load("/008Data");
                    levelSprites[4] = new SpriteSheet(loader, 0);
                    loader.load("/006Data");
                    levelSprites[5] = new SpriteSheet(loader, 0);
                    loader.load("/009Data");
                    levelSprites[6] = new SpriteSheet(loader, 0);
                } else if (chapter == 2) {
                    levelSprites = new SpriteSheet[5];
                    loader.load("/000Data");
                    levelSprites[0] = new SpriteSheet(loader, 0);
                    loader.load("/012Data");
                    levelSprites[1] = new SpriteSheet(loader, 0);
                    loader.load("/002Data");
                    levelSprites[2] = new SpriteSheet(loader, 0);
                    loader.load("/003Data");
                    levelSprites[3] = new SpriteSheet(loader, 0);
                    loader.load("/007Data");
                    levelSprites[4] = new SpriteSheet(loader, 0);
                } else if (chapter == 3) {
                    levelSprites = new SpriteSheet[6];
                    loader.load("/000Data");
                    levelSprites[0] = new SpriteSheet(loader, 0);
                    loader.load("/013Data");
                    levelSprites[1] = new SpriteSheet(loader, 0);
                    loader.load("/002Data");
                    levelSprites[2] = new SpriteSheet(loader, 0);
                    loader.load("/003Data");
                    levelSprites[3] = new SpriteSheet(loader, 0);
                    loader.load("/004Data");
                    levelSprites[4] = new SpriteSheet(loader, 0);
                    loader.load("/006Data");
                    levelSprites[5] = new SpriteSheet(loader, 0);
                } else if (chapter == 4) {
                    levelSprites = new SpriteSheet[7];
                    loader.load("/000Data");
                    levelSprites[0] = new SpriteSheet(loader, 0);
                    loader.load("/014Data");
                    levelSprites[1] = new SpriteSheet(loader, 0);
                    loader.load("/002Data");
                    levelSprites[2] = new SpriteSheet(loader, 0);
                    loader.load("/003Data");
                    levelSprites[3] = new SpriteSheet(loader, 0);
                    loader.load("/004Data");
                    levelSprites[4] = new SpriteSheet(loader, 0);
                    loader.load("/005Data");
                    levelSprites[5] = new SpriteSheet(loader, 0);
                    loader.load("/008Data");
                    levelSprites[6] = new SpriteSheet(loader, 0);
                } else if (chapter == 5) {
                    levelSprites = new SpriteSheet[6];
                    loader.load("/000Data");
                    levelSprites[0] = new SpriteSheet(loader, 0);
                    loader.load("/015Data");
                    levelSprites[1] = new SpriteSheet(loader, 0);
                    loader.load("/002Data");
                    levelSprites[2] = new SpriteSheet(loader, 0);
                    loader.load("/005Data");
                    levelSprites[3] = new SpriteSheet(loader, 0);
                    loader.load("/006Data");
                    levelSprites[4] = new SpriteSheet(loader, 0);
                    loader.load("/007Data");
                    levelSprites[5] = new SpriteSheet(loader, 0);
                }
                player = new Actor(layout[0]);
                player.game = this;
                player.init();
                // The player ends up with lives from slot 4 and health and energy at 100, because
                // both are assigned again after being read from slots 2 and 3.
                player.health = saveData.load()[2];
                player.energy = saveData.load()[3];
                lives = saveData.load()[4];
                player.maxEnergy = 100;
                player.health = 100;
                player.energy = 100;
                // Here the player is added before the map is built, and the other actors follow in
                // row order.
                spriteList.addElement(player);
                level = new LevelLayout(1, chapter, stage, 0);
                level.game = this;
                level.init();
                levelLeft = GameStageData.mapTable[chapter][stage][0][0];
                levelRight = GameStageData.mapTable[chapter][stage][0][1];
                for (int index = 1; index < layout.length; index++) {
                    if (layout[index][6] == 1) {
                        boss = new Actor(layout[index]);
                        boss.game = this;
                        boss.init();
                        spriteList.addElement(boss);
                    } else {
                        Actor actor = new Actor(layout[index]);
                        actor.game = this;
                        actor.init();
                        spriteList.addElement(actor);
                    }
                }
                updateCamera();
                sortSprites();
                break;
            }
        }
    }

    /**
     * Handles keys during play. Only two groups of player actions respond: combo hits 13 to 15
     * queue the next hit, and the stances 0, 1, 30 and 31 turn, pick up or attack. Every other
     * action ignores the key.
     */
    public void handleGameKey(int keyCode) { // 控制人物
        switch (player.actionId) {
            case 13:
            case 14:
            case 15:
                // Pressing fire after frame 1 of attacks 13 to 15 queues the next hit.
                // updatePlayer then chains 13 → 14 → 15 → 16 as each animation ends.
                if ((keyCode == KEY_5) || (keyCode == KEY_FIRE)) { // 连击
                    if (player.frameIndex > 1) {
                        attackReady = true;
                    }
                }
                break;
            case 0:
            case 1:
            case 30:
            case 31:
                // Left and right only turn the stance here; walking comes from pressedAction in
                // updatePlayer.
                if ((keyCode == KEY_4) || (keyCode == KEY_LEFT) || (keyCode == KEY_ALT_LEFT)) {
                    player.setFacing(0);
                } else if ((keyCode == KEY_6) || (keyCode == KEY_RIGHT) || (keyCode == KEY_ALT_RIGHT)) {
                    player.setFacing(1);
                } else if ((keyCode == KEY_5) || (keyCode == KEY_FIRE) || (keyCode == KEY_ALT_FIRE)) {
                    // Fire first looks for an item whose body box touches the player's. hit
                    // becomes 1 when an item is taken, and at most the first touching item is
                    // examined.
                    int hit = 0;
                    for (int index = 0; index < activeSprites.size(); index++) {  // 检查是否拾取道具
                        Actor actor = (Actor) activeSprites.elementAt(index);
                        if (actor.kind == 3) {
                            // Both boxes are refreshed before the test, because positions may have
                            // changed since the last update.
                            actor.updateBoxes();
                            player.updateBoxes();
                            if (actor.collidesBody(player)) {
                                hit = 1;
                                pickingUp16 = false;
                                pickingUp17 = false;
                                pickingUp18 = false;
                                pickingUp19 = false;
                                // Items 12 to 15 restore 40 or 20 health and raise the up
                                // or down marker drawn over the player. Items 20 and 21 add 200
                                // and 100 coins. Items 16, 17 and 19 are weapons, and 18 sets
                                // pickingUp18.
                                if (actor.actionId == 12) {
                                    player.health += 40;
                                    flagUp = true;
                                } else if (actor.actionId == 13) {
                                    player.health += 20;
                                    flagUp = true;
                                } else if (actor.actionId == 14) {
                                    player.health += 40;
                                    flagDown = true;
                                } else if (actor.actionId == 15) {
                                    player.health += 20;
                                    flagDown = true;
                                } else if (actor.actionId == 20) {
                                    coins += 200;
                                } else if (actor.actionId == 21) {
                                    coins += 100;
                                } else if (actor.actionId == 16) {
                                    // An item matching the weapon already in hand is refused and
                                    // stays on the ground, and the press then attacks instead.
                                    if ((heldWeapon != null) && (heldWeapon.actionId == 16)) {
                                        hit = 0;
                                    } else {
                                        pickingUp16 = true;
                                    }
                                } else if (actor.actionId == 17) {
                                    if ((heldWeapon != null) && (heldWeapon.actionId == 17)) {
                                        hit = 0;
                                    } else {
                                        pickingUp17 = true;
                                    }
                                } else if (actor.actionId == 18) {
                                    pickingUp18 = true;
                                } else if (actor.actionId == 19) {
                                    if ((heldWeapon != null) && (heldWeapon.actionId == 19)) {
                                        hit = 0;
                                    } else {
                                        pickingUp19 = true;
                                    }
                                }
                                // Health is clamped to maxHealth after any pickup. For example,
                                // health 90 of 100 plus 40 ends at 100.
                                if (player.health > player.maxHealth) {
                                    player.health = player.maxHealth;
                                }
                                if (player.energy > player.maxEnergy) {
                                    player.energy = player.maxEnergy;
                                }
                                if (hit != 0) {
                                    activeSprites.removeElementAt(index);
                                }
                                break;
                            }
                        }
                    }
                    // A pickup plays action 25. Otherwise each stance has its own attack: 0 starts
                    // the combo at 13, 1 (weapon 16) swings 20, 30 (weapon 17) swings 26 and 31
                    // (weapon 19) swings 12.
                    if (hit != 0) {
                        player.setAction(25);
                    } else if (player.actionId == 0) {
                        player.setAction(13);
                    } else if (player.actionId == 1) {
                        player.setAction(20);
                    } else if (player.actionId == 30) {
                        player.setAction(26);
                    } else if (player.actionId == 31) {
                        player.setAction(12);
                    }
                } else if (keyCode == KEY_0) { // 消耗能量发大招
                    // The special needs more than 30 energy and the empty-handed stance 0. With 40
                    // energy it runs and leaves 10; with exactly 30 it does not run.
                    if ((player.energy > 30) && (player.actionId == 0)) {
                        player.setAction(21);
                        player.energy -= 30;
                    }
                }
                break;
        }
    }

    /**
     * Advances the player one tick: the invulnerability and combo timers first, then the step for
     * the current action. Most actions wait for animDone before picking the next, which makes this
     * the player's state machine; damage and knock-back come in from the enemy routines.
     */
    public void updatePlayer() {
        // Invulnerability lasts 27 ticks: the timer counts 1 to 27 and clears the flag on the tick
        // it passes 26.
        if (invulnerable) {
            invulnerableTimer++;
            if (invulnerableTimer > 26) {
                invulnerableTimer = 0;
                invulnerable = false;
            }
        }
        // While a combo shows, six ticks without a new hit (comboTimer above 5) start the
        // slide-out. Each hit resets the timer in the enemy routines.
        if (comboCount > 0) {
            comboTimer++;
            if (comboTimer > 5) {
                comboState = 2;
            }
        }
        switch (player.actionId) {
            case 0:
            case 1:
            case 30:
            case 31:
                // A held direction turns each stance into its walking action: 0 to 3, 1 to 4, 30
                // to 28, 31 to 29. The velocity is set now and the walk moves from the next tick.
                if ((pressedAction == 2) || (pressedAction == 8) || (pressedAction == 4) || (pressedAction == 6)) { // 方向键
                    if (player.actionId == 0) {
                        player.setAction(3);
                    } else if (player.actionId == 1) {
                        player.setAction(4);
                    } else if (player.actionId == 30) {
                        player.setAction(28);
                    } else if (player.actionId == 31) {
                        player.setAction(29);
                    }
                }
                // Vertical steps are 6 px per tick and horizontal steps 10 px; left and right also
                // turn the player.
                if (pressedAction == 2) {
                    player.setVelocity(0, -6);
                } else if (pressedAction == 8) {
                    player.setVelocity(0, 6);
                } else if (pressedAction == 4) {
                    player.setFacing(0);
                    player.setVelocity(-10, 0);
                } else if (pressedAction == 6) {
                    player.setFacing(1);
                    player.setVelocity(10, 0);
                }
                break;
            // Walking moves by the velocity each tick and returns to the matching stance when the
            // key is released.
            case 3:
            case 4:
            case 28:
            case 29:
                player.move();
                if (pressedAction == 0) {
                    if (player.actionId == 3) {
                        player.setAction(0);
                    } else if (player.actionId == 4) {
                        player.setAction(1);
                    } else if (player.actionId == 28) {
                        player.setAction(30);
                    } else if (player.actionId == 29) {
                        player.setAction(31);
                    }
                }
                break;
            // Hurt (action 5): when the flinch ends, a sixth hit since the last reset becomes a
            // knock-down; otherwise the player stands. Either way a weapon in hand falls to the
            // ground.
            case 5:
                if (player.animDone) {
                    if (hitStreak > 5) {
                        hitStreak = 0;
                        player.setAction(7);
                    } else {
                        player.setAction(0);
                    }
                    if (heldWeapon != null) {  // 被打时掉落手中的道具
                        // Item rows use the same layout as scriptTable rows: 0 spriteSet, 1 and 2
                        // tile x and y (pixels / 16), 4 actionId (here the item type), 5 facing, 6
                        // kind (3 = item), 7 dropCode. The held weapon reappears on the ground at
                        // the player's tile.
                        int[] spawnData = new int[]{
                                2, player.posX / 16, player.posY / 16, 0, heldWeapon.actionId,
                                0, 3, 0, 0, 0, 0
                        };
                        Actor actor = new Actor(spawnData);
                        actor.game = this;
                        actor.init();
                        actor.charges = heldWeapon.charges;
                        // hopCounter 9 leaves two falling steps in the kind-3 update (hopCounter
                        // 10 and 11, 4 px each) before the item rests at 12.
                        actor.hopCounter = 9;
                        heldWeapon = null;
                        activeSprites.addElement(actor);
                    }
                }
                // Health below 0 is clamped to 0 and forces a knock-down, which then leads to
                // losing a life.
                if (player.health < 0) {
                    player.health = 0;
                    hitStreak = 0;
                    player.setAction(7);
                }
                break;
            // Lying down (6) and then getting up (8) return the player to stance 0.
            case 6:
                if (player.animDone) {
                    player.setAction(8);
                }
                break;
            // Knock-back (7) moves 10 px per tick in knockDirection and stays 20 px inside the
            // screen edges.
            case 7:
                if (player.knockDirection == 0) {
                    player.posX -= 10;
                    if ((player.posX - cameraX) < 20) {
                        player.posX = cameraX + 20;
                    }
                } else if (player.knockDirection == 1) {
                    player.posX += 10;
                    if ((player.posX - cameraX) > (screenWidth - 20)) {
                        player.posX = cameraX + screenWidth - 20;
                    }
                }
                // When the knock-back ends the player lies down (6). With health at 0 or below, a
                // life is lost through action 32 if any remain; with none left, the continue
                // prompt opens.
                if (player.animDone) {
                    player.setAction(6);
                    if (lives > 0) {
                        if (player.health <= 0) {
                            player.setAction(32);
                        }
                    } else {
                        if (player.health <= 0) {
                            gameState = STATE_CONTINUE_PROMPT;
                        }
                    }
                }
                // The invulnerable window starts once, at the beginning of the knock-back.
                if (invulnerable == false) {
                    invulnerable = true;
                    invulnerableTimer = 0;
                }
                break;
            case 8:
                if (player.animDone) {
                    player.setAction(0);
                }
                break;
            // Weapon 19 swing (12): on frame 6 the blast is placed 120 px in front of the player
            // at the player's y, and paint then plays it.
            case 12:
                if (player.frameIndex == 6) {
                    blastActive = true;
                    if (player.facing == 0) {
                        blastX = player.posX - 120;
                    } else if (player.facing == 1) {
                        blastX = player.posX + 120;
                    }
                    blastY = player.posY;
                }
                // Each completed swing uses up one charge of the held weapon (charges). At zero the
                // weapon is gone and the player returns to empty-handed stance 0.
                if (player.animDone) {
                    player.setAction(31);
                    heldWeapon.charges--;
                    if (heldWeapon.charges <= 0) {
                        player.setAction(0);
                        heldWeapon = null;
                    }
                }
                break;
            case 13:
            case 14:
            case 15:
                if (player.animDone) {
                    if (attackReady) {
                        player.setAction(player.actionId + 1);
                    } else {
                        player.setAction(0);
                    }
                    attackReady = false;
                }
                break;
            // The fourth combo hit (16) ends the chain and returns to stance 0.
            case 16:
                if (player.animDone) {
                    player.setAction(0);
                    attackReady = false;
                }
                break;
            // Weapon 16 swing (20) returns to stance 1 and uses one charge; at zero charges the
            // weapon is gone and the stance becomes 0.
            case 20:
                if (player.animDone) {
                    player.setAction(1);
                    if (heldWeapon != null) {
                        heldWeapon.charges--;
                        if (heldWeapon.charges <= 0) {
                            player.setAction(0);
                            heldWeapon = null;
                        }
                    }
                }
                break;
            case 21:
                if (player.animDone) {
                    player.setAction(0);
                }
                // From frame 4 of the special, the player can drift left 12 px or right 8 px
                // per frame, clamped to screen x 20..300.
                if (player.frameIndex > 3) {
                    if (pressedAction == 4) {
                        player.posX -= 12;
                        if ((player.posX - cameraX) < 20) {
                            player.posX = cameraX + 20;
                        }
                    } else if (pressedAction == 6) {
                        player.posX += 8;
                        if ((player.posX - cameraX) > 300) {
                            player.posX = cameraX + 300;
                        }
                    }
                }
                break;
            // Pickup (25): when it ends, a weapon pickup drops any weapon in hand at the player's
            // tile and equips the new one. Weapons 16 and 17 come with 3 charges and 19 with 1,
            // and the stance changes to 1, 30 or 31.
            case 25:
                if (player.animDone) {
                    if (pickingUp16) {
                        if (heldWeapon != null) {
                            int[] spawnData = new int[]{
                                    2, player.posX / 16, player.posY / 16, 0, heldWeapon.actionId,
                                    0, 3, 0, 0, 0, 0
                            };
                            Actor actor = new Actor(spawnData);
                            actor.game = this;
                            actor.init();
                            actor.charges = heldWeapon.charges;
                            actor.hopCounter = 9;
                            activeSprites.addElement(actor);
                        }
                        // The new weapon is an item actor kept only in heldWeapon; it is not added
                        // to activeSprites.
                        int[] spawnData = new int[]{
                                2, player.posX / 16, player.posY / 16, 0, 16,
                                0, 3, 0, 0, 0, 0
                        };
                        heldWeapon = new Actor(spawnData);
                        heldWeapon.game = this;
                        heldWeapon.init();
                        heldWeapon.charges = 3;
                        player.setAction(1);
                        pickingUp16 = false;
                    } else if (pickingUp17) {
                        if (heldWeapon != null) {
                            int[] spawnData = new int[]{
                                    2, player.posX / 16, player.posY / 16, 0, heldWeapon.actionId,
                                    0, 3, 0, 0, 0, 0
                            };
                            Actor actor = new Actor(spawnData);
                            actor.game = this;
                            actor.init();
                            actor.charges = heldWeapon.charges;
                            actor.hopCounter = 9;
                            activeSprites.addElement(actor);
                        }
                        int[] spawnData = new int[]{
                                2, player.posX / 16, player.posY / 16, 0, 17,
                                0, 3, 0, 0, 0, 0
                        };
                        heldWeapon = new Actor(spawnData);
                        heldWeapon.game = this;
                        heldWeapon.init();
                        heldWeapon.charges = 3;
                        player.setAction(30);
                        pickingUp17 = false;
                    } else if (pickingUp19) {
                        if (heldWeapon != null) {
                            int[] spawnData = new int[]{
                                    2, player.posX / 16, player.posY / 16, 0, heldWeapon.actionId,
                                    0, 3, 0, 0, 0, 0
                            };
                            Actor actor = new Actor(spawnData);
                            actor.game = this;
                            actor.init();
                            actor.charges = heldWeapon.charges;
                            actor.hopCounter = 9;
                            activeSprites.addElement(actor);
                        }
                        int[] spawnData = new int[]{
                                2, player.posX / 16, player.posY / 16, 0, 19,
                                0, 3, 0, 0, 0, 0
                        };
                        heldWeapon = new Actor(spawnData);
                        heldWeapon.game = this;
                        heldWeapon.init();
                        heldWeapon.charges = 1;
                        player.setAction(31);
                        pickingUp19 = false;
                    } else {
                        if (heldWeapon != null) {
                            if (heldWeapon.actionId == 16) {
                                player.setAction(1);
                            } else if (heldWeapon.actionId == 17) {
                                player.setAction(30);
                            } else if (heldWeapon.actionId == 19) {
                                player.setAction(31);
                            }
                        } else {
                            player.setAction(0);
                        }
                    }
                }
                break;
            // Weapon 17 swing (26) returns to stance 30 and uses one charge.
            case 26:
                if (player.animDone) {
                    player.setAction(30);
                    heldWeapon.charges--;
                    if (heldWeapon.charges <= 0) {
                        player.setAction(0);
                        heldWeapon = null;
                    }
                }
                break;
            case 32:
                if (player.animDone) {
                    // Losing a life refills health to maxHealth. In chapter 2 stage 0 the
                    // player comes back in stance 1 rather than 0. An enemy escaping there took
                    // its life when it crossed the edge, with health left; a knock-out takes one
                    // here.
                    if (player.health <= 0) {
                        lives--;
                        statLost++;
                    }
                    player.health = player.maxHealth;
                    if (chapter == 2 && stage == 0) {
                        player.setAction(1);
                    } else {
                        player.setAction(0);
                    }
                }
                break;
        }
    }

    /**
     * Routine for the chapter 2 stage 0 enemies that march left in a line. A touch from the
     * player's hit box staggers one, and whatever its health, it then falls (7), lies down (6) and
     * is removed with its coins. These kills do not raise eventIndex; run ends each wave by
     * counting the actors left.
     */
    public void updateEnemy(Actor actor) {
        switch (actor.actionId) {
            // Walking moves only horizontally, by deltaX. A hit moves the actor out of action 3,
            // so attackPower is taken only once.
            case 3:
                actor.posX += actor.deltaX;
                player.updateBoxes();
                actor.updateBoxes();
                if (player.hitsHitBox(actor)) {
                    actor.setAction(5);
                    actor.health -= player.attackPower;
                }
                break;
            // Stagger (5) leads to falling (7), falling to lying down (6), and lying down to
            // removal with coinValue added to coins.
            case 5:
                if (actor.animDone) {
                    actor.setAction(7);
                }
                break;
            case 6:
                if (actor.animDone) {
                    coins += actor.coinValue;
                    activeSprites.removeElement(actor);
                }
                break;
            case 7:
                if (actor.animDone) {
                    actor.setAction(6);
                }
                break;
        }
    }

    /**
     * Melee enemy routine. The enemy always faces the player, and each time an action ends it
     * rolls 0 to 9 to pick the next one by distance. It also handles staggers, knock-downs, its
     * strikes on the player and the hits it takes.
     */
    public void updateEnemyMove(Actor actor) {
        // Facing left uses mirrorOffset 2 and facing right uses 0.
        if (actor.posX > player.posX) {
            actor.facing = 0;
            actor.mirrorOffset = 2;
        } else {
            actor.facing = 1;
            actor.mirrorOffset = 0;
        }
        switch (actor.actionId) {
            case 0:
                if (actor.animDone) {
                    // roll is 0 to 9 from the absolute remainder of a random int; dist is the
                    // horizontal gap only.
                    int roll = Math.abs(random.nextInt() % 10);
                    int dist = Math.abs(actor.posX - player.posX);
                    // Far (over 200 px): rolls 0 to 3 walk toward the player at 6 px horizontally
                    // and 4 px vertically, 4 and 5 stay idle, and 6 to 9 play action 2.
                    if (dist > 200) {
                        if (roll < 4) {
                            if (actor.posX > player.posX) {
                                actor.setAction(3);
                                actor.setVelocity(-6, 0);
                            } else if (actor.posX < player.posX) {
                                actor.setAction(3);
                                actor.setVelocity(6, 0);
                            }
                            if (actor.posY > player.posY) {
                                actor.deltaY = -4;
                            } else if (actor.posY < player.posY) {
                                actor.deltaY = 4;
                            }
                        } else if (roll < 6) {
                            actor.setAction(0);
                        } else {
                            actor.setAction(2);
                        }
                    } else if (dist > 80) {
                        if (roll < 7) {
                            if (actor.posX > (player.posX + 40)) {
                                actor.setAction(3);
                                actor.setVelocity(-6, 0);
                            } else if (actor.posX < (player.posX - 40)) {
                                actor.setAction(3);
                                actor.setVelocity(6, 0);
                            }
                            if (actor.posY > player.posY) {
                                actor.deltaY = -4;
                            } else if (actor.posY < player.posY) {
                                actor.deltaY = 4;
                            }
                        } else {
                            actor.setAction(0);
                        }
                    } else if (dist > 40) {
                        if (roll < 2) {
                            actor.setAction(0);
                        } else if (roll < 5 && Math.abs(actor.posY - player.posY) < 24) {
                            actor.setAction(13);
                        } else {
                            if (actor.posX > player.posX) {
                                actor.setAction(3);
                                actor.setVelocity(-6, 0);
                            } else if (actor.posX < player.posX) {
                                actor.setAction(3);
                                actor.setVelocity(6, 0);
                            }
                            if (actor.posY > player.posY) {
                                if (actor.actionId != 3) {
                                    actor.setAction(3);
                                }
                                actor.deltaY = -4;
                            } else if (actor.posY < player.posY) {
                                if (actor.actionId != 3) {
                                    actor.setAction(3);
                                }
                                actor.deltaY = 4;
                            }
                        }
                    } else if (roll < 5) {
                        if (Math.abs(actor.posY - player.posY) < 24) {
                            if (roll < 3) {
                                actor.setAction(14);
                            } else {
                                actor.setAction(0);
                            }
                        } else {
                            actor.setAction(3);
                            if (actor.posY > player.posY) {
                                actor.deltaY = -4;
                            } else if (actor.posY < player.posY) {
                                actor.deltaY = 4;
                            }
                        }
                    } else if (roll < 6) {
                        actor.setAction(3);
                        actor.setVelocity(6, 0);
                    } else if (roll < 7) {
                        actor.setAction(3);
                        actor.setVelocity(-6, 0);
                    } else {
                        actor.setAction(0);
                    }
                }
                break;
            // Action 2 either repeats or returns to idle, with even odds each time it ends.
            case 2:
                if (actor.animDone) {
                    if (Math.abs(random.nextInt() % 10) < 5) {
                        actor.setAction(0);
                    } else {
                        actor.setAction(2);
                    }
                }
                break;
            // A walk lasts one animation. While the body touches the player there is a 40% chance
            // each tick to break off into a strike.
            case 3:
                actor.move();
                actor.updateBoxes();
                if (actor.collidesBody(player) && Math.abs(random.nextInt() % 10) < 4) {
                    actor.setAction(13);
                }
                if (actor.animDone) {
                    actor.setAction(0);
                }
                break;
            case 5:
                // Heavy player moves knock a staggered enemy down: the late frames of the fourth
                // combo hit (16 past frame 4), the special (21), and the weapon swings 20 and
                // 12. Only the special also throws it away from the player, by setting
                // knockDirection opposite to the enemy's facing.
                if (player.actionId == 16 && player.frameIndex > 4 || player.actionId == 21
                        || player.actionId == 20 || player.actionId == 12) {
                    actor.setAction(7);
                    if (player.actionId == 21) {
                        actor.knockDirection = 1 - actor.facing;
                    }
                }
                // Action 12 also removes 60 from health. The actor leaves case 5 in the same step,
                // so this applies once per stagger.
                if (player.actionId == 12) {
                    actor.setAction(7);
                    actor.health -= 60;
                }
                if (actor.animDone) {
                    actor.setAction(0);
                }
                break;
            case 6:
                if (actor.animDone) {
                    // A knocked-down enemy with health left gets up (8, then back to 0). At zero or
                    // below it pays out coinValue coins and is removed. It also bumps eventIndex,
                    // the kill count that drives wave spawns, cutscenes and substage gates.
                    if (actor.health > 0) {
                        actor.setAction(8);
                    } else {
                        coins += actor.coinValue;
                        activeSprites.removeElement(actor);
                        eventIndex++;
                        // levelFlag is cleared just before it is tested, so spawnWave runs
                        // after every kill. That method spawns nothing unless eventIndex equals
                        // one of its listed counts.
                        levelFlag = false;
                        if (!levelFlag) {
                            spawnWave();
                            levelFlag = true;
                        }
                    }
                }
                break;
            case 7:
                // Knock-back moves 8 px per frame in the knockDirection direction and stays 20 px
                // inside levelLeft and levelRight.
                if (actor.knockDirection == 0) {
                    actor.posX -= 8;
                    if (actor.posX < (levelLeft + 20)) {
                        actor.posX = levelLeft + 20;
                    }
                } else {
                    actor.posX += 8;
                    if (actor.posX > (levelRight - 20)) {
                        actor.posX = levelRight - 20;
                    }
                }
                if (actor.animDone) {
                    actor.setAction(6);
                }
                break;
            // Getting up returns to idle.
            case 8:
                if (actor.animDone) {
                    actor.setAction(0);
                }
                break;
            case 13:
            case 14:
                // An enemy strike lands only while the player is idle or walking (0, 1, 3, 4, 28
                // to 31) and not invulnerable, so the player's own attack actions cannot be
                // interrupted here. Damage is half the enemy's attackPower. hitStreak counts
                // consecutive hits for the knock-down rule in updatePlayer.
                if ((player.actionId == 0 || player.actionId == 3 || player.actionId == 1 || player.actionId == 4
                        || player.actionId == 28 || player.actionId == 29 || player.actionId == 30 || player.actionId == 31)
                        && actor.hitsHitBox(player) && !invulnerable) {
                    player.setAction(5);
                    player.knockDirection = actor.facing;
                    player.sparkFrame = 0;
                    player.health -= actor.attackPower / 2;
                    hitStreak++;
                }
                if (actor.animDone) {
                    actor.setAction(0);
                }
                break;
        }
        // 被主角击中
        if ((actor.actionId == 0) || (actor.actionId == 2) || (actor.actionId == 3) || (actor.actionId == 13)) {
            // The enemy can be hit only while idle, in action 2, walking, or winding up its own
            // action 13. Each hit removes player.attackPower from its health. In the chapter 5
            // stage 1 arena, every hit on any enemy also drains the boss, whose health feeds the
            // bar at the bottom of the screen.
            player.updateBoxes();
            actor.updateBoxes();
            if (player.hitsHitBox(actor)) {
                if (chapter == 5 && stage == 1 && substage == 1) {
                    boss.health -= player.attackPower;
                }
                actor.knockDirection = player.facing;
                blinkCounter = 0;
                actor.health -= player.attackPower;
                // Each landed hit refunds 10 energy, capped at maxEnergy. Hits made during the
                // special (21), which spent the energy, give nothing back.
                if (player.actionId != 21) {
                    player.energy += 10;
                    if (player.energy > player.maxEnergy) {
                        player.energy = player.maxEnergy;
                    }
                }
                comboState = 1;
                comboCount++;
                comboTimer = 0;
                comboAnim = 0;
                if (actor.health > 0) {
                    actor.setAction(5);
                } else {
                    actor.setAction(7);
                    // dropCode above 100 encodes a drop, and the item type is dropCode - 100. For
                    // example, 120 drops item 20 (worth 200 coins when picked up) and 113 drops
                    // item 13. The drop is flung 8 px per frame away in knockDirection's direction
                    // and 4 px up.
                    if (actor.dropCode > 100) { // 死亡时掉落道具
                        int[] spawnData = new int[]{
                                2, actor.posX / 16, actor.posY / 16, 0, actor.dropCode - 100,
                                0, 3, 0, 0, 0, 0
                        };
                        Actor spawn = new Actor(spawnData);
                        spawn.game = this;
                        spawn.init();
                        if (actor.knockDirection == 0) {
                            spawn.setVelocity(-8, -4);
                        } else {
                            spawn.setVelocity(8, -4);
                        }
                        activeSprites.addElement(spawn);
                    }
                }
            }
        }
    }

    /**
     * Chapter 0 target: only the weapon 19 swing (action 12) hurts it, taking 100 on each update
     * in which that swing's hit box overlaps it. It reacts once when health is exactly 600, and at
     * 0 or below it starts the explosion cutscene (phase 2) with the player set to idle.
     */
    public void updateTarget(Actor actor) {
        if (player.hitsHitBox(actor)) {
            if (player.actionId == 12) {
                actor.health -= 100;
                actor.paused = true;
            }
            // Damage comes in steps of 100, so this reaction plays only if health passes through
            // exactly 600.
            if (actor.health == 600 && !bossFlag) {
                actor.setAction(7);
                bossFlag = true;
            }
            if (actor.health <= 0) {
                subPhase = 0;
                phase = 2;
                stateTimer = 0;
                player.setAction(0);
                cutsceneActive = true;
            }
        }
    }

    /**
     * Fighter routine for the chapter 0 and 3 spriteSet 5 enemies, the chapter 5 spriteSet 4
     * enemies and the chapter 1 boss. It chooses actions like updateEnemyMove with other odds,
     * gets up straight into a counter-attack (1, then 15), counter-attacks after more than five
     * hits, and its hits refund no energy.
     */
    public void updateEnemyAI(Actor actor) {
        if (actor.posX > player.posX) {
            actor.facing = 0;
            actor.mirrorOffset = 2;
        } else {
            actor.facing = 1;
            actor.mirrorOffset = 0;
        }
        switch (actor.actionId) {
            case 0:
                if (actor.animDone) {
                    int roll = Math.abs(random.nextInt() % 10);
                    int dist = Math.abs(actor.posX - player.posX);
                    // Far: rolls 0 to 3 close in and 4 to 9 stay idle; this routine has no action
                    // 2 from idle.
                    if (dist > 200) {
                        if (roll < 4) {
                            if (actor.posX > player.posX) {
                                actor.setAction(3);
                                actor.setVelocity(-6, 0);
                            } else if (actor.posX < player.posX) {
                                actor.setAction(3);
                                actor.setVelocity(6, 0);
                            }
                            if (actor.posY > player.posY) {
                                actor.deltaY = -4;
                            } else if (actor.posY < player.posY) {
                                actor.deltaY = 4;
                            }
                        } else {
                            actor.setAction(0);
                        }
                    } else if (dist > 80) {
                        if (roll < 7) {
                            if (actor.posX > (player.posX + 40)) {
                                actor.setAction(3);
                                actor.setVelocity(-6, 0);
                            } else if (actor.posX < (player.posX - 40)) {
                                actor.setAction(3);
                                actor.setVelocity(6, 0);
                            }
                            if (actor.posY > player.posY) {
                                actor.deltaY = -4;
                            } else if (actor.posY < player.posY) {
                                actor.deltaY = 4;
                            }
                        } else {
                            actor.setAction(0);
                        }
                    } else if (dist > 40) {
                        if (roll < 5) {
                            actor.setAction(0);
                        } else {
                            if (actor.posX > player.posX) {
                                actor.setAction(3);
                                actor.setVelocity(-6, 0);
                            } else if (actor.posX < player.posX) {
                                actor.setAction(3);
                                actor.setVelocity(6, 0);
                            }
                            if (actor.posY > player.posY) {
                                if (actor.actionId != 3) {
                                    actor.setAction(3);
                                }
                                actor.deltaY = -4;
                            } else if (actor.posY < player.posY) {
                                if (actor.actionId != 3) {
                                    actor.setAction(3);
                                }
                                actor.deltaY = 4;
                            }
                        }
                    } else if (roll < 5) {
                        if (Math.abs(actor.posY - player.posY) < 24) {
                            if (roll < 2) {
                                actor.setAction(13);
                            } else if (roll < 4) {
                                actor.setAction(14);
                            } else {
                                actor.setAction(0);
                            }
                        } else {
                            actor.setAction(3);
                            if (actor.posY > player.posY) {
                                actor.deltaY = -4;
                            } else if (actor.posY < player.posY) {
                                actor.deltaY = 4;
                            }
                        }
                    } else if (roll < 6) {
                        actor.setAction(3);
                        actor.setVelocity(6, 0);
                    } else if (roll < 7) {
                        actor.setAction(3);
                        actor.setVelocity(-6, 0);
                    } else {
                        actor.setAction(0);
                    }
                }
                break;
            // Action 1 leads into the counter-attack 15.
            case 1:
                if (actor.animDone) {
                    actor.setAction(15);
                }
                break;
            case 3:
                actor.move();
                actor.updateBoxes();
                if (actor.collidesBody(player)) {
                    int roll = Math.abs(random.nextInt() % 10);
                    if (roll < 2) {
                        actor.setAction(13);
                    } else if (roll < 4) {
                        actor.setAction(14);
                    }
                }
                if (actor.animDone) {
                    actor.setAction(0);
                }
                break;
            // Heavy blows knock a staggered fighter down: the late frames of combo hit 16, the
            // special (21), or action 28.
            case 5:
                if (player.actionId == 16 && player.frameIndex > 4 || player.actionId == 21 || player.actionId == 28) {
                    actor.setAction(7);
                }
                if (actor.animDone) {
                    actor.setAction(0);
                }
                // After more than five hits, a staggered fighter counter-attacks through action 1
                // and the count starts over.
                if (hitCounter > 5) { // 连续被击中后反击
                    actor.setAction(1);
                    hitCounter = 0;
                }
                break;
            // A dead fighter pays its coins and raises the kill count, which may spawn a wave.
            case 6:
                if (actor.animDone) {
                    if (actor.health > 0) {
                        actor.setAction(8);
                    } else {
                        coins += actor.coinValue;
                        eventIndex++;
                        levelFlag = false;
                        activeSprites.removeElement(actor);
                        if (!levelFlag) {
                            spawnWave();
                            levelFlag = true;
                        }
                    }
                }
                break;
            case 7:
                if (actor.knockDirection == 0) {
                    actor.posX -= 8;
                    if (actor.posX < (levelLeft + 20)) {
                        actor.posX = levelLeft + 20;
                    }
                } else {
                    actor.posX += 8;
                    if (actor.posX > (levelRight - 20)) {
                        actor.posX = levelRight - 20;
                    }
                }
                if (actor.animDone) {
                    actor.setAction(6);
                }
                break;
            // Getting up leads straight into action 1 and so into the counter-attack.
            case 8:
                if (actor.animDone) {
                    actor.setAction(1);
                }
                break;
            case 13:
            case 14:
                // Its strikes land only on a player who is idle or walking empty-handed (0, 3) or
                // in combo hits 13 to 15, for half its attackPower. hitStreak counts toward the
                // player's knock-down.
                if ((player.actionId == 0) || (player.actionId == 3) ||
                        (player.actionId == 13) || (player.actionId == 14) || (player.actionId == 15)) {
                    if (actor.hitsHitBox(player) && (invulnerable == false)) {
                        player.setAction(5);
                        player.knockDirection = actor.facing;
                        player.sparkFrame = 0;
                        player.health -= (actor.attackPower / 2);
                        hitStreak++;
                    }
                }
                if (actor.animDone) {
                    if (actor.actionId == 13) {
                        actor.setAction(0);
                        break;
                    }
                    actor.setAction(0);
                }
                break;
            // The counter-attack knocks the player down at once for half attackPower and resets
            // hitStreak, since the knock-down has already happened.
            case 15:
                if (actor.hitsHitBox(player) && (invulnerable == false)) {
                    player.setAction(7);
                    player.knockDirection = actor.facing;
                    player.sparkFrame = 0;
                    player.health -= (actor.attackPower / 2);
                    hitStreak = 0;
                }
                if (actor.animDone) {
                    actor.setAction(0);
                }
                break;
        }

        // Vulnerable in actions 0, 2, 3 and 13, as in updateEnemyMove. Each hit also raises
        // hitCounter and, in chapter 5 stage 1 section 1, drains the boss.
        if ((actor.actionId == 0) || (actor.actionId == 2) || (actor.actionId == 3) || (actor.actionId == 13)) {
            player.updateBoxes();
            actor.updateBoxes();
            if (player.hitsHitBox(actor)) {
                if (chapter == 5 && stage == 1 && substage == 1) {
                    boss.health -= player.attackPower;
                }
                actor.knockDirection = player.facing;
                blinkCounter = 0;
                actor.health -= player.attackPower;
                comboState = 1;
                comboCount++;
                comboTimer = 0;
                comboAnim = 0;
                hitCounter++;
                if (actor.health > 0) {
                    actor.setAction(5);
                } else {
                    actor.setAction(7);
                    // In chapter 1 this routine runs the boss. A kill here pays coins and counts
                    // at once, then switches to action 16, which run watches to clear the field
                    // and start the rescue.
                    if (chapter == 1) {
                        coins += actor.coinValue;
                        eventIndex += 1;
                        levelFlag = false;
                        actor.setAction(16);
                    }
                }
            }
        }
    }

    /**
     * Chapter 5 kind 1 routine. Each time action 4 finishes, a grenade is placed where the player
     * stands at that moment. It plays as sequence 23 of levelSprites[2] over frames 0..17.
     */
    public void updateGrenadeBoss(Actor actor) {
        // Action 4 throws: when it ends, the grenade lands where the player stands and action 5
        // follows. When 5 ends, 4 starts again.
        switch (actor.actionId) {
            case 4:
                if (actor.animDone) {
                    grenadeX = player.posX;
                    grenadeY = player.posY;
                    grenadeActive = true;
                    grenadeFrame = 0;
                    actor.setAction(5);
                }
                break;
            case 5:
                if (actor.animDone) {
                    actor.setAction(4);
                }
                break;
        }
        // While a grenade burns, any overlap with the player's body box knocks the player down and
        // removes 20 health on each update. A player already knocked down is not hit again.
        if (grenadeActive && player.actionId != 7) {
            player.updateBoxes();
            // The hit box follows the frame that paint shows: frameSequences[23] maps the
            // animation step to a frame index in frameRects.
            short frame = levelSprites[2].frameSequences[23][grenadeFrame];
            int[] box = new int[4];

            // frameRects[frame][4..7] hold the frame's box corners as offsets from the draw point.
            // Adding grenadeX and grenadeY gives world corners in the same order as bodyBox.
            box[0] = grenadeX + levelSprites[2].frameRects[frame][4];
            box[1] = grenadeY + levelSprites[2].frameRects[frame][5];
            box[2] = box[0] + levelSprites[2].frameRects[frame][6] - levelSprites[2].frameRects[frame][4];
            box[3] = box[1] + levelSprites[2].frameRects[frame][7] - levelSprites[2].frameRects[frame][5];

            if (player.overlaps(player.bodyBox[0], player.bodyBox[1], player.bodyBox[2], player.bodyBox[3],
                    box[0], box[1], box[2], box[3])) {
                player.setAction(7);
                player.health -= 20;
            }
        }
    }

    /**
     * Breakable object whose actionId counts in groups of three. A multiple of 3 stands intact
     * until the player's hit box touches it, the next id plays the break, and the one after plays
     * the last stage before removal: 9 goes to 10, then 11, then the object is removed.
     */
    public void updateBreakable(Actor actor) { // 可破坏物逻辑
        if ((actor.actionId % 3) == 0) {
            actor.updateBoxes();
            player.updateBoxes();
            if (player.hitsHitBox(actor)) {
                actor.setAction(actor.actionId + 1);
            }
        } else if ((actor.actionId % 3) == 1) {
            if (actor.animDone) {
                actor.setAction(actor.actionId + 1);
            }
        } else if ((actor.actionId % 3) == 2) {
            if (actor.animDone) {
                // Drops follow the same dropCode rule as enemies, so 113 leaves item 13.
                if (actor.dropCode > 100) { // 掉落道具
                    int[] spawnData = new int[]{
                            2, actor.posX / 16, actor.posY / 16, 0, actor.dropCode - 100,
                            0, 3, 0, 0, 0, 0
                    };
                    Actor spawn = new Actor(spawnData);
                    spawn.game = this;
                    spawn.init();
                    // hopCounter 12 keeps the drop exactly where the object stood.
                    spawn.hopCounter = 12;
                    activeSprites.addElement(spawn);
                }
                activeSprites.removeElement(actor);
            }
        }
    }

    /**
     * Pause menu keys, by menuMode: moving through and choosing list items, scrolling and closing
     * the help, or answering the quit question.
     */
    public void handleMenuKey(int keyCode) {
        if (menuMode == -1) {
            // Up cycles 6 to 10 to 9 to the sound item and back to 6, and down goes the other way.
            // The sound item is 7 while music is on and 8 while muted, so the highlight always
            // matches soundMuted.
            if ((keyCode == KEY_2) || (keyCode == KEY_UP) || (keyCode == KEY_ALT_UP)) {
                if (menuIndex == 6) {
                    menuIndex = 10;
                } else if (menuIndex == 7 || menuIndex == 8) {
                    menuIndex = 6;
                } else if (menuIndex == 9) {
                    if (soundMuted == false) {
                        menuIndex = 7;
                    } else {
                        menuIndex = 8;
                    }
                } else if (menuIndex == 10) {
                    menuIndex = 9;
                }
            } else if ((keyCode == KEY_8) || (keyCode == KEY_DOWN) || (keyCode == KEY_ALT_DOWN)) {
                if (menuIndex == 6) {
                    if (soundMuted == false) {
                        menuIndex = 7;
                    } else {
                        menuIndex = 8;
                    }
                } else if (menuIndex == 7 || menuIndex == 8) {
                    menuIndex = 9;
                } else if (menuIndex == 9) {
                    menuIndex = 10;
                } else if (menuIndex == 10) {
                    menuIndex = 6;
                }
            } else if ((keyCode == KEY_5) || (keyCode == KEY_FIRE) || (keyCode == KEY_ALT_FIRE)) {
                // Fire acts on the highlighted item: 6 resumes play, 7 mutes, 8 unmutes, 9 opens
                // the help text, 10 asks to quit. Choosing a sound item flips the highlight to the
                // other sound index.
                if (menuIndex == 6) { // 继续游戏
                    setState(STATE_PLAYING);
                } else if (menuIndex == 7) {
                    if (soundMuted == false) {
                        soundMuted = !soundMuted;
                        sound.pause();
                    }
                    menuIndex = 8;
                } else if (menuIndex == 8) {
                    menuIndex = 7;
                    if (soundMuted == true) {
                        soundMuted = !soundMuted;
                        sound.resume();
                    }
                } else if (menuIndex == 9) {
                    GameStageData stageData = new GameStageData();
                    helpBox = new TextPanel(font);
                    helpBox.setText(stageData.helpText, (screenWidth - 20), 0);
                    menuMode = 0;
                } else if (menuIndex == 10) { // 返回标题
                    menuMode = 1;
                }
            }
        } else if (menuMode == 0) {
            // The right soft key closes the help only once it is fully open (helpStep 1).
            if (helpStep == 1 && keyCode == KEY_SOFT_RIGHT) {  //软件键右
                helpStep = 2;
            }
            // Up and down scroll the help 20 px per step, with menuCursor held between 0 and 2.
            if ((keyCode == KEY_2) || (keyCode == KEY_UP) || (keyCode == KEY_ALT_UP)) {
                menuCursor--;
                if (menuCursor < 0) {
                    menuCursor = 0;
                }
            }
            if ((keyCode == KEY_8) || (keyCode == KEY_DOWN) || (keyCode == KEY_ALT_DOWN)) {
                menuCursor++;
                if (menuCursor > 2) {
                    menuCursor = 2;
                }
            }
        } else if (menuMode == 1) {
            // "Yes" saves progress and returns to the title, as the continue prompt's "no" does;
            // the left soft key goes back to the list.
            if (keyCode == KEY_SOFT_RIGHT) {
                if (!saveData.isEmpty()) {
                    saveData.clear();
                }
                saveData.save(chapter, stage, player.health, player.energy, lives, coins);
                titleImage = GfxUtil.loadImage("/other/MAIN.png");
                DataLoader loader = new DataLoader();
                loader.load("/menuData");
                SpriteSheet menuSheet = new SpriteSheet(loader, 0);
                new DataLoader().load("/LogoData");
                menu = new HelpScreen(menuSheet, midlet);
                chapter = 0;
                stage = 0;
                substage = 0;
                loadTarget = 0;
                storyPage = 0;
                cutsceneActive = true;
                setState(STATE_TITLE);
            } else if (keyCode == KEY_SOFT_LEFT) {
                menuMode = -1;
            }
        }
    }

    /**
     * Moves actors that enter the view into activeSprites and orders activeSprites by posY, top to
     * bottom, for drawing. Called each tick after updates, on every cutscene paint, and once after
     * a stage is built.
     */
    public void sortSprites() {
        // 进入屏幕的精灵转入活动列表
        for (int index = 0; index < spriteList.size(); index++) {
            Actor actor = (Actor) spriteList.elementAt(index);
            // Visible means strictly between screen x 0 and screenWidth, so an actor exactly at
            // cameraX keeps waiting.
            if ((actor.posX - cameraX) > 0 && ((actor.posX - cameraX) < screenWidth)) {
                activeSprites.addElement(actor);
                spriteList.removeElementAt(index);
            }
        }
        // 按Y坐标排序，决定绘制先后
        for (int index = 0; index < activeSprites.size() - 1; index++) {
            for (int index2 = index + 1; index2 < activeSprites.size(); index2++) {
                Actor actor = (Actor) activeSprites.elementAt(index);
                Actor actor2 = (Actor) activeSprites.elementAt(index2);
                if (actor.posY > actor2.posY) {
                    activeSprites.setElementAt(actor2, index);
                    activeSprites.setElementAt(actor, index2);
                }
            }
        }
    }

    /**
     * Opens the next section when its kill quota is met and the player is near its right wall,
     * which may start a section cutscene or the stage-ending wipe. It then moves the camera toward
     * the player and clamps it to the walls.
     */
    public void updateCamera() {
        int[][] layout = GameStageData.mapTable[chapter][stage];
        // Chapter 3 stage 0 has three sections. The first opening moves the walls to row 1, the
        // second moves them to row 2's left wall and the level's end and starts that stage's
        // cutscene (phase 1), and the third ends the stage.
        if (chapter == 3 && stage == 0) {
            if (substage == 0) {
                if ((eventIndex == layout[0][2]) && (player.posX > levelRight - 40)) {
                    substage = 1;
                    levelLeft = layout[1][0];
                    levelRight = layout[1][1];
                }
            } else if (substage == 1) {
                if ((eventIndex == layout[1][2]) && (player.posX > levelRight - 40)) {
                    substage = 2;
                    levelLeft = layout[2][0];
                    levelRight = level.levelWidth;
                    cutsceneActive = true;
                    phase = 1;
                    subPhase = 0;
                }
            } else {
                if ((eventIndex == layout[2][2]) && (player.posX > levelRight - 40)) {
                    wipeActive = true;
                }
            }
        } else if (substage == 0) {
            // Other stages have two sections. Meeting the first quota within 40 px of the right
            // wall (quota 8 met with the player at x 605 and the wall at 640) opens the rest of
            // the level up to levelWidth and starts the boss scene in the five stages listed
            // below.
            if ((eventIndex == layout[0][2]) && (player.posX > levelRight - 40)) {
                substage = 1;
                levelLeft = layout[1][0];
                levelRight = level.levelWidth;
                if (chapter == 0 && stage == 2) {
                    cutsceneActive = true;
                    phase = 1;
                    player.setAction(0);
                } else if (chapter == 1 && stage == 1) {
                    cutsceneActive = true;
                    phase = 1;
                    player.setAction(0);
                } else if (chapter == 3 && stage == 2) {
                    cutsceneActive = true;
                    phase = 0;
                    player.setAction(0);
                } else if (chapter == 4 && stage == 1) {
                    cutsceneActive = true;
                    phase = 0;
                    player.setAction(0);
                } else if (chapter == 5 && stage == 1) {
                    cutsceneActive = true;
                    phase = 0;
                    player.setAction(0);
                }
            }
        } else if ((eventIndex == layout[1][2]) && (player.posX > levelRight - 40)) {
            wipeActive = true;
        }
        // While the player stands still, the camera glides 24 px per tick toward a target that
        // puts the player 60 px from the left edge when facing right and 180 px when facing left.
        // With posX 500 facing right the target is 440, so a camera at 400 moves to 424 and then
        // 440.
        if (player.actionId == 0 || player.actionId == 1 || player.actionId == 30 || player.actionId == 31) {
            if (player.facing == 1) {
                if (cameraX < (player.posX - 60)) {
                    cameraX += 24;
                    if (cameraX > (player.posX - 60)) {
                        cameraX = player.posX - 60;
                    }
                } else if (cameraX > (player.posX - 60)) {
                    cameraX -= 24;
                    if (cameraX < (player.posX - 60)) {
                        cameraX = player.posX - 60;
                    }
                }
            } else if (player.facing == 0) {
                if (cameraX < (player.posX - 180)) {
                    cameraX += 24;
                    if (cameraX > (player.posX - 180)) {
                        cameraX = player.posX - 180;
                    }
                } else if (cameraX > (player.posX - 180)) {
                    cameraX -= 24;
                    if (cameraX < (player.posX - 180)) {
                        cameraX = player.posX - 180;
                    }
                }
            }
        } else if ((player.actionId == 3) || (player.actionId == 4)
                || (player.actionId == 28) || (player.actionId == 29)) {
            // Walking drags the camera by the player's own velocity while the player is more than
            // 60 px inside the walls, and vertically while more than 40 px inside the map height.
            // Chapter 5 pins cameraY at -screenCenterY.
            if ((player.posX > (levelLeft + 60)) && (player.posX < (levelRight - 60))) {
                cameraX += player.deltaX;
            }
            if ((player.posY > 40) && (player.posY < (level.levelHeight - 40))
                    && chapter != 5) {
                cameraY += player.deltaY;
            }
            if (chapter == 5) {
                cameraY = -screenCenterY;
            }
        }
        // Clamp x between levelLeft and levelRight - screenWidth, and y between -240 and -120.
        if (cameraX < levelLeft) {
            cameraX = levelLeft;
        } else if (cameraX > (levelRight - screenWidth)) {
            cameraX = levelRight - screenWidth;
        }
        if (cameraY > -120) {
            cameraY = -120;
        } else if (cameraY < -240) {
            cameraY = -240;
        }
    }

    /**
     * Called after each kill. It spawns a wave when eventIndex equals one of the counts listed for
     * the chapter and stage, and does nothing otherwise. Rows use the scriptTable layout:
     * spriteSet, tile x offset from a screen edge, tile y, index 3, action (3 is walking), facing,
     * kind (2 is an enemy), dropCode, and three more fields read by Actor.
     */
    public void spawnWave() { // 按击杀数刷出新一批敌人
        int[][] spawns = null;
        switch (chapter) {
            case 0:
                if (stage == 0) {
                    // Chapter 0 stage 0 sends the same four enemies at 4, 10 and 14 kills;
                    // dropCodes 120 and 113 make two of them leave items 20 and 13.
                    if ((eventIndex == 4) || (eventIndex == 10) || (eventIndex == 14)) {
                        spawns = new int[][]{
                                {3, -2, 4, 0, 3, 0, 2, 0, 48, 12, 100},
                                {3, -2, 9, 0, 3, 0, 2, 120, 48, 12, 100},
                                {4, 4, 4, 0, 3, 1, 2, 113, 48, 15, 100},
                                {4, 4, 9, 0, 3, 1, 2, 0, 48, 15, 100}};
                    }
                } else if (stage == 1) {
                    if ((eventIndex == 6) || (eventIndex == 11)) {
                        spawns = new int[][]{
                                {3, -2, 4, 0, 3, 0, 2, 0, 48, 12, 100},
                                {3, -2, 9, 0, 3, 0, 2, 120, 48, 12, 100},
                                {4, 4, 4, 0, 3, 1, 2, 113, 48, 15, 100},
                                {4, 4, 9, 0, 3, 1, 2, 0, 48, 15, 100}};
                    }
                } else if (stage == 2) {
                    // Every stage 2 wave enemy has dropCode 119, so each one leaves a weapon 19
                    // when it dies.
                    if (eventIndex == 8) {
                        spawns = new int[][]{
                                {3, -2, 4, 0, 3, 0, 2, 119, 48, 12, 100},
                                {3, -2, 9, 0, 3, 0, 2, 119, 48, 12, 100},
                                {4, 4, 4, 0, 3, 1, 2, 119, 48, 15, 100},
                                {4, 4, 9, 0, 3, 1, 2, 119, 48, 15, 100}};
                    } else if ((eventIndex == 12) || (eventIndex == 16)) {
                        spawns = new int[][]{
                                {3, -2, 4, 0, 3, 0, 2, 119, 48, 12, 100},
                                {3, -2, 9, 0, 3, 0, 2, 119, 48, 12, 100},
                                {4, 4, 4, 0, 3, 1, 2, 119, 48, 15, 100},
                                {4, 4, 9, 0, 3, 1, 2, 119, 48, 15, 100}};
                    }
                }
                break;
            case 1:
                if (stage == 0) {
                    if ((eventIndex == 1) || (eventIndex == 6) || (eventIndex == 10)) {
                        spawns = new int[][]{
                                {3, -2, 4, 0, 3, 0, 2, 0, 48, 12, 100},
                                {3, -2, 9, 0, 3, 0, 2, 120, 48, 12, 100},
                                {4, 4, 4, 0, 3, 1, 2, 113, 48, 15, 100},
                                {4, 4, 9, 0, 3, 1, 2, 0, 48, 15, 100}};
                    }
                } else if (stage == 1) {
                    if ((eventIndex == 4) || (eventIndex == 14) || (eventIndex == 18)) {
                        spawns = new int[][]{
                                {4, -2, 4, 0, 3, 0, 2, 0, 48, 12, 100},
                                {4, -2, 9, 0, 3, 0, 2, 120, 48, 12, 100},
                                {3, 4, 4, 0, 3, 1, 2, 113, 48, 15, 100},
                                {3, 4, 9, 0, 3, 1, 2, 0, 48, 15, 100}};
                    }
                }
                break;
            case 2:
                if (stage == 1) {
                    if ((eventIndex == 4) || (eventIndex == 10)
                            || (eventIndex == 12) || (eventIndex == 16)) {
                        spawns = new int[][]{
                                {3, -2, 4, 0, 3, 0, 2, 0, 48, 15, 200},
                                {3, -2, 9, 0, 3, 0, 2, 0, 48, 15, 200},
                                {3, 4, 4, 0, 3, 1, 2, 0, 48, 15, 200},
                                {3, 4, 9, 0, 3, 1, 2, 115, 96, 15, 200}};
                    }
                }
                break;
            case 3:
                if (stage == 0) {
                    if ((eventIndex == 2) || (eventIndex == 10) || (eventIndex == 21)) {
                        spawns = new int[][]{
                                {3, -2, 4, 0, 3, 0, 2, 0, 48, 12, 200},
                                {3, -2, 9, 0, 3, 0, 2, 120, 48, 12, 200},
                                {3, 4, 4, 0, 3, 1, 2, 113, 48, 15, 200},
                                {5, 4, 9, 0, 3, 1, 2, 0, 96, 15, 300}};
                    }
                } else if (stage == 1) {
                    if (eventIndex == 4) {
                        spawns = new int[][]{
                                {3, -2, 4, 0, 3, 0, 2, 0, 48, 12, 200},
                                {3, -2, 9, 0, 3, 0, 2, 120, 48, 12, 200},
                                {3, 4, 4, 0, 3, 1, 2, 113, 48, 15, 200},
                                {3, 4, 9, 0, 3, 1, 2, 0, 48, 15, 200}};
                    } else if ((eventIndex == 14) || (eventIndex == 16)) {
                        spawns = new int[][]{
                                {3, -2, 4, 0, 3, 0, 2, 0, 48, 12, 200},
                                {3, -2, 9, 0, 3, 0, 2, 120, 48, 12, 200},
                                {5, 4, 9, 0, 3, 1, 2, 0, 96, 15, 300}};
                    }
                } else if (stage == 2) {
                    if ((eventIndex == 4) || (eventIndex == 6)) {
                        spawns = new int[][]{
                                {3, -2, 4, 0, 3, 0, 2, 0, 48, 12, 200},
                                {3, -2, 9, 0, 3, 0, 2, 120, 48, 12, 200},
                                {5, 4, 9, 0, 3, 1, 2, 0, 96, 15, 300}};
                    }
                }
                break;
            // Chapter 4 stage 0 waves bring six enemies, three from each side.
            case 4:
                if (stage == 0) {
                    if ((eventIndex == 6) || (eventIndex == 12) || (eventIndex == 18)
                            || (eventIndex == 30) || (eventIndex == 36) || (eventIndex == 42)) {
                        spawns = new int[][]{
                                {6, -2, 2, 0, 3, 0, 2, 0, 12, 8, 100},
                                {4, -3, 4, 0, 3, 0, 2, 0, 12, 8, 100},
                                {6, -2, 8, 0, 3, 0, 2, 0, 12, 8, 100},
                                {6, 2, 3, 0, 3, 1, 2, 0, 12, 8, 100},
                                {4, 3, 6, 0, 3, 1, 2, 0, 12, 8, 100},
                                {6, 2, 8, 0, 3, 1, 2, 0, 12, 8, 100}};
                    }
                } else if (stage == 1) {
                    if ((eventIndex == 4) || (eventIndex == 8)) {
                        spawns = new int[][]{
                                {4, -3, 2, 0, 3, 0, 2, 0, 48, 10, 100},
                                {4, -6, 4, 0, 3, 0, 2, 0, 48, 10, 100},
                                {3, 2, 4, 0, 3, 1, 2, 0, 48, 12, 100},
                                {3, 3, 8, 0, 3, 1, 2, 113, 48, 12, 100}};
                    } else if ((eventIndex == 16) || (eventIndex == 18) || (eventIndex == 20)) {
                        spawns = new int[][]{
                                {5, 2, 4, 0, 3, 1, 2, 0, 60, 16, 300},
                                {5, 3, 8, 0, 3, 1, 2, 113, 60, 16, 300}};
                    }
                }
                break;
            case 5:
                if (stage == 0) {
                    if ((eventIndex == 6) || (eventIndex == 12) || (eventIndex == 24)
                            || (eventIndex == 30) || (eventIndex == 36)) {
                        spawns = new int[][]{
                                {4, -2, 2, 0, 3, 0, 2, 0, 96, 18, 400},
                                {4, -3, 4, 0, 3, 0, 2, 0, 96, 18, 400},
                                {4, -2, 8, 0, 3, 0, 2, 0, 96, 18, 400},
                                {3, 2, 3, 0, 3, 1, 2, 0, 60, 16, 300},
                                {3, 3, 6, 0, 3, 1, 2, 0, 60, 16, 300},
                                {3, 2, 8, 0, 3, 1, 2, 113, 60, 16, 300}};
                    }
                } else if (stage == 1) {
                    if ((eventIndex == 6) || (eventIndex == 12)) {
                        spawns = new int[][]{
                                {4, -2, 2, 0, 3, 0, 2, 0, 96, 18, 400},
                                {4, -3, 4, 0, 3, 0, 2, 0, 96, 18, 400},
                                {4, -2, 8, 0, 3, 0, 2, 0, 96, 18, 400},
                                {3, 2, 3, 0, 3, 1, 2, 0, 60, 16, 300},
                                {3, 3, 6, 0, 3, 1, 2, 0, 60, 16, 300},
                                {3, 2, 8, 0, 3, 1, 2, 112, 60, 16, 300}};
                    }
                }
                break;
        }
        // A negative x offset starts off the left edge walking right at 6 px; any other offset
        // starts past the right edge walking left. With cameraX 300, offset -2 gives x 268 (screen
        // x -32) and offset 4 gives x 684 (screen x 364).
        if (spawns != null) {
            for (int index = 0; index < spawns.length; index++) {
                Actor actor = new Actor(spawns[index]);
                actor.game = this;
                actor.init();
                // 负偏移从左侧进入，否则从右侧进入
                if (spawns[index][1] < 0) {
                    actor.posX = cameraX + spawns[index][1] * 16;
                    actor.setVelocity(6, 0);
                } else {
                    actor.posX = cameraX + spawns[index][1] * 16 + screenWidth;
                    actor.setVelocity(-6, 0);
                }
                // Wave enemies skip spriteList and act at once, walking in from off screen.
                activeSprites.addElement(actor);
            }
        }
    }

    /**
     * One step of a fade to black, called once per paint by the title and story screens. It draws
     * the overlay colour picked by the previous call, then picks the next, 0x22 alpha darker per
     * step up to 0xee. The ninth call reports completion through fadeDone.
     */
    public void drawFade(Graphics g) { // 渐变转场
        GfxUtil.fillTranslucent(g, 0, 0, screenWidth, screenHeight, fadeColor);
        switch (fadeStep) {
            case 0:
                fadeColor = 0x00000000;
                break;
            case 1:
                fadeColor = 0x22000000;
                break;
            case 2:
                fadeColor = 0x44000000;
                break;
            case 3:
                fadeColor = 0x66000000;
                break;
            case 4:
                fadeColor = 0x88000000;
                break;
            case 5:
                fadeColor = 0xaa000000;
                break;
            case 6:
                fadeColor = 0xcc000000;
                break;
            case 7:
                fadeColor = 0xee000000;
                break;
            // The last step resets the colour and the step and reports completion; the caller
            // switches screens in the same paint.
            case 8:
                fadeColor = 0x00000000;
                fadeStep = 0;
                fadeDone = 1;
                break;
        }
        fadeStep++;
    }

    /**
     * Draws the pause overlay for menuMode: the item list, the animated help window or the quit
     * question.
     */
    public void drawMenu(Graphics graphics) {
        switch (menuMode) {
            case -1:
                // List mode: frame 3 is the menu, frame 4 or 5 labels the sound item, and the
                // highlight is the frame numbered menuIndex, with 7 or 8 chosen by the mute state
                // when the sound item is highlighted.
                hudSprites.drawFrame(screenCenterX, screenCenterY, 3, 0, graphics);
                if (soundMuted == false) {
                    hudSprites.drawFrame(screenCenterX, screenCenterY, 4, 0, graphics);
                } else {
                    hudSprites.drawFrame(screenCenterX, screenCenterY, 5, 0, graphics);
                }
                if ((menuIndex == 7) || (menuMode == 8)) {
                    if (soundMuted == false) {
                        hudSprites.drawFrame(screenCenterX, screenCenterY, 7, 0, graphics);
                    } else {
                        hudSprites.drawFrame(screenCenterX, screenCenterY, 8, 0, graphics);
                    }
                } else {
                    hudSprites.drawFrame(screenCenterX, screenCenterY, menuIndex, 0, graphics);
                }
                break;
            case 0:
                graphics.setColor(0x000000);
                // The help window grows from the centre. Its half-width is (screenWidth / 2 - 30)
                // * helpAnim / 12 + 20 and its half-height (screenHeight / 2 - 40) * helpAnim /
                // 12. At helpAnim 12 on 320 x 240 that is x 10, y 40, 300 x 160, the same
                // rectangle as the translucent fill, which the clip reveals as it opens.
                graphics.setClip(screenCenterX - ((screenWidth / 2 - 30) * helpAnim / 12) - 20, screenCenterY - ((screenHeight / 2 - 40) * helpAnim / 12),
                        ((screenWidth / 2 - 30) * helpAnim / 6) + 40, (screenHeight / 2 - 40) * helpAnim / 6);
                GfxUtil.fillTranslucent(graphics, 10, 40, screenWidth - 60 + 40, screenHeight - 80, 0xcc000000);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(0xfbfee2);
                graphics.drawRect(screenCenterX - ((screenWidth / 2 - 30) * helpAnim / 12) - 20, screenCenterY - ((screenHeight / 2 - 40) * helpAnim / 12),
                        ((screenWidth / 2 - 30) * helpAnim / 6) + 40, (screenHeight / 2 - 40) * helpAnim / 6);
                // Opening takes 6 paints at 2 per paint. Closing steps back 1 per paint, so it
                // takes 13 paints before the list returns.
                if (helpStep == 0) {
                    helpAnim += 2;
                    if (helpAnim >= 12) {
                        helpStep = 1;
                    }
                } else if (helpStep == 1) {
                    graphics.drawString("返回", screenWidth, screenHeight - 4, Graphics.BOTTOM | Graphics.RIGHT);
                    graphics.drawString("新兵手册", screenWidth / 2, 40, Graphics.HCENTER | Graphics.TOP);
                    // The help text scrolls up 20 px per cursor step.
                    helpBox.drawText(graphics, screenWidth / 2, 60 - menuCursor * 20, 20, 60, screenHeight - 100, 1);
                    graphics.setColor(0x0000ff);
                    // Page hints: cursor 0 shows only "down", cursor 2 only "up", and cursor 1
                    // both.
                    if (menuCursor == 2) {
                        graphics.drawString("上翻", 20, screenHeight - 24, 0);
                    } else if (menuCursor == 0) {
                        graphics.drawString("下翻", screenWidth - 100, screenHeight - 24, 0);
                    } else {
                        graphics.drawString("上翻", 20, screenHeight - 24, 0);
                        graphics.drawString("下翻", screenWidth - 100, screenHeight - 24, 0);
                    }
                } else if (helpStep == 2) {
                    helpAnim--;
                    if (helpAnim < 0) {
                        helpAnim = 0;
                        helpStep = 0;
                        helpBox = null;
                        menuMode = -1;
                    }
                }
                break;
            // The quit question on a black screen; handleMenuKey takes the answer.
            case 1:
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(0x000000);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(0xffffff);
                graphics.drawString("是否返回主菜单", screenCenterX, screenCenterY, Graphics.HCENTER | Graphics.TOP);
                graphics.drawString("否", 0, screenHeight - 4, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawString("是", screenWidth, screenHeight - 4, Graphics.BOTTOM | Graphics.RIGHT);
                break;
        }
    }

    /**
     * Stage exit wipe, one step per paint: black bars of varied width trail the edge at wipeX,
     * with a solid block behind, and the edge moves 30 px per paint. After 13 paints wipeX passes
     * 360 and the next stage loads, or the story after stage 2.
     */
    public void drawWipe(Graphics graphics) {
        graphics.setColor(0x000000);
        graphics.fillRect(wipeX - 2, 0, 2, screenHeight);
        graphics.fillRect(wipeX - 8, 0, 4, screenHeight);
        graphics.fillRect(wipeX - 15, 0, 5, screenHeight);
        graphics.fillRect(wipeX - 40, 0, 15, screenHeight);
        graphics.fillRect(wipeX - 50, 0, 5, screenHeight);
        graphics.fillRect(wipeX - 55, 0, 2, screenHeight);
        graphics.fillRect(wipeX - 65, 0, 4, screenHeight);
        graphics.fillRect(wipeX - 85, 0, 15, screenHeight);
        graphics.fillRect(wipeX - 105, 0, 16, screenHeight);
        // The solid block covers wipeX - 400 to wipeX - 105, so the screen is fully black once
        // that block has passed.
        graphics.fillRect(wipeX - 400, 0, 295, screenHeight);
        wipeX += 30;
        if (wipeX > 360) {
            wipeX = 0;
            substage = 0;
            stage += 1;
            eventIndex = 0;
            wipeActive = false;
            // Stages 0 and 1 lead to another stage load with the level music. After the third
            // stage, stage goes back to 0 and the story moves on with the story music.
            if (stage < 3) {
                loadTarget = 1;
                sound.stop();
                sound.play("/mid/1.mid", -1);
                setState(STATE_LOADING);
            } else {
                stage = 0;
                storyPage += 1;
                loadTarget = 0;
                sound.stop();
                sound.play("/mid/0.mid", -1);
                setState(STATE_LOADING);
            }
        }
    }

    public void drawCutscene(Graphics graphics) {
        // Cutscene scripts per chapter, keyed by stage, phase and subPhase, advance once per paint
        // while cutsceneActive is true. Clearing cutsceneActive hands control back to the player.
        // The scripts move the camera themselves, and sortSprites activates actors as the view
        // pans.
        sortSprites();
        // Chapter 0: phase 0 is the intro panel, phase 1 the finale approach when the boss section
        // opens, phases 2 to 4 the explosions and a spriteSet 5 enemy leaving, phase 5 the
        // curtains and phase 6 the result page, which leads to chapter 1.
        if (chapter == 0) {
            if (phase == 0) { // 任务介绍
                // The panel is translucent black with a yellow frame, centred vertically on
                // panelHeight.
                GfxUtil.fillTranslucent(graphics, 30, screenCenterY - panelHeight / 2,
                        screenWidth - 60, panelHeight + 20, 0x77000000);
                graphics.setColor(0xe9e93a);
                graphics.drawRect(30, screenCenterY - panelHeight / 2, screenWidth - 60, panelHeight + 20);
                if (subPhase == 0) {
                    // Grows 30 px per paint up to screenHeight / 3: from 10 it goes to 40, then
                    // 70, then 80 after capping, and the first text page follows.
                    panelHeight += 30;
                    if (panelHeight > screenHeight / 3) {
                        panelHeight = screenHeight / 3;
                        subPhase = 1;
                    }
                } else {
                    if (subPhase == 1) {
                        TextPanel banner = new TextPanel("#【 任务 】#/ 豫西矿场炸军车", font, screenWidth - 80, 0);
                        banner.drawText(graphics, screenCenterX, screenCenterY - panelHeight / 2 + 20, 40, 1);
                    } else if (subPhase == 2) { // 游戏操作
                        TextPanel banner = new TextPanel("#【 游戏操作 】#",
                                font, screenWidth - 80, 0);
                        banner.drawText(graphics, screenCenterX, screenCenterY - panelHeight / 2 + 10, 40, 1);
                        banner = new TextPanel("      按住#方向键#键上下左右移动，按#确认#键进行攻击。/      #触摸左软键# 调出系统菜单。",
                                font, screenWidth - 80, 0);
                        banner.drawText(graphics, 40, screenCenterY - panelHeight / 2 + 30, 20, 0);
                        // stateTimer is held at 0 while the controls page is up, so the hints page
                        // counts its 30 ticks from the key press.
                        stateTimer = 0;
                    } else if (subPhase == 3) { // 游戏提示
                        TextPanel banner = new TextPanel("#【 游戏提示】#", font, screenWidth - 80, 0);
                        banner.drawText(graphics, screenCenterX, screenCenterY - panelHeight / 2 + 10, 40, 1);
                        banner = new TextPanel("      五星代表主角的生命个数。", font, screenWidth - 80, 0);
                        banner.drawText(graphics, 40, screenCenterY - panelHeight / 2 + 50, 20, 0);
                        // A blue square near the top-left flashes on two of every three ticks
                        // while the lives hint is shown.
                        if (stateTimer % 3 < 2) {
                            graphics.setColor(0x0000ff);
                            graphics.drawRect(40, 30, 20, 20);
                            graphics.drawRect(39, 29, 22, 22);
                        }
                        if (stateTimer > 30) {
                            subPhase = 4;
                        }
                    } else if (subPhase == 4) {
                        panelHeight -= 30;
                        if (panelHeight <= 0) {
                            subPhase = 0;
                            panelHeight = 10;
                            cutsceneActive = false;
                        }
                    }
                }
            } else if (phase == 1) {
                sortSprites();
                // Phase 1 pans 10 px per paint to the end of the level, then shows three dialogue
                // lines advanced by keys.
                if (subPhase == 0) {
                    cameraX += 10;
                    if (cameraX > (level.levelWidth - screenWidth)) {
                        cameraX = level.levelWidth - screenWidth;
                        subPhase = 1;
                    }
                } else if (subPhase == 1) {
                    if (dialogStep == 0) {
                        // Each line opens a portrait over four paints (frames 0 to 3). The text
                        // appears once it holds frame 3, and only then does keyPressed accept the
                        // next press.
                        dialogSprites.drawFrame(50, screenHeight + 50, 3, frameCounter, 0, graphics);
                        frameCounter++;
                        if (frameCounter > 3) {
                            frameCounter = 3;
                            TextPanel banner = new TextPanel("        #鬼子#的#军车#！我要想办法炸毁它们!", font, (screenWidth - 120), 0);
                            banner.textColor = 0xffffff;
                            banner.drawText(graphics, 85, screenCenterY - 40, 20, 0);
                        }
                    } else if (dialogStep == 1) {
                        dialogSprites.drawFrame(50, screenHeight + 50, 3, frameCounter, 0, graphics);
                        frameCounter++;
                        if (frameCounter > 3) {
                            frameCounter = 3;
                            TextPanel banner = new TextPanel("        #鬼子#身上都有#手榴弹#，正好我拿来用，嘿嘿。", font, (screenWidth - 120), 0);
                            banner.textColor = 0xffffff;
                            banner.drawText(graphics, 85, screenCenterY - 40, 20, 0);
                        }
                    } else if (dialogStep == 2) {
                        dialogSprites.drawFrame(50, screenHeight + 50, 5, frameCounter, 0, graphics);
                        frameCounter++;
                        if (frameCounter > 3) {
                            frameCounter = 3;
                            TextPanel banner = new TextPanel("        #好小子#，那要看看你的能耐到底有多大。", font, (screenWidth - 120), 0);
                            banner.textColor = 0;
                            banner.drawText(graphics, 85, screenCenterY - 20, 20, 0);
                        }
                    }
                    // stateTimer and panelHeight are held here, so the goal panel that follows
                    // grows from 10 and stays for a full 30 ticks.
                    stateTimer = 0;
                    panelHeight = 10;
                } else if (subPhase == 2) {
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    GfxUtil.fillTranslucent(graphics, 30, screenCenterY - panelHeight / 2,
                            screenWidth - 60, panelHeight, 0x77000000);
                    graphics.setColor(0xe9e93a);
                    graphics.drawRect(30, screenCenterY - panelHeight / 2, screenWidth - 60, panelHeight);
                    // The goal panel grows like the intro panel and prints its text once full;
                    // after 30 ticks the camera returns.
                    panelHeight += 30;
                    if (panelHeight > screenHeight / 3) {
                        panelHeight = screenHeight / 3;

                        TextPanel banner = new TextPanel("#【 过关玩法 】#/         杀死敌人，拾取手榴弹，炸毁军车，不要妄图杀死军汉。", font,
                                (screenWidth - 80), 0);
                        banner.drawText(graphics, screenCenterX, screenCenterY - panelHeight / 2 + 10, 20, 1);
                    }
                    if (stateTimer > 30) {
                        subPhase = 3;
                    }
                } else if (subPhase == 3) {
                    cameraX -= 10;
                    if ((cameraX) < (player.posX - 60)) {
                        cameraX = player.posX - 60;
                        subPhase = 0;
                        cutsceneActive = false;
                    }
                }
            } else if (phase == 2) {
                // Three ticks into the explosion, the player and all enemies are set to idle.
                if (stateTimer == 3) {
                    for (int index = 0; index < activeSprites.size(); index++) {
                        Actor actor = (Actor) activeSprites.elementAt(index);
                        if ((actor.kind == 0) || (actor.kind == 2)) {
                            actor.setAction(0);
                        }
                    }
                }
                // Explosions: one at the target for 20 ticks, then two near it and two at fixed
                // screen x 50 and 150 until tick 40. Each loops frames 0 to 17 of sequence 23.
                if (stateTimer < 20) {
                    levelSprites[2].drawFrame(boss.posX - cameraX, boss.posY - cameraY + 10, 23, cacheAnim1, 0, graphics);
                    cacheAnim1++;
                    if (cacheAnim1 > 17) {
                        cacheAnim1 = 0;
                    }
                } else if (stateTimer < 40) {
                    levelSprites[2].drawFrame(boss.posX - cameraX, boss.posY - cameraY + 10, 23, cacheAnim1, 0, graphics);
                    cacheAnim1++;
                    if (cacheAnim1 > 17) {
                        cacheAnim1 = 0;
                    }
                    levelSprites[2].drawFrame(boss.posX - cameraX - 40, boss.posY - cameraY + 50, 23, cacheAnim2, 0, graphics);
                    cacheAnim2++;
                    if (cacheAnim2 > 17) {
                        cacheAnim2 = 0;
                    }
                    levelSprites[2].drawFrame(50, 40 - cameraY, 23, cacheAnim3, 0, graphics);
                    levelSprites[2].drawFrame(150, 150 - cameraY, 23, cacheAnim3, 0, graphics);
                    cacheAnim3++;
                    if (cacheAnim3 > 17) {
                        cacheAnim3 = 0;
                    }
                } else {
                    phase = 3;
                    stateTimer = 0;
                    activeSprites.removeElement(boss);
                    for (int index = 0; index < activeSprites.size(); index++) {
                        Actor actor = (Actor) activeSprites.elementAt(index);
                        if ((actor.kind == 2) && (actor.spriteSet == 5)) {
                            cameraX = actor.posX - screenCenterX;
                            cameraY = actor.posY - screenHeight;
                            actor.setAction(0);
                        }
                    }
                }
            } else if (phase == 3) {
                levelSprites[2].drawFrame(boss.posX - cameraX, boss.posY - cameraY + 10, 23, cacheAnim1, 0, graphics);
                cacheAnim1++;
                if (cacheAnim1 > 17) {
                    cacheAnim1 = 0;
                }
                levelSprites[2].drawFrame(boss.posX - cameraX - 40, boss.posY - cameraY + 50, 23, cacheAnim2, 0, graphics);
                cacheAnim2++;
                if (cacheAnim2 > 17) {
                    cacheAnim2 = 0;
                }
                levelSprites[2].drawFrame(50, 80 - cameraY, 23, cacheAnim3, 0, graphics);
                levelSprites[2].drawFrame(150, 120 - cameraY, 23, cacheAnim3, 0, graphics);
                cacheAnim3++;
                if (cacheAnim3 > 17) {
                    cacheAnim3 = 0;
                }
                // The explosions keep playing under a dialogue line. After 18 ticks the spriteSet
                // 5 enemies turn right to leave.
                dialogSprites.drawFrame(50, screenHeight + 50, 5, frameCounter, 0, graphics);
                frameCounter++;
                if (frameCounter > 3) {
                    frameCounter = 3;
                    TextPanel banner = new TextPanel("        #好小子#，你等着，我们走着瞧。", font, (screenWidth - 120), 0);
                    banner.textColor = 0;
                    banner.drawText(graphics, 85, screenCenterY - 20, 20, 0);
                }
                if (stateTimer > 18) {
                    phase = 4;
                    for (int index = 0; index < activeSprites.size(); index++) {
                        Actor actor = (Actor) activeSprites.elementAt(index);
                        if ((actor.kind == 2) && (actor.spriteSet == 5)) {
                            actor.setAction(3);
                            actor.setFacing(1);
                            actor.setVelocity(18, 0);
                        }
                    }
                }
            } else if (phase == 4) {
                levelSprites[2].drawFrame(boss.posX - cameraX, boss.posY - cameraY + 10, 23, cacheAnim1, 0, graphics);
                cacheAnim1++;
                if (cacheAnim1 > 17) {
                    cacheAnim1 = 0;
                }
                levelSprites[2].drawFrame(boss.posX - cameraX - 40, boss.posY - cameraY + 50, 23, cacheAnim2, 0, graphics);
                cacheAnim2++;
                if (cacheAnim2 > 17) {
                    cacheAnim2 = 0;
                }
                levelSprites[2].drawFrame(50, 40 - cameraY, 23, cacheAnim3, 0, graphics);
                levelSprites[2].drawFrame(150, 150 - cameraY, 23, cacheAnim3, 0, graphics);
                cacheAnim3++;
                if (cacheAnim3 > 17) {
                    cacheAnim3 = 0;
                }
                // Actors are not updated during cutscenes, so the leaving enemy is moved here, 4
                // px per paint, until it is 40 px past the right edge; then the curtains start.
                for (int index = 0; index < activeSprites.size(); index++) {
                    Actor actor = (Actor) activeSprites.elementAt(index);
                    if ((actor.kind == 2) && (actor.spriteSet == 5)) {
                        actor.posX += 4;
                        if ((actor.posX - cameraX) >= (screenWidth + 40)) {
                            phase = 5;
                            curtainTop = -screenCenterY;
                            curtainBottom = screenHeight;
                        }
                    }
                }
            } else if (phase == 5) {
                // Curtains: two black halves close 10 px per paint, taking 12 paints from -120 and
                // 240. Then every actor is cleared and the result page begins.
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(0);
                graphics.fillRect(0, curtainTop, screenWidth, screenHeight / 2);
                graphics.fillRect(0, curtainBottom, screenWidth, screenHeight / 2);
                curtainTop += 10;
                curtainBottom -= 10;
                if (curtainTop >= 0) {
                    curtainTop = 0;
                    curtainBottom = 160;
                    phase = 6;
                    stateTimer = 0;
                    activeSprites.removeAllElements();
                }
            } else if (phase == 6) {
                drawResult(graphics);
                // After 130 ticks, about 10 s at 80 ms, the result figures are reset and the
                // chapter 1 story (page 1) loads.
                if (stateTimer > 130) {
                    panelOffsetA = 0;
                    panelOffsetB = screenWidth;
                    statLost = 0;
                    livesBought = 0;
                    statDeaths = 0;
                    statLivesBought = 0;
                    statKills = 0;
                    statScore = 0;
                    stage = 0;
                    chapter = 1;
                    loadTarget = 0;
                    storyPage = 1;
                    setState(STATE_LOADING);
                }
            }
        } else if (chapter == 1) {
            // Chapter 1: phase 0 banner, 1 pan to the hostages, 2 key-driven dialogue, 3 pan back.
            // After the boss falls, 4 to 6 play the rescue, 7 the curtains and 8 the result page.
            if (phase == 0) {
                GfxUtil.fillTranslucent(graphics, 30, screenCenterY - panelHeight / 2,
                        screenWidth - 60, panelHeight, 0x77000000);
                graphics.setColor(0xe9e93a);
                graphics.drawRect(30, screenCenterY - panelHeight / 2, screenWidth - 60, panelHeight);
                if (subPhase == 0) {
                    panelHeight += 30;
                    if (panelHeight > screenHeight / 3) {
                        panelHeight = screenHeight / 3;
                        subPhase = 1;
                    }
                } else if (subPhase == 1) {
                    TextPanel banner = new TextPanel("#【 任务 】#/ 村外麦田救人质", font, (screenWidth - 80), 0);
                    banner.drawText(graphics, screenCenterX, screenCenterY  - panelHeight / 2, 40, 1);
                } else if (subPhase == 2) {
                    panelHeight -= 30;
                    if (panelHeight <= 0) {
                        subPhase = 0;
                        panelHeight = 10;
                        cutsceneActive = false;
                    }
                }
            } else if (phase == 1) {
                // The player is held idle while the camera pans 10 px per paint to the right wall.
                player.setAction(0);
                cameraX += 10;
                if (cameraX > (levelRight - screenWidth)) {
                    cameraX = levelRight - screenWidth;
                    phase = 2;
                    frameCounter = 0;
                }
            } else if (phase == 2) {
                if (dialogStep == 0) {
                    dialogSprites.drawFrame(50, screenHeight + 50, 8, frameCounter, 0, graphics);
                    frameCounter++;
                    if (frameCounter > 3) {
                        frameCounter = 3;
                        TextPanel banner = new TextPanel("       谁来救救我们啊~~#哇哇#~~~!", font, (screenWidth - 120), 0);
                        banner.textColor = 0xffffff;
                        banner.drawText(graphics, 85, screenCenterY - 20, 20, 0);
                    }
                } else if (dialogStep == 1) {
                    dialogSprites.drawFrame(50, screenHeight + 50, 5, frameCounter, 0, graphics);
                    frameCounter++;
                    if (frameCounter > 3) {
                        frameCounter = 3;
                        TextPanel banner = new TextPanel("      吵死啦，这小子#雷公#转世啊~快来人把他接走吧。", font, (screenWidth - 120), 0);
                        banner.textColor = 0;
                        banner.drawText(graphics, 85, screenCenterY - 25, 20, 0);
                    }
                }
            } else if (phase == 3) {
                cameraX -= 10;
                if (cameraX < (player.posX - 48)) {
                    cameraX = player.posX - 48;
                    cutsceneActive = false;
                }
            } else if (phase == 4) {
                // 主角走到人质身边
                updateCamera();
                // Walks the player 6 px per paint horizontally to levelRight - 80 and 4 px per
                // paint up to y 48, stopping exactly on both, with updateCamera following.
                if (player.posX < (levelRight - 80)) {
                    player.setFacing(1);
                    player.posX += 6;
                    if (player.posX > (levelRight - 80)) {
                        player.posX = levelRight - 80;
                    }
                } else {
                    player.setFacing(0);
                    player.posX -= 6;
                    if (player.posX < (levelRight - 80)) {
                        player.posX = levelRight - 80;
                    }
                }
                if (player.posY > 48) {
                    player.posY -= 4;
                    if (player.posY < 48) {
                        player.posY = 48;
                    }
                }
                // At that spot each spriteSet 6 actor starts walking (3) and the scene moves on.
                if ((player.posX == (levelRight - 80)) && (player.posY == 48)) {
                    for (int index = 0; index < activeSprites.size(); index++) {
                        Actor actor = (Actor) activeSprites.elementAt(index);
                        if (actor.spriteSet == 6) {
                            actor.setAction(3);
                            phase = 5;
                            player.setAction(0);
                            stateTimer = 0;
                        }
                    }
                }
                updateCamera();
            } else if (phase == 5) {
                updateCamera();
                for (int index = 0; index < activeSprites.size(); index++) {
                    Actor actor = (Actor) activeSprites.elementAt(index);
                    if (actor.spriteSet == 6) {
                        if (actor.animDone) {
                            actor.actionId = 3;
                        }
                        // Eight ticks later each spriteSet 6 actor switches to action 1 and a new
                        // spriteSet 6 actor (kind 7, tile 43, 3, action 2) joins. The method
                        // returns at once; otherwise the loop would reach the new actor, which
                        // also has spriteSet 6, while stateTimer is still 8.
                        if (stateTimer == 8) {
                            actor.setAction(1);
                            int[] spawnData = new int[]{
                                    6, 43, 3, 0, 0,
                                    1, 7, 0, 0, 0, 0
                            };
                            Actor spawn = new Actor(spawnData);
                            spawn.game = this;
                            spawn.init();
                            spawn.setAction(2);
                            activeSprites.addElement(spawn);
                            phase = 6;
                            return;
                        }
                    }
                }
            } else if (phase == 6) {
                // Every spriteSet 6 actor slides left 7 px per paint. Once one is 40 px off the
                // left edge, the curtains close.
                for (int index = 0; index < activeSprites.size(); index++) {
                    Actor actor = (Actor) activeSprites.elementAt(index);
                    if (actor.spriteSet == 6) {
                        actor.posX -= 7;
                        if ((actor.posX - cameraX) < -40) {
                            phase = 7;
                            curtainTop = -screenCenterY;
                            curtainBottom = screenHeight;
                        }
                    }
                }
            } else if (phase == 7) {
                graphics.setColor(0x000000);
                graphics.fillRect(0, curtainTop, screenWidth, screenHeight / 2);
                graphics.fillRect(0, curtainBottom, screenWidth, screenHeight / 2);
                curtainTop += 10;
                curtainBottom -= 10;
                if (curtainTop >= 0) {
                    curtainTop = 0;
                    curtainBottom = 160;
                    phase = 8;
                    stateTimer = 0;
                    activeSprites.removeAllElements();
                    // frameDelay 20 makes the result page tick four times faster; it is set back
                    // to 80 before chapter 2 loads.
                    frameDelay = 20L;
                }
            } else if (phase == 8) {
                drawResult(graphics);
                if (stateTimer > 130) {
                    panelOffsetA = 0;
                    panelOffsetB = screenWidth;
                    statLost = 0;
                    livesBought = 0;
                    statDeaths = 0;
                    statLivesBought = 0;
                    statKills = 0;
                    statScore = 0;
                    stage = 0;
                    chapter = 2;
                    loadTarget = 0;
                    storyPage = 3;
                    frameDelay = 80L;
                    setState(STATE_LOADING);
                }
            }
        } else if (chapter == 2) {
            // Chapter 2 stage 0 plays in rounds: the boss walks in and speaks, and a line of
            // soldiers marches left during the cutscene for 60 ticks before control returns. run
            // moves the phase on when the field is down to two actors, and the next round pans
            // back to the boss.
            switch (stage) {
                case 0: {
                    if (phase == 0) {
                        GfxUtil.fillTranslucent(graphics, 30, screenCenterY - panelHeight / 2,
                                screenWidth - 60, panelHeight, 0x77000000);
                        graphics.setColor(0xe9e93a);
                        graphics.drawRect(30, screenCenterY - panelHeight / 2, screenWidth - 60, panelHeight);
                        if (subPhase == 0) {
                            panelHeight += 30;
                            if (panelHeight > screenHeight / 3) {
                                panelHeight = screenHeight / 3;
                                subPhase = 1;
                            }
                        } else if (subPhase == 1) {
                            TextPanel banner = new TextPanel("#【 任务 】#/ 夏夜月下阻日寇", font, (screenWidth - 80), 0);
                            banner.drawText(graphics, screenCenterX, screenCenterY - panelHeight / 2 + 20, 40, 1);
                        } else if (subPhase == 2) {   // 游戏提示
                            TextPanel banner = new TextPanel("#【 游戏提示 】#", font, (screenWidth - 80), 0);
                            banner.drawText(graphics, screenCenterX, screenCenterY - panelHeight / 2 + 10, 40, 1);
                            banner = new TextPanel("      不要放任何一个敌人通过！使用威力和距离都很大的步枪吧。", font, (screenWidth - 80), 0);
                            banner.drawText(graphics, 40, screenCenterY - panelHeight / 2 + 30, 20, 0);
                        } else if (subPhase == 3) {
                            panelHeight -= 30;
                            if (panelHeight <= 0) {
                                subPhase = 0;
                                panelHeight = 10;
                                phase = 1;
                            }
                        }
                    } else if (phase == 1) {
                        cameraX += 12;
                        if (cameraX > (levelRight - screenWidth)) {
                            cameraX = levelRight - screenWidth;
                            phase = 2;
                        }
                    } else if (phase == 2) {
                        boss.posX -= 6;
                        if (boss.posX < (levelRight - 160)) {
                            boss.posX = levelRight - 160;
                            phase = 3;
                            stateTimer = 0;
                            frameCounter = 0;
                        }
                    } else if (phase == 3) {
                        dialogSprites.drawFrame(50, screenHeight + 50, 7, frameCounter, 0, graphics);
                        frameCounter++;
                        if (frameCounter > 3) {
                            frameCounter = 3;
                            TextPanel banner = new TextPanel("        前面就是八路的#根据地#，给我杀进去，寸草不留！！", font, (screenWidth - 120), 0);
                            banner.textColor = 0;
                            banner.drawText(graphics, 85, screenCenterY - 40, 20, 0);
                        }
                        if (stateTimer > 20) {
                            stateTimer = 0;
                            phase = 4;
                            boss.setAction(1);
                            // Four soldiers start past the right edge on tile rows 3 to 6 and walk
                            // left at 4 px. Once play resumes, updateEnemy moves them by deltaX.
                            int[][] spawns = new int[][]{
                                    {3, 4, 3, 0, 3, 0, 2, 0, 1, 4, 100},
                                    {3, 4, 4, 0, 3, 0, 2, 120, 6, 4, 100},
                                    {3, 4, 5, 0, 3, 0, 2, 113, 6, 7, 100},
                                    {3, 4, 6, 0, 3, 0, 2, 0, 1, 6, 100}};
                            if (spawns != null) {
                                for (int index = 0; index < spawns.length; index++) {
                                    Actor actor = new Actor(spawns[index]);
                                    actor.game = this;
                                    actor.init();
                                    actor.posX = cameraX + spawns[index][1] * 16 + screenWidth;
                                    actor.setVelocity(-4, 0);
                                    activeSprites.addElement(actor);
                                }
                            }
                        }
                    } else if (phase == 4) {
                        for (int index = 0; index < activeSprites.size(); index++) {
                            Actor actor = (Actor) activeSprites.elementAt(index);
                            if (actor.kind == 2) {
                                actor.move();
                            }
                        }
                        if (stateTimer > 60) {
                            phase = 5;
                        }
                    } else if (phase == 5) {
                        cameraX -= 12;
                        if (cameraX < levelLeft) {
                            cameraX = levelLeft;
                            boss.setAction(0);
                            cutsceneActive = false;
                        }
                    } else if (phase == 6) {
                        cameraX += 12;
                        if (cameraX > (levelRight - screenWidth)) {
                            cameraX = levelRight - screenWidth;
                            phase++;
                            boss.setAction(2);
                        }
                    } else if (phase == 7) {
                        if (boss.animDone) {
                            boss.setAction(0);
                            phase++;
                            frameCounter = 0;
                            stateTimer = 0;
                        }
                    } else if (phase == 8) {
                        dialogSprites.drawFrame(50, screenHeight + 50, 7, frameCounter, 0, graphics);
                        frameCounter++;
                        if (frameCounter > 3) {
                            frameCounter = 3;
                            TextPanel banner = new TextPanel("        冲！冲！冲！！！", font, (screenWidth - 120), 0);
                            banner.textColor = 0;
                            banner.drawText(graphics, 85, screenCenterY - 40, 20, 0);
                        }
                        if (stateTimer > 20) {
                            stateTimer = 0;
                            phase++;
                            boss.setAction(1);
                            int[][] spawns = new int[][]{
                                    {3, 4, 2, 0, 3, 0, 2, 0, 1, 4, 100},
                                    {3, 4, 3, 0, 3, 0, 2, 120, 6, 4, 100},
                                    {3, 4, 4, 0, 3, 0, 2, 113, 6, 7, 100},
                                    {3, 4, 5, 0, 3, 0, 2, 0, 1, 6, 100},
                                    {3, 4, 6, 0, 3, 0, 2, 0, 1, 6, 100},
                                    {3, 4, 7, 0, 3, 0, 2, 0, 1, 6, 100}};
                            if (spawns != null) {
                                for (int index = 0; index < spawns.length; index++) {
                                    Actor actor = new Actor(spawns[index]);
                                    actor.game = this;
                                    actor.init();
                                    actor.posX = cameraX + spawns[index][1] * 16 + screenWidth;
                                    actor.setVelocity(-4, 0);
                                    activeSprites.addElement(actor);
                                }
                            }
                        }
                    } else if (phase == 9) {
                        for (int index = 0; index < activeSprites.size(); index++) {
                            Actor actor = (Actor) activeSprites.elementAt(index);
                            if (actor.kind == 2) {
                                actor.move();
                            }
                        }
                        if (stateTimer > 60) {
                            phase++;
                        }
                    } else if (phase == 10) {
                        cameraX -= 12;
                        if (cameraX < levelLeft) {
                            cameraX = levelLeft;
                            boss.setAction(0);
                            cutsceneActive = false;
                        }
                    } else if (phase == 11) {
                        cameraX += 12;
                        if (cameraX > (levelRight - screenWidth)) {
                            cameraX = levelRight - screenWidth;
                            phase++;
                            boss.setAction(2);
                        }
                    } else if (phase == 12) {
                        if (boss.animDone) {
                            boss.setAction(0);
                            phase++;
                            frameCounter = 0;
                            stateTimer = 0;
                        }
                    } else if (phase == 13) {
                        dialogSprites.drawFrame(50, screenHeight + 50, 7, frameCounter, 0, graphics);
                        frameCounter++;
                        if (frameCounter > 3) {
                            frameCounter = 3;
                            TextPanel banner = new TextPanel("        八嘎！都是饭桶！别停下！给我冲！!", font, (screenWidth - 120), 0);
                            banner.textColor = 0;
                            banner.drawText(graphics, 85, screenCenterY - 40, 20, 0);
                        }
                        if (stateTimer > 20) {
                            stateTimer = 0;
                            phase++;
                            boss.setAction(1);
                            int[][] spawns = new int[][]{
                                    {3, 4, 2, 0, 3, 0, 2, 0, 1, 4, 100},
                                    {3, 4, 3, 0, 3, 0, 2, 120, 6, 4, 100},
                                    {3, 4, 4, 0, 3, 0, 2, 113, 6, 7, 100},
                                    {3, 4, 5, 0, 3, 0, 2, 0, 1, 6, 100},
                                    {3, 4, 6, 0, 3, 0, 2, 0, 1, 6, 100},
                                    {3, 4, 7, 0, 3, 0, 2, 0, 1, 6, 100}};
                            if (spawns != null) {
                                for (int index = 0; index < spawns.length; index++) {
                                    Actor actor = new Actor(spawns[index]);
                                    actor.game = this;
                                    actor.init();
                                    actor.posX = cameraX + spawns[index][1] * 16 + screenWidth;
                                    actor.setVelocity(-4, 0);
                                    activeSprites.addElement(actor);
                                }
                            }
                        }
                    } else if (phase == 14) {
                        for (int index = 0; index < activeSprites.size(); index++) {
                            Actor actor = (Actor) activeSprites.elementAt(index);
                            if (actor.kind == 2) {
                                actor.move();
                            }
                        }
                        if (stateTimer > 60) {
                            phase++;
                        }
                    } else if (phase == 15) {
                        cameraX -= 12;
                        if (cameraX < levelLeft) {
                            cameraX = levelLeft;
                            boss.setAction(0);
                            cutsceneActive = false;
                        }
                    } else if (phase == 16) {
                        cameraX += 12;
                        if (cameraX > (levelRight - screenWidth)) {
                            cameraX = levelRight - screenWidth;
                            phase++;
                            boss.setAction(2);
                            frameCounter = 0;
                            stateTimer = 0;
                        }
                    } else if (phase == 17) {
                        dialogSprites.drawFrame(50, screenHeight + 50, 7, frameCounter, 0, graphics);
                        frameCounter++;
                        if (frameCounter > 3) {
                            frameCounter = 3;
                            TextPanel banner = new TextPanel("        死光啦？！暂时撤退。你滴，追上来滴不要.....", font, (screenWidth - 120), 0);
                            banner.textColor = 0;
                            banner.drawText(graphics, 85, screenCenterY - 40, 20, 0);
                        }
                        if (stateTimer > 20) {
                            phase++;
                        }
                    } else if (phase == 18) {
                        boss.posX += 6;
                        if (boss.posX > (levelRight + 60)) {
                            loadTarget = 1;
                            stage = 1;
                            substage = 0;
                            phase = 0;
                            subPhase = 0;
                            cutsceneActive = true;
                            setState(STATE_LOADING);
                        }
                    }
                    break;
                }
                // Chapter 2 stage 1: three rounds of pan right, boss line and pan back. run opens
                // the second at 10 kills and the third at 22; the third ends with the boss
                // leaving, the curtains and the result page.
                case 1: {
                    if (phase == 0) {
                        cameraX += 12;
                        if (cameraX > (level.levelWidth - screenWidth)) {
                            cameraX = level.levelWidth - screenWidth;
                            phase++;
                            frameCounter = 0;
                            stateTimer = 0;
                        }
                    } else if (phase == 1) {
                        dialogSprites.drawFrame(50, screenHeight + 50, 7, frameCounter, 0, graphics);
                        frameCounter++;
                        if (frameCounter > 3) {
                            frameCounter = 3;
                            TextPanel banner = new TextPanel("    果然追上来啦，士兵们，包围他..", font, (screenWidth - 120), 0);
                            banner.textColor = 0;
                            banner.drawText(graphics, 85, screenCenterY - 20, 20, 0);
                        }
                        if (stateTimer > 20) {
                            phase++;
                        }
                    } else if (phase == 2) {
                        cameraX -= 12;
                        if (cameraX < levelLeft) {
                            cameraX = levelLeft;
                            cutsceneActive = false;
                        }
                    } else if (phase == 3) {
                        cameraX += 12;
                        if (cameraX > (level.levelWidth - screenWidth)) {
                            cameraX = level.levelWidth - screenWidth;
                            phase++;
                            frameCounter = 0;
                            stateTimer = 0;
                        }
                    } else if (phase == 4) {
                        dialogSprites.drawFrame(50, screenHeight + 50, 7, frameCounter, 0, graphics);
                        frameCounter++;
                        if (frameCounter > 3) {
                            frameCounter = 3;
                            TextPanel banner = new TextPanel("        他已经筋疲力尽！给我拿下！！！", font, (screenWidth - 120), 0);
                            banner.textColor = 0;
                            banner.drawText(graphics, 85, screenCenterY - 20, 20, 0);
                        }
                        if (stateTimer > 20) {
                            phase++;
                        }
                    } else if (phase == 5) {
                        cameraX -= 12;
                        if (cameraX < levelLeft) {
                            cameraX = levelLeft;
                            cutsceneActive = false;
                        }
                    } else if (phase == 6) {
                        cameraX += 12;
                        if (cameraX > (level.levelWidth - screenWidth)) {
                            cameraX = level.levelWidth - screenWidth;
                            phase++;
                            frameCounter = 0;
                            stateTimer = 0;
                        }
                    } else if (phase == 7) {
                        dialogSprites.drawFrame(50, screenHeight + 50, 7, frameCounter, 0, graphics);
                        frameCounter++;
                        if (frameCounter > 3) {
                            frameCounter = 3;
                            TextPanel banner = new TextPanel("        搜噶~今天到此为止~记住！大日本皇军灰肥来滴！！！", font, (screenWidth - 120), 0);
                            banner.textColor = 0;
                            banner.drawText(graphics, 85, screenCenterY - 18, 20, 0);
                        }
                        if (stateTimer > 20) {
                            phase++;
                        }
                    } else if (phase == 8) {
                        boss.posX += 6;
                        if (boss.posX > (level.levelWidth + 60)) {
                            phase++;
                        }
                    } else if (phase == 9) {
                        cameraX -= 12;
                        if (cameraX < levelLeft) {
                            cameraX = levelLeft;
                            phase++;
                            curtainTop = -screenCenterY;
                            curtainBottom = screenHeight;
                        }
                    } else if (phase == 10) {
                        graphics.setColor(0x000000);
                        graphics.fillRect(0, curtainTop, screenWidth, screenHeight / 2);
                        graphics.fillRect(0, curtainBottom, screenWidth, screenHeight / 2);
                        curtainTop += 10;
                        curtainBottom -= 10;
                        if (curtainTop >= 0) {
                            curtainTop = 0;
                            curtainBottom = screenCenterY;
                            phase = 11;
                            stateTimer = 0;
                            activeSprites.removeAllElements();
                            // The result page runs at 20 ms per tick, and the delay is set back to
                            // 80 before chapter 3 loads.
                            frameDelay = 20L;
                        }
                    } else if (phase == 11) {
                        drawResult(graphics);
                        if (stateTimer > 130) {
                            panelOffsetA = 0;
                            panelOffsetB = screenWidth;
                            statLost = 0;
                            livesBought = 0;
                            statDeaths = 0;
                            statLivesBought = 0;
                            statKills = 0;
                            statScore = 0;
                            stage = 0;
                            chapter = 3;
                            loadTarget = 0;
                            storyPage = 5;
                            frameDelay = 80L;
                            setState(STATE_LOADING);
                        }
                    }
                    break;
                }
            }
        } else if (chapter == 3) {
            switch (stage) {
                case 0: {
                    if (phase == 0) {
                        GfxUtil.fillTranslucent(graphics, 30, screenCenterY - panelHeight / 2,
                                screenWidth - 60, panelHeight, 0x77000000);
                        graphics.setColor(0xe9e93a);
                        graphics.drawRect(30, screenCenterY - panelHeight / 2, screenWidth - 60, panelHeight);
                        if (subPhase == 0) {
                            panelHeight += 30;
                            if (panelHeight > screenHeight / 3) {
                                panelHeight = screenHeight / 3;
                                subPhase = 1;
                            }
                        } else if (subPhase == 1) {
                            TextPanel banner = new TextPanel("#【 任务 】#/ 赵村殿后除内奸", font, (screenWidth - 80), 0);
                            banner.drawText(graphics, screenCenterX, screenCenterY - panelHeight / 2 + 20, 40, 1);
                        } else if (subPhase == 2) {
                            panelHeight -= 30;
                            if (panelHeight <= 0) {
                                subPhase = 0;
                                panelHeight = 10;
                                cutsceneActive = false;
                            }
                        }
                    } else if (phase == 1) {
                        player.setAction(0);
                        cameraX += 12;
                        if (cameraX > (level.levelWidth - screenWidth)) {
                            cameraX = level.levelWidth - screenWidth;
                            phase++;
                            frameCounter = 0;
                            stateTimer = 0;
                        }
                    } else if (phase == 2) {
                        dialogSprites.drawFrame(50, screenHeight + 50, 4, frameCounter, 0, graphics);
                        frameCounter++;
                        if (frameCounter > 3) {
                            frameCounter = 3;
                            TextPanel banner = new TextPanel("        太君，就是他！最坏最凶狠的八路就是他！！", font, (screenWidth - 120), 0);
                            banner.textColor = 0;
                            banner.drawText(graphics, 85, screenCenterY - 20, 20, 0);
                        }
                        if (stateTimer > 20) {
                            phase++;
                            frameCounter = 0;
                            stateTimer = 0;
                        }
                    } else if (phase == 3) {
                        dialogSprites.drawFrame(50, screenHeight + 50, 5, frameCounter, 0, graphics);
                        frameCounter++;
                        if (frameCounter > 3) {
                            frameCounter = 3;
                            TextPanel banner = new TextPanel("        你滴，闪开。交他给我们，思密达！！", font, (screenWidth - 120), 0);
                            banner.textColor = 0;
                            banner.drawText(graphics, 85, screenCenterY - 20, 20, 0);
                        }
                        if (stateTimer > 20) {
                            phase++;
                            frameCounter = 0;
                            stateTimer = 0;
                            // The boss is moved here, since actors are frozen during cutscenes,
                            // and removed once it is 20 px past the end of the level.
                            boss.setAction(3);
                            boss.setVelocity(4, 0);
                        }
                    } else if (phase == 4) {
                        boss.posX += boss.deltaX;
                        if (boss.posX > (level.levelWidth + 20)) {
                            phase++;
                            activeSprites.removeElement(boss);
                        }
                    } else if (phase == 5) {
                        cameraX -= 12;
                        if (cameraX < levelLeft) {
                            cameraX = levelLeft;
                            cutsceneActive = false;
                        }
                    }
                    break;
                }
                case 2: {
                    if (phase == 0) {
                        cameraX += 12;
                        if (cameraX > (level.levelWidth - screenWidth)) {
                            cameraX = level.levelWidth - screenWidth;
                            phase++;
                            frameCounter = 0;
                            stateTimer = 0;
                        }
                    } else if (phase == 1) {
                        dialogSprites.drawFrame(50, screenHeight + 50, 4, frameCounter, 0, graphics);
                        frameCounter++;
                        if (frameCounter > 3) {
                            frameCounter = 3;
                            TextPanel banner = new TextPanel("        这小子太邪门~太君救命~~~~！！", font, (screenWidth - 120), 0);
                            banner.textColor = 0;
                            banner.drawText(graphics, 85, screenCenterY - 20, 20, 0);
                        }
                        if (stateTimer > 20) {
                            phase++;
                            frameCounter = 0;
                            stateTimer = 0;
                        }
                    } else if (phase == 2) {
                        dialogSprites.drawFrame(50, screenHeight + 50, 5, frameCounter, 0, graphics);
                        frameCounter++;
                        if (frameCounter > 3) {
                            frameCounter = 3;
                            TextPanel banner = new TextPanel("        八卦~~~压路~~~！！", font, (screenWidth - 120), 0);
                            banner.textColor = 0;
                            banner.drawText(graphics, 85, screenCenterY - 20, 20, 0);
                        }
                        if (stateTimer > 20) {
                            phase++;
                            frameCounter = 0;
                            stateTimer = 0;
                        }
                    } else if (phase == 3) {
                        dialogSprites.drawFrame(50, screenHeight + 50, 3, frameCounter, 0, graphics);
                        frameCounter++;
                        if (frameCounter > 3) {
                            frameCounter = 3;
                            TextPanel banner = new TextPanel("        先干掉#傻大个#，再收拾#汉奸#，你跑不掉的！！", font, (screenWidth - 120), 0);
                            banner.textColor = 0xffffff;
                            banner.drawText(graphics, 85, screenCenterY - 40, 20, 0);
                        }
                        // This dialogue leaves phase at 3 when play resumes; run's health checks
                        // move it on to 4 and 5.
                        if (stateTimer > 20) {
                            frameCounter = 0;
                            stateTimer = 0;
                            cutsceneActive = false;
                        }
                    } else if (phase == 4) {
                        dialogSprites.drawFrame(50, screenHeight + 50, 4, frameCounter, 0, graphics);
                        frameCounter++;
                        if (frameCounter > 3) {
                            frameCounter = 3;
                            TextPanel banner = new TextPanel("        太君~~~我靠~~~快来啊~~~！", font, (screenWidth - 120), 0);
                            banner.textColor = 0;
                            banner.drawText(graphics, 85, screenCenterY - 20, 20, 0);
                        }
                        // After the line, two spriteSet 5 enemies enter from the right and play
                        // resumes. Phase 5 repeats this at the next health threshold.
                        if (stateTimer > 20) {
                            int[][] spawns = new int[][]{
                                    {5, 4, 9, 0, 3, 1, 2, 0, 96, 15, 300},
                                    {5, 4, 4, 0, 3, 1, 2, 0, 96, 15, 300}};
                            if (spawns != null) {
                                for (int index = 0; index < spawns.length; index++) {
                                    Actor actor = new Actor(spawns[index]);
                                    actor.game = this;
                                    actor.init();
                                    if (spawns[index][1] < 0) {
                                        actor.posX = cameraX + spawns[index][1] * 16;
                                        actor.setVelocity(6, 0);
                                    } else {
                                        actor.posX = cameraX + spawns[index][1] * 16 + screenWidth;
                                        actor.setVelocity(-6, 0);
                                    }
                                    activeSprites.addElement(actor);
                                }
                            }
                            cutsceneActive = false;
                            frameCounter = 0;
                            stateTimer = 0;
                        }
                    } else if (phase == 5) {
                        dialogSprites.drawFrame(50, screenHeight + 50, 4, frameCounter, 0, graphics);
                        frameCounter++;
                        if (frameCounter > 3) {
                            frameCounter = 3;
                            TextPanel banner = new TextPanel("        太君~~~我撑不住啦~~~！", font, (screenWidth - 120), 0);
                            banner.textColor = 0;
                            banner.drawText(graphics, 85, screenCenterY - 20, 20, 0);
                        }
                        if (stateTimer > 20) {
                            int[][] spawns = new int[][]{
                                    {5, 4, 9, 0, 3, 1, 2, 0, 96, 15, 300},
                                    {5, 4, 4, 0, 3, 1, 2, 0, 96, 15, 300}};
                            if (spawns != null) {
                                for (int index = 0; index < spawns.length; index++) {
                                    Actor actor = new Actor(spawns[index]);
                                    actor.game = this;
                                    actor.init();
                                    if (spawns[index][1] < 0) {
                                        actor.posX = cameraX + spawns[index][1] * 16;
                                        actor.setVelocity(6, 0);
                                    } else {
                                        actor.posX = cameraX + spawns[index][1] * 16 + screenWidth;
                                        actor.setVelocity(-6, 0);
                                    }
                                    activeSprites.addElement(actor);
                                }
                            }
                            cutsceneActive = false;
                            frameCounter = 0;
                            stateTimer = 0;
                        }
                    } else if (phase == 6) {
                        graphics.setColor(0x000000);
                        graphics.fillRect(0, curtainTop, screenWidth, screenHeight / 2);
                        graphics.fillRect(0, curtainBottom, screenWidth, screenHeight / 2);
                        curtainTop += 10;
                        curtainBottom -= 10;
                        if (curtainTop >= 0) {
                            curtainTop = 0;
                            curtainBottom = screenCenterY;
                            phase = 7;
                            stateTimer = 0;
                            activeSprites.removeAllElements();
                        }
                    } else if (phase == 7) {
                        drawResult(graphics);
                        if (stateTimer > 130) {
                            panelOffsetA = 0;
                            panelOffsetB = screenWidth;
                            statLost = 0;
                            livesBought = 0;
                            statDeaths = 0;
                            statLivesBought = 0;
                            statKills = 0;
                            statScore = 0;
                            stage = 0;
                            chapter = 4;
                            loadTarget = 0;
                            storyPage = 7;
                            setState(STATE_LOADING);
                        }
                    }
                    break;
                }
            }
        } else if (chapter == 4) {
            switch (stage) {
                case 0: {
                    if (phase == 0) {
                        GfxUtil.fillTranslucent(graphics, 30, screenCenterY - panelHeight / 2,
                                screenWidth - 60, panelHeight, 0x77000000);
                        graphics.setColor(0xe9e93a);
                        graphics.drawRect(30, screenCenterY - panelHeight / 2, screenWidth - 60, panelHeight);
                        if (subPhase == 0) {
                            panelHeight += 30;
                            if (panelHeight > screenHeight / 3) {
                                panelHeight = screenHeight / 3;
                                subPhase = 1;
                            }
                        } else if (subPhase == 1) {
                            TextPanel banner = new TextPanel("#【 任务 】#/ 孤身潜入追间谍", font, (screenWidth - 80), 0);
                            banner.drawText(graphics, screenCenterX, screenCenterY - panelHeight / 2 + 20, 40, 1);
                        } else if (subPhase == 2) {
                            panelHeight -= 30;
                            if (panelHeight <= 0) {
                                subPhase = 0;
                                panelHeight = 10;
                                phase++;
                                frameCounter = 0;
                                stateTimer = 0;
                            }
                        }
                    } else if (phase == 1) {
                        dialogSprites.drawFrame(50, screenHeight + 50, 3, frameCounter, 0, graphics);
                        frameCounter++;
                        if (frameCounter > 3) {
                            frameCounter = 3;
                            TextPanel banner = new TextPanel("      县城有敌人的重兵把守，处处危险，我最好乔装一下。", font, (screenWidth - 110), 0);
                            banner.textColor = 0xffffff;
                            banner.drawText(graphics, 85, screenCenterY - 40, 20, 0);
                        }
                        if (stateTimer > 20) {
                            frameCounter = 0;
                            stateTimer = 0;
                            phase++;
                        }
                    } else if (phase == 2) {
                        dialogSprites.drawFrame(50, screenHeight + 50, 4, frameCounter, 0, graphics);
                        frameCounter++;
                        if (frameCounter > 3) {
                            frameCounter = 3;
                            TextPanel banner = new TextPanel("        八路进城了~~就是他~~化成灰我都认得出！！！", font, (screenWidth - 100), 0);
                            banner.textColor = 0;
                            banner.drawText(graphics, 85, screenCenterY - 40, 20, 0);
                        }
                        if (stateTimer > 20) {
                            phase++;
                            frameCounter = 0;
                            stateTimer = 0;
                        }
                    } else if (phase == 3) {
                        dialogSprites.drawFrame(50, screenHeight + 50, 3, frameCounter, 0, graphics);
                        frameCounter++;
                        if (frameCounter > 3) {
                            frameCounter = 3;
                            TextPanel banner = new TextPanel("        哈哈，也好，省得麻烦了……",
                                    font, (screenWidth - 120), 0);
                            banner.textColor = 0xffffff;
                            banner.drawText(graphics, 82, screenCenterY - 40, 20, 0);
                        }
                        if (stateTimer > 20) {
                            frameCounter = 0;
                            stateTimer = 0;
                            cutsceneActive = false;
                        }
                    }
                    break;
                }
                case 1: {
                    if (phase == 0) {
                        cameraX += 12;
                        if (cameraX > (levelRight - screenWidth)) {
                            cameraX = levelRight - screenWidth;
                            phase++;
                            frameCounter = 0;
                            stateTimer = 0;
                        }
                    } else if (phase == 1) {
                        dialogSprites.drawFrame(50, screenHeight + 50, 3, frameCounter, 0, graphics);
                        frameCounter++;
                        if (frameCounter > 3) {
                            frameCounter = 3;
                            TextPanel banner = new TextPanel("        终于追上你了，快把情报交出来！！",
                                    font, (screenWidth - 120), 0);
                            banner.textColor = 0xffffff;
                            banner.drawText(graphics, 85, screenCenterY - 40, 20, 0);
                        }
                        if (stateTimer > 20) {
                            frameCounter = 0;
                            stateTimer = 0;
                            phase++;
                        }
                    } else if (phase == 2) {
                        dialogSprites.drawFrame(50, screenHeight + 50, 6, frameCounter, 0, graphics);
                        frameCounter++;
                        if (frameCounter > 3) {
                            frameCounter = 3;
                            TextPanel banner = new TextPanel("        哼哼~你先抓到我再说~！！！",
                                    font, (screenWidth - 120), 0);
                            banner.textColor = 0;
                            banner.drawText(graphics, 85, screenCenterY - 20, 20, 0);
                        }
                        if (stateTimer > 20) {
                            phase++;
                            frameCounter = 0;
                            stateTimer = 0;
                        }
                    } else if (phase == 3) {
                        dialogSprites.drawFrame(50, screenHeight + 50, 3, frameCounter, 0, graphics);
                        frameCounter++;
                        if (frameCounter > 3) {
                            frameCounter = 3;
                            TextPanel banner = new TextPanel("        头疼，到底哪个才是我要找的女间谍？？",
                                    font, (screenWidth - 120), 0);
                            banner.textColor = 0xffffff;
                            banner.drawText(graphics, 85, screenCenterY - 40, 20, 0);
                        }
                        if (stateTimer > 20) {
                            frameCounter = 0;
                            stateTimer = 0;
                            phase++;
                        }
                    } else if (phase == 4) {
                        cameraX -= 12;
                        if (cameraX < levelLeft) {
                            cameraX = levelLeft;
                            cutsceneActive = false;
                        }
                    } else if (phase == 5) {
                        graphics.setColor(0x000000);
                        graphics.fillRect(0, curtainTop, screenWidth, screenHeight / 2);
                        graphics.fillRect(0, curtainBottom, screenWidth, screenHeight / 2);
                        curtainTop += 10;
                        curtainBottom -= 10;
                        if (curtainTop >= 0) {
                            curtainTop = 0;
                            curtainBottom = screenCenterY;
                            phase = 6;
                            stateTimer = 0;
                            activeSprites.removeAllElements();
                        }
                    } else if (phase == 6) {
                        drawResult(graphics);
                        if (stateTimer > 130) {
                            panelOffsetA = 0;
                            panelOffsetB = screenWidth;
                            statLost = 0;
                            livesBought = 0;
                            statDeaths = 0;
                            statLivesBought = 0;
                            statKills = 0;
                            statScore = 0;
                            stage = 0;
                            chapter = 5;
                            loadTarget = 0;
                            storyPage = 9;
                            setState(STATE_LOADING);
                        }
                    }
                    break;
                }
            }
        } else if (chapter == 5) {
            switch (stage) {
                case 0:
                    GfxUtil.fillTranslucent(graphics, 30, screenCenterY - panelHeight / 2,
                            screenWidth - 60, panelHeight, 0x77000000);
                    graphics.setColor(0xe9e93a);
                    graphics.drawRect(30, screenCenterY - panelHeight / 2, screenWidth - 60, panelHeight);
                    if (subPhase == 0) {
                        panelHeight += 30;
                        if (panelHeight > screenHeight / 3) {
                            panelHeight = screenHeight / 3;
                            subPhase = 1;
                        }
                    } else if (subPhase == 1) {
                        TextPanel banner = new TextPanel("#【 任务 】#/ 突击道场斩敌酋", font, (screenWidth - 80), 0);
                        banner.drawText(graphics, screenCenterX, screenCenterY - panelHeight / 2 + 20, 40, 1);
                    } else if (subPhase == 2) {
                        panelHeight -= 30;
                        if (panelHeight <= 0) {
                            subPhase = 0;
                            panelHeight = 10;
                            cutsceneActive = false;
                        }
                    }
                    break;
                case 1: {
                    if (phase == 0) {
                        player.setAction(0);
                        cameraX += 12;
                        if (cameraX > (levelRight - screenWidth)) {
                            cameraX = levelRight - screenWidth;
                            phase = 1;
                            frameCounter = 0;
                            stateTimer = 0;
                            dialogStep = 0;
                        }
                    } else if (phase == 1) {
                        if (dialogStep == 0) {
                            dialogSprites.drawFrame(50, screenHeight + 50, 7, frameCounter, 0, graphics);
                            frameCounter++;
                            if (frameCounter > 3) {
                                frameCounter = 3;
                                TextPanel banner = new TextPanel("        呦喜，竟然能到达这里，你是真正的勇士。和你对决是种荣誉!", font, (screenWidth - 100), 0);
                                banner.textColor = 0;
                                banner.drawText(graphics, 85, screenCenterY - 20, 20, 0);
                            }
                            if (stateTimer > 20) {
                                frameCounter = 0;
                                stateTimer = 0;
                                dialogStep = 1;
                            }
                        } else if (dialogStep == 1) {
                            dialogSprites.drawFrame(50, screenHeight + 50, 3, frameCounter, 0, graphics);
                            frameCounter++;
                            if (frameCounter > 3) {
                                frameCounter = 3;
                                TextPanel banner = new TextPanel("        过奖过奖，承让承让。拔刀吧！",
                                        font, (screenWidth - 120), 0);
                                banner.textColor = 0xffffff;
                                banner.drawText(graphics, 85, screenCenterY - 20, 20, 0);
                            }
                            if (stateTimer > 20) {
                                frameCounter = 0;
                                stateTimer = 0;
                                dialogStep = 2;
                            }
                        } else if (dialogStep == 2) {
                            dialogSprites.drawFrame(50, screenHeight + 50, 7, frameCounter, 0, graphics);
                            frameCounter++;
                            if (frameCounter > 3) {
                                frameCounter = 3;
                                TextPanel banner = new TextPanel("        谁说要用刀，我是用手雷滴！",
                                        font, (screenWidth - 120), 0);
                                banner.textColor = 0;
                                banner.drawText(graphics, 85, screenCenterY - 40, 20, 0);
                            }
                            if (stateTimer > 20) {
                                frameCounter = 0;
                                stateTimer = 0;
                                dialogStep = 0;
                                phase = 2;
                                // Three guards enter from the right, and the boss starts its
                                // grenade loop (action 4).
                                int[][] spawns = new int[][]{
                                        {4, 4, 2, 0, 3, 0, 2, 0, 9000, 20, 0},
                                        {4, 3, 6, 0, 3, 0, 2, 0, 9000, 20, 0},
                                        {3, 6, 3, 0, 3, 0, 2, 0, 9000, 16, 0}};
                                if (spawns != null) {
                                    for (int index = 0; index < spawns.length; index++) {
                                        Actor actor = new Actor(spawns[index]);
                                        actor.game = this;
                                        actor.init();
                                        // The guards start past the right edge and are walked in
                                        // here for 30 ticks before play.
                                        actor.posX = cameraX + spawns[index][1] * 16 + screenWidth;
                                        actor.setAction(3);
                                        actor.setVelocity(-6, 0);
                                        activeSprites.addElement(actor);
                                    }
                                }
                                boss.setAction(4);
                            }
                        }
                    } else if (phase == 2) {
                        for (int index = 0; index < activeSprites.size(); index++) {
                            Actor actor = (Actor) activeSprites.elementAt(index);
                            if (actor.kind == 2) {
                                actor.move();
                            }
                        }
                        if (stateTimer > 30) {
                            phase = 3;
                        }
                    } else if (phase == 3) {
                        cameraX -= 12;
                        if (cameraX < (player.posX - 48)) {
                            cameraX = player.posX - 48;
                            cutsceneActive = false;
                        }
                    } else if (phase == 4) {
                        player.setAction(0);
                        cameraX += 12;
                        if (cameraX > (levelRight - screenWidth)) {
                            cameraX = levelRight - screenWidth;
                            phase = 5;
                            frameCounter = 0;
                            stateTimer = 0;
                            dialogStep = 0;
                        }
                    } else if (phase == 5) {
                        dialogSprites.drawFrame(50, screenHeight + 50, 7, frameCounter, 0, graphics);
                        frameCounter++;
                        if (frameCounter > 3) {
                            frameCounter = 3;
                            TextPanel banner = new TextPanel("        就算死也要拖着你一起！！！！!", font, (screenWidth - 120), 0);
                            banner.textColor = 0;
                            banner.drawText(graphics, 85, screenCenterY - 20, 20, 0);
                        }
                        if (stateTimer > 20) {
                            frameCounter = 0;
                            stateTimer = 0;
                            dialogStep = 1;
                            phase = 6;
                            // The final grenade is placed at world (160, 200) and drawn relative to
                            // the camera.
                            grenadeX = screenCenterX;
                            grenadeY = screenCenterY + 80;
                            grenadeActive = true;
                        }
                    } else if (phase == 6) {
                        // The closing grenade plays its 18 frames, then the curtains start.
                        levelSprites[2].drawFrame(grenadeX - cameraX, grenadeY - cameraY, 23, grenadeFrame, 0, graphics);
                        grenadeFrame++;
                        if (grenadeFrame > 17) {
                            grenadeFrame = 0;
                            grenadeActive = false;
                            phase = 7;
                            curtainTop = -screenCenterY;
                            curtainBottom = screenHeight;
                        }
                    } else if (phase == 7) {
                        graphics.setColor(0x000000);
                        graphics.fillRect(0, curtainTop, screenWidth, screenHeight / 2);
                        graphics.fillRect(0, curtainBottom, screenWidth, screenHeight / 2);
                        curtainTop += 10;
                        curtainBottom -= 10;
                        if (curtainTop >= 0) {
                            curtainTop = 0;
                            curtainBottom = screenCenterY;
                            phase = 8;
                            stateTimer = 0;
                            activeSprites.removeAllElements();
                        }
                    } else if (phase == 8) {
                        drawResult(graphics);
                        // After the result page, chapter 6 loads with story page 11; turning that
                        // page opens the victory screen.
                        if (stateTimer > 130) {
                            panelOffsetA = 0;
                            panelOffsetB = screenWidth;
                            statLost = 0;
                            livesBought = 0;
                            statDeaths = 0;
                            statLivesBought = 0;
                            statKills = 0;
                            statScore = 0;
                            stage = 0;
                            chapter = 6;
                            loadTarget = 0;
                            storyPage = 11;
                            setState(STATE_LOADING);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Result page. The two caption words slide toward each other 10 px per paint until the left
     * one reaches screenCenterX - 40, which takes 12 paints at a width of 320. Then four figures
     * count up one step per paint.
     */
    public void drawResult(Graphics g) { // 任务完成结算页
        g.setColor(0x000000);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0xff0000);
        g.drawString("任务", panelOffsetA, screenCenterY - 40, 0);
        g.drawString("完成", panelOffsetB, screenCenterY - 40, 0);
        if (panelOffsetA < screenCenterX - 40) {
            panelOffsetA += 10;
            panelOffsetB -= 10;
        } else {
            g.setColor(0xff0000);
            g.drawString("杀死敌人数目", 80, screenCenterY, 0);
            g.drawString("获得奖励积分", 80, screenCenterY + 20, 0);
            g.drawString("主角死亡次数", 80, screenCenterY + 40, 0);
            g.drawString("主角续命次数", 80, screenCenterY + 60, 0);
            g.setColor(0xffffff);
            g.drawString("" + statKills, 200, screenCenterY, 0);
            g.drawString("" + statScore, 200, screenCenterY + 20, 0);
            g.drawString("" + statDeaths, 200, screenCenterY + 40, 0);
            g.drawString("" + statLivesBought, 200, screenCenterY + 60, 0);
            // Deaths count up to statLost, and lives bought count up to livesBought.
            if (statDeaths < statLost) {
                statDeaths++;
            }
            if (statLivesBought < livesBought) {
                statLivesBought++;
            }
            // Kills and score count toward fixed totals per chapter, kills by 1 and score by 100
            // per paint. For chapter 0 that is 88 paints for the kills and 98 for the 9800 points.
            switch (chapter) {
                case 0:
                    if (statKills < 88) {
                        statKills++;
                    }
                    if (statScore < 9800) {
                        statScore += 100;
                    }
                    break;
                case 1:
                    if (statKills < 57) {
                        statKills++;
                    }
                    if (statScore < 7700) {
                        statScore += 100;
                    }
                    break;
                case 2:
                    if (statKills < 62) {
                        statKills++;
                    }
                    if (statScore < 7200) {
                        statScore += 100;
                    }
                    break;
                case 3:
                    if (statKills < 85) {
                        statKills++;
                    }
                    if (statScore < 9500) {
                        statScore += 100;
                    }
                    break;
                case 4:
                    if (statKills < 80) {
                        statKills++;
                    }
                    if (statScore < 9000) {
                        statScore += 100;
                    }
                    break;
                case 5:
                    if (statKills < 78) {
                        statKills++;
                    }
                    if (statScore < 8800) {
                        statScore += 100;
                    }
                    break;
            }
        }
    }

    /**
     * Called by the platform when the canvas leaves the screen: the music stops and the game
     * pauses until fire is pressed.
     */
    protected void hideNotify() {
        super.hideNotify();
        // The track is stopped rather than paused, so keyPressed restarts it from the beginning on
        // resume.
        sound.stop();
        paused = true;
    }
}
