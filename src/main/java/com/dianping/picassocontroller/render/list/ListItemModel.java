/*
 * Group model for one list item that adds a reuse id read from archived data and sends every other
 * key to GroupModel. ListItemViewWrapper decodes items through DeCODER.
 */
package com.dianping.picassocontroller.render.list;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;
import com.dianping.picasso.model.GroupModel;

public class ListItemModel extends GroupModel {
    public static final DecodingFactory<ListItemModel> DeCODER = new DecodingFactory<ListItemModel>() {
        @Override
        public ListItemModel[] createArray(int size) {
            return new ListItemModel[size];
        }

        @Override
        public ListItemModel createInstance() {
            return new ListItemModel();
        }
    };

    /**
     * Hash of the archived string, so equal strings give equal ids, though distinct strings can
     * share a hash; stays 0 if the key is never read.
     */
    public int reuseId;

    @Override
    protected void readExtraProperty(int unitMask, Unarchived unarchived) throws ArchiveException {
        switch (unitMask) {
            case 59328:
                reuseId = unarchived.readString().hashCode();
                break;
            default:
                super.readExtraProperty(unitMask, unarchived);
                break;
        }
    }
}
