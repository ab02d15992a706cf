/*
 * Model for the canvas component. PICASSO_DECODER builds single instances and arrays when archived
 * data is decoded. Because readExtraProperty only delegates, no fields beyond those of
 * PicassoModel are read.
 */
package com.dianping.picasso.gcanvas.model;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;
import com.dianping.picasso.model.PicassoModel;
import com.meituan.android.paladin.PaladinResources;

public class PCSGcanvasModel extends PicassoModel {
    static {
        PaladinResources.record("1793b7e1dce3bf111905c764defcbccd");
    }

    public static final DecodingFactory<PCSGcanvasModel> PICASSO_DECODER = new DecodingFactory<PCSGcanvasModel>() {
        @Override
        public PCSGcanvasModel createInstance() {
            return new PCSGcanvasModel();
        }

        @Override
        public PCSGcanvasModel[] createArray(int size) {
            return new PCSGcanvasModel[size];
        }
    };

    @Override
    protected void readExtraProperty(int key, Unarchived in) throws ArchiveException {
        // Any key is left to PicassoModel, so unknown keys get the base class handling.
        super.readExtraProperty(key, in);
    }
}
