/*
 * Tests the farm screen Sfx: opening the player's own farm from home, visiting another farm, crop
 * countdowns and growth frames, harvest units collecting ground items, creatures staying off plots
 * and inside the map, the plot action menu and the owner's page. Each test first opens the own
 * farm through the home screen and the stub's answer, and often replaces it with receiveFarm and a
 * hand-built map. count and plot read the shared UnitManager lists, and each simulated key press
 * runs one frame that moves units and advances timers.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.game.main.GameCanvas;
import app.ui.UiStrings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SfxTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        Emulator.awaitHome();
    }

    @AfterClass
    public static void leave() {
        Messages.goHome();
    }

    /** Opens the player's farm from home; the stand-in's own farm (6 plots) is its second answer. */
    private static void openOwnFarm() throws Exception {
        synchronized (GameCanvas.class) {
            Session.open(Session.HOME);
            // Emptied first so the six-plot check cannot be met by plots left over from an earlier
            // test.
            UnitManager.objects.removeAllElements();
        }
        DirectionState.getInstance().direction = Session.FARM;
        SessionTest.press(Canvas.KEY_NUM5);
        // Polls for up to about 5 seconds until exactly six plots are loaded.
        for (int i = 0; i < 100 && count(CropPlot.class) != 6; i++) {
            Thread.sleep(50);
        }
        assertEquals(6, count(CropPlot.class));
    }

    /** The player's farm (1001) with this map and these plots, creatures, units and items. */
    private static void receiveFarm(Object... map) throws Exception {
        // Header: farm 1001, the owner's name, 5 and a short -1; the map values follow from index
        // 4.
        Object[] values = new Object[map.length + 4];
        values[0] = 1001;
        values[1] = "tester";
        values[2] = 5;
        values[3] = (short) -1;
        System.arraycopy(map, 0, values, 4, map.length);
        Messages.receive(30, values);
    }

    private static int count(Class type) {
        int n = 0;
        synchronized (GameCanvas.class) {
            for (int i = 0; i < UnitManager.objects.size(); i++) {
                // isInstance also matches subclasses, and both the object and unit lists are
                // searched.
                n += type.isInstance(UnitManager.objects.elementAt(i)) ? 1 : 0;
            }
            for (int i = 0; i < UnitManager.units.size(); i++) {
                n += type.isInstance(UnitManager.units.elementAt(i)) ? 1 : 0;
            }
        }
        return n;
    }

    private static CropPlot plot(int id) {
        for (int i = 0; i < UnitManager.objects.size(); i++) {
            Object o = UnitManager.objects.elementAt(i);
            // Returns the first plot matched on ownerId, or null when none matches.
            if (o instanceof CropPlot && ((CropPlot) o).ownerId == id) {
                return (CropPlot) o;
            }
        }
        return null;
    }

    private static String paint(MapObject object) {
        RecordingGraphics g = new RecordingGraphics();
        synchronized (GameCanvas.class) {
            object.paint(g);
        }
        return g.log.toString();
    }

    @Test
    public void farmSlotOpensTheOwnFarmWithItsPlotsAndUnitsAndBackReturnsHome() throws Exception {
        // Counted before opening, so exactly one new farm request must appear.
        int asked = Emulator.count(": 00 00 03 e9 00 |");
        openOwnFarm();
        assertEquals(asked + 1, Emulator.count(": 00 00 03 e9 00 |"));
        assertSame(Sfx.getInstance(), GameCanvas.currentScreen);
        assertEquals(5, count(Creature.class));
        assertEquals(2, count(HarvestUnit.class));
        assertEquals(3, count(GroundItem.class));
        CropPlot ripe = plot(1);
        assertEquals(2, ripe.tileX);
        assertEquals(3, ripe.tileY);
        assertTrue(ripe.harvestable);
        assertEquals(-1, plot(5).cropType);

        // Key code -7 leaves the farm for the home screen.
        SessionTest.press(-7);
        assertSame(Session.getInstance(), GameCanvas.currentScreen);
    }

    @Test
    public void visitShowsTheFriendsFarmAndDropsTheAnswerForAnotherFarm() throws Exception {
        openOwnFarm();
        int answers = Emulator.count("answer 30");
        int visits = Emulator.count(": 00 00 07 d1 01 |");
        synchronized (GameCanvas.class) {
            // Asks for farm 2001 with the flag set; two answers must arrive, and the farm left
            // showing has three plots and one harvest unit, so the answer for the other farm is
            // dropped.
            Sfx.getInstance().request(2001, true);
        }
        assertTrue(Emulator.awaitCount(": 00 00 07 d1 01 |", visits + 1));
        for (int i = 0; i < 100 && Emulator.count("answer 30") < answers + 2; i++) {
            Thread.sleep(50);
        }
        // The extra wait gives the second answer time to be handled before the counts are read.
        Thread.sleep(300);
        assertEquals(3, count(CropPlot.class));
        assertEquals(1, count(HarvestUnit.class));
        assertTrue(GameCanvasTest.painted().indexOf(UiStrings.waitText) < 0);
    }

    @Test
    public void cropCountdownAndGrowthFrameFollowPlantAndGrowthTime() throws Exception {
        openOwnFarm();
        // Plot 1: crop 1 (2 hours), 60 minutes and 3600 seconds grown. Plot 2: crop 0 (1 hour),
        // a second short of ripe.
        receiveFarm((byte) 6, (byte) 4, (byte) 2,
                (short) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 0, (short) 60, 3600, (byte) 50, true, false,
                (short) 2, (byte) 3, (byte) 1, (byte) 0, (byte) 1, (byte) 0, (short) 59, 3599, (byte) 50, true, false,
                (byte) 0, (byte) 0, (byte) 0);
        // Each of the two presses also runs a frame, which refreshes the plots' frames and
        // countdowns.
        SessionTest.press(Canvas.KEY_NUM6);
        SessionTest.press(Canvas.KEY_NUM8);
        // Plot 1 has grown 3600 of its 7200 seconds, so it shows frame 3 and 1:0:0 left; plot 2,
        // at 3599 of 3600 seconds, shows frame 5.
        assertEquals(3, plot(1).frame);
        assertFalse(plot(1).harvestable);
        assertTrue(paint(plot(1)), paint(plot(1)).indexOf("drawString 1:0:0 ") >= 0);
        assertEquals(5, plot(2).frame);

        // Just over a second later plot 2 passes its hour: growth time 60, frame 6, harvestable
        // and labelled done.
        Thread.sleep(1100);
        SessionTest.press(Canvas.KEY_NUM6);
        SessionTest.press(Canvas.KEY_NUM6);
        assertEquals(60, plot(2).growthTime);
        assertEquals(6, plot(2).frame);
        assertTrue(plot(2).harvestable);
        assertTrue(paint(plot(2)).indexOf("drawString " + Texts.done + " ") >= 0);
    }

    @Test
    public void harvestUnitWalksToAnItemOfItsKindAndCollectsIt() throws Exception {
        openOwnFarm();
        // One harvest unit (id 77) for kind 0; one item of kind 0 and one of kind 1.
        receiveFarm((byte) 8, (byte) 4, (byte) 0, (byte) 0,
                (byte) 1, (byte) 10, 77, 77, (byte) 0, (byte) 0, 0, (byte) 100,
                (byte) 2, (byte) 0, (short) 40, (short) 30, (byte) 1, (short) 100, (short) 60);
        // The map holds one unit, the harvest unit with id 77.
        HarvestUnit unit = (HarvestUnit) UnitManager.units.elementAt(0);
        int picked = Emulator.count(": 00 00 00 4d 00 |");
        // Runs up to 400 frames until no kind-0 gem remains; each press only serves to run a
        // frame.
        for (int i = 0; i < 400 && Sfx.gems[0].size() > 0; i++) {
            SessionTest.press(Canvas.KEY_NUM0);
        }
        assertEquals(0, Sfx.gems[0].size());
        assertEquals(1, count(GroundItem.class));
        // The unit stops within 2 pixels of the kind-0 item at 40,30 and stays inactive until the
        // stub answers its pick-up request.
        assertTrue(Math.abs(unit.posX - 40) <= 2 && Math.abs(unit.posY - 30) <= 2);
        assertFalse(unit.active);
        assertTrue(Emulator.awaitCount(": 00 00 00 4d 00 |", picked + 1));
        // The top bar's badges count the items left on the ground: none of kind 0, one of kind 1.
        RecordingGraphics g = new RecordingGraphics();
        synchronized (GameCanvas.class) {
            Sfx.getInstance().paint(g);
        }
        // Badges sit at the header's vertical centre with anchor 17 (TOP | HCENTER), kind 0's
        // count 18 pixels and kind 1's 52 pixels from the right edge.
        int y = HeaderBar.height / 2 - Metrics.fontHeight / 2;
        assertTrue(g.log.toString(), g.log.indexOf("drawString 0 " + (GameCanvas.width - 18) + "," + y + ",17") >= 0);
        assertTrue(g.log.indexOf("drawString 1 " + (GameCanvas.width - 52) + "," + y + ",17") >= 0);
        // The stand-in's answer lets the unit go on.
        for (int i = 0; i < 100 && !unit.active; i++) {
            Thread.sleep(50);
        }
        assertTrue(unit.active);
    }

    @Test
    public void creaturesNeverWalkOntoPlotsOrOffTheMap() throws Exception {
        openOwnFarm();
        // A wall of empty plots in column 2 of a 5 by 4 map, and a creature left of it.
        List<Object> map = new ArrayList<Object>(Arrays.asList((byte) 5, (byte) 4, (byte) 4));
        for (int row = 0; row < 4; row++) {
            map.addAll(Arrays.asList((short) (10 + row), (byte) 2, (byte) row, (byte) -1, (byte) 0, (byte) 0, (short) 0, 0, (byte) 0, false, false));
        }
        map.addAll(Arrays.asList((byte) 1, (short) 20, (short) 50, (byte) 50, (byte) 0, 0, (byte) 100, (byte) 0, (byte) 0));
        receiveFarm(map.toArray());
        Creature animal = (Creature) UnitManager.units.elementAt(0);
        for (int i = 0; i < 2000; i++) {
            SessionTest.press(Canvas.KEY_NUM0);
            String where = animal.posX + "," + animal.posY;
            // Through 2000 frames the creature must stay in columns 0 and 1 and within the map's
            // four rows.
            assertTrue(where, animal.posX >= 0 && animal.posX < 2 * Sfx.TILE && animal.posY >= 0 && animal.posY < 4 * Sfx.TILE);
        }
    }

    @Test
    public void plotMenuActionSendsItsRequestWithThePlotsIdAndTheAnswerChangesThePlot() throws Exception {
        openOwnFarm();
        // Plot 7: a ripe crop that is not watered, so the menu offers water, then harvest.
        receiveFarm((byte) 6, (byte) 4, (byte) 1,
                (short) 7, (byte) 1, (byte) 1, (byte) 0, (byte) 1, (byte) 0, (short) 60, 3600, (byte) 50, false, true,
                (byte) 0, (byte) 0, (byte) 0);
        // Keys 6 and 8 move the cursor onto plot 7 at tile 1,1, and key 5 opens its action menu.
        SessionTest.press(Canvas.KEY_NUM6);
        SessionTest.press(Canvas.KEY_NUM8);
        SessionTest.press(Canvas.KEY_NUM5);
        assertSame(PopupMenu.getInstance(), GameCanvas.pendingDialog);
        int harvests = Emulator.count(": 00 00 03 e9 00 07 |");
        // Key 8 moves from water to harvest and key 5 sends the harvest request with plot 7's id.
        SessionTest.press(Canvas.KEY_NUM8);
        SessionTest.press(Canvas.KEY_NUM5);
        assertTrue(Emulator.awaitCount(": 00 00 03 e9 00 07 |", harvests + 1));
        CropPlot plot = plot(7);
        // The stub's answer resets the plot: no longer harvestable and growth time 0.
        for (int i = 0; i < 100 && plot.harvestable; i++) {
            Thread.sleep(50);
        }
        assertFalse(plot.harvestable);
        assertEquals(0, plot.growthTime);
    }

    @Test
    public void ownersPageShowsTheOwnerAndTheRipePlotsAndBackReturnsToTheFarm() throws Exception {
        openOwnFarm();
        // Key -6 then key 5 opens the owner's page, the Hand screen.
        SessionTest.press(-6);
        SessionTest.press(Canvas.KEY_NUM5);
        assertSame(Hand.getInstance(), GameCanvas.currentScreen);
        RecordingGraphics g = new RecordingGraphics();
        synchronized (GameCanvas.class) {
            Hand.getInstance().paint(g);
        }
        String log = g.log.toString();
        assertTrue(log, log.indexOf("drawString " + Texts.nameLabel + "tester ") >= 0);
        // The fourth stat reads 1 (16%): one ripe plot of six, 1 * 100 / 6 in integer arithmetic.
        assertTrue(log, log.indexOf("drawString " + Texts.statLabels[3] + "1 (16%) ") >= 0);
        SessionTest.press(-7);
        assertSame(Sfx.getInstance(), GameCanvas.currentScreen);
    }
}
