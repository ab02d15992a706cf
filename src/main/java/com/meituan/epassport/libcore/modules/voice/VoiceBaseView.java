package com.meituan.epassport.libcore.modules.voice;

import com.meituan.epassport.libcore.ui.BasePresenter;

/**
 * This type extends BasePresenter, not BaseView, and adds no members of its own.
 */
public interface VoiceBaseView extends BasePresenter{
}
