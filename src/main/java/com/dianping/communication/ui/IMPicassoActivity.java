package com.dianping.communication.ui;

import com.dianping.base.ParrotPicassoFragment;

/**
 * The IM's Picasso page screen: a PicassoActivity whose page is an IMPicassoFragment, fed by the
 * "url", "imBaseInfo" or "messageid" extras its callers put in.
 */
public class IMPicassoActivity extends PicassoActivity {

    @Override
    public ParrotPicassoFragment getPicassoFragmentInstance() {
        return new IMPicassoFragment();
    }
}
