/*
 * Describes a waterfall item as a GroupModel that also carries an integer reuseId. The decoder
 * fills it through readExtraProperty, which handles one member key itself and passes every other
 * key to GroupModel, while DeCODER lets decoding code create instances and arrays of this type.
 */
package com.dianping.picassocommonmodules.widget;

import android.support.annotation.Keep;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;
import com.dianping.picasso.model.GroupModel;
import com.meituan.android.paladin.b;

public class WaterfallItemModel extends GroupModel {
    static {
        b.a("6a1ab0b78cb56d8dd4544a8798dc7bc9");
    }

    public static final DecodingFactory<WaterfallItemModel> DeCODER = new DecodingFactory<WaterfallItemModel>() {

        @Override
        public WaterfallItemModel[] createArray(int size) {
            return new WaterfallItemModel[size];
        }

        @Override
        public WaterfallItemModel createInstance() {
            return new WaterfallItemModel();
        }
    };

    /**
     * Stays 0 until its member key is decoded.
     */
    public int reuseId;

    @Override
    @Keep
    protected void readExtraProperty(int member, Unarchived unarchived) throws ArchiveException {
        if (member != 25263) {
            super.readExtraProperty(member, unarchived);
        } else {
            // Keeps the string's hashCode instead of the string, so items sent with equal strings
            // get equal reuseId values, though different strings can also share one.
            this.reuseId = unarchived.readString().hashCode();
        }
    }
}
