/*
 * Callbacks for D-pad keys; true means the key was consumed.
 */
package com.evlalio.android.view;

public abstract interface OnkeyInterface
{
	public abstract boolean onKeyLeft();
	public abstract boolean onKeyRight();
	public abstract boolean onKeyUp();
	public abstract boolean onKeyDown();
}
