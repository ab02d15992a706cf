package com.dianping.picasso.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.Decoding;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;
import com.dianping.picasso.model.params.PicassoModelParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Picasso renderer's view model (the maker's renderer, not in the tree): what a
 * bundle computes for a view. Read from the JS engine's archive (the members every view has: type,
 * viewId, hostId, key, frame, orientation and tag; a view kind reads its own in readExtraProperty and makes its
 * view params in switchModel), or given as the JSON a page's layout function returns. A model with
 * neither is the null model: the bundle computed nothing.
 */
public class PicassoModel implements Parcelable, Decoding {

    public static final DecodingFactory<PicassoModel> PICASSO_DECODER = new DecodingFactory<PicassoModel>() {
        @Override
        public PicassoModel[] createArray(int size) {
            return new PicassoModel[size];
        }

        @Override
        public PicassoModel createInstance() {
            return new PicassoModel();
        }
    };

    public int type;
    public String viewId;
    public String hostId;
    /** The page's key for the view (-1: none). */
    public int key = -1;
    public String tag;
    public float x;
    public float y;
    public float width;
    public float height;
    public int orientation;
    /** The page hides the view. */
    public boolean hidden;
    public PicassoModelParams viewParams;
    private String json;
    private boolean decoded;

    public PicassoModel() {
    }

    public PicassoModel(String json) {
        JSONObject object = null;
        if (json != null) {
            try {
                object = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.json = object == null ? null : json;
        if (object != null) {
            width = (float) object.optDouble("width", 0);
            height = (float) object.optDouble("height", 0);
        }
    }

    public boolean isNull() {
        return json == null && !decoded;
    }

    @Override
    public void decode(Unarchived unarchived) throws ArchiveException {
        decoded = true;
        for (int member; (member = unarchived.readMemberHash16()) > 0; ) {
            readExtraProperty(member, unarchived);
        }
        switchModel();
    }

    /** Reads one member (by the hash of its name); one this model does not know is passed over. */
    protected void readExtraProperty(int memberHash, Unarchived unarchive) throws ArchiveException {
        switch (memberHash) {
            case 36666:
                type = (int) unarchive.readDouble();
                break;
            case 11936:
                viewId = unarchive.readString();
                break;
            case 13539:
                hostId = unarchive.readString();
                break;
            case 40543:
                key = (int) unarchive.readDouble();
                break;
            case 49050:
                tag = unarchive.readString();
                break;
            case 120:
                x = (float) unarchive.readDouble();
                break;
            case 121:
                y = (float) unarchive.readDouble();
                break;
            case 11718:
                width = (float) unarchive.readDouble();
                break;
            case 37159:
                height = (float) unarchive.readDouble();
                break;
            case 62928:
                orientation = (int) unarchive.readDouble();
                break;
            case 40362:
                hidden = unarchive.readBoolean();
                break;
            default:
                unarchive.skipAny();
                break;
        }
    }

    /** Makes the view params of this model; a plain view has the common ones. */
    protected void switchModel() {
        PicassoModelParams<PicassoModel> params = new PicassoModelParams<>();
        params.switchModel(this);
        viewParams = params;
    }

    public PicassoModelParams getViewParams() {
        if (viewParams == null) {
            switchModel();
        }
        return viewParams;
    }

    /**
     * Takes the given model in place of the child view it holds with the same id; a model that holds
     * none (a plain view) takes nothing: false.
     */
    public boolean transformComponent(PicassoModel component) {
        return false;
    }

    /**
     * Whether the native side places the view's parts at the frames the model gives (the stand-in
     * renderer lays every view out by its model's frame: true).
     */
    public boolean enableSetPCFrame() {
        return true;
    }

    /** Whether the other model is the same view of the same page (same host and view id). */
    public boolean equalComponentId(PicassoModel other) {
        return other != null && viewId != null && viewId.equals(other.viewId)
                && (hostId == null ? other.hostId == null : hostId.equals(other.hostId));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json);
    }

    public static final Creator<PicassoModel> CREATOR = new Creator<PicassoModel>() {
        @Override
        public PicassoModel createFromParcel(Parcel in) {
            return new PicassoModel(in.readString());
        }

        @Override
        public PicassoModel[] newArray(int size) {
            return new PicassoModel[size];
        }
    };
}
