/*
 * Shows voice messages in a chat list and drives their playback. A tap starts, switches or stops
 * playback through ChatReadService, and when a clip completes the fragment continues with the next
 * unplayed incoming voice message. playMsgUuId is the shared state: non-empty means a clip is
 * playing, and binding, the animation helpers and the proximity handler all compare row messages
 * against it. While a clip plays, the proximity sensor switches output between speaker and
 * earpiece through setSpeakerphone, which also changes volume and the screen lock and restores
 * them later. Lifecycle order matters: onAttach creates the screen lock, and onStart obtains the
 * services and sensor that onResume and onPause use.
 */
package com.sankuai.xm.ui.messagefragment;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.sankuai.xm.base.util.FileUtils2;
import com.sankuai.xm.base.voicemail.VoiceMailPlayerListener;
import com.sankuai.xm.chatkit.util.ChatLogger;
import com.sankuai.xm.chatkit.msg.entity.ChatKitMessage;
import com.sankuai.xm.chatkit.msg.view.ChatVoiceMsgView;
import com.sankuai.xm.im.DownloadManager;
import com.sankuai.xm.im.message.bean.MediaMessage;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.VoiceMessage;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.adapter.MessageListAdapter.MessageViewHolder;
import com.sankuai.xm.ui.adapter.MessageListAdapter.VoiceViewHolder;
import com.sankuai.xm.ui.service.ChatReadService;
import com.sankuai.xm.ui.session.SessionFragment;
import com.sankuai.xm.ui.util.MessageUtils;
import com.sankuai.xm.ui.view.ScreenLock;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * FileName : VoiceMessageFragment
 * Description : 显示语音消息 同时监听接近传感器事件 对当前播放的语音消息进行处理
 */
public class VoiceMessageFragment extends MessageFragment implements SensorEventListener,
        VoiceMailPlayerListener {
    /**
     * Also the holder type the visible-row scans compare against with vholder.type == 2.
     */
    public static int TYPE = 2;
    /**
     * Uuid of the message now playing; null or empty means idle, and all comparisons with it
     * ignore case.
     */
    private String playMsgUuId;
    /**
     * Obtained in onStart and used by setSpeakerphone; audio focus goes through the separate mAm
     * field.
     */
    private AudioManager audioManager;
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    /**
     * Urls whose download checkVoiceFileExist has started and not yet seen complete; it removes a
     * url before re-adding it, so each url appears at most once.
     */
    private ArrayList<String> mDownloadUrlList = new ArrayList();
    private ScreenLock screenLock;

    /**
     * A proximity reading below this value, in the sensor's distance units, counts as near.
     */
    private static final float PROXIMITY_THRESHOLD = 5.0f;

    /**
     * 播放点击的语音消息
     *
     * @param holder
     */
    private void playVoiceMail(VoiceViewHolder holder, boolean scanAll) {
        final IMMessage message = holder.message;
        VoiceMessage msg = (VoiceMessage) message;
        // Three outcomes: an empty path only shows a toast, a missing file shows a toast and
        // downloads unless the url is already pending, and an existing file is played.
        if (TextUtils.isEmpty(msg.getLocalPath())) {
            Toast.makeText(getActivity(), R.string.audio_file_path_empty, Toast.LENGTH_SHORT).show();
        } else if (!new File(msg.getLocalPath()).exists()) {
            Toast.makeText(getActivity(), R.string.audio_file_path_downloading, Toast.LENGTH_SHORT).show();
            // 如果本地文件不存在，重新下载
            if (!mDownloadUrlList.contains(msg.getUrl())) {
                checkVoiceFileExist(message);
            }
        } else {
            if (mDownloadUrlList.contains(msg.getUrl()))
                mDownloadUrlList.remove(msg.getUrl());
            // Must be set before startPlayAnimation, which finds the playing row by this uuid.
            playMsgUuId = message.getMsgUuid();
            if (mAm != null) {
                // Transient focus on the music stream; stopPlayVoice abandons it.
                mAm.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            }
            // 动画
            startPlayAnimation(holder, scanAll);

            // Only incoming messages get status 11 set locally, and mark passes that choice on to
            // startPlayback.
            boolean mark = false;
            // 自动标记未读消息为已读
            if (message.getFromUid() != ChatReadService.getInstance().getCurrentUid()) {
                message.setMsgStatus(11);
                mark = true;
            }
            // The fragment passes itself as the player listener, so onCompletion, onError and
            // onPrepared come back to this class.
            ChatReadService.getInstance().startPlayback(mark, message.getMsgUuid(), msg.getLocalPath(), this);
        }
    }

    /**
     * 下一条播放语音消息 如果下一条不为语音消息 则停止播放
     */
    private void playNextVoiceMail() {
        // A completion callback can arrive after the fragment has left its activity; nothing is
        // chained then.
        if (getActivity() == null)
            return;
        VoiceMessage voiceMsg = getNextVoiceMsg();
        if (voiceMsg != null) {
            if (TextUtils.isEmpty(voiceMsg.getLocalPath())) {
                Toast.makeText(getActivity(), R.string.audio_file_path_empty, Toast.LENGTH_SHORT).show();
                // Every failure stops the chain with stopPlayback false, which still clears
                // playMsgUuId and the animation.
                stopPlayVoice(null, false);
            } else if (!new File(voiceMsg.getLocalPath()).exists()) {
                Toast.makeText(getActivity(), R.string.audio_file_path_downloading, Toast.LENGTH_SHORT).show();
                // 如果本地文件不存在，重新下载
                if (!mDownloadUrlList.contains(voiceMsg.getUrl())) {
                    checkVoiceFileExist(voiceMsg);
                }
                stopPlayVoice(null, false);
            } else {
                if (mDownloadUrlList.contains(voiceMsg.getUrl()))
                    mDownloadUrlList.remove(voiceMsg.getUrl());
                // No new audio focus request is made here; the focus from the first clip in the
                // chain stays until stopPlayVoice abandons it.
                playMsgUuId = voiceMsg.getMsgUuid();
                // With no holder, the scan finds the row for the new playMsgUuId among the visible
                // rows.
                startPlayAnimation(null, true);
                boolean mark = false;
                if (voiceMsg.getFromUid() != ChatReadService.getInstance().getCurrentUid()) {
                    voiceMsg.setMsgStatus(11);
                    mark = true;
                }
                ChatReadService.getInstance().startPlayback(mark, voiceMsg.getMsgUuid(), voiceMsg.getLocalPath(), this);
            }
        } else {
            stopPlayVoice(null, false);
        }
    }

    private boolean isPlaying() {
        return !TextUtils.isEmpty(playMsgUuId);
    }

    /**
     * Finds the playing message; if it is outgoing there is no next clip, otherwise the first
     * later incoming voice message decides: unplayed (status not 11) is returned, already played
     * ends the chain. For [A incoming playing, a text, B incoming status 11, C incoming unplayed]
     * the result is null, because the scan stops at B and never reaches C.
     */
    private VoiceMessage getNextVoiceMsg() {
        if (getActivity() == null) {
            return null;
        }
        // The cast requires the fragment at R.id.list to be a SessionFragment.
        SessionFragment fragment = (SessionFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.list);
        List<IMMessage> messages = null;
        if (fragment != null) {
            // getMessages must not return null here.
            messages = fragment.getMessages();
            for (int index = 0; index < messages.size(); index++) {
                IMMessage chatMsg = messages.get(index);
                // With playMsgUuId null nothing matches, so the method falls through to null.
                if (chatMsg.getMsgUuid().equalsIgnoreCase(playMsgUuId)) {
                    if (chatMsg.getFromUid() == ChatReadService.getInstance().getCurrentUid()) {
                        return null;
                    } else {
                        // If the inner scan runs off the end, index equals the size and the outer
                        // loop ends too.
                        index += 1;
                        while (index < messages.size()) {
                            IMMessage m = messages.get(index);
                            // Outgoing voice messages and non-voice messages are stepped over.
                            if (m.getMsgType() == 2
                                    && m.getFromUid() != ChatReadService.getInstance().getCurrentUid()) {
                                if (m.getMsgStatus() != 11) {
                                    return (VoiceMessage) m;
                                }
                                return null;
                            }
                            index += 1;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * 检查语音消息本地文件是否存在 如果不存在则重新下载
     *
     * @param msg 对应的语音消息
     */
    public void checkVoiceFileExist(IMMessage msg) {
        VoiceMessage voiceMsg = (VoiceMessage) msg;
        String url = voiceMsg.getUrl();
        // The pending mark is cleared first on every call. It is set again only when a download
        // actually starts. getContentView calls this on every bind.
        // the file that playVoiceMail plays: the message's own, else one named after the url
        String path = !TextUtils.isEmpty(voiceMsg.getLocalPath()) ? voiceMsg.getLocalPath()
                : FileUtils2.joinPath(DownloadManager.getInstance().getDir(2), FileUtils2.getFileName(url));
        File file = new File(path);
        if (mDownloadUrlList.contains(voiceMsg.getUrl()))
            mDownloadUrlList.remove(voiceMsg.getUrl());
        // When the file is missing but the url is empty, nothing is downloaded and the url stays
        // unmarked.
        if (!file.exists()) {
            ChatLogger.logError("VoiceMessageFragment.checkVoiceFileExist,没有音频文件，重新下载！");
            if (!TextUtils.isEmpty(voiceMsg.getUrl())) {
                // The message must also be a MediaMessage for this cast.
                DownloadManager.getInstance().startDownload((MediaMessage)msg, url, path, 4);
                mDownloadUrlList.add(voiceMsg.getUrl());
            }
        }
    }

    /**
     * 获取语音消息界面 同时绑定语音消息对象
     *
     * @param adapter
     * @param convertView
     * @param position
     * @param message
     * @return
     */
    public View getContentView(final BaseAdapter adapter, View convertView, final int position, IMMessage message) {
        ChatKitMessage msg = MessageUtils.convert(message, null);
        int style = 0;
        long uid = ChatReadService.getInstance().getCurrentUid();
        if (message.getFromUid() == uid) {
            style = 4;
        }

        ChatVoiceMsgView chatInfo = null;
        // Same reuse rule as other rows: a recycled view is kept only if its incoming or outgoing
        // style matches.
        if (convertView instanceof ChatVoiceMsgView) {
            chatInfo = (ChatVoiceMsgView) convertView;
            if (style != chatInfo.style) {
                chatInfo = new ChatVoiceMsgView(getActivity(), style);
            }
        } else {
            chatInfo = new ChatVoiceMsgView(getActivity(), style);
        }
        chatInfo.setMessage(msg);
        dealMessageBase(chatInfo, uid == message.getFromUid());
        dealTime(chatInfo, message, position, adapter);

        // The playing message's row gets the same initSendFailedViews call startPlayAnimation
        // makes, unless its view already reports playing; every other row has its animation
        // stopped, clearing state a recycled view may carry.
        if (message.getMsgUuid().equalsIgnoreCase(playMsgUuId)) {
            if (!chatInfo.playing) {
                chatInfo.initSendFailedViews();
            }
        } else {
            chatInfo.stopPlayAnimation();
        }

        // mAm is filled on the first bind; until then playVoiceMail and stopPlayVoice skip their
        // audio-focus calls.
        if (mAm == null) {
            mAm = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        }

        // Runs on every bind, so scrolling a row into view re-checks its file and can start its
        // download.
        checkVoiceFileExist(message);

        VoiceViewHolder holder = new VoiceViewHolder();
        holder.view = chatInfo;
        holder.message = message;
        holder.type = TYPE;
        chatInfo.setTag(holder);
        dealSenderView(chatInfo, message);
        return chatInfo;
    }

    @Override
    public int getMessageTypeCode() {
        return TYPE;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Created per attach and released in onDetach; setSpeakerphone checks it for null before
        // use.
        screenLock = new ScreenLock(activity);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        //下一条语音消息播放
        playNextVoiceMail();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ChatLogger.logInfo("VoiceMessageFragment .onDestroyView");
        // Playback is stopped and normal speaker mode restored without a toast; a failure there is
        // only logged.
        if (!TextUtils.isEmpty(playMsgUuId)) {
            ChatReadService.getInstance().stopPlayback();
            try {
                setSpeakerphone(true, false);
            } catch (Exception ex) {
                ChatLogger.logError("VoiceMessageFragment.onDestroyView, setSpeakerphone ex,ex=" + ex.toString());
            }
        }
    }

    @Override
    public void onDetach() {

        screenLock.release();
        screenLock = null;
        super.onDetach();
    }

    @Override
    public boolean onError(MediaPlayer mp, int arg1, int arg2) {
        //播放语音过程中的异常处理
        stopPlayVoice(null, false);
        if(getActivity() != null) {
            Toast.makeText(getActivity(), R.string.play_audio_exception, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * 语音消息被点击时的事件处理
     * 如果点击的语音消息为正在播放的语音消息 则停止播放 否则播放点击的语音消息
     *
     * @param view
     */
    @Override
    public void onMsgClick(View view) {
        // 播放
        if (view instanceof ChatVoiceMsgView) {
            VoiceViewHolder holder = (VoiceViewHolder) view.getTag();
            // 语音消息对象
            IMMessage message = holder.message;
            // Nothing playing plays the clicked row directly; another message playing plays with
            // scanAll so the old row's animation is stopped; tapping the playing message stops it.
            if (playMsgUuId == null) {
                playVoiceMail(holder, false);
            } else if (!message.getMsgUuid().equalsIgnoreCase(playMsgUuId)) {
                playVoiceMail(holder, true);
            } else {
                stopPlayVoice(holder, true);
            }
        }
    }

    @Override
    public void onMsgLongClick(View view) {
        if (view instanceof ChatVoiceMsgView) {
            MessageViewHolder holder = (MessageViewHolder) view.getTag();
            msgLongClick(holder.message, TYPE);
        }
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume; leaving the screen also stops any playing clip.
        sensorManager.unregisterListener(this, proximitySensor);
        if (!TextUtils.isEmpty(playMsgUuId)) {
            stopPlayVoice(null, true);
        }
        super.onPause();

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Re-runs the visible-row scan so the row of playMsgUuId shows its animation once the
        // player is ready.
        startPlayAnimation(null, true);
    }

    @Override
    public void onResume() {
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        super.onResume();
    }

    /**
     * 接近传感器触发的事件 在当前无语音消息播放或事件不是接近传感器事件时 无需进行相应处理
     *
     * @param event
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Proximity changes are ignored while idle, so the earpiece switch only happens during
        // playback.
        if (!isPlaying()) {
            return;
        }
        if (event.sensor.getType() != Sensor.TYPE_PROXIMITY) {
            return;
        }
        try {
            // Near needs a non-negative reading below both the threshold and the sensor's maximum
            // range; with a maximum of 8, a reading of 3 is near and routes audio to the earpiece,
            // while 8 is far and returns it to the speaker.
            float distance = event.values[0];
            boolean near = (distance >= 0.0f && distance < PROXIMITY_THRESHOLD && distance < proximitySensor.getMaximumRange());
            // notify is true here, so going back to the speaker shows a toast.
            setSpeakerphone(!near, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Must run before onResume registers the listener, which reads sensorManager and
        // proximitySensor.
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    /**
     * 开始播放动画
     * 1.驱动当前消息的播放动画
     * 2.如果其他语音消息的动画还在播放 将其动画关闭
     */
    public void startPlayAnimation(VoiceViewHolder _holder, boolean scanAll) {
        if (getActivity() == null)
            return;
        VoiceViewHolder holder = null;
        // A scan runs when asked or when no holder is given; it finds the playing row and stops
        // animations still running on other voice rows.
        if (scanAll || _holder == null) {
            SessionFragment fragment = (SessionFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.list);
            if (fragment != null) {
                ListView mListMessage = (ListView) fragment.mListChat.findViewById(android.R.id.list);
                int firstIndex = mListMessage.getFirstVisiblePosition();
                int lastIndex = mListMessage.getLastVisiblePosition();
                // Walks child indexes 0 to last minus first; with first 10 and last 14 that is
                // children 0 to 4.
                for (int index = 0; index < lastIndex - firstIndex + 1; index++) {
                    View view = mListMessage.getChildAt(index);
                    if (view == null) {
                        continue;
                    }
                    MessageViewHolder vholder = (MessageViewHolder) view.getTag();
                    // A holder of type 2 is assumed to be a VoiceViewHolder for the casts below.
                    if (vholder != null && vholder.type == 2) {
                        IMMessage vm = vholder.message;
                        if (vm != null && vm.getMsgUuid().equalsIgnoreCase(playMsgUuId)) {
                            holder = (VoiceViewHolder) vholder;
                        } else {
                            VoiceViewHolder lastHolder = (VoiceViewHolder) vholder;
                            if (lastHolder.view.playing) {
                                stopPlayAnimation(lastHolder);
                            }
                        }
                    }
                }
            }
        }
        //当_holder为null且scanAll为false时 holder也为null
        holder = (holder == null) ? _holder : holder;
        // The row found for playMsgUuId, or else the given holder, gets initSendFailedViews.
        if (holder != null) {
            holder.view.initSendFailedViews();
        }
    }

    public void stopPlayAnimation(VoiceViewHolder lastHolder) {
        final VoiceViewHolder holder;
        // With no holder the playing row is found by playMsgUuId, so this must run before that
        // field is cleared.
        if (lastHolder == null) {
            if (getActivity() == null)
                return;

            SessionFragment fragment = (SessionFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.list);
            VoiceViewHolder last = null;
            if (fragment != null) {
                if (fragment.mListChat != null) {
                    ListView mListMessage = (ListView) fragment.mListChat.findViewById(android.R.id.list);
                    int firstIndex = mListMessage.getFirstVisiblePosition();
                    int lastIndex = mListMessage.getLastVisiblePosition();
                    for (int index = 0; index < lastIndex - firstIndex + 1; index++) {
                        View view = mListMessage.getChildAt(index);
                        if (view == null) {
                            continue;
                        }
                        MessageViewHolder vholder = (MessageViewHolder) view.getTag();
                        if (vholder != null && vholder.type == 2) {
                            IMMessage vm = vholder.message;
                            if (vm != null && vm.getMsgUuid().equalsIgnoreCase(playMsgUuId)) {
                                last = (VoiceViewHolder) vholder;
                            }
                        }
                    }
                }
            }
            holder = last;
        } else
            holder = lastHolder;

        // 停止动画
        if (holder != null) {
            holder.view.stopPlayAnimation();
        }
    }

    /**
     * 停止播放语音消息 将当前播放语音消息句柄置空
     */
    public void stopPlayVoice(VoiceViewHolder lastHolder, boolean stopPlayback) {
        // The completion and error paths pass false because the player is already finished.
        if (stopPlayback) {
            ChatReadService.getInstance().stopPlayback();
        }

        if (mAm != null) {
            mAm.abandonAudioFocus(null);
        }
        try {
            // Switches back to the speaker with no toast and restores any saved volume; failures
            // are only logged.
            setSpeakerphone(true, false);
        } catch (Exception ex) {
            ChatLogger.logError("VoiceMessageFragment.playVoiceMail.onCompletion, setSpeakerphone ex,ex=" + ex.toString());
        }
        // 停止动画
        stopPlayAnimation(lastHolder);
        playMsgUuId = null;
    }

    /**
     * -1 means no saved volume; the earpiece branch saves the music volume and the speaker branch
     * restores it once.
     */
    private int currVolume = -1;

    private void setSpeakerphone(boolean on, boolean notify) throws IOException {
        // The speaker branch restores the saved volume, normal mode and the screen lock; the toast
        // appears only during playback and when notify is set.
        if (on) {
            if (currVolume != -1) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                currVolume = -1;
            }
            audioManager.setMode(AudioManager.MODE_NORMAL);
            if (isPlaying()) {
                if (notify && getActivity() != null) {
                    Toast toast = Toast.makeText(getActivity(), R.string.voice_speakerphone_on, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP, 0, 0);
                    toast.show();
                }
            }
            if (screenLock != null) {
                screenLock.release();
            }
        } else {
            // In-call mode routes audio to the earpiece; the volume is set to four fifths of the
            // maximum, e.g. 15 * 4 / 5 = 12, and the screen is locked.
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume * 4 / 5, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            if (screenLock != null) {
                screenLock.lock();
            }
        }
        // ChatReadService is told the new state on both branches.
        ChatReadService.getInstance().setSpeakerphone(on, false);
    }

    /**
     * Filled lazily in getContentView and used only to request and abandon audio focus.
     */
    private AudioManager mAm;
}
