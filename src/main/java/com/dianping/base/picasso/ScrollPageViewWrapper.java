/*
 * Binds a ScrollPageViewModel to a LazyViewPager. createView builds the pager, and updateView
 * looks up the PicassoViewController host by hostId and registers the view under its viewId. It
 * then reuses or creates the PCSSrollPageViewAdapter and copies the model's paging, dot and
 * scrolling settings onto the pager. While updateView runs, the pager is flagged as updating, and
 * the page-change, end-dragging and click listeners installed by bindAction drop their events
 * during that window. Scroll listeners are also recorded in the view params so unbindActions can
 * detach them from the inner RecyclerView.
 */
package com.dianping.base.picasso;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.creator.BaseViewWrapper;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picasso.view.command.BaseViewCommandModel;
import com.dianping.picasso.view.command.CommandViewInterface;
import com.dianping.picassocommonmodules.model.ScrollPageViewCommandModel;
import com.dianping.picassocommonmodules.model.ScrollPageViewModel;
import com.dianping.picassocommonmodules.model.ScrollPageViewParams;
import com.dianping.picassocommonmodules.widget.LazyViewPager;
import com.dianping.picassocommonmodules.widget.PCSSrollPageViewAdapter;
import com.dianping.picassocontroller.vc.PicassoHost;
import com.dianping.picassocontroller.vc.PicassoHostRegistry;
import com.dianping.picassocontroller.vc.PicassoViewController;
import com.meituan.android.paladin.b;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 自定义的Wrapper，有些逻辑需要定制实现。
 */
public class ScrollPageViewWrapper extends BaseViewWrapper<LazyViewPager, ScrollPageViewModel> implements CommandViewInterface {

  static {
    b.a("310e041030b11219379f487f4dfe7ad7");
  }

  @Override
  public LazyViewPager createView(Context context) {
    return new LazyViewPager(context);
  }

  @Override
  public void updateView(LazyViewPager v, final PicassoView view, final ScrollPageViewModel picassoModel, ScrollPageViewModel prev) {
    // The updating flag is set only when a previous model exists, meaning a re-render rather than
    // a first bind; listeners check it to suppress callbacks triggered by the settings applied
    // below.
    v.setUpdating(prev != null);
    PicassoHost host = PicassoHostRegistry.getHost(picassoModel.hostId);
    // Without a PicassoViewController there is nowhere to register the view or build page content,
    // so no model settings are applied.
    if (host == null || !(host instanceof PicassoViewController)) {
      Log.e("ScrollPageViewWrapper", "Cannot find host");
      // The flag is cleared before bailing out so that later user events are not silently
      // swallowed.
      v.setUpdating(false);
      return;
    }
    /*
     清掉被复用的子view缓存，复用的子view属性值可能已过期。
     */
    v.getCachedItems().clear();
    final PicassoViewController pcsHost = (PicassoViewController) host;
    pcsHost.addView(v, picassoModel.viewId);
    // On a re-render with an adapter already attached, the adapter is reused and given both the
    // new and previous model. The count-change flag is true only when both arrays exist and their
    // lengths differ: 3 pages to 4 gives true, while a missing previous array gives false.
    if (prev != null && v.getAdapter() != null) {
      if (picassoModel.pageViews != null && prev.pageViews != null && picassoModel.pageViews.length != prev.pageViews.length) {
        v.setItemCountChanged(true);
      } else {
        v.setItemCountChanged(false);
      }
      picassoModel.adapter = (PCSSrollPageViewAdapter) v.getAdapter();
      picassoModel.adapter.setPcsHost(pcsHost);
      picassoModel.adapter.setPcsView(view);
      // The filled flag is recomputed on every update because the pager width, page widths or
      // pageIndex may have changed.
      picassoModel.adapter.setIsFilled(isViewPagerFilled(picassoModel));
      picassoModel.adapter.updateModel(picassoModel,prev);
    } else {
      // On a first bind, any non-empty pageViews counts as a count change: 3 pages gives true,
      // while an empty or null array gives false.
      if (picassoModel.pageViews != null && picassoModel.pageViews.length != 0) {
        v.setItemCountChanged(true);
      } else {
        v.setItemCountChanged(false);
      }
      picassoModel.adapter = new PCSSrollPageViewAdapter(pcsHost, view, picassoModel);
      picassoModel.adapter.setIsFilled(isViewPagerFilled(picassoModel));
      // setIsFilled runs before setAdapter, so the flag is already in place when the adapter is
      // attached.
      v.setAdapter(picassoModel.adapter);
    }
    // The view params are cast to ScrollPageViewParams; the dot colors come from there rather than
    // from the model.
    ScrollPageViewParams params = (ScrollPageViewParams) picassoModel.getViewParams();
    v.setDirection(picassoModel.direction);
    v.setShowPageControl(picassoModel.showPageControl);
    v.setAutoPlayTimeInteval(picassoModel.autoPlayTimeInteval);
    v.setDotNormalColor(params.dotColorNormalColor);
    v.setDotPressedColor(params.dotColorSelectedColor);
    // Dot layout params are applied only when the model allows setting the page-control frame and
    // actually supplies them.
    if (picassoModel.enableSetPCFrame() && null != picassoModel.dotLayoutParams) {
      v.setDotLayoutParams(picassoModel.dotLayoutParams);
    }

    v.setCircularScrollEnable(picassoModel.circularScrollEnable);
    v.setBounce(picassoModel.bounces);
    v.setAutoPlay(picassoModel.autoPlay);
    v.setDisableScroll(picassoModel.disableScroll);
    // A missing pageViews array counts as zero pages.
    v.setPageIndex(picassoModel.pageIndex, picassoModel.pageViews == null ? 0 : picassoModel.pageViews.length);
    // The flag is cleared last, after setPageIndex, so the page move caused by this update is not
    // reported to script as a user event.
    v.setUpdating(false);
  }

  @Override
  public DecodingFactory getDecodingFactory() {
    return ScrollPageViewModel.PICASSO_DECODER;
  }

  @Override
  public DecodingFactory getCommandViewDecodingFactory() {
    return ScrollPageViewCommandModel.PICASSO_DECODER;
  }

  /*
   跳转到指令指定的page，仅在非自动播放、非循环滑动时生效。
  */
  @Override
  public void handleCommandView(View innerView, @NonNull BaseViewCommandModel commandModel, @NonNull PicassoModel model) {
    // After base handling, the method acts only when both the command and the model are
    // scroll-page types.
    super.handleCommandView(innerView, commandModel, model);
    if (!(commandModel instanceof ScrollPageViewCommandModel) || !(model instanceof ScrollPageViewModel)) {
      return;
    }
    ScrollPageViewCommandModel command = (ScrollPageViewCommandModel) commandModel;
    ScrollPageViewModel modelUI = (ScrollPageViewModel) model;
    // A command without pageIndexModel does nothing here.
    if (command.pageIndexModel != null && !modelUI.autoPlay && !modelUI.circularScrollEnable) {
      int pageIndex = command.pageIndexModel.pageIndex;
      // A missing or false animate jumps directly; only an explicit true smooth-scrolls. For
      // example, pageIndex 2 with animate true scrolls the inner list to position 3.
      if (!(command.pageIndexModel.animate != null && command.pageIndexModel.animate.booleanValue()))
        ((LazyViewPager) innerView).setPageIndex(pageIndex, modelUI.pageViews == null ? 0 : modelUI.pageViews.length);
      else {
        /*
         内部列表的位置比page索引多1
        */
        ((LazyViewPager) innerView).getInnerView().smoothScrollToPosition(pageIndex + 1);
      }
      // The index is written back to the model so the next updateView's setPageIndex keeps the
      // commanded page instead of reverting it.
      modelUI.pageIndex = pageIndex;
    }
  }
  
  @Override
  protected boolean bindAction(final LazyViewPager v, final ScrollPageViewModel picassoModel, final String action) {
    // Each recognised action installs its listener on the pager; unrecognised actions fall through
    // to the base wrapper.
    if ("onPageChanged".equals(action)) {
      v.setOnPageChangedListener(new LazyViewPager.OnPageChangedListener() {
        @Override
        public void onChanged(int pageIndex) {
          // Page changes during updateView are driven by the model, not the user, so they are not
          // reported.
          if (v.isUpdating()) {
            return;
          }
          callAction(picassoModel, action, new JSONBuilder().put("pageIndex", pageIndex).toJSONObject());
        }
      });
      return true;
    } else if ("onScroll".equals(action)) {
      RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
          super.onScrolled(recyclerView, dx, dy);
          JSONObject inputJson = new JSONObject();
          try {
            /*
            offset减去当前吸附page的尺寸
             */
            int offsetX = recyclerView.computeHorizontalScrollOffset();
            int offsetY = recyclerView.computeVerticalScrollOffset();
           // findSnapView needs the layout manager, which is assumed to be a LinearLayoutManager.
           LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
           if (null != v && null != v.getSnapHelper()) {
             View currentView = v.getSnapHelper().findSnapView(layoutManager);
             // If no snapped view is found, the raw offsets are sent unchanged. Any orientation
             // other than HORIZONTAL adjusts y, and a null model adjusts x. For example, a
             // horizontal offset of 2160 px with a 1080 px page leaves 1080 px before the dip
             // conversion.
             if (null != currentView) {
               if (null != picassoModel && picassoModel.orientation != LinearLayoutManager.HORIZONTAL) {
                 offsetY -= currentView.getMeasuredHeight();
               }
               else {
                 offsetX -= currentView.getMeasuredWidth();
               }
             }
           }
            inputJson.put("x", PicassoUtils.px2dip(recyclerView.getContext(), offsetX));
            inputJson.put("y", PicassoUtils.px2dip(recyclerView.getContext(), offsetY));
          } catch (JSONException e) {
            e.printStackTrace();
          } finally {
            // callAction sits in finally, so script receives the event even if a JSON put fails,
            // possibly with some keys missing.
            callAction(picassoModel, action, inputJson);
          }
        }
      };
      // The listener is added to the inner RecyclerView and also recorded in the params list.
      // Without that record, unbindActions could not remove it, and repeated binds would stack
      // listeners.
      v.getInnerView().addOnScrollListener(onScrollListener);
      ((ScrollPageViewParams) picassoModel.getViewParams()).onScrollListeners.add(onScrollListener);
      return true;
    } else if ("onPageEndDragging".equals(action)) {
      v.setOnPageEndDraggingListener(new LazyViewPager.OnPageEndDraggingListener() {
        @Override
        public void onEndDragging(int pageIndex) {
          if (v.isUpdating()) {
            return;
          }
          callAction(picassoModel, action, new JSONBuilder().put("pageIndex", pageIndex).toJSONObject());
        }
      });
    } else if ("click".equals(action)) {
      v.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (v.isUpdating()) {
            return;
          }
          callAction(picassoModel, action, new JSONBuilder().toJSONObject());
        }
      });
      return true;
    }
    // Standard actions not handled above are left to the base wrapper.
    return super.bindAction(v, picassoModel, action);
  }

  @Override
  protected void unbindActions(LazyViewPager v, ScrollPageViewModel picassoModel) {
    // Pager-level listeners are simply replaced with null. Scroll listeners are removed one by one
    // because the inner RecyclerView can hold several, and the list is then emptied so a later
    // unbind does not remove them again.
    v.setOnPageChangedListener(null);
    v.setOnPageEndDraggingListener(null);
    v.setOnClickListener(null);
    // With a null model, only the pager-level listeners are cleared.
    if (null != picassoModel) {
      List<RecyclerView.OnScrollListener> onScrollListeners = ((ScrollPageViewParams) picassoModel.getViewParams()).onScrollListeners;
      for (RecyclerView.OnScrollListener onScrollListener : onScrollListeners) {
        v.getInnerView().removeOnScrollListener(onScrollListener);
      }
      onScrollListeners.clear();
    }
    super.unbindActions(v, picassoModel);
  }

  @Override
  public PicassoModel[] getSubModels(ScrollPageViewModel model) {
    // Each pageViews entry is reported as a child model of the pager; the array may be null.
    return model.pageViews;
  }

  /**
   * Returns false only when the current page is narrower than the pager: a pager width of 375 and
   * a page width of 300 gives 75 > 0, so false. Equal or wider pages, a null model or pageViews,
   * and an out-of-range pageIndex all return true.
   */
  private boolean isViewPagerFilled(ScrollPageViewModel picassoModel)
  {
      if (null != picassoModel && null != picassoModel.pageViews) {
          int index = picassoModel.pageIndex;
          if (index >= 0 && index < picassoModel.pageViews.length) {
              return picassoModel.getViewParams().width - picassoModel.pageViews[index].getViewParams().width > 0 ? false : true;
          }
      }
      return true;
  }
}
