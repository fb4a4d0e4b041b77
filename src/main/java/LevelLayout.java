import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One stage's tile map, read from /map/CHAPTER_STAGE (big-endian, as DataInputStream reads it):
 * <pre>
 * short tileSize, columns, rows;
 * then per layer: rows * columns bytes, row by row, each the index of a tile in /map/tiles.png
 * </pre>
 * Tiles sit side by side in tiles.png. The map spans world x 0..levelWidth and y 0..levelHeight;
 * the files are written by src/main/resources/MakeData.java.
 */
public class LevelLayout {
    GameCanvas game;
    int levelWidth, levelHeight;
    int layers, chapter, stage, drawnLayer;
    int tileSize, columns, rows;
    byte[][] tiles;
    Image tileImage;

    /**
     * Reads layers tile layers of the chapter's and stage's map; drawLayer paints drawnLayer.
     */
    public LevelLayout(int layers, int chapter, int stage, int drawnLayer) {
        this.layers = layers;
        this.chapter = chapter;
        this.stage = stage;
        this.drawnLayer = drawnLayer;
    }

    public void init() {
        tileImage = GfxUtil.loadImage("/map/tiles.png");
        try {
            DataInputStream in = new DataInputStream(
                    getClass().getResourceAsStream("/map/" + chapter + "_" + stage));
            tileSize = in.readShort();
            columns = in.readShort();
            rows = in.readShort();
            tiles = new byte[layers][rows * columns];
            for (int layer = 0; layer < layers; layer++) {
                in.readFully(tiles[layer]);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        levelWidth = columns * tileSize;
        levelHeight = rows * tileSize;
    }

    /**
     * Draws the tiles under the camera, GameCanvas.cameraX and cameraY.
     */
    public void drawLayer(Graphics g) {
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        int firstColumn = Math.max(0, GameCanvas.cameraX / tileSize);
        int lastColumn = Math.min(columns - 1, (GameCanvas.cameraX + GameCanvas.screenWidth) / tileSize);
        int firstRow = Math.max(0, GameCanvas.cameraY / tileSize);
        int lastRow = Math.min(rows - 1, (GameCanvas.cameraY + GameCanvas.screenHeight) / tileSize);
        for (int row = firstRow; row <= lastRow; row++) {
            for (int column = firstColumn; column <= lastColumn; column++) {
                int tile = tiles[drawnLayer][row * columns + column];
                g.drawRegion(tileImage, tile * tileSize, 0, tileSize, tileSize, 0,
                        column * tileSize - GameCanvas.cameraX, row * tileSize - GameCanvas.cameraY,
                        Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
