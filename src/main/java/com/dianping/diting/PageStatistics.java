/*
 * Declares the page view and page destroy reporting contract, generic over the user info type T.
 * The auto methods take a Context. The force methods take any page object plus an explicit cid,
 * which forcePV requires and forcePD allows to be null.
 */
package com.dianping.diting;

import android.content.Context;
import android.support.annotation.NonNull;

public abstract class PageStatistics<T> {

    public abstract void autoPV(@NonNull Context context);

    public abstract void autoPD(@NonNull Context context);

    public abstract void setCid(@NonNull Context context, String cid);

    public abstract void setPageInfo(@NonNull Context context, T userInfo);

    public abstract void setAutoModeEnable(@NonNull Context context, boolean enable);

    public abstract void forcePV(@NonNull Object context, @NonNull String cid, T userInfo);

    public abstract void forcePD(@NonNull Object context, String cid, T userInfo);
}
