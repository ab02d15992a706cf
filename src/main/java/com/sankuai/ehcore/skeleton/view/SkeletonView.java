package com.sankuai.ehcore.skeleton.view;

import android.animation.ValueAnimator;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.gson.JsonElement;
import com.sankuai.ehcore.skeleton.util.SkeletonDataParser;

/**
 * The placeholder an enhanced page shows over its content while the page loads: the page's
 * skeleton from its config ("content"): type 1 draws the config's boxes (base64 "data", "style")
 * in a shimmer layer over the config's primary colour, type 2 plays the Lottie animation in "data".
 * Built only for a page whose config has skeleton content, and faded out when the page shows.
 */
public class SkeletonView extends FrameLayout {
    private final ViewGroup rootView;
    private final int hideDuration;
    private EHShimmerLayout shimmerLayout;

    private SkeletonView(ViewGroup rootView, int hideDuration, JsonElement content, boolean hideStatusBar) {
        super(rootView.getContext());
        this.rootView = rootView;
        this.hideDuration = hideDuration;
        SkeletonDataParser parser = new SkeletonDataParser(getContext(), content);
        setBackgroundColor(parser.getPrimaryColor());
        setClickable(true);
        if (parser.getType2() == 2) {
            EHLottieView lottieView = new EHLottieView(getContext());
            lottieView.setAnimationFromJson(parser.getData());
            lottieView.setRepeatCount(ValueAnimator.INFINITE);
            addView(lottieView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            lottieView.playAnimation();
        } else {
            final EHShimmerView shimmerView = new EHShimmerView(getContext(), parser.getSecondaryColor(), hideStatusBar);
            shimmerLayout = new EHShimmerLayout(getContext());
            shimmerLayout.addView(shimmerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            addView(shimmerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            shimmerLayout.setShowShimmer(true);
            shimmerLayout.startShimmer();
            parser.load(shimmerView::setShimmerValues);
        }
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
        if (shimmerLayout != null) {
            shimmerLayout.stopShimmer();
        }
        rootView.removeView(this);
    }

    public static class SkeletonBuilder {
        private final ViewGroup rootView;
        private JsonElement content;
        private boolean hideStatusBar;
        private int hideDuration;

        public SkeletonBuilder(ViewGroup rootView) {
            this.rootView = rootView;
        }

        /** The page draws under the status bar: the skeleton's boxes move down by its height. */
        public SkeletonBuilder setHideStatusBar(boolean hideStatusBar) {
            this.hideStatusBar = hideStatusBar;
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
            return new SkeletonView(rootView, hideDuration, content, hideStatusBar);
        }
    }
}
