/*
 * A bare View subclass with the two standard constructors, for creating it from code or from XML;
 * it draws nothing itself.
 */
package com.lantaria.homeshare.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The wheel its listeners report on. Nothing lays one out yet.
 */
public class WheelView extends View {

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
