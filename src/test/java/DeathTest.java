import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 13: losing all health costs a life, and with none left the continue prompt opens. */
public class DeathTest {
    static GameCanvas game;

    /** The player is knocked out of a stagger with health below zero. */
    static void loseAllHealth() {
        game.player.timer = -5;
        game.player.setAction(5);
    }

    @Test
    public void deathCostsALifeThenTheContinuePromptSavesAndReloadsOrQuits() {
        game = Host.play(0, 1);
        game.lives = 1;
        loseAllHealth();
        Host.waitFor("a life to go", () -> game.lives == 0);
        Host.waitFor("health to refill", () -> game.player.timer == game.player.initialTimer);

        loseAllHealth();
        Host.waitFor("the continue prompt", () -> game.gameState == GameCanvas.STATE_CONTINUE_PROMPT);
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
}
