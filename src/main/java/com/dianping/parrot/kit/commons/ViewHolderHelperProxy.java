/*
 * Combines generated view holder helpers behind one IViewHolderHelper. At construction it
 * instantiates scanned classes whose names end in ViewHolderHelper with the same items list and
 * style, falling back to a single DefaultViewHolderHelper when none is created. getViewHolder and
 * getItemType then ask the helpers in turn and use the first usable answer.
 */
package com.dianping.parrot.kit.commons;

import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.dianping.parrot.kit.commons.interfaces.IViewHolderHelper;
import com.dianping.parrot.kit.commons.style.CommonListStyle;
import com.dianping.parrot.kit.utils.ClassUtils;
import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ViewHolderHelperProxy extends IViewHolderHelper {
    public static final String FLAG_HELP = "ViewHolderHelper";
    private static final String TAG;

    static {
        b.a("a6295f52eaa8dfe25f6935bcbf33c0f2");
        TAG = ViewHolderHelperProxy.class.getSimpleName();
    }

    private List<IViewHolderHelper> helpers = new ArrayList<>();

    public ViewHolderHelperProxy(List<MessageWrapper> items, CommonListStyle style) {
        super(items, style);
        // Must run after super(...) since it passes mItems and mStyle on to each helper.
        initHelper();
    }

    private void initHelper() {
        try {
            Set<String> helperClassNames = ClassUtils.getFileNameByPackageName();
            if (null != helperClassNames && helperClassNames.size() > 0) {
                for (String helperClassName : helperClassNames) {
                    if (!TextUtils.isEmpty(helperClassName)) {
                        if (helperClassName.endsWith(FLAG_HELP)) {
                            Class helpClass = Class.forName(helperClassName);
                            // Each helper needs a public (List, CommonListStyle) constructor; an
                            // exception stops the scan, but helpers already created are kept.
                            helpers.add((IViewHolderHelper) helpClass.getConstructor(List.class, CommonListStyle.class).newInstance(mItems, mStyle));
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "has no generator viewHolder helper");
        }

        // The fallback applies both when no class matched and when the first match failed.
        if (helpers != null && helpers.size() == 0) {
            helpers.add(new DefaultViewHolderHelper(mItems, mStyle));
        }
    }

    @Override
    public ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        ViewHolder mHolder;
        for (IViewHolderHelper helper : helpers) {
            mHolder = helper.getViewHolder(parent, viewType);
            if (mHolder != null) {
                return mHolder;
            }
        }
        return null;
    }

    @Override
    public int getItemType(int position) {
        int itemType;
        for (IViewHolderHelper helper : helpers) {
            itemType = helper.getItemType(position);
            // Any value other than -9999 is taken as a helper's answer; if every helper returns
            // -9999, direction decides: 0 for a sender, 1 otherwise, and 0 when the wrapper or its
            // message is null.
            if (itemType != -9999) {
                return itemType;
            }
        }
        MessageWrapper messageWrapper = mItems.get(position);
        if (messageWrapper != null && messageWrapper.message != null)
            return messageWrapper.message.isSender() ? 0 : 1;
        return 0;
    }
}
