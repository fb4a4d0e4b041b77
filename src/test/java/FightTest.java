/*
 * Checks combat in two ways. Hand-built actors have their boxes compared without any frames
 * running, while in live play, key presses drive the player and a spawned soldier. All tests share
 * chapter 0 stage 0, with enemies and items cleared and frames slowed to 80 ms.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 8: walking, strikes, the special, hits both ways, and the boxes they rest on. */
public class FightTest {
    /**
     * A scriptTable-style row for a soldier, also used by ItemTest; a spawned soldier starts with
     * index 8's 48 health.
     */
    static final int[] SOLDIER = {3, 0, 0, 0, 0, 0, 2, 0, 48, 12, 100};
    static GameCanvas game;

    @BeforeClass
    public static void play() {
        game = Host.play(0, 0);
        Host.clearEnemiesAndItems();
        game.frameDelay = 80L;
    }

    /**
     * The actor is never added to activeSprites, so no frame moves it. updateBoxes must run after
     * any change of position, facing or action before hitsHitBox sees it.
     */
    static Actor standing(int[] row, int x, int y, int facing) {
        Actor actor = new Actor(row);
        actor.game = game;
        actor.init();
        actor.posX = x;
        actor.posY = y;
        actor.setFacing(facing);
        actor.updateBoxes();
        return actor;
    }

    @Test
    public void aStrikeReachesTheActorInFrontOnlyAndAnIdlePlayerHitsNothing() {
        int[] playerRow = new GameStageData().scriptTable[0][0][0];
        Actor player = standing(playerRow, 200, 80, 1);
        Actor front = standing(SOLDIER, 240, 90, 0);
        Actor behind = standing(SOLDIER, 170, 80, 1);
        assertFalse(player.hitsHitBox(front));
        // Action 13 gives a hit box that reaches forward only: facing 1 at x 200, it touches front
        // at 240 but not behind at 170.
        player.setAction(13);
        player.updateBoxes();
        assertTrue(player.hitsHitBox(front));
        assertFalse(player.hitsHitBox(behind));
        player.setFacing(0);
        player.updateBoxes();
        assertTrue("mirrored, the strike reaches back", player.hitsHitBox(behind));
        assertFalse(player.hitsHitBox(front));
        front.setAction(14);
        front.updateBoxes();
        assertTrue(front.hitsHitBox(player));
        assertFalse(front.hitsHitBox(behind));
    }

    @Test
    public void walkingComboAndSpecialInPlay() {
        Actor player = game.player;
        int x = player.posX;
        Host.hold(GameCanvas.KEY_RIGHT, 500);
        assertTrue(player.posX > x);
        int y = player.posY;
        Host.hold(GameCanvas.KEY_UP, 300);
        assertTrue(player.posY < y);
        Host.waitFor("idle", () -> player.actionId == 0);

        Host.key(GameCanvas.KEY_FIRE);
        // A fire press after the strike passes frame 1 moves the combo on, so three more presses
        // step the action through 14, 15 and 16.
        for (int hit = 14; hit <= 16; hit++) {
            Host.waitFor("the strike's later frames", () -> player.frameIndex > 1);
            Host.key(GameCanvas.KEY_FIRE);
            final int next = hit;
            Host.waitFor("combo hit " + hit, () -> player.actionId == next);
        }
        Host.waitFor("idle", () -> player.actionId == 0);

        // Key 0 with 100 energy starts special action 21 and costs 30 energy; at 20 energy it
        // starts nothing.
        player.energy = 100;
        Host.key(GameCanvas.KEY_0);
        assertEquals(21, player.actionId);
        assertEquals(70, player.energy);
        Host.waitFor("idle", () -> player.actionId == 0);
        player.energy = 20;
        Host.key(GameCanvas.KEY_0);
        assertEquals("too little energy", 0, player.actionId);
    }

    @Test
    public void hitsCostHealthRefundEnergyAndCountTheComboWhileEnemiesStrikeBack() {
        Actor player = game.player;
        Host.waitFor("idle", () -> player.actionId == 0);
        player.setFacing(1);
        player.energy = 50;
        Actor enemy = Host.spawn(SOLDIER, player.posX + 30, player.posY);
        Host.key(GameCanvas.KEY_FIRE);
        Host.waitFor("the hit", () -> enemy.health < 48);
        // One strike takes 6 of the soldier's 48 health and gives the player 10 energy, so 50
        // becomes 60.
        assertEquals(48 - 6, enemy.health);
        assertEquals(60, player.energy);
        assertTrue(game.comboCount >= 1);
        Host.waitFor("idle", () -> player.actionId == 0);

        // With invulnerability cleared, the soldier's strike from 30 px ahead takes 6 health and
        // puts the player in action 5.
        game.invulnerable = false;
        int health = player.health;
        enemy.posX = player.posX + 30;
        enemy.posY = player.posY;
        enemy.setAction(14);
        Host.waitFor("the enemy's strike", () -> player.health < health);
        assertEquals(health - 6, player.health);
        assertEquals(5, player.actionId);
    }
}
