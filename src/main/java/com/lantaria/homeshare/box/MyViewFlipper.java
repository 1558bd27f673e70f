/*
 * An AdapterViewFlipper that calls an optional listener each time showNext runs, just before the
 * base class moves to the next child; with no listener set it behaves like the base class.
 */
package com.lantaria.homeshare.box;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterViewFlipper;

import com.lantaria.homeshare.utils.HomeShareConfig;

public class MyViewFlipper extends AdapterViewFlipper {
    
    private final String TAG = "MyViewFlipper";

    private AdapterViewFlipperListener showNextListener;
    
    public MyViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyViewFlipper(Context context) {
        super(context);
    }

    @Override
    public void showNext() {
        HomeShareConfig.debug(TAG, "showNext");
        
        // The listener runs before super.showNext, so it still sees the child being left as the
        // displayed one.
        if (this.showNextListener != null) {
            this.showNextListener.onShowNext();
        }
        super.showNext();
    }

    public void setOnShowNextListener(AdapterViewFlipperListener listener) {
        HomeShareConfig.debug(TAG, "setOnShowNextListener");
        this.showNextListener = listener;
    }
}
