package com.welvetor.widgets;

public interface OnViewChangeListener {  
    /**
     * Single-method callback; the shown code does not define what the int value means.
     */
    public  void onViewChange(int view) ;  
}
