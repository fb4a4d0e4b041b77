/*
 * Starts chapter 5 stage 1 and forces the ending by setting phase 7 with the cutscene flag on. The
 * game itself moves to phase 8, fills the chapter totals and opens story page 11 of chapter 6.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** Job 14: the last result page, the final story page, the victory screen, then the title. */
public class FinishTest {
    @Test
    public void theLastResultPageLeadsToVictoryAndBackToTheTitle() {
        GameCanvas game = Host.bootToTitle();
        Host.startStage(5, 1);
        game.phase = 7;
        game.cutsceneActive = true;
        Host.waitFor("the result page", () -> game.phase == 8);
        Host.waitFor("the chapter's totals", () -> game.statKills == 78 && game.statScore == 8800);
        Host.waitFor("the final story page", () -> game.gameState == GameCanvas.STATE_STORY);
        assertEquals(6, game.chapter);
        assertEquals(11, game.storyPage);
        // Two soft-right presses step from the story to victory and then to the title, which puts
        // chapter back to 0.
        Host.key(GameCanvas.KEY_SOFT_RIGHT);
        assertEquals(GameCanvas.STATE_VICTORY, game.gameState);
        Host.key(GameCanvas.KEY_SOFT_RIGHT);
        assertEquals(GameCanvas.STATE_TITLE, game.gameState);
        assertNotNull(game.menu);
        assertEquals(0, game.chapter);
    }
}
