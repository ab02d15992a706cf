/*
 * A side view that shows a sending spinner or a failure icon next to a message. bindMessage swaps
 * in a fresh progress bar and, when an adapter exists, wires the fail-icon click, picks the
 * spinner drawable and sets this view's vertical alignment inside its RelativeLayout parent.
 * updateStatus then switches between the spinner and the icon according to the bound message's
 * status.
 */
package com.sankuai.xm.imui.common.view.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.sankuai.xm.imui.common.util.UiUtils;
import com.sankuai.xm.imui.session.SessionHelper;
import com.sankuai.xm.imui.session.entity.MessageItem;
import com.sankuai.xm.imui.session.view.adapter.ICommonStatusAdapter;

public class StatusMsgSideView extends AbstractMsgSideView {
    private ICommonStatusAdapter statusAdapter;
    protected ProgressBar progressBar;
    protected ImageView failIcon;

    static {
        b.a("c4d2e2ef4d60ebd07b77264edc6c19cf");
    }

    public StatusMsgSideView(Context context) {
        this(context, null);
    }

    public StatusMsgSideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusMsgSideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, b.a(R.layout.xm_sdk_msg_status_layout), this);
        failIcon = findViewById(R.id.xm_sdk_img_chat_msg_send_failed);

        statusAdapter = SessionHelper.getStatusAdapter(this);
    }

    @Override
    public void bindMessage(MessageItem item) {
        super.bindMessage(item);
        // Removing the old bar before inflating keeps a single bar across rebinds, so findViewById
        // returns the new one.
        UiUtils.removeFromParent(progressBar);
        inflate(getContext(), b.a(R.layout.xm_sdk_chat_progress_bar), this);
        progressBar = findViewById(R.id.xm_sdk_progress_chat_msg_sending);
        // Without an adapter there is no fail-click handler, the spinner keeps its default
        // drawable and the alignment rules stay as they were.
        if (statusAdapter == null) {
            return;
        }
        failIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                statusAdapter.onMsgFailTipClick(failIcon, getMessage());
            }
        });

        int resId =  statusAdapter.getProgressBarResource(getMessage());
        if(resId != 0) {
            this.progressBar.setIndeterminateDrawable(getResources().getDrawable(resId));
        }

        // 1: align to parent top, 3: align to parent bottom, otherwise center vertically
        int gravity = statusAdapter.getStatusGravity(getMessage());
        int alignVerb = RelativeLayout.CENTER_VERTICAL;
        switch (gravity) {
            case 1:
                alignVerb = RelativeLayout.ALIGN_PARENT_TOP;
                break;
            case 3:
                alignVerb = RelativeLayout.ALIGN_PARENT_BOTTOM;
                break;
            default:
                break;
        }
        // The cast requires RelativeLayout params. All three rules are cleared first, so an
        // alignment from an earlier bind does not linger; for example, gravity 1 followed by
        // gravity 3 would otherwise leave both top and bottom set.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
        params.addRule(alignVerb);
        requestLayout();
    }

    @Override
    public void updateStatus(MessageItem item) {
        // Reads the bound message, not the argument. Status 3 shows the spinner, status 4 shows
        // the fail icon, and any other status hides both as well as this view.
        switch (getMessage().getMessage().getMsgStatus()) {
            case 3:
                UiUtils.setVisibilityIfValid(View.VISIBLE, progressBar, this);
                UiUtils.setVisibilityIfValid(View.GONE, failIcon);
                break;
            case 4:
                UiUtils.setVisibilityIfValid(View.VISIBLE, failIcon, this);
                UiUtils.setVisibilityIfValid(View.GONE, progressBar);
                break;
            default:
                UiUtils.setVisibilityIfValid(View.GONE, failIcon, progressBar, this);
                break;
        }
    }
}
