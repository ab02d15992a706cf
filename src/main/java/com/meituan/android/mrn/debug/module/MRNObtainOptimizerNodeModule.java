/*
 * Reports the layout of the current activity's views to JavaScript as one flat map keyed by view
 * id. Each entry holds the view's position and size, converted from pixels to dip, and the ids of
 * its direct children. Both entry points start from the window's decor view and pick either a view
 * found by id or the first ReactRootView in a depth-first search. travelTreeNode then walks that
 * subtree, and handleView writes every node into the same shared map.
 */
package com.meituan.android.mrn.debug.module;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.meituan.android.paladin.PaladinResources;

import javax.annotation.Nonnull;

@ReactModule(name = MRNObtainOptimizerNodeModule.MODULE_NAME)
public class MRNObtainOptimizerNodeModule extends ReactContextBaseJavaModule {
    static {
        PaladinResources.register("d9f90fa2ff84e5bf36e3672876f69790");
    }

    public static final String MODULE_NAME = "MRNObtainOptimizerNodeModule";
    public MRNObtainOptimizerNodeModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Resolves null when no activity is attached. If the window holds no ReactRootView, the cast
     * receives null, travelTreeNode records nothing, and the result is an empty map.
     */
    @ReactMethod
    public void obtainOptimizerNode(Promise promise) {
        if(getCurrentActivity() == null) {
            promise.resolve(null);
            return;
        }
        try {
            View rootView = getCurrentActivity().getWindow().getDecorView();
            WritableMap writableMap = Arguments.createMap();
            travelTreeNode(writableMap,(ReactRootView) findFirstReactRootView(rootView));
            promise.resolve(writableMap);
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject(e);
        }
    }

    /**
     * A nonzero id is looked up under the decor view; when id is 0 or nothing matches, the walk
     * falls back to the first ReactRootView. A matched leaf view is recorded directly, because
     * travelTreeNode only records views inside a ViewGroup.
     */
    @ReactMethod
    public void obtainOptimizerNodeById(@Nullable int id, Promise promise) {
        if(getCurrentActivity() == null) {
            promise.resolve(null);
            return;
        }
        try {
            View rootView = getCurrentActivity().getWindow().getDecorView();
            WritableMap writableMap = Arguments.createMap();
            View target = null;
            if (id != 0 && getCurrentActivity().getWindow() != null && getCurrentActivity().getWindow().getDecorView() != null) {
                target = getCurrentActivity().getWindow().getDecorView().findViewById(id);
            }
            if(target == null) {
                target = findFirstReactRootView(rootView);
            } else if (!(target instanceof ViewGroup)) {
                writableMap = handleView(writableMap,target);
            }
            travelTreeNode(writableMap,target);
            promise.resolve(writableMap);
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject(e);
        }
    }

    /**
     * A ViewGroup is written only while its children are being iterated, so an empty ViewGroup,
     * including an empty root, gets no entry. The parent is re-recorded once per child, and each
     * write replaces its entry with the same values. Leaf children are written directly, and child
     * ViewGroups are handled by recursion.
     */
    private void travelTreeNode(WritableMap writableMap,View target) {
        if (target instanceof  ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) target;
            int childCount = viewGroup.getChildCount();
            for(int i = 0; i < childCount; i++) {
                View childView = viewGroup.getChildAt(i);
                writableMap = handleView(writableMap,target);
                if (childView instanceof ViewGroup) {
                    travelTreeNode(writableMap,childView);
                } else {
                    writableMap = handleView(writableMap,childView);
                }
            }
        }
    }
    /**
     * Divides by the display density and adds 0.5 before truncating, which rounds positive values
     * half up: 300 px at density 2.0 gives 150, and 301 px gives 150.5 + 0.5, so 151.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) ((pxValue / scale) + 0.5f);
    }

    // Records the view's bounds in dip and its children's ids under the view's id
    private WritableMap handleView(WritableMap writableMap,View target) {
        if (target == null) {
            return writableMap;
        }
        int width = px2dip(target.getContext(),target.getWidth());
        int height = px2dip(target.getContext(),target.getHeight());
        // getLeft and getTop are offsets within the parent view, so x and y are parent-relative,
        // not screen coordinates.
        int x = px2dip(target.getContext(),target.getLeft());
        int y = px2dip(target.getContext(),target.getTop());
        WritableMap map = Arguments.createMap();
        map.putInt("x",x);
        map.putInt("y",y);
        map.putInt("height",height);
        map.putInt("width",width);
        WritableArray children = Arguments.createArray();
        if (target instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) target;
            for (int j = 0; j < viewGroup.getChildCount();j++) {
                View view = viewGroup.getChildAt(j);
                // Ids are pushed as they are, so a child without an id shows up as View.NO_ID,
                // which is -1.
                if(view != null) {
                    children.pushInt(view.getId());
                }
            }
        }
        map.putArray("children",children);
        // The key is the id as a string, so a later view with the same id, including every view
        // with no id, replaces the earlier entry.
        writableMap.putMap(String.valueOf(target.getId()),map);
        return writableMap;
    }


    /**
     * The recursion only ever returns a ReactRootView or null, so the check after each child works
     * as a null test that stops at the first match in depth-first order.
     */
    private View findFirstReactRootView(View view) {
        View obtainView = null;
        if(view instanceof ReactRootView) {
            return view;
        } else if (view instanceof ViewGroup) {
            for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                obtainView = findFirstReactRootView(((ViewGroup) view).getChildAt(i));
                if(obtainView instanceof ReactRootView) {
                    break;
                }
            }
        }
        return obtainView;
    }

    @Override
    @Nonnull
    public String getName() {
        return MODULE_NAME;
    }
}
