/*
 * Maps chat list items to integer view type codes, and those codes to view holders. getItemType
 * reads the item at a position from mItems and takes its message's real type. When that type is a
 * MessageTypeGenerate value, it returns a matching TYPE_ code; otherwise it returns -9999.
 * getViewHolder turns such a code into a getHolder call with a layout, a holder class name as a
 * string and an isMe flag, which is true for send codes and false for receive codes. The two
 * switches must stay in step, because a code returned by getItemType with no case in getViewHolder
 * gets null.
 */
package com.dianping.parrot.kit.generate;

import android.view.ViewGroup;

import com.dianping.dppos.R;
import com.dianping.parrot.kit.commons.MessageWrapper;
import com.dianping.parrot.kit.commons.ViewHolder;
import com.dianping.parrot.kit.commons.interfaces.IMsgType;
import com.dianping.parrot.kit.commons.interfaces.IViewHolderHelper;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.parrot.kit.commons.style.CommonListStyle;
import com.meituan.android.paladin.b;

import java.util.List;

public class ViewHolderHelper extends IViewHolderHelper {
    
    static {
        b.a("6298fc61bf236330e02a7a19e62d470c");
    }
                               
    /**
     * View type codes come in send/receive pairs and must all differ, since both switches use them
     * as case labels and Java rejects duplicate labels at compile time. Text, image and sticker
     * text use the small codes 0 to 3, 8 and 9.
     */
    private final int TYPE_SEND_TXT = 0;
    private final int TYPE_RECEIVE_TXT = 1;
    private final int TYPE_SEND_IMAGE = 2;
    private final int TYPE_RECEIVER_IMAGE = 3;
    private final int TYPE_SEND_STICKER_TEXT = 8;
    private final int TYPE_RECEIVE_STICKER_TEXT = 9;
    /**
     * Tip kinds use negative codes, and each receive code is the send code with a 1 appended, e.g.
     * -4000 becomes -40001. The positive plugin codes further down follow the same rule, e.g. 3000
     * and 30001.
     */
    private final int TYPE_SEND_TIPTUAN = -4000;
    private final int TYPE_RECEIVE_TIPTUAN = -40001;
    private final int TYPE_SEND_TEXTTIP = -1000;
    private final int TYPE_RECEIVE_TEXTTIP = -10001;
    private final int TYPE_SEND_TIPTAOCAN = -2000;
    private final int TYPE_RECEIVE_TIPTAOCAN = -20001;
    private final int TYPE_SEND_TIPCASE = -3000;
    private final int TYPE_RECEIVE_TIPCASE = -30001;
    private final int TYPE_SEND_TAOCAN = 3000;
    private final int TYPE_RECEIVE_TAOCAN = 30001;
    private final int TYPE_SEND_SUBSCRIPTION = 17000;
    private final int TYPE_RECEIVE_SUBSCRIPTION = 170001;
    private final int TYPE_SEND_PHYSICIAN = 7000;
    private final int TYPE_RECEIVE_PHYSICIAN = 70001;
    private final int TYPE_SEND_REPORT = 32000;
    private final int TYPE_RECEIVE_REPORT = 320001;
    /**
     * Appending a digit makes a code about ten times larger, so the three receive codes from
     * 999,960,001 to 999,980,001 are the largest here. They still fit below the int limit of
     * 2,147,483,647.
     */
    private final int TYPE_SEND_PICASSO = 99998000;
    private final int TYPE_RECEIVE_PICASSO = 999980001;
    private final int TYPE_SEND_PICASSOEMPTYAVATAR = 99996000;
    private final int TYPE_RECEIVE_PICASSOEMPTYAVATAR = 999960001;
    private final int TYPE_SEND_PICASSOEMPTY = 99997000;
    private final int TYPE_RECEIVE_PICASSOEMPTY = 999970001;
    private final int TYPE_SEND_CARD = 1000;
    private final int TYPE_RECEIVE_CARD = 10001;
    private final int TYPE_SEND_CASE = 4000;
    private final int TYPE_RECEIVE_CASE = 40001;
                                            
    private final int TYPE_SEND_NOTIFICATIONTIP = 18000;
    private final int TYPE_RECEIVE_NOTIFICATIONTIP = 180001;
    private final int TYPE_SEND_TUAN = 6000;
    private final int TYPE_RECEIVE_TUAN = 60001;
    private final int TYPE_SEND_KNOWLEDGE = 28000;
    private final int TYPE_RECEIVE_KNOWLEDGE = 280001;
	/**
	 * Hands the item list and style to the superclass; getItemType later reads items through
	 * mItems by position.
	 */
	public ViewHolderHelper(List<MessageWrapper> mItems, CommonListStyle mStyle) {
		super(mItems, mStyle);
	}

	/**
	 * Builds the holder for one view type code. Send codes pass isMe true and receive codes pass
	 * false. Each send/receive pair shares one holder class name, and only the layout may differ
	 * by direction. Any code without a case, including the -9999 fallback, leaves the switch and
	 * returns null.
	 */
	@Override
	public ViewHolder getViewHolder(ViewGroup viewGroup, int viewType) {
		boolean isMe;

		switch (viewType) {
			// This case has no statements, so it falls through to the sticker case. Outgoing plain
			// and sticker text therefore share the send text layout and TextViewHolder.
			case TYPE_SEND_TXT:
	    
			case TYPE_SEND_STICKER_TEXT:
				isMe = true;
				return getHolder(viewGroup, b.a(R.layout.item_send_text),"com.dianping.parrot.kit.commons.holders.TextViewHolder",isMe);
			// The same fall-through applies to incoming text, with the receive text layout and
			// isMe false.
			case TYPE_RECEIVE_TXT:
	    
			case TYPE_RECEIVE_STICKER_TEXT:
				isMe = false;
				return getHolder(viewGroup, b.a(R.layout.item_receive_text),"com.dianping.parrot.kit.commons.holders.TextViewHolder",isMe);
			// Tip kinds pass one layout for both directions, so only isMe tells send from receive.
			case TYPE_SEND_TIPTUAN:
				isMe = true;
				// Plugin holder names end in <MESSAGE>, while the TextViewHolder and
				// ImageViewHolder names do not; getHolder gets each string exactly as written
				// here.
				return getHolder(viewGroup, b.a(R.layout.chatitem_tuan_layout),"com.dianping.communication.plugins.tip.SendTuanUnitViewHolder<MESSAGE>",isMe);
			case TYPE_RECEIVE_TIPTUAN:
				isMe = false;
	
					return getHolder(viewGroup, b.a(R.layout.chatitem_tuan_layout),"com.dianping.communication.plugins.tip.SendTuanUnitViewHolder<MESSAGE>", isMe);
			// Text tips use item_tip_text in both directions, as notification tips do further
			// down.
			case TYPE_SEND_TEXTTIP:
				isMe = true;
				return getHolder(viewGroup, b.a(R.layout.item_tip_text),"com.dianping.communication.plugins.tip.TipTextViewHolder<MESSAGE>",isMe);
			case TYPE_RECEIVE_TEXTTIP:
				isMe = false;
	
					return getHolder(viewGroup, b.a(R.layout.item_tip_text),"com.dianping.communication.plugins.tip.TipTextViewHolder<MESSAGE>", isMe);
			case TYPE_SEND_TIPTAOCAN:
				isMe = true;
				return getHolder(viewGroup, b.a(R.layout.chatitem_taocan_layout),"com.dianping.communication.plugins.tip.SendTaoCanUnitViewHolder<MESSAGE>",isMe);
			case TYPE_RECEIVE_TIPTAOCAN:
				isMe = false;
	
					return getHolder(viewGroup, b.a(R.layout.chatitem_taocan_layout),"com.dianping.communication.plugins.tip.SendTaoCanUnitViewHolder<MESSAGE>", isMe);
			case TYPE_SEND_TIPCASE:
				isMe = true;
				return getHolder(viewGroup, b.a(R.layout.chatitem_case_layout),"com.dianping.communication.plugins.tip.SendCaseUnitViewHolder<MESSAGE>",isMe);
			case TYPE_RECEIVE_TIPCASE:
				isMe = false;
	
					return getHolder(viewGroup, b.a(R.layout.chatitem_case_layout),"com.dianping.communication.plugins.tip.SendCaseUnitViewHolder<MESSAGE>", isMe);

			// Image layouts differ by direction while both use ImageViewHolder; the receive
			// constant is spelled TYPE_RECEIVER_IMAGE.
			case TYPE_SEND_IMAGE:
				isMe = true;
				return getHolder(viewGroup, b.a(R.layout.item_send_image),"com.dianping.parrot.kit.commons.holders.ImageViewHolder",isMe);
			case TYPE_RECEIVER_IMAGE:
				isMe = false;
			    
					return getHolder(viewGroup, b.a(R.layout.item_receive_image),"com.dianping.parrot.kit.commons.holders.ImageViewHolder", isMe);

			// From here on, except for notification tips, each kind uses item_send_common_message
			// for send and item_receive_common_message for receive.
			case TYPE_SEND_SUBSCRIPTION:
				isMe = true;
				return getHolder(viewGroup, b.a(R.layout.item_send_common_message),"com.dianping.communication.plugins.subscription.SubscriptionViewHolder<MESSAGE>",isMe);
			case TYPE_RECEIVE_SUBSCRIPTION:
				isMe = false;
			    
					return getHolder(viewGroup, b.a(R.layout.item_receive_common_message),"com.dianping.communication.plugins.subscription.SubscriptionViewHolder<MESSAGE>", isMe);
			case TYPE_SEND_PHYSICIAN:
			    
				isMe = true;
				return getHolder(viewGroup, b.a(R.layout.item_send_common_message),"com.dianping.communication.plugins.physician.PhysicianChatViewHolder<MESSAGE>",isMe);
			case TYPE_RECEIVE_PHYSICIAN:
				isMe = false;
			    
					return getHolder(viewGroup, b.a(R.layout.item_receive_common_message),"com.dianping.communication.plugins.physician.PhysicianChatViewHolder<MESSAGE>", isMe);
			case TYPE_SEND_REPORT:
				isMe = true;
				return getHolder(viewGroup, b.a(R.layout.item_send_common_message),"com.dianping.communication.plugins.report.ReportViewHolder<MESSAGE>",isMe);
			case TYPE_RECEIVE_REPORT:
				isMe = false;
			    
					return getHolder(viewGroup, b.a(R.layout.item_receive_common_message),"com.dianping.communication.plugins.report.ReportViewHolder<MESSAGE>", isMe);
			// The next three pairs all use the common layouts but pick three different holder
			// classes, so their codes must stay separate.
			case TYPE_SEND_PICASSO:
			    
				isMe = true;
				return getHolder(viewGroup, b.a(R.layout.item_send_common_message),"com.dianping.communication.plugins.picasso.PicassoViewHolder<MESSAGE>",isMe);
			case TYPE_RECEIVE_PICASSO:
				isMe = false;
			    
					return getHolder(viewGroup, b.a(R.layout.item_receive_common_message),"com.dianping.communication.plugins.picasso.PicassoViewHolder<MESSAGE>", isMe);
			case TYPE_SEND_PICASSOEMPTYAVATAR:
			    
				isMe = true;
				return getHolder(viewGroup, b.a(R.layout.item_send_common_message),"com.dianping.communication.plugins.picasso.PicassoEmptyAvatarViewHolder<MESSAGE>",isMe);
			case TYPE_RECEIVE_PICASSOEMPTYAVATAR:
				isMe = false;
			    
					return getHolder(viewGroup, b.a(R.layout.item_receive_common_message),"com.dianping.communication.plugins.picasso.PicassoEmptyAvatarViewHolder<MESSAGE>", isMe);
			case TYPE_SEND_PICASSOEMPTY:
			    
				isMe = true;
				return getHolder(viewGroup, b.a(R.layout.item_send_common_message),"com.dianping.communication.plugins.picasso.PicassoEmptyViewHolder<MESSAGE>",isMe);
			case TYPE_RECEIVE_PICASSOEMPTY:
				isMe = false;
			    
					return getHolder(viewGroup, b.a(R.layout.item_receive_common_message),"com.dianping.communication.plugins.picasso.PicassoEmptyViewHolder<MESSAGE>", isMe);
				    

			// Notification tips take item_tip_text for both directions instead of the common
			// message layouts.
			case TYPE_SEND_NOTIFICATIONTIP:
				isMe = true;
				return getHolder(viewGroup, b.a(R.layout.item_tip_text),"com.dianping.communication.plugins.notification.SubscriptionNotificationViewHolder<MESSAGE>",isMe);
			case TYPE_RECEIVE_NOTIFICATIONTIP:
				isMe = false;
			    
					return getHolder(viewGroup, b.a(R.layout.item_tip_text),"com.dianping.communication.plugins.notification.SubscriptionNotificationViewHolder<MESSAGE>", isMe);
				    
			// This Tuan pair is the common-layout holder. It is distinct from the tip tuan cases
			// at -4000 and -40001, which use chatitem_tuan_layout.
			case TYPE_SEND_TUAN:
			    
				isMe = true;
				return getHolder(viewGroup, b.a(R.layout.item_send_common_message),"com.dianping.communication.plugins.tuan.TuanItemInChatViewHolder<MESSAGE>",isMe);
			case TYPE_RECEIVE_TUAN:
			    
				isMe = false;
			    
					return getHolder(viewGroup, b.a(R.layout.item_receive_common_message),"com.dianping.communication.plugins.tuan.TuanItemInChatViewHolder<MESSAGE>",isMe);
				    

			case TYPE_SEND_KNOWLEDGE:
				isMe = true;
				return getHolder(viewGroup, b.a(R.layout.item_send_common_message),"com.dianping.communication.plugins.knowledge.KnowledgeViewHolder<MESSAGE>",isMe);
			case TYPE_RECEIVE_KNOWLEDGE:
				isMe = false;
			    
					return getHolder(viewGroup, b.a(R.layout.item_receive_common_message),"com.dianping.communication.plugins.knowledge.KnowledgeViewHolder<MESSAGE>", isMe);

			case TYPE_SEND_CARD:
				isMe = true;
				return getHolder(viewGroup, b.a(R.layout.item_send_common_message),"com.dianping.communication.plugins.card.CardViewHolder<MESSAGE>",isMe);
			case TYPE_RECEIVE_CARD:
				isMe = false;
			    
					return getHolder(viewGroup, b.a(R.layout.item_receive_common_message),"com.dianping.communication.plugins.card.CardViewHolder<MESSAGE>", isMe);

			// Case messages use the cases holder. This is distinct from the tip case pair at -3000
			// and -30001, which uses chatitem_case_layout.
			case TYPE_SEND_CASE:
				isMe = true;
				return getHolder(viewGroup, b.a(R.layout.item_send_common_message),"com.dianping.communication.plugins.cases.CaseItemInChatViewHolder<MESSAGE>",isMe);
			case TYPE_RECEIVE_CASE:
				isMe = false;
			    
					return getHolder(viewGroup, b.a(R.layout.item_receive_common_message),"com.dianping.communication.plugins.cases.CaseItemInChatViewHolder<MESSAGE>", isMe);

			// Taocan likewise differs from the tip taocan pair at -2000 and -20001, which uses
			// chatitem_taocan_layout with another holder class.
			case TYPE_SEND_TAOCAN:
				isMe = true;
				return getHolder(viewGroup, b.a(R.layout.item_send_common_message),"com.dianping.communication.plugins.taocan.TaoCanItemInChatViewHolder<MESSAGE>",isMe);
			case TYPE_RECEIVE_TAOCAN:
				isMe = false;
			    
					return getHolder(viewGroup, b.a(R.layout.item_receive_common_message),"com.dianping.communication.plugins.taocan.TaoCanItemInChatViewHolder<MESSAGE>", isMe);

		}
		// Reached only when no case matched; returns null rather than throwing.
		return null;
	}
	/**
	 * Returns the view type code for the item at position. A code comes back only when the message
	 * is a BaseMessage whose real type is a MessageTypeGenerate value listed below; otherwise the
	 * result is -9999. For example, a SEND_STICKER_TEXT message gives 0, which getViewHolder turns
	 * into the send text holder, and RECEIVE_TAOCAN gives 30001.
	 */
	@Override
	public int getItemType(int position) {
		MessageWrapper item = mItems.get(position);
		// A null message also fails this instanceof test and ends at -9999.
		if(item.message instanceof BaseMessage)
		{
			BaseMessage msg = item.message;
			IMsgType type = msg.getRealType();
			// Types from other IMsgType implementations skip the switch; the instanceof check
			// makes the cast below valid.
			if(null != type && type instanceof MessageTypeGenerate)
			{
				// getRealType() is read a second time here, so it must return the same value as on
				// the line above for that check to hold.
				switch((MessageTypeGenerate)msg.getRealType())
				{
					// Plain and sticker text collapse to one code per direction, matching the
					// fall-through cases in getViewHolder.
					case SEND_TEXT:
					case SEND_STICKER_TEXT:
					    return TYPE_SEND_TXT;
					case RECEIVE_TEXT:
					case RECEIVE_STICKER_TEXT:
					    return TYPE_RECEIVE_TXT;
					// Every other listed enum value maps one to one to its TYPE_ constant; values
					// with no case fall through to -9999.
					case SEND_TIPTUAN:
					    
						return TYPE_SEND_TIPTUAN;
					case RECEIVE_TIPTUAN:
						return TYPE_RECEIVE_TIPTUAN;
					case SEND_TEXTTIP:
					    
						return TYPE_SEND_TEXTTIP;
					case RECEIVE_TEXTTIP:
						return TYPE_RECEIVE_TEXTTIP;
					case SEND_TIPTAOCAN:
					    
						return TYPE_SEND_TIPTAOCAN;
					case RECEIVE_TIPTAOCAN:
						return TYPE_RECEIVE_TIPTAOCAN;
					case SEND_TIPCASE:
					    
						return TYPE_SEND_TIPCASE;
					case RECEIVE_TIPCASE:
						return TYPE_RECEIVE_TIPCASE;
						

					// RECEIVE_IMAGE maps to TYPE_RECEIVER_IMAGE, code 3.
					case SEND_IMAGE:
						return TYPE_SEND_IMAGE;
					case RECEIVE_IMAGE:
						return TYPE_RECEIVER_IMAGE;
					case SEND_SUBSCRIPTION:
					    
						return TYPE_SEND_SUBSCRIPTION;
					case RECEIVE_SUBSCRIPTION:
						return TYPE_RECEIVE_SUBSCRIPTION;
					case SEND_PHYSICIAN:
					    
						return TYPE_SEND_PHYSICIAN;
					case RECEIVE_PHYSICIAN:
						return TYPE_RECEIVE_PHYSICIAN;
					case SEND_REPORT:
					    
						return TYPE_SEND_REPORT;
					case RECEIVE_REPORT:
						return TYPE_RECEIVE_REPORT;
					case SEND_PICASSO:
					    
						return TYPE_SEND_PICASSO;
					case RECEIVE_PICASSO:
						return TYPE_RECEIVE_PICASSO;
					case SEND_PICASSOEMPTYAVATAR:
					    
						return TYPE_SEND_PICASSOEMPTYAVATAR;
					case RECEIVE_PICASSOEMPTYAVATAR:
						return TYPE_RECEIVE_PICASSOEMPTYAVATAR;
					case SEND_PICASSOEMPTY:
					    
						return TYPE_SEND_PICASSOEMPTY;
					case RECEIVE_PICASSOEMPTY:
						return TYPE_RECEIVE_PICASSOEMPTY;
						

					case SEND_NOTIFICATIONTIP:
					    
						return TYPE_SEND_NOTIFICATIONTIP;
					case RECEIVE_NOTIFICATIONTIP:
						return TYPE_RECEIVE_NOTIFICATIONTIP;
					// SEND_TUAN gives 6000, the common-layout pair, not the tip code returned for
					// SEND_TIPTUAN.
					case SEND_TUAN:
					    
						return TYPE_SEND_TUAN;
					case RECEIVE_TUAN:
						return TYPE_RECEIVE_TUAN;
						

					case SEND_KNOWLEDGE:
						return TYPE_SEND_KNOWLEDGE;
					case RECEIVE_KNOWLEDGE:
						return TYPE_RECEIVE_KNOWLEDGE;
						

					case SEND_CARD:
						return TYPE_SEND_CARD;
					case RECEIVE_CARD:
						return TYPE_RECEIVE_CARD;
						

					case SEND_CASE:
						return TYPE_SEND_CASE;
					case RECEIVE_CASE:
						return TYPE_RECEIVE_CASE;
						

					case SEND_TAOCAN:
						return TYPE_SEND_TAOCAN;
					case RECEIVE_TAOCAN:
						return TYPE_RECEIVE_TAOCAN;
				}
			}
		}
		// Fallback for unmapped items; getViewHolder has no case for it and returns null.
		return -9999;
	}
}
