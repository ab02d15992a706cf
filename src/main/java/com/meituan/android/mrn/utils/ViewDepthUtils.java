/*
 * Measures the view hierarchy depth of an activity one second after the call. It walks the decor
 * view on a background task, optionally shows the depth in a toast, and fails loudly when the
 * depth goes over 19. One static field holds the result for all calls.
 */
package com.meituan.android.mrn.utils;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.content.MRNModernAsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

public class ViewDepthUtils {
    /**
     * Shared by every call, so walks that overlap can overwrite each other's result.
     */
    private static int depth = -1;

    public static void showViewDepth(final Activity activity, final boolean showToast) {
        // new Handler() binds to the calling thread's looper, so the caller must run on a thread
        // that has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity == null || activity.isFinishing()) return;

                new MRNModernAsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        // Reset before each walk so a deeper earlier result does not carry over.
                        depth = 0;
                        // The decor view counts as level 1.
                        dfs(activity.getWindow().getDecorView(), 1);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        if (showToast && activity != null && !activity.isFinishing()) {
                            Toast.makeText(activity.getApplicationContext(), activity
                                            .getClass().getSimpleName() + " view深度 " + depth,
                                    Toast.LENGTH_SHORT).show();
                        }

                        // Above 19 levels a long toast is shown, and then an IllegalStateException
                        // is thrown from onPostExecute.
                        if (depth > 19) {
                            Toast.makeText(activity.getApplicationContext(), activity
                                            .getClass().getSimpleName() + " view深度 " + depth +
                                            "，可能引起StackOverFlowException，【请重构！！】",
                                    Toast.LENGTH_LONG).show();
                            throw new IllegalStateException("View深度>19，请重构");
                        }
                    }
                }
                .execute();
            }
        }, 1000);
    }

    // Records the deepest leaf level; view groups only recurse into their children.
    private static void dfs(View view, int count) {
        // For decor (1) holding a layout (2) that holds a TextView (3), depth becomes 3. A
        // ViewGroup with no children never updates depth.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
                dfs(((ViewGroup) view).getChildAt(i), count + 1);
            }
        } else {
            depth = Math.max(depth, count);
        }
    }
}
