/*
 * Lets the user enter a web address, fetches its page title through LinkTitleLoader, and returns
 * the result to the caller as a RichCard. Typing enables the OK button. OK stores the trimmed
 * input in url and calls loadUrl. The loader then reports back through onPrepare, onReceivedTitle
 * or onReceivedError, and each of these switches between the loading, result and failure views and
 * sets whether the title bar's right action is enabled. The right action runs sendRichCard, which
 * puts the shown title, the detail text and url into the result intent and finishes.
 */
package com.sankuai.xm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.xm.ui.titlebar.LeftBackRightTextTitleBar;
import com.sankuai.xm.ui.util.LinkTitleLoader;
import com.sankuai.xm.ui.util.StringUtils;
import com.sankuai.xm.ui.util.UiUtils;

import java.io.Serializable;

/**
 * 发送链接的富文本窗口
 * 
 */
public class LinkActivity extends BaseActivity implements LinkTitleLoader.LinkMessageLoadCallBack, View.OnClickListener, TextWatcher {
	private static final String TAG = "LinkActivity";
	private LinkTitleLoader loader;
	private String url;
	private LeftBackRightTextTitleBar titleBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar is prepared before setContentView and completed after it; keep that order
		// when the layout changes.
		titleBar = new LeftBackRightTextTitleBar(this);
		titleBar.onRreActivityLayout();
		setContentView(R.layout.chat_activity_link);
		titleBar.onPostActivityLayout();
		titleBar.setTitle(R.string.chat_link_title_text);
		titleBar.setRightText(R.string.chat_link_right_text);
		titleBar.setOnRightClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendRichCard();
			}
		});
		// Sending stays disabled until onReceivedTitle enables it.
		titleBar.setRightEnabled(false);

		loader = new LinkTitleLoader(this);
		setLinsteners();
	}

	@Override
	public void finish() {
		// Every finish path, including the one after sending, hides the soft keyboard first.
		UiUtils.hideKeyBoard(this);
		super.finish();
	}

	private void setLinsteners() {
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.load_fail).setOnClickListener(this);
		findViewById(R.id.clear).setOnClickListener(this);
		((EditText) findViewById(R.id.url)).addTextChangedListener(this);
	}

	@Override
	public void onPrepare() {
		// Clearing the title here matters because sendRichCard treats an empty title as "nothing
		// to send", so a stale title cannot be sent during a new load.
		titleBar.setRightEnabled(false);
		((TextView) findViewById(R.id.title)).setText("");
		findViewById(R.id.link_load_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.loading).setVisibility(View.VISIBLE);
		findViewById(R.id.link_layout).setVisibility(View.GONE);
		findViewById(R.id.load_fail).setVisibility(View.GONE);
	}

	@Override
	public void onReceivedTitle(String title) {
		titleBar.setRightEnabled(true);
		((TextView) findViewById(R.id.title)).setText(title);
		findViewById(R.id.loading).setVisibility(View.GONE);
		findViewById(R.id.link_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.load_fail).setVisibility(View.GONE);
	}

	@Override
	public void onReceivedError() {
		// The right action is left as onPrepare set it (disabled); the visible load_fail view is
		// clickable and retries with the stored url.
		findViewById(R.id.loading).setVisibility(View.GONE);
		findViewById(R.id.link_layout).setVisibility(View.GONE);
		findViewById(R.id.load_fail).setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.btn_ok == id) {
			// The trimmed text is stored in url before validation, so loadUrl checks this exact
			// value.
			String linkUrl = ((EditText) findViewById(R.id.url)).getText().toString().trim();
			if (!TextUtils.isEmpty(linkUrl)) {
				url = linkUrl;
				loadUrl();
			} else {
				Toast.makeText(getApplicationContext(), R.string.chat_link_no_url, Toast.LENGTH_LONG).show();
			}
		} else if (R.id.load_fail == id) {
			loadUrl();
		} else if (R.id.clear == id) {
			((EditText) findViewById(R.id.url)).setText("");
		}
	}

	private void loadUrl() {

		// Rejected input also disables sending and clears the title, so a title loaded earlier
		// cannot be sent with a bad address.
		if (url == null || !StringUtils.isUrl(url)) {
			Toast.makeText(getApplication(), R.string.chat_link_input_error_tips, Toast.LENGTH_LONG).show();
			titleBar.setRightEnabled(false);
			((TextView) findViewById(R.id.title)).setText("");
		} else {
			if (!StringUtils.startWithHttp(url))
				url = "http://" + url;
			loader.loadUrl(url, this);
			UiUtils.hideKeyBoard(this);
		}
	}

	private void sendRichCard() {

		// The raw text is used only to choose which toast to show; the card's address comes from
		// url.
		String linkUrl = ((EditText) findViewById(R.id.url)).getText().toString();
		String title = ((TextView) findViewById(R.id.title)).getText().toString();

		if (!TextUtils.isEmpty(title)) {
			Intent intent = new Intent();
			RichCard richCard = new RichCard();
			richCard.setTitle(title);
			richCard.setContent(((TextView) findViewById(R.id.detail)).getText().toString());
			richCard.setLinkUrl(url);
			intent.putExtra(RichCard.KEY_RICHCARD, richCard);
			setResult(RESULT_OK, intent);
			finish();

		} else {
			// With no title, an empty box means no address was given; otherwise the title has not
			// loaded yet.
			if (TextUtils.isEmpty(linkUrl))
				Toast.makeText(getApplicationContext(), R.string.chat_link_no_url, Toast.LENGTH_LONG).show();
			else
				Toast.makeText(getApplication(), R.string.chat_link_no_tile, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// An empty box hides the clear button and disables OK, so OK is only clickable with some
		// text present.
		String input = s.toString();
		if (TextUtils.isEmpty(input)) {
			findViewById(R.id.clear).setVisibility(View.GONE);
			findViewById(R.id.btn_ok).setEnabled(false);
		} else {
			findViewById(R.id.clear).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_ok).setEnabled(true);
		}
	}

	/**
	 * 发送的图文model
	 */
	public static class RichCard implements Serializable {
		/**
		 * RichCard is the serializable model placed in the result intent under this key;
		 * pictureUrl keeps its preset value unless setPictureUrl is called.
		 */
		public static final String KEY_RICHCARD = "richcard";
		private String title;
		private String pictureUrl = "http://img.example/mmc/__28451321__4189086.jpg";
		private String content;
		private String linkUrl;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getPictureUrl() {
			return pictureUrl;
		}

		public void setPictureUrl(String pictureUrl) {
			this.pictureUrl = pictureUrl;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getLinkUrl() {
			return linkUrl;
		}

		public void setLinkUrl(String linkUrl) {
			this.linkUrl = linkUrl;
		}

	}
}
