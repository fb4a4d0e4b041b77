/*
 * Shares one game booted to the title, with sound on, across three tests of the title menu. The
 * entries wrap between 0 and 6, and each fire on entry 3 toggles sound. Entries 4 and 5 open
 * scrolling boxes that soft right closes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 3 and 4: the title menu, its sound entry, and the help and credits boxes. */
public class TitleMenuTest {
    static GameCanvas game;

    @BeforeClass
    public static void boot() {
        game = Host.bootToTitle();
        assertFalse(GameCanvas.soundMuted);
    }

    @Test
    public void upAndDownCycleTheEntriesAndEntryThreeTogglesSound() {
        HelpScreen menu = game.menu;
        while (menu.menuIndex != 0) {
            Host.key(GameCanvas.KEY_DOWN);
        }
        Host.key(GameCanvas.KEY_UP);
        assertEquals(6, menu.menuIndex);
        Host.key(GameCanvas.KEY_DOWN);
        assertEquals(0, menu.menuIndex);
        Host.choose(3);
        assertTrue(GameCanvas.soundMuted);
        // The cursor is still on entry 3, so fire toggles sound again without choosing.
        Host.key(GameCanvas.KEY_FIRE);
        assertFalse(GameCanvas.soundMuted);
        assertEquals(-1, menu.state);
        assertEquals(GameCanvas.STATE_TITLE, game.gameState);
    }

    @Test
    public void helpScrollsZeroToThreeAndClosesBackToTheMenu() {
        scrollAndClose(4, 3);
    }

    @Test
    public void creditsScrollZeroToFifteenAndCloseBackToTheMenu() {
        scrollAndClose(5, 15);
    }

    /**
     * Waits for subState 1, then checks that scrollIndex holds at 0 going up, stops at last after
     * one extra down press, and is back at 0 once the box closes.
     */
    private void scrollAndClose(int entry, int last) {
        HelpScreen menu = game.menu;
        Host.choose(entry);
        assertEquals(entry, menu.state);
        Host.waitFor("the box to open", () -> menu.subState == 1);
        Host.key(GameCanvas.KEY_UP);
        assertEquals(0, menu.scrollIndex);
        for (int step = 0; step <= last; step++) {
            Host.key(GameCanvas.KEY_DOWN);
        }
        assertEquals(last, menu.scrollIndex);
        Host.key(GameCanvas.KEY_UP);
        assertEquals(last - 1, menu.scrollIndex);
        Host.key(GameCanvas.KEY_SOFT_RIGHT);
        Host.waitFor("the menu", () -> menu.state == -1);
        assertEquals(0, menu.scrollIndex);
    }
}
