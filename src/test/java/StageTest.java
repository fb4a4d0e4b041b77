/*
 * Plays chapter 0 stage 0 with enemies cleared and checks scrolling limits and stage changes. Each
 * mapTable row gives a substage's left edge, right edge and event count at indices 0, 1 and 2.
 * Setting eventIndex to that count is enough to open the next substage, or, on the last row, to
 * start the wipe.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Job 10 and the level map: the camera follows the player to the map's edge, kill targets open
 * the next substage, and the last one sets off the wipe that loads the next stage.
 */
public class StageTest {
    @Test
    public void killTargetsOpenTheMapAndTheWipeLoadsTheNextStage() {
        GameCanvas game = Host.play(0, 0);
        Host.clearEnemiesAndItems();
        int[][] bounds = GameStageData.mapTable[0][0];
        assertEquals(bounds[0][1], game.levelRight);
        Host.hold(GameCanvas.KEY_RIGHT, 1500);
        // The camera's left x stops at the right edge less the 320 px screen width.
        assertEquals("the camera stops at the substage's edge", bounds[0][1] - 320, GameCanvas.cameraX);
        assertTrue(game.player.posX > game.levelRight - 40);
        assertEquals(0, game.substage);

        game.eventIndex = bounds[0][2];
        Host.waitFor("the next substage", () -> game.substage == 1);
        assertEquals(bounds[1][0], game.levelLeft);
        assertEquals(game.level.levelWidth, game.levelRight);
        assertTrue(game.level.levelWidth > bounds[0][1]);
        Host.hold(GameCanvas.KEY_RIGHT, 2500);
        assertEquals("the camera stops at the map's edge", game.level.levelWidth - 320, GameCanvas.cameraX);
        // Draws the level layer into an off-screen 320×240 image and checks that a pixel near the
        // bottom left is not white.
        Image frame = Image.createImage(320, 240);
        Graphics g = frame.getGraphics();
        game.level.drawLayer(g);
        int[] pixel = new int[1];
        frame.getRGB(pixel, 0, 1, 10, 230, 1, 1);
        assertTrue("the map is drawn under the camera", (pixel[0] & 0xffffff) != 0xffffff);

        game.eventIndex = bounds[1][2];
        Host.waitFor("the wipe", () -> game.wipeActive);
        Host.waitFor("the next stage", () -> game.stage == 1 && game.gameState == GameCanvas.STATE_LOADING);
        Host.waitFor("play", () -> game.gameState == GameCanvas.STATE_PLAYING);
        assertEquals(0, game.substage);
        assertEquals(0, game.eventIndex);

        // Forcing a wipe from stage 2 ends the chapter: stage goes back to 0 and story page 1
        // opens.
        game.stage = 2;
        game.wipeActive = true;
        Host.waitFor("the story page", () -> game.gameState == GameCanvas.STATE_STORY);
        assertEquals(0, game.stage);
        assertEquals(1, game.storyPage);
    }
}
