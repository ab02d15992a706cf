/*
 * Extends GroupModel with a reuseId read from the archive. Every other member is handed to the
 * parent class's reader.
 */
package com.dianping.picassocommonmodules.views.gridview;

import android.support.annotation.Keep;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;
import com.dianping.picasso.model.GroupModel;
import com.meituan.android.paladin.b;

public class GridItemModel extends GroupModel {

    static {
        b.a("0d3c452ad80f47bda3223739f579d699");
    }

    public final static DecodingFactory<GridItemModel> DeCODER = new DecodingFactory<GridItemModel>() {
        @Override
        public GridItemModel[] createArray(int size) {
            return new GridItemModel[size];
        }

        @Override
        public GridItemModel createInstance() {
            return new GridItemModel();
        }
    };

    public int reuseId;

    @Keep
    @Override
    protected void readExtraProperty(int h, Unarchived unarchived) throws ArchiveException {
        switch (h) {
            case 25263:
                // The id is the String hash code, so equal strings always give equal ids, while
                // different strings can in rare cases share one.
                reuseId = unarchived.readString().hashCode();
                break;
            default:
                super.readExtraProperty(h, unarchived);
                break;
        }
    }
}
