package com.dianping.picassocontroller.render.list;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;
import com.dianping.picasso.model.PicassoModel;

/**
 * Model of a list's loading indicator: its style (1 large, else small) and its colour ("#RRGGBB"
 * or a colour name; none: the style's own). Other members go to PicassoModel's reader.
 */
public class IndicatorModel extends PicassoModel {

    public static final DecodingFactory<IndicatorModel> DECODER = new DecodingFactory<IndicatorModel>() {
        @Override
        public IndicatorModel[] createArray(int size) {
            return new IndicatorModel[size];
        }

        @Override
        public IndicatorModel createInstance() {
            return new IndicatorModel();
        }
    };

    public int style;
    public String color;

    @Override
    protected void readExtraProperty(int memberHash, Unarchived unarchive) throws ArchiveException {
        switch (memberHash) {
            case (7601): {
                style = (int) unarchive.readDouble();
                break;
            }
            case (12131): {
                color = unarchive.readString();
                break;
            }
            default: {
                super.readExtraProperty(memberHash, unarchive);
                break;
            }
        }
    }
}
