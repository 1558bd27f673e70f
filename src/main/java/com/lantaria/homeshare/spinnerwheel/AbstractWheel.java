/*
 * Base view for a wheel selector: it holds the adapter, the current index and the styled display
 * settings that a subclass reads for layout and drawing. Setting an adapter registers a data
 * observer that redraws the wheel on change. setCurrentItem checks or wraps the index and notifies
 * the changing listeners, and itemIndexAt maps a visual offset from the current item to an adapter
 * index. While the view is attached, a global focus listener redraws it so the dividers can switch
 * between the active and dimmed alpha.
 */
package com.lantaria.homeshare.spinnerwheel;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.lantaria.homeshare.box.R;
import com.lantaria.homeshare.spinnerwheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel showing its adapter's items around the current one. The attributes come from
 * R.styleable.AbstractWheelView; subclasses lay the items out along their axis.
 */
public abstract class AbstractWheel extends View {

	/**
	 * Index of the current item in the adapter. It is not reset when the adapter changes, so it
	 * can exceed the item count, which itemIndexAt handles by clamping.
	 */
	protected int mCurrentItemIdx = 0;
	/**
	 * Number of item slots the subclass fits along its axis; it defaults to 3.
	 */
	protected int mVisibleItems;
	/** When false, the items beside the current one are drawn dimmed. */
	protected boolean mIsAllVisible;
	/** Shift of the items along the axis, in percent of an item's size. */
	protected int mItemOffsetPercent;
	protected int mItemsPadding;
	protected int mSelectionDividerActiveAlpha;
	protected int mSelectionDividerDimmedAlpha;
	protected Drawable mSelectionDivider;
	protected int mItemsDimmedAlpha;
	protected boolean mIsCyclic;

	protected WheelViewAdapter mViewAdapter;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidate();
		}

		@Override
		public void onInvalidated() {
			invalidate();
		}
	};

	// The dividers show whether the row holding the wheel has the focus.
	private final ViewTreeObserver.OnGlobalFocusChangeListener focusListener = new ViewTreeObserver.OnGlobalFocusChangeListener() {
		@Override
		public void onGlobalFocusChanged(View oldFocus, View newFocus) {
			invalidate();
		}
	};

	public AbstractWheel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Values set neither in XML nor in the default style fall back to the defaults given here,
		// e.g. 3 visible items, divider alpha 255 when active and 100 when dimmed, and item alpha
		// 80.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AbstractWheelView, defStyle, 0);
		mVisibleItems = a.getInt(R.styleable.AbstractWheelView_visibleItems, 3);
		mIsAllVisible = a.getBoolean(R.styleable.AbstractWheelView_isAllVisible, false);
		mItemOffsetPercent = a.getInt(R.styleable.AbstractWheelView_itemOffsetPercent, 0);
		mItemsPadding = a.getDimensionPixelSize(R.styleable.AbstractWheelView_itemsPadding, 0);
		mSelectionDividerActiveAlpha = a.getInt(R.styleable.AbstractWheelView_selectionDividerActiveAlpha, 255);
		mSelectionDividerDimmedAlpha = a.getInt(R.styleable.AbstractWheelView_selectionDividerDimmedAlpha, 100);
		mSelectionDivider = a.getDrawable(R.styleable.AbstractWheelView_selectionDivider);
		mItemsDimmedAlpha = a.getInt(R.styleable.AbstractWheelView_itemsDimmedAlpha, 80);
		mIsCyclic = a.getBoolean(R.styleable.AbstractWheelView_isCyclic, false);
		a.recycle();
	}

	public WheelViewAdapter getViewAdapter() {
		return mViewAdapter;
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		// The observer moves from the old adapter to the new one, so only the current adapter's
		// changes trigger a redraw.
		if (mViewAdapter != null) {
			mViewAdapter.unregisterDataSetObserver(dataObserver);
		}
		mViewAdapter = viewAdapter;
		if (mViewAdapter != null) {
			mViewAdapter.registerDataSetObserver(dataObserver);
		}
		// A new adapter can change the item sizes, so a layout is requested as well as a redraw.
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItemIdx;
	}

	/**
	 * Makes index the current item and tells the changing listeners. Outside the items it wraps
	 * round on a cyclic wheel and is ignored on others.
	 */
	public void setCurrentItem(int index) {
		// With no items there is nothing to select, so the index stays as it is.
		if (mViewAdapter == null || mViewAdapter.getItemsCount() == 0) {
			return;
		}
		int count = mViewAdapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!mIsCyclic) {
				return;
			}
			// Negative indexes wrap as well: with 5 items, -1 gives ((-1 % 5) + 5) % 5 = 4, and 7
			// gives 2.
			index = ((index % count) + count) % count;
		}
		// Listeners hear only real changes, and they are called after the field already holds the
		// new index.
		if (index != mCurrentItemIdx) {
			int old = mCurrentItemIdx;
			mCurrentItemIdx = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/**
	 * The adapter index shown offset items away from the current one, or -1 for none.
	 */
	protected int itemIndexAt(int offset) {
		int count = mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
		// The current index is first clamped to the last item, so a stale index after the adapter
		// shrank shows the last item. With count 0 the value is computed but then discarded by the
		// return below.
		int index = Math.min(mCurrentItemIdx, count - 1) + offset;
		if (count == 0) {
			return -1;
		}
		if (mIsCyclic) {
			// On a cyclic wheel every offset maps to some item: with 4 items, current item 0 and
			// offset -1 give 3.
			return ((index % count) + count) % count;
		}
		// On a non-cyclic wheel, slots past either end get -1, and the caller leaves them empty.
		return index >= 0 && index < count ? index : -1;
	}

	protected boolean isActive() {
		// The wheel counts as active when it or its direct parent view holds the focus.
		return hasFocus() || (getParent() instanceof View && ((View) getParent()).hasFocus());
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registered on attach and removed on detach, so the view tree stops calling the wheel
		// once it is detached.
		getViewTreeObserver().addOnGlobalFocusChangeListener(focusListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		getViewTreeObserver().removeOnGlobalFocusChangeListener(focusListener);
		super.onDetachedFromWindow();
	}
}
