/*
 * Holds the decoded state of a grid-style list component: the layout type with its flow or circle
 * configuration, sections of items, optional loading, refresh and load-more views, refresh status
 * and initial content offsets. readExtraProperty fills these fields from an Unarchived stream by
 * numeric property id and passes unknown ids to PicassoModel, while PICASSO_DECODER supplies
 * instances and arrays for that decoding. The layout helpers read layoutType and the flow config.
 * transformComponent swaps one child model in place when a model with the same component id
 * arrives.
 */
package com.dianping.picassocommonmodules.views.gridview;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picassocontroller.annotation.PCSIgnored;
import com.meituan.android.paladin.b;

/**
 * Description: model
 */

public class GridViewModel extends PicassoModel {


    public String layoutType;
    public FlowLayoutModel flowLayoutConfig;
    public CircleLayoutModel circleLayoutConfig;


    public GridSectionModel[] sections;

    public PicassoModel loadingView;

    public PicassoModel refreshView;

    public PicassoModel loadingMoreView;

    public String refreshStatus;

    /**
     * Stays at Float.MIN_VALUE unless a non-empty, parseable string is decoded. That value is the
     * smallest positive float, not a negative number. contentOffsetY follows the same rule.
     */
    public float contentOffsetX = Float.MIN_VALUE;

    public float contentOffsetY = Float.MIN_VALUE;

    @Override
    @Keep
    protected void readExtraProperty(int propertyId, Unarchived unarchived) throws ArchiveException {
        // Each case reads exactly one value for its id. The default branch hands the id to
        // PicassoModel so base properties still decode.
        switch (propertyId) {
            case 33014:
                loadingMoreView = unarchived.readObject(PicassoModel.PICASSO_DECODER);
                break;

            case 58124:
                // The target field depends on layoutType at the moment this id is read. If the
                // layout-type string has not been decoded yet, isFlowLayout() is false and the
                // config lands in circleLayoutConfig.
                if (isFlowLayout()) {
                    this.flowLayoutConfig = unarchived.readObject(FlowLayoutModel.PICASSO_DECODER);
                } else {
                    this.circleLayoutConfig = unarchived.readObject(CircleLayoutModel.PICASSO_DECODER);
                }
                break;
            case 37377:
                this.loadingView = unarchived.readObject(PicassoModel.PICASSO_DECODER);
                break;

            case 23584:
                this.refreshView = unarchived.readObject(PicassoModel.PICASSO_DECODER);
                break;


            case 18284: {
                String v = unarchived.readString();
                // An empty string leaves the field unchanged. "12.5" sets 12.5f. "abc" makes
                // Float.valueOf throw, the exception is swallowed, and the field keeps its
                // previous value.
                if (!TextUtils.isEmpty(v)) {
                    try {
                        this.contentOffsetX = Float.valueOf(v);
                    } catch (Exception e) {
                        // malformed offset is ignored
                    }

                }
            }
            break;

            case 18285: {
                String v = unarchived.readString();

                if (!TextUtils.isEmpty(v)) {
                    try {
                        this.contentOffsetY = Float.valueOf(v);
                    } catch (Exception e) {
                        // malformed offset is ignored
                    }
                }
            }
            break;

            case 24110:
                this.sections = unarchived.readArray(GridSectionModel.PICASSO_DECODER);
                break;
            case 22916:
                layoutType = unarchived.readString();
                break;
            case 32429:
                this.refreshStatus = unarchived.readString();
                break;

            default:
                super.readExtraProperty(propertyId, unarchived);
                break;
        }
    }


    /**
     * Not decoded from the stream. The wrapper's updateView assigns it, either a new adapter or
     * the one already on the view.
     */
    @Keep
    @PCSIgnored
    public PicassoGridViewAdapter adapter;

    static {
        b.a("3d8fba26b6f8e8b68ea54cdfe59d07c0");
    }

    public static final DecodingFactory<GridViewModel> PICASSO_DECODER = new DecodingFactory<GridViewModel>() {
        @Override
        public GridViewModel[] createArray(int size) {
            return new GridViewModel[size];
        }

        @Override
        public GridViewModel createInstance() {
            return new GridViewModel();
        }
    };

    public boolean isFlowLayout() {
        return "flow".equals(layoutType);
    }

    /**
     * True only for layoutType "flow" with a scrollDirection of exactly "vertical".
     * flowLayoutConfig is read only after the flow check passes, because && short-circuits.
     */
    public boolean isVerticalFlowLayout() {
        return isFlowLayout() && "vertical".equals(flowLayoutConfig.scrollDirection);
    }

    public boolean isHorizontalFlowLayout() {
        return isFlowLayout() && "horizontal".equals(flowLayoutConfig.scrollDirection);
    }

    public boolean isCircleLayout() {
        return "circleMenu".equals(layoutType);
    }


    /**
     * Replaces the first child whose component id matches newModel and returns true. The search
     * order is loadingView, refreshView, loadingMoreView, then each non-null section's header,
     * footer and items in index order. It returns false for a null or null-flagged model, or when
     * nothing matches. For example, a match on section 1's second item writes sections[1].items[1]
     * and stops.
     */
    @Override
    public boolean transformComponent(PicassoModel newModel) {
        if (newModel == null || newModel.isNull()) {
            return false;
        }
        if (newModel.equalComponentId(loadingView)) {
            loadingView = newModel;
            return true;
        }
        if (newModel.equalComponentId(refreshView)) {
            refreshView = newModel;
            return true;
        }
        if (newModel.equalComponentId(loadingMoreView)) {
            loadingMoreView = newModel;
            return true;
        }
        if (sections != null) {

            for (int i = 0; i < sections.length; i++) {
                GridSectionModel section = sections[i];
                if (section == null) {
                    continue;
                }

                if (newModel.equalComponentId(section.header)) {
                    section.header = newModel;
                    return true;
                }

                if (newModel.equalComponentId(section.footer)) {
                    section.footer = newModel;
                    return true;
                }


                if (section.items != null) {
                    for (int index = 0; index < section.items.length; index++) {
                        if (newModel.equalComponentId(section.items[index])) {
                            section.items[index] = newModel;
                            return true;
                        }

                    }
                }
            }


        }
        return false;
    }

}
