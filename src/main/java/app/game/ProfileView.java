/*
 * Shows a player's profile fetched from the server. open remembers the current screen as parent
 * and sends the id; Server.handlePacket parses the reply and calls show, which enters this screen.
 * Each paint draws parent (or Session when null) beneath a frame holding the name, three header
 * lines and the profile's lines.
 */
package app.game;

import app.game.main.GameCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * A player's profile (PlayerProfile). open asks the server for it, and the answer shows it, framed
 * over the screen that Back returns to: the screen that opened it, or the one setParent names.
 */
public final class ProfileView extends Battle {
    private static final int BACK = 1;
    private static ProfileView instance;
    public PlayerProfile profile;
    private Battle parent;

    public static ProfileView getInstance() {
        if (instance == null) {
            instance = new ProfileView();
        }
        return instance;
    }

    private ProfileView() {
        rightCommand = new ScreenState(Texts.back, BACK);
    }

    public void open(int userId, String name) {
        parent = GameCanvas.currentScreen;
        GameCanvas.showLoading();
        // The id goes as four big-endian bytes; name is not sent.
        Server.getInstance().send(Server.PROFILE, Server.withInt(userId, new byte[0]));
    }

    /**
     * Called after open, it replaces the screen that Back returns to.
     */
    public void setParent(Battle screen) {
        parent = screen;
    }

    /** The server's answer to open. */
    public void show(PlayerProfile profile) {
        this.profile = profile;
        GameCanvas.hideLoading();
        // profile must be set before onEnter, since paintHeader reads it.
        onEnter();
    }

    public void onPress(int id, int index) {
        if (id == BACK) {
            (parent == null ? Session.getInstance() : parent).onEnter();
        }
    }

    public void paintHeader(Graphics g) {
        (parent == null ? Session.getInstance() : parent).paintAsBackground(g);
        int line = Metrics.fontHeight + 2;
        // Text starts below the large name drawn at y 12; each row then moves down fontHeight + 2,
        // e.g. 14 pixels for a 12-pixel font.
        int y = 16 + GameCanvas.largeFont.getHeight();
        GameCanvas.painter.paintFrame(g, 10, 10, GameCanvas.width - 20, GameCanvas.height - GameCanvas.commandBarHeight - 20);
        g.setColor(0xFFFFFF);
        GameCanvas.largeFont.drawString(g, profile.name, GameCanvas.centerX, 12, 2);
        String[] head = {profile.title, profile.subtitle, profile.status};
        for (int i = 0; i < head.length; i++, y += line) {
            GameCanvas.mainFont.drawString(g, head[i], 16, y, 0);
        }
        for (int i = 0; i < profile.entries.size(); i++, y += line) {
            GameCanvas.smallFont.drawString(g, (String) profile.entries.elementAt(i), 16, y, 0);
        }
    }
}
