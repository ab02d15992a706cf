/*
 * Runs each registered init synchronously in list order, bracketed by Mercurius marks with the
 * fixed flag 2 and by trace sections. A throwing init is printed and skipped, and every init,
 * failed or not, is then appended to the inherited queue.
 */
package com.meituan.android.aurora;

import android.app.Application;

public class StartupInit extends InitUnions {

    static {
        com.meituan.android.paladin.b.a("170357c456daee96466833815b36f82e");
    }

    @Override
    public void onInit(Application application) {
        for (Init init : inits) {
            Mercurius.mark(init.tag() + '+', 2);
            AuroraTrace.beginSection(init.tag());
            try {
                init.onInit(application);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            AuroraTrace.endSection(init.tag());
            Mercurius.mark(init.tag() + '-', 2);

            queue.add(init);
        }
    }

    @Override
    public String tag() {
        return "StartupInit";
    }
}
