package com.dianping.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.widget.NetworkImageView;
import com.dianping.chat.activity.UserChatActivity;
import com.dianping.chat.entity.ChatItemEntity;
import com.dianping.chat_dppos.R;
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ChatItemLayout extends LinearLayout implements FullRequestHandle<MApiRequest, MApiResponse>, View.OnClickListener {
    private NetworkImageView avatar;
    private TextView message;
    private TextView time;
    private ChatItemEntity data;
    private String shopId;
    private String userId;
    private ProgressBar loading;
    private ImageView fail;
    private boolean sending = false;
    private MApiRequest sendRequest;
    private ChatItemEntity sendData;
    private BaseAdapter adapter;

    public ChatItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the constructor the child views have not been added yet, so these lookups can return
        // null; onFinishInflate runs initViews again once they exist.
        this.initViews();
    }

    private void initViews() {
        this.avatar = (NetworkImageView) findViewById(R.id.avatar);
        this.message = (TextView) findViewById(R.id.message);
        this.time = (TextView) findViewById(R.id.time);
        this.loading = (ProgressBar) findViewById(R.id.loading);
        this.fail = (ImageView) findViewById(R.id.fail);
        if (this.fail != null) {
            this.fail.setOnClickListener(this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.initViews();
    }

    public void setAdapter(BaseAdapter baseAdapter) {
        this.adapter = baseAdapter;
    }

    public void setMessage(String message) {
        this.message.setText(message);
    }

    /**
     * Binding an item still marked local starts its send immediately; success clears the flag so a
     * later rebind does not send it again.
     */
    public void setData(ChatItemEntity data) {
        this.data = data;
        if (data.avatar != null) {
            avatar.setImage(data.avatar);
        }
        message.setText(data.message);
        if (data.local) {
            sendMessage();
        }
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    private void enableLoading(boolean enable) {
        if (loading != null) {
            if (enable) {
                loading.setVisibility(VISIBLE);
                fail.setVisibility(GONE);
            } else {
                loading.setVisibility(GONE);
            }

        }
    }

    private void enableFail(boolean enable) {
        if (fail != null) {
            if (enable) {
                fail.setVisibility(VISIBLE);
                loading.setVisibility(GONE);
            } else {
                fail.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the failure icon hides it and retries the same message.
        if (v == fail) {
            enableFail(false);
            sendMessage();
        }
    }

    public void sendMessage() {
        // One request per view at a time; the flag is reset in both onRequestFinish and
        // onRequestFailed, so repeat calls while sending do nothing.
        if (!sending) {
            sending = true;
            sendData = data;
            StringBuffer url = new StringBuffer();
            url.append("https://mapi.dianping.com/mapi/dpwedmer/sendmessagetouseraction.bin?")
                    .append("shopid=").append(shopId)
                    .append("&userid=").append(userId)
                    .append("&message=").append(encodeParam(data.message));
            // The hosting context must be a MerchantActivity, or this cast throws.
            MerchantActivity activity = (MerchantActivity) getContext();
            sendRequest = activity.mapiGet(url.toString(), this, CacheType.DISABLED);
            activity.mapiService().exec(sendRequest, this);
            enableLoading(true);
        }
    }

    // Encodes a query parameter value so that characters like '&' or '#' in the text stay inside it
    private static String encodeParam(String value) {
        // A null message becomes the text "null" rather than failing.
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    @Override
    public void onRequestStart(MApiRequest mApiRequest) {

    }


    @Override
    public void onRequestProgress(MApiRequest mApiRequest, int i, int i1) {

    }

    @Override
    public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        // Responses for any request other than the current send are ignored.
        if (mApiRequest == sendRequest) {
            sendRequest = null;
            sending = false;
            enableLoading(false);
            DPObject result = (DPObject) mApiResponse.result();
            // A response without a result counts as failed, so the retry icon is shown.
            if (result == null) {
                enableFail(true);
            } else {
                String msgIdStr = result.getString("Title");
                // Title must hold a decimal integer, or Integer.valueOf throws.
                sendData.id = Integer.valueOf(msgIdStr);
                sendData.local = false;
                // setAdapter must have been given a UserChatActivity.ListAdepter before any send
                // completes.
                UserChatActivity.ListAdepter adapter = (UserChatActivity.ListAdepter) this.adapter;
                adapter.uniqueMessage(sendData);
            }
        }
    }

    @Override
    public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
        if (mApiRequest == sendRequest) {
            sendRequest = null;
            sending = false;
            enableFail(true);
        }
    }
}
