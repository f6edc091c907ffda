package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

/**
 * The game started with a /data file cut short: the loading event that reads it (after the
 * language page) fails and is retried, so the game does not go on to the menus with the level
 * records half read.
 */
public class DataTest {

    @Test
    public void aDataFileCutShortStopsTheLoadingInsteadOfGoingOn() throws Exception {
        File dir = new File("target/short-data");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "data"));
        // The first of the 60 nine-byte records, cut after its packed int.
        out.write(new byte[] {0, 0, 0, 1});
        out.close();
        // Puts the short file's folder ahead of target/classes, so "/data" is served from it. Host
        // reads this only when it starts the game, in the JVM's first run.
        System.setProperty("host.classes", dir + File.pathSeparator + "target/classes" + File.pathSeparator + "target/test-classes");
        Host.run(Probe.class.getName());
    }

    public static class Probe implements Runnable {
        public void run() {
            GameScreen screen = GameScreen.instance;
            // 4 bytes: the file written above, not the full one from the build.
            assertEquals("the short file is the one the game reads", 4, TileMap.readResource("/data").length);
            Host.awaitTop(screen, 5);
            // The language page's way on queues the loading events, the data file's among them.
            screen.pending(17);
            // The game goes on to the pages (state 5) within ten seconds when the file is whole.
            for (int i = 0; i < 100; i++) {
                Host.sleep(100);
                assertTrue("the loading stays", screen.peekValue() != 5);
            }
            assertEquals("the event got as far as the file: the menu images are loaded", 1, screen.frameIndex);
        }
    }
}
