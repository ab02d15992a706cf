/*
 * Renders a movie share card. The loaded poster appears sharp in one image view and as a
 * downscaled, blurred backdrop in another, with film and cinema details filled into the inflated
 * layout before the view is snapshot. The loading path and callback handling match the other
 * templates. The info check is stricter, needing two filled items in each of two sections, and
 * falls back to the plain poster otherwise.
 */
package com.sankuai.android.share.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.renderscript.RSRuntimeException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.sankuai.android.share.bean.MiniProgramBaseBean;
import com.sankuai.android.share.util.BitmapBlurUtil;
import com.sankuai.android.share.util.ImageUrlUtil;
import com.sankuai.android.share.util.TextViewUtil;
import com.squareup.picasso.Picasso;

public class MovieTemplate extends ShareTemplate {

    static {
        com.meituan.android.paladin.b.a("5190f8b1eeae059d237bdeb32b8bfb99");
    }

    private View rootView;

    private ImageView posterView;

    private ImageView backImage;

    private TextView filmNameView;

    private TextView scoreHeatView;

    private TextView playerView;

    private TextView durationView;

    private TextView filmTypeView;

    private TextView movieNameView;

    private TextView playTimeView;

    private TextView languageTypeView;

    private TextView addressView;

    public MovieTemplate(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        // Inflated once, from the base constructor via initView, and reused for every render.
        rootView = LayoutInflater.from(context).inflate(com.meituan.android.paladin.b.a(R.layout.share_movie_template_layout), null);
        posterView = (ImageView) rootView.findViewById(R.id.movie_image);
        backImage = (ImageView) rootView.findViewById(R.id.movie_back);
        filmNameView = (TextView) rootView.findViewById(R.id.film_name);
        scoreHeatView = (TextView) rootView.findViewById(R.id.movie_score_heat);
        playerView = (TextView) rootView.findViewById(R.id.movie_player);
        durationView = (TextView) rootView.findViewById(R.id.movie_duration);
        filmTypeView = (TextView) rootView.findViewById(R.id.film_type);
        movieNameView = (TextView) rootView.findViewById(R.id.movie_name);
        playTimeView = (TextView) rootView.findViewById(R.id.movie_play_time);
        languageTypeView = (TextView) rootView.findViewById(R.id.movie_language_type);
        addressView = (TextView) rootView.findViewById(R.id.movie_address);
    }

    @Override
    protected void renderTemplate(MiniProgramBaseBean bean, Bitmap bitmap, TemplateCallback callback) {
        if (isInsufficientMovieInfo(bean)) {
            if (callback != null) {
                callback.onLoadSucceeded(bitmap);
            }
            return;
        }
        posterView.setImageBitmap(bitmap);
        // The backdrop bitmap is one eighth of the poster's size in each dimension.
        backImage.setImageBitmap(blurBitmap(bitmap));
        TextViewUtil.setText(filmNameView, bean.filmName);
        TextViewUtil.setText(scoreHeatView, bean.movieScoreOrHeat);
        TextViewUtil.setText(playTimeView, bean.moviePlayTime);
        TextViewUtil.setText(playerView, bean.moviePlayer);
        TextViewUtil.setText(durationView, bean.movieDuration);
        TextViewUtil.setText(filmTypeView, bean.filmType);
        TextViewUtil.setText(movieNameView, bean.movieName);
        TextViewUtil.setText(languageTypeView, bean.movieLanguageType);
        TextViewUtil.setText(addressView, bean.addressName);

        if (callback != null) {
            callback.onLoadSucceeded(captureViewBitmap(rootView));
        }
    }

    @Override
    public void loadTemplate(MiniProgramBaseBean bean, TemplateCallback callback) {
        Picasso.with(context).load(ImageUrlUtil.removeSizeSuffix(bean.imageUrl)).into(new BitmapLoadTarget(bean, callback));
    }

    /**
     * The film section counts name, score or heat, moviePlayer, and duration or type; the cinema
     * section counts cinema name, time or language, and address. Each section needs at least 2.
     * Example: filmName and movieScoreOrHeat give a film count of 2, but only movieName in the
     * cinema section gives 1, so this returns true.
     */
    private boolean isInsufficientMovieInfo(MiniProgramBaseBean bean) {
        //影片信息和影院信息两部分，各自至少要有两项不为空，否则认为信息不全
        int count = 0;
        //信息一：影片名：
        if (!TextUtils.isEmpty(bean.filmName)) {
            count++;
        }
        //信息二：评分/想看：
        if (!TextUtils.isEmpty(bean.movieScoreOrHeat)) {
            count++;
        }
        //信息三：导演
        if (!TextUtils.isEmpty(bean.moviePlayer)) {
            count++;
        }
        //信息四：时长：影片类型：
        if (!TextUtils.isEmpty(bean.movieDuration) || !TextUtils.isEmpty(bean.filmType)) {
            count++;
        }

        if (count < 2) {
            return true;
        }

        // Reset so the cinema section is judged on its own; a surplus in the film section cannot
        // make up for it.
        count = 0;
        //信息五：影院名：
        if (!TextUtils.isEmpty(bean.movieName)) {
            count++;
        }
        //信息六：时间：语言：
        if (!TextUtils.isEmpty(bean.moviePlayTime) || !TextUtils.isEmpty(bean.movieLanguageType)) {
            count++;
        }

        //信息七：地址：
        if (!TextUtils.isEmpty(bean.addressName)) {
            count++;
        }

        if (count < 2) {
            return true;
        }
        return false;
    }

    private Bitmap blurBitmap(Bitmap bitmap) {
        //先做一个缩放
        Bitmap smallBitmap = Bitmap.createBitmap(bitmap.getWidth() / 8, bitmap.getHeight() / 8, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(smallBitmap);
        // Scaling the canvas by 1/8 makes the full-size drawBitmap fit the small bitmap, and the
        // filter flag smooths the downsampling.
        canvas.scale(1 / 8f, 1 / 8f);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        // Blurring the small bitmap with radius 20 covers a far wider area relative to the
        // original image than the same radius at full size, and costs less.
        int radius = 20;
        Bitmap blurBitmap = null;
        // RenderScript is tried only from API 18 up; an RSRuntimeException there, or an older
        // device, falls back to fastBlur on the same small bitmap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                blurBitmap = BitmapBlurUtil.renderScriptBlur(context, smallBitmap, radius);
            } catch (RSRuntimeException e) {
                blurBitmap = BitmapBlurUtil.fastBlur(smallBitmap, radius, true);
            }
        } else {
            blurBitmap = BitmapBlurUtil.fastBlur(smallBitmap, radius, true);
        }
        return blurBitmap;
    }
}
