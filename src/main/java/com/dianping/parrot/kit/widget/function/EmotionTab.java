/*
 * Builds one cell of a tab row: a RelativeLayout 50 dp wide and as tall as its parent, with a
 * centred 28 dp square ImageView. The picture comes either from a drawable resource or from a
 * bitmap decoded from an asset file. Both public constructors run the private one first, so
 * iconView exists before they set the picture.
 */
package com.dianping.parrot.kit.widget.function;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dianping.parrot.kit.commons.BellEmotionKit;

import java.io.IOException;
import java.io.InputStream;

/**
 * One tab of the emotion panel's tab row: a square cell with the tab's picture, from a drawable or
 * from an asset path.
 */
public class EmotionTab extends RelativeLayout {

    private final ImageView iconView;

    public EmotionTab(Context context, int iconRes) {
        this(context);
        iconView.setImageResource(iconRes);
    }

    public EmotionTab(Context context, String assetPath) {
        this(context);
        // With a null path the icon stays empty. An asset that fails to open is only logged and
        // also leaves it empty.
        if (assetPath != null) {
            // try-with-resources closes the stream whether decoding succeeds or throws.
            try (InputStream in = context.getAssets().open(assetPath)) {
                iconView.setImageBitmap(BitmapFactory.decodeStream(in));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private EmotionTab(Context context) {
        super(context);
        // The params are LinearLayout ones, so the tab is sized correctly inside a LinearLayout
        // row.
        setLayoutParams(new LinearLayout.LayoutParams(BellEmotionKit.dip2px(50), LinearLayout.LayoutParams.MATCH_PARENT));
        setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        int size = BellEmotionKit.dip2px(28);
        addView(iconView, new LayoutParams(size, size));
    }
}
