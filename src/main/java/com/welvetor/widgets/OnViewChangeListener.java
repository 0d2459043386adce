/*
 * Single-method callback that reports a view change as an int argument.
 */
package com.welvetor.widgets;

public interface OnViewChangeListener {  
    public  void onViewChange(int view) ;  
}
