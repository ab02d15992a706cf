/*
 * Shows photos one per page in a full-screen pager, with a title bar reading "position/total" and
 * an info bar for naming, selecting, rotating and deleting. The intent extra "type" picks the
 * mode. In "upload" mode, the list comes from the intent and is returned in the result. In "edit"
 * mode, PictureRequestHandler loads an album page from the merchant API while a progress dialog is
 * shown, then posts to handler to place the pager. Renames and deletes are also sent to the
 * server. uploadPhotos and selectPosition are shared by the pager adapter, the info bar and the
 * title, and each change to them is followed by updatePhotoInfo.
 */
package com.dianping.photo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.app.DPApplication;
import com.dianping.app.DPFragment;
import com.dianping.archive.DPObject;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.dataservice.RequestListener;
import com.dianping.dataservice.Request2;
import com.dianping.dataservice.Response2;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dataservice.mapi.SecureMApiRequest;
import com.dianping.dppos.R;
import com.dianping.photo.picker.ScreenSlidePagerActivity;
import com.dianping.photo.picker.UploadPhotoInfoItem;
import com.dianping.util.Logger;
import com.dianping.utils.DimensionUtils;
import com.dianping.utils.StringUtils3;
import com.dianping.utils.ToastUtils;
import com.meituan.android.hplus.overwatch.track.TrackConfig;
import com.meituan.android.paladin.PaladinResources;

import java.util.ArrayList;

public class UploadPhotoEditActivity extends ScreenSlidePagerActivity implements View.OnClickListener {
    protected TextView titleText;
    private LinearLayout photoTypeView;
    private TextView photoName;
    private CheckBox select;
    private Button delete;
    private Button edit;
    /**
     * Model behind every page. Edits such as name, selected flag and rotation are written here and
     * saved across recreation.
     */
    private ArrayList<ShopImageData> uploadPhotos = new ArrayList<ShopImageData>();
    private DPObject shop;
    /**
     * Index of the page the info bar and title describe. It is kept in step with the pager by
     * onPageSelected and handleMessage.
     */
    private int selectPosition;
    private ShopImageData photo;
    private ProgressDialog progressDialog;
    private ViewPager flipperView;
    private PhotoPagerAdapter photoPagerAdapter;
    private boolean isRotate = true;

    // 网络请求操作所需
    private PictureRequestHandler photoHandler;
    /**
     * shopId, albumType and albumId come from the intent in "edit" mode and are sent as parameters
     * on every server request.
     */
    private int shopId;
    private int albumType;
    private int albumId;

    static {
        PaladinResources.register("51ca23444bfa4033f9c3a2f3a3509bc7");
    }

    /**
     * Each request is kept in its own field so a callback can tell which call finished by
     * comparing references. The field is cleared once that call completes.
     */
    private class PictureRequestHandler implements RequestListener {
        private MApiService mapiService;
        private MApiRequestSpec loadRequest;
        private MApiRequestSpec deleteRequest;
        private MApiRequestSpec updateRequest;
        private int accountId;

        public PictureRequestHandler() {
            mapiService = (MApiService) DPApplication.instance().getService("mapi");
            accountId = MerBaseApplication.instance().accountService().shopAccountId();
        }

        /**
         * Parameters go to post2 as a flat array of alternating names and values, for example
         * "shopid", "12", "picid", "7", and so on.
         */
        private void loadPicture(int picid) {
            ArrayList<String> paramArray = new ArrayList<String>();
            paramArray.add("shopid");
            paramArray.add(String.valueOf(shopId));
            paramArray.add("picid");
            paramArray.add(String.valueOf(picid));
            paramArray.add("albumtype");
            paramArray.add(String.valueOf(albumType));
            paramArray.add("albumid");
            paramArray.add(String.valueOf(albumId));
            loadRequest = SecureMApiRequest.post2("https://merchant-api.example/merchant/loadpic.mp", paramArray.toArray(new String[paramArray.size()]));
            mapiService.exec(loadRequest, this);
        }

        /**
         * Removes the picture on the server by picid, along with shop, account and album type.
         */
        private void deletePicture(int picid) {
            ArrayList<String> paramArray = new ArrayList<String>();
            paramArray.add("picid");
            paramArray.add(String.valueOf(picid));
            paramArray.add("albumtype");
            paramArray.add(String.valueOf(albumType));
            paramArray.add("shopid");
            paramArray.add(String.valueOf(shopId));
            paramArray.add("shopaccountid");
            paramArray.add(String.valueOf(accountId));
            deleteRequest = SecureMApiRequest.post2("https://merchant-api.example/merchant/deletepic.mp", paramArray.toArray(new String[paramArray.size()]));
            mapiService.exec(deleteRequest, this);
        }

        /**
         * Sends the new title for one picture.
         */
        private void updatePicture(int picid, String title) {
            ArrayList<String> paramArray = new ArrayList<String>();
            paramArray.add("picid");
            paramArray.add(String.valueOf(picid));
            paramArray.add("title");
            paramArray.add(title);
            paramArray.add("shopid");
            paramArray.add(String.valueOf(shopId));
            paramArray.add("shopaccountid");
            paramArray.add(String.valueOf(accountId));
            paramArray.add("albumtype");
            paramArray.add(String.valueOf(albumType));
            updateRequest = SecureMApiRequest.post2("https://merchant-api.example/merchant/updatepic.mp", paramArray.toArray(new String[paramArray.size()]));
            mapiService.exec(updateRequest, this);
        }

        @Override
        public void onRequestFailed(Request2 request, Response2 response) {
            handleFailure((MApiRequestSpec) request, (MApiResponse) response);
        }

        @Override
        public void onRequestFinish(Request2 request, Response2 response) {
            handleResponse((MApiRequestSpec) request, (MApiResponse) response);
        }

        @Override
        public void onRequestProgress(Request2 request, int progress, int total) {
            handleProgress((MApiRequestSpec) request, progress, total);
        }

        @Override
        public void onRequestStart(Request2 request) {
            handleStart((MApiRequestSpec) request);
        }

        public void handleResponse(MApiRequestSpec request, MApiResponse response) {
            // Appends each entry of AlbumPics as a selected photo without clearing the list, then
            // refreshes the pager. The handler message is sent even when the result is not a
            // DPObject, so the progress dialog is still dismissed.
            if (request == loadRequest) {
                if (response.result() instanceof DPObject) {
                    DPObject obj = (DPObject) response.result();
                    // currentPage belongs to the pager superclass and records which page the
                    // server marks as current.
                    currentPage = obj.getInt("Current");
                    for (DPObject photo : obj.getArray("AlbumPics")) {
                        String pictureUrl = photo.getString("Url");
                        int photoPicId = photo.getInt("PicId");
                        String photoTitle = photo.getString("Title");
                        ShopImageData shopImageData = new ShopImageData();
                        shopImageData.url = pictureUrl;
                        shopImageData.selected = 1;
                        shopImageData.picId = photoPicId;
                        shopImageData.name = photoTitle;
                        uploadPhotos.add(shopImageData);
                    }

                    notifyDataSetChanged();
                }
                loadRequest = null;
                handler.sendEmptyMessage(0);
            }

            // Delete and update results are not inspected; only the pending reference is cleared.
            if (request == deleteRequest) {
                deleteRequest = null;
            }

            if (request == updateRequest) {
                updateRequest = null;
            }
        }

        /**
         * Only a failed load is reported to the user: the dialog is dismissed and a toast is
         * shown. Failed delete or update calls are not handled here.
         */
        public void handleFailure(MApiRequestSpec request, MApiResponse response) {
            if (request == loadRequest) {
                loadRequest = null;
                dismissDialog();
                ToastUtils.showDefaultToast(UploadPhotoEditActivity.this, "图片加载失败");
            }
        }

        public void handleStart(MApiRequestSpec request) {

        }

        public void handleProgress(MApiRequestSpec request, int progress, int total) {

        }
    }

    /**
     * Runs after a load finishes. It closes the progress dialog, takes the current index from the
     * pager superclass, and moves the pager and info bar to it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            managedDialog.dismiss();
            if (uploadPhotos == null) {
                finish();
            } else {
                selectPosition = currentPageIndex();
                if (uploadPhotos != null)
                    titleText.setText((selectPosition + 1) + "/" + uploadPhotos.size());
                viewPager.setBackgroundResource(PaladinResources.resolve(R.drawable.photo_edit_bg));
                viewPager.setCurrentItem(selectPosition);
                updatePhotoInfo();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(this);
        // The swipe hint toast appears only on the first launch; the flag is stored in preferences
        // under "isFirstTime".
        SharedPreferences settings = preferences();
        boolean isFirst = settings.getBoolean("isFirstTime", true);
        if (isFirst) {
            settings.edit().putBoolean("isFirstTime", false).commit();
            ToastUtils.showToast(this, "左右滑动可以切换照片哦");
        }
        // The title bar and info bar are added on top of the window content, so they overlay the
        // pager instead of resizing it.
        FrameLayout content = (FrameLayout) findViewById(android.R.id.content);
        RelativeLayout titleLayout = (RelativeLayout) getLayoutInflater().inflate(PaladinResources.resolve(R.layout.black_title_bar), content,
                false);
        titleLayout.findViewById(R.id.left_title_button).setOnClickListener(this);
        titleText = (TextView) titleLayout.findViewById(android.R.id.title);
        LinearLayout infoLayout = (LinearLayout) getLayoutInflater().inflate(PaladinResources.resolve(R.layout.uploadphoto_info_item), content,
                false);
        photoTypeView = (LinearLayout) infoLayout.findViewById(R.id.phototypeinfo);
        photoName = (TextView) infoLayout.findViewById(R.id.dishName);
        select = (CheckBox) infoLayout.findViewById(R.id.select);
        delete = (Button) infoLayout.findViewById(R.id.btn_delete);
        View rotateRight = infoLayout.findViewById(R.id.btn_rotateright);
        edit = (Button) infoLayout.findViewById(R.id.btn_edit);
        delete.setOnClickListener(this);
        rotateRight.setOnClickListener(this);
        edit.setOnClickListener(this);
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelPhoto();
            }

        });
        content.addView(titleLayout);
        content.addView(infoLayout);
        flipperView = viewPager();
        // A fresh start reads everything from the intent. A restored start takes the photo list
        // from the saved bundle and does not reload from the server.
        if (null == savedInstanceState) {
            String type = getIntent().getStringExtra("type");
            if ("upload".equals(type)) {
                uploadPhotos = getIntent().getParcelableArrayListExtra("pageList");
                // With no list there is nothing to show, so the activity closes at once.
                if (uploadPhotos == null) {
                    finish();
                    return;
                }
                // In "upload" mode, only this branch shows the next button and the select
                // checkbox.
                selectPosition = currentPageIndex();
                titleText.setText((selectPosition + 1) + "/" + uploadPhotos.size());
                viewPager.setBackgroundResource(PaladinResources.resolve(R.drawable.photo_edit_bg));
                updatePhotoInfo();

                TextView next = (TextView) titleLayout.findViewById(R.id.right_title_button);
                next.setVisibility(View.VISIBLE);
                next.setOnClickListener(this);
                select.setVisibility(View.VISIBLE);
            } else if ("edit".equals(type)) {
                if (photoHandler == null) {
                    photoHandler = new PictureRequestHandler();
                }
                int picId = getIntent().getIntExtra("picId", 0);
                albumType = getIntent().getIntExtra("albumType", 0);
                albumId = getIntent().getIntExtra("albumId", 0);
                shopId = getIntent().getIntExtra("shopId", 0);
                // A picId of 0 means no load request is sent.
                if (picId != 0) {
                    photoHandler.loadPicture(picId);
                }
                showProgressMyDialog("正在处理，请稍候...");
                // For album type 3, the photo type bar is made INVISIBLE rather than GONE, so it
                // keeps its space and its height still feeds setPictureLayout's padding.
                if (albumType == 3) {
                    findViewById(R.id.phototypeinfo).setVisibility(View.INVISIBLE);
                }
                delete.setVisibility(View.VISIBLE);
            }
            shop = (DPObject) getIntent().getParcelableExtra("objShop");
            isRotate = getIntent().getBooleanExtra("isRotate", true);
        } else {
            uploadPhotos = savedInstanceState.getParcelableArrayList("photos");
            shop = (DPObject) savedInstanceState.getParcelable("objShop");
            isRotate = savedInstanceState.getBoolean("isRotate");
            // The edit-mode parameters are read again after recreation so that later delete and
            // update requests still carry them.
            if ("edit".equals(getIntent().getStringExtra("type"))) {
                photoHandler = new PictureRequestHandler();
                albumType = getIntent().getIntExtra("albumType", 0);
                albumId = getIntent().getIntExtra("albumId", 0);
                shopId = getIntent().getIntExtra("shopId", 0);
            }
        }
        if (isRotate) {
            rotateRight.setVisibility(View.VISIBLE);
        } else {
            rotateRight.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate's restore branch.
        outState.putParcelableArrayList("photos", uploadPhotos);
        outState.putParcelable("objShop", shop);
        outState.putBoolean("isRotate", isRotate);
    }

    /**
     * Swiping keeps selectPosition in step with the visible page before the info bar is refreshed.
     */
    @Override
    public void onPageSelected(int position) {
        this.selectPosition = position;
        updatePhotoInfo();
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    protected PagerAdapter pagerAdapter() {
        // Created lazily and then reused, so photoPagerAdapter and the pager share one adapter
        // instance.
        if (photoPagerAdapter == null) {
            photoPagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        }
        return photoPagerAdapter;
    }

    /**
     * The delete request is sent before the local removal and its reply is not awaited. Any
     * exception in these steps is only logged.
     */
    public void onDeletePhoto() {
        try {
            photoHandler.deletePicture(uploadPhotos.get(selectPosition).picId);
            uploadPhotos.remove(selectPosition);
            // Removing the last item moves the index back one; for example, deleting index 2 of 3
            // photos leaves 2 photos and selectPosition 1. Deleting the only photo gives -1 and a
            // "0/0" title.
            if (selectPosition == uploadPhotos.size()) {
                selectPosition--;
            }
            if (uploadPhotos.size() == 0) {
                edit.setVisibility(View.INVISIBLE);
                delete.setVisibility(View.INVISIBLE);
                photoName.setVisibility(View.INVISIBLE);
            }
            titleText.setText((selectPosition + 1) + "/" + uploadPhotos.size());
            notifyDataSetChanged();
            updatePhotoInfo();
        } catch (Exception e) {
            Logger.error(e.getLocalizedMessage());
        }
    }

    private void onCancelPhoto() {
        // Toggles the flag: 0 becomes 1, and any other value becomes 0.
        uploadPhotos.get(selectPosition).selected = uploadPhotos.get(selectPosition).selected == 0 ? 1 : 0;
        updatePhotoInfo();
    }

    private void updatePhotoInfo() {
        // This range check makes the method a no-op when the list is empty or the index is -1
        // after the last delete.
        if (selectPosition < 0 || selectPosition > uploadPhotos.size() - 1)
            return;
        photo = uploadPhotos.get(selectPosition);
        if (photo.name != null && photo.name.length() > 0) {
            photoName.setText(photo.name);
        } else {
            photoName.setText("未命名");
        }
        select.setChecked(photo.selected == 0 ? false : true);
        titleText.setText((selectPosition + 1) + "/" + uploadPhotos.size());
        setPictureLayout();
    }

    /**
     * Only the model is changed here; the caller rotates the visible view separately. Steps go 90
     * degrees at a time and wrap, so 270 becomes 0.
     */
    public void onRotateRight() {
        uploadPhotos.get(selectPosition).rotation = (uploadPhotos.get(selectPosition).rotation + 90) % 360;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_edit) {
            if (StringUtils3.isEmpty(uploadPhotos)) {
                ToastUtils.showDefaultToast(this, "图片未加载");
                return;
            }
            final EditText et = new EditText(this);
            et.setText(photoName.getText());
            et.setSelectAllOnFocus(true);
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("输入图片名称").setView(et);
            dialog.setCancelable(false);
            dialog.setNegativeButton("取消", null);
            // The new name is stored locally in both modes, but it is sent to the server only in
            // "edit" mode.
            dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface mydialog, int which) {
                    String title = et.getText().toString();
                    photoName.setText(title);
                    uploadPhotos.get(selectPosition).name = title;
                    if ("edit".equals(getIntent().getStringExtra("type"))) {
                        photoHandler.updatePicture(uploadPhotos.get(selectPosition).picId, uploadPhotos.get(selectPosition).name);
                    }
                }
            });
            dialog.show();
        } else if (v.getId() == R.id.right_title_button) {
            // Returns the possibly edited list on the launching intent under "photopageList".
            Intent data = this.getIntent();
            data.putExtra("photopageList", uploadPhotos);
            this.setResult(RESULT_OK, data);
            finish();
        } else if (v.getId() == R.id.left_title_button) {
            // In "edit" mode, backing out still reports RESULT_OK, without data.
            if ("edit".equals(getIntent().getStringExtra("type"))) {
                setResult(RESULT_OK, null);
            }

            finish();
        } else if (v.getId() == R.id.btn_rotateright) {
            if (StringUtils3.isEmpty(uploadPhotos)) {
                ToastUtils.showDefaultToast(this, "图片未加载");
                return;
            }
            // The model rotation is updated before the on-screen view, so both stay at the same
            // angle.
            onRotateRight();
            // instantiateItem on the current index returns the page fragment the pager already
            // holds. Its view is the UploadPhotoInfoItem shown on screen.
            FrameLayout frameLayout = (FrameLayout) ((Fragment) photoPagerAdapter.instantiateItem(flipperView,
                    flipperView.getCurrentItem())).getView();
            // The page view is the UploadPhotoInfoItem inflated by
            // ScreenSlidePageFragment.onCreateView, so this cast holds for pages from this
            // adapter.
            UploadPhotoInfoItem item = (UploadPhotoInfoItem) frameLayout;
            item.rotatePhoto();
        } else if (v.getId() == R.id.btn_delete) {
            if (StringUtils3.isEmpty(uploadPhotos)) {
                ToastUtils.showDefaultToast(this, "图片未加载");
                return;
            }
            // Deletion happens only after the user confirms in this dialog.
            new AlertDialog.Builder(this).setTitle("提示:").setMessage("您是否要删除此张图片？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            onDeletePhoto();
                        }

                    }).setNegativeButton("取消", null).show();
        }
    }

    public void setPictureLayout() {
        // The work is posted with a 50 ms delay, so the lookup of the page fragment and of
        // photoTypeView's height runs after the current call returns.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                View photoView =
                        (null != photoPagerAdapter && null != photoPagerAdapter.getFragment(selectPosition)) ? photoPagerAdapter
                                .getFragment(selectPosition).getView() : null;
                if (photoView != null) {
                    // Sets 12 dp on the sides and 45 dp on top. The bottom padding equals the info
                    // bar's height, so the photo is not drawn under it.
                    photoView.setPadding(DimensionUtils.dipToPx(UploadPhotoEditActivity.this, 12),
                            DimensionUtils.dipToPx(UploadPhotoEditActivity.this, 45),
                            DimensionUtils.dipToPx(UploadPhotoEditActivity.this, 12), photoTypeView.getHeight());
                }
            }

        }, 50);
    }

    public void showProgressMyDialog(String dlgProgressTitle) {
        // No dialog is shown once the activity is destroyed. Any earlier dialog is dismissed
        // before the new one is made.
        if (isDestroyed) {
            return;
        }
        dismissDialog();
        this.dlgProgressTitle = dlgProgressTitle;
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // The id is reset only if it still names this dialog, so a newer dialog's id is
                // not cleared.
                if (managedDialogId == 64005) {
                    managedDialogId = 0;
                }
                UploadPhotoEditActivity.this.dlgProgressTitle = null;

                onProgressDialogCancel();
            }

        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
                // Consumes the search key while the dialog is up; all other keys pass through.
                if (arg1 == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                return false;
            }
        });
        // A null title falls back to the default loading text.
        dialog.setMessage(dlgProgressTitle == null ? "载入中..." : dlgProgressTitle);
        // Storing the id and dialog lets dismissDialog and handleMessage close this dialog later.
        managedDialogId = 64005;
        managedDialog = dialog;
        dialog.show();
        TrackConfig.getInstance().addDialog(dialog);
    }

    private class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * A cache of created fragments, one slot per photo. notifyDataSetChanged resizes it.
         */
        Fragment[] fragments = new Fragment[getCount()];

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page fragment is built once per data set and reused until the next
            // notifyDataSetChanged.
            if (getFragment(position) == null) {
                fragments[position] = ScreenSlidePageFragment.create(uploadPhotos.get(position), position);
            }
            return getFragment(position);
        }

        @Override
        public int getCount() {
            return uploadPhotos.size();
        }

        public Fragment getFragment(int position) {
            return fragments[position];
        }

        @Override
        public void notifyDataSetChanged() {
            // The cache is reallocated to the new count before the pager is told, so indices stay
            // valid after a load or delete.
            fragments = new Fragment[getCount()];
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE marks every page as changed, so the pager rebuilds all pages
            // after each data change.
            return POSITION_NONE;
        }
    }

    public static class ScreenSlidePageFragment extends DPFragment {
        public static final String ARG_PAGE = "page";
        public static final String ARG_POSITION = "position";
        private ShopImageData pageObj;
        private int position;

        /**
         * The photo and index travel in the arguments bundle, so they survive if the framework
         * recreates the fragment.
         */
        public static ScreenSlidePageFragment create(ShopImageData obj, int position) {
            ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
            Bundle args = new Bundle();
            args.putParcelable(ARG_PAGE, obj);
            args.putInt(ARG_POSITION, position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Arguments are unpacked in onCreate, before onCreateView uses pageObj.
            pageObj = (ShopImageData) getArguments().getParcelable(ARG_PAGE);
            position = getArguments().getInt(ARG_POSITION);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final UploadPhotoInfoItem item = (UploadPhotoInfoItem) inflater.inflate(PaladinResources.resolve(R.layout.uploadphotoinfoitem),
                    container, false);

            // The page view shows the photo passed in the arguments.
            item.setPhoto(pageObj);
            Logger.verbose(String.valueOf(position));
            return item;
        }
    }

}
