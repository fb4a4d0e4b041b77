/*
 * Menu and battle characters share one class: each one is built from an int data row, and init
 * turns that row into position, stats and the animation tables taken from game.levelSprites. The
 * game field must therefore be set before init, paint or move is called. Each paint call refreshes
 * the body and hit boxes from the current frame, draws the shadow, any full-screen flash and the
 * sprite, and then steps frameIndex. setAction restarts the animation and clears velocity, and
 * move applies that velocity inside the level bounds. The overlap tests read whatever boxes the
 * last updateBoxes call left behind.
 */
import javax.microedition.lcdui.Graphics;

public class Actor {
    // 演员动画数据
    int[] initData;
    // 演员的X/Y坐标
    int posX, posY;

    // 备用计数器
    int frameDelay;
    // 演员的动作状态
    int actionId;
    // 演员当前朝向
    int facing;
    // 角色种类，0为主角
    int kind;
    // 动画和精灵的索引数据
    int spriteSet;
    // 被击败时给的金钱
    int coinValue;
    // 掉落道具：大于100时掉落种类为其减100的道具
    int dropCode;
    // 血值
    int health;
    // 备用状况
    int spareCase;
    // 血值上限
    int maxHealth;
    // 能量上限
    int maxEnergy;
    // 能量，上限为 maxEnergy
    int energy;
    // 攻击力
    int attackPower;
    // 备用数据
    int spareL;
    // 镜像偏移量
    int mirrorOffset;

    /**
     * Owning canvas; init, paint and move read its sprites, chapter, game state and level edges
     * through it.
     */
    GameCanvas game;
    // 演员的动作帧
    int frameIndex;
    // 阴影颜色
    int shadowColor = 26 << 16 | 20 << 8 | 15;
    // 角色身体矩形数据
    int[] bodyBox = new int[4];
    // 角色攻击矩形数据
    int[] hitBox = new int[4];
    // 定义角色速度
    int deltaX, deltaY;
    // 备用数据
    int spareLong;
    /**
     * Indexed by actionId; each entry lists the frame ids of that action in play order.
     */
    short[][] frameSequences;
    /**
     * Indexed by frame id; updateBoxes reads elements 4 to 7 as the body rect and 8 to 11 as the
     * hit rect.
     */
    short[][] frameRects;
    /**
     * Cleared by setAction so each new action starts unflagged.
     */
    boolean hitFlag;
    // 角色暂停状态
    boolean paused;
    // 击退方向，0向左，1向右
    int knockDirection;
    // 动画是否播放完毕
    boolean animDone;
    // 备用标记
    int spareG;
    // 受击火花的帧
    int sparkFrame;
    /**
     * Reset to 0 by setAction along with sparkFrame.
     */
    int frameCounter;
    // 道具落地的计数
    int hopCounter;
    // 武器剩余的使用次数
    int charges;
    /**
     * Frame counter for the chapter 2 overlay in paint; it wraps on its own and setAction does not
     * reset it.
     */
    int attackFrame;

    public Actor(int[] initData) {
        // Only the row is stored here; no field is set from it until init runs.
        this.initData = initData;
    }

    /**
     * Row layout: 0 sprite set, 1 and 2 position in 16 px units (3 becomes 48), 4 action, 5
     * facing, 6 kind, 7 drop code, 8 health, 9 attack power, 10 coin value. Index 3 is not read.
     * The health is also kept in maxHealth.
     */
    public void init() {
        spriteSet = initData[0];
        posX = initData[1] * 16;
        posY = initData[2] * 16;
        actionId = initData[4];
        facing = initData[5];

        kind = initData[6];
        dropCode = initData[7];

        health = initData[8];
        maxHealth = initData[8];

        attackPower = initData[9];

        coinValue = initData[10];

        // Same mapping as setFacing: facing 0 draws mirrored with offset 2, any other facing draws
        // unmirrored with offset 0.
        mirrorOffset = facing == 0 ? 2 : 0;
        // Reads game, so the owner must assign game before calling init.
        frameSequences = game.levelSprites[spriteSet].frameSequences;
        frameRects = game.levelSprites[spriteSet].frameRects;
    }

    public void paint(Graphics g) {
        // Boxes are refreshed first so the shadow and later collision tests use the frame about to
        // be drawn.
        updateBoxes();
        // Kinds 3 and 7 are drawn without a ground shadow.
        if (kind != 7 && kind != 3) {
            drawShadow(g);
        }
        // 设置场景动画的跳闪效果
        if (kind == 0 && (actionId == 21 || actionId == 32)) {
            // Frames 0 and 2 fill the screen black and frame 1 fills it white. This runs before
            // the sprite is drawn, so the character stays on top of the fill.
            if (frameIndex == 0 || frameIndex == 2) {
                g.setColor(0);
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                // 画屏幕亮度
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            } else if (frameIndex == 1) {
                g.setColor(0xffffff);
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                // 画屏幕亮度
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            }
        }
        if (game.chapter == 1 && kind == 1 && actionId == 16) {
            // From frame 18 to frame 32 the pattern is two black frames then one white frame,
            // repeated five times. No clip is set here because kind 1 has just drawn a shadow, and
            // drawShadow already set the clip to the full screen.
            if (frameIndex == 18 || frameIndex == 19 || frameIndex == 21
                    || frameIndex == 22 || frameIndex == 24 || frameIndex == 25
                    || frameIndex == 27 || frameIndex == 28 || frameIndex == 30
                    || frameIndex == 31) {
                g.setColor(0);
                // 画屏幕亮度
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            } else if (frameIndex == 20 || frameIndex == 23 || frameIndex == 26
                    || frameIndex == 29 || frameIndex == 32) {
                g.setColor(0xffffff);
                // 画屏幕亮度
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            }
        }
        if (game.chapter == 2 && kind == 1) { // 叠加绘制动作3的动画
            // This overlay uses its own counter, attackFrame, is drawn 30 px lower, and advances
            // even while the pause menu is open.
            game.levelSprites[spriteSet].drawFrame(
                    (this.posX - GameCanvas.cameraX),
                    (this.posY - GameCanvas.cameraY + 30), 3, attackFrame,
                    mirrorOffset, g);
            attackFrame++;
            if (attackFrame >= frameSequences[3].length) {
                attackFrame = 0;
            }
        }
        if ((game.chapter == 3 || game.chapter == 4) && kind == 1
                && actionId == 6) {
            // The flash runs only once health has reached 0 or below.
            if (health <= 0) {
                // 闪黑光
                if (frameIndex == 0 || frameIndex == 2) {
                    g.setColor(0);
                    g.setClip(0, 0, GameCanvas.screenWidth,
                            GameCanvas.screenHeight);
                    // 画屏幕亮度
                    g.fillRect(0, 0, GameCanvas.screenWidth,
                            GameCanvas.screenHeight);
                } else if (frameIndex == 1) {
                    g.setColor(0xffffff);
                    g.setClip(0, 0, GameCanvas.screenWidth,
                            GameCanvas.screenHeight);
                    // 画屏幕亮度
                    g.fillRect(0, 0, GameCanvas.screenWidth,
                            GameCanvas.screenHeight);
                }

            }
        }

        // 画角色
        game.levelSprites[spriteSet].drawFrame(posX - GameCanvas.cameraX,
                posY - GameCanvas.cameraY, actionId, frameIndex,
                mirrorOffset, g);
        // While the pause menu is open the frame does not advance, which freezes the animation.
        // animDone is set on wrap and cleared only by setAction.
        if (game.gameState != GameCanvas.STATE_PAUSE_MENU) {
            frameIndex++;
            // Example: with a 4-frame sequence, frames 0 to 3 are drawn, then frameIndex reaches
            // 4, animDone is set and frameIndex goes back to 0.
            if (frameIndex >= frameSequences[actionId].length) {
                animDone = true;
                frameIndex = 0;
            }
        }
    }

    // 路面阴影
    public void drawShadow(Graphics g) {
        // Called again because drawShadow can be used without paint; the ellipse fills the body
        // box in screen coordinates.
        updateBoxes();
        int shadowX = this.bodyBox[0];
        int shadowY = this.bodyBox[1];
        int shadowHeight = this.bodyBox[3] - this.bodyBox[1];
        int shadowWidth = this.bodyBox[2] - this.bodyBox[0];
        // A body box only 0 to 3 px tall still gets a 4 px tall ellipse, so the shadow never
        // vanishes.
        if (shadowHeight < 4) {
            shadowHeight = 4;
        }
        g.setColor(shadowColor);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.fillArc(shadowX - GameCanvas.cameraX, shadowY - GameCanvas.cameraY, shadowWidth,
                shadowHeight, 0, 360);
    }

    // 变更状态
    public void setAction(int actionId) {
        // This restarts the animation and stops motion. For kind 0 only, some actions also set
        // attackPower: 13 to 16 give 6, 21 and 26 give 12, 20 gives 18, 12 gives 30. Other actions
        // leave attackPower as it was.
        this.actionId = actionId;
        // 初始模式动作
        frameIndex = 0;
        // 初始加速度数据
        deltaX = 0;
        deltaY = 0;
        // 初始动作播放标记
        animDone = false;
        // Per-action hit state starts fresh so a new attack can register again.
        sparkFrame = 0;
        frameCounter = 0;
        hitFlag = false;
        if (kind == 0) {
            if (this.actionId == 13 || this.actionId == 14
                    || this.actionId == 15 || this.actionId == 16) {
                attackPower = 6;
            } else if (this.actionId == 26) {
                attackPower = 12;
            } else if (this.actionId == 20) {
                attackPower = 18;
            } else if (this.actionId == 12) {
                attackPower = 30;
            } else if (this.actionId == 21) {
                attackPower = 12;
            }
        }
    }

    // 设置主角身体矩形范围
    public void updateBoxes() {
        // Precondition: frameIndex must be valid for actionId. setAction and the wrap in paint
        // keep it in range; setting actionId directly without resetting frameIndex could index
        // past the sequence.
        short frame = frameSequences[actionId][frameIndex];
        // 设置主角身体范围
        if (frameRects[frame].length > 4) {
            // When mirrored, the rect flips around posX and keeps its width. Example: rect x 4 to
            // 10 at posX 100 gives 104 to 110 normally and 90 to 96 mirrored.
            if (mirrorOffset == 2) {
                bodyBox[0] = posX - (frameRects[frame][6]);
            } else {
                bodyBox[0] = posX + frameRects[frame][4];
            }
            bodyBox[1] = posY + frameRects[frame][5];
            bodyBox[2] = bodyBox[0]
                    + (frameRects[frame][6] - frameRects[frame][4]);
            bodyBox[3] = bodyBox[1]
                    + (frameRects[frame][7] - frameRects[frame][5]);
        } else { // 没有定义矩形则清0
            for (int i = 0; i < bodyBox.length; i++) {
                bodyBox[i] = 0;
            }
        }

        // 设置主角攻击范围
        if (frameRects[frame].length > 8) {
            if (mirrorOffset == 2) {
                hitBox[0] = posX - (frameRects[frame][10]);
            } else {
                hitBox[0] = posX + frameRects[frame][8];
            }
            hitBox[1] = posY + frameRects[frame][9];
            hitBox[2] = hitBox[0]
                    + (frameRects[frame][10] - frameRects[frame][8]);
            hitBox[3] = hitBox[1]
                    + (frameRects[frame][11] - frameRects[frame][9]);

        } else { // 没有定义矩形则清0
            for (int i = 0; i < hitBox.length; i++) {
                hitBox[i] = 0;
            }
        }

    }

    // 设置朝向
    public void setFacing(int facing) {
        this.facing = facing;
        if (this.facing == 0) {
            mirrorOffset = 2;
        } else {
            mirrorOffset = 0;
        }
    }

    // 设置加速度
    public void setVelocity(int deltaX, int deltaY) {
        this.deltaX = deltaX;
        this.deltaY = deltaY;
    }

    // 主角运动范围
    public void move() {
        posX = posX + deltaX;
        posY = posY + deltaY;
        // X stays within 20 px inside levelLeft and levelRight, applied after the velocity step.
        if (posX < game.levelLeft + 20) {
            posX = game.levelLeft + 20;
        } else if (posX > game.levelRight - 20) {
            posX = game.levelRight - 20;
        }

        // Y is limited to 10 to 120 in every chapter except 5, which uses 32 to 240.
        if (game.chapter != 5) {
            if (posY < 10) {
                posY = 10;
            } else if (posY > 120) {
                posY = 120;
            }
        } else {
            if (posY < 32) {
                posY = 32;
            } else if (posY > 240) {
                posY = 240;
            }
        }
    }

    // 矩形碰撞测试方法
    protected boolean overlaps(int left1, int top1, int right1, int bottom1, int left2, int top2,
                               int right2, int bottom2) {
        // Comparisons are strict, so boxes that only touch do not count. Example: right1 = 10 and
        // left2 = 10 is no overlap.
        return left2 < right1 && top2 < bottom1 && right2 > left1 && bottom2 > top1;
    }

    // 攻击矩形与其它角色身体矩形碰撞测试
    public boolean hitsHitBox(Actor p) {
        // Tests this actor's attack box against the other's body box; both boxes come from their
        // owners' last updateBoxes call.
        return overlaps(hitBox[0], hitBox[1], hitBox[2], hitBox[3],
                p.bodyBox[0], p.bodyBox[1], p.bodyBox[2], p.bodyBox[3]);
    }

    // 角色与角色碰撞测试

    public boolean collidesBody(Actor p) {
        // Body-to-body test, using the same overlap rule as the attack test.
        return overlaps(bodyBox[0], bodyBox[1], bodyBox[2], bodyBox[3],
                p.bodyBox[0], p.bodyBox[1], p.bodyBox[2], p.bodyBox[3]);
    }

}
