/*
 * Wraps a caller-supplied view so the player library can use it as a cover through
 * PlayerCoverCallback: getView returns that stored view, while the play-state, progress and
 * controller callbacks are accepted and ignored. The view is only stored, not added as a child of
 * this layout.
 */
package com.meituan.android.mrn.component.video;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import com.meituan.android.mtplayer.video.callback.PlayerCoverCallback;
import com.meituan.android.mtplayer.video.callback.PlayerController;
import com.meituan.android.paladin.PaladinResources;

public class MRNVideoPlayerCoverView extends FrameLayout implements PlayerCoverCallback {

    static {
        PaladinResources.register("851f33627bb3964070e69be81a9420de");
    }

    private View coverView;

    public MRNVideoPlayerCoverView(@NonNull Context context, View view) {
        super(context);
        coverView = view;
    }

    @Override
    public void onPlayStateChanged(int state) {

    }

    @Override
    public void onPlayProgressChange(int totalLength, int duration, int progress) {

    }

    @Override
    public View getView() {
        return coverView;
    }

    @Override
    public void setPlayerController(PlayerController controller) {

    }
}
