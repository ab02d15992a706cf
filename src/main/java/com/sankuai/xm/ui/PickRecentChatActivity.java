/*
 * Shows PickRecentChatFragment under a title bar with a back button and an optional right image.
 * The intent can supply an image resource, a pick limit and a list of uids to filter. This
 * activity only acts on the image resource; the limit and the uid list are only stored in package
 * fields. Clicking the right image is forwarded to the listener registered in ActionManager,
 * together with this activity and TAG.
 */
package com.sankuai.xm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sankuai.xm.ui.action.ActionManager;
import com.sankuai.xm.ui.rosterlist.PickRecentChatFragment;
import com.sankuai.xm.ui.titlebar.LeftBackRightImageTitleBar;

import java.util.ArrayList;

public class PickRecentChatActivity extends BaseActivity {
    public static final String TAG = "PickRecentChatActivity";
    public static final String RIGHT_IMG_RES = "right_img_res";
    private CharSequence title = "选择最近联系人";
    private LeftBackRightImageTitleBar titleBar;
    private PickRecentChatFragment pickRecentChatFragment;
    private int rightImgRes = -1;
    int limit = 1;
    ArrayList<Long> mUids;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //titileBar标题栏
        titleBar = new LeftBackRightImageTitleBar(this);
        // The title bar setup brackets setContentView: the pre-layout call comes before it and the
        // post-layout call after it.
        titleBar.onRreActivityLayout();

        setContentView(R.layout.pick_roster_activity_layout);

        titleBar.onPostActivityLayout();
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives 0, and a null intent leaves -1, so in both cases the check
            // below skips the right image.
            rightImgRes = intent.getIntExtra(RIGHT_IMG_RES, 0);
            limit = intent.getIntExtra(PickRostersActivity.PICK_ROSTER_LIMIT, 1);
            // This is an unchecked cast from the serializable extra; the value is null when the
            // extra is absent.
            mUids = (ArrayList<Long>) intent.getSerializableExtra(PickRostersActivity.PICK_ROSTER_FILTER_MEMBERS);
        }

        if ( rightImgRes > 0 ) {
            titleBar.setRightImage(rightImgRes);
            titleBar.setOnImageClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is looked up when the click happens, so one registered after
                    // this screen opened still receives it.
                    if (ActionManager.getInstance().getRightImgClickListener() != null) {
                        ActionManager.getInstance().getRightImgClickListener().onClick(PickRecentChatActivity.this, TAG);
                    }
                }
            });
        }

        //初始化标题
        titleBar.setTitle(title);
        pickRecentChatFragment = (PickRecentChatFragment) getSupportFragmentManager().findFragmentById(R.id.pick_roster);
        // After the activity is recreated, the fragment manager has already restored the fragment,
        // so a new one is added only on the first creation and no duplicate appears.
        if (pickRecentChatFragment == null) {
            pickRecentChatFragment = new PickRecentChatFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.pick_roster, pickRecentChatFragment).commit();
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
    public void setTitle(CharSequence title) {
        // This relies on titleBar, so it can only be called after onCreate has created it.
        this.title = title;
        titleBar.setTitle(title);
    }
}
