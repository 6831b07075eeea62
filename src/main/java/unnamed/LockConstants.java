package unnamed;

/**
 * Action values are plain strings, so compare them with equals, not ==.
 */
public class LockConstants {
    /** What the lock screen is shown for. */
    public static class Action {
        /** Unlock: compare the input with the saved secret. */
        public static final String COMPARE = "compare";
        /** Set a new secret: enter it, then confirm it. */
        public static final String CREATE = "create";
    }
}
