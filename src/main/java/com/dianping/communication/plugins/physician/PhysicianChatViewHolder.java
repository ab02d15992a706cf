/*
 * Renders a physician card inside a white chat bubble for the holder registered under view type
 * "7". inflateContentViewWidthBubble inflates the card layout and keeps it in mContainer. The
 * constructor then looks up the cover, title, name and description views in that container, and
 * bindContentView fills them from a PhysicianMessage. The plain content path returns null, so this
 * holder supplies its content only through the bubble variant.
 */
package com.dianping.communication.plugins.physician;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.communication.utils.CircleTransform;
import com.dianping.dppos.R;
import com.dianping.parrot.annotation.ExtraViewHolder;
import com.dianping.parrot.kit.commons.CommonViewHolder;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.meituan.android.paladin.PaladinResources;
import com.squareup.picasso.Picasso;

@ExtraViewHolder(linkName = "Physician", viewType = "7")
public class PhysicianChatViewHolder<MESSAGE extends BaseMessage> extends CommonViewHolder<MESSAGE> {
    private ImageView physicianCoverIv;
    private TextView physicianTitleTv;         //医师职称
    private TextView physicianNameTv;
    private TextView physicianDesTv;
    /**
     * Root of the inflated card and the only view the child views are looked up from.
     */
    private View mContainer;

    static {
        PaladinResources.register("217d7ea9c9ad5b9ac1956cfc001efdfd");
    }

    public PhysicianChatViewHolder(View itemView, boolean isSend) {
        super(itemView, isSend);
        // These lookups read mContainer, which only inflateContentViewWidthBubble assigns, so that
        // method must already have run when the constructor gets here.
        physicianCoverIv = (ImageView) mContainer.findViewById(R.id.item_coverimage);
        physicianTitleTv = (TextView) mContainer.findViewById(R.id.itemtitle);
        physicianNameTv = (TextView) mContainer.findViewById(R.id.item_nametv);
        physicianDesTv = (TextView) mContainer.findViewById(R.id.item_destv);
    }

    @Override
    protected View inflateContentViewWidthBubble(ViewGroup parent) {
        mContainer = LayoutInflater.from(bubbleLayout.getContext()).inflate(PaladinResources.resolve(R.layout.chatitem_physician_layout), parent, false);
        return mContainer;
    }


    @Override
    protected View inflateContentView(ViewGroup parent) {
        return null;
    }

    @Override
    protected void bindContentView(BaseMessage baseMessage) {
        // The cast assumes every message bound here is a PhysicianMessage; any other BaseMessage
        // subclass throws ClassCastException.
        PhysicianMessage caseMessage = (PhysicianMessage) baseMessage;
        physicianTitleTv.setText(caseMessage.getPhysicianTitle());
        physicianNameTv.setText(caseMessage.getPhysicianName());
        physicianDesTv.setText(caseMessage.getPhysicianDes());

        String url = caseMessage.getCoverImgUrl();                                              //封面图
        // Shows the default avatar until the cover loads, sizes the image to the view with fit(),
        // and crops it to a circle through CircleTransform.
        Picasso.with(context).load(url).placeholder(PaladinResources.resolve(R.drawable.chatplug_def_avatar)).fit().transform(new CircleTransform(context)).into(physicianCoverIv);
    }

    @Override
    public int bubbleColor() {
        return Color.WHITE;
    }
}
