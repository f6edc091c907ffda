package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LevelStartTest {

    @Test
    public void levelStartedFromTheMapStopsWhereTheBoardReadsTheHiddenColumnRanges() throws Exception {
        Host.run(Probe.class.getName());
    }

    public static class Probe implements Runnable {
        public void run() {
            GameScreen screen = GameScreen.instance;
            Host.awaitTop(screen, 5);
            PrintStream err = System.err;
            ByteArrayOutputStream log = new ByteArrayOutputStream();
            try {
                // The language page's way on: it loads the images, sounds and letters, then
                // comes back to the main page.
                screen.pending(17);
                Host.awaitTop(screen, 5);
                // The way the main page's "continue" entry opens the quest map.
                screen.initialize();
                screen.finishFrame();
                screen.pending(14);
                Host.awaitTop(screen, 14);
                System.setErr(new PrintStream(log, true));
                screen.keyPressed(screen.getKeyCode(Canvas.FIRE));
                Host.awaitTop(screen, 9);
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                throw new RuntimeException(e.toString());
            } finally {
                System.setErr(err);
            }
            String trace = log.toString();
            System.out.println(trace.length() > 2000 ? trace.substring(0, 2000) : trace);
            assertEquals(9, screen.peekValue());
            assertNull(TileMap.mainBoard);
        }
    }
}
