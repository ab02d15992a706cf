package com.dianping.base.app;

/**
 * The application of the Nova screens ({@link NovaActivity} and the code beside them).
 */
public class NovaApplication extends com.dianping.app.DPApplication {

    public static NovaApplication instance() {
        return (NovaApplication) DPApplication.instance();
    }
}
