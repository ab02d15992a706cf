/*
 * Lists photo folders in a RecyclerView, showing each folder's name and photo count. A tap records
 * the tapped position, redraws every row and passes the bound PhotoFolder to the registered
 * listener.
 */
package com.meituan.fd.xiaodai.ocr.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.fd.xiaodai.ocr.model.PhotoFolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片文件夹适配器
 */
public class PhotoFolderAdapter extends RecyclerView.Adapter<PhotoFolderAdapter.FolderViewHolder> {

    private LayoutInflater inflater;

    private Context context;

    private OnFolderClickListener folderClickListener;

    private List<PhotoFolder> folders;

    /**
     * Written on every tap from the holder's current adapter position.
     */
    private int selectedPosition;

    static {
        b.a("671222909fd27c2a39ac513abc732880");
    }

    public PhotoFolderAdapter(Context context, List<PhotoFolder> folders) {
        this.context = context;
        this.folders = folders;

        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(b.a(R.layout.xiaodai_ocr_adapter_folder), parent, false);
        return new FolderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FolderViewHolder holder, int position) {
        final PhotoFolder folder = folders.get(position);
        final ArrayList<String> photoList = folder.getPhotoList();

        holder.nameView.setText(folder.getName());
        // A folder whose photo list is null or empty shows "0" instead of failing on size().
        if (photoList == null || photoList.isEmpty()) {
            holder.sizeView.setText("0");
        } else {
            holder.sizeView.setText(Integer.valueOf(photoList.size()).toString());
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at click time, not taken from the bind-time position
                // argument, so it matches the row's place when tapped. The folder passed to the
                // listener is still the one captured at bind time.
                selectedPosition = holder.getAdapterPosition();

                notifyDataSetChanged();

                if (folderClickListener != null) {
                    folderClickListener.onFolderClick(folder);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null folder list is treated as empty.
        return folders == null ? 0 : folders.size();
    }

    public void setOnFolderClickListener(OnFolderClickListener folderClickListener) {
        this.folderClickListener = folderClickListener;
    }

    public interface OnFolderClickListener {
        void onFolderClick(PhotoFolder folder);
    }

    static class FolderViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;

        TextView sizeView;

        public FolderViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.tv_folder_name);
            sizeView = (TextView) itemView.findViewById(R.id.tv_folder_size);
        }
    }
}
