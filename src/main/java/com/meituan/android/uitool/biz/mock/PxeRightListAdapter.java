/*
 * Flattens sub-categories into one RecyclerView list in which each sub-category has a header row
 * followed by one row per task, so section k starts at k plus the task counts of all earlier
 * sections. Every lookup walks the sections with a running start offset to find the view type,
 * title, task, section name or section index for a position. Nothing is cached, so each lookup
 * costs time linear in the number of sections. Task rows pass clicks to an OnTaskClickListener set
 * by the host.
 */
package com.meituan.android.uitool.biz.mock;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

import java.util.List;

public class PxeRightListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<MockSubCategory.SubCategory> subCategories;
    private Context context;
    private OnTaskClickListener listener;

    static {
        b.a("844bec110fe75de2f55fb260a2e0bdf5");
    }

    public interface OnTaskClickListener {
        void onTaskClick(MockSubCategory.Task task);
    }

    public PxeRightListAdapter(Context context, List<MockSubCategory.SubCategory> subCategories) {
        this.context = context;
        this.subCategories = subCategories;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Type 0 is a header row and type 1 is a task row; getItemViewType only ever returns these
        // two values.
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(b.a(R.layout.pxe_mock_right_list_item_title), parent, false);
            viewHolder = new TitleViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(b.a(R.layout.pxe_mock_right_list_item_content), parent, false);
            viewHolder = new ContentViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Example with sections of 2 and 3 tasks: headers sit at positions 0 and 3. Position 3
        // matches the second start and returns 0, while position 4 matches no start and returns 1.
        int accumulate = 0;
        for (MockSubCategory.SubCategory category : subCategories) {
            if (accumulate == position) {
                return 0;
            } else if (accumulate > position) {
                break;
            }
            //当前+1,子项多少
            accumulate++;
            accumulate += category.taskList.size();
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder) holder).bind(getHeaderTitle(position));
        } else if (holder instanceof ContentViewHolder) {
            ((ContentViewHolder) holder).bind(getTaskAt(position));
        }
    }

    public void setListener(OnTaskClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the header row position of a section index; for sections of 2 and 3 tasks, index 1
     * gives 1 + 2 = 3, and index 0 gives 0.
     */
    public int getSectionPosition(int sectionIndexInRecycler) {
        int result = 0;
        for (int sectionIndex = 0; sectionIndex < sectionIndexInRecycler; sectionIndex++) {
            result++;
            result += subCategories.get(sectionIndex).taskList.size();
        }
        return result;
    }

    /**
     * Covers header and task rows alike. Each section spans its header plus its tasks, so with
     * sizes 2 and 3, positions 3 to 6 map to the second section, and positions past the end give
     * an empty string.
     */
    public String getSubCategoryName(int position) {
        int accumulate = 0;
        for (MockSubCategory.SubCategory category : subCategories) {
            if (position >= accumulate && position < accumulate + 1 + category.taskList.size()) {
                return category.subCategoryName;
            }
            //当前+1,子项多少
            accumulate++;
            accumulate += category.taskList.size();
        }
        return "";
    }

    /**
     * Uses the same walk as getSubCategoryName but returns the index. A position past the end
     * returns the section count, which the fragment passes on to the left list.
     */
    public int getSubCategoryIndex(int contentPosition) {
        int sectionIndex = 0, accumulate = 0;
        for (MockSubCategory.SubCategory category : subCategories) {
            if (contentPosition >= accumulate && contentPosition < accumulate + 1 + category.taskList.size()) {
                return sectionIndex;
            }
            //当前+1,子项多少
            accumulate++;
            accumulate += category.taskList.size();
            sectionIndex++;
        }
        return sectionIndex;
    }

    private String getHeaderTitle(int position) {
        int accumulate = 0;
        for (MockSubCategory.SubCategory category : subCategories) {
            if (accumulate == position) {
                return category.subCategoryName;
            }
            //当前+1,子项多少
            accumulate++;
            accumulate += category.taskList.size();
        }
        return "";
    }

    /**
     * The strict lower bound excludes header rows, so they give null. With sizes 2 and 3, position
     * 4 is in the second section (start 3) and maps to task 4 - 3 - 1 = 0.
     */
    private MockSubCategory.Task getTaskAt(int position) {
        int accumulate = 0;
        for (MockSubCategory.SubCategory category : subCategories) {
            if (position > accumulate && position < accumulate + category.taskList.size() + 1) {
                return category.taskList.get(position - accumulate - 1);
            }
            //当前+1,子项多少
            accumulate++;
            accumulate += category.taskList.size();
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // One header per section plus every task; sizes 2 and 3 give 2 + 5 = 7 rows.
        int length = 0;
        for (MockSubCategory.SubCategory category : subCategories) {
            length++;
            length += category.taskList.size();
        }
        return length;
    }

    public class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.pxe_mock_right_list_title_text);
        }

        public void bind(String title) {
            titleText.setText(title);
        }
    }

    public class ContentViewHolder extends RecyclerView.ViewHolder {
        private TextView contentText;
        private ImageView jumpIcon;
        private MockSubCategory.Task task;

        public ContentViewHolder(View itemView) {
            super(itemView);
            contentText = (TextView) itemView.findViewById(R.id.pxe_mock_right_list_content_text);
            jumpIcon = (ImageView) itemView.findViewById(R.id.jumpIconView);
        }

        public void bind(final MockSubCategory.Task task) {
            this.task = task;
            if (task != null) {
                contentText.setText(task.taskName);
            }
            // The click listener is set again on every bind, so a recycled holder reports the task
            // it currently shows. listener is read at click time, so setListener also applies to
            // rows bound before it was called.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTaskClick(task);
                    }
                }
            });
            // The jump icon is shown only for tasks that have a landing URL, the case in which the
            // fragment's final dialog offers to open that page.
            if (TextUtils.isEmpty(task.landPageURL)) {
                jumpIcon.setVisibility(View.INVISIBLE);
            } else {
                jumpIcon.setVisibility(View.VISIBLE);
            }
        }
    }
}
