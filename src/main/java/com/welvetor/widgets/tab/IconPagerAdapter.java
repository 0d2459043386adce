package com.welvetor.widgets.tab;

/**
 * Adapter contract giving an icon resource id for each page index.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);

    /**
     * Return the number of views available.
     */
    int getCount();
}
