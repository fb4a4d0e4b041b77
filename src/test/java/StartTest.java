/*
 * Boots without the title helper and answers the sound prompt with soft left. It checks that the
 * prompt's images are loaded and that muting leads through the intro to the title.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 1 and 2: the sound prompt, then the intro, then the title. */
public class StartTest {
    @Test
    public void soundOffOpensTheIntroAndThenTheTitle() {
        GameCanvas game = Host.boot();
        Host.waitFor("the sound prompt", () -> game.gameState == GameCanvas.STATE_SOUND_PROMPT);
        assertNotNull(game.logoFrames[9]);
        assertNotNull(game.musicIcon);
        Host.key(GameCanvas.KEY_SOFT_LEFT);
        assertTrue(GameCanvas.soundMuted);
        assertEquals(GameCanvas.STATE_INTRO, game.gameState);
        Host.waitFor("the title", () -> game.gameState == GameCanvas.STATE_TITLE);
        assertEquals(-1, game.menu.state);
    }
}
