package app.game;

import static org.junit.Assert.assertTrue;

import app.game.main.GameCanvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class FloatingLabelTest {
    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
    }

    @Test
    public void paintsItsCountOnItsBadgeFrame() {
        RecordingGraphics g = new RecordingGraphics();
        new FloatingLabel(100, 80, 42, 1).paint(g);
        String log = g.log.toString();
        int badge = log.indexOf("drawRegion 0," + CounterSprite.frameHeight + "," + CounterSprite.frameWidth + "," + CounterSprite.frameHeight + " at 100,80,3");
        int count = log.indexOf("drawString 42 100," + (80 - Metrics.fontHeight / 2) + ",17");
        assertTrue(log, badge >= 0 && count > badge);
    }
}
