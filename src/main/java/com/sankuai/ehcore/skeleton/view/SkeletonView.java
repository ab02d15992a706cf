package com.sankuai.ehcore.skeleton.view;

import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonElement;
import com.sankuai.ehcore.skeleton.util.SkeletonColors;

/**
 * The placeholder an enhanced page shows over its content while the page loads: a plain
 * placeholder-coloured cover (the skeleton renderer is outside this app), built only for a page
 * whose config has skeleton content, and faded out when the page shows.
 */
public class SkeletonView extends View {
    private final ViewGroup rootView;
    private final int hideDuration;

    private SkeletonView(ViewGroup rootView, int hideDuration) {
        super(rootView.getContext());
        this.rootView = rootView;
        this.hideDuration = hideDuration;
        setBackgroundColor(SkeletonColors.placeholderColor);
        setClickable(true);
        rootView.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void hide() {
        animate().alpha(0).setDuration(hideDuration).withEndAction(new Runnable() {
            @Override
            public void run() {
                destroy();
            }
        }).start();
    }

    public void destroy() {
        animate().cancel();
        rootView.removeView(this);
    }

    public static class SkeletonBuilder {
        private final ViewGroup rootView;
        private JsonElement content;
        private int hideDuration;

        public SkeletonBuilder(ViewGroup rootView) {
            this.rootView = rootView;
        }

        public SkeletonBuilder setHideStatusBar(boolean hideStatusBar) {
            return this;
        }

        public SkeletonBuilder setContent(JsonElement content) {
            this.content = content;
            return this;
        }

        public SkeletonBuilder setNoTitleBar(boolean noTitleBar) {
            return this;
        }

        public SkeletonBuilder setSkeletonOptions(JsonElement options) {
            return this;
        }

        public SkeletonBuilder setHideDuration(int hideDuration) {
            this.hideDuration = hideDuration;
            return this;
        }

        /** The skeleton, or null when the config has no content to show. */
        public SkeletonView build() {
            if (content == null || content.isJsonNull() || rootView == null) {
                return null;
            }
            return new SkeletonView(rootView, hideDuration);
        }
    }
}
