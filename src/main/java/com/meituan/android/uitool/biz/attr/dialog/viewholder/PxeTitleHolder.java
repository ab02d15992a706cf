/*
 * Row holder for section titles: only the attribute's key is shown, and its value is ignored.
 */
package com.meituan.android.uitool.biz.attr.dialog.viewholder;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.android.uitool.biz.attr.dialog.mode.PxeBaseAttr;

public class PxeTitleHolder extends PxeBaseViewHolder<String, String>{

    public TextView titleView;

    static {
        b.a("abe15080b2a41d5cbaa55894875043c4");
    }

    public PxeTitleHolder(ViewGroup parent) {
        // Inflating against the parent without attaching applies the root's layout params and
        // leaves attachment to RecyclerView.
        super(LayoutInflater.from(parent.getContext()).inflate(b.a(R.layout.pxe_attr_dialog_title)
                , parent, false));
        titleView = itemView.findViewById(R.id.title);
    }

    @Override
    public void bind(PxeBaseAttr<String, String> data) {
        // Null data keeps the previous title.
        if(data == null) return;

        if(titleView != null){
            titleView.setText(data.getKey());
        }
    }
}
