/*
 * Describes one script page to be computed on the main JS engine's thread, and carries the result
 * across a Parcel. load and loadInputs run doLoad there: it parses dataJson, builds the config
 * from width, height and extraData, replaces any previous PicassoViewController with a new one,
 * runs its load event and keeps the computed PicassoModel in that controller. The outcome is
 * delivered on the main thread and recorded in loaded. Parceling writes each field behind an int
 * tag and ends with -1, so the reader takes fields in any order; only the model is written, not
 * the controller.
 */
package com.dianping.picassocontroller.vc;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picasso.PicassoEnvironment;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picasso.rx.PicassoObservable;
import com.dianping.picassocontroller.jse.JsEngineManager;
import com.dianping.picassocontroller.monitor.PerfErrorListener;
import com.dianping.picassocontroller.monitor.PerfMonitor;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class PicassoVCInput implements Parcelable {
    static {
        com.meituan.android.paladin.b.a("65855574b373b8201dc1e4b04f3fd063");
    }

    /**
     * Times each doLoad under the vc_compute key.
     */
    private PerfMonitor monitor = new PerfMonitor();
    private PerfErrorListener errorListener;

    public PicassoViewController host;
    public String pageUrl;
    public String jsContent;

    private PicassoViewController.OnReceiveMsgListener loadListener;

    // DO NOT use this to check if load() success, use loaded flag
    public Throwable error;

    /**
     * Page data as JSON text; when loading, null is treated as {} and unparsable text as an empty
     * object.
     */
    public String dataJson;
    public JSONObject extraData;

    public int width;
    public int height;

    // Initialized by load()
    public boolean loaded;

    /**
     * Set only when restored from a Parcel; doLoad clears it because the computed model lives in
     * host.picassoModel.
     */
    private PicassoModel model;

    public PicassoModel getModel() {
        return model;
    }

    public interface ParcelWriter {
        void write(PicassoVCInput input, Parcel dest, int flags);
    }

    /**
     * When set, it replaces the default tag format in writeToParcel.
     */
    private ParcelWriter parcelWriter;

    public PicassoVCInput() {

    }

    protected PicassoVCInput(Parcel in) {
        String extra = null;
        // Each field is preceded by its tag; -1 ends the list
        for (int read; (read = in.readInt()) != -1;) {
            switch (read) {
                case 7259:
                    model = in.readParcelable(PicassoModel.class.getClassLoader());
                    break;

                case 31371:
                    pageUrl = in.readString();
                    break;

                case 49115:
                    jsContent = in.readString();
                    break;

                case 40114:
                    dataJson = in.readString();
                    break;

                case 11718:
                    width = in.readInt();
                    break;

                case 37159:
                    height = in.readInt();
                    break;

                case 31638:
                    loaded = (in.readByte() != 0);
                    break;

                case 61579:
                    extra = in.readString();
                    break;
            }
        }

        // The writer stores a null extraData as an empty string, so a null value comes back as
        // null; bad JSON also leaves it null.
        if (!TextUtils.isEmpty(extra)) {
            try {
                extraData = new JSONObject(extra);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        if (parcelWriter != null) {
            parcelWriter.write(this, parcel, i);
        } else {
            writeFields(parcel, i);
        }
    }

    private void writeFields(Parcel parcel, int i) {
        // Prefers the model computed by the live controller, since doLoad moves it there and
        // clears the field; a restored input with no host writes back the model it was read with.
        PicassoModel model = this.model;
        if (host != null) {
            model = host.picassoModel;
        }
        // Tags must match the cases in the Parcel constructor; the order they are written in does
        // not have to.
        parcel.writeInt(31371);
        parcel.writeString(pageUrl);

        parcel.writeInt(49115);
        parcel.writeString(jsContent);

        parcel.writeInt(40114);
        parcel.writeString(dataJson);

        parcel.writeInt(11718);
        parcel.writeInt(width);

        parcel.writeInt(37159);
        parcel.writeInt(height);

        parcel.writeInt(31638);
        parcel.writeByte((byte)(loaded ? 1 : 0));

        parcel.writeInt(7259);
        parcel.writeParcelable(model, i);

        parcel.writeInt(61579);
        parcel.writeString(extraData == null? "" : extraData.toString());

        parcel.writeInt(-1);
    }

    public static final Parcelable.Creator<PicassoVCInput> CREATOR = new Parcelable.Creator<PicassoVCInput>() {
        @Override
        public PicassoVCInput createFromParcel(Parcel in) {
            return new PicassoVCInput(in);
        }

        @Override
        public PicassoVCInput[] newArray(int size) {
            return new PicassoVCInput[size];
        }
    };

    public static PicassoObservable<List<PicassoVCInput>> loadInputs(final Context context, final PicassoVCInput[] inputs) {
        return PicassoObservable.createObservable(createBatchObservable(context, inputs));
    }

    private static Observable<List<PicassoVCInput>> createBatchObservable(final Context context, final PicassoVCInput[] inputs) {
        return Observable.create(new Observable.OnSubscribe<List<PicassoVCInput>>() {
            @Override
            public void call(Subscriber<? super List<PicassoVCInput>> subscriber) {
                // Inputs are computed one after another on the main engine's JS thread, and the
                // whole array is emitted once even if some failed, so callers check each input's
                // loaded flag. This path installs no default error listener.
                for (PicassoVCInput input : inputs) {
                    input.doLoad(context);
                }

                subscriber.onNext(Arrays.asList(inputs));
                subscriber.onCompleted();
            }
        })
                .subscribeOn(AndroidSchedulers.from(JsEngineManager.getInstance(context).getMainEngine().getJsThread().getLooper()))
                .observeOn(AndroidSchedulers.mainThread());
    }

    // Resource is automatically freed in destroy()
    public void destroy() {
        if (host != null) {
            host.onDestroy();
        }
    }

    /**
     * Does nothing until a doLoad has built a controller.
     */
    public void dispatchEvent(String eventName, JSONObject extraData) {
        if (host != null) {
            host.dispatchEvent(eventName, extraData);
        }
    }

    public PicassoObservable<PicassoVCInput> load(final Context context) {
        return PicassoObservable.createObservable(createLoadObservable(context));
    }

    private Observable<PicassoVCInput> createLoadObservable(final Context context) {
        // Initial state of loaded
        loaded = false;
        // Reset when load is called, not when the observable is subscribed.
        error = null;

        return Observable.create(new Observable.OnSubscribe<PicassoVCInput>() {
            @Override
            public void call(final Subscriber<? super PicassoVCInput> subscriber) {
                // Installed only if none was set, and it stays in place afterwards, so later
                // errors still go to this first subscriber.
                if (errorListener == null){
                    errorListener = new PerfErrorListener() {
                        @Override
                        public void onError(Exception e) {
                            subscriber.onError(e);
                        }
                    };
                }

                final PicassoVCInput self = PicassoVCInput.this;

                doLoad(context);

                if (loaded) {
                    subscriber.onNext(self);
                } else {
                    subscriber.onError(new Throwable("Result is null,check error"));
                }

                subscriber.onCompleted();

            }
        })
                .subscribeOn(AndroidSchedulers.from(JsEngineManager.getInstance(context).getMainEngine().getJsThread().getLooper()))
                .observeOn(AndroidSchedulers.mainThread());
    }

    private void showMissingJsNameDialog(Context context) {
        AlertDialog.Builder dialog=new AlertDialog.Builder(context);
        dialog.setMessage("当前页面有PicassoVCInput未设置jsName，麻烦添加下 ！！！");
        dialog.show();
    }

    private void doLoad(Context context) {
        monitor.startRecord("vc_compute");
        // The reminder dialog appears only in a debug environment, and only for an empty pageUrl;
        // loading goes on either way.
        if (TextUtils.isEmpty(pageUrl) && PicassoEnvironment.getPicassoEnvironment(context).isDebug){
            showMissingJsNameDialog(context);
        }

        // Without script text no controller is built: any existing host stays, loaded is false and
        // the timing is closed with code 404.
        if(TextUtils.isEmpty(jsContent)){
            if (errorListener != null){
                errorListener.onError(new Exception("Js content is null"));
            }
            loaded = false;
            monitor.endRecord("vc_compute", "picasso://compute/" + pageUrl, 404);
            return;
        }

        dataJson = (dataJson == null) ? "{}" : dataJson;

        JSONObject data;
        try {
            data = new JSONObject(dataJson);
        } catch (JSONException e) {
            e.printStackTrace();
            data = new JSONObject();
        }

        // width and height are in dp. They are converted to px and back to dp through
        // PicassoUtils before being passed to the script.
        float wpx = PicassoUtils.dip2px(context, width);
        float hpx = PicassoUtils.dip2px(context, height);

        JSONBuilder builder = new JSONBuilder()
                .put("width", PicassoUtils.px2dip(context, wpx))
                .put("height", PicassoUtils.px2dip(context, hpx))
                .put("extraData", extraData);

        // The previous controller is destroyed before it is replaced, so repeated loads leave only
        // one alive.
        if (host != null) {
            host.onDestroy();
        }

        // jsContent, the parsed data, the width/height/extraData object and pageUrl are handed to
        // the new controller.
        host = new PicassoViewController(context, jsContent, data, builder.toJSONObject(), pageUrl);
        host.setLoadMode(2);

        // Listeners are attached before the load event runs, so messages and errors raised during
        // it reach them.
        host.setListener(loadListener);
        host.setErrorListener(errorListener);

        // The load event must run before computeModel, whose result decides loaded: a model whose
        // isNull is true gives false.
        host.evaluate("dispatchOnLoad");
        host.picassoModel = host.computeModel();
        model = null;
        loaded = !host.picassoModel.isNull();

        // Closes the timing with 200 on success and 500 when the model is null.
        monitor.endRecord("vc_compute", "picasso://compute/" + host.pageName, loaded? 200 : 500);
    }

    /**
     * Kept for later doLoad calls and applied at once to the current controller, if there is one.
     */
    public void setLoadListener(PicassoViewController.OnReceiveMsgListener listener) {
        this.loadListener = listener;
        if (host != null) {
            host.setListener(listener);
        }
    }
}
