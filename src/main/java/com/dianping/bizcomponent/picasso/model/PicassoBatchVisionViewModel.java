/*
 * Batch video view model decoded from a Picasso archive. readExtraProperty assigns each recognized
 * key to a field and hands every other key to PicassoModel. Nested objects are decoded through the
 * PICASSO_DECODER factories of the config, item and preview models. The @Expose annotations mark
 * the fields for Gson when it is set to serialize only exposed fields.
 */
package com.dianping.bizcomponent.picasso.model;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;
import com.dianping.picasso.model.PicassoModel;
import com.google.gson.annotations.Expose;
import com.meituan.android.paladin.b;

public class PicassoBatchVisionViewModel extends PicassoModel {

    /**
     * Factory that creates empty instances and typed arrays of this model for the archive decoder.
     */
    public static final DecodingFactory<PicassoBatchVisionViewModel> PICASSO_DECODER = new DecodingFactory<PicassoBatchVisionViewModel>() {
        @Override
        public PicassoBatchVisionViewModel[] createArray(int size) {
            return new PicassoBatchVisionViewModel[size];
        }

        @Override
        public PicassoBatchVisionViewModel createInstance() {
            return new PicassoBatchVisionViewModel();
        }
    };

    @Expose
    public PicassoVideoConfigViewModel playerConfiguration;

    @Expose
    @Deprecated
    public String identifier;

    @Expose
    @Deprecated
    public PicassoVideoConfigViewModel videoConfig;

    @Expose
    public String registeredItemIdentifier;

    @Expose
    public String groupName;

    @Expose
    public PicassoVideoItemViewModel item;
    @Expose
    public int videoState = 0;
    @Expose
    public boolean muted;

    @Expose
    public PicassoVideoPreviewViewModel photoPreviewConfiguration;

    @Expose
    public boolean forbidVideoStopWhenDetach;

    @Expose
    public boolean canBePreviewed;


    static {
        b.a("daa806644241d513bbcd3f4ad90b625b");
    }

    @Override
    protected void readExtraProperty(int key, Unarchived in) throws ArchiveException {
        switch (key) {
            case 29556:
                canBePreviewed = in.readBoolean();
                return;
            case 21718:
                // videoState stays 0 unless its key is present. The value arrives as a double and
                // is truncated, so 2.9 becomes 2.
                videoState = (int) in.readDouble();
                return;
            case 36266:
                this.groupName = in.readString();
                return;
            case 64413:
                // The deprecated videoConfig and playerConfiguration are decoded by the same
                // factory under separate keys.
                videoConfig = in.readObject(PicassoVideoConfigViewModel.PICASSO_DECODER);
                return;
            case 32661:
                playerConfiguration = in.readObject(PicassoVideoConfigViewModel.PICASSO_DECODER);
                return;
            case 61803:
                muted = in.readBoolean();
                return;
            case 44201:
                this.identifier = in.readString();
                return;
            case 59198:
                this.registeredItemIdentifier = in.readString();
                return;
            case 31507:
                this.item = in.readObject(PicassoVideoItemViewModel.PICASSO_DECODER);
                // break and return behave the same here because nothing follows the switch.
                break;
            case 35680:
                photoPreviewConfiguration = in.readObject(PicassoVideoPreviewViewModel.PICASSO_DECODER);
                break;
            case 39478:
                forbidVideoStopWhenDetach = in.readBoolean();
                break;
            default:
                // Unmatched keys go to the superclass, so properties defined by PicassoModel are
                // still read.
                super.readExtraProperty(key, in);
        }
    }
}
