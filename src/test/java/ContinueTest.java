/*
 * Drives the title menu's continue entry through the emulator host twice: first with no save, when
 * it stays on the menu, and then after a save written directly, when it loads that save.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 7: continue refuses an empty save and loads a saved one. */
public class ContinueTest {
    @Test
    public void continueStaysOnTheMenuWithNoSaveAndLoadsTheSavedGame() {
        GameCanvas game = Host.bootToTitle();
        Host.choose(1);
        assertEquals(-1, game.menu.state);
        assertEquals(GameCanvas.STATE_TITLE, game.gameState);

        // choose leaves the cursor on entry 1, so one fire press tries continue again; the values
        // at 0, 1, 4 and 5 come back as chapter, stage, lives and coins.
        game.saveData.save(2, 1, 50, 60, 5, 1234);
        Host.key(GameCanvas.KEY_FIRE);
        assertEquals(2, game.loadTarget);
        Host.waitFor("the saved stage", () -> game.gameState == GameCanvas.STATE_PLAYING);
        assertEquals(2, game.chapter);
        assertEquals(1, game.stage);
        assertEquals(5, game.lives);
        assertEquals(1234, game.coins);
    }
}
