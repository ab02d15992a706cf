package mt.protect;

import android.content.Context;

/**
 * Stands in for the maker's anti-fraud protector SDK (mt.protect), whose native protector cannot
 * be had: install keeps the application context and has nothing native to load; a failure is
 * handed to MTProtectLog's reporter as the SDK does.
 */
public class Installer {

    private static volatile Context context;

    public static void install(Context c) {
        try {
            context = c.getApplicationContext();
        } catch (RuntimeException e) {
            MTProtectLog.report(e);
        }
    }
}
