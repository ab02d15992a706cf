package com.dianping.picasso.model;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;

/**
 * Stand-in for the Picasso renderer's group view model (the maker's renderer, not in the tree): a
 * view model with the models of the views inside it (subviews).
 */
public class GroupModel extends PicassoModel {

    public static final DecodingFactory<GroupModel> PICASSO_DECODER = new DecodingFactory<GroupModel>() {
        @Override
        public GroupModel[] createArray(int size) {
            return new GroupModel[size];
        }

        @Override
        public GroupModel createInstance() {
            return new GroupModel();
        }
    };

    public PicassoModel[] subviews;

    @Override
    protected void readExtraProperty(int memberHash, Unarchived unarchive) throws ArchiveException {
        if (memberHash == 17454) {
            subviews = unarchive.readArray(PicassoModel.PICASSO_DECODER);
        } else {
            super.readExtraProperty(memberHash, unarchive);
        }
    }
}
