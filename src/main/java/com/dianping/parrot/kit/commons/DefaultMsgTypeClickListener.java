/*
 * Handles a message click in two steps: it logs a click event with account, shop, user, message
 * type, message id and business id to a statistics channel, then passes the message to the
 * listener registered for its type. Registration maps each type string to one listener, so
 * registering the same type again replaces the earlier listener.
 */
package com.dianping.parrot.kit.commons;

import com.dianping.parrot.kit.adapter.MessageAdapter;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.paladin.b;

import java.util.HashMap;
import java.util.Map;

public class DefaultMsgTypeClickListener<MESSAGE extends BaseMessage> implements MessageAdapter.OnMsgClickListener<MESSAGE> {

	private Map<String, MessageAdapter.OnMsgTypeItemClickListener> msgTypeItemClickListenerMap = new HashMap<>();

	static {
		b.a("7c27c80914bad79a1b7e507b6f0fbda9");
	}

	@Override
	public void onMessageClick(BaseMessage message, String pageInfoKey) {
		// Logging errors are caught and printed, so a statistics failure does not stop the type
		// listeners from running.
		try {
			Map<String, Object> objectMap = new HashMap<>();
			objectMap.put("account_id", BellKit.getInstance().getAccountId());
			objectMap.put("shop_id", message.getSelfId());
			objectMap.put("userid", message.getPeerId());
			objectMap.put("messagetype", message.getType());
			objectMap.put("messageid", message.getMessageId());
			objectMap.put("biz_id", message.getBizId());
			Statistics.getChannel("cbg").writeModelClick(pageInfoKey, "b_cbg_8cg8g94p_mc", objectMap, "c_klntexcw");
		} catch (Exception e) {
			e.printStackTrace();
		}
		String msgType = message.getType();
		// Keys are unique, so at most one listener fires. A type with no registration does
		// nothing.
		for (Map.Entry<String, MessageAdapter.OnMsgTypeItemClickListener> stringOnMsgDefaultItemClickListenerEntry : msgTypeItemClickListenerMap.entrySet()) {
			if(msgType.equals(stringOnMsgDefaultItemClickListenerEntry.getKey())){
				stringOnMsgDefaultItemClickListenerEntry.getValue().onMsgTypeItemClickListener(message);
			}
		}
	}

	@Override
	public void addMsgTypeItemClickListener(MessageAdapter.OnMsgTypeItemClickListener<MESSAGE> odJoinListener, String... types) {
		// A null or empty types array registers nothing. One listener may be registered under
		// several types in one call.
		if (types != null && types.length > 0) {
			for (String typeStr : types) {
				msgTypeItemClickListenerMap.put(typeStr, odJoinListener);
			}
		}
	}
}
