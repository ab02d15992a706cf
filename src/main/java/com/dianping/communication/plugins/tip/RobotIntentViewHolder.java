/*
 * Renders a chat message of the "RobotIntent" kind in a single text view. A message whose id marks
 * an earlier add or cancel shows a fixed status text. Otherwise the body is shown with its last
 * ten characters turned into two blue links without underline. The first link logs a click and
 * sends the message's robot, business, tip, summary and self ids in a request, switching to the
 * added text on success. The second link logs a click and switches to the cancelled text at once.
 * Both links write the outcome into the message id, so a later bind shows the same state.
 */
package com.dianping.communication.plugins.tip;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.communication.callback.a;
import com.dianping.communication.utils.f;
import com.dianping.dppos.R;
import com.dianping.parrot.annotation.ExtraViewHolder;
import com.dianping.parrot.kit.commons.BaseMessageViewHolder;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.b;

/**
 * 自定义消息样式
 */
@ExtraViewHolder(
        viewType = "-5",
        linkName = "RobotIntent",
        receiveLayoutIdToString = "R.layout.robot_intent_item_view",
        sendLayoutIdToString = "R.layout.robot_intent_item_view")
class RobotIntentViewHolder<MESSAGE extends BaseMessage> extends BaseMessageViewHolder<MESSAGE> {
    /**
     * Besides showing the text, this view carries the bound message as its tag so the request
     * callback can tell whether the view still shows that message.
     */
    TextView tvContent;

    static {
        b.a("7764e24e130502e2b221876411beeb6d");
    }

    public RobotIntentViewHolder(View itemView, boolean isSend) {
        super(itemView, isSend);
        tvContent = (TextView) itemView.findViewById(R.id.tvContent);
    }

    @Override
    public void onBind(final MESSAGE message) {
        // The tag is compared by identity in the request callback, so a recycled view that now
        // holds another message skips the text update.
        tvContent.setTag(message);
        // These ids are written by the link handlers below, so a rebound message shows its final
        // status instead of the links again.
        if (message.getMessageId().equals("updateType_-1")) {
            tvContent.setText("已成功添加该答案");
        }
        else if (message.getMessageId().equals("updateType_-2")) {
            tvContent.setText("已取消添加该答案");
        }
        else {
            SpannableString spannableString = new SpannableString(message.getMessageBody());
            ClickableSpan clickSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    String pageInfoKey = AppUtil.generatePageInfoKey(this);
                    Statistics.getChannel("cbg").writeModelClick(pageInfoKey, "b_cbg_f7kcz7gl_mc", null, "c_klntexcw");
                    // The outcome arrives through the callback object: a single-object result or
                    // an error string. The array result is ignored.
                    new com.dianping.communication.data.a().a(message.intentRobotId(), message.getBizId(), message.getMessageTip(), message.getMessageSummary(), message.getSelfId(), new a() {
                        @Override
                        public void result(DPObject object) {
                            if (object.getBoolean("success")) {
                                // The id is stored before the tag check, so the added state is
                                // kept even when the view has already moved on to another message.
                                message.messageId("updateType_-1");
                                if (tvContent.getTag() == message) {
                                    tvContent.setText("已成功添加该答案");
                                }
                            } else {
                                String msg = object.getString("msg");
                                // The cast and the call are wrapped so that a failure, such as a
                                // context that is not an Activity, is only printed and not thrown.
                                try {
                                    f.b((Activity) tvContent.getContext(), msg);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void error(String error) {
                            try {
                                f.b((Activity) tvContent.getContext(), "请求失败：" + error);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void result(DPObject[] objects) {
                        }
                    });
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#3A8FFF"));      //设置文字颜色
                    ds.setUnderlineText(false);      //去掉下划线
                    ds.clearShadowLayer();//清除阴影
                }
            };

            ClickableSpan clickSpan2 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    String pageInfoKey = AppUtil.generatePageInfoKey(this);
                    Statistics.getChannel("cbg").writeModelClick(pageInfoKey, "b_cbg_2n4al526_mc", null, "c_klntexcw");
                    // Unlike the add link, no request is made here; the cancelled state is set
                    // locally and kept in the message id.
                    message.messageId("updateType_-2");
                    tvContent.setText("已取消添加该答案");
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#3A8FFF"));      //设置文字颜色
                    ds.setUnderlineText(false);      //去掉下划线
                    ds.clearShadowLayer();//清除阴影
                }
            };
            // The two spans assume the body ends with two five-character labels. For a
            // 20-character body the add link covers 10 to 15 and the cancel link 15 to 20. A body
            // under ten characters gives a negative start offset.
            spannableString.setSpan(clickSpan, spannableString.length() - 10, spannableString.length() - 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(clickSpan2, spannableString.length() - 5, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            tvContent.setText(spannableString);
            // Without LinkMovementMethod the spans would be drawn but would not receive taps.
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
