/*
 * A video view that shows a close overlay while in full screen and removes it otherwise. The
 * overlay is inflated on the first entry into full screen and reused after that. The close
 * listener can be set before or after that point and ends up on the close image either way. Every
 * constructor path runs init once, which sets fit-centre/fit-x scaling and automatic orientation
 * change.
 */
package com.dianping.bizcomponent.preview.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dianping.bizcomponent.widgets.videoview.ui.BizCusVideoView;
import com.dianping.dppos.R;
import com.dianping.videoview.widget.scale.VideoScaleType;
import com.meituan.android.paladin.b;

public class PreviewShortVideoView extends BizCusVideoView {

	LinearLayout closeLayer;
	private View.OnClickListener closeClickListen;

	static {
		b.a("5a881dfe4e27788a231b54097eaabfa4");
	}

	public PreviewShortVideoView(Context context) {
		super(context);
		init();
	}
	
	public PreviewShortVideoView(Context context, int layoutId) {
		super(context, layoutId);
		init();
	}
	
	public PreviewShortVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PreviewShortVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		setVideoScaleType(VideoScaleType.FIT_CENTER, VideoScaleType.FIT_X);
		setAutoChangeOrientation(true);
	}
	
	@Override
	protected void OnFullScreenStatusChanged(boolean isFullscreen, int force) {
		// The overlay follows the new state once the base class has handled the change.
		super.OnFullScreenStatusChanged(isFullscreen, force);
		if(isFullscreen){
			showCloseLayer();
		}else{
			removeCloseLayer();
		}
	}
	
	private void showCloseLayer(){
		if(closeLayer == null){
			// Inflated lazily, once. The close listener is attached here, and again by
			// setCloseClickListen when it is set after the first full screen.
			closeLayer = (LinearLayout) LayoutInflater.from(getContext()).inflate(b.a(R.layout.biz_videoplayer_fullscreen_close), this, false);
			if (closeClickListen != null){
				((ImageView) closeLayer.findViewById(R.id.video_fullscreen__close)).setOnClickListener(closeClickListen);
			}
		}
		// Removing before adding keeps the overlay from being added twice when full screen is
		// entered again without an exit in between.
		removeCloseLayer();
		addViewToContainer(closeLayer);
	}
	
	private void removeCloseLayer(){
		if(closeLayer != null){
			removeViewFromContainer(closeLayer);
		}
	}

	public void setCloseClickListen(View.OnClickListener closeClickListen) {
		this.closeClickListen = closeClickListen;
		if (closeLayer != null) {
			((ImageView) closeLayer.findViewById(R.id.video_fullscreen__close)).setOnClickListener(closeClickListen);
		}
	}

}
