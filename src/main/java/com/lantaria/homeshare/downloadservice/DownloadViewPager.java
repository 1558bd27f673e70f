/*
 * ViewPager subclass that only adds the constructor used when inflating from layout XML and
 * changes no behavior.
 */
package com.lantaria.homeshare.downloadservice;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class DownloadViewPager extends ViewPager {

    public DownloadViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
