package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Codes typed on the keypad reach handleCode through GameScreen's own key handling. */
public class CodeTest {

    @Test
    public void typedCodesDoWhatHandleCodeSays() throws Exception {
        Host.run(Probe.class.getName());
    }

    public static class Probe implements Runnable {
        public void run() {
            GameScreen screen = GameScreen.instance;
            Host.awaitTop(screen, 5);
            screen.setTitleIfChanged("Sam");
            type(screen, "#3100#30#0713");          // no code, a code cut short, #0713 off the map
            screen.loadHighScores();
            // Neither the cut-short code nor #0713 typed away from the map changed the title or
            // flag 59.
            assertEquals("Sam", new String(screen.getPlayerTitle(false)));
            assertFalse(screen.isFlagSet(59));
            type(screen, "#3000");
            screen.keyChars = "Ann".toCharArray();      // replaced by the saved title on reading
            screen.loadHighScores();
            assertEquals("the saved title is cleared", "", new String(screen.getPlayerTitle(false)));

            // #0713 acts only on the quest map (top 14), so the game is left for it first.
            screen.leaveGame();
            Host.awaitTop(screen, 14);
            type(screen, "#0713");
            for (int i = 0; i < 60; i++) {
                assertTrue(screen.isFlagSet(i) && screen.enabledFlags[i]);
            }
            // The code also moves the map's icon to index 59, the last of the 60 levels.
            assertEquals(59, screen.iconX);
            screen.keyPressed(-7);                      // the map's own way back to the menu
            Host.awaitTop(screen, 5);
        }

        static void type(GameScreen screen, String keys) {
            for (int i = 0; i < keys.length(); i++) {
                char c = keys.charAt(i);
                // Maps '#', '*' and digits to keypad codes. KEY_NUM0 to KEY_NUM9 are consecutive,
                // so '7' gives KEY_NUM0 + 7.
                PagesTest.press(screen, c == '#' ? Canvas.KEY_POUND : c == '*' ? Canvas.KEY_STAR : Canvas.KEY_NUM0 + c - '0');
            }
        }
    }
}
