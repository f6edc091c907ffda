package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * With OPERATORCOMMUNITY set, the community pages send their requests through Menu; the server's
 * address is hidden, so each request fails and its failure page shows the message for it.
 */
public class CommunityTest {

    @Test
    public void scoreListRequestEndsOnItsFailurePageAndBackReturnsToTheMenu() throws Exception {
        Host.run(ListProbe.class.getName());
    }

    @Test
    public void failedRegistrationShowsItsMessageAndTheGameGoesOn() throws Exception {
        Host.run(RegisterProbe.class.getName());
    }

    /** Main menu item 59 opens page 40; its first item asks for the top scores. */
    public static class ListProbe implements Runnable {
        public void run() {
            GameScreen screen = GameScreen.instance;
            Host.awaitTop(screen, 5);
            toMenu(screen, "community");
            try {
                int[] targets = (int[]) screen.activeWidget.getSlot(3);
                int entry = 0;
                while (entry < targets.length && targets[entry] != 40) {
                    entry++;
                }
                assertTrue("the main menu has the community entry", entry < targets.length);
                for (int i = 0; i < entry; i++) {
                    PagesTest.press(screen, screen.getKeyCode(Canvas.DOWN));
                }
                PagesTest.press(screen, screen.getKeyCode(Canvas.FIRE));
                PagesTest.awaitPage(screen, 40);
                PagesTest.press(screen, screen.getKeyCode(Canvas.FIRE));
                PagesTest.awaitPage(screen, 38);
                assertText(screen, 73);
                PagesTest.press(screen, screen.getKeyCode(Canvas.FIRE));
                PagesTest.awaitPage(screen, 40);
                PagesTest.press(screen, -7);
                PagesTest.awaitPage(screen, 5);
            } finally {
                toMenu(screen, null);
            }
        }
    }

    /**
     * On the way to the menus a player with no community name is looked up (page 33 when that
     * fails); when the server knows no such user (-40), page 29 offers a name and page 30 sends it.
     */
    public static class RegisterProbe implements Runnable {
        public void run() {
            GameScreen screen = GameScreen.instance;
            Host.awaitTop(screen, 5);
            char[] title = screen.keyChars;
            screen.keyChars = null;
            community(screen, "community");
            try {
                // The way on from the language page, here with no community name.
                screen.pending(17);
                for (int i = 0; i < 100 && screen.getScreen() != 33; i++) {
                    Host.sleep(100);
                }
                assertEquals(33, screen.getScreen());
                assertText(screen, 63);
                screen.onExitCode(-40);
                assertEquals(29, screen.getScreen());
                PagesTest.press(screen, screen.getKeyCode(Canvas.FIRE));
                PagesTest.awaitPage(screen, 30);
                screen.firstInput = "Sam".toCharArray();
                PagesTest.press(screen, screen.getKeyCode(Canvas.FIRE));
                PagesTest.awaitPage(screen, 32);
                assertText(screen, 62);
                PagesTest.press(screen, screen.getKeyCode(Canvas.FIRE));
                PagesTest.awaitPage(screen, 4);
            } finally {
                screen.resetInput();
                screen.keyChars = title;
                toMenu(screen, null);
            }
        }
    }

    /** Sets the operator, then goes the language page's way on and past the title to the menu. */
    static void toMenu(GameScreen screen, String operator) {
        community(screen, null);
        screen.pending(17);
        for (int i = 0; i < 100 && screen.getScreen() != 3; i++) {
            Host.sleep(100);
        }
        community(screen, operator);
        PagesTest.press(screen, screen.getKeyCode(Canvas.FIRE));
        PagesTest.awaitPage(screen, 5);
    }

    /**
     * Stands for the JAD's OPERATORCOMMUNITY, which GameScreen reads once and keeps, and for the
     * online engine that the boot's loading step 6 makes only when it is set.
     */
    static void community(GameScreen screen, String operator) {
        screen.engine = operator == null ? null : new Menu();
        try {
            Field f = GameScreen.class.getDeclaredField("operatorName");
            f.setAccessible(true);
            f.set(screen, operator);
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }

    /** The page shows the text id's words (its laid-out lines joined again) up to any %n. */
    static void assertText(GameScreen screen, int id) {
        char[][] lines = screen.activeWidget.getFrames()[0];
        StringBuffer shown = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            shown.append(i > 0 ? " " : "").append(lines[i]);
        }
        String text = new String(screen.getText(id, screen.labels, 0));
        text = text.indexOf('%') < 0 ? text : text.substring(0, text.indexOf('%')).trim();
        assertTrue(shown + " shows " + text, shown.toString().startsWith(text));
    }
}
