/*
 * Describes one child view controller that a parent PicassoViewController lays out (vcId, width,
 * height, extraData) and holds the PicassoModel that results. The static loaders group inputs with
 * PicassoGaHelper.groupByHost and take each group's controller from its first input. They run the
 * layout on that controller's JS handler looper and emit each finished group on the Android main
 * thread. loadInputs computes each child separately, while loadInputsBatch makes one script call
 * per group. Instances also cross a Parcel in a tagged format, but viewController and the listener
 * are not written, so an unparceled copy has no controller to load with.
 */
package com.dianping.picassomodule.objects;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picasso.PicassoModelHelper;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picasso.rx.PicassoObservable;
import com.dianping.picassocontroller.vc.PicassoViewController;
import com.dianping.picassomodule.utils.PicassoGaHelper;
import com.meituan.android.paladin.PaladinResources;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicassoImportedInput implements Parcelable {

    static {
        PaladinResources.register("05848d4beb73107889a1c1513a2fc79b");
    }

    public PicassoViewController viewController;
    /**
     * Set by loadModel or layoutBatch; the model's width and height size the cell, and
     * renderChildVC draws it.
     */
    private PicassoModel model;
    /**
     * Kept so that layoutBatch can install the first input's listener on the shared controller
     * before evaluating.
     */
    private PicassoViewController.OnReceiveMsgListener messageListener;
    private com.dianping.picassocontroller.monitor.MonitorInfo monitorInfo;

    private com.dianping.picassocontroller.monitor.MonitorRecord monitorRecord = new com.dianping.picassocontroller.monitor.MonitorRecord();

    public JSONObject extraData;
    /** The name of the child's script (its view's jsName), under which its failure is reported. */
    public String name;
    /**
     * Identifies the child in toJson and is the key used to pick this input's model out of a batch
     * layout result.
     */
    public int vcId;
    public String moduleName;
    public String componentName;
    public String viewKey;
    public int width;
    public int height;


    /**
     * True only when a non-null model is not isNull(). When loading yields a null model, the
     * previous value is kept.
     */
    public boolean hasModel;

    public interface ParcelWriter {
        public abstract void writeParcel(PicassoImportedInput input, Parcel out, int flag);
    }

    private ParcelWriter parcelWriter;

    public PicassoImportedInput() {
    }

    /**
     * Returns null for a null or empty array. Otherwise it emits one list per controller group as
     * each group finishes, and groups may finish in any order because they are merged.
     */
    @Nullable
    public static PicassoObservable<List<PicassoImportedInput>> loadInputs(final Context context, PicassoImportedInput[] inputs) {
        if (inputs == null || inputs.length <= 0) {
            return null;
        }

        return PicassoObservable.createObservable(buildInputLoaders(context, inputs));
    }

    private static rx.Observable<List<PicassoImportedInput>> buildInputLoaders(final Context context, PicassoImportedInput[] inputs) {
        final List<rx.Observable<List<PicassoImportedInput>>> list = new ArrayList<>();
        Map<String, List<PicassoImportedInput>> table = PicassoGaHelper.groupByHost(inputs);
        for (final List<PicassoImportedInput> group : table.values()) {
            final PicassoViewController viewController = group.get(0).viewController;
            // Each group's work runs on its controller's JS looper, because the layout calls the
            // script engine. Results are then moved to the main thread for view code.
            list.add(rx.Observable.create(new rx.Observable.OnSubscribe<List<PicassoImportedInput>>() {
                @Override
                public void call(rx.Subscriber<? super List<PicassoImportedInput>> sub) {
                    for (PicassoImportedInput input : group) {
                        input.loadModel(context);
                    }
                    sub.onNext(group);
                    sub.onCompleted();
                }
            }).subscribeOn(rx.android.schedulers.AndroidSchedulers.from(viewController.getJsHandler().getLooper()))
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()));
        }
        return rx.Observable.merge(list);
    }

    @Nullable
    public static PicassoObservable<List<PicassoImportedInput>> loadInputsBatch(final Context context, PicassoImportedInput[] inputs) {
        if (inputs == null || inputs.length == 0) {
            return null;
        }
        return PicassoObservable.createObservable(buildBatchLoaders(context, inputs));
    }

    private static rx.Observable<List<PicassoImportedInput>> buildBatchLoaders(final Context context, PicassoImportedInput[] inputs) {
        final List<rx.Observable<List<PicassoImportedInput>>> list = new ArrayList<>();
        final Map<String, List<PicassoImportedInput>> table = PicassoGaHelper.groupByHost(inputs);
        for (final List<PicassoImportedInput> group : table.values()) {
            PicassoViewController viewController = group.get(0).viewController;
            list.add(rx.Observable.create(new rx.Observable.OnSubscribe<List<PicassoImportedInput>>() {
                @Override
                public void call(rx.Subscriber<? super List<PicassoImportedInput>> sub) {
                    // The whole group is laid out in one script call instead of one call per
                    // input.
                    layoutBatch(context, group.toArray(new PicassoImportedInput[group.size()]));
                    sub.onNext(group);
                    sub.onCompleted();
                }
            }).subscribeOn(rx.android.schedulers.AndroidSchedulers.from(viewController.getJsHandler().getLooper()))
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()));
        }
        return rx.Observable.merge(list);
    }

    /**
     * Lays out every input with the first input's controller, listener and monitor info. It sends
     * {"args": [toJson of each input]} to the script function "dispatchBatchChildLayoutByNative"
     * and assigns each input the model stored under its vcId. An input whose vcId is missing from
     * the result gets a null model and keeps its hasModel value.
     */
    private static void layoutBatch(final Context context, PicassoImportedInput[] inputs) {
        PicassoViewController viewController = inputs[0].viewController;
        viewController.setListener(inputs[0].messageListener);
        viewController.setMonitorInfo(inputs[0].monitorInfo);
        JSONArray childs = new JSONArray();
        for (PicassoImportedInput input : inputs) {
            childs.put(input.toJson(context));
        }
        JSONObject options = new JSONBuilder().put("args", childs).toJSONObject();
        SparseArray<PicassoModel> modelHolder = PicassoModelHelper.getChildVCPModelMap(viewController.evaluate("dispatchBatchChildLayoutByNative", options));
        for (PicassoImportedInput input : inputs) {
            input.model = modelHolder.get(input.vcId);
            if (input.model != null) {
                input.hasModel = !input.model.isNull();
            }
        }
    }

    public PicassoModel getModel() {
        return model;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // parcelWriter has no setter in this class, so unless it is set elsewhere the tagged
        // format below is used.
        if (parcelWriter != null) {
            parcelWriter.writeParcel(this, dest, flags);
        } else {
            writeFields(dest, flags);
        }
    }

    // Each field is preceded by its tag; -1 ends the list
    private void writeFields(Parcel dest, int flags) {
        PicassoModel model = this.model;
        dest.writeInt(31371);
        dest.writeString(viewKey);
        dest.writeInt(49115);
        dest.writeString(moduleName);
        dest.writeInt(40114);
        dest.writeString(componentName);
        dest.writeInt(8360);
        dest.writeInt(vcId);
        dest.writeInt(11718);
        dest.writeInt(width);
        dest.writeInt(37159);
        dest.writeInt(height);
        dest.writeInt(31638);
        dest.writeByte((byte) (hasModel ? 1 : 0));
        dest.writeInt(7259);
        // The model is written as a nested Parcelable; the reader restores it with PicassoModel's
        // class loader.
        dest.writeParcelable(model, flags);
        dest.writeInt(61579);
        // A null extraData is written as an empty string, which the reader treats as absent and
        // leaves null.
        dest.writeString(extraData == null ? "" : extraData.toString());
        dest.writeInt(-1);
    }

    public static final Creator<PicassoImportedInput> CREATOR = new Creator<PicassoImportedInput>() {
        @Override
        public PicassoImportedInput createFromParcel(Parcel source) {
            return new PicassoImportedInput(source);
        }

        @Override
        public PicassoImportedInput[] newArray(int size) {
            return new PicassoImportedInput[size];
        }
    };

    /**
     * Fields whose tag does not appear keep their Java defaults. viewController, messageListener
     * and monitorInfo are never read here, so they stay null.
     */
    protected PicassoImportedInput(Parcel in) {
        String extraDataString = null;
        // Reads tagged fields until the -1 end marker; unknown tags are skipped
        while (true) {
            int id = in.readInt();
            if (id == -1) {
                break;
            }
            if (id == 7259) {
                model = in.readParcelable(PicassoModel.class.getClassLoader());
            } else if (id == 8360) {
                vcId = in.readInt();
            } else if (id == 11718) {
                width = in.readInt();
            } else if (id == 37159) {
                height = in.readInt();
            } else if (id == 31371) {
                viewKey = in.readString();
            } else if (id == 49115) {
                moduleName = in.readString();
            } else if (id == 40114) {
                componentName = in.readString();
            } else if (id == 31638) {
                hasModel = in.readByte() != 0;
            } else if (id == 61579) {
                extraDataString = in.readString();
            }
        }
        if (!TextUtils.isEmpty(extraDataString)) {
            try {
                // A malformed extraData string is printed and leaves extraData null.
                extraData = new JSONObject(extraDataString);
            } catch (JSONException ignore) {
                ignore.printStackTrace();
            }
        }
    }

    /**
     * Runs on the JS looper and asks the controller to compute this child's model from toJson.
     */
    private void loadModel(Context context) {
        model = viewController.computeChildVCModel(toJson(context));
        if (model != null) {
            hasModel = !model.isNull();
        }
    }

    /**
     * Produces {"vcId": ..., "options": {"width", "height", "extraData"}}. The width and height
     * are converted from dp to pixels and back, so the script receives dp values after that round
     * trip.
     */
    public JSONObject toJson(Context context) {
        float dpWidth = PicassoUtils.dip2px(context, width);
        float dpHeight = PicassoUtils.dip2px(context, height);
        JSONBuilder options = new JSONBuilder()
                .put("width", PicassoUtils.px2dip(context, dpWidth))
                .put("height", PicassoUtils.px2dip(context, dpHeight))
                .put("extraData", extraData);
        return new JSONBuilder().put("vcId", vcId)
                .put("options", options.toJSONObject()).toJSONObject();
    }

    /**
     * Stores the listener for later batch layouts and also installs it on the controller right
     * away when one is already set.
     */
    public void setMessageListener(PicassoViewController.OnReceiveMsgListener messageListener) {
        this.messageListener = messageListener;
        if (viewController != null) {
            viewController.setListener(messageListener);
        }
    }
}
