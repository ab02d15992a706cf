/*
 * Lists quick-reply texts and, when one is tapped, sends its text as a chat message through the
 * hosting screen's presenter; an extra entry opens a dialog for adding a reply. Content is
 * inflated lazily on the first size change, so setDatas may run earlier. It fills the same list
 * the adapter is later built on. quicks holds the display names and quickData the matching records
 * in the same order, so one list position indexes both.
 */
package com.dianping.parrot.kit.widget.function;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.models.QuickReplyDo;
import com.dianping.parrot.kit.commons.BellEmotionKit;
import com.dianping.parrot.kit.mvp.IView;
import com.dianping.parrot.kit.mvp.translator.TextMessageTranslate;
import com.dianping.parrot.kit.widget.fragment.AddQuickFragment;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuickLayout extends LinearLayout {

    static {
        b.a("39c430a36487ba93dc56bbf2573baedc");
    }

    public QuickLayout(Context context) {
        this(context, null);
    }

    public QuickLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    Context mContext;

    public QuickLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;
    }

    ListView quickList;
    TextView quickAdd;
    ArrayAdapter adapter;
    /**
     * ArrayAdapter keeps a reference to this list, which is why setDatas changes it in place
     * instead of replacing it.
     */
    List<String> quicks = new ArrayList<>();
    List<QuickReplyDo> quickData = new ArrayList<>();

    protected int mMeasuredWidth;
    protected int mMeasuredHeight;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // quickList stays null until the first inflation, so the content is built only once even
        // if the size changes again.
        if (quickList == null) {
            initView();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The spec sizes are taken as they are, whatever their mode, so the view always reports
        // exactly the size it was offered.
        mMeasuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        mMeasuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(mMeasuredWidth, mMeasuredHeight);
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(b.a(R.layout.layout_quick), this);

        quickList = (ListView) findViewById(R.id.quickList);
        quickAdd = (TextView)findViewById(R.id.quickAdd);
        quickAdd.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("CommitTransaction")
            @Override
            public void onClick(View v) {
                String pageKey = AppUtil.generatePageInfoKey(mContext);
                Statistics.getChannel("cbg").writeModelClick(pageKey, "b_g6gmd4qv", null, "c_klntexcw");
                // The cast requires the view's context to be a FragmentActivity.
                new AddQuickFragment().show(((FragmentActivity)mContext).getSupportFragmentManager().beginTransaction(), "addQuick");
            }
        });
        adapter = new ArrayAdapter<String>(mContext, b.a(R.layout.item_quick_text), quicks);
        quickList.setAdapter(adapter);
        quickList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tap is ignored unless the context implements IView and has a presenter.
                if (mContext instanceof IView) {
                    if (((IView) mContext).getPresenter() != null) {
                        // The statistics call is wrapped so that a failure there, such as a
                        // position missing from quickData, still lets the message be sent.
                        try {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("biz_id", quickData.get(position).quickReplyId);
                            String pageKey = AppUtil.generatePageInfoKey(mContext);
                            Statistics.getChannel("cbg").writeModelClick(pageKey, "b_rq4bvghg", map, "c_klntexcw");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ((IView) mContext).getPresenter().sendMessage(TextMessageTranslate.getInstance().translate(quicks.get(position)));
                    }
                }
            }
        });
    }

    /**
     * Null or empty input leaves both lists empty, and duplicates are kept. The adapter is
     * notified only once it exists; until then the filled list is picked up when initView creates
     * the adapter.
     */
    public void setDatas(List<QuickReplyDo> datas) {
        quicks.clear();
        quickData.clear();
        if (datas != null && datas.size() > 0) {
            for (QuickReplyDo d : datas) {
                quicks.add(d.quickReplyName);
            }
            quickData.addAll(datas);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Fixed height, no matter how many replies are listed.
     */
    public int getLayoutHeight() {
        return BellEmotionKit.dip2px(240);
    }
}
