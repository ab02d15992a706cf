/*
 * Shows a swipeable gallery of the images passed in the launching intent's "url" array, opening at
 * the "index" parameter, with the "name" array kept in a parallel list. Each page is a zoomable
 * image view built by the inner pager adapter from the shared imageList. The index field tracks
 * the visible page and is updated both by the page-change listener and by deletions. When
 * "editable" is set, a delete button removes the current entry from both lists after confirmation
 * and records its name, and finish hands those names back as the result.
 */
package com.dianping.photo.show;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dianping.base.app.NovaActivity;
import com.dianping.base.util.web.UrlFilter;
import com.dianping.base.widget.DPViewPager;
import com.dianping.dppos.R;
import com.dianping.imagemanager.DPZoomImageView;
import com.dianping.photo.util.MediaUriUtils;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.Collections;

public class ShowImageListActivity extends NovaActivity {
    private boolean editable;
    private DPViewPager viewPager;
    String[] imageUrl;
    String[] name;
    /**
     * Working copies of the intent arrays; deletions shrink these lists, never the arrays.
     */
    ArrayList<String> imageList;
    ArrayList<String> nameList;
    /**
     * Names of deleted images, created only when editable and returned under the "name" extra by
     * finish.
     */
    ArrayList<String> removeImageList;
    int length;
    /**
     * Zero-based position of the visible page, shared by the title, the pager and the delete
     * handler.
     */
    int index;
    ImagePagerAdapter myPagerAdpter;

    static {
        b.a("243585d23dcaec6b445e70a9516335d5");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(b.a(R.layout.activity_show_image_list));
        this.imageUrl = getIntent().getStringArrayExtra("url");
        this.name = getIntent().getStringArrayExtra("name");
        // With no urls only the layout is shown, and imageList and viewPager stay null.
        if (this.imageUrl != null && this.imageUrl.length > 0) {
            this.imageList = new ArrayList<String>();
            this.nameList = new ArrayList<String>();
            Collections.addAll(this.imageList, this.imageUrl);
            // Both lists are filled in array order, so one index points at matching url and name
            // entries.
            Collections.addAll(this.nameList, this.name);
            this.index = getIntParam("index");
            this.viewPager = (DPViewPager) findViewById(R.id.viewpager);
            myPagerAdpter = new ImagePagerAdapter(this);
            viewPager.setAdapter(myPagerAdpter);
            editable = getBooleanParam("editable");
            if (editable) {
                removeImageList = new ArrayList<String>();
                Button deleteBtn = (Button) findViewById(R.id.btn_delete);
                deleteBtn.setVisibility(View.VISIBLE);
                deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSimpleAlertDialog(
                                "提示", "确定删除图片吗?", "确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The name is removed only when present at that position,
                                        // so the name list may be shorter than the image list.
                                        if (nameList != null && nameList.size()>index
                                                && nameList.get(index)!=null){
                                            removeImageList.add(nameList.get(index));
                                            nameList.remove(index);
                                        }
                                        if (imageList != null && imageList.size()>index
                                                && imageList.get(index)!=null){
                                            imageList.remove(index);
                                            // Removing the last image closes the screen, and
                                            // finish still returns the collected names.
                                            if (imageList.size() <= 0) {
                                                //如果已经到最后一个了，直接退出显示界面
                                                finish();
                                            }
                                            //只有删除后，最后的index>=size时才需要做这个判断，其他情况不用。要不然，就是删除第二个，就再回到第一个去了
                                            if (index >= imageList.size()) {
                                                // Example: with three images at index 2, deleting
                                                // leaves size 2, so index becomes 1, the new last
                                                // image; deleting index 0 keeps index 0, now showing
                                                // the former second image.
                                                index = index - 1;
                                            }
                                            // A fresh adapter is set instead of notifying the old
                                            // one, so every page is rebuilt from the shortened
                                            // list.
                                            myPagerAdpter = new ImagePagerAdapter(ShowImageListActivity.this);
                                            viewPager.setAdapter(myPagerAdpter);
                                            setTitleIndex(index);
                                        }
                                         dialog.dismiss();
                                    }
                                }, "", null);
                    }
                });
            }

            // Jumps the pager to the requested start page and shows its position in the title.
            setTitleIndex(index);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int i) {
                    // Keeps index in step with swiping so the delete button acts on the page the
                    // user sees.
                    index = i;
                    setTitleIndex(index);
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });
        }
    }


    @Override
    public void finish() {
        // Only editable screens set a result; the list is empty when nothing was deleted.
        if(editable) {
            Intent intentDetail = new Intent();
            intentDetail.putExtra("name", removeImageList);
            setResult(RESULT_OK, intentDetail);
        }
        super.finish();
    }

    /**
     * Moves the pager and sets a one-based title over the current count, e.g. index 0 of 3 images
     * gives "1/3".
     */
    private void setTitleIndex(int index) {
        length = imageList.size();
        viewPager.setCurrentItem(index);
        setTitle((index + 1) + "/" + (length));
    }


    /**
     * Data URLs are split on commas and the part after the comma is decoded; anything but exactly
     * two parts with a non-empty payload leaves the view blank. Other strings load directly,
     * except knb-media URIs, which are first unwrapped to their inner url and skipped if that is
     * empty.
     */
    private void showPhotoView(String picture, DPZoomImageView photoView) {
        if (UrlFilter.isImageDataUrl(picture)) {
            String[] parts = picture.split(",");
            if (parts.length == 2 && !TextUtils.isEmpty(parts[1])) {
                photoView.setImageBitmap(UrlFilter.decodeBitmap(parts[1]));
            }
        } else {
            if (TextUtils.isEmpty(picture)) {
                return;
            }
            if (MediaUriUtils.isKnbMedia(picture)) {
                picture = MediaUriUtils.getKnbMediaUrl(picture);
            }
            if (TextUtils.isEmpty(picture)) {
                return;
            }
            photoView.setImage(picture);
        }
    }

    /**
     * Page count is read from imageList on each call, and every page is a new zoom view tagged
     * with its url and removed again in destroyItem; since instantiateItem returns the view
     * itself, isViewFromObject compares by identity.
     */
    class ImagePagerAdapter extends PagerAdapter {
        Context context;

        public ImagePagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String url = imageList.get(position);
            DPZoomImageView photoItem = new DPZoomImageView(context);
            photoItem.setTag(url);
            showPhotoView(imageList.get(position), photoItem);
            container.addView(photoItem);
            return photoItem;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


}
