/*
 * Decodes incoming events by type, where each case reads a fixed field sequence from event.data()
 * and then updates a screen or the room held in friendBook. List events read RecordEntry or
 * PlayerEntry records until the stream is empty and then show them. Room events build or update
 * Fighter objects for BattleScreen and friendBook. Types without a case go to fallbackHandler,
 * which case 61 can switch to MentorHandler, and register makes the singleton the Connection's
 * handler. Any exception raised while handling is printed and the event is dropped.
 */
package app.social;

import app.main.GameCanvas;
import app.main.GameMidlet;

import java.util.Vector;

/**
 * 服务端消息处理器
 */
public final class ServerMessageHandler extends MessageProcessor implements MessageHandler {
    /**
     * 未处理的消息转交给此处理器
     */
    public MessageHandler fallbackHandler;

    /**
     * Created by cinitclone and set to null by clears.
     */
    public static ServerMessageHandler instance; // 单例

    /**
     * Not assigned in this class; it must be non-null before types 8, 12, 14 or 19 arrive.
     */
    public static BattleScreen friendBook;

    static {
        Static.regClass(17);
        cinitclone();
    }

    public static void cinitclone() {
        instance = new ServerMessageHandler();
    }

    public final void handleMessage(GameEvent event) {
        try {
            switch (event.type) {
                // Each record is four bytes: kind, value, one skipped byte and order.
                case 6: {
                    Vector v = new Vector();
                    while (event.data().available() > 0) {
                        RecordEntry bMsg = new RecordEntry();
                        bMsg.kind = event.data().readByte();
                        bMsg.value = event.data().readByte();
                        event.data().readByte();
                        bMsg.order = event.data().readByte();
                        v.addElement(bMsg);
                    }

                    RecordScreen.getInstance().setItems(v);
                    RecordScreen.getInstance().onShow();

                    GameCanvas.hideWaiting();
                    return;
                }
                case 7: {
                    Vector profiles = new Vector();
                    // The leading byte becomes PlayerListScreen.total, and each following record
                    // is 7 bytes: slot, packed types, flags and an int amount.
                    byte totalShouts = event.data().readByte();
                    while (event.data().available() > 0) {
                        PlayerEntry profile = new PlayerEntry();
                        profile.slot = event.data().readByte();

                        int packed = event.data().readUnsignedByte();

                        // 低4位与高4位分别存放两个值
                        profile.typeLow = (byte) (packed % 16);
                        // For example, a packed byte of 90 (0x5A) gives typeLow 10 and typeHigh 5.
                        profile.typeHigh = (byte) (packed / 16);
                        int flags = event.data().readUnsignedByte();

                        // Bit 0 of the flags marks a friend and bit 1 marks online.
                        profile.isFriend = (flags & 0x01) != 0;
                        profile.isOnline = (flags & 0x02) != 0;
                        profile.amount = event.data().readInt();
                        profile.amountText = new StringBuffer(String.valueOf(GameCanvas.formatNumber(profile.amount))).append(Constants.unitSuffix()).toString();
                        profiles.addElement(profile);
                    }
                    PlayerListScreen.getInstance().total = totalShouts;
                    PlayerListScreen.getInstance().setItems(profiles);
                    PlayerListScreen.getInstance().onShow();
                    PlayerListScreen.getInstance().refresh();

                    GameCanvas.hideWaiting();
                    return;
                }
                case 8: {
                    // loadState is 0 while the room is rebuilt and becomes 1 after the room is
                    // shown.
                    GameCanvas.loadState = 0;

                    byte floor = event.data().readByte();
                    byte command = event.data().readByte();
                    int room = event.data().readInt();
                    int dungeon = event.data().readInt();
                    Vector vector = new Vector();
                    // Each slot starts with an int id; an id of -1 marks an empty slot that
                    // carries no further fields and gets an empty name.
                    while (event.data().available() > 0) {
                        Fighter enemy = new Fighter();
                        enemy.id = event.data().readInt();
                        if (enemy.id != -1) {
                            // The local player's existing object is reused and updated in place.
                            // Its units are still read from the stream to keep it aligned, but
                            // they are not added.
                            if (enemy.id == GameMidlet.player.id)
                                enemy = GameMidlet.player;
                            enemy.setName(event.data().readUTF());
                            enemy.setHp(event.data().readInt());

                            byte len = event.data().readByte();
                            for (int k = 0; k < len; k++) {
                                Unit unit = new Unit(event.data().readShort());
                                if (enemy.id != GameMidlet.player.id) {
                                    enemy.addUnit(unit);
                                }
                            }
                            int prepScreenScroll = event.data().readInt();
                            enemy.setMaxHp(prepScreenScroll);
                            enemy.ready = event.data().readBoolean();
                            enemy.setMaxHp(prepScreenScroll);
                            enemy.setHp(enemy.getHp());
                            enemy.avatarIcon = event.data().readShort();
                        } else {
                            enemy.setName("");
                        }
                        vector.addElement(enemy);
                    }

                    friendBook.setRoom(floor, command, room, dungeon, vector);

                    HudPanel.getInstance().needsRepaint = true;
                    BattleScreen.loading = false;
                    // The Fighter whose id equals room is marked ready, and the local player's HP
                    // is copied from its slot.
                    int size = vector.size();
                    for (int k = 0; k < size; k++) {
                        Fighter enemy = (Fighter) vector.elementAt(k);

                        if (enemy.id == room) {
                            enemy.ready = true;
                        }

                        if (enemy.id == GameMidlet.player.id)
                            GameMidlet.player.setHp(enemy.getHp());
                    }
                    if (PlayerListScreen.returnMode != 0) {
                        byte returnMode = PlayerListScreen.returnMode;
                        byte defaultMode = PlayerListScreen.defaultMode;
                    }

                    // The room is prepared before it is shown, and HudPanel is disabled
                    // afterwards.
                    friendBook.prepareRoom();
                    friendBook.onShow();

                    HudPanel.getInstance();
                    HudPanel.setEnabled(false);

                    GameCanvas.hideWaiting();

                    GameCanvas.loadState = 1;
                    return;
                }
                case 9: {
                    // The bubble is shown only when BattleScreen.isCurrentRoom accepts the two
                    // leading bytes; otherwise the event is read and dropped.
                    byte winCount = event.data().readByte();
                    byte skillPoints = event.data().readByte();
                    int totalExpGain = event.data().readInt();
                    String levelUpItems = event.data().readUTF();

                    if (BattleScreen.isCurrentRoom(winCount, skillPoints)) {
                        BattleScreen.showBubble(totalExpGain, levelUpItems);
                        return;
                    }

                    return;
                }
                case 11: {
                    byte winCount = event.data().readByte();
                    byte skillPoints = event.data().readByte();
                    int id = event.data().readInt();
                    // Any popup is cleared first. If the id is the local player, a message is
                    // shown with MessageCloseHandler; otherwise the member is removed from the
                    // room.
                    GameCanvas.popup = null;

                    if (BattleScreen.isCurrentRoom(winCount, skillPoints)) {

                        if (id == GameMidlet.player.id) {

                            GameCanvas.showMessage(Constants.removedMessage,
                                    new MessageCloseHandler(this));
                            return;
                        }
                        BattleScreen.instance.removeMember(id);
                        return;
                    }

                    return;
                }
                case 12: {
                    // Layout: byte winCount, int id, UTF name, int HP, a byte unit count with that
                    // many shorts, int max HP and short avatar.
                    Fighter enemy = new Fighter();
                    byte winCount = event.data().readByte();
                    enemy.id = event.data().readInt();
                    enemy.setName(event.data().readUTF());
                    enemy.setHp(event.data().readInt());
                    byte skillPoints = event.data().readByte();
                    for (int k = 0; k < skillPoints; k++) {
                        enemy.addUnit(new Unit(event.data().readShort()));
                    }
                    enemy.side = 0;
                    enemy.setMaxHp(event.data().readInt());

                    enemy.avatarIcon = event.data().readShort();
                    enemy.ready = false;

                    HudPanel.getInstance().needsRepaint = true;

                    enemy.ready = false;

                    friendBook.addMember(winCount, enemy);
                    return;
                }
                case 14: {
                    int winCount = event.data().readInt();
                    int totalExpGain = event.data().readInt();

                    // The closed message appears only while BattleScreen is active in state 2; the
                    // member is removed and the leader set in every case.
                    if (BattleScreen.active && BattleScreen.state == 2)
                        friendBook.showMessage(Constants.closedMessage);
                    HudPanel.getInstance().needsRepaint = true;
                    BattleScreen.instance.removeMember(winCount);
                    BattleScreen.setLeader(totalExpGain);

                    return;
                }
                case 16: {
                    int winCount = event.data().readInt();
                    boolean isReady = event.data().readBoolean();

                    // A ready change for the local player ends its waiting state.
                    if (winCount == GameMidlet.player.id)
                        GameCanvas.hideWaiting();

                    BattleScreen.setReady(winCount, isReady);
                    return;
                }
                case 19: {
                    byte winCount = event.data().readByte();
                    byte skillPoints = event.data().readByte();
                    int id = event.data().readInt();

                    if (BattleScreen.isCurrentRoom(winCount, skillPoints)) {
                        friendBook.nudgeMember(id);
                        return;
                    }
                    return;
                }
                case 52: {
                    // The two leading bytes are skipped. HP and effects change only for a known
                    // member and a non-zero delta; for example, a delta of -15 on 100 HP gives 85.
                    event.data().readByte();
                    event.data().readByte();
                    int id = event.data().readInt();
                    int delta = event.data().readInt();
                    String text = event.data().readUTF();
                    Fighter enemy = BattleScreen.findMember(id);
                    if (delta != 0 && enemy != null) {
                        enemy.setHp(enemy.getHp() + delta);
                        if (GameMidlet.player.id == id) {
                            GameMidlet.player.setHp(enemy.getHp());
                        }

                        BattleScreen.showBubble(id, text);
                        BattleScreen.showDamage(id, delta);
                        return;
                    }
                    return;
                }
                case 61: {
                    byte winCount;
                    // Only subtypes 3, 7, 21 and 22 show the notice and sync; any other subtype
                    // returns at once.
                    switch (winCount = event.data().readByte()) {
                        case 3:
                            RecruitNotice.show();
                            break;
                        case 7:
                            ApprenticeNotice.show();
                            break;
                        case 21:
                            AcceptNotice.show();
                            break;
                        case 22:
                            BattleScreen.state = 5;
                            // Remembers the current list mode, opens RecordScreen and routes
                            // unhandled types to a shared MentorHandler.
                            PlayerListScreen.returnMode = PlayerListScreen.currentMode;
                            RecordScreen.open(3, MentorScreen.getInstance());
                            if (MentorHandler.instance == null) {
                                MentorHandler.instance = new MentorHandler();
                            }
                            instance.fallbackHandler = MentorHandler.instance;
                            break;
                        default:
                            return;
                    }
                    GameCanvas.showNotice(Constants.noticeMessage);
                    GameLogic.getInstance().sync();
                    return;
                }
                default:
                    // 其余消息交给后备处理器
                    fallbackHandler.handleMessage(event);
                    break;
            }
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
    }

    /**
     * 注册为当前消息处理器
     */
    public static void register() {
        // Replaces the Connection's handler with this singleton.
        Connection.getInstance().handler = instance;
    }

    /**
     * After this, cinitclone must run again before instance is used.
     */
    public static void clears() {
        instance = null;
        friendBook = null;
    }

}
