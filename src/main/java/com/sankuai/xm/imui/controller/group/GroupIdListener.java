/*
 * Callback that receives a group id whenever it changes.
 */
package com.sankuai.xm.imui.controller.group;

public interface GroupIdListener {

    void onGroupIdChanged(long gid);

}
