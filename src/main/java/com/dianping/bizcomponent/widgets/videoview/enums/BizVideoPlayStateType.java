package com.dianping.bizcomponent.widgets.videoview.enums;

/**
 * What a page asks of a header's video: play it, pause it or stop it.
 */
public enum BizVideoPlayStateType {
    START, PAUSE, STOP
}
