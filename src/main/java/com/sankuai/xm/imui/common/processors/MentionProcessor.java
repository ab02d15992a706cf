/*
 * Converts mention markup of the form @[uid|name] followed by a space into a TextSpan that
 * displays "@name " and carries the uid and name as attributes. toPlainText turns such spans back
 * into the markup. process scans left to right and replaces each accepted mention in place, so
 * later searches run over the already shortened text.
 */
package com.sankuai.xm.imui.common.processors;

import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.sankuai.xm.imui.common.view.TextSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MentionProcessor implements TextProcessor {
    static {
        b.a("");
    }

    private static final Pattern mentionPattern = Pattern.compile("");

    @Override
    public CharSequence process(CharSequence text) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        int idx = 0;
        int end = 0;

        do {
            // Markup starts at "@[" and ends at the first "] " after it. The loop stops at the
            // first opener that has no closer after it.
            idx = TextUtils.indexOf(spannableStringBuilder, "@[", idx);
            if (idx < 0) {
                break;
            }

            end = TextUtils.indexOf(spannableStringBuilder, "] ", idx);
            if (end <= idx) {
                break;
            }

            CharSequence mention = TextUtils.substring(spannableStringBuilder, idx, end + "] ".length());
            Matcher matcher = mentionPattern.matcher(mention);
            // A segment the pattern rejects is left as it is, and the search resumes from its
            // closing bracket.
            if (!matcher.find()) {
                idx = end;
                continue;
            }

            // The uid is the text between "@[" and the first '|' before the closer, and the name
            // runs from there to the closer. For example, "@[42|Ann] " yields uid 42, name Ann and
            // display text "@Ann ".
            int sep = TextUtils.indexOf(spannableStringBuilder, '|', idx + "@[".length(), end);
            String uid = TextUtils.substring(spannableStringBuilder, idx + "@[".length(), sep);
            String username = TextUtils.substring(spannableStringBuilder, sep + 1, end);
            String content = "@" + username + " ";
            TextSpan span = new TextSpan(content);
            span.setAttribute(KEY_UID, uid);
            span.setAttribute(KEY_USER, username);
            // The replacement changes the text length, so the span is set afterwards on the new
            // range from idx to idx + content.length().
            spannableStringBuilder.replace(idx, end + "] ".length(), content);
            spannableStringBuilder.setSpan(span, idx, idx + content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } while (idx >= 0 && end > idx);

        return spannableStringBuilder;
    }

    /**
     * @param rawText 原始文本
     * @param id      要mention的UID
     * @return 拼装好的文本
     */
    public CharSequence createMentionText(CharSequence rawText, long id) {
        String text = "" + id + "" + rawText + "";
        return process(text);
    }

    /**
     * @param rawText 原始文本
     * @param ids     要mention的UID列表
     * @return 拼装好的文本
     */
    public CharSequence createMentionText(CharSequence rawText, long[] ids) {
        // With no ids, the raw text is returned without being processed.
        if (ids == null || ids.length < 1) {
            return rawText;
        }

        StringBuilder stringBuilder = new StringBuilder("(");
        for (long id : ids) {
            stringBuilder.append(id);
            stringBuilder.append(",");
        }
        // Drops the trailing comma, so ids 1 and 2 become (1,2).
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        return process("" + stringBuilder.append(")") + "" + rawText + "");
    }

    public CharSequence toPlainText(Editable input) {
        final int length = input.length();
        TextSpan[] spans = input.getSpans(0, length, TextSpan.class);
        for (TextSpan span : spans) {
            int s = input.getSpanStart(span);
            int e = input.getSpanEnd(span);
            // Strips the leading '@' and the trailing space from the displayed text to recover the
            // name. For example, "@Ann " gives Ann.
            String user = span.getText().substring(1, span.getText().length() - 1);
            // Each replacement changes lengths, but the span's start and end are read from the
            // live Editable just before each replace, so the offsets stay current.
            input.replace(s, e, "@[" + span.getAttribute(KEY_UID) + "|" + user + "] ");
        }
        return input;
    }

    private static final String KEY_UID = "uid";
    private static final String KEY_USER = "name";
}
