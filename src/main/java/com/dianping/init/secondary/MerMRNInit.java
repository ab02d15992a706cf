/*
 * Runs the base initialization first and then MRNInit.init, passing it the application held by the
 * base class.
 */
package com.dianping.init.secondary;

import com.dianping.app.DPApplication;
import com.dianping.init.base.AbstractInit;
import com.dianping.jla.shield.mrn.MRNInit;

public class MerMRNInit extends AbstractInit {

    public MerMRNInit(DPApplication application) {
        super(application);
    }

    @Override
    public void init() {
        super.init();
        MRNInit.init(application);

    }
}
