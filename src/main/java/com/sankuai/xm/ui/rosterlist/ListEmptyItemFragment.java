/*
 * Supplies the row view for an empty entry in the roster list, reusing a recycled row only when
 * its holder is tagged with this row's type. onCreate must run before getContentView, because it
 * sets the inflater used to inflate new rows; it also stores the shared MarkupParser. onCreateView
 * defers entirely to the base fragment.
 */
package com.sankuai.xm.ui.rosterlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.adapter.RosterViewHolder;
import com.sankuai.xm.ui.processors.MarkupParser;

/**
 * 空白列表项目
 *
 */
public class ListEmptyItemFragment extends BaseRosterListItemFragment {
    /**
     * 调试用的TAG
     */
    public static final String TAG = "ListEmptyItemFragment";

    /**
     * 空白列表的类型标识
     */
    public static int TYPE = 3;
    //------------------------- 下面是Field字段区 ------------------------
    /**
     * Inflate类
     */
    protected LayoutInflater mInflater;

    /**
     * MarkupParser
     */
    public MarkupParser markupParser;

    //------------------------- 下面是方法区 ------------------------

    /**
     * 创建的时候调用
     * 保存好Inflate对象、MarkupParser
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built from the hosting activity, so getContentView fails with a null inflater if it is
        // called before onCreate.
        mInflater = LayoutInflater.from(getActivity());
        markupParser = MarkupParser.getInstance(getActivity());
    }

    /**
     * 创建View的时候调用
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,final Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * 获得内容的View
     * @param convertView
     * @return View
     */
    public View getContentView(final View convertView) {
        //视图持有对象viewHolder
        RosterViewHolder viewHolder = null;
        if(convertView != null){
            viewHolder = (RosterViewHolder)convertView.getTag();
        }
        View view = null;
        // A null convertView, a missing tag or a holder of another row type (for example one whose
        // type is not 3) forces a fresh inflate, so rows of different types are never mixed up.
        if (viewHolder == null || viewHolder.type != TYPE) {
            viewHolder = new RosterViewHolder();
            view = mInflater.inflate(R.layout.view_list_empty_item, null);
            viewHolder.type = TYPE;
        } else {
            view = convertView;
        }

        // The tag is set on both paths so the next call can recognise this view as a reusable
        // empty row.
        view.setTag(viewHolder);

        return view;
    }


}
