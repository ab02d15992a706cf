/*
 * Chat-list screen that builds the same custom title bar around its layout and takes its title and
 * optional right icon from the launching intent. It hosts a ChatListFragment, adding one only when
 * none was restored.
 */
package com.sankuai.xm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sankuai.xm.ui.action.ActionManager;
import com.sankuai.xm.ui.chatlistfragment.ChatListFragment;
import com.sankuai.xm.ui.titlebar.LeftBackRightImageTitleBar;

public class ChatListActivity extends BaseActivity {
	public static final String CHAT_TITLE = "chat_list_title";
	public static final String RIGHT_IMG_RES = "right_img_res";
	public static final String TAG = "ChatListActivity";
	private CharSequence title;
	private ChatListFragment chatListFragment;
	private LeftBackRightImageTitleBar titleBar;
	private int rightImgRes = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleBar = new LeftBackRightImageTitleBar(this);
		titleBar.onRreActivityLayout();
		setContentView(R.layout.chatlist_activity_layout);
		titleBar.onPostActivityLayout();

		Intent intent = getIntent();
		if(intent != null) {
			title = intent.getCharSequenceExtra(CHAT_TITLE);
			rightImgRes = intent.getIntExtra(RIGHT_IMG_RES, 0);
		}

		// The right icon and its click listener are set only when a positive resource id was
		// passed; otherwise this code sets neither.
		if(rightImgRes > 0){
			titleBar.setRightImage(rightImgRes);
			titleBar.setOnImageClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(ActionManager.getInstance().getRightImgClickListener() != null) {
						ActionManager.getInstance().getRightImgClickListener().onClick(ChatListActivity.this, TAG);
					}
				}
			});
		}

		titleBar.setTitle(title);

		// A restored fragment is reused after recreation; a new one is added only when none
		// exists.
		chatListFragment = (ChatListFragment) getSupportFragmentManager().findFragmentById(R.id.chatlist);
		if (chatListFragment == null) {
			chatListFragment = new ChatListFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.chatlist, chatListFragment).commit();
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

	public LeftBackRightImageTitleBar getTitleBar() {
		return titleBar;
	}

	/**
	 * Replaces Activity.setTitle without calling super. It touches the view directly, so it must
	 * be called on the main thread.
	 */
	@Override
	public void setTitle(CharSequence title) {
		this.title = title;
		titleBar.setTitle(title);
	}
}
