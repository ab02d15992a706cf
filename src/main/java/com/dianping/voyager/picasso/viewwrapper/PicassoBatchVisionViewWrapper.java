/*
 * Adapts a PicassoBatchVisionView to the Picasso view framework. createView builds the view,
 * updateView pushes a model into it only when a different model instance arrives, and bindAction
 * attaches one listener per named action. Each listener forwards view events back through
 * callAction, usually with a small JSON payload such as an index, mute or play flags, control-bar
 * visibility and height, or a player state. Action names not matched here fall through to the base
 * class, and getDecodingFactory hands the framework the model's decoder.
 */
package com.dianping.voyager.picasso.viewwrapper;

import android.content.Context;
import android.view.View;

import com.dianping.bizcomponent.picasso.interfaces.PreviewInterface;
import com.dianping.bizcomponent.picasso.model.PicassoBatchVisionViewModel;
import com.dianping.bizcomponent.picasso.view.PicassoBatchVisionView;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.creator.BaseViewWrapper;
import com.meituan.android.paladin.b;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于展示batchvision组件的wrapper
 */
public class PicassoBatchVisionViewWrapper extends BaseViewWrapper<PicassoBatchVisionView, PicassoBatchVisionViewModel> {
    static{
        b.a("79d0cc9bcad9f82cf2368353eb29fd37");
    }
    @Override
    public PicassoBatchVisionView createView(Context context) {
        return new PicassoBatchVisionView(context);
    }

    @Override
    public void updateView(PicassoBatchVisionView view, PicassoView host, PicassoBatchVisionViewModel model, PicassoBatchVisionViewModel oldModel) {
        // This compares references, not contents: passing the same model instance again skips both
        // setViewModel and the refresh.
        if (model != oldModel){
            view.setViewModel(model);
            view.updateView();
        }
    }

    @Override
    protected void unbindActions(PicassoBatchVisionView view, PicassoBatchVisionViewModel model) {
        // Clears only the full-screen callback that the playerExpandButtonClick branch installs.
        view.setOnFullScreenClickInterface(null);
    }

    @Override
    protected boolean bindAction(final PicassoBatchVisionView view, final PicassoBatchVisionViewModel picassoModel, final String action) {
        // Every bindAction call re-sets the model and calls setMainIdentity before any listener is
        // chosen, even when the action ends up handled by the base class.
        view.setViewModel(picassoModel);
        view.setMainIdentity();
        if ("playerExpandButtonClick".equals(action)){
            view.setOnFullScreenClickInterface(new PicassoBatchVisionView.OnFullScreenClickInterface() {
                @Override
                public void click(View view, int state) {
                    // The full-screen state reported by the view is not forwarded; the action is
                    // sent with a null payload.
                    callAction(picassoModel, action, null);
                }
            });
            return true;
        }else if ("click".equals(action)){
            view.setOnBatchViewClickInterface(new PicassoBatchVisionView.OnBatchViewClickInterface() {
                @Override
                public void click(View view, int position) {
                    // The payload is built by getCallbackObj, so tapping the third item sends
                    // {"index": 2}.
                    callAction(picassoModel, action, getCallbackObj(position));
                }
            });
            return true;
        }else if ("previewCallback".equals(action)){
            view.setOnMediaBatchVisionPreviewInterface(new PreviewInterface() {
                @Override
                public void onIndexChanged(int position) {
                    callAction(picassoModel, action, getCallbackObj(position));
                }
            });
            return true;
        }else if ("controlBarDidShow".equals(action)){
            view.setOnBatchViewContrlBarInterface(new PicassoBatchVisionView.OnBatchViewContrlBarInterface() {
                @Override
                public void callback(boolean isShowed, double height) {
                    // JSONObject.put with a double throws JSONException for NaN or infinite
                    // values. The exception is logged, and the action is still sent with whatever
                    // keys were already added.
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("isShowed", isShowed);
                        obj.put("height",height);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Sends a payload such as {"isShowed": true, "height": 48.0}.
                    callAction(picassoModel, action, obj);
                }
            });
            return true;
        }else if ("muteBtnDidTapped".equals(action)){
            view.setOnBatchViewMuteBtnDidTappedInterface(new PicassoBatchVisionView.OnBatchViewMuteBtnDidTappedInterface() {
                @Override
                public void callback(int position, boolean muted, boolean isInsideControlBar) {
                        // The payload carries three keys, for example {"index": 1, "isMute": true,
                        // "insideControlBar": false}.
                        JSONObject obj = new JSONObject();
                    try {
                        obj.put("index", position);
                        obj.put("isMute",muted);
                        obj.put("insideControlBar", isInsideControlBar);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callAction(picassoModel, action, obj);
                }
            });
            return true;
        }else if ("playBtnDidTapped".equals(action)){
            view.setOnBatchViewPlayDidTappedInterface(new PicassoBatchVisionView.OnBatchViewPlayBtnDidTappedInterface() {
                @Override
                public void callback(int position, boolean isPlaying, boolean IsInsideControlBar) {
                    // Same shape as the mute payload, with isPlaying in place of isMute.
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("index", position);
                        obj.put("isPlaying",isPlaying);
                        obj.put("insideControlBar",IsInsideControlBar);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callAction(picassoModel, action, obj);
                }
            });
            return true;
        }else if ("stateDidChange".equals(action)){
            view.setOnPlayStateChangeInterface(new PicassoBatchVisionView.OnPlayStateChangeInterface() {
                @Override
                public void callback(int state) {
                    JSONObject obj = new JSONObject();
                    try {
                        // The player state is passed on as the raw int the view reports, with no
                        // translation.
                        obj.put("state", state);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callAction(picassoModel, action, obj);
                }
            });
            return true;
        }
        // Unmatched action names are left to the base class, which decides whether they are
        // handled.
        return super.bindAction(view, picassoModel, action);
    }

    /**
     * Builds the single-key payload {"index": position}. If put fails, the exception is logged and
     * the possibly empty object is still returned.
     */
    private JSONObject getCallbackObj(int position) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("index", position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    protected boolean bindClickAction(PicassoBatchVisionView view, PicassoBatchVisionViewModel model, String action) {
        // Reports no click binding for any action, so clicks reach scripts only through the
        // "click" branch of bindAction.
        return false;
    }

    @Override
    public DecodingFactory getDecodingFactory() {
        // Returns the model class's own decoder so the framework can build
        // PicassoBatchVisionViewModel instances for this wrapper.
        return PicassoBatchVisionViewModel.PICASSO_DECODER;
    }
}
