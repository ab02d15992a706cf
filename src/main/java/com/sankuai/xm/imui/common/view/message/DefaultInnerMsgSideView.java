/*
 * A status line inside a message bubble, holding a progress bar and a status text for read
 * receipts or a recall failure. bindMessage stores the message and swaps in a fresh progress bar.
 * updateStatus and onMessageDetached rebuild the text from the bound message, using the
 * ICommonStatusAdapter obtained from SessionHelper. Both of them read getMessage() rather than
 * their argument, so bindMessage must run first.
 */
package com.sankuai.xm.imui.common.view.message;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.sankuai.xm.imui.IMUIClient;
import com.sankuai.xm.imui.common.util.UiUtils;
import com.sankuai.xm.imui.session.SessionHelper;
import com.sankuai.xm.imui.session.entity.MessageItem;
import com.sankuai.xm.imui.session.view.adapter.ICommonStatusAdapter;

public class DefaultInnerMsgSideView extends AbstractMsgSideView {
    private ICommonStatusAdapter statusAdapter;
    protected ProgressBar progressBar;
    private TextView statusText;

    static {
        b.a("609cfd3cc0999ec9759b26e79211fbbf");
    }

    public DefaultInnerMsgSideView(Context context) {
        this(context, null);
    }

    public DefaultInnerMsgSideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefaultInnerMsgSideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, b.a(R.layout.xm_sdk_msg_default_inner_side_layout), this);
        statusText = (TextView)findViewById(R.id.xm_sdk_status_text);

        statusAdapter = SessionHelper.getStatusAdapter(this);
    }

    @Override
    public void bindMessage(MessageItem item) {
        super.bindMessage(item);
        // The previous bar is removed before a new one is inflated, so repeated binds do not pile
        // up bars and findViewById finds the new one.
        UiUtils.removeFromParent(progressBar);
        inflate(getContext(), b.a(R.layout.xm_sdk_chat_progress_bar), this);
        progressBar = findViewById(R.id.xm_sdk_progress_chat_msg_sending);
        // A non-zero resource id from the adapter replaces the bar's indeterminate drawable; 0
        // keeps the default.
        if (statusAdapter != null) {
            int resId =  statusAdapter.getProgressBarResource(getMessage());
            if(resId != 0) {
                this.progressBar.setIndeterminateDrawable(getResources().getDrawable(resId));
            }
        }
    }

    @Override
    public void updateStatus(MessageItem item) {
        refreshStatusText();
        // Status 14 shows the bar and this view and hides the text. Any other status only hides
        // the bar, leaving the text's visibility as refreshStatusText set it.
        if (getMessage().getMessage().getMsgStatus() != 14) {
            UiUtils.setVisibilityIfValid(View.GONE, progressBar);
        } else {
            UiUtils.setVisibilityIfValid(View.VISIBLE, progressBar, this);
            UiUtils.setVisibilityIfValid(View.GONE, statusText);
        }
    }

    @Override
    public void onMessageDetached(MessageItem item) {
        refreshStatusText();
    }

    /**
     * The branches are checked in order: the adapter hiding the status, then recall failure
     * (status 16), then the read-status feature with send status 2, then receipt messages. The
     * first match decides the text.
     */
    private void refreshStatusText() {
        if (statusAdapter == null || getContext() == null) {
            return;
        }

        if (statusAdapter.getMsgStatusVisibility(getMessage()) != View.VISIBLE) {
            statusText.setVisibility(GONE);
            return;
        }

        // Clearing the text first means that any branch which sets no text ends with the row
        // hidden by the final check.
        statusText.setText(null);
        statusText.setTextColor(statusAdapter.getMsgStatusTextColor(getMessage()));
        if (getMessage().getMessage().getMsgStatus() == 16) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(R.string.xm_sdk_recall_fail);
            statusText.setEnabled(false);
        } else if (IMUIClient.isReadStatusEnabled() && getMessage().getSendStatus() == 2) {
            // Tapping the text hands the text view and the bound message to the adapter.
            statusText.setEnabled(true);
            statusText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    statusAdapter.onMsgStatusClick(statusText, getMessage());
                }
            });
            // Category 2 reads getMsgOppositeStatus: 1 shows all read, 3 shows part read, and
            // anything else shows all unread.
            if (getMessage().getMessage().getCategory() == 2) {
                if (getMessage().getMsgOppositeStatus() == 1) {
                    statusText.setText(R.string.xm_sdk_msg_receipt_status_all_read);
                } else if (getMessage().getMsgOppositeStatus() == 3) {
                    statusText.setText(R.string.xm_sdk_msg_receipt_status_part_read);
                } else {
                    statusText.setText(R.string.xm_sdk_msg_receipt_status_all_unread);
                }
            } else if (getMessage().getOppositeStatus() <= 0) {
                // Here getOppositeStatus of zero or less counts as read.
                statusText.setText(R.string.xm_sdk_msg_receipt_status_read);
            } else {
                statusText.setText(R.string.xm_sdk_msg_receipt_status_unread);
            }
        } else if (getMessage().getMessage().isReceipt()) {
            // Receipt messages are handled here, in the order the branches are checked.
            statusText.setVisibility(View.VISIBLE);
            if (getMessage().getSendStatus() == 2) {
                statusText.setEnabled(true);
                statusText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        statusAdapter.onMsgStatusClick(statusText, getMessage());
                    }
                });
                // Only category 1 sets a label here. Other categories leave the text empty, so the
                // final check hides the row.
                if (getMessage().getMessage().getCategory() == 1) {
                    // Only a read status of exactly 0 shows read; negative and positive values
                    // both show unread.
                    if (getMessage().getReadStatus() < 0) {
                        statusText.setText(R.string.xm_sdk_msg_receipt_status_unread);
                    } else if (getMessage().getReadStatus() == 0) {
                        statusText.setText(R.string.xm_sdk_msg_receipt_status_read);
                    } else {
                        statusText.setText(R.string.xm_sdk_msg_receipt_status_unread);
                    }
                }
            } else {
                // If the send status is not 2, the text is disabled: status 17 shows read and
                // anything else leaves it empty.
                statusText.setEnabled(false);
                if (getMessage().getMessage().getMsgStatus() == 17) {
                    statusText.setText(R.string.xm_sdk_msg_receipt_status_read);
                } else {
                    statusText.setText("");
                }
            }
        } else {
            statusText.setVisibility(GONE);
        }

        // The final text decides visibility: empty text passes GONE, non-empty text passes
        // VISIBLE, for both the text and this view.
        UiUtils.setVisibilityIfValid(TextUtils.isEmpty(statusText.getText()) ? View.GONE : View.VISIBLE, statusText, this);
    }
}
