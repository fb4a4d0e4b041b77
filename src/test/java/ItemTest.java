/*
 * Places items and breakables under or beside the player in one shared chapter 0 stage 0 and
 * checks what a fire press does with them. The tests share one game, so leftovers such as a
 * dropped weapon, the enemy or a crate's drop are removed. Each press waits for the player to
 * stand idle first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 9: pickups, weapons and their charges, breakables, and lives bought with coins. */
public class ItemTest {
    static GameCanvas game;
    static Actor player;

    @BeforeClass
    public static void play() {
        game = Host.play(0, 0);
        Host.clearEnemiesAndItems();
        game.frameDelay = 80L;
        player = game.player;
    }

    /** An item resting under the player, as a breakable's drop rests (hopCounter 12). */
    static Actor item(int type) {
        // Index 6 makes this kind 3, the loose-item kind Host clears; index 4 is the item type:
        // 12, 20 and 16 below.
        Actor item = Host.spawn(new int[]{2, 0, 0, 0, type, 0, 3, 0, 0, 0, 0}, player.posX,
                player.posY);
        item.hopCounter = 12;
        return item;
    }

    static Actor find(int kind, int actionId) {
        for (int index = 0; index < game.activeSprites.size(); index++) {
            Actor actor = (Actor) game.activeSprites.elementAt(index);
            if (actor.kind == kind && actor.actionId == actionId) {
                return actor;
            }
        }
        return null;
    }

    /**
     * stance is the action expected after pickup: 1 while a weapon is held, 0 otherwise.
     */
    static void pickUp(Actor item, int stance) {
        Host.waitFor("idle", () -> player.actionId == 0 || player.actionId == 1);
        Host.key(GameCanvas.KEY_FIRE);
        assertFalse("picked up", game.activeSprites.contains(item));
        Host.waitFor("the stance after the pickup", () -> player.actionId == stance);
    }

    @Test
    public void healthAndCoinsArePickedUpWithFire() {
        player.health = 50;
        // A health item adds 40, so 50 becomes 90, and a second one is capped at 100 instead of
        // 130.
        pickUp(item(12), 0);
        assertEquals(90, player.health);
        pickUp(item(12), 0);
        assertEquals("health stops at the full bar", 100, player.health);
        int coins = game.coins;
        pickUp(item(20), 0);
        assertEquals(coins + 200, game.coins);
    }

    @Test
    public void aWeaponSpendsChargesAndIsDroppedWhenThePlayerIsHit() {
        // Type 16 gives a weapon with 3 charges; each fire swings it as action 20 and spends one.
        pickUp(item(16), 1);
        assertEquals(3, game.heldWeapon.charges);
        Host.key(GameCanvas.KEY_FIRE);
        assertEquals(20, player.actionId);
        Host.waitFor("the swing to end", () -> player.actionId == 1);
        assertEquals(2, game.heldWeapon.charges);

        game.invulnerable = false;
        Actor enemy = Host.spawn(FightTest.SOLDIER, player.posX + 30, player.posY);
        // The soldier's hit makes the player drop the weapon back onto the map as a kind 3 sprite
        // that keeps its charges.
        enemy.setAction(14);
        Host.waitFor("the drop", () -> game.heldWeapon == null);
        Host.waitFor("idle", () -> player.actionId == 0);
        assertEquals("the weapon keeps its charges", 2, find(3, 16).charges);
        game.activeSprites.removeElement(find(3, 16));
        game.activeSprites.removeElement(enemy);
    }

    @Test
    public void aBreakableBreaksAndDropsWhatItHolds() {
        Host.waitFor("idle", () -> player.actionId == 0);
        player.setFacing(1);
        Actor crate = Host.spawn(new int[]{2, 0, 0, 0, 3, 0, 11, 121, 1, 0, 0},
                player.posX + 30, player.posY);
        Host.key(GameCanvas.KEY_FIRE);
        Host.waitFor("the crate to break", () -> crate.actionId == 4);
        Host.waitFor("the debris to clear", () -> !game.activeSprites.contains(crate));
        Actor drop = find(3, 21);
        // The drop snaps to the 16 px grid: a crate at x 245 drops at 240.
        assertEquals(crate.posX / 16 * 16, drop.posX);
        game.activeSprites.removeElement(drop);
    }

    @Test
    public void everyFiveThousandCoinsBuyALife() {
        int lives = game.lives;
        // 5300 coins buy one life and leave 300, on a later frame.
        game.coins = 5300;
        Host.waitFor("a life", () -> game.lives == lives + 1);
        assertEquals(300, game.coins);
    }
}
