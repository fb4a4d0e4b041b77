/*
 * Walks the title menu's exit boxes through the emulator host. Soft left closes entry 2 and entry
 * 6 back to the menu. On entry 6, soft right opens state 7 with its image, and a second soft right
 * sets exiting and takes the MIDlet down.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 5: the exit screens, and exiting for real. */
public class ExitTest {
    @Test
    public void noReturnsAndYesShowsMoreGamesThenExits() {
        GameCanvas game = Host.bootToTitle();
        HelpScreen menu = game.menu;
        Host.choose(2);
        assertEquals(2, menu.state);
        Host.key(GameCanvas.KEY_SOFT_LEFT);
        assertEquals(-1, menu.state);
        Host.choose(6);
        assertEquals(6, menu.state);
        Host.key(GameCanvas.KEY_SOFT_LEFT);
        assertEquals(-1, menu.state);
        Host.choose(6);
        Host.key(GameCanvas.KEY_SOFT_RIGHT);
        assertEquals(7, menu.state);
        assertNotNull(menu.moreGameImage);
        Host.key(GameCanvas.KEY_SOFT_RIGHT);
        assertTrue(GameCanvas.exiting);
        Host.waitFor("the host to take the MIDlet down",
                () -> MIDletBridge.getCurrentMIDlet() != Host.midlet);
        // If stateTimer holds still across 300 ms, the canvas is no longer running frames after
        // the host has replaced the MIDlet.
        int frame = game.stateTimer;
        Host.pause(300);
        assertEquals("the frame loop has stopped", frame, game.stateTimer);
        assertNotSame(Host.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
