/*
 * Decodes the settings of a flow or grid layout from a Picasso archive: row and column spacing,
 * span count, scroll direction and edge insets. The insets form a nested object read by
 * EdgeInsetsModel's own decoder. Both classes use the same loop: read member hashes until one is 0
 * or negative, and store each known member. Members that never appear keep their Java defaults: 0
 * for the numbers and null for scrollDirection and edgeInsets.
 */
package com.dianping.picassocommonmodules.views.gridview;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.Decoding;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;
import com.meituan.android.paladin.b;

public class FlowLayoutModel implements Decoding {

    static {
        b.a("a1690692cba13accaa5663ade6c0e2a7");
    }

    public final static DecodingFactory<FlowLayoutModel> PICASSO_DECODER = new DecodingFactory<FlowLayoutModel>() {
        @Override
        public FlowLayoutModel[] createArray(int size) {
            return new FlowLayoutModel[size];
        }

        @Override
        public FlowLayoutModel createInstance() {
            return new FlowLayoutModel();
        }
    };

    public int columnSpacing;
    public int rowSpacing;
    public int spanCount;
    public String scrollDirection;
    public EdgeInsetsModel edgeInsets;

    @Override
    public void decode(Unarchived unarchived) throws ArchiveException {
        while (true) {
            int h = unarchived.readMemberHash16();
            if (h <= 0) {
                break;
            }
            switch (h) {
                case 55561:
                    // Doubles are cast to int, dropping any fraction: 8.75 becomes 8.
                    rowSpacing = (int) unarchived.readDouble();
                    break;
                case 23565:
                    columnSpacing = (int) unarchived.readDouble();
                    break;
                case 26597:
                    spanCount = (int) unarchived.readDouble();
                    break;
                case 38706:
                    scrollDirection = unarchived.readString();
                    break;
                case 6931:
                    // Read through the nested decoder, so the insets object follows the same
                    // hash-terminated loop.
                    edgeInsets = unarchived.readObject(EdgeInsetsModel.PICASSO_DECODER);
                    break;
            }
        }
    }

    /**
     * Holds left, right, top and bottom insets, each cast from a double to int.
     */
    public static class EdgeInsetsModel implements Decoding {

        public final static DecodingFactory<EdgeInsetsModel> PICASSO_DECODER = new DecodingFactory<EdgeInsetsModel>() {
            @Override
            public EdgeInsetsModel[] createArray(int size) {
                return new EdgeInsetsModel[size];
            }

            @Override
            public EdgeInsetsModel createInstance() {
                return new EdgeInsetsModel();
            }
        };

        public int left;
        public int right;
        public int top;
        public int bottom;

        @Override
        public void decode(Unarchived unarchived) throws ArchiveException {
            // Stops at the first hash that is 0 or negative; unmatched hashes read no value here.
            while (true) {
                int h = unarchived.readMemberHash16();
                if (h <= 0) {
                    break;
                }
                switch (h) {
                    case 40967:
                        left = (int) unarchived.readDouble();
                        break;
                    case 49692:
                        right = (int) unarchived.readDouble();
                        break;
                    case 49493:
                        top = (int) unarchived.readDouble();
                        break;
                    case 39467:
                        bottom = (int) unarchived.readDouble();
                        break;
                }
            }
        }
    }
}
