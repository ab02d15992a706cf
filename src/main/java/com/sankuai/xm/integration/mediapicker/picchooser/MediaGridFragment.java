/*
 * Shows images and videos in a grid so the user can pick images with check boxes, preview or edit
 * them through a media editor proxy, or open a video, and hands the result to the hosting
 * MediaPickActivity. The mode comes from setCurrentId, called before onCreate. The total-grid and
 * single-bucket modes fill the adapter through MediaCursorLoader callbacks, while the first-bucket
 * and video modes take ready lists from the activity. selectImageUris is the shared selection:
 * onSelect and preview results change it, the adapter reads it to draw check marks, and updateBtns
 * and updateSelectNum redraw the bottom panel from it. Results leave through finishPick on the
 * activity, either as an intent built from the selection or as the data returned by a preview,
 * edit or video screen.
 */
package com.sankuai.xm.integration.mediapicker.picchooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.sankuai.xm.base.util.ActivityUtils;
import com.sankuai.xm.base.util.FileUtils2;
import com.sankuai.xm.base.util.PathUtils;
import com.sankuai.xm.base.util.PhoneHelper;
import com.sankuai.xm.base.util.ToastUtils;
import com.sankuai.xm.base.util.UriUtils;
import com.sankuai.xm.integration.ProxyManager;
import com.sankuai.xm.integration.imageloader.ImageLoader2;
import com.sankuai.xm.integration.mediaeditor.MediaEditorProxy;
import com.sankuai.xm.integration.mediapicker.picchooser.utils.PreviewExtras;
import com.sankuai.xm.integration.mediapicker.picchooser.utils.StatisticsButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片或者视频网格形式展示
 */
public class MediaGridFragment extends Fragment
    implements View.OnClickListener, MediaCursorLoader.LoadListener {

    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to tell apart a
     * return from image preview, the image editor or the video screen.
     */
    private static final int REQUEST_CODE_VIEW_IMAGE = 1;
    private static final int REQUEST_CODE_EDIT_IMAGE = 2;
    private static final int REQUEST_CODE_VIEW_VIDEO = 3;
    //全部视频中条目中的bucketid
    public static final int GET_VIDEO_BUCKET_LIST = 5;
    //全部图片中条目中的bucketid
    public static final int GET_FIRST_BUCKET_LIST = 4;
    //选择图片列表中的bucketid
    public static final int QUERY_IMAGE_BUCKET_LIST = -1;
    //所有图片和视频的bucketid
    public static final int QUERT_TOTAL_GRID_LIST = -2;
    /**
     * View references are filled in onCreateView, so they are null before it runs and during
     * onCreate.
     */
    private GridView imageGridView;
    private TextView mImagePreview;
    private StatisticsButton mImagePick;
    private StatisticsButton mImageEdit;
    private CheckBox mOriginImageCheck;
    private TextView selectedNum;
    /**
     * Kept in selection order without duplicates. The first entry becomes the data Uri of the
     * callback intent. Results from the preview screen can replace the whole list.
     */
    private ArrayList<Uri> selectImageUris = new ArrayList<Uri>();

    /**
     * Created only in the total-grid and single-bucket modes; it stays null in the other modes,
     * which get their items from the activity instead.
     */
    private MediaCursorLoader mediaCursorLoader;
    private MediaGridAdapter adapter;
    private MediaPickActivity mActivity;
    /**
     * Image-only list used by onGridItemClick to turn a grid position into a position in the
     * preview list; filled by onLoadImageFinish or, in first-bucket mode, by the activity.
     */
    private List<MediaInfo> imageUris;
    private String bucketId;
    private String bucketName;
    private MediaFilter mediaFilter;
    /**
     * Chooses the mode and must be set before onCreate. With the default 0, none of the mode
     * branches match, so no loader is made and no items are set.
     */
    private int currentId = 0;
    private View mActionPanel;
    /**
     * When true, the adapter hides the check boxes, the action panel is hidden, and tapping an
     * item returns it at once through finishPick.
     */
    private boolean mPlainMode;//纯文件发送而非界面中的选择、预览、编辑后发送

    static {
        b.a("0f35ea60047418f7c0476adcf4dd37b8");
    }

    /**
     * Must be called before the fragment is created, because onCreate, onViewCreated and
     * onActivityCreated all branch on currentId.
     */
    public void setCurrentId(int id) {
        currentId = id;
    }

    /**
     * Picks the data source for the mode. The loader is only built here, and loading starts later
     * in onActivityCreated once the adapter exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (MediaPickActivity) getActivity();
        mediaFilter = mActivity.getMediaFilter();
        mPlainMode = getActivity().getIntent().getBooleanExtra("plainMode", false);
        if (currentId == QUERT_TOTAL_GRID_LIST) {
            mediaCursorLoader = new MediaCursorLoader(getContext(), getLoaderManager(), mediaFilter);
        } else if (currentId == QUERY_IMAGE_BUCKET_LIST) {
            bucketId = getArguments().getString("bucketId");
            bucketName = getArguments().getString("bucketName");
            // An empty bucket id or name cancels the whole pick. The loader is still built below,
            // so the following lifecycle steps keep running.
            if (TextUtils.isEmpty(bucketId) || TextUtils.isEmpty(bucketName)) {
                ((MediaPickActivity) getActivity()).cancelPick();
            }
            mediaCursorLoader = new MediaCursorLoader(getContext(), getLoaderManager(), mediaFilter);
        } else if (currentId == GET_FIRST_BUCKET_LIST) {
            bucketName = getArguments().getString("bucketName");
        } else if (currentId == GET_VIDEO_BUCKET_LIST) {
            bucketName = getArguments().getString("bucketName");
        }
        // A restored state overrides the bucket id and name read from the arguments, using the
        // keys written by onSaveInstanceState.
        if (savedInstanceState != null) {
            bucketId = savedInstanceState.getString("bucketId");
            bucketName = savedInstanceState.getString("bucketName");
        }
        // The listener is this fragment, so onLoadFinish and onLoadImageFinish feed the adapter
        // and imageUris.
        if (mediaCursorLoader != null) {
            mediaCursorLoader.setLoadListener(this);
        }
    }

    /**
     * Inflates the grid and bottom panel and keeps references to its controls for later handlers.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(b.a(R.layout.xm_sdk_chooser_fragment_image_grid), null);
        imageGridView = view.findViewById(R.id.gridview);

        mImagePreview = view.findViewById(R.id.preview);
        mImagePick = view.findViewById(R.id.pick);
        mImageEdit = view.findViewById(R.id.edit);

        selectedNum = view.findViewById(R.id.selected_num);

        mOriginImageCheck = view.findViewById(R.id.original_image);

        mActionPanel = view.findViewById(R.id.panel);

        LinearLayout.LayoutParams checkParams = (LinearLayout.LayoutParams) mOriginImageCheck.getLayoutParams();
        // Preview relies on the editor proxy. Without it, the preview text is hidden and the
        // original-image check box drops its 18dp left margin so it sits where the preview text
        // was.
        MediaEditorProxy editorProxy = (MediaEditorProxy) ProxyManager.getProxy("Proxy_MediaEditor");
        if (editorProxy != null) {
            mImagePreview.setVisibility(View.VISIBLE);
            checkParams.leftMargin = PhoneHelper.dpToPx(getContext(), 18.0F);
        } else {
            mImagePreview.setVisibility(View.GONE);
            checkParams.leftMargin = 0;
        }
        mOriginImageCheck.setLayoutParams(checkParams);
        return view;
    }

    /**
     * Sets the title: the filter's title in the total grid, otherwise the bucket name. Shows the
     * progress container until items arrive and wires the panel controls.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (currentId == QUERT_TOTAL_GRID_LIST) {
            mActivity.setTitle(mediaFilter.getTitle());
        } else {
            mActivity.setTitle(bucketName);
        }
        ((MediaPickActivity) getActivity()).showBackButton(true);
        setImageContentShown(false);
        setEmptyText(R.string.xm_sdk_media_image_not_found);
        mImagePreview.setOnClickListener(this);
        mImagePick.setOnClickListener(this);
        mImageEdit.setOnClickListener(this);
        // Recolors the original-image box only while nothing is selected. Once an item is
        // selected, updateBtns keeps the box in the enabled color.
        mOriginImageCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (selectImageUris.size() == 0) {
                    if(checked){
                        mOriginImageCheck.setTextColor(getResources().getColor(R.color.xm_sdk_media_main_style_font_color));
                    }else {
                        mOriginImageCheck.setTextColor(getResources().getColor(R.color.xm_sdk_media_main_style_font_color_disable));
                    }
                }
            }
        });
        // Runs once here so the buttons start in the disabled, nothing-selected state.
        updateBtns();
    }

    /**
     * Builds the adapter before loading starts, because onLoadFinish calls adapter.setItems and
     * would fail if the adapter were still null.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new MediaGridAdapter(getActivity());
        if (mPlainMode) {
            adapter.setShowSelect(false);
            mActionPanel.setVisibility(View.GONE);
        }
        imageGridView.setAdapter(adapter);
        // The loader modes show progress until onLoadFinish. The two activity-backed modes have
        // their lists already, so the progress is hidden at once.
        if (mediaCursorLoader != null && currentId == QUERT_TOTAL_GRID_LIST) {
            mediaCursorLoader.startLoading();
        } else if (mediaCursorLoader != null && currentId == QUERY_IMAGE_BUCKET_LIST) {
            mediaCursorLoader.loadBucket(bucketId);
        } else if (currentId == GET_FIRST_BUCKET_LIST) {
            setImageContentShown(true);
            // In first-bucket mode, the grid shows the activity's total items while imageUris
            // takes its image-only list, so clicks map between the two.
            imageUris = ((MediaPickActivity) getActivity()).getImageGridItems();
            adapter.setItems(((MediaPickActivity) getActivity()).getTotalGridItems());
        } else if (currentId == GET_VIDEO_BUCKET_LIST) {
            setImageContentShown(true);
            adapter.setItems(((MediaPickActivity) getActivity()).getVideoGridItems());
        }
    }

    /**
     * The preview button always opens the selection from its first item. Pick and edit rely on
     * updateBtns: pick is enabled only with at least one selection and edit only with exactly one,
     * which keeps get(0) in range.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preview) {
            if (selectImageUris.size() == 1) {
                previewSelectImages(0);
            } else {
                previewSelectImages(0);
            }
        } else if (v.getId() == R.id.pick) {
            // Pick按钮，返回选择的图片，选择按钮已在选择发生时做验证限制
            ((MediaPickActivity) getActivity()).finishPick(createCallbackIntent());
        } else if (v.getId() == R.id.edit) {
            startEditActivity(selectImageUris.get(0));
        }
    }

    /**
     * Opens the editor for one image. It stops with a toast if the activity is no longer alive or
     * no screen can handle the intent, and returns silently without an editor proxy.
     */
    private void startEditActivity(Uri oriUri) {
        MediaEditorProxy editorProxy = (MediaEditorProxy) ProxyManager.getProxy("Proxy_MediaEditor");
        if (editorProxy == null) {
            return;
        }
        final FragmentActivity activity = getActivity();
        if (!ActivityUtils.isActivityAlive(activity)) {
            ToastUtils.showToast(activity, R.string.xm_sdk_video_pre_open_fail);
            return;
        }
        Intent intent = editorProxy.createEditIntent(getActivity());
        intent.putExtra("input_uri", oriUri);
        intent.putExtra("action_name", R.string.xm_sdk_btn_send);
        // Passes the current original-image choice so the editor can keep it. The result comes
        // back under REQUEST_CODE_EDIT_IMAGE.
        intent.putExtra(PreviewExtras.originImageKey, mOriginImageCheck.isChecked());
        //只有在能够打开编辑页面的情况下才进入
        if (!ActivityUtils.canResolveIntent(activity, intent)) {
            ToastUtils.showToast(activity, R.string.xm_sdk_video_pre_open_fail);
            return;
        }
        startActivityForResult(intent, REQUEST_CODE_EDIT_IMAGE);
        // Runs after startActivityForResult so the fade applies to the transition into the editor.
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * 预览选择的图片
     */
    private void previewSelectImages(int selectedImagePosition) {
        // Opens preview on the current selection only. fromPreview is true to mark this, and limit
        // carries the filter's maximum count.
        MediaEditorProxy editorProxy = (MediaEditorProxy) ProxyManager.getProxy("Proxy_MediaEditor");
        if (editorProxy == null) {
            return;
        }
        Intent intent = editorProxy.createPreviewIntent(getActivity());
        intent.putParcelableArrayListExtra("selectUris", selectImageUris);
        intent.putExtra("fromPreview", true);
        intent.putExtra(PreviewExtras.originImageKey, mOriginImageCheck.isChecked());
        intent.putExtra("limit", mediaFilter.maxSelectCount);
        intent.putExtra("position", selectedImagePosition);
        startActivityForResult(intent, REQUEST_CODE_VIEW_IMAGE);
    }

    /**
     * 预览当前照片以前和以后的图片
     */
    private void previewAllImages(int selectedImagePosition, String bucketId) {
        // Opens preview over the whole list starting at the given position. It also sends
        // currentId so the preview can tell which grid it came from, and it sends the current
        // selection so marks stay in sync.
        MediaEditorProxy editorProxy = (MediaEditorProxy) ProxyManager.getProxy("Proxy_MediaEditor");
        if (editorProxy == null) {
            return;
        }
        Intent intent = editorProxy.createPreviewIntent(getActivity());
        intent.putParcelableArrayListExtra("selectUris", selectImageUris);
        intent.putExtra("fromPreview", false);
        intent.putExtra(PreviewExtras.originImageKey, mOriginImageCheck.isChecked());
        intent.putExtra("bucketId", bucketId);
        intent.putExtra("position", selectedImagePosition);
        intent.putExtra("currentId", currentId);
        intent.putExtra("limit", mediaFilter.maxSelectCount);
        // Both preview paths share REQUEST_CODE_VIEW_IMAGE, so onActivityResult handles their
        // results the same way.
        startActivityForResult(intent, REQUEST_CODE_VIEW_IMAGE);
    }

    /**
     * 预览选中的视频
     */
    private void previewSelectVideo(MediaInfo media) {
        // Opens the video screen through the editor proxy's edit intent. The result arrives under
        // REQUEST_CODE_VIEW_VIDEO and is forwarded as is.
        MediaEditorProxy editorProxy = (MediaEditorProxy) ProxyManager.getProxy("Proxy_MediaEditor");
        if (editorProxy == null) {
            return;
        }
        Intent intent = editorProxy.createEditIntent(getActivity());
        intent.putExtra("videoUri", media.uri);
        intent.putExtra("videoPath", media.displayName);
        intent.putExtra("duration", media.dateAdded);
        intent.putExtra("size", media.originalSize);
        startActivityForResult(intent, REQUEST_CODE_VIEW_VIDEO);
    }

    /**
     * Requires a non-empty selection, since get(0) becomes the data Uri. All selected Uris go
     * under EXTRA_STREAM with the image MIME type, together with the original-image flag.
     */
    private Intent createCallbackIntent() {
        Intent intent = new Intent();
        intent.setDataAndType(selectImageUris.get(0), "image/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, selectImageUris);
        //返回用户选择的原图选项
        intent.putExtra(PreviewExtras.originImageKey, mOriginImageCheck.isChecked());
        return intent;
    }

    /**
     * 图片条目点击触发事件回调
     *
     * @param view     被点击的view
     * @param position view在列表中的索引
     * @param media    文件详细信息
     */
    void onGridItemClick(View view, int position, MediaInfo media) {
        if (mediaFilter.exceedsSelectLimit(selectImageUris.size())) {
            return;
        } else if (mediaFilter.rejectsMimeType(media)) {
            return;
        } else if (mediaFilter.exceedsSize(media)) {
            return;
        }
        if (mPlainMode) {
            // Plain mode reuses the activity's own launch intent as the result, with the tapped
            // Uri set as its data.
            Intent intent = getActivity().getIntent();
            intent.setData(media.uri);
            ((MediaPickActivity) getActivity()).finishPick(intent);
        } else {
            // The grid may mix videos and images, but preview gets only images, so the tapped Uri
            // is looked up in imageUris. For example, with a video at grid position 0 and the
            // image at 1, the match is imageUris index 0 and preview opens there. With no match,
            // the grid position is used.
            int index = position;
            if (media.uri != null && imageUris != null && imageUris.size() > 0) {
                for (int i = 0; i < imageUris.size(); i++) {
                    if (imageUris.get(i).uri.toString().equals(media.uri.toString())) {
                        index = i;
                        previewAllImages(index, media.mimeType);
                        return;
                    }
                }
            }
            previewAllImages(index, media.mimeType);
        }
    }

    /**
     * 视频条目点击触发事件
     *
     * @param media 视频信息
     */
    void onVideoGridItemClick(MediaInfo media) {
        if (selectImageUris.size() == 0) {
            previewSelectVideo(media);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(getResources().getString(R.string.xm_sdk_media_video_can_not_select)).setPositiveButton(R.string.xm_sdk_btn_ok, null).show();
        }

    }

    /**
     * 当前列表点击触发事件
     *
     * @param holder        viewholder，用于刷新对应的view
     * @param selectedView  view
     * @param selectedId    view在列表中的索引
     * @param mediaInfo     MediaInfo
     * @param selectArgSucc 选中参数，checkbox 的选中状态
     */
    void onSelect(ImageViewHolder2 holder, CompoundButton selectedView, int selectedId, MediaInfo mediaInfo, boolean selectArgSucc) {
        if (selectArgSucc && !isSatisfySize(getActivity(), mediaInfo.uri)) {
            return;
        }
        // Adds only on a new check and removes only on an uncheck of a present Uri, so a repeated
        // event does not change the list.
        if (selectImageUris.contains(mediaInfo.uri)) {
            if(!selectArgSucc) {
                selectImageUris.remove(mediaInfo.uri);
            }
        } else {
            if(selectArgSucc) {
                selectImageUris.add(mediaInfo.uri);
            }
        }
        if (selectImageUris != null) {
            // Checks the filter again after adding. If the new count, the MIME type or the size is
            // rejected, the box is unchecked, the mask is hidden and the Uri is removed again.
            if (mediaFilter.exceedsSelectLimit(selectImageUris.size()) || mediaFilter.rejectsMimeType(mediaInfo) || mediaFilter.exceedsSize(mediaInfo)) {
                selectedView.setChecked(false);
                holder.maskView.setVisibility(View.GONE);
                selectImageUris.remove(mediaInfo.uri);
            }
        }
        // Refreshes the panel after every change so the button states and the count always match
        // selectImageUris.
        updateOriginalCheckBox();
        updateBtns();
        updateSelectNum();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On OK, a non-empty list from preview finishes the pick with the preview's own data, and
        // an empty list only refreshes the grid and panel. A missing list becomes an empty one.
        if (REQUEST_CODE_VIEW_IMAGE == requestCode) { // 从图片预览列表返回
            if (resultCode == Activity.RESULT_OK) { // Pick from preview
                selectImageUris = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (selectImageUris == null) {
                    selectImageUris = new ArrayList<Uri>();
                }
                if (selectImageUris == null || selectImageUris.isEmpty()) {
                    adapter.notifyDataSetChanged();
                    updateOriginalCheckBox();
                    updateBtns();
                    updateSelectNum();
                } else {
                    ((MediaPickActivity) getActivity()).finishPick(data);
                }

            } else if (resultCode == Activity.RESULT_CANCELED && data != null) { // 此处的返回主要考虑到复选功能，适配当前的选择结果
                selectImageUris = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (selectImageUris == null) {
                    selectImageUris = new ArrayList<Uri>();
                }
                mOriginImageCheck.setChecked(data.getBooleanExtra(PreviewExtras.originImageKey, mOriginImageCheck.isChecked()));
                adapter.notifyDataSetChanged();
                updateOriginalCheckBox();
                updateBtns();
                updateSelectNum();
            }
        } else if (REQUEST_CODE_EDIT_IMAGE == requestCode) { // 从图片编辑列表返回
            // An edited image replaces the whole selection with the single returned Uri. The pick
            // then finishes at once, carrying the editor's compressed flag in addition to the
            // usual callback extras.
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri uri = data.getParcelableExtra("input_uri");
                if (uri != null) {
                    boolean compressed = data.getBooleanExtra("compressed", false);
                    selectImageUris.clear();
                    selectImageUris.add(uri);
                    Intent intent = createCallbackIntent();
                    intent.putExtra("compressed", compressed);
                    ((MediaPickActivity) getActivity()).finishPick(intent);
                }
            }
        } else if (REQUEST_CODE_VIEW_VIDEO == requestCode) { // 从视频预览列表返回
            if (resultCode == Activity.RESULT_OK && data != null) {
                ((MediaPickActivity) getActivity()).finishPick(data);
            }
        }
    }

    /**
     * Saves the bucket id and name that onCreate reads back when the fragment is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("bucketId", bucketId);
        outState.putString("bucketName", bucketName);
        outState.putInt("maxSelectImage Num", mediaFilter.maxSelectCount);
    }

    /**
     * GridView显示为空时的更换意图
     *
     * @param emptyTextRes 资源文件
     */
    public void setEmptyText(int emptyTextRes) {
        TextView emptyViewText = (TextView) imageGridView.getEmptyView();
        if (emptyViewText == null) {
            emptyViewText = new TextView(getActivity());
            emptyViewText.setTextAppearance(getActivity(), android.R.style.TextAppearance_DeviceDefault_Small);
            ((ViewGroup) imageGridView.getParent()).addView(emptyViewText);
            imageGridView.setEmptyView(emptyViewText);
        }
        emptyViewText.setText(emptyTextRes);
    }


    /**
     * True hides the progress container and false shows it. Before the view exists the call does
     * nothing.
     */
    public void setImageContentShown(boolean isViewInited) {
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.progressContainer).setVisibility(isViewInited ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 更新原图选项文字
     */
    private void updateOriginalCheckBox() {
        mOriginImageCheck.setText(R.string.xm_sdk_media_original_image);
    }

    /**
     * 更新按钮
     */
    private void updateBtns() {
        // The null guard treats a missing list as empty.
        int number = selectImageUris == null ? 0 : selectImageUris.size();
        if (number == 1) {
            String mimeType = PathUtils.getSuffix(selectImageUris.get(0).getPath());
            //如果是gif，禁用编辑选项
            if ("gif".equalsIgnoreCase(mimeType)) {
                mImageEdit.setEnabled(false);
            } else {
                mImageEdit.setEnabled(true);
            }
        } else {
            mImageEdit.setEnabled(false);
        }
        if (number > 0) {
            mImagePick.setEnabled(true);
            mImagePreview.setEnabled(true);
            mImagePreview.setTextColor(getResources().getColor(R.color.xm_sdk_media_main_style_font_color));
            mOriginImageCheck.setEnabled(true);
            mOriginImageCheck.setTextColor(getResources().getColor(R.color.xm_sdk_media_main_style_font_color));
        } else {
            mImagePick.setEnabled(false);
            mImagePreview.setEnabled(false);
            mImagePreview.setTextColor(getResources().getColor(R.color.xm_sdk_media_main_style_font_color_disable));
            if(!mOriginImageCheck.isChecked()){
                mOriginImageCheck.setTextColor(getResources().getColor(R.color.xm_sdk_media_main_style_font_color_disable));
            }
        }
    }

    /**
     * 更新按钮上的已经选中的数量
     */
    private void updateSelectNum() {
        int number = selectImageUris == null ? 0 : selectImageUris.size();
        if (number == 0) {
            mImagePick.setText(R.string.xm_sdk_btn_send);
            if (selectedNum.getVisibility() != View.GONE) {
                selectedNum.setVisibility(View.GONE);
            }
        } else {
            if (selectedNum.getVisibility() != View.VISIBLE) {
                selectedNum.setVisibility(View.VISIBLE);
            }
            selectedNum.setText(String.valueOf(number));
            mImagePick.setText(String.format(getResources().getString(R.string.xm_sdk_media_image_send_num), number));
        }
    }

    /**
     * Loader callback for the grid items: it hides progress and replaces the adapter's items.
     */
    @Override
    public void onLoadFinish(List<MediaInfo> media) {
        setImageContentShown(true);
        adapter.setItems(media);
    }

    /**
     * Loader callback for the image-only list that onGridItemClick searches.
     */
    @Override
    public void onLoadImageFinish(List<MediaInfo> media) {
        imageUris = media;
    }

    /**
     * 展示文件显示的内容
     */
    private class MediaGridAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<MediaInfo> items = new ArrayList<MediaInfo>();
        private boolean showSelect = true;

        private MediaGridAdapter(Context context) {
            this.context = context;
        }

        private void setShowSelect(boolean showSelect) {
            this.showSelect = showSelect;
        }

        /**
         * Copies the list instead of keeping it, so later changes to the caller's list don't reach
         * the grid. A null list leaves the grid empty.
         */
        public void setItems(List<MediaInfo> list) {
            items.clear();
            if (list != null) {
                items.addAll(list);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            if (items.get(position) == null) {
                return -1;
            } else {
                return items.get(position).mediaType;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles cells through view holders stored as tags. Each bind resets the listeners and
         * visible state, because a recycled cell still holds the last item's state.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ImageViewHolder2 holder = null;
            VideoViewHolder videoViewHolder = null;
            View view = convertView;
            switch (getItemViewType(position)) {
                case 0:
                    if (convertView == null) {
                        holder = new ImageViewHolder2();
                        view = LayoutInflater.from(context).inflate(b.a(R.layout.xm_sdk_chooser_imagelist_griditem), null);
                        holder.typeIcon = (ImageView) view.findViewById(R.id.img_grid_type);
                        holder.thumb = view.findViewById(R.id.image);
                        holder.selectBox = view.findViewById(R.id.select);
                        holder.maskView = view.findViewById(R.id.view_black);
                        view.setTag(holder);
                    } else {
                        holder = (ImageViewHolder2) view.getTag();
                    }
                    final MediaInfo mediaInfo = items.get(position);
                    final Uri uri = mediaInfo.uri;
                    // A thumbnail tap opens preview, while the check box handles selection
                    // separately.
                    holder.thumb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onGridItemClick(view, position, mediaInfo);
                        }
                    });
                    //按照预先定义的大小加载，占位图，加载失败图一致
                    ImageLoader2.load(uri).sizeType(1).placeholder(b.a(R.drawable.xm_sdk_img_default)).error(b.a(R.drawable.xm_sdk_img_default)).into(holder.thumb);
                    if (showSelect) {
                        holder.selectBox.setVisibility(View.VISIBLE);
                    }
                    // The old listener is removed before setChecked, so restoring the check mark
                    // for a recycled cell does not fire onSelect and change the selection.
                    holder.selectBox.setOnCheckedChangeListener(null);
                    holder.selectBox.setChecked(selectImageUris.contains(uri));
                    holder.maskView.setVisibility(View.GONE);
                    final ImageViewHolder2 finalHolder = holder;
                    // Calls onSelect first, then reads the box again, because onSelect may already
                    // have unchecked it. For an oversized file it shows a toast and unchecks the
                    // box, and that call runs this listener again with false, which hides the
                    // mask.
                    holder.selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean selected) {
                            onSelect(finalHolder, compoundButton, position, mediaInfo, selected);
                            if (selected && finalHolder.selectBox.isChecked()) {
                                if (isSatisfySize(getActivity(), uri)) {
                                    finalHolder.maskView.setVisibility(View.VISIBLE);
                                } else {
                                    ToastUtils.showToast(getActivity(), getString(R.string.xm_sdk_media_image_not_satisfy_size_tips));
                                    finalHolder.selectBox.setChecked(false);
                                }
                            } else {
                                finalHolder.maskView.setVisibility(View.GONE);
                            }
                        }
                    });
                    if (holder.selectBox.isChecked()) {
                        holder.maskView.setVisibility(View.VISIBLE);
                    } else {
                        holder.maskView.setVisibility(View.GONE);
                    }
                    // The gif badge comes from the suffix of the resolved file path, not from the
                    // MIME type.
                    String mimeType = PathUtils.getSuffix(PathUtils.getPath(getActivity(), uri));
                    //如果是gif，进行标注
                    if ("gif".equalsIgnoreCase(mimeType)) {
                        holder.typeIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.typeIcon.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    if (convertView == null) {
                        videoViewHolder = new VideoViewHolder();
                        view = LayoutInflater.from(context).inflate(b.a(R.layout.xm_sdk_chooser_videolist_griditem), null);
                        videoViewHolder.thumb = (ImageView) view.findViewById(R.id.image);
                        videoViewHolder.maskView = view.findViewById(R.id.view_black);
                        videoViewHolder.typeIcon = (ImageView) view.findViewById(R.id.video_grid_type);
                        videoViewHolder.contentLayout = (RelativeLayout) view.findViewById(R.id.rl_video_content);
                        videoViewHolder.lengthText = (TextView) view.findViewById(R.id.video_length);
                        view.setTag(videoViewHolder);
                    } else {
                        videoViewHolder = (VideoViewHolder) view.getTag();
                    }
                    final MediaInfo videoInfo = items.get(position);
                    long duration = videoInfo.dateAdded;
                    // The whole video cell is clickable and goes to onVideoGridItemClick.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onVideoGridItemClick(videoInfo);
                        }
                    });
                    videoViewHolder.contentLayout.setVisibility(View.VISIBLE);
                    videoViewHolder.lengthText.setText(timeParse(duration));
                    if (videoInfo.uri != null) {
                        ImageLoader2.load(videoInfo.uri).sizeType(1).placeholder(b.a(R.drawable.xm_sdk_img_default)).error(b.a(R.drawable.xm_sdk_img_default)).into(videoViewHolder.thumb);
                    }
                    break;
                default:
                    break;
            }
            return view;
        }

    }

    /**
     * Formats milliseconds as mm:ss, rounding to the nearest second. For example, 125400 gives 2
     * minutes and 5.4, which rounds to 5, so "02:05". For 59600 the seconds round up to 60, so a
     * minute is carried and the result is "01:00".
     */
    public String timeParse(long duration) {
        String time = "" ;

        long minute = duration  / 60000 ;

        long seconds = duration % 60000 ;

        long second = Math.round((float)seconds/1000) ;

        if(second == 60){
            minute++ ;
            second = 0 ;
        }

        if(minute < 10){
            time += "0" ;
        }

        time += minute+":" ;

        if(second < 10){
            time += "0" ;
        }

        time += second ;

        return time ;

    }

    /**
     * Limit is 31457280 bytes, which is 30 × 1024 × 1024. A Uri that resolves to no existing file
     * passes the check.
     */
    private boolean isSatisfySize(Context context, Uri uri) {
        File uriFile = FileUtils2.getFile(context, uri);
        if (uriFile != null && uriFile.exists()) {
            // 上限 30MB
            if (uriFile.length() <= 31457280L) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }


    /**
     * Cached views of an image cell, stored as the cell's tag.
     */
    class ImageViewHolder2 {
        public View thumb;
        public ImageView typeIcon;
        public CompoundButton selectBox;
        public View maskView;
    }

    /**
     * Cached views of a video cell, stored as the cell's tag.
     */
    class VideoViewHolder {
        public ImageView thumb;
        public ImageView typeIcon;
        public RelativeLayout contentLayout;
        public TextView lengthText;
        public View maskView;
    }
}
