/*
 * Shows a list of banner items as swipeable pages in a ViewPager, filling in each picture as a
 * background thread loads it, and moving one page forward every four seconds while more than one
 * item is shown. Nothing is shown until init is called, which resets all state. The items and
 * bitmaps lists stay index-aligned, and loadGeneration lets late pictures from an earlier init be
 * dropped. stopLoop, destroy and detaching from the window cancel the pending turn, and destroy
 * also makes pictures that arrive later be ignored.
 */
package com.meituan.android.cashier.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The pay pages' banner: one picture a banner item, turning to the next every few seconds while
 * there are two or more; a tap hands the item to the click listener. The pictures are loaded off
 * the main thread by the loader the page gives.
 */
public class BannerView<T extends BannerView.BannerItem> extends RelativeLayout {

    private static final long LOOP_INTERVAL = 4000;

    private final ViewPager viewPager;
    /**
     * Bound to the main looper, so the page turns and the loaded pictures both run on the UI
     * thread. The items and bitmaps lists are only changed there.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<T> items = new ArrayList<>();
    /**
     * Has one slot per item, at the same index. A slot stays null until that item's picture
     * arrives.
     */
    private final List<Bitmap> bitmaps = new ArrayList<>();
    private BannerOnClickListener<T> clickListener;
    private boolean destroyed;
    /**
     * Raised by each init that starts a load. A picture posted under an older number is dropped,
     * so a slow earlier load cannot overwrite a newer list.
     */
    private int loadGeneration;

    private final Runnable loopRunnable = new Runnable() {
        @Override
        public void run() {
            if (items.size() > 1) {
                // Wraps back to the first page: with 3 items, page 2 goes to (2 + 1) % 3 = 0.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % items.size());
                // Re-posts itself, so one removeCallbacks in stopLoop ends the whole chain.
                handler.postDelayed(this, LOOP_INTERVAL);
            }
        }
    };

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the items (none hides nothing but shows no page) and starts turning them.
     */
    public void init(List<T> list, final BannerImageLoader loader, BannerOnClickListener<T> listener) {
        // Removes any pending turn first, so calling init again does not leave two chains turning
        // the pages at once.
        stopLoop();
        destroyed = false;
        clickListener = listener;
        items.clear();
        bitmaps.clear();
        if (list != null) {
            items.addAll(list);
        }
        // Fills the list with null slots so that instantiateItem and the loader's bitmaps.set can
        // index it before any picture exists.
        for (int i = 0; i < items.size(); i++) {
            bitmaps.add(null);
        }
        // The constructor already adds the pager. It is added again here only if it has no parent.
        if (viewPager.getParent() == null) {
            addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        viewPager.setAdapter(new BannerPagerAdapter());
        if (loader != null && !items.isEmpty()) {
            // The thread works on its own copy, because a later init may clear items on the main
            // thread while the load is still running.
            final List<T> toLoad = new ArrayList<>(items);
            final int generation = ++loadGeneration;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < toLoad.size(); i++) {
                        final int index = i;
                        final Bitmap bitmap = loader.load(toLoad.get(i).getImageUrl());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Keeps the picture only if the view is not destroyed, no later
                                // init has raised the generation, and the slot still exists.
                                if (!destroyed && generation == loadGeneration && index < bitmaps.size()) {
                                    bitmaps.set(index, bitmap);
                                    if (viewPager.getAdapter() != null) {
                                        // Because getItemPosition returns POSITION_NONE, this
                                        // rebuilds the pages so that the new picture appears.
                                        viewPager.getAdapter().notifyDataSetChanged();
                                    }
                                }
                            }
                        });
                    }
                }
            }, "cashier-banner").start();
        }
        // A single item is shown without turning.
        if (items.size() > 1) {
            handler.postDelayed(loopRunnable, LOOP_INTERVAL);
        }
    }

    public void stopLoop() {
        handler.removeCallbacks(loopRunnable);
    }

    public void destroy() {
        destroyed = true;
        stopLoop();
    }

    public void setBackgroundResourceId(int resId) {
        setBackgroundResource(resId);
    }

    public void setHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.height = height;
            setLayoutParams(params);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopLoop();
    }

    private class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Makes every page be rebuilt on notifyDataSetChanged, so pages created before their
            // picture loaded pick it up.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (bitmaps.get(position) != null) {
                imageView.setImageBitmap(bitmaps.get(position));
            }
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // Uses the position captured when the page was created, so the tap reports
                        // that page's item.
                        clickListener.onClick(items.get(position));
                    }
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /** A banner item: the picture it shows. */
    public interface BannerItem {
        String getImageUrl();
    }

    /** Loads a picture by its address; called off the main thread. */
    public interface BannerImageLoader {
        Bitmap load(String imgUrl);
    }

    public interface BannerOnClickListener<T> {
        void onClick(T item);
    }
}
