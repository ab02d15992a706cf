/*
 * Holds one page of an offline pull for one category, sorted into normal, cancel, notice and data
 * lists that the controller fills while parsing and later applies on a worker thread.
 */
package com.sankuai.xm.im.message.offline;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.im.message.bean.DataMessage;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.notice.bean.NoticeBean;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class OfflineBatch {

    String requestId;
    int category;
    List<IMMessage> messages;
    List<IMMessage> cancelMessages;
    List<NoticeBean> notices;
    List<DataMessage> dataMessages;
    /**
     * Stays null except in a category's final batch, where it holds every normal message collected
     * over the whole pull and tells processBatch to flush the category.
     */
    List<IMMessage> allMessages;

    static {
        PaladinResources.record("4cc28f522af1563d0d84e3d5a87050d8");
    }

    public OfflineBatch(int category) {
        // A random id for each batch keys that batch's processing timer in SyncStats.
        requestId = UUID.randomUUID().toString();
        this.category = category;
        messages = new ArrayList<>();
        notices = new ArrayList<>();
        cancelMessages = new ArrayList<>();
        dataMessages = new ArrayList<>();
    }

}
