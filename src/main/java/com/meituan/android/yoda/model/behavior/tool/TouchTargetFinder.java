/*
 * Finds the deepest view currently receiving a touch by reading ViewGroup's private
 * mFirstTouchTarget field and that object's child field through reflection. The search starts at
 * the given view and descends level by level. Both Field objects are looked up once and cached in
 * static fields, and clearFields drops them so the next call looks them up again. Reflection
 * failures are printed and turn into a null result instead of an exception.
 */
package com.meituan.android.yoda.model.behavior.tool;

import android.view.View;
import android.view.ViewGroup;

import com.meituan.android.paladin.PaladinResources;

import java.lang.reflect.Field;

public class TouchTargetFinder {
    private static Field touchTargetField = null;
    private static Field childField = null;

    static {
        PaladinResources.register("c56bf7ffc0a59986224ba8dc2a3c0fe0");
    }

    public static View findTouchTarget(View view) {
        // A plain view has no touch targets, so null is returned even if it is itself the view
        // being touched.
        if (!(view instanceof ViewGroup)) {
            return null;
        }

        if (!ensureFields()) {
            return null;
        }

        // Null when the root has no current touch target, in which case the loop stops at once.
        View touch = getChildTarget((ViewGroup) view);

        // Get touch target from child
        while (true) {
            View next = null;
            // Only the first touch target is followed at each level. Example: root to group A, A
            // to button B, and B is not a ViewGroup, so B is returned.
            if (touch instanceof ViewGroup) {
                next = getChildTarget((ViewGroup) touch);
            }
            if (next == null) {
                break;
            }
            touch = next;
        }

        return touch;
    }


    // Looks up ViewGroup.mFirstTouchTarget and its "child" field by reflection
    private static boolean ensureFields() {
        if (touchTargetField == null) {
            try {
                // If the field is missing or inaccessible it stays null and the lookup is retried
                // on every call.
                touchTargetField = ViewGroup.class.getDeclaredField("mFirstTouchTarget");
                touchTargetField.setAccessible(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (childField == null) {
            try {
                if (touchTargetField != null) {
                    // The child field is read from the field's declared type, the touch-target
                    // class, which is only known once the first lookup succeeds.
                    childField = touchTargetField.getType().getDeclaredField("child");
                    childField.setAccessible(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return !(touchTargetField == null || childField == null);
    }


    private static View getChildTarget(ViewGroup view) {
        View child = null;
        try {
            // Depends on ensureFields having returned true, since both fields are used without
            // null checks.
            Object touchTarget = touchTargetField.get(view);
            if (touchTarget != null) {
                Object childTarget = childField.get(touchTarget);
                if (childTarget instanceof View) {
                    child = (View) childTarget;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return child;
    }


    /**
     * Forces the next findTouchTarget to repeat the reflective lookups.
     */
    public static void clearFields() {
        touchTargetField = null;
        childField = null;
    }
}
