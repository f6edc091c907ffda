package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Fire on the quest map starts a level through state 9, whose loading step makes the board; the
 * board's set-up reads the column ranges DIR_X/DIR_Y, left empty by the project's rules, so the
 * step fails each frame and the loading page stays.
 */
public class LevelStartTest {

    @Test
    public void levelFromTheMapStaysLoadingWhereTheCardReadsTheHiddenColumnRanges() throws Exception {
        Host.run(Probe.class.getName());
    }

    public static class Probe implements Runnable {
        public void run() {
            GameScreen screen = GameScreen.instance;
            Host.awaitTop(screen, 5);
            // The language page's way on (images, sounds, letters), then the main page's
            // "continue" entry onto the quest map.
            screen.pending(17);
            Host.awaitTop(screen, 5);
            // A fresh quest and its level grid, so the map opens with its first level.
            screen.initialize();
            screen.prepareLevelGrid();
            screen.pending(14);
            Host.awaitTop(screen, 14);
            // Fire on the first level, which is always open.
            screen.keyPressed(screen.getKeyCode(Canvas.FIRE));
            Host.awaitTop(screen, 9);
            // A second of frames, so the loading step has failed many times.
            Host.sleep(1000);
            assertEquals("the loading page stays", 9, screen.peekValue());
            // mainBoard stays null because the loading step never completes.
            assertNull("no board", TileMap.mainBoard);
            // The loading step's call fails the same way each time, in the card's set-up.
            try {
                // Built again here only to see where it fails: the exception's top frame is
                // randomizeCells.
                new TileMap(screen);
                fail("a board was made");
            } catch (ArrayIndexOutOfBoundsException e) {
                assertEquals("randomizeCells", e.getStackTrace()[0].getMethodName());
            }
        }
    }
}
