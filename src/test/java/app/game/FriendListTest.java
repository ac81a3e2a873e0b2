package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.game.main.GameCanvas;
import app.ui.UiStrings;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class FriendListTest {
    private static final String[] NAMES = {"Lan", "Hùng", "Mai"};
    private static final int[] IDS = {2002, 2003, 2004};

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        Emulator.awaitHome();
    }

    @AfterClass
    public static void leave() {
        // Hides the loading indicator so that later tests that search the painted screen for the
        // wait text start without it.
        GameCanvas.hideLoading();
        Messages.goHome();
    }

    /** Opens the friend list from the home screen's friend slot, then hands it three friends and a menu. */
    @Before
    public void openFriends() throws Exception {
        Messages.goHome();
        // Key 5 on the home screen opens the slot its direction points at, here the friend list.
        DirectionState.getInstance().direction = Session.FRIENDS;
        SessionTest.press(Canvas.KEY_NUM5);
        Messages.await(FriendListScreen.getInstance());
        assertSame(FriendListScreen.getInstance(), GameCanvas.currentScreen);
        // Three rows, each with an id, a name and a status text, then one menu entry.
        Messages.receive(Server.FRIEND_LIST, "Bạn bè", 1, (byte) 1, (byte) 0, (short) 3,
                (byte) 1, (short) 12, IDS[0], (short) -1, (short) 7, (short) -1, NAMES[0], "Trực tuyến",
                (byte) 0, IDS[1], (short) -1, (short) -1, (short) -1, NAMES[1], "Vắng mặt",
                (byte) 0, IDS[2], (short) 3, (short) -1, (short) 5, NAMES[2], "Đang ở nông trại",
                (byte) 1, (byte) 1, "Lời mời kết bạn");
    }

    private static CardArt row(int i) {
        return (CardArt) FriendListScreen.currentItems.elementAt(i);
    }

    /** A tap on row i, as the canvas takes it. */
    private static void tap(int i) {
        // Held across the tap so that the canvas's own frame cannot run in between; update passes
        // the press to the screen and then clears pressPending.
        synchronized (GameCanvas.class) {
            ScrollView view = GameCanvas.scroller;
            GameCanvas.pressX = view.x + 10;
            // The middle of row i: with view.y 40, cellHeight 20 and scrollY 0, row 1 is at 40 +
            // 20 - 0 + 10 = 70.
            GameCanvas.pressY = view.y + i * view.cellHeight - ScrollView.scrollY + view.cellHeight / 2;
            GameCanvas.pressPending = true;
            GameCanvas.update();
        }
    }

    @Test
    public void friendListAnswerFillsTheRowsInOrder() {
        assertEquals(3, FriendListScreen.currentItems.size());
        for (int i = 0; i < NAMES.length; i++) {
            assertEquals(NAMES[i], row(i).name);
            assertEquals(IDS[i], row(i).id);
        }
        assertEquals(1, row(0).items.size());
        assertEquals(7, row(0).badgeId);
        assertEquals(5, row(2).statusIconId);
        assertEquals("Đang ở nông trại", row(2).statusText);
        assertSame(FriendListScreen.currentItems, FriendListScreen.pendingItems);
        assertEquals(Texts.VIEW, FriendListScreen.getInstance().centerCommand.label);
    }

    @Test
    public void secondTapOnARowShowsThatFriendsProfileAndBackLeavesForTheListsParent() throws Exception {
        // The first tap only selects row 1; a second tap on it views that friend, logged as
        // request 21 with 00 00 07 d3, which is 2003.
        tap(1);
        assertEquals(1, FriendListScreen.getInstance().selectedIndex);
        assertSame(FriendListScreen.getInstance(), GameCanvas.currentScreen);
        tap(1);
        assertTrue(Emulator.awaitStubLog("request 21 from /127.0.0.1") && Emulator.awaitStubLog(": 00 00 07 d3 |"));
        Messages.await(ProfileView.getInstance());
        PlayerProfile profile = ProfileView.getInstance().profile;
        assertEquals(2003, profile.id);
        assertEquals("Cấp 7", profile.title);
        assertEquals(2, profile.entries.size());
        assertTrue(GameCanvasTest.painted().indexOf(UiStrings.waitText) < 0);

        // -7, the right soft key, goes back to home, where the list was opened from.
        SessionTest.press(-7);
        assertSame(Session.getInstance(), GameCanvas.currentScreen);
    }

    @Test
    public void menuShowsThePendingRequestsAndTheirCentreCommandSendsAFriendRequest() throws Exception {
        SessionTest.press(-6);
        SessionTest.press(Canvas.KEY_NUM5);
        assertTrue(Emulator.awaitStubLog(": 00 00 00 01 00 01 |"));
        for (int i = 0; i < 100 && FriendListScreen.currentItems.size() != 2; i++) {
            Thread.sleep(50);
        }
        assertEquals("Hoa", row(1).name);
        assertEquals(Texts.ACTION, FriendListScreen.getInstance().centerCommand.label);

        // 8 selects row 1 and 5 runs the centre command, which sends request 22 with 3002 (00 00
        // 0b ba); a message box opens after the answer.
        SessionTest.press(Canvas.KEY_NUM8);
        SessionTest.press(Canvas.KEY_NUM5);
        assertTrue(Emulator.awaitStubLog("request 22 from ") && Emulator.awaitStubLog(": 00 00 0b ba |"));
        for (int i = 0; i < 100 && GameCanvas.pendingDialog == null; i++) {
            Thread.sleep(50);
        }
        assertTrue(GameCanvas.pendingDialog instanceof MessageBox);
        assertTrue(GameCanvasTest.painted().indexOf(UiStrings.waitText) < 0);
    }

    /** Home, the farm, then its menu's "visit friend": the friend list that picks the farm to visit. */
    private static void openVisitListFromTheFarm() throws Exception {
        Messages.goHome();
        DirectionState.getInstance().direction = Session.FARM;
        SessionTest.press(Canvas.KEY_NUM5);
        Messages.await(Sfx.getInstance());
        // From the farm, the menu's second entry (8 once, then 5) opens the list that picks a farm
        // to visit.
        SessionTest.press(-6);
        SessionTest.press(Canvas.KEY_NUM8);
        SessionTest.press(Canvas.KEY_NUM5);
    }

    @Test
    public void visitFromTheFarmsMenuOpensTheSelectedFriendsFarmAndLastsOneOpening() throws Exception {
        openVisitListFromTheFarm();
        assertSame(FriendListScreen.getInstance(), GameCanvas.currentScreen);
        // Row 2 is id 2004: the visit logs 00 00 07 d4 and then a byte 1.
        SessionTest.press(Canvas.KEY_NUM8);
        SessionTest.press(Canvas.KEY_NUM8);
        SessionTest.press(Canvas.KEY_NUM5);
        assertTrue(Emulator.awaitStubLog(": 00 00 07 d4 01 |"));
        Messages.await(Sfx.getInstance());
        // Back from the farm leads home, and the friend slot again shows VIEW, so the visit mode
        // lasted for one opening.
        SessionTest.press(-7);
        assertSame(Session.getInstance(), GameCanvas.currentScreen);

        DirectionState.getInstance().direction = Session.FRIENDS;
        SessionTest.press(Canvas.KEY_NUM5);
        assertEquals(Texts.VIEW, FriendListScreen.getInstance().centerCommand.label);
    }

    @Test
    public void visitWithNoFriendsLeavesNoWaitText() throws Exception {
        // Received before the visit list opens, this empty answer leaves zero rows; 5 on it must
        // keep the list shown and leave no wait text.
        Messages.receive(Server.FRIEND_LIST, "Bạn bè", 1, (byte) 1, (byte) 0, (short) 0, (byte) 0);
        openVisitListFromTheFarm();
        assertEquals(0, FriendListScreen.currentItems.size());
        SessionTest.press(Canvas.KEY_NUM5);
        assertSame(FriendListScreen.getInstance(), GameCanvas.currentScreen);
        assertTrue(GameCanvasTest.painted().indexOf(UiStrings.waitText) < 0);
    }

    @Test
    public void event50AsksForTheFriendListAgain() throws Exception {
        int before = Emulator.count("request 20 ");
        Messages.receive(Server.LIST_EVENT, 50, 0);
        for (int i = 0; i < 100 && Emulator.count("request 20 ") == before; i++) {
            Thread.sleep(50);
        }
        assertEquals(before + 1, Emulator.count("request 20 "));
        for (int i = 0; i < 100 && FriendListScreen.currentItems.size() != 4; i++) {
            Thread.sleep(50);
        }
        assertEquals(4, FriendListScreen.currentItems.size());
    }

    @Test
    public void listAfterBackNoLongerTakesSelection() {
        // After back the rows are null and the scroller is off, so neither 8 nor a tap may move
        // the selection or change the screen.
        SessionTest.press(-7);
        assertSame(Session.getInstance(), GameCanvas.currentScreen);
        assertNull(FriendListScreen.currentItems);
        assertFalse(GameCanvas.scroller.enabled);
        int selected = FriendListScreen.getInstance().selectedIndex;
        SessionTest.press(Canvas.KEY_NUM8);
        tap(0);
        assertEquals(selected, FriendListScreen.getInstance().selectedIndex);
        assertSame(Session.getInstance(), GameCanvas.currentScreen);
    }

    @Test
    public void roomListInfoShowsThePlayersOwnProfileAndBackReturnsToTheRooms() throws Exception {
        // Message 6 opens the room list; its menu's fourth entry asks for the player's own
        // profile, 1001 (00 00 03 e9), and back returns to the rooms.
        Messages.receive(6, (byte) 1, (byte) 0, (byte) 0, (byte) 1);
        SessionTest.press(-6);
        for (int i = 0; i < 3; i++) {
            SessionTest.press(Canvas.KEY_NUM8);
        }
        SessionTest.press(Canvas.KEY_NUM5);
        assertTrue(Emulator.awaitStubLog(": 00 00 03 e9 |"));
        Messages.await(ProfileView.getInstance());
        assertEquals(1001, ProfileView.getInstance().profile.id);
        SessionTest.press(-7);
        assertSame(RoomScreen.getInstance(), GameCanvas.currentScreen);
    }
}
