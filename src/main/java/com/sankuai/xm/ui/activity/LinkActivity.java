/*
 * Lets the user enter a web address, previews the page title through LinkLoader, and returns the
 * result as a RichCard. Tapping OK trims and stores the text, and loadUrl then validates it, adds
 * a scheme if none is present and starts the loader. The loader's callbacks switch between the
 * loading, preview and failure views. The right title text, enabled only after onReceivedTitle,
 * sends the card back to the caller through setResult under the extra key richcard.
 */
package com.sankuai.xm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.xm.chatkit.util.DensityUtils;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.titlebar.TitleBar;
import com.sankuai.xm.ui.util.LinkLoader;
import com.sankuai.xm.ui.util.UrlUtils;

public class LinkActivity extends BaseActivity implements TextWatcher, View.OnClickListener, LinkLoader.LinkLoadListener {
    private static final String TAG = "LinkActivity";
    private TitleBar titleBar;
    private String url;
    private LinkLoader loader;

    private void initTitleBar() {
        titleBar.setTitleRes(R.string.chat_link_title_text);
        titleBar.showRightText();
        titleBar.setRightText(R.string.chat_link_right_text);
        titleBar.setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRichCard();
            }
        });
        // Starts disabled; onReceivedTitle enables it, and onPrepare or an invalid address
        // disables it again.
        titleBar.setRightEnabled(false);
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadUrl() {
        if (url != null && UrlUtils.isValidUrl(url)) {
            if (!UrlUtils.hasScheme(url)) {
                url = "http://" + url;
            }
            loader.load(url, LinkActivity.this);
            DensityUtils.hideSoftInput(LinkActivity.this);
        } else {
            Toast.makeText(getApplication(), R.string.chat_link_input_error_tips, Toast.LENGTH_LONG).show();
            titleBar.setRightEnabled(false);
            ((TextView) findViewById(R.id.title)).setText("");
        }
    }

    private void sendRichCard() {
        // This local shadows the field: it is read from the input only to choose which toast to
        // show, while the card takes the field url set by the last load.
        String url = ((EditText) findViewById(R.id.url)).getText().toString();
        String title = ((TextView) findViewById(R.id.title)).getText().toString();
        // The preview title is the gate; it is non-empty only after onReceivedTitle, because
        // onPrepare and a failed validation clear it.
        if (!TextUtils.isEmpty(title)) {
            Intent intent = new Intent();
            RichCard card = new RichCard();
            card.setTitle(title);
            String detail = ((TextView) findViewById(R.id.detail)).getText().toString();
            card.setDetail(detail);
            card.setUrl(LinkActivity.this.url);
            intent.putExtra("richcard", card);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            if (TextUtils.isEmpty(url)) {
                Toast.makeText(getApplicationContext(), R.string.chat_link_no_url, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplication(), R.string.chat_link_no_tile, Toast.LENGTH_SHORT).show();
            }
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
        // Checks the raw text, so input that is only whitespace still enables OK; onClick then
        // trims it to empty and shows the no-url toast.
        if (TextUtils.isEmpty(s.toString())) {
            findViewById(R.id.clear).setVisibility(View.GONE);
            findViewById(R.id.btn_ok).setEnabled(false);
        } else {
            findViewById(R.id.clear).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_ok).setEnabled(true);
        }
    }

    @Override
    public void finish() {
        // Every exit, including back and sending the card, hides the keyboard first.
        DensityUtils.hideSoftInput(LinkActivity.this);
        super.finish();
    }

    private void setLinsteners() {
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.load_fail).setOnClickListener(this);
        findViewById(R.id.clear).setOnClickListener(this);
        ((EditText) findViewById(R.id.url)).addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_ok == id) {
            // Trimmed before it is stored, so surrounding spaces never reach validation.
            String url = ((EditText) findViewById(R.id.url)).getText().toString().trim();
            if (!TextUtils.isEmpty(url)) {
                this.url = url;
                loadUrl();
            } else {
                Toast.makeText(getApplicationContext(), R.string.chat_link_no_url, Toast.LENGTH_LONG).show();
            }
        } else if (R.id.load_fail == id) {
            // A retry reuses the stored url and does not reread the input field.
            loadUrl();
        } else if (R.id.clear == id) {
            ((EditText) findViewById(R.id.url)).setText("");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity_link);

        ViewGroup titleBarView = (ViewGroup) findViewById(R.id.fragment_toolbar);
        titleBar = new TitleBar(this, titleBarView);

        initTitleBar();
        loader = new LinkLoader(LinkActivity.this);
        setLinsteners();
    }

    /**
     * Loader callbacks: onPrepare shows the spinner and clears the old title, onReceivedTitle
     * shows the preview and enables sending, and onReceivedError shows the failure view, which
     * retries when tapped.
     */
    @Override
    public void onPrepare() {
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
        findViewById(R.id.loading).setVisibility(View.GONE);
        findViewById(R.id.link_layout).setVisibility(View.GONE);
        findViewById(R.id.load_fail).setVisibility(View.VISIBLE);
    }

    /**
     * Parcelable card returned to the caller; imageUrl has a fixed default and no setter, so every
     * card carries that value.
     */
    public static class RichCard implements Parcelable {

        private String title;
        private String imageUrl = "http://images.example/mmc/__28451321__4189086.jpg";
        private String url;
        private String detail;

        public RichCard() {
        }

        /**
         * Reads fields in the order writeToParcel writes them: title, imageUrl, detail, url.
         * Changing one order without the other would swap fields.
         */
        protected RichCard(Parcel in) {
            title = in.readString();
            imageUrl = in.readString();
            detail = in.readString();
            url = in.readString();
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public String getDetail() {
            return detail;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(imageUrl);
            dest.writeString(detail);
            dest.writeString(url);
        }

        /**
         * Android uses this to rebuild cards from a Parcel, as when the result intent is read by
         * the caller.
         */
        public static final Creator<RichCard> CREATOR = new Creator<RichCard>() {
            @Override
            public RichCard createFromParcel(Parcel in) {
                return new RichCard(in);
            }

            @Override
            public RichCard[] newArray(int size) {
                return new RichCard[size];
            }
        };
    }
}
