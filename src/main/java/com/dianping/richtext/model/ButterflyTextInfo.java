package com.dianping.richtext.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for a text entry of rich text (any type but 1, the image). Each field is written
 * under its short key (RichTextKey) and is also read from the long name.
 */
public class ButterflyTextInfo extends ButterflyContentInfo {
    @SerializedName(alternate = {"text"}, value = "te")
    public String text;
    @SerializedName(alternate = {"textstyle"}, value = "tst")
    public Integer textstyle;
    @SerializedName(alternate = {"kerning"}, value = "ke")
    public Double kerning;
    @SerializedName(alternate = {"backgroundcolor"}, value = "bgc")
    public String backgroundcolor;
    @SerializedName(alternate = {"textcolor"}, value = "tc")
    public String textcolor;
    @SerializedName(alternate = {"strikethrough"}, value = "st")
    public Boolean strikethrough;
    @SerializedName(alternate = {"underline"}, value = "ul")
    public Boolean underline;
    @SerializedName(alternate = {"textsize"}, value = "ts")
    public Double textsize;
    @SerializedName(alternate = {"fontname"}, value = "fn")
    public String fontname;
}
