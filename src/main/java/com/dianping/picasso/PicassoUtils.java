package com.dianping.picasso;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.picasso.creator.BaseViewWrapper;
import com.dianping.picasso.model.GroupModel;
import com.dianping.picasso.model.PicassoModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Helpers the Picasso host code shares.
 */
public class PicassoUtils {

    /** The text of an asset (UTF-8, lines joined by '\n'); what could be read, "" when it is missing. */
    public static String readAssetFile(Context context, String fileName) {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return sb.toString();
    }

    /** The text of the given assets one after another ("" for each that is missing). */
    public static String getFromAssets(Context context, String[] fileNames) {
        StringBuilder sb = new StringBuilder();
        for (String fileName : fileNames) {
            sb.append(readAssetFile(context, fileName));
        }
        return sb.toString();
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Brings the group's child views up to the group model's subviews, in order: the view kind of
     * each subview (PicassoViewMap) refreshes the child in its place when that child was made for
     * the same kind, else makes a new one there; children past the last subview go. A subview
     * whose kind is not known gets no view.
     */
    public static void reUseViewTree(GroupModel model, PicassoGroupView group, PicassoView picassoView) {
        int count = 0;
        if (model != null && model.subviews != null) {
            for (PicassoModel subview : model.subviews) {
                BaseViewWrapper wrapper = subview == null ? null : PicassoViewMap.getViewWrapper(subview.type);
                if (wrapper == null) {
                    continue;
                }
                View child = count < group.getChildCount() ? group.getChildAt(count) : null;
                Integer kind = child == null ? null : VIEW_KINDS.get(child);
                if (kind == null || kind != subview.type) {
                    if (child != null) {
                        group.removeViewAt(count);
                    }
                    child = wrapper.createView(group.getContext());
                    VIEW_KINDS.put(child, subview.type);
                    group.addView(child, count);
                }
                wrapper.refreshView(child, subview, picassoView);
                count++;
            }
        }
        while (group.getChildCount() > count) {
            group.removeViewAt(count);
        }
    }

    /**
     * Makes the model's view through its view kind (PicassoViewMap), puts it in the parent at that
     * index and brings it up to the model; a model whose kind is not known gets no view.
     */
    public static void createViewTree(PicassoModel model, ViewGroup parent, int index, PicassoView picassoView) {
        BaseViewWrapper wrapper = model == null ? null : PicassoViewMap.getViewWrapper(model.type);
        if (wrapper == null) {
            return;
        }
        View view = wrapper.createView(parent.getContext());
        VIEW_KINDS.put(view, model.type);
        parent.addView(view, Math.min(index, parent.getChildCount()));
        wrapper.refreshView(view, model, picassoView);
    }

    private static final Map<View, Integer> VIEW_KINDS = Collections.synchronizedMap(new WeakHashMap<View, Integer>());

    /** Whether Color.parseColor takes the text ("#RRGGBB", "#AARRGGBB" or a colour name). */
    public static boolean isValidColor(String color) {
        if (color == null || color.isEmpty()) {
            return false;
        }
        try {
            android.graphics.Color.parseColor(color);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
