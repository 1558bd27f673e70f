/*
 * Steps through the pages of a SharePackgeAdapter with the D-pad, moving only where the adapter
 * position and the listener allow. dispatchKeyEvent calls showPrevious and showNext. Each asks the
 * listener whether a move is allowed, announces it, moves, and then reports the newly displayed
 * index to onItemSelected. The adapter must be a SharePackgeAdapter. setOnShowListener must be
 * called before any move or callOnItemSelected, because those use the listener without a null
 * check.
 */
package com.lantaria.homeshare.box;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.AdapterViewFlipper;

import com.lantaria.homeshare.utils.HomeShareConfig;

public class SharePackageAdapterViewFlipper extends AdapterViewFlipper {

    private final String TAG = "MyViewFlipper";

    private AdapterViewFlipperListener showListener;

    public SharePackageAdapterViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SharePackageAdapterViewFlipper(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean bRtn = true;

        HomeShareConfig.debug(TAG, "dispatchKeyEvent, event.keycode = " + event.getKeyCode());
        HomeShareConfig.debug(TAG, "dispatchKeyEvent, isSelected = " + this.isSelected());

        // Up at adapter position 0 is not consumed and goes on to the base class, so focus can
        // leave the flipper upward. Only key-down actions are handled here; key-up events always
        // reach the base class.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (this.getAdapter() != null) {
                SharePackgeAdapter mSharePackgeAdapter = (SharePackgeAdapter) this.getAdapter();
                if (mSharePackgeAdapter.getItemPosition() > 0) {
                    this.showPrevious();
                    return bRtn;
                }
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // if focus has not been in SharePackageAdapterViewFlipper, dont
            // allow to change to next
            if (this.isSelected() == false) {
                return bRtn;
            }
            if (this.getAdapter() != null) {
                SharePackgeAdapter mSharePackgeAdapter = (SharePackgeAdapter) this.getAdapter();
                // Down is consumed whether or not the flipper moves. With 5 items, position 4
                // fails 4 < 4, so on the last page the key is used up without a move.
                if (mSharePackgeAdapter.getItemPosition() < mSharePackgeAdapter.getCount() - 1) {
                    this.showNext();
                }
                return bRtn;
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Center reports the current position to onItemClick and is still passed on to the
            // base class.
            if (showListener != null && this.getAdapter() != null) {
                SharePackgeAdapter mSharePackgeAdapter = (SharePackgeAdapter) this.getAdapter();
                this.showListener.onItemClick(mSharePackgeAdapter.getItemPosition());
            }
        }

        bRtn = super.dispatchKeyEvent(event);
        return bRtn;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        HomeShareConfig.debug(TAG, "onKeyDown, event.keycode = " + event.getKeyCode());
        return super.onKeyDown(keyCode, event);
    }

    public void setInitSetting(int intervalInSec, boolean isAutoPlay, int currentPage) {
        // Seconds become milliseconds, so 5 gives 5000. Auto start is switched off, and
        // currentPage picks the child shown first.
        this.setFlipInterval(intervalInSec * 1000);
        this.setAutoStart(false);
        this.setDisplayedChild(currentPage);
        HomeShareConfig.debug(TAG, "setInitSetting, this.isSelected()= " + this.isSelected());
    }

    @Override
    public void showNext() {
        HomeShareConfig.debug(TAG, "showNext");
        // only show next if checkIsShowNext return true
        if (this.showListener.checkIsShowNext() == true) {
            this.showListener.onShowNext();
            super.showNext();
            // Read after the move, so the listener gets the new index.
            int index = this.getDisplayedChild();
            this.showListener.onItemSelected(index);
        }
    }

    @Override
    public void showPrevious() {
        HomeShareConfig.debug(TAG, "showPrevious");
        // only show previous if checkIsShowPrevious return true
        if (this.showListener.checkIsShowPrevious() == true) {
            this.showListener.onShowPrevious();
            super.showPrevious();
            int index = this.getDisplayedChild();
            this.showListener.onItemSelected(index);
        }
    }

    public void setOnShowListener(AdapterViewFlipperListener listener) {
        HomeShareConfig.debug(TAG, "setOnShowNextListener");
        this.showListener = listener;
    }

    /**
     * Reports the currently displayed child to onItemSelected without moving.
     */
    public void callOnItemSelected() {
        int selection = this.getDisplayedChild();
        HomeShareConfig.debug(TAG, "selection:" + selection);
        this.showListener.onItemSelected(selection);
    }
}
