/*
 * Sends a single ticket under "ticket", skipping it when its value is null, and resolves the
 * holder on release.
 */
package com.meituan.passport.pojo.request;

import android.support.annotation.RestrictTo;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.passport.clickaction.ParamHolder;

import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class TicketParams extends RequestParams {
    public ParamHolder<String> ticket;

    static {
        PaladinResources.register("6ff909376dd7d85cbcec50b89df18e94");
    }

    @Override
    public boolean isValid() {
        // This always returns true, so the ticket holder must be assigned before toMap or
        // releaseAll, because both dereference it.
        return true;
    }

    @Override
    protected void fillMap(Map<String, Object> map) {
        putIfPresent(map, "ticket", ticket.getValue());
    }

    @Override
    protected void releaseResources() {
        this.ticket.resolve();
    }
}
