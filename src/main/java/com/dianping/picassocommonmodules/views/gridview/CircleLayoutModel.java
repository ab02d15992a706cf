/*
 * Decodes the settings of a circular item layout from a Picasso archive: a radius, a start and an
 * end angle, how many items are visible, and whether items rotate. Numeric members arrive as
 * doubles and are cast to int.
 */
package com.dianping.picassocommonmodules.views.gridview;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.Decoding;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;
import com.meituan.android.paladin.b;

public class CircleLayoutModel implements Decoding {

    static {
        b.a("2900086456407788605e7be93eb5ddcb");
    }

    public final static DecodingFactory<CircleLayoutModel> PICASSO_DECODER = new DecodingFactory<CircleLayoutModel>() {
        @Override
        public CircleLayoutModel[] createArray(int size) {
            return new CircleLayoutModel[size];
        }

        @Override
        public CircleLayoutModel createInstance() {
            return new CircleLayoutModel();
        }
    };


    public int radius;
    public int startAngle;
    public int endAngle;
    public int numberOfVisiableItems;
    public boolean rotateItem;


    @Override
    public void decode(Unarchived unarchived) throws ArchiveException {
        while (true) {
            // Reads member hashes until one is 0 or negative, which ends the object. A hash that
            // matches no case reads nothing in this method.
            int h = unarchived.readMemberHash16();
            if (h <= 0) {
                break;
            }
            switch (h) {
                case 27794:
                    // The cast truncates toward zero, so 12.9 becomes 12 and -2.5 becomes -2.
                    radius = (int) unarchived.readDouble();
                    break;
                case 12689:
                    startAngle = (int) unarchived.readDouble();
                    break;
                case 20664:
                    endAngle = (int) unarchived.readDouble();
                    break;
                case 35133:
                    numberOfVisiableItems = (int) unarchived.readDouble();
                    break;
                case 42766:
                    rotateItem = unarchived.readBoolean();
                    break;
            }
        }
    }
}
