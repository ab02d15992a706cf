/*
 * Builds and drives a ListPopupWindow anchored to a view and backed by a PopupListAdapter of Item2
 * entries. The caller must register a PopWindowListener and then call initSelf or
 * initDefaultPopListWindow before showing the list, reading the selection or updating data,
 * because those methods use the adapter and window created there. Showing the list records a
 * closeSelected flag that the item click handler later applies to the tapped item. The click
 * handler clears every other selection, reports the item, refreshes the adapter and dismisses the
 * window, which also triggers the listener's onDismiss.
 */
package com.meituan.epassport.widgets.popupListWindow;

import android.graphics.drawable.ColorDrawable;
import android.support.annotation.LayoutRes;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListPopupWindow;

import com.meituan.android.paladin.b;
import com.meituan.epassport.utils.SystemUtil;
import com.meituan.epassport.widgets.popupListWindow.PopupListAdapter.Item2;

import java.util.List;

public class PopupListWindowManager<T> {
    private FragmentActivity mContext;
    private ListPopupWindow mListPopupWindow;
    private PopupListAdapter mPopupListAdapter;
    private PopWindowListener mPopWindowListener;
    //是否选中当前条目
    private boolean closeSelected = false;

    static {
        b.a("9b2cbf56159ad861e9a93a4e974598f9");
    }

    public PopupListWindowManager(FragmentActivity context) {
        mContext = context;
    }

    public void setPopWindowListener(PopWindowListener popWindowListener) {
        this.mPopWindowListener = popWindowListener;
    }

    public <T> void initDefaultPopListWindow(View dropDown, List<Item2<T>> itemList) {
        initSelf(dropDown, itemList, 0);
    }

    public <T> void initSelf(View dropDown, List<Item2<T>> itemList, @LayoutRes int itemLayoutID) {
        initSelf(dropDown, itemList, itemLayoutID, 0, 0);
    }


    public <T> void initSelf(View dropDown, List<Item2<T>> itemList, @LayoutRes int itemLayoutID, int horizontalOffset, int verticalOffset) {
        // Fails fast because the dismiss and click handlers below call the listener without a null
        // check.
        if (mPopWindowListener == null) {
            throw new RuntimeException("you should initialize PopWindowListener first!");
        }
        // A layout ID of 0 means no custom row layout, so the two-argument adapter constructor
        // picks its default.
        if (itemLayoutID == 0)
            mPopupListAdapter = new PopupListAdapter<T>(mContext, itemList);
        else
            mPopupListAdapter = new PopupListAdapter<T>(mContext, itemList, itemLayoutID);

        mListPopupWindow = new ListPopupWindow(mContext);
        //keep input window show
        mListPopupWindow.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED);
        mListPopupWindow.setAdapter(mPopupListAdapter);
        // 以这个View为参照控件，
        mListPopupWindow.setAnchorView(dropDown);

        //设置该窗口是否可以被点击外面隐藏
        mListPopupWindow.setModal(true);
        //设置该窗口水平的偏移量
        mPopupListAdapter.setPaddingLeft(horizontalOffset);
        //设置该窗口垂直的偏移量
        mListPopupWindow.setVerticalOffset(verticalOffset);
        //透明背景
        mListPopupWindow.setBackgroundDrawable(new ColorDrawable(0));

        // Every dismissal, whatever its cause, is reported to onDismiss.
        mListPopupWindow.setOnDismissListener(() -> {
            mPopWindowListener.onDismiss();
        });

        mListPopupWindow.setOnItemClickListener((parent, view, position, id) -> {
            //将所有的条目选中状态设为 false
            for (Item2 itemModel : (List<Item2>) mPopupListAdapter.getItems()) {
                itemModel.setSelected(false);
            }
            Item2 itemModel = (Item2) mPopupListAdapter.getItem(position);
            // The tapped item takes the flag saved by the last successful show. After
            // showListPopupWindow(true), tapping row 2 leaves only row 2 selected; after the
            // no-argument show, every row ends up unselected.
            itemModel.setSelected(closeSelected);

            mPopWindowListener.onItemClick(itemModel);
            // adapter 调用刷新方法
            mPopupListAdapter.notifyDataSetChanged();
            mListPopupWindow.dismiss();
        });


    }

    public void showListPopupWindow() {
        // Defaults to leaving the tapped item unselected.
        showListPopupWindow(false);
    }

    public void showListPopupWindow(boolean closeSelected) {
        // list 弹窗展示
        if (mListPopupWindow != null && !mListPopupWindow.isShowing()) {
            //如果系统键盘还在显示，需要先把系统键盘隐藏，不然会导致，下拉框显示，都点击不到
            if (SystemUtil.isKeyboardShowing(mContext)) {
                // While the soft keyboard is up, this call only hides it and returns without
                // showing, so the caller must call again to open the list; closeSelected keeps its
                // previous value.
                SystemUtil.hideKeyboard(mListPopupWindow.getAnchorView());
            } else {
                mListPopupWindow.show();
                mPopWindowListener.onShowing();
                // Stored only after a real show, so it governs the next item click.
                this.closeSelected = closeSelected;
            }
        }
    }

    public String getSelectedOrDefault() {
        // Requires initSelf to have run, since the adapter is created there.
        return mPopupListAdapter.getSelectedCode();
    }

    public void updatePopListData(List<Item2> data) {
        // Also requires initSelf first; only the adapter's items change, the window is not
        // recreated.
        mPopupListAdapter.setItems(data);
    }

    public void dismissPopupWindow() {
        // Does nothing if the window was never created or is already hidden.
        if (mListPopupWindow != null && mListPopupWindow.isShowing()) {
            mListPopupWindow.dismiss();
        }
    }


    /**
     * <p/>
     * 用户点击listWindow时监听<p/>
     * onShowing()：显示后触发 <p/>
     * onDismiss():消失后触发 <p/>
     * <p/>
     */
    public interface PopWindowListener<T> {
        void onShowing();

        void onDismiss();

        void onItemClick(Item2<T> itemModel);

    }

}
