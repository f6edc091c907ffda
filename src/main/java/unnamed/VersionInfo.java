package unnamed;

public final class VersionInfo extends BaseConstants {
    /**
     * Parsed once at class load from the text "0.85" into the fixed-point form TileMap uses.
     */
    public static final int version = TileMap.parseFixedPoint("0.85");

    public VersionInfo() {
    }

}
