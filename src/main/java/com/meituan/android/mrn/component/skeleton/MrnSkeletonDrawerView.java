/*
 * Turns a skeleton JSON into a list of pixel boxes and paints them as rounded rectangles. Every
 * input path ends in load, which parses on the caller's thread or on a worker thread. apply then
 * swaps in the whole list at once, and onDraw reads whichever list is current. The animation
 * exists only while the view is attached and openAnim is set, and onDraw hands each box to it
 * before drawing.
 */
package com.meituan.android.mrn.component.skeleton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;

import com.meituan.android.mrn.component.skeleton.anim.MrnSkeletonAnim;
import com.meituan.android.mrn.component.skeleton.anim.MrnSkeletonNeonAnim;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNBundleManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A page's skeleton screen, drawn from its skeleton JSON while the page loads:
 * {"id": skeleton id, "rects": [{"x", "y", "w", "h" (dp), "r" (corner, dp), "color"}]}. The JSON
 * comes as text (setData) or as a file of a bundle ("bundle$file.json", setFileName; or the file
 * itself), read at once or off the main thread; with the animation on, a light band sweeps the
 * short boxes. A skeleton that does not load is reported (SkeletonLoadError) and draws nothing.
 */
public class MrnSkeletonDrawerView extends View {
    /**
     * Used for any box whose color is missing or empty.
     */
    private static final int DEFAULT_COLOR = 0xFFEEEEEE;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF drawRect = new RectF();
    /**
     * apply replaces this list whole and never changes it in place, so onDraw sees a complete
     * list. It starts empty, so nothing draws before a successful load.
     */
    private volatile List<Box> boxes = new ArrayList<>();
    private MrnSkeletonAnim anim;
    private boolean openAnim;

    public MrnSkeletonDrawerView(Context context) {
        super(context);
    }

    /**
     * Loads the file synchronously; a null file is only reported, and the view stays blank.
     */
    public MrnSkeletonDrawerView(Context context, String skeletonFileName, File skeletonFile) {
        super(context);
        if (skeletonFile != null) {
            load(skeletonFile, null, false);
        } else {
            MrnSkeletonReportUtils.reportError(context, "no skeleton file " + skeletonFileName);
        }
    }

    /** The skeleton JSON itself. */
    public void setData(String data, boolean loadAsynchronous) {
        load(null, data, loadAsynchronous);
    }

    /** A skeleton file of a bundle, named "bundle$file.json". */
    public void setFileName(String fileName, boolean loadAsynchronous) {
        File file = null;
        // The bundle name is the text before the first '$' and the file name the text after the
        // last one, so "home$sk.json" reads sk.json from the home bundle's folder.
        if (!TextUtils.isEmpty(fileName) && fileName.contains("$")) {
            MRNBundle bundle = MRNBundleManager.createInstance(getContext().getApplicationContext())
                    .getBundle(fileName.substring(0, fileName.indexOf('$')));
            if (bundle != null) {
                file = new File(bundle.dir, fileName.substring(fileName.lastIndexOf('$') + 1));
                try {
                    // a name that leads out of the bundle's folder is none
                    if (!file.getCanonicalPath().startsWith(new File(bundle.dir).getCanonicalPath() + File.separator)
                            || !file.isFile()) {
                        file = null;
                    }
                } catch (java.io.IOException e) {
                    file = null;
                }
            }
        }
        // An empty name, no '$', an unknown bundle, a path outside the folder, a missing file or
        // an I/O failure all end here.
        if (file == null) {
            MrnSkeletonReportUtils.reportError(getContext(), "no skeleton file " + fileName);
            return;
        }
        load(file, null, loadAsynchronous);
    }

    public void setOpenAnim(boolean openAnim) {
        this.openAnim = openAnim;
        // Before attach only the flag is kept, and onAttachedToWindow starts the animation later.
        // Turning it off drops the animation, so the next draw is plain.
        if (openAnim && anim == null && isAttachedToWindow()) {
            startAnim();
        } else if (!openAnim && anim != null) {
            anim.stop();
            anim = null;
        }
    }

    private void load(final File file, final String data, boolean loadAsynchronous) {
        if (!loadAsynchronous) {
            apply(parse(file, data));
            return;
        }
        // Each async load gets its own thread, and apply is posted back to the view. When loads
        // overlap, the one that finishes later decides the boxes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Box> parsed = parse(file, data);
                post(new Runnable() {
                    @Override
                    public void run() {
                        apply(parsed);
                    }
                });
            }
        }, "mrn-skeleton").start();
    }

    private void apply(List<Box> parsed) {
        // A failed parse gives null, which keeps the previous boxes and skips the redraw.
        if (parsed != null) {
            boxes = parsed;
            invalidate();
        }
    }

    private List<Box> parse(File file, String data) {
        try {
            String text = data;
            if (file != null) {
                InputStream in = new FileInputStream(file);
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    text = out.toString("UTF-8");
                } finally {
                    in.close();
                }
            }
            // With no file, text is the data string; any failure from here or from the read,
            // including a bad color string, lands in the catch.
            JSONObject skeleton = new JSONObject(text);
            float density = getResources().getDisplayMetrics().density;
            JSONArray rects = skeleton.optJSONArray("rects");
            List<Box> parsed = new ArrayList<>();
            for (int i = 0; rects != null && i < rects.length(); i++) {
                JSONObject r = rects.getJSONObject(i);
                Box box = new Box();
                float x = (float) r.optDouble("x", 0) * density;
                float y = (float) r.optDouble("y", 0) * density;
                // Values are dp times density, each defaulting to 0. At density 2, x 10, y 20, w
                // 100, h 16 and r 4 give a rect from 20,40 to 220,72 with radius 8.
                box.rect.set(x, y, x + (float) r.optDouble("w", 0) * density, y + (float) r.optDouble("h", 0) * density);
                box.radius = (float) r.optDouble("r", 0) * density;
                String color = r.optString("color");
                box.color = TextUtils.isEmpty(color) ? DEFAULT_COLOR : Color.parseColor(color);
                parsed.add(box);
            }
            MrnSkeletonReportUtils.reportMetrics(getContext(), "SkeletonLoadSuccess", skeleton.optLong("id"));
            return parsed;
        } catch (Exception e) {
            MrnSkeletonReportUtils.reportError(getContext(), String.valueOf(e.getMessage()));
            return null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (openAnim && anim == null) {
            startAnim();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The animation is dropped with the window, and a later attach rebuilds it if openAnim is
        // still set.
        if (anim != null) {
            anim.stop();
            anim = null;
        }
        super.onDetachedFromWindow();
    }

    private void startAnim() {
        anim = new MrnSkeletonNeonAnim(this);
        anim.start(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Box box : boxes) {
            paint.setColor(box.color);
            // All boxes share one paint, so color and shader are reset in case the animation
            // changed them for the previous box.
            paint.setShader(null);
            // Drawing uses a copy, so the animation can adjust the rect without altering the
            // stored box.
            drawRect.set(box.rect);
            if (anim != null) {
                anim.onDrawRect(canvas, drawRect, paint);
            }
            canvas.drawRoundRect(drawRect, box.radius, box.radius, paint);
        }
    }

    /**
     * One rounded rectangle, with rect and radius already scaled to pixels and the color as ARGB.
     */
    private static final class Box {
        final RectF rect = new RectF();
        float radius;
        int color;
    }
}
