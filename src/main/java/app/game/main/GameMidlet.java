package app.game.main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The program's MIDlet: it makes the canvas, shows it and starts the game loop.
 */
public final class GameMidlet extends MIDlet {
    public static GameMidlet instance;
    private GameCanvas canvas;

    public GameMidlet() {
        instance = this;
    }

    protected void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas();
            GameCanvas.showLoading();
        }
        Display.getDisplay(this).setCurrent(canvas);
        canvas.start();
    }

    protected void pauseApp() {
        canvas.stop();
    }

    protected void destroyApp(boolean unconditional) {
        canvas.stop();
    }
}
