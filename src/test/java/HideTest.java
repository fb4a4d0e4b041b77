/*
 * Hides the canvas partway through loading and checks that frames and music stop until fire is
 * pressed. Because loadProgress moves on each frame, it shows whether frames are running.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** Job 15: hiding the game stops the music and freezes it until fire is pressed. */
public class HideTest {
    @Test
    public void hiddenGameFreezesUntilFireResumesIt() {
        GameCanvas game = Host.bootToTitle();
        game.chapter = 1;
        game.loadTarget = 1;
        game.setState(GameCanvas.STATE_LOADING);
        Host.waitFor("loading", () -> game.loadProgress > 20);

        Display display = Display.getDisplay(Host.midlet);
        // Making a Form current on the same Display hides the canvas, as a call screen would; the
        // game then sets paused and drops its sound player.
        display.setCurrent(new Form("call"));
        Host.waitFor("the game to hide", () -> game.paused);
        assertNull(game.sound.player);
        int progress = game.loadProgress;
        display.setCurrent(game);
        Host.pause(300);
        assertEquals("nothing updates while paused", progress, game.loadProgress);
        // A key other than fire leaves the game paused.
        Host.key(GameCanvas.KEY_LEFT);
        assertTrue(game.paused);

        Host.key(GameCanvas.KEY_FIRE);
        assertFalse(game.paused);
        Host.waitFor("loading to go on", () -> game.loadProgress > progress);
    }
}
