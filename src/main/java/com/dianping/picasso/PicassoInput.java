package com.dianping.picasso;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picasso.rx.PicassoObservable;
import com.dianping.picassocontroller.jse.JsEngineManager;
import com.dianping.picassocontroller.vc.PicassoViewController;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * A Picasso card to compute: the layout script by its name, the data it lays out and its width.
 * A chat message holds it once it is computed. Computing runs the layout script on the main JS
 * engine's thread (its layout function, with the data, the width and the card's defined context)
 * and keeps the model it returns; a card with no script, or whose script returns nothing, fails.
 */
public class PicassoInput {

    public String name;
    public String layoutString;
    public String jsonData;
    public int width;
    /** The view model computed for the card; null until it is computed. */
    public com.dianping.picasso.model.PicassoModel viewModel;
    /** Whether the last computation gave a model. */
    public boolean isComputeSuccess;
    private JSONObject definedContext;

    /** The context the card's page defines for its script (the module's injected values). */
    public void setDefinedContext(JSONObject definedContext) {
        this.definedContext = definedContext;
    }

    /** Computes this card; emits it on the main thread once computed, whether or not it succeeded. */
    public PicassoObservable<PicassoInput> computePicassoInput(final Context context) {
        return PicassoObservable.createObservable(computeOnJsThread(context, new Observable.OnSubscribe<PicassoInput>() {
            @Override
            public void call(Subscriber<? super PicassoInput> subscriber) {
                compute(context);
                subscriber.onNext(PicassoInput.this);
                subscriber.onCompleted();
            }
        }));
    }

    /** Computes the cards one after another; emits them all once, in their order. */
    public static PicassoObservable<List<PicassoInput>> computePicassoInputList(final Context context, final PicassoInput[] inputs) {
        return PicassoObservable.createObservable(computeOnJsThread(context, new Observable.OnSubscribe<List<PicassoInput>>() {
            @Override
            public void call(Subscriber<? super List<PicassoInput>> subscriber) {
                if (inputs == null) {
                    subscriber.onNext(Collections.<PicassoInput>emptyList());
                } else {
                    for (PicassoInput input : inputs) {
                        input.compute(context);
                    }
                    subscriber.onNext(Arrays.asList(inputs));
                }
                subscriber.onCompleted();
            }
        }));
    }

    private static <T> Observable<T> computeOnJsThread(Context context, Observable.OnSubscribe<T> work) {
        return Observable.create(work)
                .subscribeOn(AndroidSchedulers.from(JsEngineManager.getInstance(context).getMainEngine().getJsThread().getLooper()))
                .observeOn(AndroidSchedulers.mainThread());
    }

    private void compute(Context context) {
        isComputeSuccess = false;
        viewModel = null;
        if (TextUtils.isEmpty(layoutString)) {
            return;
        }
        JSONObject data;
        try {
            data = new JSONObject(TextUtils.isEmpty(jsonData) ? "{}" : jsonData);
        } catch (JSONException e) {
            data = new JSONObject();
        }
        JSONObject options = new JSONBuilder()
                .put("width", width)
                .put("context", definedContext)
                .toJSONObject();
        PicassoViewController host = new PicassoViewController(context, layoutString, data, options, name);
        try {
            PicassoModel model = host.computeModel();
            viewModel = model;
            isComputeSuccess = !model.isNull();
        } finally {
            host.onDestroy();
        }
    }
}
