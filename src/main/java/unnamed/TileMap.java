package unnamed;

public class TileMap {
    private static final int[] MOVE_DELAYS;
    private static final int[] PATTERN_TABLE;
    public static final int[][] glyphOffsets;
    public static final int[] DIR_X;
    // Pairs of resource path and MIME type
    public static final String[] soundResources;
    public static final int[] DIR_Y;
    public static final int[] bufferTable;
    private static int arraySize;
    public static short[] shortTable_0;

    static {
        DIR_Y = decodeInts(6, "");
        DIR_X = decodeInts(0, "");
        MOVE_DELAYS = new int[]{};
        bufferTable = decodeInts(179, "");
        PATTERN_TABLE = new int[]{};
        arraySize = 1536;
        glyphOffsets = new int[][]{decodeInts(84, ""), decodeInts(66, ""), decodeInts(24, ""), decodeInts(30, ""), decodeInts(18, ""), decodeInts(54, ""), decodeInts(36, ""), decodeInts(120, ""), decodeInts(126, ""), decodeInts(78, ""), decodeInts(150, ""), decodeInts(42, ""), decodeInts(144, ""), decodeInts(72, ""), decodeInts(90, ""), decodeInts(114, ""), decodeInts(96, ""), decodeInts(138, ""), decodeInts(60, ""), decodeInts(108, ""), decodeInts(12, ""), decodeInts(48, ""), decodeInts(132, ""), decodeInts(102, "")};
        soundResources = new String[]{"/sq-theme-0.mid", "audio/midi", "/coin.mid", "audio/midi", "/deal.mid", "audio/midi", "/debit.mid", "audio/midi", "/gameend.mid", "audio/midi", "/match.mid", "audio/midi", "/reel1.mid", "audio/midi", "/reel2.mid", "audio/midi", "/reel3.mid", "audio/midi", "/reel4.mid", "audio/midi", "/reel5.mid", "audio/midi", "/shuffle.mid", "audio/midi", "/slingo.mid", "audio/midi"};
        decodeInts(156, "");
    }

}
