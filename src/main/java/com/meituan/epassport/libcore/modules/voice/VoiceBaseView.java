package com.meituan.epassport.libcore.modules.voice;

import com.meituan.epassport.libcore.ui.IBasePresenter;

/**
 * This type extends IBasePresenter, not BaseView, and adds no members of its own.
 */
public interface VoiceBaseView extends IBasePresenter{
}
