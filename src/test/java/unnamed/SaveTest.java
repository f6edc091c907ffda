package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The settings record (language, sound) and the game record (quest progress, high scores) are
 * written and read back through GameScreen's own calls; the start skips the language page once a
 * language is saved; the options' reset clears the stamps and keeps the rest.
 */
public class SaveTest {

    @Test
    public void settingsProgressAndScoresComeBackFromTheRecordStore() throws Exception {
        Host.run(Probe.class.getName());
    }

    public static class Probe implements Runnable {
        public void run() {
            GameScreen screen = GameScreen.instance;
            Host.awaitTop(screen, 5);
            // Kept so they can be put back at the end, so later tests in this JVM find the
            // settings they started with.
            int language = screen.channel;
            boolean sound = screen.soundOn;

            screen.setLangIndex(2);
            screen.setSoundOn(true);
            assertTrue(screen.saveSettings(-1));
            // Cleared in memory, so the values asserted next must come from the record.
            screen.setLangIndex(-1);
            screen.setSoundOn(false);
            screen.loadSettings(-1);
            assertEquals(2, screen.channel);
            assertTrue(screen.soundOn);
            // From the splash to the menus, a saved language leads to the sound page (1), not to
            // the language page (0).
            // (pending sets the top before it enters the page, so the page is awaited, not the top.)
            screen.pending(2);
            PagesTest.awaitPage(screen, 1);
            // Left unanswered, its countdown saves the settings as they are and leads to the menus.
            screen.setLangIndex(3);
            screen.cursorY = 1;
            // Waits until the menus (top 5) are on a page other than 1, at most ten seconds.
            for (int i = 0; i < 200 && (screen.peekValue() != 5 || screen.getScreen() == 1); i++) {
                Host.sleep(50);
            }

            screen.setLangIndex(-1);
            screen.loadSettings(-1);
            assertEquals(3, screen.channel);

            screen.playerName = "Ann".toCharArray();
            screen.unlock(4);
            screen.setMaskBit(6);
            screen.setFlagAt(7, true);
            // One above first place, so Zoe takes place 1.
            assertEquals(1, screen.saveScore("Zoe".toCharArray(), screen.keyCodes[0] + 1));
            assertTrue(screen.saveGame(-1));
            // Everything is cleared in memory, so the load must bring each value back.
            screen.reset();
            screen.playerName = new char[0];
            screen.playerNames = new char[10][];
            screen.keyCodes = new int[10];
            assertEquals(10, screen.loadHighScores());
            assertEquals("Ann", new String(screen.playerName));
            assertTrue(screen.isUnlocked(4) && screen.isMenuEnabled(4) && screen.hasBit(6) && screen.isFlagSet(7));
            assertEquals("Zoe", new String(screen.playerNames[0]));
            assertTrue(screen.keyCodes[0] > screen.keyCodes[1]);

            // Options, reset (page 17), Yes: the stamps go, in the record too; the rest stays.
            screen.handlePageCommand(null, 17, screen.getYesCommand());
            // Bit 6 is set again in memory; the load clearing it shows the record lost it too.
            screen.setMaskBit(6);
            screen.loadHighScores();
            assertFalse(screen.hasBit(6));
            assertTrue(screen.isFlagSet(7) && screen.isUnlocked(4));
            assertEquals("Ann", new String(screen.playerName));

            // A record saved with the table cleared, as #8675309 leaves it, reads back as ten
            // empty places for the default table, not as a table countScores cannot read.
            char[][] names = screen.playerNames;
            int[] scores = screen.keyCodes;
            screen.playerNames = null;
            screen.keyCodes = null;
            assertTrue(screen.saveGame(-1));
            // No places are read, yet keyCodes comes back as ten entries for the default table.
            assertEquals(0, screen.loadHighScores());
            assertEquals(10, screen.keyCodes.length);
            // The real tables go back into memory and into the record for later tests.
            screen.playerNames = names;
            screen.keyCodes = scores;
            screen.saveGame(-1);

            screen.setLangIndex(language);
            screen.setSoundOn(sound);
            screen.saveSettings(-1);
        }
    }
}
