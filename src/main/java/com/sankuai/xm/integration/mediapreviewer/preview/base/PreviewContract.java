/*
 * Declares the view and presenter interfaces that let preview fragments and presenters work
 * together. The view side shows a path, a failure state and a loading indicator, and reports
 * whether its activity is finishing. The presenter side carries the message, gives the image path
 * and is started once the view exists.
 */
package com.sankuai.xm.integration.mediapreviewer.preview.base;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.im.message.bean.Message;
import com.sankuai.xm.imui.base.BaseView;
import com.sankuai.xm.imui.base.Presenter;

/**
 * 基础预览契约类
 *
 */

public class PreviewContract {
    static {
        PaladinResources.trace("a11287281690a0c02bb4c2c61c5c9f70");
    }

    public interface PreviewView<T extends PreviewPresenter> extends BaseView<T> {
        /**
         * 展示预览
         *
         * @param path 图片绝对路径
         */
        void showPreview(String path);

        /**
         * 展示加载失败
         */
        void showPreviewFail();

        /**
         * 展示加载状态
         *
         * @param show true 显示，false 隐藏
         */
        void showLoading(boolean show);

        /**
         * View是否销毁
         *
         * @return true 销毁，false 未销毁
         */
        boolean isFinishing();
    }

    /**
     * Extends Presenter, whose release is called from BasePreviewFragment.onDestroy.
     */
    public interface PreviewPresenter extends Presenter {
        /**
         * 设置消息对象
         *
         * @param message 消息对象
         */
        void setMessage(Message message);

        /**
         * 获取图片路径
         */
        String getPath();

        /**
         * 获取消息对象
         */
        Message getMessage();

        /**
         * 视图创建后启动
         */
        void start();
    }
}
