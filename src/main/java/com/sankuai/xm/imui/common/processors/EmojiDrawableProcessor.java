/*
 * Turns emoji codes inside text into image spans. The constructor collects code-to-drawable
 * mappings from emotion entries and compiles one alternation pattern over every non-null code.
 * applySpans and findPosition both scan text with that pattern. The map and pattern are built once
 * and only read afterwards. With no usable codes the pattern is null, so applySpans returns its
 * input unchanged and findPosition returns the caret as given. findPosition uses the same scan to
 * move a caret off the inside of an emoji code.
 */
package com.sankuai.xm.imui.common.processors;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import com.meituan.android.paladin.b;
import com.sankuai.xm.base.util.CollectionUtils2;
import com.sankuai.xm.imui.common.entity.ExtraData;
import com.sankuai.xm.imui.common.util.ResourceUtils;
import com.sankuai.xm.imui.common.view.SmileyImageSpan;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiDrawableProcessor implements EmojiProcessor {
    private final Context context;
    private final List<ExtraData> entities;
    private final Map<String, Integer> emojiResources;
    private final Pattern emojiPattern;

    static {
        b.a("");
    }

    public EmojiDrawableProcessor(Context context, int xmlRes) {
        // Parses the emotion entries from the given XML resource, then hands them to the list
        // constructor.
        this(context, ResourceUtils.parseEmotionList(context, ResourceUtils.getXmlOrDefault(context, xmlRes, 0)));
    }

    public EmojiDrawableProcessor(Context context, List<ExtraData> entities) {
        // Keeping the application context means the processor does not hold on to the caller's
        // context.
        this.context = context.getApplicationContext();
        this.entities = entities;
        this.emojiResources = buildEmojiResources(this.entities);
        // Built after the map because the pattern's alternatives are exactly the map's keys.
        this.emojiPattern = buildEmojiPattern(emojiResources.keySet());
    }

    @Override
    public List<ExtraData> getEntities() {
        return entities;
    }

    @Override
    public int findPosition(CharSequence text, int caret) {
        if (emojiPattern == null || emojiResources.size() <= 0) {
            return caret;
        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        Matcher matcher = emojiPattern.matcher(text);
        while (matcher.find()) {
            Integer emojiResource = emojiResources.get(matcher.group());
            if (emojiResource == null) {
                continue;
            }
            Drawable drawable = context.getResources().getDrawable(emojiResource);
            SmileyImageSpan emojiSpan = new SmileyImageSpan(drawable, 2);
            spannableStringBuilder.setSpan(emojiSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // When the caret lies inside a code, the code's start is returned. For a code spanning
            // 5 to 9: caret 7 gives 5, caret 5 stays 5, and caret 9 is not inside. Matches come
            // left to right, so the first one starting after the caret ends the search.
            if (matcher.start() <= caret && matcher.end() > caret) {
                return matcher.start();
            } else if (matcher.start() > caret) {
                return caret;
            }
        }
        return caret;
    }

    private Pattern buildEmojiPattern(Set<String> keys) {
        if (CollectionUtils2.isEmpty(keys)) {
            return null;
        }

        // The initial capacity is only a size estimate; the builder grows as needed.
        StringBuilder stringBuilder = new StringBuilder((keys.size() + 1) * 6);
        stringBuilder.append('(');
        for (String key : keys) {
            if (key == null) {
                continue;
            }
            // Each code is quoted so any regex metacharacters in it match literally.
            stringBuilder.append(Pattern.quote(key));
            stringBuilder.append('|');
        }

        // Replaces the trailing '|' with the closing bracket. For example, codes a and bc give
        // (\Qa\E|\Qbc\E). If every key was null, the group stays empty.
        if (stringBuilder.indexOf("|") != -1) {
            stringBuilder.replace(stringBuilder.length() - 1, stringBuilder.length(), ")");
        } else {
            stringBuilder.append(')');
        }

        return Pattern.compile(stringBuilder.toString());
    }

    private Map<String, Integer> buildEmojiResources(List<ExtraData> entities) {
        if (CollectionUtils2.isEmpty(entities)) {
            return Collections.emptyMap();
        }

        // Insertion order is kept. Since the regex tries alternatives in this order, a code listed
        // earlier wins over a longer code that starts with it.
        Map<String, Integer> resources = new LinkedHashMap<>();
        for (ExtraData entity : entities) {
            // Only entries whose size is 1 contribute mappings; null entries are skipped.
            if (entity == null || entity.size != 1) {
                continue;
            }
            for (ExtraData.Extra extra : entity.extras) {
                // Maps each extra's value, the text code, to its key, which is used as a drawable
                // resource id. A repeated value keeps the last key but its original position.
                resources.put(extra.value, extra.key);
            }
        }

        return resources;
    }

    @Override
    public CharSequence applySpans(CharSequence source) {
        // Without a pattern, the source object itself is returned, not copied.
        if (emojiPattern == null) {
            return source;
        }

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(source);
        Matcher matcher = emojiPattern.matcher(source);
        while (matcher.find()) {
            Integer emojiResource = emojiResources.get(matcher.group());
            if (emojiResource == null) {
                continue;
            }
            Drawable drawable = context.getResources().getDrawable(emojiResource);
            SmileyImageSpan emojiSpan = new SmileyImageSpan(drawable, 2);
            // Each span covers exactly one matched code. The exclusive flags keep text typed at
            // either edge outside the image.
            spannableStringBuilder.setSpan(emojiSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Always a new builder, even when nothing matched.
        return spannableStringBuilder;
    }

}
