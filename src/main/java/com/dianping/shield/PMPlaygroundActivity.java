/*
 * Playground screen whose playground fragment is a Picasso-module fragment.
 */
package com.dianping.shield;

import com.dianping.picassomodule.playground.PMPlaygroundFragment;
import com.dianping.shield.dynamic.playground.DMPlaygroundFragment;

public class PMPlaygroundActivity extends BasePlaygroundActivity {
    @Override
    protected DMPlaygroundFragment createPlayground() {
        return new PMPlaygroundFragment();
    }
}
