package unnamed;

public class Settings {

    /**
     * Turns the cache of loaded sprites on or off. GameScreen turns it off at start and keeps the
     * images it needs in its own table.
     */
    public static void setEnabled(boolean enabled) {
        Sprite.setCacheEnabled(enabled);
    }
}
