package com.dianping.communication.plugins.picasso;

import com.dianping.parrot.kit.commons.interfaces.IMsgType;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.meituan.android.paladin.PaladinResources;

/**
 * Picasso card message whose reported type can be overridden by an IMsgType set through
 * setMultiType. Without one, getType falls back to the base class value.
 */
public class PicassoMessage extends BaseMessage {

    IMsgType multiType;

    static {
        PaladinResources.register("ddb6ab55cd9f59de08d4fcb34c977f8e");
    }

    public void setMultiType(IMsgType multiType) {
        this.multiType = multiType;
    }

    @Override
    public String getType() {
        if(multiType != null) {
            return  multiType.getType();
        }
        else return super.getType();
    }

    public static PicassoMessage build() {
        return new PicassoMessage();
    }
}
