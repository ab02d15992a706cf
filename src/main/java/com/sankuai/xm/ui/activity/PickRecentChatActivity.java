/*
 * Hosts PickRecentChatFragment full screen for choosing recent chats. Intent extras set an
 * optional right-hand title image, a selection limit and a message uuid. onCreate reads the
 * extras, sets up the title bar, and adds the fragment only when none is attached yet, passing it
 * the limit and uuid.
 */
package com.sankuai.xm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.action.handler.ChannelActionHandler;
import com.sankuai.xm.ui.registry.ChatListListenerRegistry;
import com.sankuai.xm.ui.titlebar.TitleBar;
import com.sankuai.xm.ui.rosterlist.PickRecentChatFragment;

//联系人列表全屏Activity
public class PickRecentChatActivity extends BaseActivity {
    public static final String TAG = "PickRecentChatActivity";
    public static final String RIGHT_IMG_RES = "right_img_res";
    public static final String LIMIT_COUNT = "limit";
    public static final String MSG_UUID = "msgUuid";
    private TitleBar titleBar;
    private PickRecentChatFragment pickRecentChatFragment;
    private CharSequence title = "选择最近联系人";
    /**
     * A value above 0 shows the right image; both this -1 and the 0 default of getIntExtra leave
     * it hidden.
     */
    private int rightImgRes = -1;
    private int limit = 1;
    private String msgUuid;
    private short mChannelID = 0;

    private void initTitleBar() {
        if (rightImgRes > 0) {
            titleBar.showRightImage();
            titleBar.setRightImageRes(rightImgRes);
            titleBar.setRightImageClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looked up by mChannelID, which keeps its initial 0 because nothing in this
                    // class assigns it; without a handler the tap does nothing.
                    ChannelActionHandler list = ChatListListenerRegistry.getInstance().getChannelActionHandler(mChannelID);
                    if (list != null) {
                        list.onClick(PickRecentChatActivity.this, TAG);
                    }
                }
            });
        }
        titleBar.setTitle(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pick_roster_activity_layout);

        ViewGroup titleBarView = (ViewGroup) findViewById(R.id.fragment_toolbar);
        titleBar = new TitleBar(this, titleBarView);

        Intent intent = getIntent();
        // Without an intent the field defaults remain: no right image and a limit of 1.
        if (intent != null) {
            rightImgRes = intent.getIntExtra(RIGHT_IMG_RES, 0);
            limit = intent.getIntExtra(LIMIT_COUNT, 1);
            msgUuid = intent.getStringExtra(MSG_UUID);
        }

        initTitleBar();

        pickRecentChatFragment = (PickRecentChatFragment) getSupportFragmentManager().findFragmentById(R.id.pick_roster);
        // After recreation the fragment manager already holds the fragment, so setParams runs only
        // for a newly created one.
        if (null == pickRecentChatFragment) {
            pickRecentChatFragment = new PickRecentChatFragment();
            pickRecentChatFragment.setParams(limit, msgUuid);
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
        this.title = title;
        titleBar.setTitle(title);
    }
}
