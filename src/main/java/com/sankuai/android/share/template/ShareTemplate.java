/*
 * Base for share card templates. The constructor stores the context and calls initView. Subclasses
 * start a Picasso load whose BitmapLoadTarget passes the bitmap to renderTemplate, which reports
 * the finished card through TemplateCallback. captureViewBitmap turns an unattached layout into a
 * bitmap.
 */
package com.sankuai.android.share.template;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.sankuai.android.share.bean.MiniProgramBaseBean;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public abstract class ShareTemplate {

    protected Context context;

    ShareTemplate(Context context) {
        this.context = context;
        // initView runs inside the base constructor, before subclass field initializers and
        // constructor bodies, so it must not rely on state those set.
        initView();
    }

    protected abstract void initView();

    /**
     * 加载模板UI
     */
    public abstract void loadTemplate(MiniProgramBaseBean bean, TemplateCallback callback);

    protected abstract void renderTemplate(MiniProgramBaseBean bean, Bitmap bitmap, TemplateCallback callback);

    /**
     * Inner class so the callbacks can reach the owning template's context and renderTemplate.
     */
    class BitmapLoadTarget implements Target {
        private MiniProgramBaseBean bean;
        private TemplateCallback callback;

        public BitmapLoadTarget(MiniProgramBaseBean bean, TemplateCallback callback) {
            this.bean = bean;
            this.callback = callback;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // Results are dropped when the context is not an Activity or the Activity is
            // finishing, so nothing renders for a closing screen; in that case the callback is not
            // called.
            if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
                renderTemplate(bean, bitmap, callback);
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
                callback.onLoadFailed();
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    }

    public interface TemplateCallback {
        /**
         * 渲染完成回调
         */
        void onLoadSucceeded(Bitmap bitmap);

        void onLoadFailed();
    }

    /**
     * 将view转成bitmap
     */
    Bitmap captureViewBitmap(View view) {
        view.setDrawingCacheEnabled(true);
        // UNSPECIFIED specs let the view take its own preferred size, which then becomes the
        // layout bounds and the bitmap size.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthMeasureSpec, heightMeasureSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        // ARGB_4444 uses two bytes per pixel.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(),
                view.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }
}
