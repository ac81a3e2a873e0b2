/*
 * Decodes table and lobby messages from the server and applies them to the game screens. register
 * makes the shared instance the Network listener. handle switches on the event's command, reads
 * the payload through event.reader() in the order each case expects, and updates GameScreen, the
 * static dispatcher, TableList or RoomMenu. Unknown commands go to next, which case 61 can set to
 * the game 22 handler. An exception prints, and the rest of that message is dropped after any
 * updates already made.
 */
package game7;

import java.util.Vector;

import game7.main.GameMidlet;
import game7.main.Game;

public final class ServerMessageHandler extends BaseMessageHandler implements MessageListener
{

    public ServerMessageHandler()
    {
    }

    public static ServerMessageHandler instance;
    /**
     * Listener that receives every command this class does not handle.
     */
    public MessageListener next;
    /**
     * Game screen that receives joins, notices, turns and table setup; it must be set before those
     * commands arrive.
     */
    public static GameScreen dispatcher;

    static
    {
        Static.regClass(17);
        cinitclone();
    }

    public static void cinitclone()
    {
        instance = new ServerMessageHandler();
    }
    
    /**
     * After clears this installs null until cinitclone creates a new instance.
     */
    public static void register()
    {
        Network.getInstance().listener = instance;
    }

    public final void handle(GameEvent event)
    {
        try
        {
            switch (event.command)
            {
            // Points change: two leading bytes are skipped, then player id, change and a text
            // shown beside the player. Zero changes and players not found are ignored, and the
            // local player's total is kept in step with the table copy.
            case 52: // '4'
                event.reader().readByte();
                event.reader().readByte();
                int playerUid = event.reader().readInt();
                int hpChange = event.reader().readInt();
                String attackName = event.reader().readUTF();
                CardArt card = GameScreen.findPlayer(playerUid);
                if (hpChange != 0 && card != null)
                {
                    card.setPoints(card.getPoints() + hpChange);
                    if (GameMidlet.player.id == playerUid)
                        GameMidlet.player.setPoints(card.getPoints());
                    GameScreen.showMessage(playerUid, attackName);
                    GameScreen.showPointsChange(playerUid, hpChange);
                }
                return;
            // Chat line, shown only when room and table match the current table.
            case 9: // '\t'
                byte messageRoom = event.reader().readByte();
                byte messageTable = event.reader().readByte();
                int messagePlayer = event.reader().readInt();
                String messageText = event.reader().readUTF();
                if (GameScreen.isCurrentTable(messageRoom, messageTable))
                    GameScreen.showMessage(messagePlayer, messageText);
                return;
            // Any popup is closed first. If the leaver is the local player a leave dialog opens;
            // otherwise that player is removed. Messages for other tables only close the popup.
            case 11: // '\013'
                byte leftRoom = event.reader().readByte();
                byte leftTable = event.reader().readByte();
                int leftPlayer = event.reader().readInt();
                Game.popup = null;
                if (GameScreen.isCurrentTable(leftRoom, leftTable))
                    if (leftPlayer == GameMidlet.player.id)
                        Game.showDialog(Constants.leaveConfirm, new LeaveDialogHandler(this));
                    else
                        GameScreen.instance.removePlayer(leftPlayer);
                return;
            // Join record: slot, id, name, points, part count and part shorts, experience and
            // icon. The new card starts not ready.
            case 12: // '\f'
                CardArt joined = new CardArt();
                byte joinSlot = event.reader().readByte();
                joined.id = event.reader().readInt();
                joined.setName(event.reader().readUTF());
                joined.setPoints(event.reader().readInt());
                byte joinPartCount = event.reader().readByte();
                for (int joinPart = 0; joinPart < joinPartCount; joinPart++)
                    joined.addPart(new AvatarPart(event.reader().readShort()));

                joined.pose = 0;
                joined.setExperience(event.reader().readInt());
                joined.iconId = event.reader().readShort();
                joined.ready = false;
                GameState.getInstance().dirty = true;
                joined.ready = false;
                dispatcher.addPlayer(joinSlot, joined);
                return;
            // Removed player and new owner id; the notice shows only while playing in phase 2.
            case 14: // '\016'
                int removedPlayer = event.reader().readInt();
                int newOwner = event.reader().readInt();
                if (GameScreen.playing && GameScreen.phase == 2)
                    dispatcher.showNotice(Constants.playerLeftNotice);
                GameState.getInstance().dirty = true;
                GameScreen.instance.removePlayer(removedPlayer);
                GameScreen.setOwner(newOwner);
                return;
            case 19: // '\023'
                byte turnRoom = event.reader().readByte();
                byte turnTable = event.reader().readByte();
                int turnPlayer = event.reader().readInt();
                if (GameScreen.isCurrentTable(turnRoom, turnTable))
                    dispatcher.setCurrentPlayer(turnPlayer);
                return;
            // The local player's own ready message also hides the waiting indicator.
            case 16: // '\020'
                int readyPlayer = event.reader().readInt();
                boolean readyState = event.reader().readBoolean();
                if (readyPlayer == GameMidlet.player.id)
                    Game.hideWaiting();
                GameScreen.setReady(readyPlayer, readyState);
                return;
            // Table page: a page byte, then table records until the payload is used up.
            case 7: // '\007'
                Vector tables = new Vector();
                byte tablePage = event.reader().readByte();
                while (event.reader().available() > 0)
                {
                    TableInfo tableInfo = new TableInfo();
                    tableInfo.id = event.reader().readByte();
                    // One byte packs two counts, players in the low nibble and capacity in the
                    // high one; 0x42 gives 2 players of 4.
                    int counts = event.reader().readUnsignedByte();
                    tableInfo.playerCount = (byte)(counts % 16);
                    tableInfo.capacity = (byte)(counts / 16);
                    // Bit 0 marks a password, bit 1 a game in progress.
                    int flags = event.reader().readUnsignedByte();
                    tableInfo.hasPassword = (flags & 1) != 0;
                    tableInfo.inProgress = (flags & 2) != 0;
                    tableInfo.stake = event.reader().readInt();
                    tableInfo.stakeText = new StringBuffer(String.valueOf(Game.formatNumber(tableInfo.stake))).append(Constants.currencyUnit()).toString();
                    tables.addElement(tableInfo);
                }

                // TableList gets its page and items before it is entered and refreshed.
                TableList.getInstance().page = tablePage;
                TableList.getInstance().setItems(tables);
                TableList.getInstance().enter();
                TableList.getInstance().refresh();
                Game.hideWaiting();
                return;
            // Full table setup; loadState stays 0 while seats are read and becomes 1 once the
            // screen is entered.
            case 8: // '\b'
                Game.loadState = 0;
                byte setupRoom = event.reader().readByte();
                byte setupTable = event.reader().readByte();
                int hostId = event.reader().readInt();
                int setupStake = event.reader().readInt();
                Vector players = new Vector();
                while(event.reader().available() > 0)
                {
                	CardArt player = new CardArt();
                	player.id = event.reader().readInt();
                	// An id of -1 is an empty seat with no further fields and gets an empty name.
                	if(player.id != -1)
                	{
                		// The local seat reuses GameMidlet.player, so the table and the player
                		// share one object. Its part shorts are still read to keep the stream
                		// aligned, but they are not added.
                		if(player.id == GameMidlet.player.id)
                			player = GameMidlet.player;
	                	player.setName(event.reader().readUTF());
	                	player.setPoints(event.reader().readInt());
	                	int partCount = event.reader().readByte();
	                	for(int partIndex = 0; partIndex < partCount; partIndex++)
		             	{
		             		AvatarPart part = new AvatarPart(event.reader().readShort());
		             		if(player.id != GameMidlet.player.id)
		             			player.addPart(part);
		             	}
		             	
		             	int experience = event.reader().readInt();
		             	player.setExperience(experience);
		             	player.ready = event.reader().readBoolean();
		             	player.setExperience(experience);
		             	player.setPoints(player.getPoints());
		             	player.iconId = event.reader().readShort();
                	} else
                	{
                		player.setName("");
                	}
                	players.addElement(player);
                }
                dispatcher.setup(setupRoom, setupTable, hostId, setupStake, players);
                GameState.getInstance().dirty = true;
                GameScreen.waiting = false;
                int playerCount = players.size();
                // The host's seat is marked ready, and the local player's points are copied from
                // its seat.
                for(int seat = 0; seat < playerCount; seat++)
                {
                	CardArt seated = (CardArt)players.elementAt(seat);
                	if(seated.id == hostId)
                		seated.ready = true;
                	if(seated.id == GameMidlet.player.id)
                		GameMidlet.player.setPoints(seated.getPoints());
                }
                if((int)TableList.selectedType != 0)
                {
                	byte selectedType = TableList.selectedType;
                	byte selectedRoom = TableList.selectedRoom;
                }
                // The screen is reset and entered only after its seats are in place; the busy and
                // waiting states are cleared afterwards.
                dispatcher.reset();
                dispatcher.onEnter();
                GameState.getInstance();
                GameState.setBusy(false);
                Game.hideWaiting();
                Game.loadState = 1;
                return;
            // Room list: id, type, an ignored byte and status per room until the payload ends.
            case 6: // '\006'
                Vector rooms = new Vector();
                while(event.reader().available() > 0)
                {
                	RoomInfo roomInfo = new RoomInfo();
                	roomInfo.id = event.reader().readByte();
                	roomInfo.type = event.reader().readByte();
                	event.reader().readByte();
                	roomInfo.status = event.reader().readByte();
                	rooms.addElement(roomInfo);
                }
                
                RoomMenu.getInstance().setItems(rooms);
                RoomMenu.getInstance().enter();
                Game.hideWaiting();
                return;
            // Types 21, 22, 7 and 3 start their mode and then enter the game under a loading
            // status; any other type returns before that.
            case 61: // '='
            	byte gameType;
                switch(gameType = event.reader().readByte())
                {
                default:
                	return;
                case 21: // '\025'
                	GameModeTwentyOne.start();
                	break;
                // Type 22 opens the room menu with its screen and chains its handler as next, so
                // later unknown commands reach it.
                case 22: // '\026'
                	GameScreen.phase = 5;
                	TableList.selectedType = TableList.currentType;
                	RoomMenu.open(3, GameModeTwentyTwoScreen.getInstance());
                	if(GameModeTwentyTwo.instance == null)
                		GameModeTwentyTwo.instance = new GameModeTwentyTwo();
                	instance.next = GameModeTwentyTwo.instance;
                	break;
                case 7: // '\007'
                	GameModeSeven.start();
                	break;
                case 3: // '\003'
                	GameModeThree.start();
                	break;
                }
                Game.showStatus(Constants.loading);
            	GameLogic.getInstance().enterGame();
            	return;
            default:
                // commands not handled here go to the next listener
                next.handle(event);
                break;
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            return;
        }
    }

	public static void clears() {
		instance = null;
		dispatcher = null;
	}
}
