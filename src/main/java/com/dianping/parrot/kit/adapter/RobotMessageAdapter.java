/*
 * Shows robot entries from a data list in pages of up to three rows through an AdapterView
 * BaseAdapter, with the page number held in index. setData resets to the first page and
 * changeIndex steps to the next one, wrapping to the first; both rebuild list, the rows of the
 * current page, through intoList before notifying. Each row shows an entry's rich text and reports
 * a tap, with its row position, to the IItemSendMessage listener.
 */
package com.dianping.parrot.kit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dianping.dppos.R;
import com.dianping.parrot.kit.album.entity.RobotMessageModel;
import com.dianping.richtext.BaseRichTextView;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;

/**
 * 机器人消息列表适配器
 */
public class RobotMessageAdapter extends BaseAdapter {


    /**
     * Full set of entries, replaced as a whole by setData.
     */
    private List<RobotMessageModel> data;
    /**
     * Rows of the current page only, rebuilt by intoList; getView reads from here, not from data.
     */
    private List<RobotMessageModel> list;
    private Context mContext;
    private IItemSendMessage mListener;

    /**
     * Page number, kept between 0 and 2: changeIndex wraps it to 0 once it passes 2 or the page
     * would start past the end of data, so at most the first nine entries can be shown.
     */
    private int index = 0;

    static {
        b.a("61322a6552a95baa2b918cce2b126833");
    }

    public RobotMessageAdapter(Context mContext) {
        this.mContext = mContext;
        this.data = new ArrayList<>();
        this.list = new ArrayList<>();
    }

    /**
     * 设置item回调事件
     */
    public void setListener(IItemSendMessage listener) {
        this.mListener = listener;
    }

    /**
     * 设置列表数据
     */
    public void setData(List<RobotMessageModel> data) {
        this.data = data;
        index = 0;
        intoList();
        notifyDataSetChanged();
    }

    /**
     * 将数据分页展示为3条
     */
    private void intoList(){
        list.clear();
        // The page size comes from getCount; a count of 0 leaves the page empty.
        if (getCount() == 3){
            list.add(data.get(index * 3));
            list.add(data.get(index * 3 + 1));
            list.add(data.get(index * 3 + 2));
        }else if (getCount() == 1 ){
            list.add(data.get(index * 3));
        }else if (getCount() == 2){
            list.add(data.get(index * 3));
            list.add(data.get(index * 3 + 1));
        }

    }

    /**
     * 切换索引（用于切换一组）
     */
    public void changeIndex(){
        index ++;
        if (isEnd()){
            index = 0;
        }
        intoList();
        notifyDataSetChanged();
    }

    /**
     * 是否是最后一页
     */
    public boolean isEnd(){
        // With seven entries, pages 0 and 1 hold three and page 2 holds one; stepping from page 2
        // makes index 3, reported as the end, so it wraps. With six entries, stepping to page 2
        // gives 6 > 6 false, so that is the end and it wraps at once.
        if (index > 2){
            return true;
        }else if (data.size() > index * 3){
            return false;
        }else {
            return true;
        }
    }

    /**
     * 获取有效列表数量
     */
    @Override
    public int getCount() {
        // A full page when data reaches this page's end, otherwise the remainder: seven entries on
        // page 2 give 7 % 3 = 1.
        if (data.size() >= (index + 1)*3 ){
            return 3;
        } else {
            return data.size() % 3;
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; convertView is not reused.
        convertView = LayoutInflater.from(mContext).inflate(b.a(R.layout.item_robot_text), null);
        try {
            // The divider is hidden on the last row of the page.
            if (position == list.size() - 1) {
                convertView.findViewById(R.id.line).setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.line).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        BaseRichTextView richTextView = (BaseRichTextView) convertView.findViewById(R.id.richText);
        final RobotMessageModel messageModel = list.get(position);
        // Rows whose model lacks content or send text get no text and no click handler.
        if (messageModel != null && messageModel.contentMessage != null && messageModel.sendMessage != null) {
            richTextView.setRichText(messageModel.contentMessage);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.itemSendMessage(position, messageModel);
                    }
                }
            });
        }
        return convertView;
    }

    public interface IItemSendMessage {
        void itemSendMessage(int position, RobotMessageModel message);
    }
}
