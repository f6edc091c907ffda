package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The menu pages createScreen builds, walked with the keys as GameScreen reads them. */
public class PagesTest {

    @Test
    public void theBootEndsOnTheLanguagePageWithItsTexts() throws Exception {
        Host.run(LanguageProbe.class.getName());
    }

    @Test
    public void aMainMenuEntryOpensItsPageAndBackReturns() throws Exception {
        Host.run(MenuProbe.class.getName());
    }

    public static class LanguageProbe implements Runnable {
        public void run() {
            GameScreen screen = GameScreen.instance;
            Host.awaitTop(screen, 5);
            if (screen.currentScreen != 0) {
                // An earlier probe went past it: the boot's end (the logo) again, with no language.
                screen.setLangIndex(-1);
                screen.pending(2);
                awaitPage(screen, 0);
            }
            TileMap page = screen.activeWidget;
            assertEquals("Language", new String(page.getRows()[0]));
            String[] names = {"English", "Français", "Italiano", "Deutsch", "Español"};
            for (int i = 0; i < names.length; i++) {
                assertEquals(names[i], new String(page.getFrames()[i][0]));
                // Each language entry's slot id, 76 for English up to 80 for Español.
                assertEquals(76 + i, page.getValueAt(i));
            }
            assertEquals("Select", new String((char[]) screen.leftCommand));
            assertNull("nothing to go back to", screen.rightCommand);
        }
    }

    public static class MenuProbe implements Runnable {
        public void run() {
            GameScreen screen = GameScreen.instance;
            toMainMenu(screen);
            select(screen, 54);
            awaitPage(screen, 6);
            assertEquals("Options", new String(screen.activeWidget.getRows()[0]));
            // The sound entry turns the sound over and comes back with its new label, still focused.
            boolean on = screen.soundOn;
            // -2 moves the focus down onto the sound entry (index 1), and -5 fires it.
            press(screen, -2);
            press(screen, -5);
            assertEquals(!on, screen.soundOn);
            assertEquals(6, screen.currentScreen);
            // The focus stays on index 1, the sound entry.
            assertEquals(1, screen.activeWidget.getCount());
            assertEquals(on ? "Sound: Off" : "Sound: On", new String(screen.activeWidget.getFrames()[1][0]));
            // Fire again turns the sound back, so later probes find it as they left it.
            press(screen, -5);
            press(screen, -7);
            awaitPage(screen, 5);

            // Exit asks first; fire on the question does nothing, No goes back.
            select(screen, 58);
            awaitPage(screen, 15);
            press(screen, -5);
            assertEquals(15, screen.currentScreen);
            press(screen, -7);
            awaitPage(screen, 5);
        }

        /** Walks the boot's pages and leaves any other menu page by its right soft key. */
        static void toMainMenu(GameScreen screen) {
            // At most 300 passes. Keys go only to state 5 (pages) and state 14 (the map); in any
            // other state the loop just waits.
            for (int i = 0; i < 300 && (screen.peekValue() != 5 || screen.currentScreen != 5); i++) {
                if (screen.peekValue() == 5 || screen.peekValue() == 14) {
                    int page = screen.currentScreen;
                    // Pages 0, 3, 4, 20 and 25 go on with fire (-5). Any other page is left by the
                    // right soft key (-7).
                    press(screen, page == 0 || page == 3 || page == 4 || page == 20 || page == 25 ? -5 : -7);
                } else {
                    Host.sleep(100);
                }
            }
            awaitPage(screen, 5);
        }

        /** Moves the main menu's focus down to the entry with the given slot id and fires. */
        static void select(GameScreen screen, int slot) {
            int i = 0;
            // This search has no bound, so the slot id must be one the menu shows.
            while (screen.activeWidget.getValueAt(i) != slot) {
                i++;
            }
            for (int k = 0; k < i; k++) {
                // -2 moves the focus down one entry.
                press(screen, -2);
            }
            press(screen, -5);
        }
    }

    /**
     * Presses a key and waits until the frame thread has taken it (pendingKeys to frameKeys at a
     * frame's start) and has handled it (the next frame's start clears frameKeys).
     */
    static void press(GameScreen screen, int keyCode) {
        screen.keyPressed(keyCode);
        try {
            // Both fields are private to BaseCanvas, so they are read by reflection. Each wait is
            // capped at 2 s (200 × 10 ms).
            java.lang.reflect.Field[] keys = {BaseCanvas.class.getDeclaredField("pendingKeys"), BaseCanvas.class.getDeclaredField("frameKeys")};
            for (int k = 0; k < keys.length; k++) {
                keys[k].setAccessible(true);
                for (int i = 0; i < 200 && keys[k].getInt(screen) != 0; i++) {
                    Host.sleep(10);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
        // An extra 200 ms for whatever the key started to settle.
        Host.sleep(200);
    }

    static void awaitPage(GameScreen screen, int page) {
        // At most ten seconds for the page, with state 5 on top.
        for (int i = 0; i < 200 && (screen.peekValue() != 5 || screen.currentScreen != page); i++) {
            Host.sleep(50);
        }
        // enterState sets currentScreen first and holds the screen's lock until the page is built.
        synchronized (screen) {
            assertEquals(5, screen.peekValue());
            assertEquals(page, screen.currentScreen);
        }
        assertTrue(screen.activeWidget != null);
    }
}
