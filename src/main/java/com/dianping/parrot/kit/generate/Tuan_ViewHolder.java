/*
 * Registers the "Tuan" chat view holder entry by appending one ViewHolderModel to the caller's
 * list. Unlike the tip entries, it passes two different layouts: the common send message layout
 * first and the common receive layout second. The holder class name is also given as a string.
 */
package com.dianping.parrot.kit.generate;

import com.dianping.dppos.R;
import com.dianping.parrot.annotation.model.ViewHolderModel;
import com.dianping.parrot.kit.template.IViewHolder;
import com.meituan.android.paladin.b;

import java.util.List;

public class Tuan_ViewHolder implements IViewHolder 
{
    static {
        b.a("ce07fe81e76ea66163f51b7aa15d9143");
    }
    
    @Override
    public void loadViewHolder ( List<ViewHolderModel> funcModels )
    {
        ViewHolderModel Tuandata = ViewHolderModel.build(
            "Tuan",
            b.a(R.layout.item_send_common_message),
            b.a(R.layout.item_receive_common_message),  
            "com.dianping.communication.plugins.tuan.TuanItemInChatViewHolder");
        funcModels.add(Tuandata);
    }
}
