/*
 * Fills the demo title and description from text1, text2 and userIdCardName, masking the name and
 * coloring it in the title. Subclasses must set these fields before super.onCreate, because
 * initView runs from there.
 */
package com.meituan.fd.xiaodai.ocr.ui.idcard;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

/**
 *
 * 在该基础上做配置文案处理
 *
 * */
public class IdCardTipBaseActivity extends IdCardBaseActivity {

    static {
        b.a("023edf709948b0448af94980c6396e88");
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }




    /**
     * text1 is a format string; when a name is set, it needs one string specifier to take the
     * masked name.
     */
    protected String text1;
    protected String text2;
    protected String userIdCardName;

    @Override
    protected void initView() {
        super.initView();
        TextView titleView = (TextView) findViewById(R.id.demo_title);
        TextView desView = (TextView) findViewById(R.id.demo_desc);
        String txt = text1;
        if (!TextUtils.isEmpty(userIdCardName)) {
            // Every character except the last becomes *, so "ABC" shows as "**C", and a
            // one-character name stays as it is.
            char[] arr = userIdCardName.toCharArray();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < arr.length; i++) {
                if (i == arr.length - 1) {
                    sb.append(arr[i]);
                } else {
                    sb.append("*");
                }

            }
            txt = String.format(txt, sb.toString());

            SpannableStringBuilder style = new SpannableStringBuilder(txt);
            // The color span runs from the first occurrence of the masked name in the formatted
            // text, at check, up to e.
            int check = txt.indexOf(sb.toString());
            int e = check+sb.toString().length();
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#1F9CFF")),check,e, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            titleView.setText(style);
        } else {
            titleView.setText(txt);
        }
        desView.setText(text2);
    }

    /**
     * Reads the event id stored under this activity's evt_start_id meta-data key and passes it to
     * clickStat.
     */
    protected void startTakePhotoStat() {
        clickStat(getIdFromActivityMetaData("evt_start_id"));
    }


}
