/*
 * Tests the shop screen against a running emulator connected to the game server, checking the
 * screen's state, the info box lines, the requests sent and the money. The class starts the
 * emulator once and waits for the home screen. Before each test, openShop returns home, zeroes the
 * money and opens the shop. The 120000 that the tests then read must therefore come from what
 * arrives while the shop opens.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.game.main.GameCanvas;
import app.game.main.GameMidlet;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ShopScreenTest {
    /** The items of the stand-in's shop (stubs/world.txt), in order. */
    private static final int[] IDS = {101, 102, 103, 104, 105};
    /**
     * Parallel to IDS: NAMES[i] is the expected name of the item with id IDS[i].
     */
    private static final String[] NAMES = {"Áo thun", "Mũ lưỡi trai", "Rương may mắn", "Xe máy", "Kính râm"};

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        Emulator.awaitHome();
    }

    @AfterClass
    public static void leave() {
        // Returning home leaves the emulator on the home screen for whichever test class runs
        // next.
        Messages.goHome();
    }

    /** Opens the shop from the home screen's shop slot; the stand-in answers with its items. */
    @Before
    public void openShop() throws Exception {
        Messages.goHome();
        GameMidlet.player.setMoney(0);
        // Aiming the home screen at its shop slot is what makes the following KEY_NUM5 press open
        // the shop and not another slot.
        DirectionState.getInstance().direction = Session.SHOP;
        SessionTest.press(Canvas.KEY_NUM5);
        // Blocks until the shop screen has been shown, so the item list answer has arrived before
        // any test runs.
        Messages.await(ShopScreen.getInstance());
        assertSame(ShopScreen.getInstance(), GameCanvas.currentScreen);
    }

    @Test
    public void itemListAnswerCreatesTheButtonsInOrderWithTheirDefinitions() {
        ShopScreen shop = ShopScreen.getInstance();
        assertEquals(IDS.length, shop.buttons.size());
        for (int i = 0; i < IDS.length; i++) {
            // The selection changes under the GameCanvas class lock, so it cannot interleave with
            // other code that synchronizes on that class.
            synchronized (GameCanvas.class) {
                shop.setSelectedIndex(i, false);
            }
            assertSame(Resources.getItem((short) IDS[i]), ShopScreen.selected);
            assertEquals(NAMES[i], ShopScreen.selected.name);
            // Focusing button i must also make that button the center command, so the select key
            // acts on the focused item.
            assertSame(shop.buttons.elementAt(i), shop.centerCommand);
        }
        Item chest = Resources.getItem((short) 103);
        assertEquals(500, ((SpecialItem) chest).value);
        // Item 103's first price is 0 and its second is 20, which is why the info box shows only
        // "20 lượng" for it.
        assertEquals(Arrays.asList(0, 20), Arrays.asList(chest.price[0], chest.price[1]));
    }

    @Test
    public void focusingAnItemFillsTheInfoBoxWithItsLines() {
        // On opening, the first item is focused, and its level and money lines follow its name and
        // price.
        assertEquals(Arrays.asList("Áo thun", "5.000 xu", "Cấp: 7", "Tiền: 120.000 xu"), InfoScreen.lines);
        SessionTest.press(Canvas.KEY_NUM6);
        SessionTest.press(Canvas.KEY_NUM6);
        // Two KEY_NUM6 presses move the focus from index 0 to index 2. A SpecialItem adds its "Giá
        // trị" value line between the price and the level.
        assertEquals(Arrays.asList("Rương may mắn", "20 lượng", "Giá trị: 500", "Cấp: 7", "Tiền: 120.000 xu"), InfoScreen.lines);
        SessionTest.press(Canvas.KEY_NUM6);
        assertEquals("900.000 xu / 50 lượng", InfoScreen.lines.elementAt(1));
    }

    @Test
    public void buyingSendsTheItemIdAndTheAnswerChangesTheMoney() throws Exception {
        SessionTest.press(Canvas.KEY_NUM6);
        // The second item's id, 102, as a short.
        int before = Emulator.count(": 00 66 |.f|");
        SessionTest.press(Canvas.KEY_NUM5);
        // Polls at most 100 times at 50 ms each, about 5 seconds, until both the request count and
        // the money have changed. Here 120000 minus the price gives 108000.
        for (int i = 0; i < 100 && (GameMidlet.player.getMoney() != 108000 || Emulator.count(": 00 66 |.f|") == before); i++) {
            Thread.sleep(50);
        }
        assertEquals(before + 1, Emulator.count(": 00 66 |.f|"));
        assertEquals(108000, GameMidlet.player.getMoney());
        assertEquals("Tiền: 108.000 xu", InfoScreen.lines.lastElement());
        // A successful buy also leaves a dialog pending.
        assertNotNull(GameCanvas.pendingDialog);
    }

    @Test
    public void refusedBuyShowsWhyAndKeepsTheMoney() throws Exception {
        // Feeds a refused BUY_ITEM answer with its reason directly, without pressing any key, so
        // the money must stay unchanged.
        Messages.receive(Server.BUY_ITEM, false, "Bạn không đủ tiền");
        assertEquals(120000, GameMidlet.player.getMoney());
        // The reason must appear in the painted output as a drawString call.
        assertTrue(GameCanvasTest.painted().indexOf("drawString Bạn không đủ tiền ") >= 0);
        assertEquals(Arrays.asList("Áo thun", "5.000 xu", "Cấp: 7", "Tiền: 120.000 xu"), InfoScreen.lines);
    }

    @Test
    public void backReturnsToTheHomeScreen() {
        SessionTest.press(-7);
        // Key code -7 leaves the shop, and the home screen becomes current again.
        assertSame(Session.getInstance(), GameCanvas.currentScreen);
    }
}
