package unnamed;

public final class VersionInfo extends BaseConstants {
    /**
     * Width of a centred popup as a part of the view width, parsed once at class load from the
     * text "0.85" into the fixed-point form TileMap uses.
     */
    public static final int popupRatio = TileMap.parseFixed("0.85");

    public VersionInfo() {
    }

}
