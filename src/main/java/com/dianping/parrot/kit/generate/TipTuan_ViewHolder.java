/*
 * Registers the chat view holder entry keyed "TipTuan" by appending one ViewHolderModel to the
 * list the caller passes in. The holder class is given as a fully qualified name in a string, and
 * the same tuan layout fills both layout slots.
 */
package com.dianping.parrot.kit.generate;

import com.dianping.dppos.R;
import com.dianping.parrot.annotation.model.ViewHolderModel;
import com.dianping.parrot.kit.template.IViewHolder;
import com.meituan.android.paladin.b;

import java.util.List;

public class TipTuan_ViewHolder implements IViewHolder 
{
    static {
        b.a("2d60a739cbc8f156013b0b2fa5307eef");
    }
    
    @Override
    public void loadViewHolder ( List<ViewHolderModel> funcModels )
    {
        ViewHolderModel TipTuandata = ViewHolderModel.build(
            "TipTuan",
            b.a(R.layout.chatitem_tuan_layout),
            b.a(R.layout.chatitem_tuan_layout),  
            "com.dianping.communication.plugins.tip.SendTuanUnitViewHolder");
        funcModels.add(TipTuandata);
    }
}
