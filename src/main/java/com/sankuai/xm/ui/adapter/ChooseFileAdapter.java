/*
 * Lists file-system paths as rows of a plain one-line list item, each showing the path's last name
 * with "/" added for a directory. getView reuses recycled rows but rewrites the ViewHolder tag on
 * every bind, so a click handler can read the row's path and folder flag from the tag.
 */
package com.sankuai.xm.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

/**
 * The rows of the file chooser: one a path, showing its name (a folder's ends in "/"); each row's
 * tag is its ViewHolder, which names the path and whether it is a folder.
 */
public class ChooseFileAdapter extends BaseAdapter {
    private final Context mContext;
    private ArrayList<String> mPaths;

    public ChooseFileAdapter(Context context, ArrayList<String> paths) {
        mContext = context;
        mPaths = paths;
    }

    /**
     * Only swaps the list; the caller must call notifyDataSetChanged for the rows to update.
     */
    public void setPaths(ArrayList<String> paths) {
        mPaths = paths;
    }

    @Override
    public int getCount() {
        // A null list shows as zero rows.
        return mPaths == null ? 0 : mPaths.size();
    }

    @Override
    public Object getItem(int position) {
        return mPaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
            convertView.setTag(new ViewHolder());
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        File file = new File(mPaths.get(position));
        holder.mFilePath = file.getAbsolutePath();
        // isDirectory checks the disk on each bind, so a path that does not exist shows without
        // "/".
        holder.mIsDirectory = file.isDirectory();
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(file.getName() + (holder.mIsDirectory ? "/" : ""));
        return convertView;
    }

    public static class ViewHolder {
        public String mFilePath;
        public boolean mIsDirectory;
    }
}
