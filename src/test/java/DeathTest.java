/*
 * Checks how lives run out and how the continue prompt answers, with one booted game shared by
 * both tests. loseAllHealth forces health below zero and sets action 5, and the game's own frame
 * updates then take the life. The first test drives both soft keys of the prompt, and the second
 * places an enemy left of the screen in chapter 2 stage 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 13: losing all health costs a life, and with none left the continue prompt opens; in
 * chapter 2 stage 0 an enemy that escapes past the left edge costs one.
 */
public class DeathTest {
    static GameCanvas game;

    @BeforeClass
    public static void boot() {
        game = Host.bootToTitle();
    }

    /** The player is knocked out of a stagger with health below zero. */
    static void loseAllHealth() {
        game.player.health = -5;
        game.player.setAction(5);
    }

    @Test
    public void deathCostsALifeThenTheContinuePromptSavesAndReloadsOrQuits() {
        game.cutsceneActive = false;
        Host.startStage(0, 1);
        Host.skipCutscene();
        // With one life, the first death only drops lives to 0 and refills health; the second
        // death opens the prompt.
        game.lives = 1;
        loseAllHealth();
        Host.waitFor("a life to go", () -> game.lives == 0);
        Host.waitFor("health to refill", () -> game.player.health == game.player.maxHealth);

        loseAllHealth();
        Host.waitFor("the continue prompt", () -> game.gameState == GameCanvas.STATE_CONTINUE_PROMPT);
        // Soft right saves at the same stage with 0 lives and reloads it; soft left, later, goes
        // to the title and leaves that save as it was.
        Host.key(GameCanvas.KEY_SOFT_RIGHT);
        assertEquals("no lives left", 0, game.saveData.load()[4]);
        assertEquals(1, game.saveData.load()[1]);
        Host.waitFor("the stage again", () -> game.gameState == GameCanvas.STATE_PLAYING);
        assertEquals(0, game.chapter);
        assertEquals(1, game.stage);

        Host.skipCutscene();
        loseAllHealth();
        Host.waitFor("the continue prompt", () -> game.gameState == GameCanvas.STATE_CONTINUE_PROMPT);
        Host.key(GameCanvas.KEY_SOFT_LEFT);
        assertEquals(GameCanvas.STATE_TITLE, game.gameState);
        assertEquals(1, game.saveData.load()[1]);
    }

    @Test
    public void anEnemyEscapingPastTheLeftEdgeCostsOneLife() {
        game.cutsceneActive = false;
        Host.startStage(2, 0);
        Host.skipCutscene();
        game.lives = 3;
        int lost = game.statLost;
        // A soldier row placed at x -40, already past the left edge, with its escape counted in
        // statLost.
        Host.spawn(new int[]{3, 0, 0, 0, 0, 0, 2, 0, 72, 15, 200}, -40, game.player.posY);
        Host.waitFor("the life to go", () -> game.lives < 3);
        Host.waitFor("the player back", () -> game.player.actionId != 32);
        assertEquals(2, game.lives);
        assertEquals(lost + 1, game.statLost);
    }
}
