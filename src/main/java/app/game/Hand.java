package app.game;

import app.game.main.GameCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * The page of one player (an ItemStatRow) over the whole screen; the right soft key returns to
 * the screen it was opened from.
 */
public final class Hand extends Battle {
    private static Hand instance;
    private ScreenState page;
    private String title;
    private Battle previous;

    public static Hand getInstance() {
        if (instance == null) {
            instance = new Hand();
        }
        return instance;
    }

    private Hand() {
        rightCommand = new ScreenState(Texts.back, 1);
    }

    /** Shows the page of who under title: count (percent%), value, and the badge animation (-1 none). */
    public void show(String title, CardArt who, byte count, byte percent, int value, short badgeId) {
        // Read before onEnter, so the back command returns to the screen the page was opened from.
        previous = GameCanvas.currentScreen;
        this.title = title;
        // A new page is made for each call; no earlier page is kept.
        page = new ItemStatRow(this, null, 0, who, count, percent, value, badgeId);
        onEnter();
    }

    public void handleCommand(int id, int index) {
        // Any command returns, because back is the only command set.
        previous.onEnter();
    }

    public void paintHeader(Graphics g) {
        // The page is drawn first, and the title band on top of it.
        page.drawDetails(g, 0, 0);
        HeaderBar.paint(g, title);
    }
}
