/*
 * Shows a bottom-anchored, screen-wide dialog that lists PayInfo options through
 * ChoosePayTypeAdapter. Callers fill it with setPayTypeList. Tapping a row clears every other
 * row's selected flag, marks the tapped PayInfo, records it as the chosen item and cancels the
 * dialog, so a cancel listener can read getChooseItem. The cancel button and touches outside the
 * dialog also cancel it without changing the choice.
 */
package com.meituan.android.barcodecashier.barcode.choosepaytype;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.meituan.android.barcodecashier.R;
import com.meituan.android.barcodecashier.barcode.entity.PayInfo;

import java.util.LinkedList;
import java.util.List;

public class ChoosePayTypeDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Context mContext;
    /**
     * Null until a row is tapped; later cancels keep the previous choice.
     */
    private PayInfo mChooseItem;
    private ListView mListView;
    private ChoosePayTypeAdapter mAdapter;

    public ChoosePayTypeDialog(Context context) {
        super(context);
        init(context);
    }

    public ChoosePayTypeDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    protected ChoosePayTypeDialog(Context context,
                                  boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Must run before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.barcode__dialogWindowAnim);

        setContentView(R.layout.barcode__dialog_choose_paytype);
        setCancelable(false);
        setCanceledOnTouchOutside(true);

        findViewById(R.id.paytype_cancel).setOnClickListener(this);

        mListView = (ListView) findViewById(R.id.paytype_list);
        mAdapter = new ChoosePayTypeAdapter(mContext);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    public void setPayTypeList(LinkedList<PayInfo> list) {
        mAdapter.setList(list);
    }

    public LinkedList<PayInfo> getPayTypeList() {
        return mAdapter == null ? null : mAdapter.getList();
    }

    public PayInfo getChooseItem() {
        return mChooseItem;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Stretches the window to the full display width in pixels, e.g. 1080 on a screen 1080
        // pixels wide.
        getWindow().getAttributes().width = mContext.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public void onClick(View v) {
        if (R.id.paytype_cancel == v.getId()) {
            cancel();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter != null && mAdapter.getList() != null) {
            List<PayInfo> list = mAdapter.getList();
            // All flags are reset first so that only the tapped item stays selected.
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setSelected(false);
            }
            // The row's PayInfo comes from the ViewHolder stored as the view's tag, not from
            // position.
            ChoosePayTypeAdapter.ViewHolder holder = (ChoosePayTypeAdapter.ViewHolder) view.getTag();
            holder.getInfo().setSelected(true);
            mChooseItem = holder.getInfo();
            cancel();
        }
    }
}
