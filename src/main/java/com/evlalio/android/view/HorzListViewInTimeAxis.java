/*
 * A horizontal list, built on HorzListView, that ignores all touch input while onTouchFlag is set
 * and can send D-pad up/down events to its own key handlers instead of to the focused child.
 * Key-downs for left, up, right and down go first to an optional OnkeyInterface, which may consume
 * them. moveNext and movePrevious step the selection directly inside a window set by setmoveIndex
 * and otherwise defer to the base class. The selected child is drawn last, and when the
 * TransformationFlag attribute is true the focused child gets a camera depth translation about its
 * center.
 */
package com.evlalio.android.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;

import com.lantaria.homeshare.utils.HomeShareConfig;

public class HorzListViewInTimeAxis extends HorzListView {
	private OnkeyInterface mOnkeyInterface;
	private int lastPosition = 0;
	private static String TAG = "HorzListViewInTimeAxis";
	private boolean transform = false;
	private boolean onkeyDispatchFlag = false;
	private View preView;

	public HorzListViewInTimeAxis(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The attribute is looked up with a null namespace, so it must be unprefixed in the layout
		// XML; if it is absent the value is false.
		transform = attrs.getAttributeBooleanValue(null, "TransformationFlag",
				false);
		HomeShareConfig.debug(TAG, "transformationFlag-----" + transform);
		if (transform) {
			// Without this the framework never calls getChildStaticTransformation, so the
			// focused-child depth effect stays off.
			setStaticTransformationsEnabled(true);
		}
		// Needed for getChildDrawingOrder below to be consulted at all.
		setChildrenDrawingOrderEnabled(true);
	}

	/**
	 * Defaults to true, so touches are ignored until setOnTouchFlag(false) is called.
	 */
	private boolean onTouchFlag = true;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (onTouchFlag) {
			// Returning true reports the event as handled without passing it to any child or to
			// the base class.
			return true;
		} else {
			return super.dispatchTouchEvent(ev);
		}

	}

	public void setOnTouchFlag(boolean flag) {
		this.onTouchFlag = flag;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result;
		// With the flag off, every key takes the normal route through the focused child.
		if (!onkeyDispatchFlag) {
			result = super.dispatchKeyEvent(event);
			return result;
		}
		int keyCode = event.getKeyCode();
		// Up/down events go straight to this view's onKeyDown/onKeyUp and skip the
		// focused child.
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
			return event.dispatch(this, null, null);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_UP) {
			return event.dispatch(this, null, null);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
			return event.dispatch(this, null, null);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_UP) {
			return event.dispatch(this, null, null);
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		HomeShareConfig.debug(TAG, "event---1--" + event);
		// Each listener method runs only for its own key on ACTION_DOWN, because &&
		// short-circuits, so at most one is called per event; if it returns false the key falls
		// through to the base class.
		if (mOnkeyInterface != null) {
			if (event != null) {
				HomeShareConfig.debug(TAG, "mOnkeyInterface---2--"
						+ mOnkeyInterface);
				if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT 
						&& event.getAction() == KeyEvent.ACTION_DOWN && mOnkeyInterface	
								.onKeyLeft())
						|| (keyCode == KeyEvent.KEYCODE_DPAD_UP 
								&& event.getAction() == KeyEvent.ACTION_DOWN && mOnkeyInterface
										.onKeyUp())
						|| (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT 
								&& event.getAction() == KeyEvent.ACTION_DOWN && mOnkeyInterface
										.onKeyRight())
						|| (keyCode == KeyEvent.KEYCODE_DPAD_DOWN 
								&& event.getAction() == KeyEvent.ACTION_DOWN && mOnkeyInterface
										.onKeyDown())) {
					return true;
				}
			} else {
				return super.onKeyDown(keyCode, event);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Releases of up and down are always consumed, so the base class never sees them; other
		// keys and releases fall through.
		if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN
				&& event.getAction() == KeyEvent.ACTION_UP)
				|| (keyCode == KeyEvent.KEYCODE_DPAD_UP
						&& event.getAction() == KeyEvent.ACTION_UP)) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Both are set only by setmoveIndex and stay 0 until it is called.
	 */
	private int mMiddleIndex;
	private int mLength;

	@Override
	protected boolean movePrevious() {
		if (mItemCount > 0 && mSelectedPosition > 0) {
			// child index first, then back to an adapter position
			int newSelectedPosition = mSelectedPosition - mFirstPosition - 1;
			newSelectedPosition = newSelectedPosition + mFirstPosition;
			// Example: mFirstPosition 5, mMiddleIndex 3, selected 7 gives 6, and 6 < 7 and 6 >= 2,
			// so 6 is selected here; from selected 8, 7 is not < 7, so the base class moves.
			boolean changSelect = newSelectedPosition < mFirstPosition
					+ ((mMiddleIndex - 1))
					&& newSelectedPosition >= (mMiddleIndex - 1);
			if (changSelect) {
				setSelectionInt(newSelectedPosition, true);
				return true;
			} else {
				return super.movePrevious();
			}
		} else {
			return false;
		}

	}

	private float zCamera = -100;

	/**
	 * The Float is auto-unboxed, so passing null throws a NullPointerException.
	 */
	public void setZCamera(Float rate) {
		this.zCamera = rate;
	}

	public void setOnkeyInterface(OnkeyInterface inface) {
		this.mOnkeyInterface = inface;
	}

	public void setonkeyDispatchFlag(boolean onkeyDispatchFlag) {
		this.onkeyDispatchFlag = onkeyDispatchFlag;
	}

	public void setmoveIndex(int startIndex, int dataLength) {
		this.mMiddleIndex = startIndex;
		this.mLength = dataLength;
	}

	@Override
	protected boolean moveNext() {
		if (mItemCount > 0 && mSelectedPosition < mItemCount - 1) {
			// child index first, then back to an adapter position
			int newSelectedPosition = mSelectedPosition - mFirstPosition + 1;
			newSelectedPosition = newSelectedPosition + mFirstPosition;
			// Example: mFirstPosition 0, mMiddleIndex 3, mLength 10, 20 items: the target must be
			// >= 3 and < 13, so moving from 4 to 5 happens here while 1 to 2 goes to the base
			// class.
			boolean changSelect = newSelectedPosition >= mFirstPosition
					+ mMiddleIndex
					&& newSelectedPosition < mItemCount
							- (mLength - (mMiddleIndex));
			if (changSelect) {
				setSelectionInt(newSelectedPosition, true);
				return true;
			} else {
				return super.moveNext();
			}
		} else {
			return false;
		}
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		int firstPos = getFirstVisiblePosition();
		int pos = getSelectedItemPosition();
		int checkedIndex = pos - firstPos;
		// Selected and last indices are swapped so the selected child is drawn on top; with 5
		// children and checkedIndex 2, i 4 returns 2 and i 2 returns 4. A negative checkedIndex
		// leaves the order unchanged.
		if (checkedIndex >= 0) {
			if (i == childCount - 1) { // draw the selected child last
				i = checkedIndex; // and the last child in its place
			} else if (i == checkedIndex) {
				i = childCount - 1;
			}

			// Example: checkedIndex 7 with 5 children would return 7 for i 4; this clamps it to 4.
			if (childCount - 1 < i) { // keep the index inside the child count
				i = childCount - 1;
			}
		}
		return i;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// Each child draw also requests a redraw of the last focused child, so it repaints after
		// focus moves away.
		if (preView != null) {
			preView.postInvalidate();
		}
		return super.drawChild(canvas, child, drawingTime);
	}

	@Override
	protected boolean getChildStaticTransformation(View child,
			Transformation t) {
		boolean allCase = true;
		if (child.isFocused()) {
			t.clear();
			Camera mCamera = new Camera();
			mCamera.save();
			final Matrix imageMatrix = t.getMatrix();
			final int imageHeight = child.getHeight();
			final int imageWidth = child.getWidth();

			// Position 1 is shifted 5 right and the last item 10 left only when there are more
			// than 7 items; a last item with 7 or fewer gets no translation at all.
			if (getSelectedItemPosition() == 1) {
				mCamera.translate(5.0f, 0.0f, zCamera);
			} else if (getSelectedItemPosition() == mItemCount - 1) {
				if(mItemCount>7){
					mCamera.translate(-10.0f, 0.0f, zCamera);
			}	
			} else {
				mCamera.translate(0.0f, 0.0f, zCamera);
			}
			mCamera.getMatrix(imageMatrix);
			// Pre- and post-translation move the pivot to the center; for a 200x100 child the
			// matrix shifts by (-100,-50) before the camera transform and (100,50) after.
			imageMatrix.preTranslate(-(imageWidth / 2), -(imageHeight / 2));
			imageMatrix.postTranslate((imageWidth / 2), (imageHeight / 2));
			mCamera.restore();
			// Remembered so later draws and unfocused children invalidate it.
			preView = child;
			preView.postInvalidate();
			child.postInvalidate();
		} else {
			if (preView != null) {
				preView.postInvalidate();
			}
			child.postInvalidate();
			allCase = super.getChildStaticTransformation(child, t);
		}
		return allCase;
	}
}
