package com.meituan.android.wallet.detail.withdrawDetail;

import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;
import java.util.List;

/**
 * A withdrawal, or a part of one: its title and sum, its steps, and the step it stands at
 * (0 applying, 2 done, 4 failed).
 */
@JsonBean
public class WithdrawInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private String value;
    private int currentNode;
    private List<WithdrawProcess> nodeInfo;

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public int getCurrentNode() {
        return currentNode;
    }

    public List<WithdrawProcess> getNodeInfo() {
        return nodeInfo;
    }
}
