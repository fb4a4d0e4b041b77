/*
 * Runs the title screen as a small state machine driven by the state field. At -1 it shows the
 * animated menu with the current selection; 2 is the network-exit prompt, 4 the help panel, 5 the
 * credits panel, 6 the exit prompt and 7 a full-screen image. handleKey moves between states and
 * changes menuIndex, scrollIndex and subState. paint draws the current state and also steps the
 * animations, such as the zoom of the help and credits boxes. Both texts are wrapped into
 * TextPanels once, in the constructor.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HelpScreen {
    // 帮助编辑
    TextPanel helpPanel;

    // 游戏或开发商信息编辑
    TextPanel creditsPanel;
    // 更多游戏图片
    Image moreGameImage;

    // 帮助
    String helpString = "【按键操作】"
            + "/2键或上键：向上"
            + "/8键或下键：向下"
            + "/4键或左键：向左"
            + "/6键或右键：向右"
            + "/5键或确定键：确定和攻击"
            + "/0键：必杀/左软键：系统菜单"
            + "/右软键：返回"
            + "/金钱作用：每5000金可增加一条生命"
            + "/返回主菜单自动保存进度";

    // 游戏或开发商信息
    String creditsString = "代理发行商："
            + "/星河示例数码娱"
            + "/乐传媒股份公司"
            + "/开发商：青木坊 "
            + "/版本：1.0"
            + "/客服电话：/000-00000000"
            + "/客服邮箱：/service@"
            + "/games.example"
            + "/青木坊为大刀之"
            + "/孤单英雄的软件"
            + "/著作权人，青木坊"
            + "/授权星河示例数"
            + "/码在中国大陆从"
            + "/事本游戏的商业"
            + "/运营星河示例数"
            + "/码同时负责处理"
            + "/本游戏运营的相"
            + "/关客户服务及技"
            + "/术支持/";

    // 菜单精灵
    SpriteSheet sprites;

    // 指向父级的指针
    MainMIDlet midlet;


    // ////////////////////////////////////////////////////////////
    // 当前动画或动作的ID
    int animIndex;
    // 动作帧
    int frameIndex = 0;
    // 动作状态
    int state = -1;

    // 选择的主菜单索引
    int menuIndex;

    // 菜单选择到动作文本的状态
    int subState = 0;
    // 备用标记
    int spareCounter = 0;
    // 缩放倍数
    int zoom;
    // 滚动页数
    int scrollIndex;
    // 转场标记
    boolean pendingFlag;
    // 音乐是否更换
    boolean musicChanged;

    /**
     * Both panels are laid out once here at fixed widths: help at screenWidth - 20 and credits 20
     * px narrower at screenWidth - 40.
     */
    public HelpScreen(SpriteSheet sprites, MainMIDlet midlet) {
        this.midlet = midlet;
        this.sprites = sprites;
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        helpPanel = new TextPanel(font);
        helpPanel.setText(helpString, GameCanvas.screenWidth - 20, 0);

        creditsPanel = new TextPanel(font);
        creditsPanel.setText(creditsString, GameCanvas.screenWidth - 40, 0);
    }

    public void paint(Graphics g) {
        switch (state) {
        // Draws animation 0 at frameIndex, overlay 3, then the menu strip: action 1 when muted and
        // 2 otherwise. menuIndex is the frame, so each selection has its own picture.
        case -1:
            // 背景
            sprites.drawFrame(GameCanvas.screenCenterX, GameCanvas.screenCenterY
                    - 30, 0, frameIndex, 0, g);
            sprites.drawFrame(GameCanvas.screenCenterX, GameCanvas.screenCenterY
                    - 30, 3, 0, 0, g);

            frameIndex++;
            // The wrap length comes from animIndex while the frame drawn is from action 0; both
            // point at the same sequence while animIndex holds its default 0.
            if (frameIndex >= sprites.frameSequences[animIndex].length) {
                frameIndex = 0;
            }
            if (GameCanvas.soundMuted) {
                sprites.drawFrame(GameCanvas.screenCenterX, GameCanvas.screenCenterY
                        - 30, 1, menuIndex, 0, g);
            } else {
                sprites.drawFrame(GameCanvas.screenCenterX, GameCanvas.screenCenterY
                        - 30, 2, menuIndex, 0, g);
            }
            break;
        case 2:
            g.setColor(0);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            g.setColor(0xffffff);
            g.drawString("连接网络", (GameCanvas.screenCenterX - 30),
                    (GameCanvas.screenCenterY - 8), 0);
            g.drawString("并退出游戏？", (GameCanvas.screenCenterX - 40),
                    (GameCanvas.screenCenterY - 8 + 30), 0);
            g.drawString("否", 0, GameCanvas.screenHeight - 4, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString("是", GameCanvas.screenWidth, GameCanvas.screenHeight - 4,
                    Graphics.BOTTOM | Graphics.RIGHT);
            break;
        case 4: // 帮助
            g.setColor(0);
            // The clip and the outline both scale with zoom/12. At zoom 12 on a 320x240 screen the
            // box is x 10, y 40, 300x160. That is exactly the translucent rect below, so the fill
            // appears to grow with the box. Multiplying before dividing keeps the integer steps
            // from rounding down to 0.
            g.setClip(GameCanvas.screenCenterX
                    - ((GameCanvas.screenWidth / 2 - 30) * zoom / 12) - 20,
                    GameCanvas.screenCenterY
                            - ((GameCanvas.screenHeight / 2 - 40) * zoom / 12),
                    ((GameCanvas.screenWidth / 2 - 30) * zoom / 6) + 40,
                    ((GameCanvas.screenHeight / 2 - 40) * zoom / 6));
            // 画半透明矩形底图
            GfxUtil.fillTranslucent(g, 10, 40, GameCanvas.screenWidth - 60 + 40,
                    GameCanvas.screenHeight - 80, 0xcc000000);
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            g.setColor(0xfbfee2);
            // 描绘外框
            g.drawRect(GameCanvas.screenCenterX
                    - ((GameCanvas.screenWidth / 2 - 30) * zoom / 12) - 20,
                    GameCanvas.screenCenterY
                            - ((GameCanvas.screenHeight / 2 - 40) * zoom / 12),
                    ((GameCanvas.screenWidth / 2 - 30) * zoom / 6) + 40,
                    ((GameCanvas.screenHeight / 2 - 40) * zoom / 6));
            // Opening adds 2 per paint, so zoom goes 0, 2, ... 12 over six frames before text is
            // shown.
            if (subState == 0) { // 展开对话框
                zoom += 2;
                if (zoom >= 12) {
                    subState = 1;
                }
            } else if (subState == 1) {
                g.drawString("返回", GameCanvas.screenWidth, GameCanvas.screenHeight - 4,
                        Graphics.BOTTOM | Graphics.RIGHT);
                sprites.drawFrame(GameCanvas.screenCenterX - 10, GameCanvas.screenCenterY
                        - 218 + 40, 5, 0, g);
                // 绘制帮助内容 
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                // Each scroll step moves the text up 20 px; scrollIndex is limited to 0 to 3 for
                // help by handleKey.
                helpPanel.drawText(g, GameCanvas.screenWidth / 2, 60 - scrollIndex * 20, 20, 60,
                        GameCanvas.screenHeight - 120, 1);
                // 绘制按钮
                g.setColor(0xff);
                // At the last page only the up label shows, at page 0 only the down label, and
                // both show in between.
                if (scrollIndex == 3) {
                    g.drawString("上翻", 20, GameCanvas.screenHeight - 24, 0);
                } else if (scrollIndex == 0) {
                    g.drawString("下翻", GameCanvas.screenWidth - 100, GameCanvas.screenHeight
                            - 24, 0);
                } else {
                    g.drawString("上翻", 20, GameCanvas.screenHeight - 24, 0);
                    g.drawString("下翻", GameCanvas.screenWidth - 100, GameCanvas.screenHeight
                            - 24, 0);
                }
            } else if (subState == 2) {
                // Closing steps back 1 per paint, twice as slow as opening; the menu returns only
                // after zoom drops below 0, and zoom is then reset to 0 for the next opening.
                zoom--;
                if (zoom < 0) {
                    zoom = 0;
                    subState = 0;
                    state = -1;
                }
            }
            break;
        // Same box animation and close sequence as help, with the credits panel and sprite action
        // 6.
        case 5: // 开发商信息
            g.setColor(0);
            g.setClip(GameCanvas.screenCenterX
                    - ((GameCanvas.screenWidth / 2 - 30) * zoom / 12) - 20,
                    GameCanvas.screenCenterY
                            - ((GameCanvas.screenHeight / 2 - 40) * zoom / 12),
                    ((GameCanvas.screenWidth / 2 - 30) * zoom / 6) + 40,
                    ((GameCanvas.screenHeight / 2 - 40) * zoom / 6));
            // 画半透明矩形底图
            GfxUtil.fillTranslucent(g, 10, 40, GameCanvas.screenWidth - 60 + 40,
                    GameCanvas.screenHeight - 80, 0xcc000000);
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            g.setColor(0xfbfee2);
            // 描绘外框
            g.drawRect(GameCanvas.screenCenterX
                    - ((GameCanvas.screenWidth / 2 - 30) * zoom / 12) - 20,
                    GameCanvas.screenCenterY
                            - ((GameCanvas.screenHeight / 2 - 40) * zoom / 12),
                    ((GameCanvas.screenWidth / 2 - 30) * zoom / 6) + 40,
                    ((GameCanvas.screenHeight / 2 - 40) * zoom / 6));
            if (subState == 0) { // 展开对话框
                zoom += 2;
                if (zoom >= 12) {
                    subState = 1;
                }
            } else if (subState == 1) {
                g.drawString("返回", GameCanvas.screenWidth, GameCanvas.screenHeight - 4,
                        Graphics.BOTTOM | Graphics.RIGHT);
                // 绘制开发商信息内容
                sprites.drawFrame(GameCanvas.screenCenterX - 10, GameCanvas.screenCenterY
                        - 218 + 40, 6, 0, g);
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                creditsPanel.drawText(g, GameCanvas.screenCenterX,
                                60 - scrollIndex * 20, 20, 60,
                                GameCanvas.screenHeight - 120, 1);
                // 绘制按钮
                g.setColor(0xff);
                // 15 must stay equal to the credits limit in handleKey, or the up and down labels
                // will not match the real scroll range.
                if (scrollIndex == 15) {
                    g.drawString("上翻", 20, GameCanvas.screenHeight - 24, 0);
                } else if (scrollIndex == 0) {
                    g.drawString("下翻", GameCanvas.screenWidth - 100, GameCanvas.screenHeight
                            - 24, 0);
                } else {
                    g.drawString("上翻", 20, GameCanvas.screenHeight - 24, 0);
                    g.drawString("下翻", GameCanvas.screenWidth - 100, GameCanvas.screenHeight
                            - 24, 0);
                }
            } else if (subState == 2) {
                zoom--;
                if (zoom < 0) {
                    zoom = 0;
                    subState = 0;
                    state = -1;
                }
            }
            break;
        case 6: // 退出
            g.setColor(0);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            g.setColor(0xffffff);
            g.drawString("确认退出", (GameCanvas.screenCenterX - 30),
                    (GameCanvas.screenCenterY - 8), 0);
            g.drawString("否", 0, GameCanvas.screenHeight - 4, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString("是", GameCanvas.screenWidth, GameCanvas.screenHeight - 4,
                    Graphics.BOTTOM | Graphics.RIGHT);
            break;
        case 7: // 更多游戏
            // The image is drawn at the origin with no other content; handleKey loads it before
            // switching to this state.
            g.drawImage(moreGameImage, 0, 0, 0);
            break;
        default:
            break;
        }

    }

    public void handleKey(int keyCode) {

        switch (state) {
        case -1: // 主菜单
            // menuIndex wraps over seven entries, 0 to 6, in both directions.
            if (keyCode == Canvas.KEY_NUM2 || keyCode == GameCanvas.KEY_UP
                    || keyCode == GameCanvas.KEY_ALT_UP) { // 方向键上
                menuIndex--;
                if (menuIndex < 0) {
                    menuIndex = 6;
                }
            } else if (keyCode == Canvas.KEY_NUM8 || keyCode == GameCanvas.KEY_DOWN
                    || keyCode == GameCanvas.KEY_ALT_DOWN) { // 方向键下
                menuIndex++;
                if (menuIndex > 6) {
                    menuIndex = 0;
                }
            } else if (keyCode == Canvas.KEY_NUM5 || keyCode == GameCanvas.KEY_FIRE
                    || keyCode == GameCanvas.KEY_ALT_FIRE) { // OK键
                // Entry 3 only toggles mute and sets musicChanged; nothing in this class reads
                // that flag back.
                if (menuIndex == 3) {
                    GameCanvas.soundMuted = !GameCanvas.soundMuted;
                    musicChanged = true;
                } else {
                    // Every other entry becomes the state number directly, so the menu order must
                    // match the state values handled above.
                    state = menuIndex;
                }
            }
            break;
        case 2: // 联网退出
            // Left returns to the menu. Right opens the web page and then exits; exitApp runs even
            // when the request throws.
            if (keyCode == GameCanvas.KEY_SOFT_LEFT) { // 左软键
                state = -1;
            } else if (keyCode == GameCanvas.KEY_SOFT_RIGHT) { // 右软键
                try {
                    midlet.platformRequest("http://games.example");
                } catch (ConnectionNotFoundException e) {
                    e.printStackTrace();
                }
                midlet.exitApp();
            }
            break;
        case 4: // 帮助
        case 5: // 开发商信息
            // The back key works only once the box is fully open; it starts the close and resets
            // the scroll so the next opening begins at the top.
            if (subState == 1) {
                if (keyCode == GameCanvas.KEY_SOFT_RIGHT) { // 右软键
                    subState = 2;
                    scrollIndex = 0;
                }
            }
            // Scrolling responds during opening and closing too, with the clamp chosen by state: 3
            // for help, 15 for credits.
            if (keyCode == GameCanvas.KEY_DOWN || keyCode == Canvas.KEY_NUM8
                    || keyCode == GameCanvas.KEY_ALT_DOWN) {
                // 下 按钮
                scrollIndex++;
                if (state == 4) {
                    if (scrollIndex > 3) {
                        scrollIndex = 3;
                    }
                } else if (state == 5) {
                    if (scrollIndex > 15) {
                        scrollIndex = 15;
                    }
                }
            } else if (keyCode == GameCanvas.KEY_UP || keyCode == Canvas.KEY_NUM2
                    || keyCode == GameCanvas.KEY_ALT_UP) {
                // 上 按钮
                scrollIndex--;
                if (scrollIndex < 0) {
                    scrollIndex = 0;
                }
            }
            break;
        case 6: // 退出游戏
            // Confirming the exit does not quit here; it loads the full-screen image and switches
            // to state 7, and the image is loaded again each time.
            if (keyCode == GameCanvas.KEY_SOFT_RIGHT) { // 右软键
                moreGameImage = GfxUtil.loadImage("/other/moreGame.png");
                state = 7;
            } else if (keyCode == GameCanvas.KEY_SOFT_LEFT) { // 左软键
                state = -1;
            }
            break;
        case 7: // 更多游戏
            // Left opens the web page and then exits, and right exits directly; no key returns to
            // the menu.
            if (keyCode == GameCanvas.KEY_SOFT_LEFT) { // 左软键
                try {
                    midlet.platformRequest("http://games.example");
                } catch (ConnectionNotFoundException e) {
                    e.printStackTrace();
                }
                midlet.exitApp();
            } else if (keyCode == GameCanvas.KEY_SOFT_RIGHT) { // 右软键
                midlet.exitApp();
            }
            break;
        default:
            break;
        }
    }
}
