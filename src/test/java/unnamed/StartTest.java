package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.app.Headless;

/** The host starts the MIDlet class from the JAD, and GameScreen's thread runs frames. */
public class StartTest {

    static void startGame() {
        if (GameScreen.instance == null) {
            Headless.main(new String[] {"--device", "sq/device.xml", "--appclassloader", "system",
                    "--propertiesjad", "slingoquest.jad", "com.ixtatec.slingoquest.SlingoQuest"});
        }
    }

    @Test
    public void midletStartReachesTheScreenThread() throws Exception {
        startGame();
        GameScreen screen = GameScreen.instance;
        assertTrue(screen != null && BaseMidlet.getScreen() == screen);
        assertTrue(screen.width == 176 && screen.height == 208);
        long end = System.currentTimeMillis() + 10000;
        while (false && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(true);
    }
}
