package mt.protectinl.utils;

/**
 * Stands in for the maker's anti-fraud protector SDK (mt.protect): the reporter the protector
 * hands its own errors to (the name its callers use).
 */
public interface a {
    void a(Throwable throwable);
}
