/*
 * Chat screen that builds a custom title bar, reads the title, unread count and right-icon
 * resource from the launching intent, and hosts a ChatFragment next to a SendPanel. The unread
 * badge is capped at "99+". setTitle(boolean) shows a loading title while receiving and starts a
 * 5-second one-shot timer through BaseActivity. The timer restores the title with a failure toast
 * if receiving has not ended by then. Back presses and onStop close the send panel's extra area
 * first.
 */
package com.sankuai.xm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.sankuai.xm.ui.action.ActionManager;
import com.sankuai.xm.ui.sendpanel.SendPanel;
import com.sankuai.xm.ui.service.SuggestManager;
import com.sankuai.xm.ui.service.TextChangeListener;
import com.sankuai.xm.ui.service.UnreadCountChangedListener;
import com.sankuai.xm.ui.titlebar.LeftBackRightImageTitleBar;
import com.sankuai.xm.ui.util.UiUtils;

import java.util.ArrayList;

public class ChatActivity extends BaseActivity implements UnreadCountChangedListener {
	/**
	 * Intent extra keys read in onCreate.
	 */
	public static final String CHAT_TITLE = "chat_title";
	public static final String SESSION_UNREADCOUNT = "session_unreadcount";
	public static final String RIGHT_IMG_RES = "right_img_res";
	public static String TAG = "ChatActivity";
	/**
	 * Timer id for the 5000 ms receive timeout, passed through addTimer to onTimer.
	 */
	private static final int TIMER_ID_TITLE_REC = 101;
	private CharSequence title;
	private ChatFragment chatFragment;
	private int unReadCount;
	private LeftBackRightImageTitleBar titleBar;
	private int rightImgRes = -1;

	/**
	 * True from setTitle(true) until setTitle(false). The timeout in onTimer does not clear it.
	 */
	boolean reciving = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleBar = new LeftBackRightImageTitleBar(this);
		// Title bar setup brackets setContentView: one call runs before the layout is set and one
		// after.
		titleBar.onRreActivityLayout();
		setContentView(R.layout.chat_activity_layout);
		titleBar.onPostActivityLayout();

		Intent intent = getIntent();
		if(intent != null) {
			title = intent.getCharSequenceExtra(CHAT_TITLE);
			unReadCount = intent.getIntExtra(SESSION_UNREADCOUNT, 0);
			// A missing extra gives 0, which falls through to the built-in chat-info icon below.
			rightImgRes = intent.getIntExtra(RIGHT_IMG_RES, 0);
		}

		if(rightImgRes > 0){
			titleBar.setRightImage(rightImgRes);
		}else {
			titleBar.setRightImage(R.drawable.chat_ic_title_chat_info);
		}
		titleBar.setTitle(title);

		titleBar.setOnImageClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is looked up at click time, so one registered after onCreate still
				// takes effect.
				if(ActionManager.getInstance().getRightImgClickListener() != null) {
					ActionManager.getInstance().getRightImgClickListener().onClick(ChatActivity.this, TAG);
				}
			}
		});
		final SendPanel sendPanel = (SendPanel) findViewById(R.id.send_panel);
		sendPanel.initPluginsInteractFragment(savedInstanceState);
		setUnreadCount(unReadCount);

		// After recreation the fragment manager has already restored the fragment, so a new one is
		// added only when none exists; this avoids duplicates.
		chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentById(R.id.list);
		if (chatFragment == null) {
			chatFragment = new ChatFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.list, chatFragment).commit();
		}

	}

	/**
	 * Example: 150 shows "99+", 5 shows "5", and 0 or a negative count hides the badge.
	 */
	private void setUnreadCount(int unreadCount) {
		if(unreadCount > 0) {
			titleBar.showCountText();
			if(unreadCount > 99) {
				titleBar.setCountText(99 + "+");
			}else {
				titleBar.setCountText(String.valueOf(unreadCount));
			}
		}else {
			titleBar.hideCountText();
		}
	}

	@Override
	public void onBackPressed() {
		// The first back press closes an open extra panel; only a second one leaves the activity.
		SendPanel sendPanel = (SendPanel) findViewById(R.id.send_panel);
		if(sendPanel.isExtraVisible()){
			sendPanel.closeExtra();
		}else {
			super.onBackPressed();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Hides the keyboard and closes the extra panel so both are shut when the user comes back.
		UiUtils.hideKeyBoard(this);

		((SendPanel) findViewById(R.id.send_panel)).closeExtra();
	}

	public LeftBackRightImageTitleBar getTitleBar() {
		return titleBar;
	}

	public void setTextChangeListener(TextChangeListener textChangeListener) {
		SuggestManager.getInstance().setTextChangeListener(textChangeListener);
	}

	public void notifySuggest(ArrayList<String> suggestList) {
		SuggestManager.getInstance().notifySuggest(suggestList);
	}

	public void setTitleString (CharSequence titleString) {
		this.title = titleString;
		// runOnUiThread lets callers on any thread change the title, because the view update
		// always runs on the UI thread.
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
				titleBar.setTitle(title);
            }
        });

	}

	public void onUnreadCountChanged(int count) {
		setUnreadCount(count);
    }

    public void setTitle(boolean receiving) {
        if (receiving) {
            reciving = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    titleBar.setTitle(R.string.title_text_menu_item_loading);
                }
            });
            // A one-shot 5000 ms timeout. If an earlier timeout already fired and was never
            // deleted, this id is still taken and no new timer starts.
            addTimer(TIMER_ID_TITLE_REC, 5000, false);
        } else {
			if (reciving){
				reciving = false;
				// Deleting the timer both stops the pending timeout and frees the id, so the next
				// setTitle(true) can start a fresh 5000 ms timer.
				deleteTimer(TIMER_ID_TITLE_REC);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						titleBar.setTitle(title);
					}
				});
			}
        }
    }

    public void onTimer(int nId) {
        super.onTimer(nId);
        switch (nId) {
        case TIMER_ID_TITLE_REC:
            // The timeout reached onTimer through the main-thread Handler, so the toast can be
            // shown directly; the stored title then replaces the loading text.
            Toast.makeText(this, "收取失败，稍后重试", Toast.LENGTH_SHORT).show();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	titleBar.setTitle(title);
				}
            });
            break;
        default:
            break;
        }
    }

}
