package com.meituan.android.pay.model.bean;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

/** The voice-code way out of the pay password check: the text of its link and the page it opens. */
@JsonBean
public class VoiceCodeItems implements Serializable {

    @SerializedName("voice_code_page_text")
    private String voiceCodePageText;
    @SerializedName("voice_code_page_url")
    private String voiceCodePageURL;

    public String getVoiceCodePageText() {
        return voiceCodePageText;
    }

    public String getVoiceCodePageURL() {
        return voiceCodePageURL;
    }
}
