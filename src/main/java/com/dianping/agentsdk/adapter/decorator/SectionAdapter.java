/*
 * List adapter giving each row a section index, so its rows can split into several blocks.
 */
package com.dianping.agentsdk.adapter.decorator;

import android.widget.ListAdapter;

public interface SectionAdapter extends ListAdapter {

    /**
     * 若同一个adapter的数据被分成多个block展示 需要根据rowposition返回section位置用于区分
     */
    int getSectionIndex(int rowPosition);

}
