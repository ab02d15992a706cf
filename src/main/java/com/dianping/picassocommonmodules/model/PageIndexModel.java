/*
 * Decodes a page index and an optional animate flag from an Unarchived stream. decode reads member
 * hashes one at a time until a non-positive hash ends the object. It sets the field that matches
 * each hash and passes any other hash to readExtraProperty, which by default skips the value and
 * which subclasses may override. Decoding errors are logged instead of thrown, so fields already
 * read keep their values.
 */
package com.dianping.picassocommonmodules.model;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.Decoding;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;
import com.dianping.picasso.model.PicassoModel;
import com.meituan.android.paladin.b;

public class PageIndexModel implements Decoding {
    static {
        b.a("b624c3f735ecaa1906744cd7e5105409");
    }

    public static final DecodingFactory<PageIndexModel> PICASSO_DECODER = new DecodingFactory<PageIndexModel>() {
        public PageIndexModel[] createArray(int size) {
            return new PageIndexModel[size];
        }

        public PageIndexModel createInstance() {
            return new PageIndexModel();
        }
    };

    public int pageIndex;
    /**
     * Boxed, so it stays null when the stream has no animate member.
     */
    public Boolean animate;

    @Override
    public void decode(Unarchived unarchived) throws ArchiveException {
        try {
            while (true) {
                int memberHash16 = unarchived.readMemberHash16();
                if (memberHash16 > 0) {
                    switch (memberHash16) {
                        case 13025:
                            animate = unarchived.readBoolean();
                            break;
                        case 6019:
                            // The index arrives as a double and the cast truncates toward zero, so
                            // 2.9 becomes 2.
                            pageIndex = (int) unarchived.readDouble();
                            break;
                        default:
                            readExtraProperty(memberHash16, unarchived);
                            break;
                    }
                } else {
                    break;
                }
            }
        } catch (ArchiveException e) {
            NovaCodeLog.e(PicassoModel.class, e.getMessage());
        }
    }

    protected void readExtraProperty(int memberHash16, Unarchived unarchived) throws ArchiveException {
        unarchived.skipAny();
    }
}
