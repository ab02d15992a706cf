package com.dianping.diting;

import com.dianping.diting.report.DTReporter;
import com.dianping.diting.report.EventType;
import com.dianping.ditingcollect.DTCollectStatisticModel;
import com.dianping.ditingcore.model.BasicStatisticModel;
import com.meituan.android.paladin.b;

public class DTStatisticModel extends DTCollectStatisticModel<DTUserInfo, Object> {

    static {
        b.a("727d6088597f17c035f27b815cbd9698");
    }

    @Override
    public String getId() {
        // bid serves as the model's id.
        return bid;
    }

    /**
     * 签名由 bid、index 以及 hash 或自定义签名组成
     */
    @Override
    public String getSignature() {
        // The signature is bid, then "#" and index (only with userInfo), then "@" and the hash or
        // "_" plus the custom signature, with the hash taking priority. Example: bid "b1", index 3,
        // hash 42 gives "b1#3@42"; with hashing off and signature "s" it gives "b1#3_s".
        String signature = bid;
        if (index != Integer.MAX_VALUE && userInfo != null) {
            signature = signature + "#" + index;
        }
        if (userInfo != null) {
            if (userInfo.isHashEnabled()) {
                signature = signature + "@" + userInfo.getHash();
            } else if (userInfo.getCustomSig() != null) {
                signature = signature + "_" + userInfo.getCustomSig();
            }
        }
        return signature;
    }

    @Override
    public BasicStatisticModel.Adapter getAdapter() {
        return ADAPTER;
    }

    /**
     * One shared, stateless adapter routes click and view writes to DTReporter.
     */
    private static final BasicStatisticModel.Adapter ADAPTER = new BasicStatisticModel.Adapter() {
        @Override
        public void writeClickEvent(BasicStatisticModel model) {
            DTReporter.writeModel(EventType.EVENT_CLICK, model);
        }

        @Override
        public void writeViewEvent(BasicStatisticModel model) {
            DTReporter.writeModel(EventType.EVENT_VIEW, model);
        }
    };
}
