package app.game;

import app.game.main.GameCanvas;
import app.game.main.GameMidlet;
import app.ui.ActionTask;
import app.ui.UiStrings;

import javax.microedition.lcdui.Graphics;

/**
 * The home screen, shown after login. Keys 2, 4, 6 and 8 move its cursor among eight slots (see
 * DirectionTurner), and the fire key opens the part of the program in the selected slot. Its
 * option command changes the server.
 */
public final class Session extends Battle {
    public static final int HOME = -1;
    public static final int ROOMS = 0;
    public static final int FRIENDS = 1;
    public static final int FARM = 2;
    public static final int SHOP = 3;
    public static final int SERVER = 4;
    /**
     * A command id, separate from the part numbers that open takes.
     */
    private static final int OPEN = 1;
    /** Slot centres in percent of the screen, in the order DirectionTurner numbers them. */
    private static final int[][] SLOTS = {{20, 18}, {58, 14}, {80, 40}, {26, 42}, {54, 42}, {18, 70}, {46, 72}, {74, 72}};
    /**
     * Same order as SLOTS. The last three labels are blank, and open does nothing for those slots.
     */
    private static final String[] LABELS = {"Phòng game", "Bạn bè", "Nông trại", "Cửa hàng", UiStrings.changeZoneLabel, "", "", ""};
    private static Session instance;

    /** Changes the server, also from the room list's popup menu. */
    public ScreenState optionCommand;
    private final Command turner;

    public static Session getInstance() {
        if (instance == null) {
            instance = new Session();
        }
        return instance;
    }

    private Session() {
        turner = new DirectionTurner(this);
        optionCommand = new Panel(UiStrings.changeZoneLabel, new Command() {
            public void run() {
                open(SERVER);
            }
        });
        leftCommand = optionCommand;
        centerCommand = new ScreenState(Texts.select, OPEN);
    }

    /** Opens HOME or the part in one slot. A part that is not in the program yet opens nothing. */
    public static void open(int part) {
        switch (part) {
            case HOME:
                getInstance().onEnter();
                break;
            case ROOMS:
                RoomScreen.selectRoom(0, ChannelScreen.getInstance());
                Server.getInstance().refreshRooms();
                break;
            case SHOP:
                Server.getInstance().shopItems();
                break;
            case FARM:
                // Always asks for the local player's own farm.
                Sfx.getInstance().request(GameMidlet.player.id, false);
                break;
            case FRIENDS:
                FriendListScreen.getInstance().open(false);
                break;
            case SERVER:
                // The same change-server task that the option command runs.
                new ActionTask((byte) 2).execute();
                break;
        }
    }

    public void processInput() {
        turner.run();
        DirectionState.getInstance().changed = false;
        super.processInput();
    }

    public void handleCommand(int id, int index) {
        if (id == OPEN) {
            // The selected slot number is passed to open as a part number, so slots 0-4 are ROOMS
            // to SERVER.
            open(DirectionState.getInstance().direction);
        }
    }

    public void paintHeader(Graphics g) {
        int w = GameCanvas.width / 4;
        int h = Metrics.fontHeight + 10;
        for (int i = 0; i < SLOTS.length; i++) {
            // Percent to pixels: on a 240 x 320 screen, slot 20, 18 lands at 48, 57.
            int x = GameCanvas.width * SLOTS[i][0] / 100;
            int y = GameCanvas.height * SLOTS[i][1] / 100;
            // The selected slot is drawn in the highlight colour, the others in the panel colour.
            g.setColor(i == DirectionState.getInstance().direction ? 0xE0A020 : 0x305070);
            g.fillRect(x - w / 2, y - h / 2, w, h);
            g.setColor(0xFFFFFF);
            // The text starts half a font height above the centre, so the line sits in the middle
            // of the box.
            GameCanvas.smallFont.drawString(g, LABELS[i], x, y - Metrics.fontHeight / 2, 2);
        }
    }
}
