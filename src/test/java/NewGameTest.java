/*
 * Follows a new game through the emulator host. Entry 0 starts a fade, and loading frees the title
 * menu and runs the gauge past 100. Story page 0 then opens its art and scrolls its text.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 6: from the title through the story page to chapter 0 stage 0, in play. */
public class NewGameTest {
    @Test
    public void newGameFadesLoadsTellsTheStoryAndStartsTheFirstStage() {
        GameCanvas game = Host.bootToTitle();
        Host.choose(0);
        assertTrue(game.fading);
        Host.waitFor("loading", () -> game.gameState == GameCanvas.STATE_LOADING);
        assertNull(game.menu);
        Host.waitFor("the gauge to fill", () -> game.loadProgress > 100);
        Host.waitFor("story page 0", () -> game.gameState == GameCanvas.STATE_STORY);
        assertEquals(0, game.storyPage);
        assertNotNull(game.uiSprites);
        assertTrue(game.textBox.lines.length > 1);
        Host.waitFor("the art to open", () -> game.storyArtFrame == 3);
        Host.waitFor("the text to scroll", () -> game.storyScrollY < -10);

        // Soft right leaves the story for chapter 0 stage 0. There the mission banner keeps
        // cutsceneActive set until two fire presses close it and its hint page, and then the
        // player can walk.
        Host.key(GameCanvas.KEY_SOFT_RIGHT);
        Host.waitFor("the first stage", () -> game.gameState == GameCanvas.STATE_PLAYING);
        assertEquals(0, game.chapter);
        assertEquals(0, game.stage);
        assertTrue("the mission banner runs", game.cutsceneActive);
        Host.waitFor("the banner to open", () -> game.subPhase == 1);
        Host.key(GameCanvas.KEY_FIRE);
        Host.key(GameCanvas.KEY_FIRE);
        Host.waitFor("the hint page to close", () -> !game.cutsceneActive);

        int x = game.player.posX;
        Host.hold(GameCanvas.KEY_RIGHT, 400);
        assertTrue("the player walks", game.player.posX > x);
        assertFalse(game.cutsceneActive);
    }
}
