/*
 * Lets the user preview the cached screen recording and upload it as feedback. initView loads the
 * file's first frame into a mask over the video view. Tapping play streams the file, and the media
 * callbacks hide the mask while playing and show it again on completion. Uploading saves that
 * frame as a cover image on a worker thread, then sends cover and video through
 * QCloudUploadVideoService while a progress dialog tracks the transfer. On success, the returned
 * URL is reported with a second request. The isUploading flag and the dialog field are shared by
 * the click handler, the upload callbacks and onDestroy.
 */
package com.dianping.screenrecord.activity;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;

import com.dianping.app.DPActivity;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.web.utils.QCloudUploadVideoService;
import com.dianping.base.web.utils.UploadVideoListener;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.networklog.Logan;
import com.dianping.screenrecord.util.RecordUtils;
import com.dianping.screenrecord.widget.CustomVideoView;
import com.dianping.screenrecord.widget.ProgressView;
import com.dianping.util.image.VideoUtils;
import com.dianping.utils.JlaShowToastUtil;
import com.meituan.android.paladin.b;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UploadViedioActivity extends MerchantActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, View.OnClickListener,CustomVideoView.PlayListener  {

    private CustomVideoView mVideoView;
    private Button mUploadBtn;
    private ImageView mstaryPlayIv;
    private FrameLayout mMask;
    private String TAG = "UploadViedioActivity";
    private MediaController mController;
    /**
     * Fixed cache path of the recording. The preview frame, playback and upload all read this one
     * file.
     */
    private String videoPath = RecordUtils.getCachePath() + "MerchantFeekBack.mp4";
    private MediaMetadataRetriever mmr = new MediaMetadataRetriever();
    /**
     * Set when an upload starts and cleared on every success or failure path. A second tap while
     * it is true only shows a wait toast.
     */
    private boolean isUploading = false;
    /**
     * Progress dialog, created lazily by showProgressDialog and reused for each progress update.
     * It is nulled after dismissal, so the next upload builds a fresh one.
     */
    private AlertDialog dialog;

    static {
        b.a("de0cdd51bbe9ca385d812d96481ffdca");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(b.a(R.layout.activity_upload_viedio));
        getTitleBar().hide();
        initView();
    }

    private void initView() {
        mMask = (FrameLayout) findViewById(R.id.mask);
        mVideoView = (CustomVideoView) findViewById(R.id.video);
        mUploadBtn = (Button) findViewById(R.id.upload_video);
        mstaryPlayIv = (ImageView) findViewById(R.id.start_play);
        mController = new MediaController(this);
        mUploadBtn.setOnClickListener(this);
        mstaryPlayIv.setOnClickListener(this);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setPlayListener(this);

        mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(videoPath);
            // OPTION_CLOSEST at time 0 takes the very first frame as the poster shown until
            // playback starts.
            mMask.setBackgroundDrawable(new BitmapDrawable(mmr.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST)));
        } catch (Exception e) {
            e.printStackTrace();
            JlaShowToastUtil.showShortToast(this, "读取视频文件出错");
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.upload_video) {
            // Existence is checked on each tap because the upload reads the file directly from
            // videoPath.
            if (new File(videoPath).exists()) {
                if (!isUploading) {
                    uploadVideo();
                } else {
                    JlaShowToastUtil.showShortToast(this, "视频正在上传中请稍候...");
                }
            } else {
                JlaShowToastUtil.showToast(this, "未找到录屏文件");
            }
        } else if (v.getId() == R.id.start_play) {
            // The path is set again on every tap, so playback starts from the beginning. The mask
            // is hidden through onPrepared and start().
            mVideoView.setVideoPath(videoPath);
            mVideoView.setMediaController(mController);
            mVideoView.start();
            mVideoView.requestFocus();
        }
    }

    private void uploadVideo() {
        isUploading = true;
        // The non-cancelable dialog appears at 0 before the worker thread starts, so progress
        // shows at once and the screen behind it cannot be tapped.
        showProgressDialog(0);
        // The cover frame is taken on the calling thread from the retriever opened in initView.
        // Only the JPEG write and the upload run on the new thread.
        final Bitmap bitmap = mmr.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST);
        final String coverPath = RecordUtils.getCachePath() + "cover.jpg";
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If the cover cannot be saved, the else branch ends the attempt the same way as a
                // failed transfer: a toast, the flag cleared and the dialog dismissed.
                if (VideoUtils.saveToFile(bitmap, new File(coverPath))) {
                    QCloudUploadVideoService.upload(UploadViedioActivity.this, coverPath, videoPath, new UploadVideoListener() {
                        @Override
                        public void onUploadSucceed(String fileId, String token, final String url) {
                            isUploading = false;
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                                dialog = null;
                            }
                            Logan.w("用户反馈视频地址:" + url, 2);

                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            Logan.s(new String[]{sdf.format(new Date())},DPActivity.preferences().getString("dpid",null));
                            // The URL returned by the video service is reported with uploadtype 1.
                            // This request's outcome only decides which toast appears, since
                            // isUploading and the dialog were already reset above.
                            MApiRequest apiRequest = BasicMApiRequest.mapiPost("https://apie.dianping.com/merchant/index/getmerchantuploadinfo.mp", "uploadtype", "1", "url", url);
                            mapiService().exec(apiRequest, new RequestHandler<MApiRequest, MApiResponse>() {
                                @Override
                                public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
                                    JlaShowToastUtil.showShortToast(UploadViedioActivity.this, "视频上传成功");
                                }

                                @Override
                                public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
                                    JlaShowToastUtil.showShortToast(UploadViedioActivity.this, "视频上传失败");
                                }
                            });
                        }

                        @Override
                        public void onUploadFailed(int i, String s) {
                            JlaShowToastUtil.showShortToast(UploadViedioActivity.this, "视频上传失败,请重试");
                            isUploading = false;
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                                dialog = null;
                            }
                        }

                        @Override
                        public void onUploadProgress(long l, long l1) {
                            // Progress is l1 divided by l as a float, so l = 200 and l1 = 50 shows
                            // 0.25. Each call reuses the existing dialog.
                            showProgressDialog((float) l1 / l);
                        }
                    });
                } else {
                    JlaShowToastUtil.showShortToast(UploadViedioActivity.this, "视频上传失败,请重试");
                    isUploading = false;
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }
                }
            }
        }).start();
    }

    private void showProgressDialog(float progress) {
        // Only the first call builds the dialog. The window content is set after show() so that
        // AlertDialog's own layout, installed during that first show, does not replace it.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(this).create();
            dialog.show();
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            window.setContentView(b.a(R.layout.upload_progress_dialog));
        }
        Window window = dialog.getWindow();
        ProgressView progressView = (ProgressView) window.findViewById(R.id.progress);
        progressView.setProgress(progress);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mMask.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mMask.setVisibility(View.GONE);
    }

    @Override
    public void start() {
        mMask.setVisibility(View.GONE);
    }

    int stopPosition;

    @Override
    protected void onPause() {
        // The position is read before stopPlayback, which releases the player, so onResume can
        // continue from the same point.
        stopPosition = mVideoView.getCurrentPosition();
        mVideoView.stopPlayback();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A position of 0, as when nothing was played, leaves the poster in place. After seeking,
        // the field is reset so a later resume without playback does not jump back.
        if (stopPosition > 0) {
            mVideoView.seekTo(stopPosition);
            mVideoView.start();
            mVideoView.requestFocus();
            stopPosition = 0;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a progress dialog that is still showing from outliving the
        // activity's window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
