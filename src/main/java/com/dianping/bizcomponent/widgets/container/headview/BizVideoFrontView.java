/*
 * Foreground shown over a paused video: a network image, a play button and a corner tag image, all
 * inflated from one layout in every constructor. Callers set the image URL, the play icon, its
 * size and click handler, and the tag drawable through this view.
 */
package com.dianping.bizcomponent.widgets.container.headview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dianping.dppos.R;
import com.dianping.imagemanager.DPNetworkImageView;
import com.meituan.android.paladin.b;

/**
 * video处于暂停状态的前景图
 */
public class BizVideoFrontView extends FrameLayout {
    static {
        b.a("c30db0fa04ff67751f8d8ba3a1904acf");
    }
    protected DPNetworkImageView frontView;// 图片
    protected ImageView playView;// 播放按钮
    protected ImageView videoTagImg;//右下角标签（动图/多图）

    public BizVideoFrontView(@NonNull Context context) {
        super(context);
        initView();
    }

    public BizVideoFrontView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BizVideoFrontView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflates with this view as parent, so the layout's children sit directly in this
        // FrameLayout; the following lookups depend on the layout's ids.
        inflate(getContext(), b.a(R.layout.biz_front_player_image_view), this);
        // Fills the parent in both directions by default; params given when a parent adds this
        // view replace these.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.MATCH_PARENT));
        frontView = findViewById(R.id.biz_player_image_view);
        playView = findViewById(R.id.player_button);
        videoTagImg = findViewById(R.id.biz_video_tag_image);
    }

    public void setPlayImage(Drawable playImage) {
        playView.setImageDrawable(playImage);
    }

    /**
     * Only the play button gets the listener, not the whole foreground.
     */
    public void setOnPlayerClickListener(View.OnClickListener listener) {
        playView.setOnClickListener(listener);
    }

    public DPNetworkImageView getFrontView() {
        return frontView;
    }

    public ImageView getPlayView() {
        return playView;
    }

    /**
     * Passes the URL on to the network image view, which does the loading.
     */
    public void setImage(String imageUrl) {
        frontView.setImage(imageUrl);
    }

    public void setVideoTagImg(Drawable imageUrl) {
        // The lookup returns null if the layout lacks the tag id, in which case tag changes are
        // ignored.
        if (videoTagImg == null) {
            return;
        }
        // A null drawable hides the tag but keeps its space. A non-null drawable shows the tag
        // again.
        if (imageUrl == null) {
            videoTagImg.setVisibility(INVISIBLE);
        } else {
            videoTagImg.setImageDrawable(imageUrl);
            videoTagImg.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置前景的播放按钮的大小
     * @param width
     * @param height
     */
    public void setPlayViewSize(int width, int height) {
        if (playView == null) {
            return;
        }
        // FrameLayout gives its children margin params, so the resize normally applies; with any
        // other params type the call does nothing.
        if (playView.getLayoutParams() != null && playView.getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams params = (MarginLayoutParams) playView.getLayoutParams();
            params.width = width;
            params.height = height;
            // Setting the params again is what makes the changed width and height take effect in
            // layout.
            playView.setLayoutParams(params);
        }
    }
}
