package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A game's end without the community: the level summary's confirm pushes state 4, state 6 opens
 * the high score page (10), which enters a score that makes the table at its rank under the
 * quest's name and saves it; a lower score is not entered; page 9 lists the table in order.
 */
public class HighScoreTest {

    @Test
    public void aQualifyingScoreIsEnteredUnderTheQuestNameAndSaved() throws Exception {
        Host.run(Probe.class.getName());
    }

    public static class Probe implements Runnable {
        public void run() {
            GameScreen screen = GameScreen.instance;
            PagesTest.MenuProbe.toMainMenu(screen);
            // The quest's name, as page 19 sets it.
            screen.playerName = "Ann".toCharArray();
            // Copied, because end() changes keyCodes and the old table is compared afterwards.
            int[] before = (int[]) screen.keyCodes.clone();
            // One above the score at index 2. For example, 500 there gives 501, which lands at
            // index 2 as long as index 1 holds more.
            int score = before[2] + 1;
            end(screen, score);
            assertEquals(-9, screen.activeWidget.getMode());
            assertEquals("Ann", new String(screen.playerNames[2]));
            assertEquals(score, screen.keyCodes[2]);
            // The old third place has moved down to fourth.
            assertEquals(before[2], screen.keyCodes[3]);
            assertEquals("3. Ann - " + score, new String(screen.activeWidget.getFrames()[2][0]));
            assertEquals("New high score! Place 3: " + score, new String(screen.highScoreLines[0]));
            // The game record holds it.
            screen.playerNames = new char[10][];
            screen.keyCodes = new int[10];
            assertEquals(10, screen.loadHighScores());
            assertEquals("Ann", new String(screen.playerNames[2]));
            assertEquals(score, screen.keyCodes[2]);
            // Fire leaves the page (back to the game's summary in play, the main menu here).
            PagesTest.press(screen, -5);
            PagesTest.awaitPage(screen, 5);

            // A score below the table's last place is not entered, and the line only tells it.
            int[] table = (int[]) screen.keyCodes.clone();
            // One below the last place (index 9), so the table must stay exactly as it was.
            end(screen, table[9] - 1);
            assertArrayEquals(table, screen.keyCodes);
            assertEquals("Your score: " + (table[9] - 1), new String(screen.highScoreLines[0]));
            PagesTest.press(screen, -5);
            PagesTest.awaitPage(screen, 5);

            // The main menu's high scores (page 9) list names and scores from the highest down.
            PagesTest.MenuProbe.select(screen, 53);
            PagesTest.awaitPage(screen, 9);
            char[][][] rows = screen.activeWidget.getFrames();
            assertEquals(10, rows.length);
            for (int i = 0; i < rows.length; i++) {
                assertEquals((i + 1) + ". " + new String(screen.playerNames[i]) + " - " + screen.keyCodes[i], new String(rows[i][0]));
                assertTrue(i == 0 || screen.keyCodes[i - 1] >= screen.keyCodes[i]);
            }
            assertEquals("3. Ann - " + score, new String(rows[2][0]));
            PagesTest.press(screen, -7);
            PagesTest.awaitPage(screen, 5);
        }

        /** What the level summary's first confirm does (TileMap.update), then waits for page 10. */
        static void end(GameScreen screen, int score) {
            // In play the level's loading (step 9) has already dropped the main menu's entry
            // animations, which going back to it adds again.
            screen.refreshAll();
            // The score reaches state 4 through elapsedTime and duration, both set as
            // TileMap.update leaves them.
            screen.elapsedTime = score;
            screen.duration = screen.elapsedTime;
            screen.pushValue(4);
            // Up to 10 s (200 × 50 ms) for state 6 to be on top with page 10 open.
            for (int i = 0; i < 200 && (screen.peekValue() != 6 || screen.currentScreen != 10); i++) {
                Host.sleep(50);
            }
            // Holding the screen's lock means page 10 is seen only after enterState has finished
            // building it.
            synchronized (screen) {
                assertEquals(6, screen.peekValue());
                assertEquals(10, screen.currentScreen);
            }
        }
    }
}
