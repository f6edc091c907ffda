package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The pause page of a timed page, and the in-game menu (resume, sound, help, quit) opened from
 * state 8, the state a loaded level runs in (the board itself cannot be made, see LevelStartTest).
 */
public class InGameMenuTest {

    @Test
    public void pausePageAndInGameMenuWork() throws Exception {
        Host.run(Probe.class.getName());
    }

    public static class Probe implements Runnable {
        GameScreen screen = GameScreen.instance;

        void key(int code) {
            PagesTest.press(screen, code);
        }

        /**
         * Presses the key the screen maps to a game action, `times` times.
         */
        void key(int action, int times) {
            for (int i = 0; i < times; i++)
                key(screen.getKeyCode(action));
        }

        String entry(int i) {
            return new String(screen.activeWidget.getFrames()[i][0]);
        }

        public void run() {
            Host.awaitTop(screen, 5);
            // The language page's way on loads the texts; then title screen 3 (where screen 4
            // times out to), one of the timed pages that pause.
            screen.pending(17);
            Host.awaitTop(screen, 5);
            screen.enterState(3);
            // hideNotify on a timed page pushes the pause state, 12, over it.
            screen.hideNotify();
            assertEquals(12, screen.peekValue());
            assertEquals("Continue", entry(0));
            // Fire on Continue pops the pause and returns to page 3 under state 5.
            key(Canvas.FIRE, 1);
            assertEquals(5, screen.peekValue());
            assertEquals(3, screen.currentScreen);

            // Enters state 8, the state a loaded level runs in, without a board being made.
            screen.pending(8);
            // From state 8 the menu request opens the in-game menu: state 7, page 44.
            screen.requestMainMenu();
            assertEquals(7, screen.peekValue());
            assertEquals(44, screen.currentScreen);
            assertEquals("Resume", entry(0));
            assertEquals("Help", entry(2));
            assertEquals("Quit level", entry(3));
            // Down twice to Help (entry 2), which opens page 46.
            key(Canvas.DOWN, 2);
            key(Canvas.FIRE, 1);
            assertEquals(46, screen.currentScreen);
            // Fire on page 46's first entry, How to Play.
            key(Canvas.FIRE, 1);
            assertEquals("How to Play opens its text page", 12, screen.currentScreen);
            key(-7);
            assertEquals(46, screen.currentScreen);
            key(Canvas.DOWN, 2);
            key(Canvas.FIRE, 1);
            assertEquals(44, screen.currentScreen);
            boolean sound = screen.soundOn;
            // Down once to the sound entry (1). Fire turns the sound over and relabels the entry.
            key(Canvas.DOWN, 1);
            key(Canvas.FIRE, 1);
            assertTrue(screen.soundOn != sound);
            assertEquals(sound ? "Sound: Off" : "Sound: On", entry(1));
            key(Canvas.UP, 1);
            key(Canvas.FIRE, 1);
            assertEquals("Resume goes back to the level", 8, screen.peekValue());

            screen.requestMainMenu();
            // Down three times to Quit level (3). Page 45 asks before leaving.
            key(Canvas.DOWN, 3);
            key(Canvas.FIRE, 1);
            assertEquals(45, screen.currentScreen);
            key(-7);
            assertEquals("No goes back to the menu", 44, screen.currentScreen);
            key(Canvas.DOWN, 3);
            key(Canvas.FIRE, 1);
            // -6, the left soft key, is Yes.
            key(-6);
            // Yes leaves the level for the main page.
            PagesTest.awaitPage(screen, 5);
        }
    }
}
