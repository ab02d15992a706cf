/*
 * Lists MRN bundles in a ListView, grouped under one title row per biz. The constructor and
 * notifyDataSetChanged both rebuild mDataList from mBundles through dealData. getView then
 * inflates either a title layout or a bundle layout, depending on the bean type at that position.
 * Bundle rows pass clicks to the registered OnBundleClickListener, or show a toast when none is
 * set. mBundles is the caller's own list and is sorted in place, so changes the caller makes to it
 * appear only after notifyDataSetChanged.
 */
package com.meituan.android.mrn.debug.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meituan.android.mrn.R;
import com.meituan.android.mrn.debug.adapter.bean.BundleListBean;
import com.meituan.android.mrn.engine.MRNBundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BundleListAdapter extends BaseAdapter {
    /**
     * Caller-owned list; dealData reorders it in place rather than copying it.
     */
    private List<MRNBundle> mBundles;
    /**
     * Display rows: title beans interleaved with bundle beans, replaced wholesale on every
     * dealData call.
     */
    private List<BundleListBean> mDataList;
    private Context mContext;
    private OnBundleClickListener mOnBundleClickListener;

    public BundleListAdapter(Context context, List<MRNBundle> bundles) {
        this.mContext = context;
        this.mBundles = bundles;
        dealData();
    }

    /**
     * Sorts the caller's list in place, by biz and then by name. A title row is then added whenever
     * biz differs from the previous bundle's biz, so each biz gets one title: a(x), b(y), c(x)
     * gives title x, a, c, title y, b.
     */
    private void dealData() {
        Collections.sort(mBundles, new Comparator<MRNBundle>() {
            @Override
            public int compare(MRNBundle o1, MRNBundle o2) {
                // Bundles with the same biz, including both null, are ordered by name. A null biz
                // sorts after every non-null biz, so biz "a" then null keeps "a" first.
                if (o1.biz == o2.biz || (o1.biz != null && o1.biz.equals(o2.biz))) {
                    return o1.name.compareTo(o2.name);
                } else if (o1.biz == null) {
                    return 1;
                } else if (o2.biz == null) {
                    return -1;
                } else {
                    return o1.biz.compareTo(o2.biz);
                }
            }
        });
        mDataList = new ArrayList<>();
        // Holds the previous bundle, so the first bundle always gets a title row and later ones
        // only when biz changes.
        MRNBundle temp = null;
        for (MRNBundle bundle : mBundles) {
            if (temp != null) {
                if (!temp.biz.equals(bundle.biz)) {
                    mDataList.add(new BundleListBean(bundle.biz));
                }
                mDataList.add(new BundleListBean(bundle));
            } else {
                mDataList.add(new BundleListBean(bundle.biz));
                mDataList.add(new BundleListBean(bundle));
            }
            temp = bundle;
        }
    }

    @Override
    public int getCount() {
        return mDataList != null ? mDataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mDataList != null ? mDataList.get(position) : null;
    }

    @Override
    public long getItemId(int i) {
        // The id is just the row position, so ids shift whenever dealData rebuilds the rows.
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        BundleListBean bundle = mDataList != null ? mDataList.get(position) : null;
        // A missing bean is treated as a title row.
        return bundle != null ? bundle.type : BundleListBean.BUNDLE_BEAN_TYPE_TITLE;
    }

    @Override
    public View getView(int i, View oldView, ViewGroup viewGroup) {
        final BundleListBean bundle = mDataList.get(i);
        // A view is inflated only when oldView is null; otherwise it is rebound, so every view
        // property below is reset on each call.
        if (getItemViewType(i) == BundleListBean.BUNDLE_BEAN_TYPE_TITLE) {
            if (oldView == null)
                oldView = LayoutInflater.from(mContext).inflate(R.layout.mrn_common_local_bundle_item_title, null);
            // The clickable flag is set on every bind because a reused view may have belonged to a
            // row of the other kind.
            oldView.setClickable(false);
            TextView textView = oldView.findViewById(R.id.mrn_bundle_biz);
            if (bundle != null) {
                textView.setText(bundle.bundleBiz);
            } else {
                textView.setText("异常：bundle=null");
            }
        } else {
            if (oldView == null)
                oldView = LayoutInflater.from(mContext).inflate(R.layout.mrn_common_local_bundle_item, null);
            oldView.setClickable(true);
            TextView textView = oldView.findViewById(R.id.mrn_bundle_name);
            ImageView mImageView = oldView.findViewById(R.id.iv_islocked);
            final MRNBundle mrnBundle = bundle.mMRNBundle;
            // The lock icon is shown or hidden on every bind, so a reused view does not keep an
            // earlier row's icon state.
            if(mrnBundle.isLocked){
                mImageView.setVisibility(View.VISIBLE);
            }else {
                mImageView.setVisibility(View.GONE);
            }
            if (mrnBundle != null) {
                String bundleTag = "";
                // Type 0 adds " [子包]" and type 1 adds nothing. Name "foo", version "1.2" and type
                // 0 gives "foo_1.2  [子包]" with two spaces; type 1 gives "foo_1.2 " with a trailing
                // space.
                if (mrnBundle.bundleType == 1) {
                    bundleTag = "";
                } else if (mrnBundle.bundleType == 0) {
                    bundleTag = " [子包]";
                }
                textView.setText(String.format("%s_%s %s", mrnBundle.name, mrnBundle.version, bundleTag));
                // The listener field is read at click time, so a listener set after binding still
                // receives clicks.
                oldView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnBundleClickListener != null) {
                            mOnBundleClickListener.onBundleClick(mrnBundle, view);
                        }else {
                            Toast.makeText(mContext, "未注册点击监听", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                textView.setText("异常: bundle=null");
            }
        }
        return oldView;
    }

    @Override
    public int getViewTypeCount() {
        // One layout for title rows and one for bundle rows.
        return 2;
    }

    @Override
    public void notifyDataSetChanged() {
        // Rows are rebuilt before the superclass notifies observers, so the ListView reads the new
        // mDataList.
        dealData();
        super.notifyDataSetChanged();
    }

    /**
     * Passing null is allowed; clicks then fall back to the toast.
     */
    public void setOnBundleClickListener(OnBundleClickListener onBundleClickListener) {
        this.mOnBundleClickListener = onBundleClickListener;
    }

    public interface OnBundleClickListener {
        void onBundleClick(MRNBundle bundle, View view);
    }
}
