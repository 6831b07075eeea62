package unnamed;

/** Build switches of the app-lock module. */
public class AppConfig {
    /**
     * This is a compile-time constant, so code branching on it is fixed at build time.
     */
    public static final boolean DEBUG_MODE = false;
    /** Enter the foreground with a real notification and drop it through AppMonitorService.InnerService. */
    public static final boolean USE_INNER_SERVICE = true;
}
