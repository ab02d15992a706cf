/*
 * Row holder that shows an attribute's key and its value as text in two views of the item layout.
 */
package com.meituan.android.uitool.biz.attr.dialog.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.android.uitool.biz.attr.dialog.mode.PxeBaseAttr;

public class PxeNormalHolder extends PxeBaseViewHolder<String, String>{

    public TextView nameView;
    public TextView valueView;

    static {
        b.a("9a5be6b58cfdec4184d6d61f8c4fd83f");
    }

    public PxeNormalHolder(ViewGroup parent) {
        // The row is inflated with no parent, so the layout_ attributes on the XML root are not
        // applied.
        super(View.inflate(parent.getContext(), b.a(R.layout.pxe_attr_dialog_item), null));
        nameView = itemView.findViewById(R.id.attrName);
        valueView = itemView.findViewById(R.id.attrValue);
    }

    @Override
    public void bind(PxeBaseAttr<String, String> data) {
        // Null data leaves whatever text the recycled row showed last.
        if(data == null) return;

        if(nameView != null){
            nameView.setText(data.getKey());
        }

        if(valueView != null) {
            valueView.setText(data.getValue());
        }
    }
}
