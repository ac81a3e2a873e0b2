/*
 * Decodes incoming game packets by event type and pushes the results into lobby, room and roster
 * state. handlePacket reads each payload from event.data() in a fixed field order, builds
 * GroupInfo, BuddyInfo or CardImage objects and passes them to the matching screen or to the
 * static rosterManager; types with no case go to fallback. Any exception while reading is printed
 * and swallowed, so a short packet stops partway with the earlier steps already applied. One
 * instance is created at class init, and register installs it in ServiceRegistry.
 */
package game5;

import game5.main.GameMidlet;
import game5.main.GameState;

import java.util.Vector;

public final class PacketHandler extends BaseHandler
    implements PacketListener
{
    public static PacketHandler instance;
    public PacketListener fallback;
    public static RosterState rosterManager;

    public final void handlePacket(GameEvent event)
    {
        try
        {
            switch (event.type)
            {
            default:
                // Unhandled types are passed on, so fallback must be set first; power packet 22
                // replaces it.
                fallback.handlePacket(event);
                return;

            // Lobby members: a mode byte, then records until the payload is used up: byte id,
            // packed rank and level byte, flags byte, int value.
            case 7: // '\007'
            {
                Vector grants = new Vector();
                byte mode = event.data().readByte();
                while (event.data().available() > 0)
                {
                    GroupInfo grant = new GroupInfo();
                    grant.id = event.data().readByte();
                    int lastByte = event.data().readUnsignedByte();
                    // Low nibble is the rank and high nibble the level: 0x35 (53) gives rank 5,
                    // level 3.
                    grant.rank = (byte)(lastByte % 16);
                    grant.level = (byte)(lastByte / 16);
                    lastByte = event.data().readUnsignedByte();
                    // Bit 0 marks the owner, bit 1 a moderator.
                    grant.isOwner = (lastByte & 1) != 0;
                    grant.isMod = (lastByte & 2) != 0;
                    grant.value = event.data().readInt();
                    grant.label = (new StringBuffer(String.valueOf(GameState.formatValue(grant.value)))).append(Strings.unit()).toString();
                    grants.addElement(grant);
                }

                // The lobby is updated only after every record has been read.
                Lobby.getInstance().tier = mode;
                Lobby.getInstance().setMembers(grants);
                Lobby.getInstance().onEnter();
                Lobby.getInstance().refresh();
                GameState.hideProgress();
                return;
            }

            // Room slots: 4-byte records of id, status, one ignored byte and region.
            case 6: // '\006'
            {
                Vector grants = new Vector();
                while (event.data().available() > 0)
                {
                    BuddyInfo grant = new BuddyInfo();
                    grant.id = event.data().readByte();
                    grant.status = event.data().readByte();
                    event.data().readByte();
                    grant.region = event.data().readByte();
                    grants.addElement(grant);
                }

                RoomScreen.getInstance().setSlots(grants);
                RoomScreen.getInstance().onEnter();
                GameState.hideProgress();
                return;
            }

            // Roster list: syncState stays 0 until the whole packet has been handled, then becomes
            // 1.
            case 8: // '\b'
            {
                GameState.syncState = 0;
                byte kind = event.data().readByte();
                byte mode = event.data().readByte();
                int targetId = event.data().readInt();
                int flags = event.data().readInt();
                Vector members = new Vector();
                while (event.data().available() > 0)
                {
                    CardImage member = new CardImage();
                    member.id = event.data().readInt();
                    // id -1 marks an empty slot with no further fields; it gets an empty name.
                    if (member.id != -1)
                    {
                        // The local player's entry reuses GameMidlet.localCard, so the fields read
                        // below update it directly.
                        if (member.id == GameMidlet.localCard.id)
                            member = GameMidlet.localCard;
                        member.setName(event.data().readUTF());
                        member.setValue(event.data().readInt());
                        int refs = event.data().readByte();
                        for (int j = 0; j < refs; j++)
                        {
                            // Refs are read for every member to keep the stream in step, but added
                            // only to other players' cards.
                            ItemRef ref = new ItemRef(event.data().readShort());
                            if (member.id != GameMidlet.localCard.id)
                                member.addRef(ref);
                        }

                        int limit = event.data().readInt();
                        member.setLimit(limit);
                        member.owned = event.data().readBoolean();
                        member.setLimit(limit);
                        member.setValue(member.getValue());
                        member.iconId = event.data().readShort();
                    } else
                    {
                        member.setName("");
                    }
                    members.addElement(member);
                }

                rosterManager.setRoster(kind, mode, targetId, flags, members);
                Session.get().dirty = true;
                RosterState.updating = false;
                int size = members.size();
                // After the roster is set, the card whose id equals targetId is marked owned, and
                // the local player's value is copied to localCard.
                for (int i = 0; i < size; i++)
                {
                    CardImage card;
                    if ((card = (CardImage)members.elementAt(i)).id == targetId)
                        card.owned = true;
                    if (card.id == GameMidlet.localCard.id)
                        GameMidlet.localCard.setValue(card.getValue());
                }

                if (Lobby.mode != 0)
                {
                    byte currentMode = Lobby.mode;
                    byte pendingMode = Lobby.pending;
                }
                rosterManager.refresh();
                rosterManager.onEnter();
                Session.get();
                Session.setLoading(false);
                GameState.hideProgress();
                GameState.syncState = 1;
                return;
            }

            case 12: // '\f'
            {
                // Single new card: the sync byte goes to addCard with a card holding id, name,
                // value, refs, limit and icon, not owned.
                CardImage card = new CardImage();
                byte sync = event.data().readByte();
                card.id = event.data().readInt();
                card.setName(event.data().readUTF());
                card.setValue(event.data().readInt());
                int paletteRefs = event.data().readByte();
                for (int i = 0; i < paletteRefs; i++)
                    card.addRef(new ItemRef(event.data().readShort()));

                card.flags = 0;
                card.setLimit(event.data().readInt());
                card.iconId = event.data().readShort();
                card.owned = false;
                Session p = Session.get();
                p.dirty = true;
                card.owned = false;
                rosterManager.addCard(sync, card);
                return;
            }

            case 19: // '\023'
            {
                byte actor = event.data().readByte();
                byte flag = event.data().readByte();
                int targetId = event.data().readInt();
                // The card is removed only when checkPerm accepts the actor and flag bytes.
                if (RosterState.checkPerm(actor, flag))
                    rosterManager.removeCard(targetId);
                return;
            }

            case 52: // '4'
            {
                // Two leading bytes are skipped. An amount of 0 or an unknown target changes
                // nothing; otherwise the value grows by amount, is copied to localCard for the
                // local player, and the message and count are updated.
                event.data().readByte();
                event.data().readByte();
                int targetId = event.data().readInt();
                int amount = event.data().readInt();
                String msg = event.data().readUTF();
                CardImage target = RosterState.findCard(targetId);
                if (amount != 0 && target != null)
                {
                    target.setValue(target.getValue() + amount);
                    if (GameMidlet.localCard.id == targetId)
                        GameMidlet.localCard.setValue(target.getValue());
                    RosterState.showMessage(targetId, msg);
                    RosterState.adjustCount(targetId, amount);
                }
                return;
            }

            case 16: // '\020'
            {
                int groupId = event.data().readInt();
                boolean activated = event.data().readBoolean();
                // Progress is hidden only when the flag concerns the local player's id.
                if (groupId == GameMidlet.localCard.id)
                    GameState.hideProgress();
                RosterState.setFlag(groupId, activated);
                return;
            }

            case 11: // '\013'
            {
                byte actor = event.data().readByte();
                byte flag = event.data().readByte();
                int memberId = event.data().readInt();
                // Any pending dialog is cleared first; removing the local player shows a confirm
                // dialog with a ReloadCallback instead of removing the member.
                GameState.pendingDialog = null;
                if (RosterState.checkPerm(actor, flag))
                {
                    if (memberId == GameMidlet.localCard.id)
                    {
                        GameState.showDialog(Strings.DIALOG_CONFIRM, new ReloadCallback(this));
                        return;
                    }
                    RosterState.instance.removeMember(memberId);
                }
                return;
            }

            case 9: // '\t'
            {
                byte actor = event.data().readByte();
                byte flag = event.data().readByte();
                int sourceId = event.data().readInt();
                String msg = event.data().readUTF();
                // The message is shown only when checkPerm accepts the actor and flag bytes.
                if (RosterState.checkPerm(actor, flag))
                    RosterState.showMessage(sourceId, msg);
                return;
            }

            case 14: // '\016'
            {
                int sourceId = event.data().readInt();
                int bonus = event.data().readInt();
                // A warning appears only when the roster is active in state 2; the member is then
                // removed and the score set.
                if (RosterState.active && RosterState.state == 2)
                    rosterManager.showWarning(Strings.MSG_ERROR);
                Session.get().dirty = true;
                RosterState.instance.removeMember(sourceId);
                RosterState.setScore(bonus);
                return;
            }

            case 61: // '='
            {
                byte powerId = event.data().readByte();
                // Power ids 3, 7, 21 and 22 run their action, then show a notice and refresh; any
                // other id returns with no notice.
                switch (powerId)
                {
                case 3: // '\003'
                    ClearHandler.clear();
                    break;

                case 7: // '\007'
                    SyncHandler.sync();
                    break;

                case 21: // '\025'
                    ReloadHandler.reload();
                    break;

                case 22: // '\026'
                    // Moves the roster to state 5, resets the lobby mode and sends unhandled
                    // packets to the Fallback singleton, creating it on first use.
                    RosterState.state = 5;
                    Lobby.mode = Lobby.defaultMode;
                    RoomScreen.setTitle(3, ProfileStore.get());
                    if (Fallback.instance == null)
                        Fallback.instance = new Fallback();
                    instance.fallback = Fallback.instance;
                    break;

                default:
                    return;
                }
                GameState.showNotice(Strings.NOTICE_DONE);
                GameController.get().refresh();
                return;
            }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void register()
    {
        // Installs the instance made at class init; after clears it would install null.
        ServiceRegistry.get().packetHandler = instance;
    }

    public static void clears()
    {
        instance = null;
        rosterManager = null;
    }

    static {
        // Registers class 17, then creates the single instance.
        Static.regClass(17);
        cinitclone();
    }

    public static void cinitclone()
    {
        instance = new PacketHandler();
    }
}
