/*
 * Base for bridge modules, with empty init and destroy hooks and a host assigned from outside.
 */
package com.dianping.picassocontroller.module;

import com.dianping.picassocontroller.vc.PCSHost;

public abstract class PicassoBridgeModule {
    public void destroy() {
    }

    public PCSHost host;

    public void init() {
    }

}
