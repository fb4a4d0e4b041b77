import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The game's MIDlet: creates the GameCanvas once and shows it on the display.
 */
public class MainMIDlet extends MIDlet {
    GameCanvas canvas;

    protected void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    /**
     * Stops the frame loop in GameCanvas.run.
     */
    protected void destroyApp(boolean unconditional) {
        GameCanvas.exiting = true;
    }

    // 退出游戏
    public void exitApp() {
        destroyApp(true);
        notifyDestroyed();
    }
}
