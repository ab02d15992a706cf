/*
 * Extends the base view command model with one nested PageIndexModel, hooking into the base
 * decoding through readExtraProperty. PICASSO_DECODER supplies new instances and arrays of this
 * type to the decoding code.
 */
package com.dianping.picassocommonmodules.model;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;
import com.dianping.picasso.view.command.BaseViewCommandModel;
import com.meituan.android.paladin.b;

public class ScrollPageViewCommandModel extends BaseViewCommandModel {
    static {
        b.a("e4b1e9b17677c5121aaa5c2dbc168b61");
    }

    public static final DecodingFactory<ScrollPageViewCommandModel> PICASSO_DECODER = new DecodingFactory<ScrollPageViewCommandModel>() {
        public ScrollPageViewCommandModel[] createArray(int size) {
            return new ScrollPageViewCommandModel[size];
        }

        public ScrollPageViewCommandModel createInstance() {
            return new ScrollPageViewCommandModel();
        }
    };
    /**
     * Stays null when the decoded command has no page-index member.
     */
    public PageIndexModel pageIndexModel;

    @Override
    protected void readExtraProperty(int memberHash16, Unarchived unarchived) throws ArchiveException {
        // Member 57226 is decoded as a nested PageIndexModel; every other hash goes to the base
        // handling.
        if (memberHash16 == 57226) {
            pageIndexModel  = unarchived.readObject(PageIndexModel.PICASSO_DECODER);
        } else {
            super.readExtraProperty(memberHash16, unarchived);
        }
    }
}
