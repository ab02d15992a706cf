package com.meituan.android.wallet.detail.withdrawDetail;

import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/** A step of a withdrawal: its name, time, state, note, and the link it may offer. */
@JsonBean
public class WithdrawProcess implements Serializable {
    private static final long serialVersionUID = 1L;

    private String nodeText;
    private String nodeTime;
    private String nodeStatus;
    private String nodeMsg;
    private NodeOperation nodeOperation;

    public String getNodeText() {
        return nodeText;
    }

    public String getNodeTime() {
        return nodeTime;
    }

    public String getNodeStatus() {
        return nodeStatus;
    }

    public String getNodeMsg() {
        return nodeMsg;
    }

    public NodeOperation getNodeOperation() {
        return nodeOperation;
    }

    /** A step's link: its words and the page it opens. */
    @JsonBean
    public static class NodeOperation implements Serializable {
        private static final long serialVersionUID = 1L;

        private String hrefText;
        private String hrefUrl;

        public String getHrefText() {
            return hrefText;
        }

        public String getHrefUrl() {
            return hrefUrl;
        }
    }
}
