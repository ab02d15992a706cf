/*
 * Binds a ScrollPageViewModel decoded from Picasso data to a MerchantLazyViewPager. createView
 * builds the pager. updateView copies the paging, autoplay and dot settings and the page
 * sub-models onto it, and getSubModels exposes those same pages as children. An updating flag on
 * the pager lets the onPageChanged listener from bindAction skip page changes that the update
 * itself causes.
 */
package com.dianping.base;

import android.content.Context;

import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.creator.BaseViewWrapper;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picassocommonmodules.model.ScrollPageViewModel;
import com.dianping.picassocommonmodules.model.ScrollPageViewParams;
import com.dianping.picassocommonmodules.widget.LazyViewPager;
import com.meituan.android.paladin.b;

public class MerchantScrollPageViewWrapper extends BaseViewWrapper<MerchantLazyViewPager, ScrollPageViewModel> {

    static {
        b.a("4c273645f1480d709fdc990ce963c5bf");
    }

    @Override
    public MerchantLazyViewPager createView(Context context) {
        return new MerchantLazyViewPager(context);
    }

    @Override
    public void updateView(MerchantLazyViewPager pager, PicassoView picassoView, ScrollPageViewModel picassoModel, ScrollPageViewModel picassoModel2) {
        // The flag is raised only when a second model is passed; with null it stays false, so page
        // changes during this update still reach the script.
        pager.setUpdating(picassoModel2 != null);

        // The view params must be ScrollPageViewParams or this cast throws; they supply the two
        // dot colors.
        final ScrollPageViewParams params = (ScrollPageViewParams) picassoModel.getViewParams();

        pager.setDirection(picassoModel.direction);   // 设置循环方向
        pager.setShowPageControl(picassoModel.showPageControl);   // 是否展示指示条
        pager.setAutoPlay(picassoModel.autoPlay);  // 是否自动播放
        pager.setAutoPlayTimeInteval(picassoModel.autoPlayTimeInteval);  // 播放间隔时间
        pager.setDotNormalColor(params.dotColorNormalColor);
        pager.setDotPressedColor(params.dotColorSelectedColor);
        // Custom dot placement is applied only when the model allows frame setting and supplies
        // params; otherwise setDotLayoutParams is not called.
        if (picassoModel.enableSetPCFrame() && picassoModel.dotLayoutParams != null) {
            pager.setDotLayoutParams(picassoModel.dotLayoutParams);
        }

        pager.setPagerViews(picassoModel.pageViews, picassoModel.circularScrollEnable,
                picassoView, picassoModel.pageIndex);    // 子模块数据
        pager.setDisableScroll(picassoModel.disableScroll);   // 是否禁止手动滑动

        // Cleared after the pages are set, so later user swipes are reported again.
        pager.setUpdating(false);
    }

    @Override
    public DecodingFactory<ScrollPageViewModel> getDecodingFactory() {
        return ScrollPageViewModel.PICASSO_DECODER;
    }

    @Override
    protected boolean bindAction(final MerchantLazyViewPager pager, final ScrollPageViewModel picassoModel, final String action) {
        if ("onPageChanged".equals(action)) {
            pager.setOnPageChangedListener(new LazyViewPager.OnPageChangedListener() {
                @Override
                public void onChanged(int pageIndex) {
                    if (!pager.isUpdating()) {
                        // Sends the new index to the script handler for this action as a pageIndex
                        // field.
                        callAction(picassoModel, action, new JSONBuilder().put("pageIndex", pageIndex).toJSONObject());
                    }
                }
            });
            return true;
        }
        // Other action names fall through to the base wrapper.
        return super.bindAction(pager, picassoModel, action);
    }

    @Override
    protected void unbindActions(MerchantLazyViewPager pager, ScrollPageViewModel picassoModel) {
        pager.setOnPageChangedListener(null);
        super.unbindActions(pager, picassoModel);
    }

    @Override
    public PicassoModel[] getSubModels(ScrollPageViewModel picassoModel) {
        return picassoModel.pageViews;
    }
}
