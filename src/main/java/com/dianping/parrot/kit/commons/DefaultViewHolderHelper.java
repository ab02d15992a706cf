/*
 * Maps each message row to a view type number, and each number to a holder built from a layout and
 * a holder class. getItemType reads the wrapper at a position. It picks the number from the
 * message's real type when that is a DefaultMessageType, otherwise from whether the message is
 * sent. getViewHolder then builds the sent or received text or image row for that number through
 * the inherited getHolder.
 */
package com.dianping.parrot.kit.commons;

import android.view.ViewGroup;

import com.dianping.dppos.R;
import com.dianping.parrot.kit.commons.holders.ImageViewHolder;
import com.dianping.parrot.kit.commons.holders.TextViewHolder;
import com.dianping.parrot.kit.commons.interfaces.IMsgType;
import com.dianping.parrot.kit.commons.interfaces.IViewHolderHelper;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.dianping.parrot.kit.commons.style.CommonListStyle;
import com.meituan.android.paladin.b;

import java.util.List;

public class DefaultViewHolderHelper extends IViewHolderHelper {

	/**
	 * These numbers are the view types passed between getItemType and getViewHolder, so both
	 * methods must use the same set.
	 */
	private final int TYPE_SEND_TXT = 0;

	private final int TYPE_RECEIVE_TXT = 1;

	private final int TYPE_SEND_IMAGE = 2;

	private final int TYPE_RECEIVER_IMAGE = 3;

	private final int TYPE_SEND_STICKER_TEXT = 8;

	private final int TYPE_RECEIVE_STICKER_TEXT = 9;

	static {
		b.a("2843dac5e4ac300860c144f437bf489e");
	}

	public DefaultViewHolderHelper(List<MessageWrapper> mItems, CommonListStyle commonListStyle) {
		super(mItems, commonListStyle);
	}

	@Override
	public ViewHolder getViewHolder(ViewGroup parent, int viewType) {
		ViewHolder viewHolder;
		switch (viewType) {
			case TYPE_SEND_IMAGE:
				viewHolder = getHolder(parent, b.a(R.layout.item_send_image), ImageViewHolder.class.getName(), true);
				break;
			case TYPE_RECEIVER_IMAGE:
				viewHolder = getHolder(parent, b.a(R.layout.item_receive_image), ImageViewHolder.class.getName(), false);
				break;
			// Sticker numbers build the same layouts and holder as plain text. getItemType in this
			// class returns the plain text numbers for sticker messages.
			case TYPE_SEND_STICKER_TEXT:
				viewHolder = getHolder(parent, b.a(R.layout.item_send_text), TextViewHolder.class.getName(), true);
				break;
			case TYPE_RECEIVE_STICKER_TEXT:
				viewHolder = getHolder(parent, b.a(R.layout.item_receive_text), TextViewHolder.class.getName(), false);
				break;
			case TYPE_SEND_TXT:
				viewHolder = getHolder(parent, b.a(R.layout.item_send_text), TextViewHolder.class.getName(), true);
				break;
			case TYPE_RECEIVE_TXT:
			// Any unrecognised view type falls back to a received text row.
			default:
				viewHolder = getHolder(parent, b.a(R.layout.item_receive_text), TextViewHolder.class.getName(), false);
				break;
		}
		return viewHolder;
	}

	@Override
	public int getItemType(int position) {
		MessageWrapper msgWrapper = mItems.get(position);
		if (msgWrapper.message instanceof BaseMessage) {
			BaseMessage message = msgWrapper.message;
			IMsgType messageType = message.getRealType();
			// Example: SEND_IMAGE gives 2, which getViewHolder turns into item_send_image with
			// ImageViewHolder. A type that is null, not a DefaultMessageType, or an unlisted
			// constant falls back by side: sent gives 0 and received gives 1.
			if (messageType != null && messageType instanceof DefaultMessageType) {
				switch ((DefaultMessageType) (message.getRealType())) {
					case SEND_TEXT:
					case SEND_STICKER_TEXT:
						return TYPE_SEND_TXT;

					case RECEIVE_TEXT:
					case RECEIVE_STICKER_TEXT:
						return TYPE_RECEIVE_TXT;

					case SEND_IMAGE:
						return TYPE_SEND_IMAGE;

					case RECEIVE_IMAGE:
						return TYPE_RECEIVER_IMAGE;

					default:
						if (message.isSender()) {
							return TYPE_SEND_TXT;
						} else {
							return TYPE_RECEIVE_TXT;
						}
				}
			} else if (message.isSender()) {
				return TYPE_SEND_TXT;
			} else {
				return TYPE_RECEIVE_TXT;
			}
		} else if (msgWrapper.message.isSender()) {
			return TYPE_SEND_TXT;
		} else {
			return TYPE_RECEIVE_TXT;
		}
	}
}
