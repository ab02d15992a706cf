/*
 * A single media item decoded from a Picasso archive, with its type, thumbnail and content URLs,
 * identifier and extra info strings. decode loops over member keys until a non-positive one
 * arrives, sets the matching field and skips unknown values.
 */
package com.dianping.bizcomponent.picasso.model;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.Decoding;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;
import com.google.gson.annotations.Expose;
import com.meituan.android.paladin.b;

public class PicassoVideoItemViewModel implements Decoding {
    /**
     * PicassoBatchVisionViewModel passes this factory to readObject to build the item it decodes.
     */
    public static final DecodingFactory<PicassoVideoItemViewModel> PICASSO_DECODER = new DecodingFactory<PicassoVideoItemViewModel>() {
        @Override
        public PicassoVideoItemViewModel[] createArray(int size) {
            return new PicassoVideoItemViewModel[size];
        }

        @Override
        public PicassoVideoItemViewModel createInstance() {
            return new PicassoVideoItemViewModel();
        }
    };
    @Expose
    public int type;
    @Expose
    public String thumbnailURL;
    @Expose
    public String URL;
    @Expose
    @Deprecated
    public String itemExtraInfo;
    @Expose
    public String itemExtraInfoForAndroid;
    @Expose
    public String itemIdentifier;

    static {
        b.a("e263bd193c8ef03c0983b44b560f0ee9");
    }

    @Override
    public void decode(Unarchived unarchive) throws ArchiveException {
        int key = 0;
        while ((key = unarchive.readMemberHash16()) > 0) {
            switch (key) {
                case 36666:
                    // type arrives as a double and is truncated toward zero, so 1.0 gives 1. It
                    // stays 0 when absent.
                    this.type = (int) unarchive.readDouble();
                    break;
                case 16611:
                    this.thumbnailURL = unarchive.readString();
                    break;
                case 18767:
                    this.URL = unarchive.readString();
                    break;
                case 20235:
                    // The deprecated itemExtraInfo and itemExtraInfoForAndroid come from separate
                    // keys, so decoding one never fills the other.
                    this.itemExtraInfo = unarchive.readString();
                    break;
                case 34844:
                    this.itemIdentifier = unarchive.readString();
                    break;
                case 5841:
                    this.itemExtraInfoForAndroid = unarchive.readString();
                    break;
                default:
                    // The value of an unknown key is skipped, so the next readMemberHash16 call
                    // starts at a key.
                    unarchive.skipAny();
                    break;
            }

        }
    }
}
