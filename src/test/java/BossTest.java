/*
 * Drives one booted GameCanvas through two boss stages with Host helpers and checks each boss's
 * damage rule. Both tests share the game from boot, so each sets cutsceneActive and starts its own
 * stage before acting. Each test sets eventIndex and player.posX to reach the boss trigger at
 * once, then waits frame by frame for each condition.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 11: a chapter's mission banner, its boss cutscene, and the rule of its boss. */
public class BossTest {
    static GameCanvas game;

    @BeforeClass
    public static void boot() {
        game = Host.bootToTitle();
    }

    @Test
    public void onlyTheThrownGrenadeHurtsTheChapterZeroTarget() {
        game.cutsceneActive = true;
        Host.startStage(0, 2);
        Host.waitFor("the mission banner", () -> game.subPhase == 1);
        assertEquals(0, game.phase);
        Host.skipCutscene();

        int[][] bounds = GameStageData.mapTable[0][2];
        // A value from the stage's mapTable bounds, with the player 30 px short of levelRight,
        // skips straight to the boss trigger.
        game.eventIndex = bounds[0][2];
        game.player.posX = game.levelRight - 30;
        Host.waitFor("the boss cutscene", () -> game.cutsceneActive && game.phase == 1);
        Host.skipCutscene();

        Host.clearEnemiesAndItems();
        Actor player = game.player;
        Actor target = game.boss;
        assertEquals(1800, target.health);
        // At 40 px ahead and facing right, the target's body box (-12..12) lies inside the
        // strike's hit box (0..56 in 000Data). The punch lands, yet health stays 1800.
        player.posX = target.posX - 40;
        player.posY = 58;
        player.setFacing(1);
        player.setAction(0);
        Host.key(GameCanvas.KEY_FIRE);
        Host.waitFor("idle", () -> player.actionId == 0);
        assertEquals("the fist does nothing", 1800, target.health);

        // Spawned on the player so the next fire press picks it up, which the wait for action 31
        // confirms.
        Actor grenade = Host.spawn(new int[]{2, 0, 0, 0, 19, 0, 3, 0, 0, 0, 0}, player.posX,
                player.posY);
        grenade.hopCounter = 12;
        Host.key(GameCanvas.KEY_FIRE);
        Host.waitFor("the grenade in hand", () -> player.actionId == 31);
        Host.key(GameCanvas.KEY_FIRE);
        // The second press throws at once: 12 is one of the player's strike sequences in 000Data.
        assertEquals(12, player.actionId);
        Host.waitFor("the grenade to be spent", () -> player.actionId == 0);
        assertTrue(target.health < 1800);
        // Grenade damage comes in whole hundreds, so the remaining health stays a multiple of 100.
        assertEquals(0, target.health % 100);
        assertTrue("the blast was thrown", game.blastX == player.posX + 120);
    }

    @Test
    public void hitsOnAnyEnemyDrainTheLastBossWhoseGrenadeBlastsAfterItsFuse() {
        game.cutsceneActive = false;
        Host.startStage(5, 1);
        Host.clearEnemiesAndItems();
        game.eventIndex = GameStageData.mapTable[5][1][0][2];
        game.player.posX = game.levelRight - 30;
        Host.waitFor("the boss cutscene", () -> game.cutsceneActive);
        Host.skipCutscene();
        Host.clearEnemiesAndItems();

        Actor player = game.player;
        Actor boss = game.boss;
        assertEquals(500, boss.health);
        Host.waitFor("idle", () -> player.actionId == 0);
        player.setFacing(1);
        Actor guard = Host.spawn(new int[]{4, 0, 0, 0, 0, 0, 2, 0, 9000, 20, 0}, player.posX + 30,
                player.posY);
        Host.key(GameCanvas.KEY_FIRE);
        Host.waitFor("the hit on the guard", () -> guard.health < 9000);
        assertEquals(500 - player.attackPower, boss.health);
        game.activeSprites.removeElement(guard);

        Host.waitFor("idle", () -> player.actionId == 0);
        // grenadeFrame under 4 catches the grenade early in its fuse, before the health snapshot
        // is taken.
        Host.waitFor("a grenade at the player's feet", () -> game.grenadeActive && game.grenadeFrame < 4);
        int health = player.health;
        assertEquals(player.posX, game.grenadeX);
        Host.waitFor("the blast", () -> player.actionId == 7);
        // In 002Data, fuse frames 0 to 9 carry a box that overlaps nothing and frames 10 to 17
        // carry the blast. A hit at frame 10 or later for exactly 20 shows that only the blast
        // hurts.
        assertTrue("the fuse does not hurt", game.grenadeFrame >= 10);
        assertEquals(health - 20, player.health);
    }
}
