/*
 * Registers the chat view holder entry keyed "TipTaoCan" by appending one ViewHolderModel to the
 * list the caller passes in. The holder class is given as a fully qualified name in a string, and
 * the same taocan layout fills both layout slots.
 */
package com.dianping.parrot.kit.generate;

import com.dianping.dppos.R;
import com.dianping.parrot.annotation.model.ViewHolderModel;
import com.dianping.parrot.kit.template.IViewHolder;
import com.meituan.android.paladin.b;

import java.util.List;

public class TipTaoCan_ViewHolder implements IViewHolder 
{
    static {
        b.a("d094e1fe20dbae0984d0b8ae75816c3a");
    }
    
    @Override
    public void loadViewHolder ( List<ViewHolderModel> funcModels )
    {
        ViewHolderModel TipTaoCandata = ViewHolderModel.build(
            "TipTaoCan",
            b.a(R.layout.chatitem_taocan_layout),
            b.a(R.layout.chatitem_taocan_layout),  
            "com.dianping.communication.plugins.tip.SendTaoCanUnitViewHolder");
        funcModels.add(TipTaoCandata);
    }
}
