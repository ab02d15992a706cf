package com.meituan.android.mtplayer.video.callback;

import android.view.View;

/**
 * A cover laid over a video player (MRN's video cover): it hears the player's play state and
 * progress, gives the view to lay over the picture, and is handed the player's controller.
 */
public interface PlayerCoverCallback extends IPlayerStateCallback {

    View getView();

    void setPlayerController(PlayerController controller);
}
