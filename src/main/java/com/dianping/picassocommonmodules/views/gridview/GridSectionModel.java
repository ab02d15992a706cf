/*
 * Decodes one section of a grid: an optional header, an optional footer and an array of item
 * models, each read with the generic PicassoModel decoder. Reading stops at the first member hash
 * that is 0 or negative, and members that never appear stay null.
 */
package com.dianping.picassocommonmodules.views.gridview;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.Decoding;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;
import com.dianping.picasso.model.PicassoModel;
import com.meituan.android.paladin.b;

public class GridSectionModel implements Decoding {
    static {
        b.a("c0422812a1d84503845cd5e05dfa3ee9");
    }

    public final static DecodingFactory<GridSectionModel> PICASSO_DECODER = new DecodingFactory<GridSectionModel>() {
        @Override
        public GridSectionModel[] createArray(int size) {
            return new GridSectionModel[size];
        }

        @Override
        public GridSectionModel createInstance() {
            return new GridSectionModel();
        }
    };

    public PicassoModel header;
    public PicassoModel footer;
    public PicassoModel[] items;

    @Override
    public void decode(Unarchived unarchived) throws ArchiveException {
        while (true) {
            int h = unarchived.readMemberHash16();
            if (h <= 0) {
                break;
            }
            switch (h) {
                case 46491:
                    footer = unarchived.readObject(PicassoModel.PICASSO_DECODER);
                    break;
                case 57997:
                    header = unarchived.readObject(PicassoModel.PICASSO_DECODER);
                    break;
                case 59328:
                    // Items are read as plain PicassoModel entries, so their concrete types come
                    // from what that decoder produces.
                    items = unarchived.readArray(PicassoModel.PICASSO_DECODER);
                    break;
            }
        }
    }
}
