/*
 * Holds one list section: an optional header and footer, the raw row data from React Native, and a
 * list of built item nodes kept index-aligned with that data. appendData, removeItems and
 * updateItem edit the raw rows and the item list together, putting null in the item list wherever
 * a node still has to be built, and setItem later fills such a slot. Because a ReadableArray
 * cannot be changed in place, each edit copies the rows to a Java list, changes it and wraps it
 * again as a native array.
 */
package com.meituan.android.mrn.component.list.node;

import android.graphics.Bitmap;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.meituan.android.paladin.PaladinResources;

import java.util.ArrayList;

public class Section {

    static {
        PaladinResources.register("41d747143c3d8a61ae9545bd5e75fc25");
    }

    /**
     * section name
     */
    private String mSectionName;

    /**
     * header item, 可以为null
     */
    private ListItemNode mHeader;

    /**
     * 整个的item
     */
    private ArrayList<ListItemNode> mItems = new ArrayList<>();

    /**
     * 原始数据。
     */
    private ReadableArray mData = null;

    /**
     * footer item ，可以为null
     */
    private ListItemNode mFooter;

    /**
     * 表头的截图cache
     */
    private Bitmap mHeaderBitmapCache;

    /**
     * Counts raw rows, which can differ from getItemCount after resetItems or insertItem change
     * only the item list.
     */
    public int getOriginDataSize(){
        return mData == null ? 0: mData.size();
    }

    public ReadableMap getItemData(int position){
        // Requires data to be present and position to be within range.
        return mData.getMap(position);
    }

    public void setItem(int position, ListItemNode node){
        mItems.set(position, node);
    }

    /**
     * On the first call position is ignored and the array is adopted as it is. Later calls insert
     * at position: with 3 rows, appendData(1, two rows) gives row 0, the two new rows, then the
     * old rows 1 and 2, and null item slots at 1 and 2.
     */
    public void appendData(int position, ReadableArray data) {
        if (mData == null) {
            mData = data;
            for (int i = 0; i < data.size(); i++) {
                mItems.add(null);
            }
        } else {
            ArrayList<Object> originData = mData.toArrayList();
            originData.addAll(position, data.toArrayList());

            for (int i = 0; i <  data.size();  i++) {
                mItems.add(position + i, null);
            }
            mData = Arguments.makeNativeArray(originData);
        }
    }

    public void removeItems(int position, int count) {
        // Requests that run past the end are ignored without any change.
        if(mData.size() >= position + count) {
            ArrayList<Object> originData = mData.toArrayList();
            // Removing from the back keeps the lower indices valid: position 2 with count 3
            // removes 4, then 3, then 2.
            for (int i = count - 1; i >= 0; i--) {
                originData.remove(position + i);
                mItems.remove(position + i);
            }
            mData = Arguments.makeNativeArray(originData);
        }
    }

    public void updateItem(ReadableMap item, int position){
        // A position past the end is ignored.
        if (mData.size() > position) {
            ArrayList<Object> arrayList = mData.toArrayList();
            arrayList.set(position, item.toHashMap());
            //也把el node设置为无效。
            mItems.set(position, null);
            mData = Arguments.makeNativeArray(arrayList);
        }
    }

    public int getItemCount() {
        return mItems.size();
    }

    /**
     * A null list just empties the items.
     */
    public void resetItems(ArrayList<ListItemNode> items) {
        mItems.clear();
        if (items != null) {
            mItems.addAll(items);
        }
    }

    public void insertItem(ListItemNode item, int position) {
        mItems.add(position, item);
    }

    public ArrayList<ListItemNode> getItems() {
        return mItems;
    }

    public ListItemNode getHeader() {
        return mHeader;
    }

    public void setHeader(ListItemNode header) {
        this.mHeader = header;
    }

    public ListItemNode getFooter() {
        return mFooter;
    }

    public void setFooter(ListItemNode footer) {
        this.mFooter = footer;
    }

    public String getSectionName() {
        return mSectionName;
    }

    public void setSectionName(String sectionName) {
        this.mSectionName = sectionName;
    }

    public Bitmap getHeaderBitmapCache() {
        return mHeaderBitmapCache;
    }

    public void setHeaderBitmapCache(Bitmap headerBitmapCache) {
        this.mHeaderBitmapCache = headerBitmapCache;
    }

    /**
     * Counts data rows rather than built items: a header, a footer and 5 rows give 7.
     */
    public int getAllCount(){
        int count = 0;
        if(mHeader != null){
            count ++;
        }
        if(mFooter != null){
            count ++;
        }
        count +=  getOriginDataSize();
        return count;
    }

    /**
     * Order is header, then items, then footer, with nulls left as they are in the item list.
     */
    public ArrayList<ListItemNode> getAllItems(){
        ArrayList<ListItemNode> list= new ArrayList<>();
        if(mHeader != null){
            list.add(mHeader);
        }
        list.addAll(getItems());
        if(mFooter != null){
            list.add(mFooter);
        }
        return list;
    }

    @Override
    public String toString() {
        return "Section{" +
                "mSectionName='" + mSectionName + '\'' +
                ", mHeader=" + (mHeader == null) +
                ", mItems=" + mItems.size() +
                ", mData=" + getOriginDataSize() +
                "}\r\n";
    }
}
