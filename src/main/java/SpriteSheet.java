import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One image with its animation sequences and frame rects, as DataLoader read them. A frame's
 * region of the image is drawn so that the image's origin point lands on the draw point; with
 * transform 2 (Sprite.TRANS_MIRROR) it is flipped around the draw point's x, as Actor.updateBoxes
 * flips the boxes around posX.
 */
public class SpriteSheet {
    Image image;
    int originX, originY;
    // 每个动作的帧序列
    short[][] frameSequences;
    // 每帧的图块区域、身体矩形和攻击矩形
    short[][] frameRects;

    public SpriteSheet(DataLoader loader, int imageIndex) {
        image = loader.getImage(imageIndex);
        originX = loader.originX;
        originY = loader.originY;
        frameSequences = loader.sequences;
        frameRects = loader.frames;
    }

    public void drawFrame(int x, int y, int frameId, int transform, Graphics g) {
        short[] rect = frameRects[frameId];
        int left = x + rect[0] - originX;
        if (transform == Sprite.TRANS_MIRROR) {
            left = x - (rect[0] + rect[2] - originX);
        }
        g.drawRegion(image, rect[0], rect[1], rect[2], rect[3], transform, left,
                y + rect[1] - originY, Graphics.TOP | Graphics.LEFT);
    }

    public void drawFrame(int x, int y, int sequence, int index, int transform, Graphics g) {
        drawFrame(x, y, frameSequences[sequence][index], transform, g);
    }
}
