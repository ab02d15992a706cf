package mt.protect;

/**
 * Stands in for the maker's anti-fraud protector SDK (mt.protect): keeps the reporter that the
 * protector's errors go to.
 */
public class MTProtectLog {

    private static volatile mt.protectinl.utils.a reporter;

    public static void setReporter(mt.protectinl.utils.a r) {
        reporter = r;
    }

    /** Hands an error of the protector to the reporter, if one is set. */
    static void report(Throwable throwable) {
        mt.protectinl.utils.a r = reporter;
        if (r != null) {
            r.a(throwable);
        }
    }
}
