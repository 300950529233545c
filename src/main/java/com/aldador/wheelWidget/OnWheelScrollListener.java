package com.aldador.wheelWidget;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() and onScrollingFinished() methods are called
 *  appropriately when user started scrolling the wheel view. It means when user 
 *  presses the wheel view and started to scroll the wheel. This should be used to avoid
 *  changing wheel adapter source. It's better to do it when the wheel view is not
 *  in scrolling state.
 *  
 *  <p>Also onScrollingFinished() could be used when you need to do smth when scrolling
 *  is over (for example, sending data requests with wheel view parameters)
 *  
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
     */
    public void onScrollingStarted(WheelView wheel);
    
    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed.
     */
    public void onScrollingFinished(WheelView wheel);
}
