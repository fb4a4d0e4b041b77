import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 11: a chapter's mission banner, its boss cutscene, and the rule of its boss. */
public class BossTest {
    @Test
    public void onlyTheThrownGrenadeHurtsTheChapterZeroTarget() {
        GameCanvas game = Host.bootToTitle();
        Host.startStage(0, 2);
        Host.waitFor("the mission banner", () -> game.subPhase == 1);
        assertEquals(0, game.phase);
        Host.skipCutscene();

        int[][] bounds = GameStageData.mapTable[0][2];
        game.eventIndex = bounds[0][2];
        game.player.posX = game.levelRight - 30;
        Host.waitFor("the boss cutscene", () -> game.needsRedraw && game.phase == 1);
        Host.skipCutscene();

        Actor player = game.player;
        Actor target = game.boss;
        assertEquals(1800, target.timer);
        player.posX = target.posX - 40;
        player.posY = 58;
        player.setFacing(1);
        player.setAction(0);
        Host.key(GameCanvas.KEY_FIRE);
        Host.waitFor("idle", () -> player.actionId == 0);
        assertEquals("the fist does nothing", 1800, target.timer);

        Actor grenade = Host.spawn(new int[]{2, 0, 0, 0, 19, 0, 3, 0, 0, 0, 0}, player.posX,
                player.posY);
        grenade.counter = 12;
        Host.key(GameCanvas.KEY_FIRE);
        Host.waitFor("the grenade in hand", () -> player.actionId == 31);
        Host.key(GameCanvas.KEY_FIRE);
        assertEquals(12, player.actionId);
        Host.waitFor("the grenade to be spent", () -> player.actionId == 0);
        assertTrue(target.timer < 1800);
        assertEquals(0, target.timer % 100);
        assertTrue("the blast was thrown", game.dashTargetX == player.posX + 120);
    }
}
