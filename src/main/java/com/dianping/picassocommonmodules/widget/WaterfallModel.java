/*
 * Holds the decoded settings of a waterfall list: child models, optional loading and refresh
 * views, column and spacing layout, scroll targets, initial position and refresh state.
 * readExtraProperty maps each member key from the archive to one field, casting numbers read as
 * doubles to int, and hands unknown keys to PicassoModel. Fields absent from the archive keep the
 * defaults declared here. transformComponent later swaps in an updated child model whose component
 * id matches one already held.
 */
package com.dianping.picassocommonmodules.widget;

import android.support.annotation.Keep;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picassocontroller.annotation.PCSIgnored;
import com.meituan.android.paladin.b;

public class WaterfallModel extends PicassoModel {
    static {
        b.a("d90b24b6640d8ad88f9f28b8e57d6665");
    }

    public static final DecodingFactory<WaterfallModel> PICASSO_DECODER = new DecodingFactory<WaterfallModel>() {

        @Override
        public WaterfallModel[] createArray(int size) {
            return new WaterfallModel[size];
        }

        @Override
        public WaterfallModel createInstance() {
            return new WaterfallModel();
        }
    };

    public PicassoModel[] items;

    public PicassoModel loadingView;

    public PicassoModel refreshView;

    /**
     * Defaults to a single column when the archive carries no column count.
     */
    public int columnCount = 1;

    public int rowSpacing;

    public int columnSpacing;

    public int orientation = 1;

    /**
     * Boxed so it stays null unless its member key is read, which tells a missing target apart
     * from an offset of 0; toOffsetY works the same way.
     */
    public Integer toOffsetX;

    public Integer toOffsetY;

    public int columnMargin;

    public String indexColor;

    public String[] indexTitles;

    public int batchCount = 15;

    /**
     * Both initIndex and initItem default to -1 when not decoded.
     */
    public int initIndex = -1;

    public int initItem = -1;

    public String refreshStatus;

    //默认关闭
    public boolean animationToIndexPath = false;

    //默认关闭
    public boolean animationToOffset = false;

    public float offset;

    /**
     * PCSIgnored keeps ReflectiveDecoder from mapping this field, and readExtraProperty below
     * never sets it either.
     */
    @PCSIgnored
    @Keep
    public PCSWaterfallAdapter adapter;

    public int itemCount;

    /**
     * Set only by the item-count member, always as a one-element array.
     */
    public int[] sectionItemCounts;

    public boolean scrollEnable = true;

    /**
     * Each case reads one value of the type its field needs; numbers arrive as doubles and the int
     * cast truncates toward zero, so 2.9 becomes 2 and -2.9 becomes -2.
     */
    @Override
    @Keep
    protected void readExtraProperty(int member, Unarchived unarchived) throws ArchiveException {
        switch (member) {
            case 13145:
                this.columnCount = (int) unarchived.readDouble();
                break;
            case 55561:
                this.rowSpacing = (int) unarchived.readDouble();
                break;
            case 23565:
                this.columnSpacing = (int) unarchived.readDouble();
                break;
            case 59328:
                this.items = unarchived.readArray(PicassoModel.PICASSO_DECODER);
                break;
            case 37377:
                this.loadingView = unarchived.readObject(PicassoModel.PICASSO_DECODER);
                break;
            case 23584:
                this.refreshView = unarchived.readObject(PicassoModel.PICASSO_DECODER);
                break;
            case 55740:
                // itemCount ends up one more than the decoded count while the single section keeps
                // the decoded count: reading 10 gives itemCount 11 and sectionItemCounts {10}.
                this.itemCount = (int) unarchived.readDouble() + 1;
                this.sectionItemCounts = new int[1];
                this.sectionItemCounts[0] = this.itemCount - 1;
                break;
            case 34602:
                this.toOffsetX = (int) unarchived.readDouble();
                break;
            case 34603:
                this.toOffsetY = (int) unarchived.readDouble();
                break;
            case 60080:
                this.scrollEnable = unarchived.readBoolean();
                break;
            case 65013:
                this.batchCount = (int) unarchived.readDouble();
                break;
            case 19523:
                this.initItem = (int) unarchived.readDouble();
                break;
            case 32162:
                this.initIndex = (int) unarchived.readDouble();
                break;
            case 32429:
                this.refreshStatus = unarchived.readString();
                break;
            case 26040:
                this.animationToIndexPath = unarchived.readBoolean();
                break;
            case 4754:
                this.animationToOffset = unarchived.readBoolean();
                break;
            case 60580:
                this.columnMargin = (int)unarchived.readDouble();
                break;
            // Keys not listed above are left to PicassoModel.readExtraProperty.
            default:
                super.readExtraProperty(member, unarchived);
        }
    }

    /**
     * Replaces the first child whose component id matches the given model, checking loadingView,
     * then refreshView, then items in index order, and returns true once one is replaced; a null
     * or null-flagged model, or no match, returns false and changes nothing.
     */
    @Override
    public boolean transformComponent(PicassoModel component) {
        if (component == null || component.isNull()) {
            return false;
        }
        if (component.equalComponentId(this.loadingView)) {
            this.loadingView = component;
            return true;
        } else if (component.equalComponentId(this.refreshView)) {
            this.refreshView = component;
            return true;
        } else if (this.items != null) {
            for (int idx = 0; idx < this.items.length; idx++) {
                if (component.equalComponentId(this.items[idx])) {
                    this.items[idx] = component;
                    return true;
                }
            }
            return false;
        }
        return false;
    }
}
