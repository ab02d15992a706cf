/*
 * Shows PubAccountListFragment under a back and right-image title bar, in the same container and
 * layout as the roster pickers. The intent can supply a right image resource and a pick limit. The
 * limit is only stored in a package field and is not passed to the fragment. Clicking the right
 * image calls the ActionManager listener with this activity and TAG.
 */
package com.sankuai.xm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sankuai.xm.ui.action.ActionManager;
import com.sankuai.xm.ui.pubaccountslist.PubAccountListFragment;
import com.sankuai.xm.ui.titlebar.LeftBackRightImageTitleBar;

public class PubAccountListActivity extends BaseActivity {
    public static final String TAG = "PubAccountListActivity";
    public static final String RIGHT_IMG_RES = "right_img_res";
    private CharSequence title = "订阅号";
    private LeftBackRightImageTitleBar titleBar;
    private PubAccountListFragment pubAccountFragment;
    private int rightImgRes = -1;
    int limit = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //titileBar标题栏
        titleBar = new LeftBackRightImageTitleBar(this);
        // The pre-layout step comes before setContentView, and onPostActivityLayout comes after
        // it.
        titleBar.onRreActivityLayout();

        setContentView(R.layout.pick_roster_activity_layout);

        titleBar.onPostActivityLayout();
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives 0, and without an intent the field stays -1; neither value
            // shows the right image.
            rightImgRes = intent.getIntExtra(RIGHT_IMG_RES, 0);
            limit = intent.getIntExtra(PickRostersActivity.PICK_ROSTER_LIMIT, 1);
        }

        if ( rightImgRes > 0 ) {
            titleBar.setRightImage(rightImgRes);
            titleBar.setOnImageClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is looked up at click time, so it may be null, and then the
                    // click does nothing.
                    if (ActionManager.getInstance().getRightImgClickListener() != null) {
                        ActionManager.getInstance().getRightImgClickListener().onClick(PubAccountListActivity.this, TAG);
                    }
                }
            });
        }

        //初始化标题
        titleBar.setTitle(title);
        pubAccountFragment = (PubAccountListFragment) getSupportFragmentManager().findFragmentById(R.id.pick_roster);
        // After recreation the restored fragment is reused, and a new one is added only when none
        // is found.
        if (pubAccountFragment == null) {
            pubAccountFragment = new PubAccountListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.pick_roster, pubAccountFragment).commit();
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
        // The stored field and the bar are updated together; titleBar exists only after onCreate.
        this.title = title;
        titleBar.setTitle(title);
    }
}
