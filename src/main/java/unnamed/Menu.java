package unnamed;

import java.io.DataInputStream;

/**
 * The online community module. Each request runs its TileMap network call on a thread of its own
 * and hands the outcome to the GameScreen that asked, through the GameScreen callbacks. The
 * caller puts up the waiting page (enterWaitPage) and its page id is where a list reply is
 * shown.
 */
public class Menu implements Runnable {

    /**
     * HIGH_SCORES and OPERATOR_SCORES both go through the list branch of run.
     */
    private static final int SUBMIT_SCORE = 0, REGISTER = 1, RATE = 2, HIGH_SCORES = 3, LOOKUP_NAME = 4,
            OPERATOR_SCORES = 5;

    /** Set by close(); the replies of requests of this engine still running are then dropped. */
    private boolean closed;

    // A request is a Menu of its own that keeps its arguments and the engine that sent it.
    private Menu engine;
    private int kind;
    private int number;
    private String text;
    private String secondText;
    private GameScreen screen;

    /** Submits a score; the server's reply text goes to setInputText, a failure to page 48. */
    public void submitScore(int score, String name, String category, GameScreen screen) {
        send(SUBMIT_SCORE, score, name, category, screen);
    }

    /** Registers a community name, with a key only when one is given. */
    public void registerName(String name, String key, GameScreen screen) {
        send(REGISTER, 0, name, key, screen);
    }

    /** Rates the game; a null comment is left out of the request. */
    public void sendRating(int rating, String comment, GameScreen screen) {
        send(RATE, rating, comment, null, screen);
    }

    /** Fetches the high-score list of a category. */
    public void fetchCategoryScores(String category, int filter, GameScreen screen) {
        send(HIGH_SCORES, filter, category, null, screen);
    }

    /** Fetches the high-score list of the operator's community. */
    public void fetchOperatorScores(GameScreen screen) {
        send(OPERATOR_SCORES, 0, screen.getOperatorName(), null, screen);
    }

    /** Asks the server for the player's name in the operator's community. */
    public void lookupOperatorName(GameScreen screen) {
        send(LOOKUP_NAME, 0, screen.getOperatorName(), null, screen);
    }

    public void close() {
        closed = true;
    }

    private void send(int kind, int number, String text, String secondText, GameScreen screen) {
        // A new Menu per request keeps the arguments of requests running at once apart.
        Menu request = new Menu();
        request.engine = this;
        request.kind = kind;
        request.number = number;
        request.text = text;
        request.secondText = secondText;
        request.screen = screen;
        new Thread(request).start();
    }

    public void run() {
        StringBuffer reply = new StringBuffer();
        TileMap list = null;
        int status;
        // The TileMap calls catch their own failures and return their failure value: -1 for a
        // score, 0 for registration, rating and lookup, and no stream for a list.
        switch (kind) {
            case SUBMIT_SCORE:
                status = TileMap.submitHighScore(number, text, secondText, reply);
                break;
            case REGISTER:
                status = TileMap.registerUser(text, secondText, reply);
                break;
            case RATE:
                status = TileMap.rateGame(number, text);
                break;
            case LOOKUP_NAME:
                status = TileMap.lookupUserProp(text, reply);
                break;
            default:
                DataInputStream in = TileMap.fetchHighScores(TileMap.readGameId(), number, text);
                // The status stays -1 when no stream comes back, which shows the failure page.
                status = -1;
                if (in != null) {
                    // A new TileMap parses the list and becomes the page's painter.
                    list = new TileMap();
                    status = list.readRankings(in);
                }
                break;
        }
        // enterState is synchronized on the screen: holding that lock keeps a reply apart from
        // other enterState calls (the frame thread's update itself runs without the lock).
        synchronized (screen) {
            // Checked after the network call, so a close made during the call still drops the
            // reply.
            if (engine.closed) {
                return;
            }
            switch (kind) {
                case SUBMIT_SCORE:
                    // A score succeeds at 0 or above, while registration, rating and lookup need a
                    // status above 0.
                    if (status >= 0) {
                        screen.setInputText(reply.toString());
                    } else {
                        screen.showScreen48();
                    }
                    return;
                case REGISTER:
                    // Registered: the typed name becomes the title and the server's words show on page 34.
                    if (status > 0) {
                        screen.showTitleScreen(reply.toString());
                    } else {
                        screen.setStatusText(reply.toString(), status);
                    }
                    return;
                case RATE:
                    if (status > 0) {
                        screen.showScreen36();
                    } else {
                        screen.showScreen37();
                    }
                    return;
                case LOOKUP_NAME:
                    // A status of -40 (no such user) makes onExitCode offer the registration.
                    if (status > 0) {
                        screen.showSubtitleScreen(reply.toString());
                    } else {
                        screen.onExitCode(status);
                    }
                    return;
                default:
                    // A list reply is shown on the page saved by enterWaitPage.
                    if (status >= 0) {
                        screen.setPainterAndRedraw(list);
                    } else if (kind == HIGH_SCORES) {
                        screen.showScreen38();
                    } else {
                        screen.showScreen42();
                    }
                    return;
            }
        }
    }
}
