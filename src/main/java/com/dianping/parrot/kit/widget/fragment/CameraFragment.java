/*
 * Hosts a camera view inside a dialog and sends each captured photo to the chat presenter as a
 * preview image message. After a capture, it closes both itself and any dialog tagged "media". The
 * camera view's onResume and onPause follow the fragment's own lifecycle. Camera and
 * audio-permission errors are shown as short toasts, and quitting from the camera view just
 * dismisses this dialog.
 */
package com.dianping.parrot.kit.widget.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dianping.dppos.R;
import com.dianping.parrot.kit.camera.CameraView;
import com.dianping.parrot.kit.camera.lisenter.CameraListener;
import com.dianping.parrot.kit.camera.lisenter.ErrorListener;
import com.dianping.parrot.kit.mvp.IView;
import com.dianping.parrot.kit.mvp.translator.ImageMessageTranslate;
import com.meituan.android.paladin.b;

public class CameraFragment extends DialogFragment {

    CameraView cameraview;

    static {
        b.a("4ba483c1c298882a92057709ba75a8b2");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.bell_camera_jump);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(b.a(R.layout.layout_chatinput_camera), container, true);
        cameraview = (CameraView) view.findViewById(R.id.cameraview);
        cameraview.setFeatures(257);
        // Captured files are written under the app's private files directory, with "bell" passed
        // as the second argument.
        cameraview.setCameraCaptureFile(getActivity().getFilesDir().getAbsolutePath(), "bell");
        cameraview.setErrorLisenter(new ErrorListener() {
            @Override
            public void onError() {
                Toast.makeText(getActivity(), "照相机出现问题", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void AudioPermissionError() {
                Toast.makeText(getActivity(), "给点录音权限可以?", Toast.LENGTH_SHORT).show();
            }
        });
        cameraview.setCameraListener(new CameraListener() {
            @Override
            public void quit() {
                dismiss();
            }

            // The host activity must implement IView, otherwise the cast throws. The message is
            // built from the file path and the bitmap's width and height.
            @Override
            public void captureSuccess(Bitmap bitmap, String filepath) {
                ((IView) getActivity()).getPresenter().sendMessagePreview(ImageMessageTranslate.getInstance().translate
                        (filepath, bitmap.getWidth(), bitmap.getHeight()));
                dismissAll();
            }

            @Override
            public void recordSuccess(String url, Bitmap firstFrame) {

            }
        });
        return view;
    }

    public void dismissAll() {
        // The fragment tagged "media" must be a DialogFragment or the cast fails. If none is
        // found, only this dialog is dismissed.
        DialogFragment fragment = (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("media");
        if (fragment != null) {
            fragment.dismiss();
        }
        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // cameraview is set in onCreateView, which runs before onResume and onPause, so it is
        // non-null here.
        cameraview.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        cameraview.onPause();
    }
}
