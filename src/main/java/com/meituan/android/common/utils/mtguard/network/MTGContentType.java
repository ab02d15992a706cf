package com.meituan.android.common.utils.mtguard.network;

/** The media types a guard report is sent as (MTGConfigs.getContentType gives each one's header value). */
public enum MTGContentType {
    application_json,
    text_plain
}
