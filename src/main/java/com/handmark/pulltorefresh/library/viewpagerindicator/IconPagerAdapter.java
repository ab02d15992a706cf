package com.handmark.pulltorefresh.library.viewpagerindicator;

/**
 * Adapter that also supplies an icon resource id for each page index.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
	  public int getIconResId(int index);
    
    // From PagerAdapter
    public int getCount();
}
