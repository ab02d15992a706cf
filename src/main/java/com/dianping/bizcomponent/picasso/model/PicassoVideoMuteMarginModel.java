/*
 * Four integer insets (left, top, right and bottom) decoded from a Picasso archive for the outer
 * mute button of PicassoVideoConfigViewModel. decode reads keys until a non-positive one arrives
 * and skips any unknown value.
 */
package com.dianping.bizcomponent.picasso.model;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.Decoding;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;
import com.google.gson.annotations.Expose;
import com.meituan.android.paladin.b;

public class PicassoVideoMuteMarginModel implements Decoding {
    /**
     * PicassoVideoConfigViewModel passes this factory to readObject to build the margin model.
     */
    public static final DecodingFactory<PicassoVideoMuteMarginModel> PICASSO_DECODER = new DecodingFactory<PicassoVideoMuteMarginModel>() {
        @Override
        public PicassoVideoMuteMarginModel[] createArray(int size) {
            return new PicassoVideoMuteMarginModel[size];
        }

        @Override
        public PicassoVideoMuteMarginModel createInstance() {
            return new PicassoVideoMuteMarginModel();
        }
    };

    /**
     * Each inset stays 0 when its key is absent.
     */
    @Expose
    public int bottom;
    @Expose
    public int right;
    @Expose
    public int top;
    @Expose
    public int left;

    static {
        b.a("20d7078c1f22af23cd6b93ae0243e77e");
    }

    @Override
    public void decode(Unarchived unarchive) throws ArchiveException {
        int key = 0;
        while ((key = unarchive.readMemberHash16()) > 0) {
            switch (key) {
                case 40967:
                    // Numbers arrive as doubles and are cast to int, dropping any fraction, so 8.6
                    // becomes 8.
                    this.left = (int) unarchive.readDouble();
                    break;
                case 39467:
                    this.bottom = (int) unarchive.readDouble();
                    break;
                case 49692:
                    this.right = (int) unarchive.readDouble();
                    break;
                case 49493:
                    this.top = (int) unarchive.readDouble();
                    break;
                default:
                    // Skipping keeps the reader aligned on the next key.
                    unarchive.skipAny();
                    break;
            }
        }
    }


}
