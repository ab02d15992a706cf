/*
 * Wraps one Android Resources object and forwards drawable, dimension, string and color lookups to
 * it. A shared instance is built lazily from the application's resources and handed out by the
 * static getter. Layout inflation uses the caller's context rather than the wrapped object.
 */
package com.dianping.loader;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.app.DPApplication;
import com.meituan.android.paladin.b;

/**
 * 资源管理类
 * 
 */
public class MyResources {
    static {
        b.a("732d35ce7503e64ef0c4aef8b12dd5e8");
    }

    Resources res;
    static MyResources mMyResource; 
    
    public MyResources(Resources res)
    {
      // Every getter below reads from this object, so it must be non-null before any lookup.
      this.res = res;
    }
    public Drawable getDrawable(int id) {
        return res.getDrawable(id);
    }
    
    public int getDimensionPixelSize(int id) {
        return res.getDimensionPixelSize(id);
    }
    
    public int getDimensionPixelOffset(int id) {
        return res.getDimensionPixelOffset(id);
    }
    
    public String getString(int id) {
        return res.getString(id);
    }
    
    public ColorStateList getColorStateList(int id) {
    	return res.getColorStateList(id);
    }
    
    public int getColor(int id) {
        return res.getColor(id);
    }
    
    public float getDimension(int id) {
    	return res.getDimension(id);
    }
    
    public Resources getResources() {
    	return res;
    }
    
    /**
     * The first call builds the shared instance from the application's Resources, and every later
     * call returns that same object.
     */
    public static MyResources getResource(Class<?> cls){
    	if(mMyResource == null)
    		mMyResource = new MyResources(DPApplication.instance().getResources());
    	return mMyResource;
    }
    
    public View inflate(Context context,int resource, ViewGroup root, boolean attachToRoot) {
        // The inflater comes from the given context, so the layout is resolved through that
        // context.
        return LayoutInflater.from(context).inflate(resource, root, attachToRoot);
    }
    
}
