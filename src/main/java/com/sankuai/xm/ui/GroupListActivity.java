/*
 * Hosts the group list screen. It sets up the title bar and can show a right image whose clicks go
 * to a listener registered with ActionManager. GroupListFragment is attached to the pick_roster
 * container. Intent extras supply the right image resource and a selection limit.
 */
package com.sankuai.xm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sankuai.xm.ui.action.ActionManager;
import com.sankuai.xm.ui.grouplistfragment.GroupListFragment;
import com.sankuai.xm.ui.titlebar.LeftBackRightImageTitleBar;

public class GroupListActivity extends BaseActivity {
    public static final String TAG = "GroupListActivity";
    public static final String RIGHT_IMG_RES = "right_img_res";
    private GroupListFragment groupListFragment;
    private CharSequence title = "群组列表";
    /**
     * The -1 default holds only when there is no intent; with an intent a missing extra gives 0.
     * In every case only a positive resource id shows the image.
     */
    private int rightImgRes = -1;//默认传-1
    private LeftBackRightImageTitleBar titleBar;
    /**
     * Read from the "limit" extra, with 1 when the extra is missing.
     */
    int limit = 1; //限制选择的多少个，默认为1个

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar = new LeftBackRightImageTitleBar(this);
        titleBar.onRreActivityLayout();
        setContentView(R.layout.pick_roster_activity_layout);
        // 设置标题栏
        titleBar.onPostActivityLayout();
        Intent intent = getIntent();
        if (intent != null) {
            rightImgRes = intent.getIntExtra(RIGHT_IMG_RES, 0);
            limit = intent.getIntExtra("limit", 1);
        }
        if (rightImgRes > 0) {
            titleBar.setRightImage(rightImgRes);
            titleBar.setOnImageClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked on every click because ActionManager may have no listener set; TAG
                    // tells the listener which screen was clicked.
                    if (ActionManager.getInstance().getRightImgClickListener() != null) {
                        ActionManager.getInstance().getRightImgClickListener().onClick(GroupListActivity.this, TAG);
                    }
                }
            });
        }
        titleBar.setTitle(title);
        // After recreation the fragment manager restores the fragment, so it is looked up first
        // and added only when absent, which avoids a duplicate.
        groupListFragment = (GroupListFragment) getSupportFragmentManager().findFragmentById(R.id.pick_roster);
        if (groupListFragment == null) {
            groupListFragment = new GroupListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.pick_roster, groupListFragment).commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setTitle(final CharSequence title) {
        this.title = title;
        titleBar.setTitle(title);
    }

}
