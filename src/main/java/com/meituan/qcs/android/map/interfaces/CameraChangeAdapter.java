/*
 * Adapts CameraChangeListener to two-argument callbacks. The final one-argument methods forward
 * with movingByGesture set to false, so subclasses implement only the two-argument forms and
 * receive false through these forwards.
 */
package com.meituan.qcs.android.map.interfaces;

import com.meituan.qcs.android.map.model.CameraPosition2;

public abstract class CameraChangeAdapter implements QcsMap.CameraChangeListener {

    @Override
    public final void onCameraChange(CameraPosition2 cameraPosition) {
        onCameraChange(cameraPosition, false);
    }

    public abstract void onCameraChange(CameraPosition2 cameraPosition, boolean movingByGesture);

    @Override
    public final void onCameraChangeFinish(CameraPosition2 cameraPosition) {
        onCameraChangeFinish(cameraPosition, false);
    }

    public abstract void onCameraChangeFinish(CameraPosition2 cameraPosition, boolean movingByGesture);

}
