/*
 * Connects the canvas view to the Picasso view system. It creates each view with a fresh canvas
 * key and a PCSSurfaceTextureListener, and it supplies the model decoder. Because updateView is
 * empty, decoded model changes never alter the view. Action binding and unbinding fall back to the
 * base wrapper.
 */
package com.dianping.picasso.gcanvas.viewwrapper;

import android.content.Context;

import com.dianping.jscore.model.DecodingFactory;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.creator.BaseViewWrapper;
import com.dianping.picasso.gcanvas.Listener.PCSSurfaceTextureListener;
import com.dianping.picasso.gcanvas.model.PCSGcanvasModel;
import com.dianping.picasso.gcanvas.view.PCSGTextureView;
import com.meituan.android.paladin.PaladinResources;

import java.util.UUID;

public class PCSGcanvasWrapper extends BaseViewWrapper<PCSGTextureView, PCSGcanvasModel> {
    static {
        PaladinResources.record("074eac2dc762c1360d2bb2939ec1ab99");
    }

    @Override
    public PCSGTextureView createView(Context context) {
        // A random UUID gives each view its own canvas key. The registry later uses that key to
        // clear the view's render commands and bound image.
        PCSGTextureView view = new PCSGTextureView(context, UUID.randomUUID().toString());
        view.addSurfaceTextureListener(new PCSSurfaceTextureListener());
        return view;
    }

    @Override
    public DecodingFactory<PCSGcanvasModel> getDecodingFactory() {
        return PCSGcanvasModel.PICASSO_DECODER;
    }

    /**
     * Empty, so neither the current model nor the previous model is applied to the view.
     */
    @Override
    public void updateView(PCSGTextureView gCanvasView, PicassoView picassoView, PCSGcanvasModel currentModel, PCSGcanvasModel previousModel) {

    }

    @Override
    protected boolean bindAction(PCSGTextureView gCanvasView, PCSGcanvasModel model, String event) {
        return super.bindAction(gCanvasView, model, event);
    }

    @Override
    protected void unbindActions(PCSGTextureView gCanvasView, PCSGcanvasModel model) {
        super.unbindActions(gCanvasView, model);
    }
}
