/*
 * Each page is built as a GridView of plain ImageViews made on demand. The slice of items on a
 * page starts at page times the per-page size. Emoji come from EmojiManager by display index, and
 * stickers are decoded from assets by their category's path. Emoji picks and the delete key only
 * edit an input box once attachEditText has supplied one. The listener still hears emoji picks
 * without a box.
 */
package com.dianping.parrot.kit.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.dianping.parrot.kit.commons.BellEmotionKit;
import com.dianping.parrot.kit.commons.EmojiManager;
import com.dianping.parrot.kit.commons.StickerManager;
import com.dianping.parrot.kit.commons.callback.IEFSelectedListener;
import com.dianping.parrot.kit.commons.model.StickerCategory;
import com.dianping.parrot.kit.widget.EFLayout;

import java.io.IOException;
import java.io.InputStream;

/**
 * Pages of the emotion panel for one tab. Tab 0: emoji, 20 a page and a delete key last, a pick
 * goes into the attached input box. Tab k > 0: sticker set k - 1, 8 a page, a pick goes to the
 * listener.
 */
public class EmotionViewPageAdapter extends PagerAdapter {

    private final int width;
    private final int height;
    private final int tabPosition;
    private final IEFSelectedListener listener;
    private EditText editText;

    public EmotionViewPageAdapter(int width, int height, int tabPosition, IEFSelectedListener listener) {
        this.width = width;
        this.height = height;
        this.tabPosition = tabPosition;
        this.listener = listener;
    }

    public void attachEditText(EditText editText) {
        this.editText = editText;
    }

    /**
     * Tab k shows sticker category k - 1, so this is only valid on tabs above 0. It is looked up
     * afresh on each call.
     */
    private StickerCategory category() {
        return StickerManager.getInstance().getStickerCategories().get(tabPosition - 1);
    }

    @Override
    public int getCount() {
        if (tabPosition == 0) {
            // Rounds up so a partial last page still shows, e.g. 45 items at 20 a page give
            // ceil(2.25) = 3 pages.
            return (int) Math.ceil(EmojiManager.getDisplayCount() / (float) EFLayout.EMOJI_PER_PAGE);
        }
        return (int) Math.ceil(category().getStickers().size() / (float) EFLayout.STICKER_PER_PAGE);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int page) {
        final Context context = container.getContext();
        GridView grid = new GridView(context);
        final boolean emoji = tabPosition == 0;
        grid.setNumColumns(emoji ? EFLayout.EMOJI_COLUMNS : EFLayout.STICKER_COLUMNS);
        final int rows = emoji ? EFLayout.EMOJI_ROWS : EFLayout.STICKER_ROWS;
        final int perPage = emoji ? EFLayout.EMOJI_PER_PAGE : EFLayout.STICKER_PER_PAGE;
        // Index, in the whole emoji or sticker list, of this page's first item.
        final int first = page * perPage;
        final int total = emoji ? EmojiManager.getDisplayCount() : category().getStickers().size();
        // Emoji pages always have perPage + 1 cells, the extra one being the delete key. Sticker
        // pages shrink to what is left, e.g. 19 stickers at 8 a page give 8, 8 and 3 cells.
        final int cells = emoji ? perPage + 1 : Math.min(perPage, total - first);
        // Splits the pager height into rows + 1 shares, e.g. 300 px with 3 rows gives 75 px cells.
        // With no known height a fixed 40 dp is used.
        final int cellHeight = height > 0 ? height / (rows + 1) : BellEmotionKit.dip2px(40);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return cells;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A fresh ImageView is made on every call, and convertView is not reused.
                ImageView view = new ImageView(context);
                view.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, cellHeight));
                view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                if (emoji) {
                    // The last cell, at index perPage, is the delete key.
                    if (position == perPage) {
                        view.setImageResource(android.R.drawable.ic_input_delete);
                    } else {
                        view.setImageDrawable(EmojiManager.getDisplayDrawable(context, first + position));
                    }
                } else {
                    // The asset is opened and decoded while the cell is built. A failed read is
                    // printed and leaves the cell blank, and try-with-resources closes the stream
                    // either way.
                    try (InputStream in = context.getAssets().open(category().getStickerPath(first + position))) {
                        view.setImageBitmap(BitmapFactory.decodeStream(in));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (emoji) {
                    if (position == perPage) {
                        if (editText != null) {
                            // Sends a backspace key-down to the box, which deletes the same way
                            // the keyboard key would.
                            editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                        }
                        return;
                    }
                    // A missing or empty text for this index is ignored, so there is no blank
                    // insert and no listener call.
                    String text = EmojiManager.getDisplayText(first + position);
                    if (text == null || text.length() == 0) {
                        return;
                    }
                    if (editText != null) {
                        // getSelectionStart gives -1 when the box has no cursor, so it is clamped
                        // to 0 and the insert goes at the start.
                        int start = Math.max(editText.getSelectionStart(), 0);
                        editText.getText().insert(start, text);
                    }
                    if (listener != null) {
                        listener.onEmojiSelected(text);
                    }
                } else if (listener != null) {
                    StickerCategory category = category();
                    String name = category.getStickers().get(first + position);
                    // Category name, sticker name and asset path are all taken at the same index,
                    // first + position.
                    listener.onStickerSelected(category.getName(), name, category.getStickerPath(first + position));
                }
            }
        });
        container.addView(grid);
        return grid;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the grid added by instantiateItem. isViewFromObject matches because the grid
        // itself is the key object.
        container.removeView((View) object);
    }
}
