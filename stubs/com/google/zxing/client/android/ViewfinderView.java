// Stand-in for the viewfinder view of the maker's ZXing client library: dims the screen around the camera manager's framing rectangle (there is no camera preview under it here).
package com.google.zxing.client.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.client.android.camera.CameraManager;

public class ViewfinderView extends View {

    protected CameraManager b_3;
    protected final Paint c = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final int d = 0x60000000;
    private boolean stopped;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.b_3 = cameraManager;
    }

    /** Stops drawing the viewfinder (the scan has ended). */
    public void a() {
        stopped = true;
        invalidate();
    }

    /** Draws the viewfinder again. */
    public void b() {
        stopped = false;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (stopped || b_3 == null) {
            return;
        }
        Rect frame = b_3.e();
        c.setColor(d);
        canvas.drawRect(0, 0, canvas.getWidth(), frame.top, c);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, c);
        canvas.drawRect(frame.right + 1, frame.top, canvas.getWidth(), frame.bottom + 1, c);
        canvas.drawRect(0, frame.bottom + 1, canvas.getWidth(), canvas.getHeight(), c);
    }
}
