package com.lantaria.homeshare.wheelview;

/**
 * Wheel adapter interface
 * 휠 아답터
 */
public interface WheelAdapter {
    /**
     * Gets items count
     * @return the count of wheel items
     * 휠 아이템의 개수를 반환한다.
     */
    int getItemsCount();

    /**
     * Gets a wheel item by index.
     * 특정 index에 있는 휠의 아이템을 가져온다.
     * @param index the item index
     * @return the wheel item text or null
     */
    String getItem(int index);
    
    /**
     * Gets maximum item length. It is used to determine the wheel width.
     * 최대 아이템의 길이를 리턴한다.
     * 휠 넓이를 결정하기 위해 사용된다.
     * @return the maximum item length
     */
    int getMaximumLength();
}
