/*
 * Shows a plain text tip row, registered under link name TextTip with viewType -1 and
 * item_tip_text for both sides. It puts the message body into a single TextView that is cached
 * when the holder is built.
 */
package com.dianping.communication.plugins.tip;

import android.view.View;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.parrot.annotation.ExtraViewHolder;
import com.dianping.parrot.kit.commons.BaseMessageViewHolder;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.meituan.android.paladin.b;

@ExtraViewHolder(linkName = "TextTip", viewType = "-1",
        receiveLayoutIdToString = "R.layout.item_tip_text",
        sendLayoutIdToString = "R.layout.item_tip_text")
public class TipTextViewHolder<MESSAGE extends BaseMessage> extends BaseMessageViewHolder<MESSAGE> {

    static {
        b.a("069d70cf1c1a2b745baaa33d0fa0629a");
    }

    TextView tvContent;

    public TipTextViewHolder(View itemView, boolean isSender) {
        super(itemView, isSender);
        tvContent = (TextView) itemView.findViewById(R.id.tvContent);
    }

    @Override
    public void onBind(MESSAGE model) {
        // Only the body is shown; the sender side does not change how the row looks.
        tvContent.setText(model.getMessageBody());
    }
}
