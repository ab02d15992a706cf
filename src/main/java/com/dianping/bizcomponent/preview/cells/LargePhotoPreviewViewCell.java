/*
 * Shows one LargePhotoPreviewView as a list cell. The cell has one section with one row once a
 * model is set, and none before that. onCreateView builds the view once, attaches forwarding
 * listeners and pushes the current model into it. Caller listeners live in fields and are read
 * only when an event fires. The exposure and appear callbacks do nothing.
 */
package com.dianping.bizcomponent.preview.cells;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.bizcomponent.preview.widgets.LargePhotoPreviewView;
import com.dianping.bizcomponent.widgets.videoview.bean.BizMixedMediaBean;
import com.dianping.shield.entity.ExposeScope;
import com.dianping.shield.entity.ScrollDirection;
import com.dianping.shield.feature.CellAppearInterface;
import com.dianping.shield.feature.ExposeInterface;
import com.meituan.android.paladin.b;

public class LargePhotoPreviewViewCell extends com.dianping.shield.viewcell.BaseViewCell implements ExposeInterface, CellAppearInterface {

	static {
		b.a("71c1509112752f16b6bbc193d1b86f2e");
	}

	/**
	 * Created on the first onCreateView and reused after that, so every later call returns this
	 * same instance.
	 */
	private LargePhotoPreviewView mViewPager;
	/**
	 * Set only through setModel; while it is null the cell reports zero sections.
	 */
	private LargePhotoPreviewView.PreviewFlipperViewModel model;
	/**
	 * Caller listeners may be null; each one is read through a wrapper at event time rather than
	 * attached to the view directly.
	 */
	private LargePhotoPreviewView.OnImageClickListener onImageClickListener;
	private View.OnClickListener onLeftTopImgClickListener;
	private LargePhotoPreviewView.OnSlideViewListener onSlideViewListener;
	private LargePhotoPreviewView.OnLandscapeModeChangedListener mOnLandscapeModeChangedListener;
	private LargePhotoPreviewView.OnFlipperViewListener onFlipperViewListener;

	public LargePhotoPreviewViewCell(Context context) {
		super(context);
	}

	@Override
	public void onExposed(int exposedIndex) {
	}

	@Override
	public void onAppear(ExposeScope exposeScope, ScrollDirection direction) {
	}

	@Override
	public void onDisappear(ExposeScope exposeScope, ScrollDirection direction) {
	}

	@Override
	public int getSectionCount() {
		// Example: before setModel is called this returns 0, so the list never asks the cell for a
		// view.
		return model == null ? 0 : 1;
	}

	@Override
	public int getRowCount(int section) {
		return 1;
	}

	@Override
	public int getViewType(int section, int row) {
		return 0;
	}

	@Override
	public boolean showDivider(int section, int row) {
		return false;
	}

	/**
	 * Left empty because onCreateView is the only place that calls updateView(model) on the
	 * preview view.
	 */
	@Override
	public void updateView(View view, int section, int row, ViewGroup parent) {
	}

	@Override
	public float getSectionHeaderHeight(int section) {
		return 0;
	}

	@Override
	public float getSectionFooterHeight(int section) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public View onCreateView(ViewGroup parent, int viewType) {
		if (mViewPager == null) {
			mViewPager = new LargePhotoPreviewView(getContext());
			// Listeners are attached only at creation, so each view is wired once however often
			// onCreateView runs.
			setViewListener();
		}
		// Runs on every onCreateView call, not only the first, so a reused view receives the
		// current model.
		updateViewPage();
		return mViewPager;
	}

	/**
	 * Only stores the model and leaves any existing view untouched; the section count changes from
	 * 0 to 1 once it is non-null.
	 */
	public void setModel(LargePhotoPreviewView.PreviewFlipperViewModel model) {
		this.model = model;
	}

	private void setViewListener() {
		// Each wrapper skips a null caller listener, so the setters can be called before or after
		// the view is built.
		mViewPager.setOnImageClickListener(new LargePhotoPreviewView.OnImageClickListener() {
			@Override
			public void click(View view) {
				if (onImageClickListener != null) {
					onImageClickListener.click(view);
				}
			}
		});

		mViewPager.setOnLeftTopImgClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onLeftTopImgClickListener != null) {
					onLeftTopImgClickListener.onClick(v);
				}
			}
		});

		mViewPager.setOnSlideViewListener(new LargePhotoPreviewView.OnSlideViewListener() {
			@Override
			public void onslide(int position, BizMixedMediaBean mediaBean) {
				if (onSlideViewListener != null) {
					onSlideViewListener.onslide(position, mediaBean);
				}
			}
		});
		mViewPager.setOnLandscapeModeChangedListener(new LargePhotoPreviewView.OnLandscapeModeChangedListener() {
			@Override
			public void changed(int position, boolean isLandscapeMode, int orientation) {
				if (mOnLandscapeModeChangedListener != null) {
					mOnLandscapeModeChangedListener.changed(position, isLandscapeMode, orientation);
				}
			}
		});
		mViewPager.setOnFlipperViewListener(new LargePhotoPreviewView.OnFlipperViewListener() {
			@Override
			public void onFlipperToEnd(int position) {
				if (onFlipperViewListener != null) {
					onFlipperViewListener.onFlipperToEnd(position);
				}
			}
		});
	}

	private void updateViewPage() {
		// No-op until onCreateView has built the view and a model has been set.
		if (mViewPager == null || model == null) {
			return;
		}

		mViewPager.updateView(model);
	}

	/**
	 * Passes only a refresh signal to the view, not the model, and does nothing until both the
	 * view and the model exist.
	 */
	public void notifydatasetchanged() {
		if (mViewPager == null || model == null) {
			return;
		}

		mViewPager.notifydatasetchanged();
	}

	public void setOnImageClickListener(LargePhotoPreviewView.OnImageClickListener listener) {
		this.onImageClickListener = listener;
	}


	public void setOnLeftTopImgClickListener(View.OnClickListener mOnLeftTopImgClickListener) {
		this.onLeftTopImgClickListener = mOnLeftTopImgClickListener;
	}

	public void setOnSlideViewListener(LargePhotoPreviewView.OnSlideViewListener listener) {
		this.onSlideViewListener = listener;
	}

	public void setOnLandscapeModeChangedListener(LargePhotoPreviewView.OnLandscapeModeChangedListener listener) {
		this.mOnLandscapeModeChangedListener = listener;
	}

	public void setOnFlipperViewListener(LargePhotoPreviewView.OnFlipperViewListener listener) {
		this.onFlipperViewListener = listener;
	}

	@Override
	public ExposeScope getExposeScope() {
		// Pixel-based exposure scope, counted at most once, with zero stay and expose durations;
		// onExposed ignores the event.
		return ExposeScope.PX;
	}

	@Override
	public int maxExposeCount() {
		return 1;
	}

	@Override
	public long stayDuration() {
		return 0;
	}

	@Override
	public long exposeDuration() {
		return 0;
	}
}
