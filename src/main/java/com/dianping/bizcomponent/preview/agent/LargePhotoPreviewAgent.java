/*
 * Runs a full-screen media preview page whose items and settings come from launch arguments, a
 * shared media group, or later white board updates. On create it builds the view cell, subscribes
 * to white board streams and touch callbacks, then reads parameters into one shared
 * PreviewFlipperViewModel that the cell renders. Slides, orientation changes and reaching either
 * end of the list are published back to the white board as index, extra info and post-back keys.
 * Back taps, header-back events and a tagged message all close the activity with the current
 * position, and onDestroy drops the three subscriptions.
 */
package com.dianping.bizcomponent.preview.agent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.dianping.agentsdk.agent.HoloAgent;
import com.dianping.agentsdk.framework.ModuleInterface;
import com.dianping.agentsdk.framework.SectionProvider;
import com.dianping.agentsdk.framework.WhiteBoard;
import com.dianping.agentsdk.framework.WhiteBoardProvider;
import com.dianping.bizcomponent.picasso.manager.MediaBatchVisionManager;
import com.dianping.bizcomponent.picasso.model.MediaBatchVisonViewModel;
import com.dianping.bizcomponent.picasso.utils.MediaBatchUtils;
import com.dianping.bizcomponent.preview.bean.LargePreviewConfigModel;
import com.dianping.bizcomponent.preview.cells.LargePhotoPreviewViewCell;
import com.dianping.bizcomponent.preview.widgets.LargePhotoPreviewView;
import com.dianping.bizcomponent.util.BizJsonUtil;
import com.dianping.bizcomponent.util.snackbar.BizSnackBarUtil;
import com.dianping.bizcomponent.widgets.videoview.bean.BizMixedMediaBean;
import com.dianping.bizcomponent.widgets.videoview.enums.BizMixedMediaType;
import com.google.gson.JsonSyntaxException;
import com.meituan.android.paladin.PaladinResources;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 纯大图预览页面
 */
public class LargePhotoPreviewAgent extends HoloAgent {

    /**
     * Created in onCreate before listeners are attached, so the listener setup and parameter
     * handling that follow can rely on it being non-null.
     */
    private LargePhotoPreviewViewCell viewCell;
    /**
     * Shared state for the whole page: param parsing, white board updates and the flipper
     * callbacks all read and write this one instance, and the cell receives it through setModel.
     */
    private LargePhotoPreviewView.PreviewFlipperViewModel model = new LargePhotoPreviewView.PreviewFlipperViewModel();
    /**
     * Message payload that the JOY_IMAGE_PREVIEW_BACK handler must receive before it closes the
     * page; any other string is ignored.
     */
    private final static String BACK_TAG = "image_preview_back";
    private final static String JOY_IMAGE_PREVIEW_BACK = "joy_image_preview_back";
    /**
     * Each subscription is kept so onDestroy can unsubscribe it; leaving one open would keep
     * delivering white board events to a destroyed agent.
     */
    private Subscription subscription;
    private Subscription backSubscription;
    private Subscription previewExtraSubscription;
    // 回传给外部的数据
    private Bundle postBackBundle = null;
    /**
     * Position the user is currently on, updated on every slide; unlike model.mCurrentPosition,
     * which reflects the last loaded data, this is what is reported back on exit and in onStop.
     */
    private int mCurrentPosition = 0;
    // 默认的loading
    private ProgressBar mProgressDialog = null;

    static {
        PaladinResources.register("6524e9543eaa5237b1949912647c8b04");
    }

    public LargePhotoPreviewAgent(Fragment fragment, ModuleInterface moduleInterface, WhiteBoardProvider wboard) {
        super(fragment, moduleInterface, wboard);
    }

    @Override
    public SectionProvider getSectionCellInterface() {
        return viewCell;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewCell = new LargePhotoPreviewViewCell(getContext());
        setViewCellListener();
        processParams();
    }

    private void setViewCellListener() {
        // Messages sent under JOY_IMAGE_PREVIEW_BACK reach MyHandler, which only closes the page
        // for the exact BACK_TAG string.
        getWhiteBoard().registerMessageHandler(JOY_IMAGE_PREVIEW_BACK, new MyHandler());
        subscription = getWhiteBoard().getObservable("viewUpdateInfo")
                .filter(new Func1() {
                    @Override
                    public Object call(Object bundleObj) {
                        // Only Bundles and Maps pass, so the subscriber below can dispatch to the
                        // matching viewUpdateInfo overload without a failing cast.
                        return bundleObj != null && (bundleObj instanceof Bundle || bundleObj instanceof Map);
                    }
                })
                .subscribe(new Action1() {
                    @Override
                    public void call(Object bundleObj) {
                        if (bundleObj instanceof Bundle) {
                            viewUpdateInfo((Bundle) bundleObj);
                        } else if (bundleObj instanceof Map) {
                            viewUpdateInfo((Map) bundleObj);
                        }
                    }
                });
        backSubscription = getWhiteBoard().getObservable("previewHeaderBack").filter(new Func1() {
            @Override
            public Object call(Object o) {
                // The cast below needs a Boolean; a false value passes the filter but does
                // nothing.
                return o != null && o instanceof Boolean;
            }
        }).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                if ((Boolean) o)
                    backHandler();
            }
        });

        previewExtraSubscription = getWhiteBoard().getObservable("previewExtraInfo").filter(new Func1() {
            @Override
            public Object call(Object o) {
                // The extra info may arrive as a parsed map or a raw string; both are stored as is
                // and later turned into text with toString or parsed again when the end of the
                // list is reached.
                return o != null && (o instanceof AbstractMap || o instanceof String);
            }
        }).subscribe(new Action1() {
            @Override
            public void call(Object previewExtra) {
                if (model == null)
                    model = new LargePhotoPreviewView.PreviewFlipperViewModel();
                model.previewExtra = previewExtra;
            }
        });

        viewCell.setOnImageClickListener(new LargePhotoPreviewView.OnImageClickListener() {
            @Override
            public void click(View view) {
                backHandler();
            }
        });

        viewCell.setOnLeftTopImgClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backHandler();
            }
        });
        viewCell.setOnSlideViewListener(new LargePhotoPreviewView.OnSlideViewListener() {
            @Override
            public void onslide(int position, BizMixedMediaBean media) {
                mCurrentPosition = position;
                // A slide always reports portrait mode; only the landscape listener below reports
                // true.
                slideToSendMessage(media, mCurrentPosition, false);
            }
        });

        viewCell.setOnLandscapeModeChangedListener(new LargePhotoPreviewView.OnLandscapeModeChangedListener() {
            @Override
            public void changed(int index, boolean isInLandscapeMode, int orientation) {
                // Passing no media means only the index and landscape flag are published; item
                // extra info is left as it was.
                slideToSendMessage(null, index, isInLandscapeMode);
            }
        });

        viewCell.setOnFlipperViewListener(new LargePhotoPreviewView.OnFlipperViewListener() {
            @Override
            public void onFlipperToEnd(final int flag) {
                // Posting to the main looper runs the end-of-list handling on the UI thread after
                // the current callback returns, since it may touch the loading view.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        slideToEndSendMessage(flag);
                    }
                });
            }
        });
    }

    /**
     * 通知外面执行了滑动到首尾媒体回调，并传递下一页数据用于显示
     */
    private void slideToEndSendMessage(int previewNextFlag) {
        // Shows the loading view only when the launch flag previewNextLoading allowed it; the next
        // viewUpdateInfo call hides it again.
        ctrlLoading(model.isShowLoading);
        if (postBackBundle == null)
            postBackBundle = new Bundle();
        // previewNextFlag 1 means the end of the list was reached; any other value is treated as
        // the start.
        postBackBundle.putInt("previewNextFlag", previewNextFlag);
        postBackBundle.putString("previewExtraInfo", model == null || model.previewExtra == null ? null : model.previewExtra.toString());
        postBackBundle.putInt("count", model == null || model.mixedModelList == null ? 0 : model.mixedModelList.size());
        Object previewInfo = null;
        // A string extra that parses as JSON is sent on as a map, e.g. "{\"page\":2}" becomes a
        // map holding page, while text that fails to parse is sent unchanged.
        if (model.previewExtra != null && model.previewExtra instanceof String) {
            try {
                previewInfo = BizJsonUtil.getInstance().fromJson(model.previewExtra.toString(), HashMap.class);
            } catch (Exception e) {
                previewInfo = model.previewExtra;
            }
        } else {
            previewInfo = model.previewExtra;
        }
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("previewNextFlag", previewNextFlag);
        hashMap.put("previewExtraInfo", model == null ? null : previewInfo);
        hashMap.put("count", model == null || model.mixedModelList == null ? 0 : model.mixedModelList.size());
        // 同时以HashMap形式回传
        getWhiteBoard().put("previewPostBackInfo", hashMap);
        getWhiteBoard().put("postBackInfo", postBackBundle);
        // Published last, after the post-back data is in place, so a listener reacting to the
        // callback key can already read previewPostBackInfo and postBackInfo.
        getWhiteBoard().put(previewNextFlag == 1 ? "slideToEndCallBack" : "slideToStartCallBack", (Object) null);
    }

    /**
     * Does nothing without a context; the ProgressBar is inflated once on first use and reused
     * afterwards.
     */
    private void ctrlLoading(boolean isShow) {
        if (getContext() == null)
            return;
        if (null == mProgressDialog)
            mProgressDialog = (ProgressBar) LayoutInflater.from(getContext()).inflate(PaladinResources.resolve(com.dianping.dppos.R.layout.biz_widget_preview_progressbar), null);
        if (isShow && !mProgressDialog.isShown())
            mProgressDialog.setVisibility(View.VISIBLE);
        else if (mProgressDialog.isShown())
            mProgressDialog.setVisibility(View.GONE);
    }

    /**
     * Used when new data arrives as a Bundle; an empty or missing list leaves the current model
     * untouched, though the loading view is still hidden first.
     */
    private void viewUpdateInfo(Bundle bundle) {
        // 获取结果后关闭loading
        ctrlLoading(false);
        if (bundle == null) {
            return;
        }
        List<BizMixedMediaBean> list = bundle.getParcelableArrayList("mixedList");
        if (list == null || list.size() < 1)
            return;
        if (model == null)
            model = new LargePhotoPreviewView.PreviewFlipperViewModel();
        // Refills the existing list object instead of replacing it, so anything holding that list
        // reference sees the new items.
        if (model.mixedModelList != null) {
            model.mixedModelList.clear();
            model.mixedModelList.addAll(list);
        } else {
            model.mixedModelList = list;
        }
        model.footerText = bundle.getString("trailingBoundaryText", "");
        model.headerText = bundle.getString("leadingBoundaryText", "");
        model.mCurrentPosition = bundle.getInt("currentposition", 0);
        model.previewExtra = bundle.getString("previewExtraInfo");
        viewCell.notifydatasetchanged();
        // 更新头部
        updateHeaderOrBottom();
    }

    /**
     * Handles map data parsed from JSON, where numbers arrive as Double, so state, itemAction and
     * currentposition are cast to Double and then truncated to int.
     */
    private void viewUpdateInfo(Map previewInfo) {
        ctrlLoading(false);
        if (previewInfo == null)
            return;
        int state = previewInfo.get("state") == null ? 0 : ((Double) previewInfo.get("state")).intValue();
        String errMsg = previewInfo.get("errorMessage") == null ? "加载失败" : previewInfo.get("errorMessage").toString();
        // state 1 marks a failed load: the error text, or the default message when none is given,
        // is shown in a snack bar and the model is not changed.
        if (state == 1) {
            BizSnackBarUtil.show(((Activity) getContext()), errMsg);
            return;
        }
        int itemAction = previewInfo.get("itemAction") == null ? 0 : ((Double) previewInfo.get("itemAction")).intValue();
        List mediaList = (List) previewInfo.get("mixedList");
        if (mediaList == null || mediaList.size() < 1)
            return;
        if (model == null)
            model = new LargePhotoPreviewView.PreviewFlipperViewModel();

        if (model.mixedModelList == null)
            model.mixedModelList = new ArrayList<>();
        // itemAction 1 replaces the list; any other value appends, so 5 shown items plus 3
        // incoming give 8.
        if (itemAction == 1)
            model.mixedModelList.clear();
        for (Object item : mediaList) {
            BizMixedMediaBean bizMixedMediaBean = convertPhotoItem((AbstractMap) item);
            if (bizMixedMediaBean == null)
                continue;
            model.mixedModelList.add(bizMixedMediaBean);
        }
        model.footerText = previewInfo.get("trailingBoundaryText") == null ? "" : previewInfo.get("trailingBoundaryText").toString();
        model.headerText = previewInfo.get("leadingBoundaryText") == null ? "" : previewInfo.get("leadingBoundaryText").toString();
        model.mCurrentPosition = previewInfo.get("currentposition") == null ? 0 : ((Double) previewInfo.get("currentposition")).intValue();
        // Unlike the Bundle overload, a missing extra becomes an empty string rather than null.
        model.previewExtra = previewInfo.get("previewExtraInfo") == null ? "" : previewInfo.get("previewExtraInfo").toString();
        viewCell.notifydatasetchanged();
        // 更新头部
        updateHeaderOrBottom();

    }

    /**
     * Maps one JSON item to a media bean; type 0 is an image and every other value a video, while
     * missing URL fields become empty strings. The type entry is unboxed directly, so it must be
     * present as a Double.
     */
    private BizMixedMediaBean convertPhotoItem(AbstractMap item) {
        if (item == null)
            return null;
        BizMixedMediaBean media = new BizMixedMediaBean();
        media.setType(((Double) item.get("type")).intValue() == 0 ? BizMixedMediaType.IMAGE : BizMixedMediaType.VIDEO);
        media.setThumbnailUrl(item.get("thumbnailURL") == null ? "" : item.get("thumbnailURL").toString());
        media.setUrl(item.get("URL") == null ? "" : item.get("URL").toString());
        media.setId(item.get("identifier") == null ? "" : item.get("identifier").toString());
        return media;
    }

    private void processParams() {
        // Fragment arguments take precedence; the activity's intent extras are only read when the
        // fragment has none.
        Bundle bundle = getHostFragment().getArguments();
        if (bundle == null) {
            bundle = getHostFragment().getActivity().getIntent().getExtras();
        }
        if (bundle == null) {
            return;
        }
        if (model == null)
            model = new LargePhotoPreviewView.PreviewFlipperViewModel();
        model.groupMainKey = bundle.getString("groupMainKey", null);
        // With a group key, items come from the shared media batch model first, and the Bundle
        // list below is only a fallback when that yields nothing.
        if (model.groupMainKey != null) {
            parsePreiviewItemList();
        }

        model.configModel = bundle.getParcelable("previewPageConfigKey");
        // No config parcelable means the caller used the older flat keys, which oldTransmiaParams
        // reads into a fresh default config.
        if (model.configModel == null) {
            model.configModel = new LargePreviewConfigModel();
            oldTransmiaParams(bundle);
        } else {
            model.enablePhotoAlbum = model.configModel.isEnablePhotoAlbum();
            model.photoAlbumLink = model.configModel.getPhotoAlbumLink();
            model.enableShowDot = model.configModel.isEnableShowDot();
            model.enableShowTitle = model.configModel.isEnableShowTitle();
            model.enableVideoAlbum = model.configModel.isEnableVideoAlbum();
            model.videoAlbumLink = model.configModel.getVideoAlbumLink();
            model.panelLayoutResId = model.configModel.getPanelLayoutResId();
            model.headerText = model.configModel.getLeadingBoundaryText();
            model.footerText = model.configModel.getTrailingBoundaryText();
            model.isPreviewContinuous = model.configModel.isPreviewContinuous();
            model.enableVideoAutoPlay = model.configModel.isPlayCurrentVideoAutomaticallyWhenPresented();
            model.headerTvColor = "#FFFFFF";
            model.footerTvColor = "#FFFFFF";
            // The Bundle list is read only when the group lookup produced no items.
            if (model.mixedModelList == null || model.mixedModelList.size() < 1)
                model.mixedModelList = bundle.getParcelableArrayList("mixedList");
        }

        // Without items nothing is published and the cell never gets the model.
        if (model.mixedModelList == null || model.mixedModelList.size() < 1)
            return;

        model.mCurrentPosition = model.configModel.getCurrentIndex();
        final int size = model.mixedModelList.size();// 数据总个数
        // An out-of-range start index resets to the first item: with 3 items and index 5, the page
        // opens at 0.
        if (model.mCurrentPosition > size - 1) {
            model.mCurrentPosition = 0;
        }
        mCurrentPosition = model.mCurrentPosition;
        // Publishes the starting index before the cell is given the model and refreshed.
        initToSendMessage(size);
        viewCell.setModel(model);
        updateAgentCell();
    }

    /**
     * Reads each setting from its own Bundle key with a fixed default, e.g. dots shown and
     * continuous preview on, while the photo and video album entries stay off.
     */
    private void oldTransmiaParams(Bundle bundle) {
        if (bundle == null)
            return;
        if (model.mixedModelList == null || model.mixedModelList.size() < 1)
            model.mixedModelList = bundle.getParcelableArrayList("mixedList");
        model.configModel.setCurrentIndex(bundle.getInt("currentposition", 0));
        model.enablePhotoAlbum = bundle.getBoolean("enablePhotoAlbum", false);
        model.photoAlbumLink = bundle.getString("photoAlbumLink");
        model.enableShowDot = bundle.getBoolean("enableShowDot", true);
        model.enableShowTitle = bundle.getBoolean("enableShowTitle", false);
        model.enableVideoAlbum = bundle.getBoolean("enableVideoAlbum", false);
        model.videoAlbumLink = bundle.getString("videoAlbumLink");
        model.panelLayoutResId = bundle.getInt("panelLayoutResId", -1);
        // Read again with an empty-string default, so a missing key leaves the group key as ""
        // rather than null.
        model.groupMainKey = bundle.getString("groupMainKey", "");
        model.headerText = bundle.getString("leadingBoundaryText", "");
        model.footerText = bundle.getString("trailingBoundaryText", "");
        model.configModel.setNeedHeaderView(bundle.getBoolean("needHeaderView", true));
        model.configModel.setNeedFooterView(bundle.getBoolean("needFooterView", true));
        model.isPreviewContinuous = bundle.getBoolean("previewContinuous", true);
        model.enableVideoAutoPlay = bundle.getBoolean("previewAutoPlay", false);
        model.moreLabelColor = bundle.getString("previewMoreLabelColor", "");
        model.isLoopPlayback = bundle.getBoolean("previewIsLoopPlayback", false);
        // Keeps an extra value that already arrived through the previewExtraInfo white board
        // stream instead of overwriting it with the launch value.
        if (model.previewExtra == null)
            model.previewExtra = bundle.getString("previewExtraInfo", "");
        model.isShowLoading = bundle.getBoolean("previewNextLoading", true);
        model.headerTvColor = "#FFFFFF";
        model.footerTvColor = "#FFFFFF";
        // Copies the dot flag into the config so that both the model and the config hold the same
        // value.
        model.configModel.setEnableShowDot(model.enableShowDot);
    }

    /**
     * Looks up or creates the shared model for the group key and takes its "list" entry as the
     * items to show; a null result leaves the list unchanged.
     */
    private void parsePreiviewItemList() {
        MediaBatchVisonViewModel visionViewModel = MediaBatchVisionManager.getInstance().
                getOrCreateModel(model.groupMainKey);
        HashMap<String, Object> result = MediaBatchUtils.getMediaListWithIndex(visionViewModel, null);

        if (result != null) {
            model.mixedModelList = (ArrayList<BizMixedMediaBean>) result.get("list");
        }
    }

    /**
     * Re-clamps the position after new data and republishes it; an index past the new last item
     * resets to 0.
     */
    private void updateHeaderOrBottom() {
        if (model.mixedModelList == null)
            return;
        final int size = model.mixedModelList.size();// 数据总个数
        if (model.mCurrentPosition > size - 1) {
            model.mCurrentPosition = 0;
        }
        mCurrentPosition = model.mCurrentPosition;
        initToSendMessage(size);
    }

    private void initToSendMessage(int totalDataSize) {
        // Guards the list lookup below: a position at or beyond the size publishes nothing.
        if (mCurrentPosition >= totalDataSize)
            return;
        if (model.configModel == null)
            model.configModel = new LargePreviewConfigModel();
        // When both header and footer views are wanted nothing is published here; the total and
        // current item are sent only when at least one of them is turned off.
        if (model.configModel.isNeedHeaderView() && model.configModel.isNeedFooterView()) {
            return;
        }
        getWhiteBoard().put("totalIndex", totalDataSize);
        slideToSendMessage(model.mixedModelList.get(mCurrentPosition), mCurrentPosition, false);
    }

    private void slideToSendMessage(BizMixedMediaBean media, int currentIndex, boolean isLandscapeMode) {
        // Item extra info is sent as a map when it is valid JSON and as the raw string otherwise;
        // an empty extra leaves the previous itemExtraInfo value in place.
        if (media != null && !TextUtils.isEmpty(media.getExtraInfo())) {
            String extraInfo = media.getExtraInfo();
            try {
                HashMap previewInfo = BizJsonUtil.getInstance().fromJson(extraInfo, HashMap.class);
                getWhiteBoard().put("itemExtraInfo", previewInfo);
            } catch (JsonSyntaxException e) {
                getWhiteBoard().put("itemExtraInfo", extraInfo);
                e.printStackTrace();
            }
        }
        // The index and landscape flag are published on every call, including orientation changes
        // that carry no media.
        getWhiteBoard().put("currentIndex", currentIndex);
        getWhiteBoard().put("landscapeMode", isLandscapeMode);
    }

    /**
     * Reuses the activity's own launching intent as the result data, adding the current position
     * and the extra info when it is a string (empty text otherwise). A context that is not an
     * Activity yields null.
     */
    private Intent getBackIntent() {
        Intent intent = null;
        if (getContext() instanceof Activity) {
            intent = ((Activity) getContext()).getIntent();
            if (intent == null)
                return null;
            intent.putExtra("previewExtraInfo", model != null && model.previewExtra instanceof String ? model.previewExtra.toString() : "");
            intent.putExtra("currentposition", mCurrentPosition);
        }
        return intent;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only pages opened with a group key report back; the shared group model is told the last
        // viewed index.
        if (model == null || TextUtils.isEmpty(model.groupMainKey))
            return;

        MediaBatchVisonViewModel visonViewModel = MediaBatchVisionManager.getInstance().
                getOrCreateModel(model.groupMainKey);
        if (visonViewModel != null && visonViewModel.previewInterface != null)
            visonViewModel.previewInterface.onIndexChanged(mCurrentPosition);
    }

    @Override
    public void onDestroy() {
        // Each subscription is released once and nulled, so repeated calls skip ones already gone.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            subscription = null;
        }
        if (backSubscription != null && !backSubscription.isUnsubscribed()) {
            backSubscription.unsubscribe();
            backSubscription = null;
        }
        if (previewExtraSubscription != null && !previewExtraSubscription.isUnsubscribed()) {
            previewExtraSubscription.unsubscribe();
            previewExtraSubscription = null;
        }
        // Hides the loading view if it is still visible when the page goes away.
        if (null != mProgressDialog && mProgressDialog.isShown())
            mProgressDialog.setVisibility(View.GONE);
        super.onDestroy();
    }

    /**
     * Closes the hosting activity with result code 11000 and the back intent; if the context is
     * not an Activity, nothing happens.
     */
    private void backHandler() {
        if (getContext() == null || !(getContext() instanceof Activity)) {
            return;
        }
        ((Activity) getContext()).setResult(11000, getBackIntent());
        ((Activity) getContext()).finish();
    }

    /**
     * Handles messages sent to JOY_IMAGE_PREVIEW_BACK; it always returns null, so the sender gets
     * no reply value.
     */
    private class MyHandler implements WhiteBoard.MessageHandler {

        @Override
        public Object handleMessage(Object msg) {
            if (msg == null)
                return null;
            if ((msg instanceof String)) {
                String tag = String.valueOf(msg);
                // Only an exact match with BACK_TAG closes the page; other strings and non-string
                // messages are ignored.
                if (!TextUtils.isEmpty(tag) && tag.equals(BACK_TAG)) {
                    backHandler();
                }
            }
            return null;
        }
    }
}
