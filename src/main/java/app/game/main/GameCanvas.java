package app.game.main;

import app.game.Battle;
import app.game.BitmapFont;
import app.game.Command;
import app.game.FloatingText;
import app.game.Layout;
import app.game.MessageBox;
import app.game.Metrics;
import app.game.Painter;
import app.game.ScreenElement;
import app.game.ScrollView;
import app.game.Texts;
import app.game.TileRenderer;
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
    /**
     * 50 ms gives 20 frames a second; a frame that runs over still sleeps 1 ms.
     */
    public static final int FRAME_MILLIS = 50;
    /** Key numbers of the soft keys, beside the keypad's 0..9. */
    public static final int KEY_SOFT_LEFT = 10;
    public static final int KEY_SOFT_RIGHT = 11;

    public static GameCanvas instance;
    public static int width;
    public static int height;
    public static int centerX;
    /** The soft-key bar's height, and the top bar's (there is none). */
    public static int commandBarHeight;
    public static int topOffset;
    /** 0 is the keypad layout; above 0 a touch layout. */
    public static int screenMode;
    public static BitmapFont mainFont;
    public static BitmapFont smallFont;
    public static BitmapFont largeFont;
    public static Battle currentScreen;
    public static Painter painter = new Painter();
    /** The list scroller of the current screen. */
    public static ScrollView scroller = new ScrollView();
    /** Paints the cards of the card game. */
    public static TileRenderer tileRenderer = new TileRenderer();
    /** The open popup menu or message; it takes the keys while it is open, and null closes it. */
    public static ScreenElement pendingDialog;
    /** 0 while a table snapshot is being applied, 1 after it was. */
    public static int syncState;
    public static Vector elements = new Vector();
    public static int frame;
    public static int pressX;
    public static int pressY;
    public static boolean pressPending;
    /** The pointer moves while pressed; it was released (a screen that reads tapped clears it). */
    public static boolean dragging;
    public static boolean tapped;
    /** Where floating texts (addFloating) appear. */
    public static int comboX;
    public static int comboY;

    private static boolean loading;
    /** Where the pointer is while it is dragged. */
    private static int dragToX;
    private static int dragToY;
    /** Keys pressed since the last frame, one bit per key number. */
    private static int pressedKeys;
    private boolean running;

    /**
     * Sets the fonts and Metrics.scale before any screen paints; the card sizes read the scale.
     */
    public GameCanvas() {
        setFullScreenMode(true);
        instance = this;
        width = getWidth();
        height = getHeight();
        centerX = width / 2;
        mainFont = new BitmapFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        smallFont = new BitmapFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        largeFont = new BitmapFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        Metrics.fontHeight = mainFont.getHeight();
        // Screens 400 pixels wide or more draw at double size.
        Metrics.scale = width >= 400 ? 2 : 1;
        comboX = centerX;
        comboY = height / 3;
        Layout.smallFontHeight = smallFont.getHeight();
        // Must come after Metrics.fontHeight is set above.
        commandBarHeight = Metrics.fontHeight + 4;
    }

    public void start() {
        running = true;
        // The loop runs on its own thread. stop only clears the flag, so the loop ends after the
        // current frame.
        new Thread(this).start();
    }

    public void stop() {
        running = false;
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            try {
                update();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            repaint();
            // Waits for the paint to finish, so update and paint alternate.
            serviceRepaints();
            // The time left of the 50 ms budget: a 30 ms frame sleeps 20 ms.
            long rest = FRAME_MILLIS - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 0 ? rest : 1);
            } catch (InterruptedException e) {
                // An interrupt ends this loop for good; only start makes a new one.
                return;
            }
        }
    }

    /** One frame of game logic. */
    public static synchronized void update() {
        frame++;
        try {
            // While a dialog is open, the screen and its scroller get no input, but the attached
            // elements still update.
            if (pendingDialog == null && currentScreen != null) {
                if (scroller.enabled) {
                    scroller.update();
                }
                currentScreen.processInput();
            }
            // A copy, as elements detach themselves while they update.
            ScreenElement[] attached = new ScreenElement[elements.size()];
            elements.copyInto(attached);
            for (int i = 0; i < attached.length; i++) {
                attached[i].update();
            }
        } finally {
            // The input of this frame is used up, even where a screen failed on it.
            clearKeys();
            pressPending = false;
        }
    }

    /** Forgets the keys pressed since the last frame. */
    public static void clearKeys() {
        pressedKeys = 0;
    }

    public void paint(Graphics g) {
        synchronized (GameCanvas.class) {
            // The whole screen is cleared each frame, so nothing from the last frame shows.
            g.setClip(0, 0, width, height);
            g.setColor(0x000000);
            g.fillRect(0, 0, width, height);
            if (currentScreen != null) {
                currentScreen.paint(g);
            }
            // Drawn in attach order, so the element attached last is on top; the loading box comes
            // after all of them.
            for (int i = 0; i < elements.size(); i++) {
                ((ScreenElement) elements.elementAt(i)).draw(g);
            }
            if (loading) {
                // A centred band: with a height of 320 and a box 24 high, its top is at 148.
                int boxHeight = Metrics.fontHeight + 8;
                g.setColor(0x202040);
                g.fillRect(0, (height - boxHeight) / 2, width, boxHeight);
                g.setColor(0xFFFFFF);
                mainFont.drawString(g, UiStrings.waitText, width / 2, (height - Metrics.fontHeight) / 2, 2);
            }
        }
    }

    /**
     * The overlays (attached elements, the loading indicator) are drawn by paint after the screen;
     * a screen that calls this before its soft keys gets the whole screen back for them.
     */
    public static void paintOverlays(Graphics g) {
        prepare(g);
    }

    public static void showLoading() {
        loading = true;
    }

    public static void hideLoading() {
        loading = false;
    }

    /** Closes the open popup menu or message. */
    public static void closeDialogs() {
        // Only drops the reference; nothing is called on the dialog.
        pendingDialog = null;
    }

    /** A message that closes by itself after a while, or on a key. */
    public static void showMessage(String text) {
        // The message is attached as an element; this does not set pendingDialog.
        new MessageBox(text, null).attach();
    }

    /** A message that stays until a key closes it; then action runs. */
    public static void showAlert(String text, Command action) {
        new MessageBox(text, action).attach();
    }

    /** An amount with a dot between each group of three digits: 1234567 is "1.234.567". */
    public static String formatNumber(int amount) {
        StringBuffer s = new StringBuffer(String.valueOf(Math.abs(amount)));
        // Dots go in from the right every three digits, and i > 0 keeps one off the front: 123456
        // gives "123.456".
        for (int i = s.length() - 3; i > 0; i -= 3) {
            s.insert(i, '.');
        }
        return amount < 0 ? "-" + s : s.toString();
    }

    /** A price in xu and in lượng, leaving out a part of 0; flag is not read. */
    public static String formatPrice(int xu, int gold, boolean flag) {
        String price = formatNumber(xu) + Texts.currencySuffix();
        String goldPrice = formatNumber(gold) + Texts.goldSuffix;
        // Both parts appear only when both are non-zero; with both 0, the xu part "0" is shown.
        return gold == 0 ? price : xu == 0 ? goldPrice : price + " / " + goldPrice;
    }

    /** Key 0..9 (2/4/6/8/5 also for the direction and fire keys), or a soft key: pressed since the last frame. */
    public static boolean isKeyPressed(int key) {
        // Key 5 is bit 32 (1 << 5).
        return (pressedKeys & (1 << key)) != 0;
    }

    public void keyPressed(int keyCode) {
        // -1 marks a key code with no number; it is dropped below.
        int key = -1;
        // Digit keys map straight onto 0..9, so KEY_NUM7 becomes 7.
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
            // Takes the same lock as update, so a key pressed during a frame lands after clearKeys
            // and is read in the next frame.
            synchronized (GameCanvas.class) {
                pressedKeys |= 1 << key;
            }
        }
    }

    /**
     * The press is pending for one frame, until update clears it; tapped stays false until the
     * release.
     */
    protected void pointerPressed(int x, int y) {
        pressX = x;
        pressY = y;
        pressPending = true;
        dragToX = x;
        dragToY = y;
        tapped = false;
    }

    protected void pointerDragged(int x, int y) {
        dragToX = x;
        dragToY = y;
        dragging = true;
    }

    protected void pointerReleased(int x, int y) {
        dragging = false;
        tapped = true;
    }

    /** The press lies in the rectangle. */
    public static boolean contains(int x, int y, int w, int h) {
        // Half-open: x itself is inside, x + w is not.
        return pressX >= x && pressX < x + w && pressY >= y && pressY < y + h;
    }

    /** How far the pointer was dragged from the press, the press minus where it is now. */
    public static int dragX() {
        // Positive when dragged left or up: a press at 100 with the pointer now at 60 gives 40.
        return pressX - dragToX;
    }

    public static int dragY() {
        return pressY - dragToY;
    }

    /** The whole screen again: no translation, no clip. */
    public static void prepare(Graphics g) {
        // Translating by minus the current offset brings the origin back to 0, 0.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, width, height);
    }

    public static void requestRepaint() {
        // Needs the canvas to exist; before GameMidlet makes it, instance is null.
        instance.repaint();
    }

    /** A text that floats up from (x, y) by dy a frame in font 0 small, 1 main or 2 large, after delay frames. */
    public static void addFloating(String text, int x, int y, int dy, int font, int delay) {
        // Any font number other than 0 or 1 gets the large font.
        new FloatingText(text, x, y, dy, font == 0 ? smallFont : font == 1 ? mainFont : largeFont, delay).attach();
    }
}
