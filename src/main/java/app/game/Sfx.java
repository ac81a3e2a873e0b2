package app.game;

import app.game.main.GameCanvas;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The farm screen and its controller. request asks the server for
 * a player's farm, and its answer builds the map: a CropPlot per plot tile, the creatures and the
 * harvest units in UnitManager.units, and the items on the ground in gems. Each frame the arrow
 * keys move the cursor over the tiles, the camera follows it, the units walk and the crops grow.
 * The fire key on a plot opens its menu; its actions go to the server, whose answers change the
 * plot.
 */
public final class Sfx extends Battle {
    /** Asks for a farm (user id, visit); the answer is the farm (see the README). */
    public static final int FARM = 30;
    /** Water or harvest a plot (farm id, plot id), answered by the plot's new state. */
    public static final int WATER = 31;
    public static final int HARVEST = 32;
    /** A harvest unit picked an item up (unit id, item kind), answered by the unit's id. */
    public static final int COLLECT = 33;
    /** Map units in a tile. */
    public static final int TILE = 24;
    /** The growth frame of a ripe crop. */
    private static final int RIPE_FRAME = 6;
    private static final int INFO = 1;
    private static final int BACK = 2;
    private static final int MENU = 3;

    public static SpriteSheet menuIcons = new SpriteSheet((short) 884, 1);
    public static SpriteSheet markerIcons = new SpriteSheet((short) 883, 2);
    public static Image highlightImage = Resources.loadRegion((short) 880).image;
    public static Image[] markerImages = {Resources.loadRegion((short) 881).image, Resources.loadRegion((short) 882).image};
    /** The tile under the cursor. */
    public static final MoveData cursor = new MoveData();
    /** The plot whose menu was opened, until the cursor moves: its panel shows. */
    public static short currentOwnerId = -1;
    /** The items on the ground, by kind. */
    public static final Vector[] gems = {new Vector(), new Vector()};
    private static Sfx instance;

    private final CardArt owner = new CardArt();
    private short badgeId;
    private int requested;
    private Battle previous;
    private final FloatingLabel[] badges = new FloatingLabel[gems.length];
    private CropPlot selected;
    /** The request of each entry of the plot menu. */
    private final int[] actions = new int[2];
    /** The time up to which the crops and creatures have aged. */
    private long clock;

    public static Sfx getInstance() {
        if (instance == null) {
            instance = new Sfx();
        }
        return instance;
    }

    private Sfx() {
        leftCommand = new ScreenState(Texts.menu, MENU);
        rightCommand = new ScreenState(Texts.back, BACK);
        for (int i = 0; i < badges.length; i++) {
            // One badge per item kind, laid out leftward from the right edge 34 pixels apart and
            // centred in the header bar: with a width of 240, badge 0 is at x 222 and badge 1 at x
            // 188.
            badges[i] = new FloatingLabel(GameCanvas.width - 18 - 34 * i, HeaderBar.height / 2, 0, i);
        }
    }

    /**
     * Asks for the farm of userId; visit is set for a friend's farm. Back returns to the screen
     * that the farm was opened from, past the friend list that a visit is chosen on.
     */
    public void request(int userId, boolean visit) {
        // Reloading from the farm itself or from the friend list keeps the earlier screen, so Back
        // never leads to the farm or the list.
        if (GameCanvas.currentScreen != this && GameCanvas.currentScreen != FriendListScreen.getInstance()) {
            previous = GameCanvas.currentScreen;
        }
        requested = userId;
        GameCanvas.showLoading();
        // The payload is the user id, then one byte: 1 for a visit, 0 otherwise.
        Server.getInstance().send(FARM, Server.withInt(userId, new byte[]{(byte) (visit ? 1 : 0)}));
    }

    /** The answers to the farm's requests, from Server.handlePacket. */
    public void receive(GameEvent packet) {
        try {
            DataInputStream in = packet.data();
            if (packet.command == FARM) {
                readFarm(in);
            } else if (packet.command == COLLECT) {
                // The answer names a unit id. Every unit with that ownerId is active again, and
                // there can be more than one.
                int id = in.readInt();
                for (int i = 0; i < UnitManager.units.size(); i++) {
                    Creature unit = (Creature) UnitManager.units.elementAt(i);
                    if (unit.ownerId == id) {
                        unit.active = true;
                    }
                }
            } else {
                // The plots have aged up to now (no frames run while the menu is open).
                age();
                // The plot id. Every CropPlot with this id reads the rest of the answer; if none
                // matches, the rest is left unread.
                short id = in.readShort();
                for (int i = 0; i < UnitManager.objects.size(); i++) {
                    Object plot = UnitManager.objects.elementAt(i);
                    if (plot instanceof CropPlot && ((CropPlot) plot).ownerId == id) {
                        readPlot((CropPlot) plot, in);
                    }
                }
            }
        } catch (IOException e) {
            // The error is only printed. A farm answer that ends early keeps what was read after
            // the old farm was cleared, and the loading screen stays up.
            e.printStackTrace();
        }
    }

    private void readFarm(DataInputStream in) throws IOException {
        // An answer for another farm than the one asked for last is late: it is dropped.
        if (in.readInt() != requested) {
            return;
        }
        // owner.id changes only once the answer is known to be for the farm asked for.
        owner.id = requested;
        owner.name = in.readUTF();
        owner.level = in.readInt();
        badgeId = in.readShort();
        // The map size in tiles, which bounds the cursor and the camera.
        Config.columns = in.readByte();
        Config.rows = in.readByte();
        // The old farm's contents go before the new ones are read, so nothing is carried over
        // between farms.
        UnitManager.units.removeAllElements();
        UnitManager.objects.removeAllElements();
        for (int i = 0; i < gems.length; i++) {
            gems[i].removeAllElements();
        }
        // Each count is one signed byte, so a kind holds at most 127 entries.
        for (int n = in.readByte(); n > 0; n--) {
            CropPlot plot = new CropPlot();
            plot.ownerId = in.readShort();
            plot.tileX = in.readByte();
            plot.tileY = in.readByte();
            // A plot's point is the bottom centre of its tile, 4 pixels up: tile (2, 1) gives (60,
            // 44).
            plot.posX = plot.tileX * TILE + TILE / 2;
            plot.posY = plot.tileY * TILE + TILE - 4;
            readPlot(plot, in);
            UnitManager.objects.addElement(plot);
        }
        for (int n = in.readByte(); n > 0; n--) {
            // Animals wander as an idle harvest unit does: to a new random point after each rest.
            readCreature(new Creature(in.readShort(), in.readShort(), 0, in.readByte()) {
                public void aim() {
                    pickTarget();
                }

                public void halt() {
                    super.halt();
                    // A random rest before the next point is picked.
                    cooldown = MathUtil.random(100);
                }
            }, in);
        }
        for (int n = in.readByte(); n > 0; n--) {
            // The packet order for a harvest unit is: a byte, owner id, group id, type, then the
            // fields that readCreature reads.
            HarvestUnit unit = new HarvestUnit(0, 0, 0, in.readByte());
            unit.ownerId = in.readInt();
            unit.groupId = in.readInt();
            unit.typeIndex = in.readByte();
            unit.active = true;
            readCreature(unit, in);
        }
        for (int n = in.readByte(); n > 0; n--) {
            GroundItem item = new GroundItem();
            item.kind = in.readByte();
            item.posX = in.readShort();
            item.posY = in.readShort();
            // kind indexes gems, so it must be 0 or 1. Any other value throws
            // ArrayIndexOutOfBoundsException, which the catch in receive does not take.
            gems[item.kind].addElement(item);
            // Items are also map objects, so they are painted with them.
            UnitManager.objects.addElement(item);
        }
        updateGems();
        // The times just read hold as of now, and age() counts on from here.
        clock = System.currentTimeMillis();
        cursor.x = 0;
        cursor.y = 0;
        focus();
        GameCanvas.hideLoading();
        // The screen is entered only after the whole map is built.
        onEnter();
    }

    private static void readCreature(Creature creature, DataInputStream in) throws IOException {
        creature.level = in.readByte();
        creature.elapsed = in.readInt();
        creature.healthPercent = in.readByte();
        // The target is picked after the unit's state is read, so it can depend on it.
        creature.pickTarget();
        UnitManager.units.addElement(creature);
    }

    private static void readPlot(CropPlot plot, DataInputStream in) throws IOException {
        plot.cropType = in.readByte();
        plot.level = in.readByte();
        plot.stage = in.readByte();
        plot.growthTime = in.readShort();
        plot.plantTime = in.readInt();
        plot.progressPercent = in.readByte();
        plot.watered = in.readBoolean();
        plot.harvestable = in.readBoolean();
        // The growth frame is recomputed from the growthTime that was just read.
        grow(plot);
    }

    /**
     * Sets the growth frame from the minutes grown; a crop that has grown its time is ripe, unless
     * it withered (stage 100).
     */
    static void grow(CropPlot plot) {
        if (plot.cropType != -1) {
            // growTime counts hours, so it must be above 0 or the division throws. With growTime 2
            // a crop needs 120 minutes, and 50 minutes grown gives frame 50 * 6 / 120 = 2.
            int minutes = MonsterType.get(plot.cropType).growTime * 60;
            plot.frame = Math.min(plot.growthTime * RIPE_FRAME / minutes, RIPE_FRAME);
            // With |=, a flag set by the server or earlier stays set. A withered crop (stage 100)
            // is never made ripe here.
            plot.harvestable |= plot.stage != 100 && plot.growthTime >= minutes;
        }
    }

    /** The plot on tile (x, y), or null. */
    static CropPlot plotAt(int x, int y) {
        // The first plot on the tile is returned.
        for (int i = 0; i < UnitManager.objects.size(); i++) {
            Object plot = UnitManager.objects.elementAt(i);
            if (plot instanceof CropPlot && ((CropPlot) plot).tileX == x && ((CropPlot) plot).tileY == y) {
                return (CropPlot) plot;
            }
        }
        return null;
    }

    /** Points the camera, the fire key and the plot panel at the tile under the cursor. */
    private void focus() {
        // Moving the cursor closes the panel of the plot last opened.
        currentOwnerId = -1;
        CropPlot plot = plotAt(cursor.x, cursor.y);
        // The fire key works only on a plot tile.
        centerCommand = plot == null ? null : new Panel(Texts.select, new ActionHandler(this, plot));
        // right is the furthest camera x, where the map's right edge meets the screen's, and 0
        // when the map is narrower than the screen. With 20 columns, scale 1 and width 240, right
        // is 240. Cursor column 3 gives -36, clamped to 0; column 15 gives 252, clamped to 240.
        int right = Math.max(0, Config.columns * TILE * Metrics.scale - GameCanvas.width);
        Camera.getInstance().x = Math.max(0, Math.min(right, (cursor.x * TILE + TILE / 2) * Metrics.scale - GameCanvas.width / 2));
    }

    /** Each second the crops grow by a second (a minute each 60) and the creatures age. */
    private void age() {
        // Time is caught up in whole seconds. The remainder stays in clock, so no time is lost;
        // after a long pause, many steps run at once.
        for (long now = System.currentTimeMillis(); now - clock >= 1000; clock += 1000) {
            for (int i = 0; i < UnitManager.objects.size(); i++) {
                if (UnitManager.objects.elementAt(i) instanceof CropPlot) {
                    CropPlot plot = (CropPlot) UnitManager.objects.elementAt(i);
                    // plantTime counts seconds, and every 60th adds a minute of growth.
                    if (++plot.plantTime % 60 == 0) {
                        plot.growthTime++;
                    }
                    grow(plot);
                }
            }
            for (int i = 0; i < UnitManager.units.size(); i++) {
                ((Creature) UnitManager.units.elementAt(i)).elapsed++;
            }
        }
    }

    public void processInput() {
        // dx is -1, 0 or 1; pressing both keys cancels out.
        int dx = (GameCanvas.isKeyPressed(6) ? 1 : 0) - (GameCanvas.isKeyPressed(4) ? 1 : 0);
        int dy = (GameCanvas.isKeyPressed(8) ? 1 : 0) - (GameCanvas.isKeyPressed(2) ? 1 : 0);
        if (dx != 0 || dy != 0) {
            // The cursor stays within the map.
            cursor.x = Math.max(0, Math.min(Config.columns - 1, cursor.x + dx));
            cursor.y = Math.max(0, Math.min(Config.rows - 1, cursor.y + dy));
            focus();
        }
        age();
        // The creature on the cursor's tile is in focus.
        Config.player = null;
        for (int i = 0; i < UnitManager.units.size(); i++) {
            Actor unit = (Actor) UnitManager.units.elementAt(i);
            unit.update();
            // With several units on the tile, the last one in the list is kept.
            if (unit.posX / TILE == cursor.x && unit.posY / TILE == cursor.y) {
                Config.player = unit;
            }
        }
        super.processInput();
    }

    /** Opens the menu of the plot's actions: water a dry crop, harvest a ripe one. */
    public static void handlePlot(Sfx owner, CropPlot plot) {
        owner.selected = plot;
        // The plot's panel shows until the cursor moves.
        currentOwnerId = plot.ownerId;
        // Entry i's request goes in actions[i], so onCommand maps the chosen index back to it.
        // There are at most two entries, the length of actions.
        Vector entries = new Vector();
        if (plot.cropType != -1 && !plot.watered) {
            owner.actions[entries.size()] = WATER;
            entries.addElement(new MenuButton(owner, Texts.water, WATER));
        }
        if (plot.harvestable) {
            owner.actions[entries.size()] = HARVEST;
            entries.addElement(new MenuButton(owner, Texts.harvest, HARVEST));
        }
        if (entries.isEmpty()) {
            GameCanvas.showMessage(Texts.nothingToDo);
        } else {
            PopupMenu.getInstance().show(entries, 0);
        }
    }

    /** An entry of the plot menu (MenuButton, id 1) was chosen. */
    public void onCommand(int id, int index) {
        // The payload is the farm id, then the plot id as two bytes, high byte first, the order in
        // which readShort reads them.
        Server.getInstance().send(actions[index], Server.withInt(requested, new byte[]{(byte) (selected.ownerId >> 8), (byte) selected.ownerId}));
    }

    public void handleCommand(int id, int index) {
        if (id == MENU) {
            // The owner's page, or a friend to visit, chosen on the friend list.
            Vector entries = new Vector();
            entries.addElement(new Panel(Texts.info, new Command() {
                public void run() {
                    // The info entry runs the same code as the INFO command.
                    handleCommand(INFO, 0);
                }
            }));
            entries.addElement(new Panel(Texts.visitFriend, new Command() {
                public void run() {
                    FriendListScreen.getInstance().open(true);
                }
            }));
            PopupMenu.getInstance().show(entries, 0);
        } else if (id == INFO) {
            // The owner's page counts the ripe plots.
            int plots = 0;
            int ripe = 0;
            for (int i = 0; i < UnitManager.objects.size(); i++) {
                if (UnitManager.objects.elementAt(i) instanceof CropPlot) {
                    plots++;
                    ripe += ((CropPlot) UnitManager.objects.elementAt(i)).harvestable ? 1 : 0;
                }
            }
            // The ripe share is a percentage, and a farm with no plots gives 0 rather than
            // dividing by zero: 3 ripe of 8 gives 37. Both values go as bytes.
            Hand.getInstance().show(Texts.info, owner, (byte) ripe, (byte) (plots == 0 ? 0 : ripe * 100 / plots), owner.level, badgeId);
        } else if (id == BACK) {
            previous.onEnter();
        }
    }

    /** Shows on the badges how many items of each kind lie on the ground. */
    public static void updateGems() {
        for (int i = 0; i < gems.length; i++) {
            // getInstance creates the screen if it does not exist yet.
            getInstance().badges[i].count = gems[i].size();
        }
    }

    /** Tells the server that unit ownerId picked up an item of this kind. */
    public static void collectGem(byte kind, int ownerId) {
        // The payload is the unit id, then the kind byte.
        Server.getInstance().send(COLLECT, Server.withInt(ownerId, new byte[]{kind}));
    }

    public void paintHeader(Graphics g) {
        int s = Metrics.scale;
        int left = Camera.getInstance().x;
        g.setColor(0x4A8A3A);
        g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        // The map is shifted by the camera and placed below the header. The shift is undone before
        // the header and badges, so they stay fixed on screen.
        g.translate(-left, HeaderBar.height);
        g.setColor(0x7A5230);
        for (int i = 0; i < UnitManager.objects.size(); i++) {
            if (UnitManager.objects.elementAt(i) instanceof CropPlot) {
                CropPlot plot = (CropPlot) UnitManager.objects.elementAt(i);
                // The soil is inset 1 pixel on each side, leaving a 2-pixel gap between plots side
                // by side.
                g.fillRect(plot.tileX * TILE * s + 1, plot.tileY * TILE * s + 1, TILE * s - 2, TILE * s - 2);
            }
        }
        // Plots and items are painted over the soil.
        for (int i = 0; i < UnitManager.objects.size(); i++) {
            ((MapObject) UnitManager.objects.elementAt(i)).paint(g);
        }
        for (int i = 0; i < UnitManager.units.size(); i++) {
            // A shadow under each unit.
            Actor unit = (Actor) UnitManager.units.elementAt(i);
            g.setColor(0x2A5A2A);
            // A 12 by 4 ellipse centred on the unit's point, drawn first so that it lies under the
            // unit.
            g.fillArc((unit.posX - 6) * s, (unit.posY - 2) * s, 12 * s, 4 * s, 0, 360);
            unit.paint(g);
        }
        g.setColor(0xFFE040);
        // The frame is one pixel smaller so it fits inside the tile.
        g.drawRect(cursor.x * TILE * s, cursor.y * TILE * s, TILE * s - 1, TILE * s - 1);
        g.translate(left, -HeaderBar.height);
        HeaderBar.paint(g, owner.name);
        for (int i = 0; i < badges.length; i++) {
            badges[i].paint(g);
        }
    }
}
