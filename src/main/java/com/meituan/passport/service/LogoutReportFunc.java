package com.meituan.passport.service;

import rx.functions.Func2;

/**
 * Forwards the zipped pair to reportLogout, first as fingerprint, second as uuid.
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
    public Object call(Object fingerprint, Object uuid) {
        return service.reportLogout((String) fingerprint, (String) uuid);
    }
}
