/*
 * Works through the in-play pause menu in chapter 1 stage 0, with coins set to 700. Soft left
 * opens it, and fire on the first entry resumes play. Then the cursor moves down through the sound
 * entry, help and the way back to the title.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 12: the pause menu's entries, and going back to the title with a save. */
public class PauseMenuTest {
    @Test
    public void pauseMenuResumesTogglesSoundShowsHelpAndSavesOnTheWayToTheTitle() {
        GameCanvas game = Host.play(1, 0);
        game.coins = 700;

        Host.key(GameCanvas.KEY_SOFT_LEFT);
        assertEquals(GameCanvas.STATE_PAUSE_MENU, game.gameState);
        Host.key(GameCanvas.KEY_FIRE);
        assertEquals(GameCanvas.STATE_PLAYING, game.gameState);

        Host.key(GameCanvas.KEY_SOFT_LEFT);
        // The entry below resume is index 7. Fire there mutes sound and shows index 8, and fire at
        // 8 unmutes.
        Host.key(GameCanvas.KEY_DOWN);
        assertEquals(7, game.menuIndex);
        Host.key(GameCanvas.KEY_FIRE);
        assertTrue(GameCanvas.soundMuted);
        assertEquals(8, game.menuIndex);
        Host.key(GameCanvas.KEY_FIRE);
        assertFalse(GameCanvas.soundMuted);

        Host.key(GameCanvas.KEY_DOWN);
        Host.key(GameCanvas.KEY_FIRE);
        assertEquals(0, game.menuMode);
        assertNotNull(game.helpBox);
        Host.waitFor("the help page to open", () -> game.helpStep == 1);
        // Four down presses leave the help cursor at 2, so it does not go past 2.
        for (int step = 0; step < 4; step++) {
            Host.key(GameCanvas.KEY_DOWN);
        }
        assertEquals(2, game.menuCursor);
        Host.key(GameCanvas.KEY_SOFT_RIGHT);
        Host.waitFor("the pause list", () -> game.menuMode == -1);

        Host.key(GameCanvas.KEY_DOWN);
        Host.key(GameCanvas.KEY_FIRE);
        assertEquals(1, game.menuMode);
        // Soft left backs out of the confirmation without saving. Fire reopens it, and soft right
        // saves chapter 1, stage 0, 3 lives and 700 coins before the title.
        Host.key(GameCanvas.KEY_SOFT_LEFT);
        assertEquals(-1, game.menuMode);
        assertTrue(game.saveData.isEmpty());
        Host.key(GameCanvas.KEY_FIRE);
        Host.key(GameCanvas.KEY_SOFT_RIGHT);
        assertEquals(GameCanvas.STATE_TITLE, game.gameState);
        int[] saved = game.saveData.load();
        assertEquals(1, saved[0]);
        assertEquals(0, saved[1]);
        assertEquals(3, saved[4]);
        assertEquals(700, saved[5]);
    }
}
