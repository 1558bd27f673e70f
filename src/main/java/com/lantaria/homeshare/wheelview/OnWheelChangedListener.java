package com.lantaria.homeshare.wheelview;

/**
 * Wheel changed listener interface.
 * <p>The onChanged() method is called whanever current wheel positions is changed:
 * <li> New Wheel position is set
 * <li> Wheel view is scrolled
 * 휠이 움직일때 사용되는 Listener
 */
public interface OnWheelChangedListener {
    
    /**
     * Callback method to be invoked when current item changed
     * @param wheel the wheel view whose state has changed
     * Wheel view의 상태가 바뀌었을 때 핸들링할 메소드
     * @param oldValue the old value of current item
     * 이전값 (변화이전)
     * @param newValue the new value of current item
     * 변화이후의 새로운 값
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
