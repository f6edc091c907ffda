/*
 * Runs a probe against the started screen, then scans the emulated display image to show that
 * something other than a single flat colour was drawn.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;

/** The host starts the MIDlet class from the JAD, and GameScreen's thread runs and paints frames. */
public class StartTest {

    @Test
    public void midletStartRunsTheScreenThreadToTheFirstPage() throws Exception {
        Host.run(Probe.class.getName());
        int[] pixels = ((MutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage()).getData();
        boolean painted = false;
        for (int i = 0; i < pixels.length && !painted; i++) {
            // Compares only the RGB bits, since the mask drops the alpha byte; one pixel that
            // differs from the first is enough to end the loop.
            painted = (pixels[i] & 0xFFFFFF) != (pixels[0] & 0xFFFFFF);
        }
        assertTrue("the display shows a drawn frame", painted);
    }

    public static class Probe implements Runnable {
        public void run() {
            GameScreen screen = GameScreen.instance;
            // The static instance and the MIDlet's screen must be one object.
            assertSame(screen, BaseMidlet.getScreen());
            assertEquals(176, screen.width);
            assertEquals(208, screen.height);
            Host.awaitTop(screen, 5);
        }
    }
}
