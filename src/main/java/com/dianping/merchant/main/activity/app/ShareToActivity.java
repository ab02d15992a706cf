/*
 * Bottom-sheet style picker that shows share targets in a grid over a background and passes the
 * ShareHolder from the launching intent to the chosen target. initView reads the holder, slides
 * the panel in and fills the grid from ShareAdapter, whose list holds a WXShareFriend and a
 * WXShareFriends instance as IShare targets. A grid tap invokes that IShare, logs the tap and
 * closes the screen. A tap on the background closes it with no transition animation.
 */
package com.dianping.merchant.main.activity.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.dppos.R;
import com.dianping.merchant.share.IShare;
import com.dianping.share.model.ShareHolder;
import com.dianping.merchant.share.WXShareFriend;
import com.dianping.merchant.share.WXShareFriends;
import com.dianping.widget.view.GAHelper;

import java.util.ArrayList;

public class ShareToActivity extends MerchantActivity implements AdapterView.OnItemClickListener {
    View layShareBg, layShare;
    GridView gvShare;

    /**
     * Read from the shareholder extra; it is null when the extra is absent, which onItemClick
     * checks before sharing.
     */
    ShareHolder mShareHolder;

    @Override
    public ActionBarType actionBarType() {
        // No action bar, so the sliding share panel is the whole visible UI.
        return ActionBarType.NONE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_to_activity);
        initView();
    }

    private void initView() {
        layShareBg = findViewById(R.id.lay_share_bg);
        layShare = findViewById(R.id.lay_share);
        gvShare = (GridView) findViewById(R.id.gv_share);

        mShareHolder = getIntent().getParcelableExtra("shareholder");


        layShareBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // Passing zero for both transitions suppresses the default exit animation.
                overridePendingTransition(0, 0);
            }
        });

        layShare.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom));

        gvShare.setOnItemClickListener(this);
        gvShare.setAdapter(new ShareAdapter());
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Without content the toast is shown and the picker stays open, so the user can still
        // dismiss it through the background.
        if(mShareHolder == null){
            Toast.makeText(this, "无分享内容", Toast.LENGTH_SHORT).show();
        }else {
            // getItemAtPosition returns ShareAdapter.getItem, so the cast holds; the target's
            // class simple name and label are sent as event fields.
            IShare iShare = (IShare) adapterView.getItemAtPosition(i);
            iShare.share(this, mShareHolder);
            GAHelper.instance().statisticsEvent(view.getContext(),
                    iShare.getClass().getSimpleName(),
                    iShare.getLabel(), Integer.MAX_VALUE, "tap");
            finish();
        }

    }

    class ShareAdapter extends BaseAdapter {
        /**
         * Insertion order sets grid order: position 0 is WXShareFriend and position 1 is
         * WXShareFriends.
         */
        ArrayList<IShare> shareList = new ArrayList<IShare>();

        public ShareAdapter() {
            shareList.add(new WXShareFriend());
            shareList.add(new WXShareFriends());
        }

        @Override
        public int getCount() {
            return shareList.size();
        }

        @Override
        public IShare getItem(int i) {
            return shareList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id because the list never changes after construction.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder vh;
            // Fresh rows are inflated and their child lookups cached in a ViewHolder tag; recycled
            // rows reuse that tag, and both paths then rebind the icon and label.
            if (view == null) {
                vh = new ViewHolder();
                view = LayoutInflater.from(ShareToActivity.this).inflate(R.layout.share_to_item, viewGroup, false);
                vh.icon = (ImageView) view.findViewById(R.id.iv_share_icon);
                vh.textView = (TextView) view.findViewById(R.id.tv_share_text);
                view.setTag(vh);
            } else {
                vh = (ViewHolder) view.getTag();
            }

            vh.icon.setImageResource(getItem(i).getIconResId());
            vh.textView.setText(getItem(i).getLabel());
            return view;
        }
    }

    static class ViewHolder {
        ImageView icon;
        TextView textView;
    }
}
