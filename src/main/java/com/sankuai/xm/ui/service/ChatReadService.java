package com.sankuai.xm.ui.service;

import com.sankuai.xm.base.voicemail.VoiceMailPlayerListener;
import com.sankuai.xm.im.IMCallback;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.VCardMessage;
import com.sankuai.xm.im.message.voice.VoiceMessageManager;
import com.sankuai.xm.imui.IMUIClient;
import com.sankuai.xm.imui.IMUIManager;
import com.sankuai.xm.ui.entity.VCardInfo;

/**
 * The chat screens' read side of the IM SDK: whether it is set up, who is signed in, and the
 * cards of the users the messages come from.
 */
public class ChatReadService {
    private static final ChatReadService INSTANCE = new ChatReadService();

    private VoiceMessageManager voice;

    public static ChatReadService getInstance() {
        return INSTANCE;
    }

    /** The IM UI SDK was set up (IMUIManager.init ran). */
    public boolean isInitialized() {
        return IMUIManager.getInstance().isInitialized();
    }

    /** The uid the IM connection signed in with, 0 when none. */
    public long getMyUid() {
        return IMClient.getInstance().getUid();
    }

    public long getCurrentUid() {
        return getMyUid();
    }

    /** The card of the user a message comes from; the callback hears it when the SDK has it. */
    public void queryVCard(IMMessage message, IMCallback<VCardInfo> callback) {
        queryCard(message.getFromUid(), 1, message.getChannel(), callback);
    }

    /** The card of a chat's peer by its kind (1 a user, 2 a group, 3 a public account). */
    public void queryVCard(long id, short type, short channel, IMCallback<VCardInfo> callback) {
        queryCard(id, type, channel, callback);
    }

    public void queryVCardInfo(IMMessage message, IMCallback<VCardInfo> callback) {
        queryVCard(message, callback);
    }

    /** The card a card message carries (its type 2: a public account's). */
    public void queryVCardInfo(VCardMessage card, IMCallback<VCardInfo> callback) {
        queryCard(card.getCardId(), card.getCardType() == 2 ? 3 : 1, card.getChannel(), callback);
    }

    private void queryCard(long id, int category, short channel, final IMCallback<VCardInfo> callback) {
        IMUIClient.getInstance().queryVCard(id, category, channel, new IMClient.ResultCallback<com.sankuai.xm.im.vcard.entity.VCardInfo>() {
            @Override
            public void onResult(com.sankuai.xm.im.vcard.entity.VCardInfo card) {
                if (card == null) {
                    callback.onResult(null);
                    return;
                }
                VCardInfo info = new VCardInfo();
                info.id = card.id;
                info.type = card.type;
                info.name = card.name;
                info.displayName = card.name;
                info.avatar = card.avatarUrl;
                info.avatarUrl = card.avatarUrl;
                info.status = card.statusCode;
                callback.onResult(info);
            }
        });
    }

    /**
     * Plays a voice message's file; the listener hears it start, end or fail. mark: the row has
     * just marked the voice played (on the message it holds).
     */
    public void startPlayback(boolean mark, String msgUuid, String path, VoiceMailPlayerListener listener) {
        if (voice == null) {
            voice = new VoiceMessageManager();
        }
        voice.playVoiceMail(msgUuid, path, listener);
    }

    /** Stops the voice that plays, and lets its player go. */
    public void stopPlayback() {
        if (voice != null) {
            voice.release();
        }
    }

    /** Plays through the speaker (on) or the earpiece. */
    public void setSpeakerphone(boolean on, boolean earPhone) {
        if (voice != null) {
            voice.setAudioRoute(on, earPhone);
        }
    }
}
