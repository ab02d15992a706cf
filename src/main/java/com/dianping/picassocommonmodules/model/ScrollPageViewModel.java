/*
 * Model for a paged scroll view. It holds the child page models, the paging options (start index,
 * bounce, direction, scroll lock, auto play with its interval, circular scrolling) and the
 * position, size and colors of the page dots. Decoding fills these from member hashes and hands
 * every other hash to the base class. switchModel builds ScrollPageViewParams for the dot colors
 * and passes the dot frame through dip2px into a FrameLayout.LayoutParams. transformComponent
 * swaps in an incoming model for the page with the same component id.
 */
package com.dianping.picassocommonmodules.model;

import android.widget.FrameLayout;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;
import com.dianping.picasso.PicassoEnvironment;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picassocommonmodules.widget.PCSSrollPageViewAdapter;
import com.dianping.picassocontroller.annotation.PCSIgnored;
import com.google.gson.annotations.Expose;
import com.meituan.android.paladin.b;

public class ScrollPageViewModel extends PicassoModel {

    static {
        b.a("8ed7000c43e446e4dca929d320869e80");
    }

    public static final DecodingFactory<ScrollPageViewModel> PICASSO_DECODER = new DecodingFactory<ScrollPageViewModel>() {
        @Override
        public ScrollPageViewModel[] createArray(int count) {
            return new ScrollPageViewModel[count];
        }

        @Override
        public ScrollPageViewModel createInstance() {
            return new ScrollPageViewModel();
        }
    };

    @Expose
    public PicassoModel[] pageViews;
    @Expose
    public boolean bounces = true;
    @Expose
    public int pageIndex;
    @Expose
    public int pageControlX;
    @Expose
    public int pageControlY;
    @Expose
    public int pageControlWidth;
    @Expose
    public int pageControlHeight;
    @Expose
    public String dotColorNormal;
    @Expose
    public String dotColorSelected;
    @Expose
    public boolean showPageControl;
    @Expose
    public int direction;
    @Expose
    public boolean disableScroll;
    @Expose
    public boolean autoPlay;
    @Expose
    public int autoPlayTimeInteval;
    /**
     * 是否无限循环
     */
    @Expose
    public boolean circularScrollEnable;
    /**
     * Not exposed and not decoded; switchModel derives it from the pageControl fields.
     */
    public FrameLayout.LayoutParams dotLayoutParams;

    /**
     * Marked ignored and not filled by decoding.
     */
    @PCSIgnored
    public PCSSrollPageViewAdapter adapter;

    @Override
    protected void readExtraProperty(int memberHash, Unarchived unarchive) throws ArchiveException {
        switch (memberHash){
            case (2335):{
                // Children are decoded with the base model's factory.
                pageViews = unarchive.readArray(PicassoModel.PICASSO_DECODER);
                break;
            }
            // Numbers arrive as doubles and are cast to int, truncating toward zero; for example
            // an index of 1.7 becomes 1.
            case (6019):{
                pageIndex = (int) unarchive.readDouble();
                break;
            }
            case (56043):{
                bounces = unarchive.readBoolean();
                break;
            }
            case (3658):{
                pageControlX = (int) unarchive.readDouble();
                break;
            }
            case (3659):{
                pageControlY = (int) unarchive.readDouble();
                break;
            }
            case (664):{
                pageControlWidth = (int) unarchive.readDouble();
                break;
            }
            case (22165):{
                pageControlHeight = (int) unarchive.readDouble();
                break;
            }
            case (44321):{
                dotColorNormal = unarchive.readString();
                break;
            }
            case (48213):{
                dotColorSelected = unarchive.readString();
                break;
            }
            case (26769):{
                showPageControl = unarchive.readBoolean();
                break;
            }
            case (1919):{
                direction = (int) unarchive.readDouble();
                break;
            }
            case (10197):{
                disableScroll = unarchive.readBoolean();
                break;
            }
            case (28035):{
                autoPlay = unarchive.readBoolean();
                break;
            }
            case (26619):{
                autoPlayTimeInteval = (int) unarchive.readDouble();
                break;
            }
            case (20207):{
                circularScrollEnable = unarchive.readBoolean();
                break;
            }
            default:{
                super.readExtraProperty(memberHash, unarchive);
                break;
            }
        }
    }

    @Override
    public void switchModel() {
        // A new params object is created on every switch and filled from this model's current
        // values.
        viewParams = new ScrollPageViewParams();
        ((ScrollPageViewParams)viewParams).switchModel(this);

        // Rebuilt on each switch from the current pageControlWidth and pageControlHeight, each
        // passed through dip2px with the global context.
        dotLayoutParams = new FrameLayout.LayoutParams(
                PicassoUtils.dip2px(PicassoEnvironment.globalContext, pageControlWidth),
                PicassoUtils.dip2px(PicassoEnvironment.globalContext, pageControlHeight));
        // Only the left and top margins are set, from pageControlX and pageControlY; the right and
        // bottom margins stay zero.
        dotLayoutParams.setMargins(
                PicassoUtils.dip2px(PicassoEnvironment.globalContext, pageControlX),
                PicassoUtils.dip2px(PicassoEnvironment.globalContext, pageControlY),
                0,
                0);
    }

    @Override
    public boolean transformComponent(PicassoModel model) {
        // Nothing is replaced for a null model, a model whose isNull is true, or a view with no
        // pages; false tells the caller the model did not belong here.
        if(model == null || model.isNull() || pageViews == null){
            return false;
        }

        // Pages are scanned in order, and only the first one whose component id matches is
        // replaced before returning true; for pages A, B, C and a model matching B, index 1 gets
        // the new model.
        for (int i = 0; i < pageViews.length; i++) {
            if (model.equalComponentId(pageViews[i])) {
                pageViews[i] = model;
                return true;
            }
        }

        return false;
    }
}
