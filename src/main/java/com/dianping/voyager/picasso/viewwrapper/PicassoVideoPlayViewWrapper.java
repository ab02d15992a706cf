/*
 * Bridges a CusPicassoVideoPlayerView into the Picasso view framework. createView builds the
 * player with the default video panel layout, and updateView restyles and refreshes it whenever a
 * new model instance arrives. bindAction attaches listeners that forward expand, click, mute and
 * play events through callAction. Mute and play events carry a single-key JSON payload built by
 * getCallbackObj.
 */
package com.dianping.voyager.picasso.viewwrapper;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.dianping.bizcomponent.picasso.model.PicassoVideoPlayViewModel;
import com.dianping.bizcomponent.picasso.view.CusPicassoVideoPlayerView;
import com.dianping.dppos.R;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.creator.BaseViewWrapper;
import com.dianping.videoview.widget.scale.VideoScaleType;
import com.meituan.android.paladin.b;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper for the Picasso video player view.
 */
public class PicassoVideoPlayViewWrapper extends BaseViewWrapper<CusPicassoVideoPlayerView, PicassoVideoPlayViewModel> {

    static {
        b.a("763bee9e24babbfcb7be2ed0ed04aa60");
    }

    @Override
    public CusPicassoVideoPlayerView createView(Context context) {
        return new CusPicassoVideoPlayerView(context, b.a(R.layout.biz_default_video_panel_layout));

    }

    @Override
    public void updateView(CusPicassoVideoPlayerView view, PicassoView host, PicassoVideoPlayViewModel model, PicassoVideoPlayViewModel oldModel) {

        // This is a reference check, so re-sending the same model instance skips restyling, the
        // scale-type settings and the redraw.
        if (model != oldModel) {
            view.setViewModel(model);
            view.setBackgroundColor(Color.BLACK);
            view.setVideoScaleType(VideoScaleType.FIT_CENTER,VideoScaleType.FIT_X);
            view.keepScreenOnWhilePlaying(true);
            view.updateVideoShowView();

        }
    }

    @Override
    protected boolean bindAction(final CusPicassoVideoPlayerView playerView, final PicassoVideoPlayViewModel picassoModel, final String action) {
        if ("expandButtonClick".equals(action)) {
            playerView.setOnFullScreenClickInterface(new CusPicassoVideoPlayerView.OnFullScreenClickInterface() {
                @Override
                public void click(View view) {
                    // Expand clicks are forwarded with no payload.
                    callAction(picassoModel, action, null);
                }
            });
            return true;
        } else if ("click".equals(action)) {
            playerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // callAction runs before switchLightStatus, so the script is told about the
                    // tap before the player toggles its light status.
                    callAction(picassoModel, action, null);
                    playerView.switchLightStatus();
                }
            });
            return true;
        } else if ("muteButtonClick".equals(action)) {
            playerView.setOnMuteClickInterface(new CusPicassoVideoPlayerView.OnMuteBtnClickInterface() {
                @Override
                public void click(View view,boolean isMute) {
                    // Sends a payload such as {"isMute": true}.
                    callAction(picassoModel, action, getCallbackObj("isMute",isMute));
                }
            });
            return true;
        } else if ("playButtonClick".equals(action)) {
            playerView.setOnPlayBtnClickInterface(new CusPicassoVideoPlayerView.OnPlayBtnClickInterface() {
                @Override
                public void click(View view, int state) {
                    // The player's int state is forwarded unchanged under the key "videoState".
                    callAction(picassoModel, action, getCallbackObj("videoState",state));
                }
            });
            return true;

        }
        return super.bindAction(playerView, picassoModel, action);
    }

    /**
     * Wraps one key/value pair in a JSONObject. A JSONException from put is logged and the
     * possibly empty object is still returned.
     */
    private JSONObject getCallbackObj(String key, Object value) {
        JSONObject obj = new JSONObject();
        try {
            obj.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    protected void unbindActions(CusPicassoVideoPlayerView view, PicassoVideoPlayViewModel model) {
        // Only the full-screen callback is cleared here.
        view.setOnFullScreenClickInterface(null);
    }

    @Override
    public DecodingFactory getDecodingFactory() {
        return PicassoVideoPlayViewModel.PICASSO_DECODER;
    }

}
