package unnamed;

/** The clock the sprite animations run on. */
public class TimeSource {

    /**
     * One clock shared by every caller, made on the first getInstance call.
     */
    private static TimeSource instance;

    public static TimeSource getInstance() {
        if (instance == null) {
            instance = new TimeSource();
        }
        return instance;
    }

    /**
     * Milliseconds, cut to an int. The callers add frame durations in milliseconds to it and
     * compare times by subtraction, so the wrap of the cut value does no harm.
     */
    public int getTime() {
        return (int) System.currentTimeMillis();
    }
}
