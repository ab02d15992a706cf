package com.meituan.passport.service;

import rx.functions.Func2;

/**
 * Forwards the zipped pair to reportLogout, first as token, second as secret.
 */
final class LogoutReportFunc implements Func2 {
    private final LogoutService service;

    private LogoutReportFunc(LogoutService service) {
        this.service = service;
    }

    public static Func2 of(LogoutService service) {
        return new LogoutReportFunc(service);
    }

    @Override
    public Object call(Object o1, Object o2) {
        return service.reportLogout((String) o1, (String) o2);
    }
}
