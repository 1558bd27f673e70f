/*
 * Callbacks for stepping to the next or previous item, asking whether a step is allowed, and
 * reporting selections and clicks by position.
 */
package com.lantaria.homeshare.box;

public interface AdapterViewFlipperListener {
	void onShowNext();
    void onShowPrevious();
    boolean checkIsShowNext();
    boolean checkIsShowPrevious();
    boolean onItemSelected(int position);
    boolean onItemClick(int position);
}
