package com.dianping.merchant.t.viewpagerindicator;

/**
 * Adapter whose pages are each represented by an icon.
 */
public interface IconPagerAdapter {
      /**
       * Get the icon representing the page at index.
       *
       * @param index
       *          The page number in this 
       *          {@link com.dianping.merchant.t.viewpagerindicator.IconPagerAdapter IconPagerAdapter}.
       */
      int getIconResId(int index);

      /**
       * Return the number of pages in the 
       * {@link com.dianping.merchant.t.viewpagerindicator.IconPagerAdapter IconPagerAdapter}.
       */
      int getCount();
}
