/*
 * Callback that receives the loaded group list as IM messages.
 */
package com.sankuai.xm.imui.controller.group;

import com.sankuai.xm.im.message.bean.IMMessage;

import java.util.List;

public interface GroupListListener {

    void onGroupListLoaded(List<IMMessage> list);

}
