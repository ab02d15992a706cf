/*
 * Model for a list component decoded from archived data. readExtraProperty dispatches on a numeric
 * key to fill items, index titles and color, the refresh and loading views, batch size, starting
 * index and per-section counts. Unknown keys go to PicassoModel. The adapter field is annotated
 * PCSIgnored and is not filled by readExtraProperty.
 */
package com.dianping.picassocontroller.render.list;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picassocontroller.annotation.PCSIgnored;

public class ListModel extends PicassoModel {

    public PicassoModel[] items;
    public String[] indexTitles;
    public String indexColor;
    /**
     * Filled only from section counts, growing by one per section plus that section's count.
     */
    public int itemCount;
    /**
     * Kept as 15 when the archive omits the key; initIndex likewise stays -1.
     */
    public int batchCount = 15;
    public PicassoModel loadingView;
    public PicassoModel refreshView;
    public int initIndex = -1;
    public int[] sectionItemCounts;

    @PCSIgnored
    public PCSListAdapter adapter;

    public static final DecodingFactory<ListModel> PICASSO_DECODER = new DecodingFactory<ListModel>() {

        @Override
        public ListModel[] createArray(int size) {
            return new ListModel[size];
        }

        @Override
        public ListModel createInstance() {
            return new ListModel();
        }

    };

    @Override
    protected void readExtraProperty(int unitMask, Unarchived unarchived) throws ArchiveException {
        switch (unitMask) {
            case 59328:
                this.items = unarchived.readArray(PicassoModel.PICASSO_DECODER);
                break;
            case 51633:
                String indexColorStr = unarchived.readString();
                this.indexColor = indexColorStr;
                break;
            case 55437:
                this.indexTitles = unarchived.readStringArray();
                break;
            case 23584:
                this.refreshView = unarchived.readObject(PicassoModel.PICASSO_DECODER);
                break;
            case 37377:
                this.loadingView = unarchived.readObject(PicassoModel.PICASSO_DECODER);
                break;
            case 65013:
                // Numbers arrive as doubles and are truncated to int, so 20.7 becomes 20.
                this.batchCount = (int) unarchived.readDouble();
                break;
            case 32162:
                this.initIndex = (int) unarchived.readDouble();
                break;
            case 7932:
                double[] doubles = unarchived.readDoubleArray();
                // A null or empty array leaves both sectionItemCounts and itemCount untouched.
                if (doubles != null && doubles.length > 0) {
                    sectionItemCounts = new int[doubles.length];
                    // Starting from itemCount 0, [2, 3] adds 1+2 and then 1+3, for a total of 7,
                    // with sectionItemCounts {2, 3}. The sum adds to any existing itemCount rather
                    // than resetting it.
                    for (int i = 0; i < doubles.length; i++) {
                        itemCount++;
                        sectionItemCounts[i] = (int) doubles[i];
                        itemCount += sectionItemCounts[i];
                    }
                }
                break;
            default:
                super.readExtraProperty(unitMask, unarchived);
                break;
        }
    }
}
