package unnamed;

/** Analytics event names of the app lock. */
public class EventIds {
    /**
     * EventReporter.report sends this name to analytics as is.
     */
    public static final String PASSWORD_SET = "applock_password_set";
}
