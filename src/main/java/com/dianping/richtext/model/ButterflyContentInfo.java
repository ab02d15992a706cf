/*
 * Gson model for one rich-text content entry: fields are read from short keys (tp, lk, la) or full
 * names and written under the short key, and toRichTextString delegates to RichTextModelUtils.
 */
package com.dianping.richtext.model;

import com.dianping.richtext.RichTextModelUtils;
import com.google.gson.annotations.SerializedName;
import com.meituan.android.paladin.b;

public class ButterflyContentInfo {
    @SerializedName(alternate = {"type"}, value = "tp")
    public Integer type;

    @SerializedName(alternate = {"link"}, value = "lk")
    public String link;

    @SerializedName(alternate = {"linkaction"}, value = "la")
    public String linkaction;

    static {
        b.a("48e7a56ba14e739184905aa686c44ccd");
    }

    public String toRichTextString() {
        return RichTextModelUtils.toRichTextString(this);
    }

}
