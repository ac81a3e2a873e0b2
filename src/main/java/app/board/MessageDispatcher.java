/*
 * Decodes incoming server messages by type and applies them to the room menu, the item store and
 * the friend lists held by BaseScene and friendManager. Message types it does not handle are
 * passed to handler. registerSelf installs the singleton as the NetworkManager's dispatcher. Each
 * case reads payload fields in a fixed order, and any exception is caught and printed, which ends
 * processing of that message. friendManager and handler must be set before the messages that use
 * them arrive.
 */
package app.board;

import java.util.Vector;

import app.board.main.GameMidlet;

public final class MessageDispatcher extends BaseHandler implements MessageHandler
{
	public static MessageDispatcher instance;
	
	public static BaseScene friendManager;
	
	public MessageHandler handler;
	
	public static void registerSelf()
	{
		NetworkManager.getInstance().dispatcher = instance;
	}
	
	static
	{
		Static.regClass(17);
		cinitclone();
	}
	
	public static void cinitclone()
	{
		instance = new MessageDispatcher();
	}
	
	/**
	 * Catching every exception keeps one malformed message from stopping dispatch, but updates
	 * made before the failure remain applied.
	 */
	public final void onMessage(Message message)
	{
		try
		{
			switch (message.type)
			{
			// Four-byte records until the payload is empty: id, slot, one skipped byte, stars.
			case 6:
			{
				Vector levels = new Vector();
				while (message.payload().available() > 0)
				{
					LevelEntry levelEntry;
					(levelEntry = new LevelEntry()).id = message.payload().readByte();
					levelEntry.slot = message.payload().readByte();
					message.payload().readByte();
					levelEntry.stars = message.payload().readByte();
					levels.addElement(levelEntry);
				}
				RoomMenuScreen.getInstance().setItems(levels);
				RoomMenuScreen.getInstance().enter();
				GameMain.invalidateLayout();
				return;
			}
			case 7:
			{
				Vector entries = new Vector();
				byte page = message.payload().readByte();
				while (message.payload().available() > 0)
				{
					ItemEntry itemEntry;
					(itemEntry = new ItemEntry()).id = message.payload().readByte();
					// Two 4-bit values packed into one byte
					int packed = message.payload().readUnsignedByte();
					// For example, 37 gives a low nibble of 5 and a high nibble of 2.
					itemEntry.lowNibble = (byte) (packed % 16);
					itemEntry.highNibble = (byte) (packed / 16);
					// Bit 0 sets the first flag and bit 1 sets the second.
					int flags = message.payload().readUnsignedByte();
					itemEntry.firstFlag = (flags & 1) != 0;
					itemEntry.secondFlag = (flags & 2) != 0;
					itemEntry.price = message.payload().readInt();
					itemEntry.priceText = new StringBuffer(String.valueOf(GameMain.formatAmount(itemEntry.price))).append(TextIds.currencySuffix()).toString();
					entries.addElement(itemEntry);
				}
				// The page is set before the items, then the store refreshes and sorts.
				ItemStore.getInstance().page = page;
				ItemStore.getInstance().setItems(entries);
				ItemStore.getInstance().refresh();
				ItemStore.getInstance().sortItems();
				GameMain.invalidateLayout();
				return;
			}
			case 8:
			{
				// loadState is 0 while the list is decoded and 1 once the screen has been entered.
				GameMain.loadState = 0;
				byte listType = message.payload().readByte();
				byte listTag = message.payload().readByte();
				int focusId = message.payload().readInt();
				int total = message.payload().readInt();
				Vector friends = new Vector();
				while (message.payload().available() > 0)
				{
					Friend friend;
					(friend = new Friend()).id = message.payload().readInt();
					// A record with id -1 is a placeholder row that gets an empty nickname and
					// carries no further fields.
					if (friend.id != -1)
					{
						// A record for the player reuses the GameMidlet.self object, and its
						// friend ids are read but not added.
						if (friend.id == GameMidlet.self.id)
						{
							friend = GameMidlet.self;
						}
						friend.setNickname(message.payload().readUTF());
						friend.setScore(message.payload().readInt());
						byte count = message.payload().readByte();
						for (int index = 0; index < count; index++)
						{
							FriendId friendId = new FriendId(message.payload().readShort());
							if (friend.id != GameMidlet.self.id)
							{
								friend.addFriendId(friendId);
							}
						}
						int gold = message.payload().readInt();
						friend.setGold(gold);
						friend.online = message.payload().readBoolean();
						friend.setGold(gold);
						friend.setScore(friend.getScore());
						friend.avatarIcon = message.payload().readShort();
					}
					else
					{
						friend.setNickname("");
					}
					friends.addElement(friend);
				}
				// After applyList, the focus id's row is marked online and the player's score is
				// copied back to self.
				friendManager.applyList(listType, listTag, focusId, total, friends);
				RefreshController.get().needsRefresh = true;
				BaseScene.busy = false;
				int size = friends.size();
				for (int index = 0; index < size; index++)
				{
					Friend friend;
					if ((friend = (Friend) friends.elementAt(index)).id == focusId)
					{
						friend.online = true;
					}
					if (friend.id == GameMidlet.self.id)
					{
						GameMidlet.self.setScore(friend.getScore());
					}
				}
				if (ItemStore.pendingTab != 0)
				{
					byte pending = ItemStore.pendingTab;
					byte fallback = ItemStore.fallbackTab;
				}
				friendManager.finishLoad();
				friendManager.enter();
				RefreshController.get();
				RefreshController.setBusy(false);
				GameMain.invalidateLayout();
				GameMain.loadState = 1;
				return;
			}
			// The two leading bytes go to canApply, which decides whether the text reaches onChat.
			case 9:
			{
				byte readByte = message.payload().readByte();
				byte readByte1 = message.payload().readByte();
				int targetId = message.payload().readInt();
				String text = message.payload().readUTF();
				if (BaseScene.canApply(readByte, readByte1))
				{
					BaseScene.onChat(targetId, text);
				}
				return;
			}
			// Clears any pending popup. If the player is the one removed, a dialog with ReturnTask
			// is shown; otherwise the friend is removed from the scene.
			case 11:
			{
				byte readByte = message.payload().readByte();
				byte readByte1 = message.payload().readByte();
				int targetId = message.payload().readInt();
				GameMain.pendingPopup = null;
				if (BaseScene.canApply(readByte, readByte1))
				{
					if (targetId == GameMidlet.self.id)
					{
						GameMain.showDialog(TextIds.removedNotice, new ReturnTask(this));
					}
					else
					{
						BaseScene.instance.removeFriend(targetId);
					}
				}
				return;
			}
			// The leading byte is passed on to addFriend; the new friend starts offline.
			case 12:
			{
				Friend friend = new Friend();
				byte readByte = message.payload().readByte();
				friend.id = message.payload().readInt();
				friend.setNickname(message.payload().readUTF());
				friend.setScore(message.payload().readInt());
				byte readByte1 = message.payload().readByte();
				for (int index = 0; index < readByte1; index++)
				{
					friend.addFriendId(new FriendId(message.payload().readShort()));
				}
				friend.order = 0;
				friend.setGold(message.payload().readInt());
				friend.avatarIcon = message.payload().readShort();
				friend.online = false;
				RefreshController.get().needsRefresh = true;
				friend.online = false;
				friendManager.addFriend(readByte, friend);
				return;
			}
			// The notice appears only when connected and viewMode is 2, but the removal and the
			// new total always apply.
			case 14:
			{
				int targetId = message.payload().readInt();
				int total = message.payload().readInt();
				if (BaseScene.connected && BaseScene.viewMode == 2)
				{
					friendManager.showNotice(TextIds.leftNotice);
				}
				RefreshController.get().needsRefresh = true;
				BaseScene.instance.removeFriend(targetId);
				BaseScene.setTotal(total);
				return;
			}
			// A change to the player's own online state also invalidates the layout.
			case 16:
			{
				int targetId = message.payload().readInt();
				boolean online = message.payload().readBoolean();
				if (targetId == GameMidlet.self.id)
				{
					GameMain.invalidateLayout();
				}
				BaseScene.setOnline(targetId, online);
				return;
			}
			case 19:
			{
				byte readByte = message.payload().readByte();
				byte readByte1 = message.payload().readByte();
				int targetId = message.payload().readInt();
				if (BaseScene.canApply(readByte, readByte1))
				{
					friendManager.dropFriend(targetId);
				}
				return;
			}
			// The first two bytes are skipped. A zero amount or an unknown friend is ignored;
			// otherwise the amount is added to the score, mirrored to self, and reported through
			// chat and gold.
			case 52:
			{
				message.payload().readByte();
				message.payload().readByte();
				int targetId = message.payload().readInt();
				int amount = message.payload().readInt();
				String text = message.payload().readUTF();
				Friend friend = BaseScene.findFriend(targetId);
				if (amount != 0 && friend != null)
				{
					friend.setScore(friend.getScore() + amount);
					if (GameMidlet.self.id == targetId)
					{
						GameMidlet.self.setScore(friend.getScore());
					}
					BaseScene.onChat(targetId, text);
					BaseScene.addGold(targetId, amount);
				}
				return;
			}
			// Sub-codes 3, 7 and 21 start tasks. Sub-code 22 switches viewMode to 5 and routes
			// unhandled messages to ConnectionTask. All four then show the server notice and reset
			// navigation, and any other sub-code is ignored.
			case 61:
				switch (message.payload().readByte())
				{
				case 3:
					ReloadTask.start();
					break;
				case 7:
					ClearTask.start();
					break;
				case 21:
					EventTask.start();
					break;
				case 22:
					BaseScene.viewMode = 5;
					ItemStore.pendingTab = ItemStore.defaultTab;
					RoomMenuScreen.setTitle(3, ConnectionInfo.get());
					if (ConnectionTask.instance == null)
					{
						ConnectionTask.instance = new ConnectionTask();
					}
					instance.handler = ConnectionTask.instance;
					break;
				default:
					return;
				}
				GameMain.showMessage(TextIds.serverNotice);
				NavigationHub.get().reset();
				return;
			default:
				// handler must be non-null here; otherwise the exception is caught above.
				this.handler.onMessage(message);
				break;
			}
			return;
		}
		catch (Exception e)
		{
			Exception error = e;
			e.printStackTrace();
		}
	}
	
	public static void clears()
	{
		instance = null;
		friendManager = null;
	}
}
