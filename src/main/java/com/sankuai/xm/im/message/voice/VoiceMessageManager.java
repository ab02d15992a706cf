/*
 * Wraps a VoiceMailEngine to record and play voice messages, adding optional file encryption
 * around both. Recording writes to a fresh UUID-named .amr file in the IM file directory. When
 * CryptoProxy wants that path encrypted, EncryptingRecordCallback rewrites the finished file
 * before the caller is told. Playing an encrypted file first runs cryptFile on a pool thread into
 * a converted path, then plays that copy through DecryptingPlayerListener, which deletes it on
 * completion or error. currentFile and playerListener are shared by playVoiceMail, the worker task
 * and the synchronized release(), which nulls currentFile so that a pending decryption gives up.
 */
package com.sankuai.xm.im.message.voice;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.util.FileUtils2;
import com.sankuai.xm.base.util.permission.PermissionUtils;
import com.sankuai.xm.base.voicemail.SoundMeterImpl;
import com.sankuai.xm.base.voicemail.VoiceMailEngine;
import com.sankuai.xm.base.voicemail.VoiceMailPlayerListener;
import com.sankuai.xm.base.voicemail.VoiceMailRecordCallback;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.util.IMLog;
import com.sankuai.xm.integration.crypto.CryptoProxy;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.io.File;
import java.util.UUID;

/**
 * 管理声音消息的开始录制，停止录制，释放，播放等逻辑
 */
public class VoiceMessageManager {

    /**
     * Created in the constructor from the IM client's context; the recording and playback methods
     * check it for null and do nothing, return 0 or return 10100 when it is absent.
     */
    private VoiceMailEngine voiceMailEngine = null;
    /**
     * Path being played, or null after release(). For encrypted input it holds the converted path,
     * and the worker task reads null as a sign that release() has run.
     */
    private String currentFile;
    /**
     * Set only on the encrypted playback path and cleared by release().
     */
    private VoiceMailPlayerListener playerListener;

    static {
        PaladinResources.register("56d96c527346f3eb61dd68c392e57a24");
    }

    public VoiceMessageManager() {
        voiceMailEngine = new VoiceMailEngine(IMClient.getInstance().getContext());
    }

    /**
     * 开始录制，需要加密时用EncryptingRecordCallback包装录制回调
     * @param recordCallback 录制过程中的回调接口
     * @return 0 成功 10017系统授权没有打开 10100录音引擎不可用
     */
    public int startRecording(final VoiceMailRecordCallback recordCallback) {
        //检查系统录制权限
        if (!PermissionUtils.hasRecordAudioPermission(IMClient.getInstance().getContext())) {
            return 10017;
        }
        if (voiceMailEngine != null) {
            // Each call draws a new random UUID, giving a path like <dir>/<uuid>.amr, so
            // successive recordings don't share a file name.
            String file = IMClient.getInstance().getFileDir(2) + generateFileName() + ".amr";
            VoiceMailRecordCallback callback = recordCallback;
            // The wrapper is chosen from this path, and onRecordComplete checks needEncrypt again
            // on the finished file before encrypting.
            if (CryptoProxy.getInstance().needEncrypt(file)) {
                //需要加密
                callback = new EncryptingRecordCallback(recordCallback);
            }
            voiceMailEngine.startRecording(file, callback);
            return 0;
        } else {
            return 10100;
        }
    }
    /**
     * 停止录制
     */
    public void stopRecording() {
        if (voiceMailEngine != null) {
            voiceMailEngine.stopRecording();
        }
    }

    /**
     * 取消录制
     */
    public void cancelRecording() {
        if (voiceMailEngine != null) {
            voiceMailEngine.cancelRecording();
        }
    }

    /**
     * 获取音量
     * @return 音量大小
     */
    public int getAmplitude() {
        if (voiceMailEngine != null) {
            return voiceMailEngine.getAmplitude();
        }
        return 0;
    }

    /**
     * 播放音频文件
     * @param msgUuid 消息uuid
     * @param filePath 音频所在文件
     * @param listener 播放回调
     */
    public void playVoiceMail(final String msgUuid, final String filePath, VoiceMailPlayerListener listener) {
        if (voiceMailEngine != null) {
            IMLog.warn("IMMgr.playVoiceMail, file=" + filePath);
            if (CryptoProxy.getInstance().isEncryptedFile(filePath)) {
                final String decryptedPath = CryptoProxy.getInstance().convertPath(filePath);
                final DecryptingPlayerListener decryptingListener = new DecryptingPlayerListener(listener, decryptedPath);
                playerListener = decryptingListener;
                // Stored before the task is scheduled so that release() can delete the converted
                // copy even if playback never starts.
                currentFile = decryptedPath;
                ThreadPoolScheduler.getInstance().execute(
                        24,
                        3,
                        new Runnable() {
                            @Override
                            public void run() {
                                // Lock-free early exit: if release() ran after scheduling, the
                                // decryption work is skipped entirely.
                                if (currentFile == null) {
                                    // 已经被release()
                                    return;
                                }
                                // Any non-zero result from cryptFile counts as failure, and on
                                // failure the source file at filePath is deleted.
                                boolean failed = CryptoProxy.getInstance().cryptFile(filePath, decryptedPath, 1) != 0;
                                if (failed) {
                                    FileUtils2.deleteFile(filePath);
                                }
                                // Shares the instance lock with release(), so playback cannot
                                // start while release() is running, and a release that happened
                                // during decryption is seen here.
                                synchronized (VoiceMessageManager.this) {
                                    if (currentFile == null) {
                                        // 已经被release()
                                        deleteEncryptedFile(decryptedPath);
                                        return;
                                    }
                                    if (failed) {
                                        if (playerListener != null) {
                                            // Reported through the wrapper, so the converted copy
                                            // is cleaned up before the caller's onError runs.
                                            decryptingListener.onError(null, -1004, 10006);
                                        }
                                    } else {
                                        voiceMailEngine.play(msgUuid, decryptedPath, decryptingListener, 0);
                                    }
                                }
                            }
                        }
                );
            } else {
                // Plain files play directly on the calling thread, with no worker task;
                // currentFile still records the path for release().
                currentFile = filePath;

                voiceMailEngine.play(msgUuid, filePath, listener, 0);
            }
        }
    }

    /**
     * 切换播放通道
     */
    public void setAudioRoute(final boolean useSpeaker, boolean useEarPhone) {
        if (voiceMailEngine != null) {
            voiceMailEngine.setAudioRoute(useSpeaker, useEarPhone);
        }
    }

    /**
     * 释放资源
     */
    public synchronized void release() {
        // Runs under the same lock as the worker's synchronized block, so a decryption in progress
        // either plays before this point or sees currentFile as null afterwards.
        if (voiceMailEngine != null) {
            voiceMailEngine.release();

            // Passes the current playback path to deleteEncryptedFile, which removes it only under
            // the conditions described there.
            deleteEncryptedFile(currentFile);
            currentFile = null;
            playerListener = null;
        }
    }

    /**
     * 返回一个声音消息文件的文件名称
     * @return 返回该文件的ID
     */
    public String generateFileName() {
        return UUID.randomUUID().toString();
    }

    /**
     * 录音的灵敏度
     * @param sensitivity 录音灵敏度
     */
    public void setSensitivity(final int sensitivity) {
        SoundMeterImpl.setSensitivity(sensitivity);
    }

    /**
     * Deletes only when crypto is enabled and the path is not itself an encrypted file, so an
     * encrypted original passed in is kept while a converted copy is removed; a null or empty path
     * does nothing.
     */
    private void deleteEncryptedFile(String file) {
        if (TextUtils.isEmpty(file)) {
            return;
        }

        if (CryptoProxy.getInstance().isEnabled() && !CryptoProxy.getInstance().isEncryptedFile(file)) {
            FileUtils2.deleteFile(file);
        }
    }

    /**
     * Wraps the caller's record callback; start and error pass straight through, and a null
     * delegate is tolerated.
     */
    private final class EncryptingRecordCallback implements VoiceMailRecordCallback {

        VoiceMailRecordCallback delegate;

        EncryptingRecordCallback(VoiceMailRecordCallback delegate) {
            this.delegate = delegate;
        }
        @Override
        public void onRecordStart(String file) {
            if (delegate != null) {
                delegate.onRecordStart(file);
            }
        }

        @Override
        public void onRecordError(String file) {
            if (delegate != null) {
                delegate.onRecordError(file);
            }
        }

        @Override
        public void onRecordComplete(long duration, long length, File file) {
            // If the path still needs encryption, the raw recording is renamed to the converted
            // path and cryptFile writes from there back into the original path, so the delegate
            // gets a File at the path that was recorded to.
            String sourceFile = file.getAbsolutePath();
            CryptoProxy cryptoProxy = CryptoProxy.getInstance();
            if (cryptoProxy.needEncrypt(sourceFile)) {
                String encryptedFile = CryptoProxy.getInstance().convertPath(sourceFile);
                // If either the rename or cryptFile fails, onRecordError is sent with the original
                // path and onRecordComplete is not delivered.
                if (!file.renameTo(new File(encryptedFile))
                        || cryptoProxy.cryptFile(encryptedFile, sourceFile, 2) != 0) {
                    onRecordError(sourceFile);
                    return;
                }
            }
            if (delegate != null) {
                delegate.onRecordComplete(duration, length, new File(sourceFile));
            }
        }
    }

    /**
     * Wraps the caller's listener for playing a converted copy; encryptedPath is the converted
     * path that playVoiceMail passes in.
     */
    private final class DecryptingPlayerListener implements VoiceMailPlayerListener {
        VoiceMailPlayerListener delegate;
        String encryptedPath;

        DecryptingPlayerListener(VoiceMailPlayerListener delegate, String encryptedPath) {
            this.delegate = delegate;
            this.encryptedPath = encryptedPath;
        }
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            if (delegate != null) {
                delegate.onPrepared(mediaPlayer);
            }
        }

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // 不管是否播放成功都需要删除解密文件
            deleteEncryptedFile(encryptedPath);
            if (delegate != null) {
                delegate.onCompletion(mediaPlayer);
            }
        }

        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            // 不管是否播放成功都需要删除解密文件
            deleteEncryptedFile(encryptedPath);
            if (delegate != null) {
                return delegate.onError(mediaPlayer, what, extra);
            }
            // With no delegate, the error is reported as not handled.
            return false;
        }
    }
}
