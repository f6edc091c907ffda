package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/**
 * New Game from the main menu: with no quest it asks the name (the phone's text editor, whose OK
 * is the page's OK; an empty name is refused), with one it asks first and starts over; both lead
 * to the quest map with its first level open.
 */
public class QuestTest {

    @Test
    public void newQuestWithANameLeadsToTheMapWithTheFirstLevelOpen() throws Exception {
        Host.run(Probe.class.getName());
    }

    public static class Probe implements Runnable {
        public void run() {
            GameScreen screen = GameScreen.instance;
            PagesTest.MenuProbe.toMainMenu(screen);
            // With no quest, New Game (slot 52) is the first entry. Once a quest exists, Continue
            // (slot 50) takes that place.
            assertEquals("no quest yet: no Continue", 52, screen.activeWidget.getValueAt(0));
            PagesTest.MenuProbe.select(screen, 52);
            PagesTest.awaitPage(screen, 19);
            assertEquals("Enter your name", new String(screen.activeWidget.getRows()[0]));
            // Stands in for the editor's OK. commandAction is called with it directly, with the
            // editor as the source.
            Command ok = new Command("OK", Command.OK, 1);
            type(screen, ok, "");
            // The empty name is refused, so page 19 stays.
            PagesTest.awaitPage(screen, 19);
            type(screen, ok, "Ann");
            Host.awaitTop(screen, 14);
            assertEquals("Ann", new String(screen.playerName));
            Host.sleep(200);
            // leftCommand is the select command only while the focused level is open.
            assertSame("the first level opens", screen.getSelectCommand(), screen.leftCommand);

            // Back on the menu the quest can be continued; New Game asks first, Yes starts over.
            PagesTest.press(screen, -7);
            PagesTest.awaitPage(screen, 5);
            assertEquals(50, screen.activeWidget.getValueAt(0));
            PagesTest.MenuProbe.select(screen, 52);
            PagesTest.awaitPage(screen, 18);
            // Down steps the question's line index a line at a time, up to its last line.
            int lines = screen.activeWidget.getCellTotal();
            // Presses one more time than there are lines, to show the index stops at lines - 1.
            // For example, 3 lines give 1, 2, 2.
            for (int i = 1; i <= lines; i++) {
                PagesTest.press(screen, screen.getKeyCode(Canvas.DOWN));
                assertEquals(Math.min(i, lines - 1), screen.activeWidget.getState());
            }
            // -6, the left soft key: Yes starts the quest over.
            PagesTest.press(screen, -6);
            Host.awaitTop(screen, 14);
            Host.sleep(200);
            assertSame(screen.getSelectCommand(), screen.leftCommand);
            PagesTest.press(screen, screen.getKeyCode(Canvas.DOWN));
            // After starting over only the first level is open, so the second has no select
            // command.
            assertNull("the second level is locked", screen.leftCommand);
            PagesTest.press(screen, -7);
            PagesTest.awaitPage(screen, 5);
        }

        /** Next opens the phone's text editor; the text is typed there and OK pressed. */
        static void type(GameScreen screen, Command ok, String name) {
            PagesTest.press(screen, -6);
            // -6 on page 19 made the phone's text editor current; the cast relies on that.
            TextBox editor = (TextBox) Display.getDisplay(BaseMidlet.getInstance()).getCurrent();
            editor.setString(name);
            screen.commandAction(ok, editor);
        }
    }
}
