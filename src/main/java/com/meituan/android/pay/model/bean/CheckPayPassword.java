/*
 * Holds the password check page settings, the title and the optional voice code entry, mapped by
 * Gson from page_title and voicecode_entry. It is Serializable, so it can be stored in a Bundle.
 */
package com.meituan.android.pay.model.bean;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

@JsonBean
public class CheckPayPassword implements Serializable {

    @SerializedName("page_title")
    private String pageTitle;
    @SerializedName("voicecode_entry")
    private VoiceCodeItems voiceCodeEntry;

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public VoiceCodeItems getVoiceCodeEntry() {
        return voiceCodeEntry;
    }

    public void setVoiceCodeEntry(VoiceCodeItems voiceCodeEntry) {
        this.voiceCodeEntry = voiceCodeEntry;
    }
}
