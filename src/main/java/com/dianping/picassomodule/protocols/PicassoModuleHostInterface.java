/*
 * Host contract for Picasso modules, adding navigation-bar access and lookup of another host by
 * controller id to the dynamic host interface.
 */
package com.dianping.picassomodule.protocols;

import com.dianping.picassocontroller.widget.INavBar;
import com.dianping.shield.dynamic.protocols.DynamicHostInterface;

public interface PicassoModuleHostInterface extends DynamicHostInterface {

    INavBar getNavBar();
    void setNavBar(INavBar navBar);

    /**
     * Returns the host registered for the given controller id.
     */
    PicassoModuleHostInterface getHostByVCId(int vcId);

}
