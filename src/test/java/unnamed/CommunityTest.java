package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The game started with slingoquest-community.jad (OPERATORCOMMUNITY set): the community pages send
 * their requests through Menu; the server's address is hidden, so each request fails and its
 * failure page shows the message for it.
 */
public class CommunityTest {

    /**
     * Every test here needs this JAD, because Host fails any test whose JAD differs from the one
     * the JVM started with.
     */
    private static final String JAD = "slingoquest-community.jad";

    @Test
    public void theBootsNameLookupFailsOnPage33AndOkGoesOnToTheMenu() throws Exception {
        Host.run(BootProbe.class.getName(), JAD);
    }

    @Test
    public void scoreListRequestEndsOnItsFailurePageAndBackReturnsToTheMenu() throws Exception {
        Host.run(ListProbe.class.getName(), JAD);
    }

    @Test
    public void failedRegistrationShowsItsMessageAndTheGameGoesOn() throws Exception {
        Host.run(RegisterProbe.class.getName(), JAD);
    }

    @Test
    public void aRatingWhoseWaitTimesOutEndsOnTheRatingsFailurePage() throws Exception {
        Host.run(TimeoutProbe.class.getName(), JAD);
    }

    public static class BootProbe implements Runnable {
        public void run() {
            boot(GameScreen.instance);
        }
    }

    /** Main menu item 59 opens page 40; its first item asks for the top scores. */
    public static class ListProbe implements Runnable {
        public void run() {
            GameScreen screen = GameScreen.instance;
            toCommunityPage(screen);
            // -5 is fire. The top-scores request fails, and its failure page, 38, shows text 73.
            PagesTest.press(screen, -5);
            PagesTest.awaitPage(screen, 38);
            assertText(screen, 73);
            PagesTest.press(screen, -5);
            PagesTest.awaitPage(screen, 40);
            PagesTest.press(screen, -7);
            PagesTest.awaitPage(screen, 5);
        }
    }

    /**
     * When the name lookup's reply is -40 (no such user), page 29 offers a name and page 30 sends
     * it; the registration fails on page 32 and OK goes on through the title to the menu.
     */
    public static class RegisterProbe implements Runnable {
        public void run() {
            GameScreen screen = GameScreen.instance;
            toMenu(screen);
            // Feeds the name lookup a -40 reply directly, as if the server had sent it.
            screen.onExitCode(-40);
            PagesTest.awaitPage(screen, 29);
            PagesTest.press(screen, -5);
            PagesTest.awaitPage(screen, 30);
            // The name page 30 sends, set directly instead of typed in the editor.
            screen.firstInput = "Sam".toCharArray();
            PagesTest.press(screen, -5);
            PagesTest.awaitPage(screen, 32);
            assertText(screen, 62);
            PagesTest.press(screen, -5);
            PagesTest.awaitPage(screen, 3);
            PagesTest.press(screen, -5);
            PagesTest.awaitPage(screen, 5);
        }
    }

    /** The waiting page (27) of a rating (target 35) times out: the rating's failure page, 37. */
    public static class TimeoutProbe implements Runnable {
        public void run() {
            GameScreen screen = GameScreen.instance;
            toCommunityPage(screen);
            screen.enterWaitPage(35, 35);
            PagesTest.awaitPage(screen, 27);
            // Index 5 of the int array in slot 0 of the waiting page is the wait's timeout.
            int timeout = ((int[]) screen.activeWidget.getSlot(0))[5];
            for (int i = 0; i < 50 && screen.currentScreen == 27; i++) {
                // Setting the timer to the timeout on each pass makes the wait end at once. The
                // loop stops on leaving page 27, or after 5 s (50 × 100 ms).
                screen.screenTimer = timeout;
                Host.sleep(100);
            }
            PagesTest.awaitPage(screen, 37);
            assertText(screen, 72);
            PagesTest.press(screen, -5);
            PagesTest.awaitPage(screen, 40);
            PagesTest.press(screen, -7);
            PagesTest.awaitPage(screen, 5);
        }
    }

    /**
     * The boot's pages from the language page: English, the notice, No to sound; with no community
     * name the lookup fails (page 33), and OK goes on through the logo and title to the menu.
     */
    static void boot(GameScreen screen) {
        Host.awaitTop(screen, 5);
        if (screen.currentScreen != 0) {
            // An earlier probe went past it: the boot's end (the logo) again, with no language.
            screen.setLangIndex(-1);
            screen.pending(2);
        }
        PagesTest.awaitPage(screen, 0);
        PagesTest.press(screen, -5);
        PagesTest.awaitPage(screen, 25);
        PagesTest.press(screen, -5);
        PagesTest.awaitPage(screen, 1);
        // -7, the right soft key, answers No to sound.
        PagesTest.press(screen, -7);
        PagesTest.awaitPage(screen, 33);
        assertText(screen, 63);
        PagesTest.press(screen, -5);
        PagesTest.awaitPage(screen, 3);
        PagesTest.press(screen, -5);
        PagesTest.awaitPage(screen, 5);
    }

    static void toMenu(GameScreen screen) {
        // Boots only when not already on the main page with state 5 on top, because all probes in
        // a JVM share one started game.
        if (screen.peekValue() != 5 || screen.currentScreen != 5) {
            boot(screen);
        }
    }

    static void toCommunityPage(GameScreen screen) {
        toMenu(screen);
        PagesTest.MenuProbe.select(screen, 59);
        PagesTest.awaitPage(screen, 40);
    }

    /** The page shows the text id's words (its laid-out lines joined again) up to any %n. */
    static void assertText(GameScreen screen, int id) {
        // Frame 0 holds the page's laid-out lines, one char array each.
        char[][] lines = screen.activeWidget.getFrames()[0];
        StringBuffer shown = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            shown.append(i > 0 ? " " : "").append(lines[i]);
        }
        String text = new String(screen.getText(id, screen.labels, 0));
        // Only the text before any '%' is compared, trimmed of the space before it.
        text = text.indexOf('%') < 0 ? text : text.substring(0, text.indexOf('%')).trim();
        // The lines are joined with single spaces, so this holds only where the layout broke lines
        // at spaces. startsWith lets the page show more than the compared part.
        assertTrue(shown + " shows " + text, shown.toString().startsWith(text));
    }
}
