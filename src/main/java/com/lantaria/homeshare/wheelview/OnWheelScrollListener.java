package com.lantaria.homeshare.wheelview;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() and onScrollingFinished() methods are called when wheel scrolling starts and ends.
 * 휠을 스크롤하고 있을때의 Listener
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
     * 휠 스크롤이 시작되었을 때 처리할 메소드
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed.
     * 휠 스크롤이 종료되었을 때 처리할 메소드
     */
    void onScrollingFinished(WheelView wheel);
}
