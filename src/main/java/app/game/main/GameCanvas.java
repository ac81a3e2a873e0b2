package app.game.main;

import app.game.Battle;
import app.game.BitmapFont;
import app.game.Metrics;
import app.game.ScreenElement;
import app.ui.UiStrings;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's one Canvas. Each frame it updates the current screen and then the attached
 * ScreenElements, and paints them in the same order, with the loading indicator on top.
 */
public final class GameCanvas extends Canvas implements Runnable {
    public static final int FRAME_MILLIS = 50;
    /** Key numbers of the soft keys, beside the keypad's 0..9. */
    public static final int KEY_SOFT_LEFT = 10;
    public static final int KEY_SOFT_RIGHT = 11;

    public static GameCanvas instance;
    public static int width;
    public static int height;
    /** 0 is the keypad layout; above 0 a touch layout. */
    public static int screenMode;
    public static BitmapFont mainFont;
    public static BitmapFont smallFont;
    public static BitmapFont largeFont;
    public static Battle currentScreen;
    public static Vector elements = new Vector();
    public static int frame;
    public static int pressX;
    public static int pressY;
    public static boolean pressPending;

    private static boolean loading;
    /** Keys pressed since the last frame, one bit per key number. */
    private static int pressedKeys;
    private boolean running;

    public GameCanvas() {
        setFullScreenMode(true);
        instance = this;
        width = getWidth();
        height = getHeight();
        mainFont = new BitmapFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        smallFont = new BitmapFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        largeFont = new BitmapFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        Metrics.fontHeight = mainFont.getHeight();
    }

    public void start() {
        running = true;
        new Thread(this).start();
    }

    public void stop() {
        running = false;
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            update();
            repaint();
            serviceRepaints();
            long rest = FRAME_MILLIS - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 0 ? rest : 1);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** One frame of game logic. */
    public static synchronized void update() {
        frame++;
        if (currentScreen != null) {
            currentScreen.processInput();
        }
        for (int i = 0; i < elements.size(); i++) {
            ((ScreenElement) elements.elementAt(i)).update();
        }
        pressedKeys = 0;
        pressPending = false;
    }

    public void paint(Graphics g) {
        synchronized (GameCanvas.class) {
            g.setClip(0, 0, width, height);
            g.setColor(0x000000);
            g.fillRect(0, 0, width, height);
            if (currentScreen != null) {
                currentScreen.paint(g);
            }
            for (int i = 0; i < elements.size(); i++) {
                ((ScreenElement) elements.elementAt(i)).draw(g);
            }
            if (loading) {
                int boxHeight = Metrics.fontHeight + 8;
                g.setColor(0x202040);
                g.fillRect(0, (height - boxHeight) / 2, width, boxHeight);
                g.setColor(0xFFFFFF);
                mainFont.drawString(g, UiStrings.waitText, width / 2, (height - Metrics.fontHeight) / 2, 2);
            }
        }
    }

    public static void showLoading() {
        loading = true;
    }

    public static void hideLoading() {
        loading = false;
    }

    public static boolean isLoading() {
        return loading;
    }

    /** Key 0..9 (2/4/6/8/5 also for the direction and fire keys), or a soft key: pressed since the last frame. */
    public static boolean isKeyPressed(int key) {
        return (pressedKeys & (1 << key)) != 0;
    }

    public void keyPressed(int keyCode) {
        int key = -1;
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            key = keyCode - KEY_NUM0;
        } else if (keyCode == -6) {
            key = KEY_SOFT_LEFT;
        } else if (keyCode == -7) {
            key = KEY_SOFT_RIGHT;
        } else {
            switch (getGameAction(keyCode)) {
                case UP: key = 2; break;
                case LEFT: key = 4; break;
                case RIGHT: key = 6; break;
                case DOWN: key = 8; break;
                case FIRE: key = 5; break;
            }
        }
        if (key >= 0) {
            synchronized (GameCanvas.class) {
                pressedKeys |= 1 << key;
            }
        }
    }

    protected void pointerPressed(int x, int y) {
        pressX = x;
        pressY = y;
        pressPending = true;
    }
}
