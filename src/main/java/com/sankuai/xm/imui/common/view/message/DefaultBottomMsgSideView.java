/*
 * A view shown under a message for a failure tip. It inflates its layout into itself, then shows
 * both itself and the tip text when the message status is 1000, and otherwise hides itself.
 */
package com.sankuai.xm.imui.common.view.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.sankuai.xm.imui.common.util.UiUtils;
import com.sankuai.xm.imui.session.entity.MessageItem;

public class DefaultBottomMsgSideView extends AbstractMsgSideView {
    private TextView failTipText;

    static {
        b.a("57c58729ec139927db3b769d113952a9");
    }

    public DefaultBottomMsgSideView(Context context) {
        this(context, null);
    }

    public DefaultBottomMsgSideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefaultBottomMsgSideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, b.a(R.layout.xm_sdk_chat_msg_status_below), this);
        failTipText = (TextView)findViewById(R.id.xm_sdk_chat_message_fail_tip_text);
    }

    @Override
    public void updateStatus(MessageItem item) {
        // Leaves visibility unchanged when there is no item or no underlying message.
        if (item == null || item.getMessage() == null) {
            return;
        }
        if (item.getMessage().getMsgStatus() == 1000) {
            UiUtils.setVisibilityIfValid(View.VISIBLE, this, failTipText);
        } else {
            // Only this view is hidden; the tip text keeps its own visibility but is hidden along
            // with its parent.
            UiUtils.setVisibilityIfValid(View.GONE, this);
        }
    }
}
