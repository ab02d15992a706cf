/*
 * A camera preview view that can also feed its GL texture to a TextureMovieEncoder. startRecord
 * and stopRecord only flip isRecording. On each drawn frame, videoOnDrawFrame turns that flag into
 * starting, rebinding or stopping the encoder, tracked in mRecordingStatus, and then passes the
 * frame timestamp. RecordType picks the path: Nomal uses only the base recorder, Multiple uses
 * only the encoder, and SupportAll uses both. adjustImageScaling computes the vertex and texture
 * coordinates the encoder draws with.
 */
package com.dianping.video.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.CamcorderProfile;
import android.opengl.EGL14;
import android.os.Build;
import android.util.AttributeSet;

import com.dianping.video.gles.EncoderConfig;
import com.dianping.video.gles.TextureMovieEncoder;
import com.dianping.video.util.VideoCIUtils;
import com.dianping.video.util.VideoUtils;
import com.dianping.video.videofilter.gpuimage.Rotation;
import com.dianping.video.videofilter.gpuimage.TextureRotationUtil;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@TargetApi(17)
public class DPAdvanceRecorderView extends DPVideoRecordView {
	/**
	 * Divides frame timestamps in onDrawFrame and is handed to the encoder when it starts.
	 */
	private double speed = 1;
	private TextureMovieEncoder mVideoEncoder;
	private RecordType mRecordType = RecordType.Nomal;

	public DPAdvanceRecorderView(Context context, AttributeSet attr) {
		super(context, attr);
		this.mVideoEncoder = new TextureMovieEncoder();
		mVideoEncoder.setOnErrorListener(new TextureMovieEncoder.OnErrorListener() {
			@Override
			public void onError(int what, String msg) {
				if (mOnRecordingErrorListener != null) {
					mOnRecordingErrorListener.onError(what, msg);
				}
			}
		});
	}

	// 录制相关
	private String mEncodeVideoPath;
	private boolean isRecording;
	private boolean flipVertical;
	private boolean flipHorizonal;
	private EncoderConfig mEncoderConfig;
	private static final int RECORDING_OFF = 0;
	private static final int RECORDING_ON = 1;
	private static final int RECORDING_RESUMED = 2;
	/** Texture encoding status */
	private int mRecordingStatus;
	private CamcorderProfile profile;
	private OnRecordingErrorListener mOnRecordingErrorListener;

	/**
	 * Maps view rotation to encoder orientation: 0 gives 90 (270 with a reversed camera), 90 gives
	 * 0 (180 if reversed), and any other value gives 90.
	 */
	private int getOrientation() {
		int orientaion = 90;
		if (mRotationDegree == 0) {
			orientaion = 90;
			if (VideoCIUtils.hasCameraReverse()) {
				orientaion = 270;
			}
		} else if (mRotationDegree == 90) {
			orientaion = 0;
			if (VideoCIUtils.hasCameraReverse()) {
				orientaion = 180;
			}
		}

		return orientaion;
	}

	/** handle video frame call back */
	private void videoOnDrawFrame(final int textureId, final long timestamp) {
		// The first frame after start builds the encoder from mEncoderConfig; RESUMED only rebinds
		// the context and texture. The first frame after stop stops the encoder. frameAvailable is
		// called on every frame whatever the state.
		if (isRecording) {
			switch (mRecordingStatus) {
			case RECORDING_OFF:
				// Taken on the drawing thread, so the encoder shares the context that owns
				// textureId.
				mEncoderConfig.updateEglContext(EGL14.eglGetCurrentContext());
				mVideoEncoder.setRecordSpeed(speed);
				mVideoEncoder.startRecording(mEncoderConfig);
				mVideoEncoder.setTextureId(textureId);
				mRecordingStatus = RECORDING_ON;
				break;
			case RECORDING_RESUMED:
				mVideoEncoder.updateSharedContext(EGL14.eglGetCurrentContext());
				mVideoEncoder.setTextureId(textureId);
				mRecordingStatus = RECORDING_ON;
				break;
			case RECORDING_ON:
				break;
			default:
				throw new RuntimeException("unknown status " + mRecordingStatus);
			}
		} else {
			switch (mRecordingStatus) {
			case RECORDING_ON:
			case RECORDING_RESUMED:
				mVideoEncoder.stopRecording();
				mRecordingStatus = RECORDING_OFF;
				break;
			case RECORDING_OFF:
				break;
			default:
				throw new RuntimeException("unknown status " + mRecordingStatus);
			}
		}
		mVideoEncoder.frameAvailable(timestamp);
	}

	@Override
	protected void adjustImageScaling(int width, int height) {
		super.adjustImageScaling(width, height);

		// Example: width 720 with preview constants 1280 and 720 gives newHeight 1280.
		int newHeight = width * (PREVIEW_RESOLUTION_WIDTH) / (PREVIEW_RESOLUTION_HEIGHT);
		FloatBuffer gLCubeBuffer = ByteBuffer.allocateDirect(CUBE.length * 4).order(ByteOrder.nativeOrder())
				.asFloatBuffer();
		gLCubeBuffer.put(CUBE).position(0);
		FloatBuffer gLTextureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		gLTextureBuffer.put(TextureRotationUtil.TEXTURE_NO_ROTATION).position(0);

		float ratioWidth = (float) width;
		float ratioHeight = (float) newHeight;

		// For a 90 or 270 rotation, the displayed sides are swapped before comparing them with the
		// video size.
		if (mRotation == Rotation.ROTATION_270 || mRotation == Rotation.ROTATION_90) {
			ratioWidth = (float) newHeight;
			ratioHeight = (float) width;
		}

		float ratio1 = ratioWidth / getVideoWidth();
		float ratio2 = ratioHeight / getVideoHeight();

		// The larger ratio makes the scaled video cover both sides. Example: a 720x1280 area and
		// 480x640 video give ratios 1.5 and 2, so it scales to 960x1280, and ratioWidth and
		// ratioHeight become 1.333 and 1.0.
		float ratioMax = Math.max(ratio1, ratio2);

		int scaledWidth = Math.round(getVideoWidth() * ratioMax);
		int scaledHeight = Math.round(getVideoHeight() * ratioMax);

		ratioWidth = scaledWidth / ratioWidth;
		ratioHeight = scaledHeight / ratioHeight;

		float[] textureReverse = TextureRotationUtil.getRotation(Rotation.NORMAL, flipHorizonal, flipVertical);
		float cube[] = CUBE;
		// CENTER_CROP moves texture coordinates by (1 - 1/r)/2, which is 0.125 for r = 1.333,
		// cropping that share from each side. Other scale types instead divide the vertex
		// positions by the ratios.
		if (mScaleType == ScaleType.CENTER_CROP) {
			float distHorizontal = _distHorizontal(ratioWidth);
			float distVertical = _distVertical(ratioHeight);
			textureReverse = new float[] { addDistance(textureReverse[0], distHorizontal),
					addDistance(textureReverse[1], distVertical), addDistance(textureReverse[2], distHorizontal),
					addDistance(textureReverse[3], distVertical), addDistance(textureReverse[4], distHorizontal),
					addDistance(textureReverse[5], distVertical), addDistance(textureReverse[6], distHorizontal),
					addDistance(textureReverse[7], distVertical), };
		} else {
			cube = new float[] { CUBE[0] / ratioHeight, CUBE[1] / ratioWidth, CUBE[2] / ratioHeight,
					CUBE[3] / ratioWidth, CUBE[4] / ratioHeight, CUBE[5] / ratioWidth, CUBE[6] / ratioHeight,
					CUBE[7] / ratioWidth, };
		}
		gLCubeBuffer.clear();
		gLCubeBuffer.put(cube).position(0);
		gLTextureBuffer.clear();
		gLTextureBuffer.put(textureReverse).position(0);

		mVideoEncoder.setCubeAndTextureBuffer(gLCubeBuffer, gLTextureBuffer);
	}

	private float _distHorizontal(float ratioWidth) {
		return (1 - 1 / ratioWidth) / 2;
	}

	private float _distVertical(float ratioHeight) {
		return (1 - 1 / ratioHeight) / 2;
	}

	public String getEncodeVideoPath() {
		return mEncodeVideoPath;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		super.onDrawFrame(gl);
		if (mRecordType == RecordType.Multiple || mRecordType == RecordType.SupportAll) {
			// Dividing by speed compresses time. With speed 2, two seconds of capture span one
			// second of video.
			videoOnDrawFrame(genTextureID, (long) (mSurfaceTexture.getTimestamp() / speed));
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		super.onSurfaceCreated(gl, config);
		// Its bit rate feeds the encoder config in startRecord, which uses 0 if no profile was
		// found.
		profile = VideoUtils.getSuitableCamcorderProfile();
	}

	public void setEncodeVideoPath(String encPath) {
		mEncodeVideoPath = encPath;
	}

	public void setMute(boolean mute) {
		this.mVideoEncoder.setMute(mute);
	}

	public void setOnRecordingErrorListener(OnRecordingErrorListener listener) {
		this.mOnRecordingErrorListener = listener;
	}

	public void setRecordType(RecordType type) {
		this.mRecordType = type;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	@Override
	public boolean startRecord() {
		startWatchDog();
		// The config is built before isRecording is set, because the first frame drawn after that
		// reads mEncoderConfig.
		if (mRecordType != RecordType.Nomal) { // 默认的不需要这些参数
			int orientaion = getOrientation();
			mEncoderConfig = new EncoderConfig(new File(mEncodeVideoPath), getVideoWidth(), getVideoHeight(),
					profile != null ? profile.videoBitRate : 0, orientaion);
			mEncoderConfig.latitude = latitude;
			mEncoderConfig.longitude = longitude;
		}

		this.isRecording = true;

		// For Multiple, returning without calling super leaves recording entirely to the encoder
		// fed from onDrawFrame.
		if (mRecordType != RecordType.Multiple) { // 多段录制由videoOnDrawFrame这个方法来录制
			return super.startRecord();
		}

		return true;
	}

	@Override
	public boolean stopRecord() {
		stopWatchDog();
		this.isRecording = false;
		// Stopping the encoder happens on the next drawn frame, so for Multiple this returns true
		// at once.
		if (mRecordType != RecordType.Multiple) {
			boolean result = super.stopRecord();

			if ("SM-C9000".equals(Build.MODEL)) { // 该机型停止录制后重新打开摄像头
				releaseCamera();
				initCamera();
			}
			return result;
		}

		return true;
	}

	@Override
	public void switchCamera() {
		// This runs before super.switchCamera, so cameraId is still the old camera; leaving camera
		// 0 takes the flips from the front-camera check. The flags take effect at the next
		// adjustImageScaling.
		if (cameraId == 0) {
			if (VideoCIUtils.hasFrontCameraReverse()) {
				flipHorizonal = false;
				flipVertical = true;
			} else {
				flipHorizonal = true;
				flipVertical = false;
			}
		} else {
			flipVertical = false;
			flipHorizonal = false;
		}

		super.switchCamera();
	}

	/**
	 * Nomal records through the base class only, Multiple through the encoder only, and SupportAll
	 * through both.
	 */
	public static enum RecordType {
		Nomal, Multiple, SupportAll
	}

	public static interface OnRecordingErrorListener {
		public void onError(int error, String msg);
	}
}
