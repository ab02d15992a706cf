/*
 * Model for a dashed line: it decodes a color string and an array of dash lengths on top of the
 * base model's properties. On switchModel it builds a DashLineParams from itself.
 */
package com.dianping.picassocommonmodules.model;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;
import com.dianping.picasso.model.PicassoModel;
import com.meituan.android.paladin.b;

public class DashLineModel extends PicassoModel {

    static {
        b.a("dbc51ae2fff362b82d4fe5ef9ac3fd06");
    }

    public static final DecodingFactory<DashLineModel> PICASSO_DECODER = new DecodingFactory<DashLineModel>() {
        @Override
        public DashLineModel[] createArray(int size) {
            return new DashLineModel[size];
        }

        @Override
        public DashLineModel createInstance() {
            return new DashLineModel();
        }
    };

    public String lineColor;
    //value how many pixels for "pixels on" and "pixels off" (android version draw line type as 'dash')
    public double[] effectParams;

    @Override
    protected void readExtraProperty(int memberHash, Unarchived unarchive) throws ArchiveException {
        // Only the two dash-specific hashes are handled here; every other hash goes to the base
        // class, so shared properties are still read.
        switch (memberHash) {
            case (28279): {
                effectParams = unarchive.readDoubleArray();
                break;
            }
            case (26575): {
                lineColor = unarchive.readString();
                break;
            }
            default: {
                super.readExtraProperty(memberHash, unarchive);
                break;
            }
        }
    }

    @Override
    protected void switchModel() {
        // A fresh params object is built on each switch and then filled from this model's current
        // values.
        viewParams = new DashLineParams();
        viewParams.switchModel(this);
    }
}
