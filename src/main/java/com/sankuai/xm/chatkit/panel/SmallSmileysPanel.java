/*
 * Shows one smiley category as a ViewPager of GridView pages with a circle indicator, and turns
 * taps into edits of an attached EditText plus listener callbacks. setSmileyParser is the trigger:
 * it takes the category from the parser and builds all pages at once, so the style, EditText and
 * listener should be set before it. setSmileysStyle only stores the style and does not change
 * pages already built. Each grid cell holds a smiley key string, and an empty string marks the
 * delete key appended to the end of a page.
 */
package com.sankuai.xm.chatkit.panel;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sankuai.xm.chatkit.R;
import com.sankuai.xm.chatkit.util.CollectionUtils;
import com.sankuai.xm.chatkit.panel.smiley.SmileyCategory;
import com.sankuai.xm.chatkit.widget.viewpagerindicator.CirclePageIndicator;
import com.sankuai.xm.chatkit.widget.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 显示小表情
 *
 */
public class SmallSmileysPanel extends RelativeLayout {


    /**
     * 表情选中回调
     */
    public static interface OnSmileySelectListener {
        /**
         * 选中表情
         * @param smiley 表情文字
         */
        public void onSmileySelected(CharSequence smiley);

        /**
         * 选中删除
         */
        public void onDelete();
    }

    /**
     * Layout options read by the size and delete-key helpers below; a countPerLine or linesPerPage
     * of zero or less falls back to the defaults.
     */
    public static class SmileysStyle {

        /**
         * 是否显示删除键
         */
        public boolean showDeleteButton = true;

        /**
         * 每行表情数
         */
        public int countPerLine;

        /**
         * 每页行数
         */
        public int linesPerPage;

    }

    private EditText editText;
    private PageIndicator pageIndicator;
    private ViewPager viewPager;

    private SmileyParser parser;
    private OnSmileySelectListener selectListener;
    private SmileyCategory category;

    private SmileysStyle style;

    /**
     * The default grid is 7 columns by 3 rows; wide screens get one extra column (see
     * getCountPerLine).
     */
    private final int defaultCountPerLine = 7;
    private final int defaultLinesPerPage = 3;

    public SmallSmileysPanel(Context context) {
        super(context);
        initView();
    }

    public SmallSmileysPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SmallSmileysPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        setBackgroundColor(getResources().getColor(R.color.xmui_smiley_pannel_bg));
        LayoutInflater.from(getContext()).inflate(R.layout.xmui_smileys_layout, this, true);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        viewPager = (ViewPager) findViewById(R.id.pager);
    }

    /**
     * Splits the category's smiley keys into pages of getCountPerPage() items, then installs the
     * pager adapter and binds the indicator to the pager.
     */
    private void populatePages() {
        List<String> smileys = Arrays.asList(category.provider.getSmileys());
        List<List<String>> pages = new ArrayList<List<String>>();
        int count = smileys.size();
        int countPerPage = getCountPerPage();
        int i = 0;
        // The do-while always adds at least one page, so an empty category still gets one page.
        // Example with 20 per page and 45 smileys: i=0 gives 0..20, i=1 gives 20..40, i=2 gives
        // 40..45, then 60 is not below 45 and the loop stops with 3 pages.
        do {
            pages.add(smileys.subList(i * countPerPage,
                    Math.min(i * countPerPage + countPerPage, count)));
            i++;
        } while (i * countPerPage < count);
        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.xmui_smileys_page_margin));
        viewPager.setAdapter(new SmileyPagerAdapter(pages));
        pageIndicator.setViewPager(viewPager);
    }

    /**
     * Builds one GridView per page on demand; the page view itself is the key object, which is why
     * isViewFromObject compares identity and destroyItem removes that same view.
     */
    private class SmileyPagerAdapter extends PagerAdapter {

        private List<List<String>> pages;


        private SmileyPagerAdapter(List<List<String>> pages) {
            this.pages = pages;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        public View createPage(ViewGroup parent, int position) {
            final SmileyGridAdapter adapter = new SmileyGridAdapter(pages.get(position), isDeleteButtonShown());
            final GridView view = (GridView) View.inflate(parent.getContext(), R.layout.xmui_smiley_grid, null);
            // The column count must match the one used in getCountPerPage, so that a full page
            // plus the delete key fills exactly linesPerPage rows.
            view.setNumColumns(getCountPerLine());
            view.setAdapter(adapter);
            view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String smiley = adapter.getSmiley(position);
                    // The empty key is the delete cell: a DEL key-down event is sent to the
                    // EditText so it performs the deletion itself, and then onDelete is reported.
                    if ("".equals(smiley)) {
                        final KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                        if (editText != null) {
                            editText.dispatchKeyEvent(event);
                        }
                        if (selectListener != null) {
                            selectListener.onDelete();
                        }
                    } else {
                        // parser is non-null here because pages are only built from
                        // setSmileyParser.
                        final CharSequence cs = parser.parse(smiley);
                        if (editText != null) {
                            int start = editText.getSelectionStart();
                            int end = editText.getSelectionEnd();
                            // The parsed text replaces the current selection, or is inserted at
                            // the cursor when start equals end; min and max order the bounds
                            // because a backwards selection has start after end.
                            editText.getText().replace(Math.min(start, end), Math.max(start, end), cs, 0, cs.length());
                        }
                        if (selectListener != null) {
                            selectListener.onSmileySelected(cs);
                        }
                    }
                }
            });
            // The page is added to the pager container here, as instantiateItem requires, and is
            // then returned as its key object.
            parent.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            return view;
        }
    }

    private class SmileyGridAdapter extends BaseAdapter {

        private List<String> smileys = new ArrayList<String>();

        private boolean showText;

        public SmileyGridAdapter(List<String> smileys, boolean showDelBtn) {
            // Copying into a fresh ArrayList lets the delete key be appended; a subList of an
            // Arrays.asList list is fixed-size, so add would throw on it.
            this.smileys.addAll(smileys);
            if (showDelBtn) {
                // 空字符串代表删除键
                this.smileys.add("");
            }
            showText = hasTextNames();
        }

        /**
         * Chooses the cell layout for the whole page from the first key only: if the provider
         * gives it a name, every cell uses the text layout. An empty list yields false.
         */
        private boolean hasTextNames() {
            if (CollectionUtils.isEmpty(smileys)) {
                return false;
            }
            String s = category.provider.getName(smileys.get(0));
            return !TextUtils.isEmpty(s);
        }

        public String getSmiley(int position) {
            return smileys.get(position);
        }

        @Override
        public int getCount() {
            return smileys.size();
        }

        @Override
        public Object getItem(int position) {
            return getSmiley(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View rtn;
            if (convertView == null) {
                holder = new ViewHolder();
                // showText is fixed for each adapter, so a recycled convertView always has the
                // same layout and holder shape as a newly inflated one.
                if (showText) {
                    rtn = View.inflate(parent.getContext(), R.layout.xmui_small_smiley_text, null);
                    holder.nameView = (TextView) rtn.findViewById(R.id.smiley_name);
                } else {
                    rtn = View.inflate(parent.getContext(), R.layout.xmui_small_smiley, null);
                }
                holder.icon = (ImageView) rtn.findViewById(R.id.smiley_icon);
                rtn.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                rtn = convertView;
            }

            String smiley = getSmiley(position);

            // The delete cell shows the built-in delete icon and hides its name; other cells set
            // the name visible again because a recycled view may have been a delete cell.
            if ("".equals(smiley)) {
                holder.icon.setImageResource(R.drawable.xmui_ic_del_btn_normal);
                if (holder.nameView != null) {
                    holder.nameView.setVisibility(View.GONE);
                }
            } else {
                holder.icon.setImageDrawable(category.provider.getDrawable(smiley));
                if (holder.nameView != null) {
                    holder.nameView.setVisibility(View.VISIBLE);
                }
            }

            // nameView is null in the icon-only layout, so every use of it is guarded.
            if (holder.nameView != null) {
                holder.nameView.setText(category.provider.getName(smiley));
            }

            return rtn;
        }

        private class ViewHolder {
            ImageView icon;
            TextView nameView;
        }
    }

    /**
     * With no style, the delete key is shown.
     */
    private boolean isDeleteButtonShown() {
        return style == null || style.showDeleteButton;
    }

    /**
     * Example: with no style, a 1080-pixel-wide display gives 8 columns, while a 720-pixel one
     * gives 7, because the test is strictly greater than 720.
     */
    private int getCountPerLine() {
        if (style != null && style.countPerLine > 0) {
            return style.countPerLine;
        }
        if (getResources().getDisplayMetrics().widthPixels > 720) {
            return defaultCountPerLine + 1;
        }
        return defaultCountPerLine;
    }

    /**
     * One cell per page is kept for the delete key: 3 rows × 7 columns = 21 cells hold 20 smileys
     * plus delete; without the delete key, all 21 cells hold smileys.
     */
    private int getCountPerPage() {
        int rtn = getLinesPerPage() * getCountPerLine();
        return isDeleteButtonShown() ? rtn - 1 : rtn;
    }

    private int getLinesPerPage() {
        if (style != null && style.linesPerPage > 0) {
            return style.linesPerPage;
        }
        return defaultLinesPerPage;
    }


    /**
     * 设置输入文字的视图
     */
    public void setEditText(EditText editText) {
        this.editText = editText;
    }


    /**
     * 设置小表情
     */
    public void setSmileyParser(SmileyParser parser) {
        this.parser = parser;
        // The category comes from the parser, and pages are built at once with whatever style is
        // set at this moment.
        category = parser.getCategory();
        populatePages();
    }

    /**
     * 设置表情选择监听器
     */
    public void setOnSmileySelectListener(OnSmileySelectListener listener) {
        this.selectListener = listener;
    }


    /**
     * 设置表情样式
     */
    public void setSmileysStyle(SmileysStyle style) {
        this.style = style;
    }
}
