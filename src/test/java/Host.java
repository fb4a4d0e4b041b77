import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Boots MainMIDlet in the MicroEmulator host with no window, and presses keys through the host's
 * event queue, as a phone would deliver them. Each test class runs in a JVM of its own.
 */
public class Host {
    static MainMIDlet midlet;
    static GameCanvas game;

    static GameCanvas boot() {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system",
                "--resizableDevice", "320", "240", "MainMIDlet"});
        waitFor("the game canvas", () -> MIDletBridge.getCurrentMIDlet() instanceof MainMIDlet
                && ((MainMIDlet) MIDletBridge.getCurrentMIDlet()).canvas != null);
        midlet = (MainMIDlet) MIDletBridge.getCurrentMIDlet();
        game = midlet.canvas;
        return game;
    }

    /** Boots, turns sound on and waits for the title menu. Frames are sped up to 30 ms. */
    static GameCanvas bootToTitle() {
        boot();
        waitFor("the sound prompt", () -> game.gameState == GameCanvas.STATE_SOUND_PROMPT);
        game.frameDelay = 30L;
        key(GameCanvas.KEY_SOFT_RIGHT);
        waitFor("the title", () -> game.gameState == GameCanvas.STATE_TITLE);
        return game;
    }

    static void key(int code) {
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        display.keyPressed(code);
        display.keyReleased(code);
        pause(100);
    }

    /** Holds a key for about the given time, then releases it. */
    static void hold(int code, long millis) {
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        display.keyPressed(code);
        pause(millis);
        display.keyReleased(code);
        pause(100);
    }

    /** Chooses a title menu entry with down presses from the top, then fire. */
    static void choose(int entry) {
        while (game.menu.menuIndex != entry) {
            key(GameCanvas.KEY_DOWN);
        }
        key(GameCanvas.KEY_FIRE);
    }

    /**
     * Starts a chapter's stage through the loading state, as the story page does, and waits for
     * play.
     */
    static void startStage(int chapter, int stage) {
        game.chapter = chapter;
        game.stage = stage;
        game.loadTarget = 1;
        game.setState(GameCanvas.STATE_LOADING);
        waitFor("the stage", () -> game.gameState == GameCanvas.STATE_PLAYING);
    }

    /**
     * Puts an actor from a scriptTable-style row on the map at (x, y), active at once, as the
     * waves of spawnWave are.
     */
    static Actor spawn(int[] row, int x, int y) {
        Actor actor = new Actor(row);
        actor.game = game;
        actor.init();
        actor.posX = x;
        actor.posY = y;
        game.activeSprites.addElement(actor);
        return actor;
    }

    /**
     * Takes the stage's enemies (kind 2) and loose items (kind 3) off the map, so that walking
     * meets no one and fire picks up only what a test puts down.
     */
    static void clearEnemiesAndItems() {
        java.util.Vector[] lists = {game.spriteList, game.activeSprites};
        for (java.util.Vector list : lists) {
            for (int index = list.size() - 1; index >= 0; index--) {
                int kind = ((Actor) list.elementAt(index)).kind;
                if (kind == 2 || kind == 3) {
                    list.removeElementAt(index);
                }
            }
        }
    }

    /** Presses fire until the stage's opening banner or cutscene hands control to the player. */
    static void skipCutscene() {
        waitFor("play", () -> game.gameState == GameCanvas.STATE_PLAYING);
        long end = System.currentTimeMillis() + 30000;
        while (game.cutsceneActive && System.currentTimeMillis() < end) {
            key(GameCanvas.KEY_FIRE);
        }
        waitFor("control", () -> !game.cutsceneActive);
    }

    /** Boots, starts the stage and plays through its opening banner. */
    static GameCanvas play(int chapter, int stage) {
        bootToTitle();
        startStage(chapter, stage);
        skipCutscene();
        return game;
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            pause(20);
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
