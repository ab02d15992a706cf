/*
 * Shows PickRostersFragment under a back and right-image title bar and passes on the picking
 * options from the intent. The intent can supply the right image resource, a pick limit and a list
 * of uids to filter; the key constants declared here are also used by the other pick screens. The
 * limit and uids are handed to the fragment on every onCreate. getUids exposes the same list.
 * Clicking the right image calls the ActionManager listener with this activity and TAG.
 */
package com.sankuai.xm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sankuai.xm.ui.action.ActionManager;
import com.sankuai.xm.ui.rosterlist.PickRostersFragment;
import com.sankuai.xm.ui.titlebar.LeftBackRightImageTitleBar;

import java.util.ArrayList;

public class PickRostersActivity extends BaseActivity {
    public static final String TAG = "PickRostersActivity";
    public static final String RIGHT_IMG_RES = "right_img_res";
    public static final String PICK_ROSTER_FILTER_MEMBERS = "uids";
    public static final String PICK_ROSTER_LIMIT = "limit";
    public static final String PICKER_ROSTER_TITLE = "pick_roster_title";

    private CharSequence title = "选择联系人";
    private LeftBackRightImageTitleBar titleBar;
    private PickRostersFragment pickRostersFragment;
    private int rightImgRes = -1;
    int limit = 1;

    ArrayList<Long> mUids;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //titileBar标题栏
        titleBar = new LeftBackRightImageTitleBar(this);
        titleBar.onRreActivityLayout();

        setContentView(R.layout.pick_roster_activity_layout);

        titleBar.onPostActivityLayout();
        Intent intent = getIntent();
        if (intent != null) {
            rightImgRes = intent.getIntExtra(RIGHT_IMG_RES, 0);
            // If the extra is missing, the limit defaults to 1.
            limit = intent.getIntExtra(PICK_ROSTER_LIMIT, 1);
            // This is an unchecked cast; the value is null when no list was passed, and that null
            // is forwarded to the fragment.
            mUids = (ArrayList<Long>) intent.getSerializableExtra(PICK_ROSTER_FILTER_MEMBERS);
        }

        if ( rightImgRes > 0 ) {
            titleBar.setRightImage(rightImgRes);
            titleBar.setOnImageClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ActionManager.getInstance().getRightImgClickListener() != null) {
                        ActionManager.getInstance().getRightImgClickListener().onClick(PickRostersActivity.this, TAG);
                    }
                }
            });
        }

        //初始化标题
        titleBar.setTitle(title);
        pickRostersFragment = (PickRostersFragment) getSupportFragmentManager().findFragmentById(R.id.pick_roster);
        // A fragment restored after recreation is reused, and a new one is added only when none
        // exists.
        if (pickRostersFragment == null) {
            pickRostersFragment = new PickRostersFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.pick_roster, pickRostersFragment).commit();
        }
        // The setters run after the lookup or add on every creation, so a restored fragment also
        // receives the current values; commit is asynchronous, so the fragment may not be attached
        // yet at this point.
        pickRostersFragment.setLimit(limit);
        pickRostersFragment.setUids(mUids);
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
        this.title = title;
        titleBar.setTitle(title);
    }

    public ArrayList<Long> getUids() {
        // Returns the list object held here (possibly null), not a copy.
        return mUids;
    }
}
