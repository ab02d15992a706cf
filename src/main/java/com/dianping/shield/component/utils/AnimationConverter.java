package com.dianping.shield.component.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a drawable into a frame animation that plays on an image view: the frames of an
 * animation-list, or the drawable itself as its one frame, each shown for the given number of
 * milliseconds. One converter gives any number of tasks, one per view.
 */
public class AnimationConverter {

    public interface AnimationListener {
        void onFinish();
    }

    private final List<Drawable> frames = new ArrayList<>();
    private final int frameDuration;
    private boolean oneShot = true;

    public AnimationConverter(Context context, int drawableRes, int frameDuration) {
        this.frameDuration = frameDuration;
        Drawable drawable = drawableRes == 0 ? null : ContextCompat.getDrawable(context, drawableRes);
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable animation = (AnimationDrawable) drawable;
            for (int i = 0; i < animation.getNumberOfFrames(); i++) {
                frames.add(animation.getFrame(i));
            }
        } else if (drawable != null) {
            frames.add(drawable);
        }
    }

    /** A one-shot animation ends after its last frame; otherwise it loops until stopped. */
    public void setOneShot(boolean oneShot) {
        this.oneShot = oneShot;
    }

    public AnimationTask createTask(ImageView imageView) {
        return new AnimationTask(imageView);
    }

    public class AnimationTask implements Runnable {
        private final ImageView imageView;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private AnimationListener listener;
        private int index;
        private boolean running;

        AnimationTask(ImageView imageView) {
            this.imageView = imageView;
        }

        public void setAnimationListener(AnimationListener listener) {
            this.listener = listener;
        }

        public void start() {
            handler.removeCallbacks(this);
            index = 0;
            running = true;
            handler.post(this);
        }

        /** Ends a running animation where it is; its listener hears of the end. */
        public void stop() {
            if (running) {
                finish();
            }
        }

        @Override
        public void run() {
            if (!running) {
                return;
            }
            if (index >= frames.size()) {
                if (oneShot || frames.isEmpty()) {
                    finish();
                    return;
                }
                index = 0;
            }
            imageView.setImageDrawable(frames.get(index++));
            handler.postDelayed(this, frameDuration);
        }

        private void finish() {
            running = false;
            handler.removeCallbacks(this);
            if (listener != null) {
                listener.onFinish();
            }
        }
    }
}
