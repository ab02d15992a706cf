/*
 * Shows a list of photos in a swipeable pager, with an "n/total" counter in the title bar and a
 * panel for naming, selecting, rotating and deleting the photo on screen. The ShopImageData list
 * is the shared model. onCreate loads it from the intent or from the saved state, the adapter
 * builds one page fragment per entry, and the button handlers change the entry at selectPosition,
 * which onPageSelected keeps in step with the pager. After each change, updatePhotoInfo copies
 * that entry into the panel and pads its page so the photo clears the title bar and panel. The
 * right title button returns the edited list as the activity result.
 */
package com.dianping.photo.picker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
import android.widget.Toast;

import com.dianping.app.DPFragment;
import com.dianping.base.util.CollectionUtilsJLA;
import com.dianping.photo.ShopImageData;
import com.dianping.util.Log;
import com.dianping.utils.PXUtils;

import java.util.ArrayList;

public class UploadPhotoEditActivity extends ScreenSlidePagerActivity implements View.OnClickListener {

    protected TextView titleText;
    private ViewPager flipperView;
    private PhotoPagerAdapter photoPagerAdapter;
    /**
     * The model the pager, panel and result all read; it is replaced by the intent's "pageList" or
     * the saved "photos" list.
     */
    private ArrayList<ShopImageData> uploadPhotos = new ArrayList();
    /**
     * Index of the photo on screen; it can reach -1 after the last photo is deleted, which
     * updatePhotoInfo treats as out of range.
     */
    private int selectPosition;
    /**
     * Last entry copied into the panel by updatePhotoInfo.
     */
    private ShopImageData photo;
    private CheckBox select;
    private LinearLayout photoTypeView;
    private TextView photoName;
    private Button delete;
    private Button edit;
    /**
     * Decides whether the rotate button is shown; it is only changed by restoring saved state.
     */
    private boolean isRotate = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is written before the toast, so the swipe hint appears only on the very first
        // run.
        if (preferences().getBoolean("isFirstTime", true)) {
            preferences().edit().putBoolean("isFirstTime", false).commit();
            Toast.makeText(this, "左右滑动可以切换照片哦", Toast.LENGTH_LONG).show();
        }
        FrameLayout contentLayout = (FrameLayout) findViewById(android.R.id.content);

        RelativeLayout title = (RelativeLayout) getLayoutInflater().inflate(
                com.jla.photo.R.layout.black_title_bar, contentLayout, false);
        View leftTitleBtn = title.findViewById(com.jla.photo.R.id.left_title_button);
        leftTitleBtn.setOnClickListener(this);
        titleText = (TextView) title.findViewById(android.R.id.title);

        LinearLayout v = (LinearLayout) getLayoutInflater().inflate(
                com.jla.photo.R.layout.uploadphoto_info_item, contentLayout, false);
        photoTypeView = (LinearLayout) v.findViewById(com.jla.photo.R.id.phototypeinfo);
        photoName = (TextView) v.findViewById(com.jla.photo.R.id.dishName);
        select = (CheckBox) v.findViewById(com.jla.photo.R.id.select);

        int checkBoxStyle = getIntParam("checkBoxStyle", 0);
        if (checkBoxStyle != 0) {
            select.setButtonDrawable(checkBoxStyle);
        }
        delete = (Button) v.findViewById(com.jla.photo.R.id.btn_delete);
        View rotateRight = v.findViewById(com.jla.photo.R.id.btn_rotateright);
        edit = (Button) v.findViewById(com.jla.photo.R.id.btn_edit);
        delete.setOnClickListener(this);
        rotateRight.setOnClickListener(this);
        edit.setOnClickListener(this);

        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelPhoto();
            }
        });

        // Both views are added on top of the pager inside the content frame, so the page padding
        // set in setPictureLayout keeps the photo clear of them.
        contentLayout.addView(title);
        contentLayout.addView(v);

        flipperView = viewPager();

        // Intent data is read only on first creation. On restore, the saved list, isRotate and the
        // selected index come from the bundle, while isRotate starts as true.
        if (savedInstanceState == null) {
            if ("upload".equals(this.getIntent().getStringExtra("type"))) {
                uploadPhotos = this.getIntent().getParcelableArrayListExtra("pageList");
                // Without a list there is nothing to page through, so the activity closes before
                // any view reads the list.
                if (uploadPhotos == null) {
                    finish();
                    return;
                }
                selectPosition = currentPageIndex();
                // The counter is one-based, so index 0 of 5 photos reads "1/5".
                titleText.setText(selectPosition + 1 + "/" + uploadPhotos.size());
                viewPager.setBackgroundResource(com.jla.photo.R.drawable.photo_edit_bg);
                updatePhotoInfo();
                TextView rightTitleBtn = (TextView) title.findViewById(com.jla.photo.R.id.right_title_button);
                rightTitleBtn.setVisibility(View.VISIBLE);
                rightTitleBtn.setOnClickListener(this);
                select.setVisibility(View.VISIBLE);
            }
        } else {
            uploadPhotos = savedInstanceState.getParcelableArrayList("photos");
            isRotate = savedInstanceState.getBoolean("isRotate");
            selectPosition = savedInstanceState.getInt("selectPosition");
            // Hands the restored index to the inherited currentPage field, so the pager can reopen
            // on the same photo.
            currentPage = selectPosition;
            if ("upload".equals(this.getIntent().getStringExtra("type"))) {
                viewPager.setBackgroundResource(com.jla.photo.R.drawable.photo_edit_bg);
                titleText.setText(selectPosition + 1 + "/" + uploadPhotos.size());
                updatePhotoInfo();
                TextView rightTitleBtn = (TextView) title.findViewById(com.jla.photo.R.id.right_title_button);
                rightTitleBtn.setVisibility(View.VISIBLE);
                rightTitleBtn.setOnClickListener(this);
                select.setVisibility(View.VISIBLE);
            }
        }
        if (isRotate) {
            rotateRight.setVisibility(View.VISIBLE);
        } else {
            rotateRight.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Saves the edited list, index and rotate flag, which the restore branch of onCreate reads
     * back under the same keys.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("photos", this.uploadPhotos);
        outState.putInt("selectPosition", selectPosition);
        outState.putBoolean("isRotate", isRotate);
    }

    @Override
    public void onPageSelected(int position) {
        selectPosition = position;
        updatePhotoInfo();
    }

    @Override
    protected PagerAdapter pagerAdapter() {
        // Built once and reused, so getFragmentItem and instantiateItem in this class always
        // address the same adapter and cache.
        if (photoPagerAdapter == null) {
            photoPagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        }
        return photoPagerAdapter;
    }

    public void onDeletePhoto() {
        try {
            // Example: with 3 photos and index 2, removal leaves 2 photos; the index equals the
            // new size, so it steps back to 1 and the title reads "2/2". Deleting the only photo
            // leaves index -1 and the title "0/0".
            this.uploadPhotos.remove(selectPosition);
            if (selectPosition == this.uploadPhotos.size()) {
                selectPosition--;
            }
            // With no photos left, the editing controls are hidden, since their handlers would
            // have no entry to act on.
            if (this.uploadPhotos.size() == 0) {
                this.edit.setVisibility(View.INVISIBLE);
                this.delete.setVisibility(View.INVISIBLE);
                photoName.setVisibility(View.INVISIBLE);
                select.setVisibility(View.INVISIBLE);
            }
            titleText.setText(selectPosition + 1 + "/" + uploadPhotos.size());
            // Asks the pager to rebuild its pages, so the removed photo disappears; the adapter
            // answers POSITION_NONE for every page.
            notifyDataSetChanged();
            updatePhotoInfo();
        } catch (Exception e) {
            // Failures are only logged, so a failed delete leaves the screen as it was.
            Log.e(e.getLocalizedMessage());
        }
    }

    private void onCancelPhoto() {
        // Flips the flag between 0 and 1; any nonzero value becomes 0. The checkbox has already
        // toggled itself, and updatePhotoInfo then sets it again from this model value.
        this.uploadPhotos.get(selectPosition).isSeleted = this.uploadPhotos.get(selectPosition).isSeleted == 0 ? 1 : 0;
        updatePhotoInfo();
    }

    private void updatePhotoInfo() {
        // Skips everything when the index is outside the list, as after the last photo was deleted
        // or when the list is empty.
        if (selectPosition >= 0 && selectPosition <= this.uploadPhotos.size() - 1) {
            photo = this.uploadPhotos.get(selectPosition);
            // An empty or null name shows the default label instead of a blank line.
            if ((photo.photoName != null) && (photo.photoName.length() > 0))
                photoName.setText(photo.photoName);
            else
                photoName.setText("未命名");
            select.setChecked(photo.isSeleted != 0);
            titleText.setText(selectPosition + 1 + "/" + uploadPhotos.size());
            setPictureLayout();
        }
    }

    public void onRotateRight() {
        // Turns the stored angle a quarter turn clockwise, wrapping at 360: 270 becomes 0. Only
        // the model changes here; onClick turns the view.
        this.uploadPhotos.get(selectPosition).direction = ((this.uploadPhotos.get(selectPosition).direction + 90) % 360);
    }

    public void onClick(View view) {
        Fragment fragment;
        FrameLayout item;
        int id = view.getId();
        if (id == com.jla.photo.R.id.btn_edit) {
            if (CollectionUtilsJLA.isEmpty(this.uploadPhotos)) {
                Toast.makeText(this, "图片未加载", Toast.LENGTH_SHORT).show();
            } else {
                final EditText inputServer = new EditText(this);
                inputServer.setText(photoName.getText());
                inputServer.setSelectAllOnFocus(true);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("输入图片名称").setView(inputServer);
                builder.setCancelable(false);
                builder.setNegativeButton("取消", null);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The name is written into the entry at selectPosition as it is when the
                        // user confirms, and the panel text is updated at the same time.
                        String inputName = inputServer.getText().toString();
                        photoName.setText(inputName);
                        UploadPhotoEditActivity.this.uploadPhotos.get(UploadPhotoEditActivity.this.selectPosition).photoName = inputName;
                    }
                });
                builder.show();
            }
        } else if (id == com.jla.photo.R.id.right_title_button) {
            Intent in = getIntent();
            // Sends the list back inside the same intent that started this activity, so the
            // caller's original extras come back with it.
            in.putExtra("photopageList", uploadPhotos);
            setResult(RESULT_OK, in);
            finish();

        } else if (id == com.jla.photo.R.id.left_title_button) {
            // Only "edit" mode reports RESULT_OK on back; otherwise the result is left as it was
            // before finish.
            if ("edit".equals(getIntent().getStringExtra("type"))) {
                setResult(RESULT_OK, null);
            }
            finish();
        } else if (id == com.jla.photo.R.id.btn_rotateright && !CollectionUtilsJLA.isEmpty(uploadPhotos)) {
            onRotateRight();
            // instantiateItem returns the fragment the pager already holds for the current page,
            // so the photo on screen turns to match the angle that onRotateRight just stored.
            fragment = (Fragment) photoPagerAdapter.instantiateItem(flipperView, flipperView.getCurrentItem());
            item = (FrameLayout) fragment.getView();
            ((UploadPhotoInfoItem) item).rotatePhoto();
        } else if (id == com.jla.photo.R.id.btn_delete) {
            if (CollectionUtilsJLA.isEmpty(uploadPhotos)) {
                Toast.makeText(this, "图片未加载", Toast.LENGTH_SHORT).show();
            } else {
                new AlertDialog.Builder(this).setTitle("提示:")
                        .setMessage("您是否要删除此张图片？")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Deletion runs only after the user confirms in the
                                        // dialog; cancelling keeps the photo.
                                        UploadPhotoEditActivity.this.onDeletePhoto();
                                    }
                                }).setNegativeButton("取消", null)
                        .show();
            }
        }
    }

    public void setPictureLayout() {
        // Runs 50 ms later, when the fragment view and the panel height may be ready; if the
        // fragment or its view is still null, no padding is set.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                View view = null;
                if ((photoPagerAdapter != null) && (photoPagerAdapter.getFragmentItem(selectPosition) != null)) {
                    view = photoPagerAdapter.getFragmentItem(selectPosition).getView();
                }

                // 12 dp on the sides, 45 dp on top, and the panel's height at the bottom, so the
                // photo sits between the title bar and the panel.
                if (view != null)
                    view.setPadding(PXUtils.dip2px(UploadPhotoEditActivity.this, 12.0F),
                            PXUtils.dip2px(UploadPhotoEditActivity.this, 45.0F),
                            PXUtils.dip2px(UploadPhotoEditActivity.this, 12.0F), photoTypeView.getHeight());
            }
        }, 50L);
    }

    /**
     * One pager page. Its photo and position travel in the argument bundle, so a recreated
     * fragment can read them back in onCreate.
     */
    public static class ScreenSlidePageFragment extends DPFragment {
        public static final String ARG_POSITION = "position";
        public static final String ARG_PAGE = "page";
        private ShopImageData pageObj;
        private int position;

        public static ScreenSlidePageFragment create(ShopImageData obj, int position) {
            ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
            Bundle args = new Bundle();
            args.putParcelable("page", obj);
            args.putInt("position", position);
            fragment.setArguments(args);
            return fragment;
        }

        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.pageObj = ((ShopImageData) this.getArguments().getParcelable("page"));
            position = this.getArguments().getInt("position");
        }

        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The layout's root is an UploadPhotoInfoItem, which is why onClick can cast a page's
            // view to that type to rotate it.
            UploadPhotoInfoItem view = (UploadPhotoInfoItem) inflater.inflate(com.jla.photo.R.layout.uploadphotoinfoitem, container, false);
            view.setPhoto(this.pageObj);
            Log.v(String.valueOf(this.position));
            return view;
        }
    }

    private class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Cache of page fragments indexed by position, sized from the list when the adapter is
         * created.
         */
        Fragment[] fragments = new Fragment[getCount()];

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public Fragment getItem(int position) {
            // Builds each page once and keeps it in the cache, so getFragmentItem can later return
            // that same fragment for padding.
            if (getFragmentItem(position) == null) {

                fragments[position] = ScreenSlidePageFragment.create(uploadPhotos.get(position), position);
            }
            return getFragmentItem(position);
        }

        public int getCount() {
            return uploadPhotos.size();
        }

        public int getItemPosition(Object object) {
            // Marks every page as changed, so after a deletion the pager drops its old pages and
            // asks getItem for new ones.
            return POSITION_NONE;
        }

        public Fragment getFragmentItem(int position) {
            // Returns null for a page not yet built; setPictureLayout relies on that to skip
            // padding.
            return fragments[position];
        }

        public void notifyDataSetChanged() {
            // The cache is resized to the new count before the pager rebuilds, so getItem's
            // indices stay within bounds after a deletion.
            fragments = new Fragment[getCount()];
            super.notifyDataSetChanged();
        }
    }
}
