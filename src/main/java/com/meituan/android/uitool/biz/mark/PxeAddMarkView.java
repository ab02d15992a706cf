/*
 * Panel over the screen for editing the text of every mark of a PxeMarkView. setData shows the
 * panel, hides the shared menu and loads the mark view's models into a list whose rows write edits
 * straight into those model objects. Clicking close, continue or submit hides the keyboard and the
 * panel and brings the menu back; submit also asks the mark view to upload. setData must have run
 * before submit is clicked, because it supplies the mark view.
 */
package com.meituan.android.uitool.biz.mark;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.android.uitool.UiTool;
import com.meituan.android.uitool.utils.DisplayUtils;
import com.meituan.android.uitool.utils.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;

public class PxeAddMarkView extends FrameLayout implements View.OnClickListener{

    private PxeMarkView markView;

    /**
     * Holds the same model objects the mark view returns, so text edited in a row changes those
     * objects directly.
     */
    private List<MarkItemModel> items = new ArrayList<>();
    /**
     * The row whose field gets the keyboard at its next bind; it is cleared once used, so the
     * keyboard opens only once.
     */
    private MarkItemModel selectedItem;

    private View closeView;
    private View continueView;
    private View submitView;
    private RecyclerView recyclerView;

    public AddMarkAdapter adapter = new AddMarkAdapter();

    static {
        b.a("e4e9579cd2a6cedbddcf2581fae9d89e");
    }

    public PxeAddMarkView(@NonNull Context context) {
        this(context, null);
    }

    public PxeAddMarkView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PxeAddMarkView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        inflate(getContext(), b.a(R.layout.pxe_add_mark_view), this);
        closeView = findViewById(R.id.closeView);
        continueView = findViewById(R.id.markContinueView);
        submitView = findViewById(R.id.submitMarkView);
        recyclerView = findViewById(R.id.recyclerView);

        continueView.setOnClickListener(this);
        submitView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpacingDecoration());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Setting a listener, even a null one, makes the panel clickable, so taps on its empty
        // area are consumed and do not reach the views below.
        setOnClickListener(null);
    }

    public void setData(PxeMarkView markView, MarkItemModel selectItem){
        this.setVisibility(View.VISIBLE);
        UiTool.getMenu().setVisible(false);

        this.markView = markView;
        this.selectedItem = selectItem;
        this.items.clear();
        this.items.addAll(markView.getModels());
        if(adapter != null) adapter.notifyDataSetChanged();

        // indexOf falls back to equals, which this model does not override, so only the same
        // object matches; a mark not in the list gives -1 and no scroll.
        if(items != null && selectItem != null){
            int index = items.indexOf(selectItem);
            if(index != -1){
                recyclerView.scrollToPosition(index);
            }
        }

        updateListHeight();
    }

    /**
     * Up to two rows size to their content; three or more rows go in a fixed 120 dp box that
     * scrolls.
     */
    private void updateListHeight(){
        if(recyclerView != null){
            ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
            if(items.size() < 3){
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                params.height = DisplayUtils.dpToPx(120.0F);
            }
            recyclerView.setLayoutParams(params);
        }
    }

    @Override
    public void onClick(View v) {
        // Only submit uploads; close and continue just dismiss the panel.
        if(v.getId() == R.id.submitMarkView){
            markView.uploadMarks(true);
        }
        // The keyboard is hidden before the panel so that it does not stay open over the screen.
        KeyboardUtils.hideKeyboard(this);
        this.setVisibility(View.GONE);
        UiTool.getMenu().setVisible(true);
    }

    public class AddMarkAdapter extends RecyclerView.Adapter{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((MarkViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * viewType is ignored, and every row uses the same layout.
         */
        public MarkViewHolder createItemHolder(ViewGroup parent, int viewType){
            View view = LayoutInflater.from(getContext())
                    .inflate(b.a(R.layout.pxe_add_mark_item), parent, false);
            return new MarkViewHolder(view);
        }

        public void bindItem(MarkViewHolder holder, int position){
            MarkItemModel model = items.get(position);
            // Appending an empty string turns the int into text; a bare int would go to
            // setText(int) and be read as a resource id.
            holder.indexView.setText(model.index + "");
            // The tag is set before the text because setText fires the row's watcher, which writes
            // into the tagged model. In the reverse order, a recycled row would copy the new text
            // into its previous model.
            holder.contentView.setTag(model);
            holder.contentView.setText(model.desc);
            // An identity check against the item passed to setData.
            if(selectedItem == model){
                KeyboardUtils.showKeyboardDelayed(holder.contentView);
                selectedItem = null;
            }
        }

    }

    private static class SpacingDecoration extends RecyclerView.ItemDecoration{

        public SpacingDecoration(){}

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Adds a 10 dp gap above every row except the first.
            if(parent.getChildAdapterPosition(view) != 0){
                outRect.top = DisplayUtils.dpToPx(10.0F);
            }
        }
    }

    private static class MarkViewHolder extends RecyclerView.ViewHolder{

        public EditText contentView;
        public TextView indexView;

        public MarkViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.textContentView);
            indexView = itemView.findViewById(R.id.textIndexView);

            // Each holder keeps one watcher for its whole life; it writes into whichever model is
            // in the tag at that moment and skips rows that have no model tag.
            contentView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if(contentView.getTag() instanceof MarkItemModel){
                        MarkItemModel markItem = (MarkItemModel) contentView.getTag();
                        markItem.desc = s.toString();
                    }
                }
            });
        }
    }
}
