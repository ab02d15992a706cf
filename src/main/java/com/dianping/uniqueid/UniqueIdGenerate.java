/*
 * In debuggable builds only, labels every view in every window with a path-like content
 * description, so views can be found by a readable text. init fills an id-to-name table, takes a
 * reflective reference to the framework's list of window root views and starts a thread that
 * watches the list's size. When the size changes, the main-thread handler adds layout and scroll
 * listeners to each untagged root. Those listeners post per-root messages that walk the tree,
 * building each child's description from its parent's. Fragments marked alive add their name to
 * the description of their root view.
 */
package com.dianping.uniqueid;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArraySet;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;

import com.dianping.base.PicassoFragment;
import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.sankuai.meituan.android.knb.KNBWebFragment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class UniqueIdGenerate {
    private static final String TAG = "UniqueIdGenerate";

    static {
        b.a("39284cefe1a9b7c5101ef9b84b68889e");
    }

    /**
     * Lazily created in getInstance with double-checked locking; the instance holds no state,
     * since all data is static.
     */
    private static volatile UniqueIdGenerate mInstance;

    /**
     * Set once by init; every entry point returns early while it is false, so nothing runs in a
     * non-debuggable build.
     */
    private static AtomicBoolean isInit = new AtomicBoolean(false);

    private static Context mContext;

    /**
     * Holds whatever WindowManagerGlobal.mViews refers to; the code reads it as an ArrayList or a
     * View[] and ignores any other type. It stays null when reflection fails.
     */
    private static Object mAllWindowDecorViews = null;

    /**
     * Milliseconds to wait before a scroll-triggered walk; another scroll on the same root within
     * that time restarts the wait.
     */
    private static int mScrollTravelIntervalTime = 100;

    private static ArraySet<Fragment> mAliveFragments = new ArraySet<>();

    /**
     * Maps resource id values to field names; framework ids carry an "android:" prefix and app ids
     * have none.
     */
    private static SparseArray<String> mIdMapName = new SparseArray<>();

    /**
     * Runs on the main thread, where views may be touched. A what of 0 asks for listener
     * registration; any other what is a root view's hashCode, with the view in obj.
     */
    private static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                registerLayoutAndScrollListenerForAllDecorView();
            } else {
                if (msg.obj != null) Log.e(TAG, "-----travelTree-----");
                travelTree((View) (msg.obj));
            }
        }
    };

    private UniqueIdGenerate() {
    }

    public static UniqueIdGenerate getInstance() {
        if (mInstance == null) {
            synchronized (UniqueIdGenerate.class) {
                if (mInstance == null) {
                    mInstance = new UniqueIdGenerate();
                }
            }
        }
        return mInstance;
    }

    public static void init(Application application) {
        // Runs the setup once, and only when the app is debuggable. mContext is set before
        // cacheViewId, which needs the package name, and the root-view reference is taken before
        // the thread that reads it starts.
        if (!isInit.get() && isApkInDebug(application)) {
            isInit.set(true);
            mContext = application.getApplicationContext();
            cacheViewId();
            getAllWindowDecorViewsRefer();
            startLoop();
        }
    }

    /**
     * Polls the root-view collection continuously, comparing only its size with the last size
     * seen. size starts at 0, so the first non-empty collection triggers registration; going from
     * two windows to three sends message 0 again, and any exception is printed while the loop
     * keeps running.
     */
    private static void startLoop() {
        new Thread() {
            @Override
            public void run() {
                int size = 0;
                while (true) {
                    try {
                        boolean flag = false;
                        if (mAllWindowDecorViews != null) {
                            if (mAllWindowDecorViews instanceof ArrayList) {
                                ArrayList list = (ArrayList) mAllWindowDecorViews;
                                if (size != list.size()) {
                                    flag = true;
                                    size = list.size();
                                } else {
                                    flag = false;
                                }
                            } else if (mAllWindowDecorViews instanceof View[]) {
                                View[] views = (View[]) mAllWindowDecorViews;
                                if (size != views.length) {
                                    flag = true;
                                    size = views.length;
                                } else {
                                    flag = false;
                                }
                            }
                        }
                        if (flag) {
                            handler.sendEmptyMessage(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Reads the hidden mViews field of WindowManagerGlobal's singleton through reflection; any
     * failure leaves the reference null, which makes watching and registration do nothing.
     */
    private static void getAllWindowDecorViewsRefer() {
        try {
            Class<?> windowManagerGlobal = Class.forName("android.view.WindowManagerGlobal");
            Object instance = windowManagerGlobal.getMethod("getInstance").invoke(null);
            Field field = windowManagerGlobal.getDeclaredField("mViews");
            field.setAccessible(true);
            mAllWindowDecorViews = field.get(instance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void registerLayoutAndScrollListenerForAllDecorView() {
        if (mAllWindowDecorViews == null) return;
        if (mAllWindowDecorViews instanceof ArrayList) {
            ArrayList arrayList = (ArrayList) mAllWindowDecorViews;
            for (View view : (ArrayList<View>) arrayList) {
                registerForDecorView(view);
            }
        } else if (mAllWindowDecorViews instanceof View[]) {
            View[] views = (View[]) mAllWindowDecorViews;
            for (View view : views) {
                registerForDecorView(view);
            }
        }
    }

    private static void registerForDecorView(View view) {
        // The generate_id tag marks a root as registered, so rerunning registration on each size
        // change adds listeners only to new roots.
        if (view == null || !TextUtils.isEmpty((CharSequence) view.getTag(R.id.generate_id))) {
            return;
        }
        view.setTag(R.id.generate_id, "generate_id" + view.hashCode());
        // Seeds the path that travelTree extends: a root whose context class is MainActivity gets
        // MainActivity:FrameLayout[0]#android:decorview.
        view.setContentDescription(view.getContext().getClass().getSimpleName() + ":FrameLayout[0]#android:decorview");
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Log.e(TAG, "-----onGlobalLayout-----");
                // Layout changes walk the tree at once, while the scroll listener below waits for
                // the scroll delay.
                sendTravelMsg(view, false);
            }
        });
        view.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                Log.e(TAG, "-----onScrollChanged-----");
                sendTravelMsg(view, true);
            }
        });
    }

    /**
     * Drops any pending walk for this root before queuing a new one, so bursts merge: five scrolls
     * 20 ms apart give one walk 100 ms after the last.
     */
    private static void sendTravelMsg(View view, Boolean delayed) {
        if (view == null) return;
        handler.removeMessages(view.hashCode());
        Message message = Message.obtain();
        message.what = view.hashCode();
        message.obj = view;
        if (delayed) {
            handler.sendMessageDelayed(message, mScrollTravelIntervalTime);
        } else {
            handler.sendMessage(message);
        }
    }

    /**
     * Depth-first walk that sets each child's description to
     * parentDescription/ChildClass[index]#idName, adding /fragment-Name when the child is an alive
     * fragment's root. The root must already carry its seed text. For example, a first
     * LinearLayout with an unknown id under the root gets
     * ...#android:decorview/LinearLayout[0]#-1.
     */
    private static void travelTree(View view) {
        if (!isInit.get()) return;
        if (view != null && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                int outIndex = 0;
                // An AdapterView or RecyclerView child uses its adapter position, every ViewPager
                // child uses the current page, and any other child uses its rank among siblings of
                // the same class.
                if (view instanceof AdapterView) {
                    outIndex = ((AdapterView) view).getPositionForView(child);
                } else if (view instanceof ViewPager) {
                    outIndex = ((ViewPager) view).getCurrentItem();
                } else if (view instanceof RecyclerView) {
                    outIndex = ((RecyclerView) view).getChildAdapterPosition(child);
                } else {
                    outIndex = viewClassify(((ViewGroup) view), child);
                }
                String id = mIdMapName.get(child.getId());
                if (id == null) {
                    id = "-1";
                }
                String content = String.format("%s/%s[%d]#%s", view.getContentDescription(), child.getClass().getSimpleName(), outIndex, id);
                String fragmentName = getFragmentIdentify(child);
                if (!TextUtils.isEmpty(fragmentName)) {
                    content += "/fragment-" + fragmentName;
                }
                child.setContentDescription(content);
                if (child instanceof ViewGroup) {
                    travelTree(child);
                }
            }
        }
    }

    /**
     * Checks the view against each alive fragment's root view; the first match gives the class
     * name, plus {url:...} for PicassoFragment and KNBWebFragment when their arguments hold a
     * non-empty url. With no match the result is empty, so no suffix is added.
     */
    private static String getFragmentIdentify(View view) {
        String result = "";
        for (int i = 0; i < mAliveFragments.size(); i++) {
            Fragment fragment = mAliveFragments.valueAt(i);
            if (view == fragment.getView()) {
                result = fragment.getClass().getSimpleName();
                if (fragment instanceof PicassoFragment || fragment instanceof KNBWebFragment) {
                    if (!TextUtils.isEmpty(getFragmentUrl(fragment))) {
                        result = result + "{url:" + getFragmentUrl(fragment) + "}";
                    }
                }
                break;
            }
        }
        return result;
    }

    /**
     * A missing url key gives null from getString, which the caller's isEmpty check treats like
     * empty.
     */
    private static String getFragmentUrl(Fragment fragment) {
        if (fragment == null || fragment.getArguments() == null) return "";
        return fragment.getArguments().getString("url");
    }

    /**
     * Counts earlier siblings with the same simple class name: for children TextView, ImageView,
     * TextView, the second TextView gets 1.
     */
    private static int viewClassify(ViewGroup parent, View child) {
        int out = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View temp = parent.getChildAt(i);
            if (child.getClass().getSimpleName().equals(temp.getClass().getSimpleName())) {
                if (child == temp) return out;
                out++;
            }
        }
        return out;
    }

    /**
     * Framework ids are read first, then the app's R$id class; an id value seen twice keeps the
     * later name, and if the app class is not found, the framework entries stay.
     */
    private static void cacheViewId() {
        try {
            readClassIds(android.R.id.class, "android");
            readClassIds(Class.forName(mContext.getPackageName() + ".R$id"), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void readClassIds(Class<?> c, String prefix) throws Exception {
        for (Field f : c.getFields()) {
            if ((f.getModifiers() & Modifier.STATIC) == 0 || f.getType() != int.class)
                continue;
            String name = f.getName();
            int value = f.getInt(null);
            if (prefix != null)
                name = prefix + ":" + name;
            mIdMapName.put(value, name);
        }
    }

    /**
     * Checks FLAG_DEBUGGABLE in the application flags; any exception counts as not debuggable.
     */
    private static boolean isApkInDebug(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Becoming visible adds the fragment to the alive set and becoming invisible removes it;
     * onHiddenChanged below reads its flag the other way round.
     */
    public void setUserVisibleHint(boolean isVisibleToUser, Fragment fragment) {
        if (!isInit.get()) {
            return;
        }
        Log.e(TAG, "-----setUserVisibleHint-----isVisibleToUser-----" + isVisibleToUser);
        if (isVisibleToUser) {
            addAliveFragment(fragment);
        } else {
            removeAliveFragment(fragment);
        }
    }

    public void onHiddenChanged(boolean hidden, Fragment fragment) {
        if (!isInit.get()) {
            return;
        }
        Log.e(TAG, "-----onHiddenChanged-----hidden-----" + hidden);
        if (hidden) {
            removeAliveFragment(fragment);
        } else {
            addAliveFragment(fragment);
        }
    }

    /**
     * Null fragments and calls before init are ignored; adding a fragment that is already present
     * changes nothing.
     */
    public void addAliveFragment(Fragment fragment) {
        if (!isInit.get() || fragment == null) {
            return;
        }
        mAliveFragments.add(fragment);
        Log.e(TAG, "-----addAliveFragment-----");

    }

    public void removeAliveFragment(Fragment fragment) {
        if (!isInit.get() || fragment == null) {
            return;
        }
        mAliveFragments.remove(fragment);
        Log.e(TAG, "-----removeAliveFragment-----");
    }
}
