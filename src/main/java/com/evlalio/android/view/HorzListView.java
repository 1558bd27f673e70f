/*
 * Lays out, scrolls and selects adapter views in one row. onLayout runs layoutChildren, which
 * rebuilds the row through fillFrom, fillToRight and fillToLeft, each adding views with
 * makeAndAddView. Scrolling always goes through trackMotionScroll and offsetRow, which shift the
 * children, drop those out of sight and fill the gaps; FlingRunnable feeds it one step per
 * animation frame. The children always hold consecutive adapter positions starting at
 * mFirstPosition, and mFirstLeftFromStart carries the scroll from one layout pass to the next.
 * Anything that reads child positions first calls mFlingRunnable.finish(), so no scroll is left
 * half applied.
 */
package com.evlalio.android.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import com.lantaria.homeshare.utils.HomeShareConfig;

/**
 * Horizontal, key-driven list of its adapter's views. Items are laid out from the left, one after
 * another with mSpacing between them (negative spacing overlaps them), starting setGravity()
 * pixels from the left padding. The selected child holds the focus while the list has it; LEFT and
 * RIGHT move the selection by one and scroll only as far as needed to show it, OK on the selected
 * child fires the item click. setSelectionInt moves the selection and scrolls the row by the same
 * number of items, so the selected child keeps its slot.
 */
public class HorzListView extends AdapterView<Adapter> {
	private static String TAG = "HorzListView";

	/**
	 * Count as last read by setAdapter or the observer; layout and keys use this, not the adapter,
	 * until a change is notified.
	 */
	protected int mItemCount;
	/**
	 * Position p is child p - mFirstPosition; getChildAt gives null when p is outside the row.
	 */
	protected int mFirstPosition;
	/**
	 * select() may store it ahead of layout; layoutChildren clamps it to 0..mItemCount-1.
	 */
	protected int mSelectedPosition = INVALID_POSITION;

	/**
	 * Every path that reads or moves children calls finish() on it first.
	 */
	public FlingRunnable mFlingRunnable = new FlingRunnable();

	private Adapter mAdapter;
	private AdapterDataSetObserver mDataSetObserver;
	/**
	 * Set by setAdapter and the observer; the next layout drops all children, and select() and
	 * setSelectionInt treat the row as not laid out.
	 */
	private boolean mDataChanged;

	/**
	 * Added after each item's right edge and before each item's left; negative values overlap
	 * items.
	 */
	private int mSpacing = 0;
	/** Left offset in px of the first item, from the left padding (setGravity). */
	private int mOffset = 0;
	/** Left of the first child, relative to where the first item starts unscrolled. */
	private int mFirstLeftFromStart = 0;

	/**
	 * True: the list takes LEFT, RIGHT and OK itself; false: the focused child sees them first.
	 * Other keys always go to the focused child first.
	 */
	private boolean mKeyFlag = true;
	/**
	 * Set on an OK or ENTER down; onKeyUp clicks only when it is set, so an up whose down went
	 * elsewhere fires nothing.
	 */
	private boolean mReceivedInvokeKeyDown;
	/**
	 * The asked-for focusability, reapplied after every adapter change.
	 */
	private boolean mDesiredFocusable;
	/**
	 * True only while holdFocus() moves the focus to the list, so onFocusChanged does not hand it
	 * back to a child about to be removed.
	 */
	private boolean mHoldingFocus;
	/**
	 * requestLayout is ignored while this is set, so adding children during the pass does not
	 * schedule another pass.
	 */
	private boolean mInLayout;

	/**
	 * setSelectedPositionInt clears the selected and focusable state on this child when the
	 * selection moves.
	 */
	private View mSelectedChild;
	private int mAnimationDuration = 200;
	/**
	 * Kept from onMeasure so measureItem can measure children during later layout and scrolling.
	 */
	private int mWidthMeasureSpec;
	private int mHeightMeasureSpec;
	/** Views detached in a layout pass, kept by position for reuse in the same pass. */
	private final SparseArray<View> mReusable = new SparseArray<View>();

	public HorzListView(Context context) {
		this(context, null);
	}

	public HorzListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HorzListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Captures the focusability the super constructor set, so setAdapter and the observer can
		// restore it.
		mDesiredFocusable = isFocusable();
	}

	public void setSpacing(int spacing) {
		mSpacing = spacing;
		requestLayout();
		invalidate();
	}

	/**
	 * Sets, in px, how far from the left padding the first item starts.
	 */
	public void setGravity(int offset) {
		// Only a real change relayouts; the row then starts from the new start edge at the same
		// scroll.
		if (mOffset != offset) {
			mOffset = offset;
			requestLayout();
		}
	}

	public void setKeyFlag(boolean keyFlag) {
		mKeyFlag = keyFlag;
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		// Without this the old adapter's changes would still reset this list.
		if (mAdapter != null && mDataSetObserver != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		// stop, not finish: the rest of a running scroll belongs to the old children and is
		// dropped.
		mFlingRunnable.stop();
		// Moves the focus to the list before all children go, so it is not lost with a focused
		// child.
		holdFocus();
		removeAllViewsInLayout();
		mSelectedChild = null;
		mAdapter = adapter;
		// Scroll returns to the first item at the start edge.
		mFirstPosition = 0;
		mFirstLeftFromStart = 0;
		if (mAdapter != null) {
			mDataSetObserver = new AdapterDataSetObserver();
			mAdapter.registerDataSetObserver(mDataSetObserver);
			mItemCount = mAdapter.getCount();
		} else {
			mItemCount = 0;
		}
		// An adapter with items starts with item 0 selected.
		mSelectedPosition = mItemCount > 0 ? 0 : INVALID_POSITION;
		// The next layout builds the row from the adapter instead of reusing views.
		mDataChanged = true;
		setFocusable(mDesiredFocusable);
		requestLayout();
		invalidate();
	}

	@Override
	public void setFocusable(int focusable) {
		// FOCUSABLE is a flag bit; NOT_FOCUSABLE and FOCUSABLE_AUTO both record as not focusable.
		mDesiredFocusable = (focusable & FOCUSABLE) != 0;
		super.setFocusable(focusable);
	}

	@Override
	public int getCount() {
		return mItemCount;
	}

	@Override
	public int getFirstVisiblePosition() {
		return mFirstPosition;
	}

	@Override
	public int getSelectedItemPosition() {
		return mSelectedPosition;
	}

	@Override
	public long getSelectedItemId() {
		// An unclamped selection gives INVALID_ROW_ID instead of asking the adapter.
		if (mAdapter == null || mSelectedPosition < 0 || mSelectedPosition >= mItemCount) {
			return INVALID_ROW_ID;
		}
		return mAdapter.getItemId(mSelectedPosition);
	}

	@Override
	public View getSelectedView() {
		if (mItemCount > 0 && mSelectedPosition >= 0) {
			// Null when the selected item is not among the children, as before the first layout.
			return getChildAt(mSelectedPosition - mFirstPosition);
		}
		return null;
	}

	@Override
	public void setSelection(int position) {
		// Out-of-range positions are ignored. Unlike setSelectionInt, this scrolls only enough to
		// show the item.
		if (position >= 0 && position < mItemCount) {
			View child = select(position);
			if (child != null) {
				// With a null child the next layout brings the selection into view.
				trackMotionScroll(distanceToShow(child));
			}
		}
	}

	/**
	 * Moves the selection to position and scrolls the row by as many items, so the new selected
	 * child takes the slot of the old one.
	 */
	protected void setSelectionInt(int position, boolean animate) {
		// Reselecting the current item does nothing.
		if (position < 0 || position >= mItemCount || position == mSelectedPosition) {
			return;
		}
		// Ends a running scroll so the old child's left is where it will stay.
		mFlingRunnable.finish();
		// With stale data the old views will be dropped, so there is no slot to keep.
		View oldChild = mDataChanged ? null : getSelectedView();
		View child = select(position);
		// With either child missing, the selection is only stored and the next layout shows it.
		if (child == null || oldChild == null) {
			return;
		}
		// Old child at left 100 and new one at 300 give -200, which moves the row left so the new
		// child lands at 100. trackMotionScroll may still clamp the move at the row's ends.
		int distance = oldChild.getLeft() - child.getLeft();
		if (animate) {
			mFlingRunnable.startUsingDistance(distance);
		} else {
			trackMotionScroll(distance);
		}
	}

	/**
	 * Selects the previous item, scrolling only as far as needed to show it.
	 */
	protected boolean movePrevious() {
		if (mItemCount > 0 && mSelectedPosition > 0) {
			moveSelectionBy(-1);
			return true;
		}
		return false;
	}

	/**
	 * Selects the next item, scrolling only as far as needed to show it.
	 */
	protected boolean moveNext() {
		if (mItemCount > 0 && mSelectedPosition < mItemCount - 1) {
			moveSelectionBy(1);
			return true;
		}
		return false;
	}

	private void moveSelectionBy(int delta) {
		// select lays out the neighbour even when it is off screen; the animated scroll then goes
		// only as far as distanceToShow asks.
		View child = select(mSelectedPosition + delta);
		if (child != null) {
			mFlingRunnable.startUsingDistance(distanceToShow(child));
		}
	}

	/**
	 * Selects position and returns its child, laid out; returns null when the row is laid out
	 * on the next pass, which then also brings the selection into view.
	 */
	private View select(int position) {
		// Ends a running scroll so obtainChild extends the row from final positions.
		mFlingRunnable.finish();
		if (mDataChanged || getChildCount() == 0) {
			mSelectedPosition = position;
			requestLayout();
			return null;
		}
		// May add several children to reach position, so any position works, not only neighbours.
		View child = obtainChild(position);
		setSelectedPositionInt(position);
		return child;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		if (mKeyFlag && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
				|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
			// The list's own keys: it handles them itself, also while its selected child holds
			// the focus.
			return event.dispatch(this, null, null);
		}
		// Other keys, and the list's own keys when mKeyFlag is false, go down the focus chain
		// first.
		if (super.dispatchKeyEvent(event)) {
			return true;
		}
		// When a child held the focus and did not use the key, the list handles it.
		return !isFocused() && event.dispatch(this, null, null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// LEFT and RIGHT return false at either end, so the key goes on to default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			// A scroll still running ends first, so moves read the row where it will be.
			mFlingRunnable.finish();
			if (movePrevious()) {
				playSoundEffect(SoundEffectConstants.NAVIGATION_LEFT);
				return true;
			}
			return false;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			mFlingRunnable.finish();
			if (moveNext()) {
				playSoundEffect(SoundEffectConstants.NAVIGATION_RIGHT);
				return true;
			}
			return false;
		// The down only records the press; the click fires on the up.
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			mReceivedInvokeKeyDown = true;
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			// Clicks only for a down seen by this list and only with items.
			if (mReceivedInvokeKeyDown && mItemCount > 0) {
				View child = getSelectedView();
				if (child != null) {
					HomeShareConfig.debug(TAG, "item click " + mSelectedPosition);
					performItemClick(child, mSelectedPosition,
							mAdapter.getItemId(mSelectedPosition));
				}
			}
			// Reset on every up, so a later up without a down does nothing.
			mReceivedInvokeKeyDown = false;
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		// The focus goes on to the selected child.
		if (gainFocus && !mHoldingFocus && mSelectedChild != null
				&& mSelectedChild.getParent() == this) {
			// The parent check skips a child detached during layout; mHoldingFocus skips this
			// while holdFocus() parks the focus on the list.
			mSelectedChild.requestFocus(direction);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A queued scroll frame would otherwise still run after detach.
		removeCallbacks(mFlingRunnable);
	}

	@Override
	public void requestLayout() {
		if (!mInLayout) {
			super.requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Stored for measureItem, which layout and scrolling call later.
		mWidthMeasureSpec = widthMeasureSpec;
		mHeightMeasureSpec = heightMeasureSpec;
		int preferredWidth = 0;
		int preferredHeight = 0;
		// When both sides are EXACTLY, no item is measured because the result is the given size.
		if (mAdapter != null && mItemCount > 0
				&& (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY
						|| MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY)) {
			// Sized after the selected item.
			View view = mDataChanged ? null : getSelectedView();
			if (view == null) {
				// A view made only for measuring and never added; position 0 when nothing is
				// selected.
				view = mAdapter.getView(Math.max(mSelectedPosition, 0), null, this);
			}
			measureItem(view);
			preferredWidth = view.getMeasuredWidth();
			preferredHeight = view.getMeasuredHeight();
		}
		// One item plus padding, at least the suggested minimum. Example: a 150 px item with 10 px
		// padding each side under AT_MOST 400 gives 170.
		preferredWidth = Math.max(preferredWidth + getPaddingLeft() + getPaddingRight(),
				getSuggestedMinimumWidth());
		preferredHeight = Math.max(preferredHeight + getPaddingTop() + getPaddingBottom(),
				getSuggestedMinimumHeight());
		setMeasuredDimension(resolveSize(preferredWidth, widthMeasureSpec),
				resolveSize(preferredHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mInLayout = true;
		try {
			layoutChildren();
		} finally {
			mInLayout = false;
		}
	}

	private void layoutChildren() {
		// The rest of a running scroll is applied to the old children before they are collected,
		// so mFirstLeftFromStart holds its end.
		mFlingRunnable.finish();
		// Only views of old data are dropped; the others are attached again with their focus.
		if (mDataChanged) {
			// With old data every child is removed below, so a focused child first hands the focus
			// to the list.
			holdFocus();
		}
		if (mAdapter == null || mItemCount == 0) {
			removeAllViewsInLayout();
			mSelectedChild = null;
			mDataChanged = false;
			return;
		}
		// A position stored by select() is clamped here: below 0 gives 0, past the end gives the
		// last item.
		if (mSelectedPosition < 0 || mSelectedPosition >= mItemCount) {
			mSelectedPosition = mSelectedPosition < 0 ? 0 : mItemCount - 1;
		}
		// After the adapter shrank, the old first position may be past the end.
		if (mFirstPosition >= mItemCount) {
			mFirstPosition = mItemCount - 1;
		}
		// Children are noted by adapter position; makeAndAddView takes a view back when that
		// position is laid out again in this pass.
		View[] oldChildren = new View[getChildCount()];
		for (int i = 0; i < oldChildren.length; i++) {
			oldChildren[i] = getChildAt(i);
			if (!mDataChanged) {
				mReusable.put(mFirstPosition + i, oldChildren[i]);
			}
		}
		// Children leave the group but live on until removeDetachedView, so reattaching skips a
		// full add.
		detachAllViewsFromParent();
		if (mDataChanged) {
			// Views of old data are dropped.
			for (View child : oldChildren) {
				removeDetachedView(child, false);
			}
		}

		// With the selection left of the row, the row restarts at the selected item at the start
		// edge.
		if (mSelectedPosition < mFirstPosition) {
			mFirstPosition = mSelectedPosition;
			mFirstLeftFromStart = 0;
		}
		// Rebuilds from the same first position and offset, so an unchanged layout shows the row
		// as before.
		fillFrom(mFirstPosition, getStartEdge() + mFirstLeftFromStart);
		// fillToRight stopped at the width before reaching the selected item.
		if (getChildAt(mSelectedPosition - mFirstPosition) == null) {
			// The selection lies past the right edge: lay out from it.
			for (int i = getChildCount() - 1; i >= 0; i--) {
				View child = getChildAt(i);
				// The views built in this pass are removed, not kept for reuse, and the row is
				// built again with the selection at the start edge.
				detachViewFromParent(i);
				removeDetachedView(child, false);
			}
			fillFrom(mSelectedPosition, getStartEdge());
		}
		// Old views not used again in this pass are finally removed.
		for (int i = 0; i < mReusable.size(); i++) {
			removeDetachedView(mReusable.valueAt(i), false);
		}
		mReusable.clear();
		mDataChanged = false;

		// The ends are fixed before the selection is scrolled into view, so that scroll is the
		// last move made.
		keepInBounds();
		trackMotionScroll(distanceToShow(getChildAt(mSelectedPosition - mFirstPosition)));
		setSelectedPositionInt(mSelectedPosition);
		invalidate();
	}

	/**
	 * Lays out the item at position with its left at left, then fills the row on both sides.
	 */
	private void fillFrom(int position, int left) {
		// fillToLeft lowers it as it adds items before position.
		mFirstPosition = position;
		View child = makeAndAddView(position, left, true);
		fillToRight(child.getRight() + mSpacing, position + 1);
		fillToLeft(child.getLeft() - mSpacing, position - 1);
		// Saved so the next layout pass rebuilds the row at the same scroll.
		mFirstLeftFromStart = getChildAt(0).getLeft() - getStartEdge();
	}

	private void fillToRight(int nextLeft, int position) {
		// Items are added while their left edge lies inside the width, so the last one may be cut
		// off.
		int limit = getWidth();
		while (nextLeft < limit && position < mItemCount) {
			View child = makeAndAddView(position, nextLeft, true);
			nextLeft = child.getRight() + mSpacing;
			position++;
		}
	}

	private void fillToLeft(int nextRight, int position) {
		// Left side counts from pixel 0, not the padding; each insert at index 0 becomes the new
		// first position.
		while (nextRight > 0 && position >= 0) {
			View child = makeAndAddView(position, nextRight, false);
			mFirstPosition = position;
			nextRight = child.getLeft() - mSpacing;
			position--;
		}
	}

	/**
	 * Returns the child of position, adding the items up to it to the row if they are not
	 * laid out yet.
	 */
	private View obtainChild(int position) {
		// Extends right one item at a time, even far off screen; the next offsetRow trims what
		// stays outside.
		while (position >= mFirstPosition + getChildCount()) {
			View last = getChildAt(getChildCount() - 1);
			makeAndAddView(mFirstPosition + getChildCount(), last.getRight() + mSpacing, true);
		}
		// Likewise leftwards, inserting at index 0 and lowering mFirstPosition.
		while (position < mFirstPosition) {
			View first = getChildAt(0);
			makeAndAddView(mFirstPosition - 1, first.getLeft() - mSpacing, false);
			mFirstPosition--;
		}
		return getChildAt(position - mFirstPosition);
	}

	/**
	 * Adds the view of position to the row: at its right end with its left edge at x when
	 * toRight, else at its left end with its right edge at x.
	 */
	private View makeAndAddView(int position, int x, boolean toRight) {
		// A view detached at the same position earlier in this layout pass is attached again as
		// is.
		View child = mReusable.get(position);
		ViewGroup.LayoutParams lp;
		if (child != null) {
			mReusable.remove(position);
			lp = child.getLayoutParams();
			// -1 appends and 0 inserts at the front, matching fillToRight and fillToLeft.
			attachViewToParent(child, toRight ? -1 : 0, lp);
		} else {
			// The adapter gets no old view to reuse.
			child = mAdapter.getView(position, null, this);
			lp = child.getLayoutParams();
			if (lp == null) {
				lp = generateDefaultLayoutParams();
			} else if (!checkLayoutParams(lp)) {
				lp = generateLayoutParams(lp);
			}
			// true keeps the add from requesting another layout.
			addViewInLayout(child, toRight ? -1 : 0, lp, true);
			// Only the selected child may take the focus.
			child.setFocusable(false);
		}
		measureItem(child);
		int width = child.getMeasuredWidth();
		int height = child.getMeasuredHeight();
		int innerHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		// Centered in the padded height: inner 100, child 60 and top padding 10 give top 30.
		int top = getPaddingTop() + (innerHeight - height) / 2;
		int left = toRight ? x : x - width;
		child.layout(left, top, left + width, top + height);
		return child;
	}

	private void measureItem(View child) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = generateDefaultLayoutParams();
		}
		// The list's spec minus padding, combined with the item's size, so MATCH_PARENT fills the
		// list and WRAP_CONTENT is bounded by it.
		int widthSpec = ViewGroup.getChildMeasureSpec(mWidthMeasureSpec,
				getPaddingLeft() + getPaddingRight(), lp.width);
		int heightSpec = ViewGroup.getChildMeasureSpec(mHeightMeasureSpec,
				getPaddingTop() + getPaddingBottom(), lp.height);
		child.measure(widthSpec, heightSpec);
	}

	private int getStartEdge() {
		return getPaddingLeft() + mOffset;
	}

	/**
	 * How far the row must move (positive: to the right) to show child whole.
	 */
	private int distanceToShow(View child) {
		if (child == null || getWidth() == 0) {
			return 0;
		}
		int start = getStartEdge();
		int end = getWidth() - getPaddingRight();
		// Cut off on the left: move right until the child's left meets the start edge.
		if (child.getLeft() < start) {
			return start - child.getLeft();
		}
		if (child.getRight() > end) {
			// Cut off on the right: move left until the right edge meets end, but never so far
			// that the left passes start. Start 20, end 500 and a child at 450..600 give max(-100,
			// -430) = -100. A child wider than the space stays aligned at its left.
			return Math.max(end - child.getRight(), start - child.getLeft());
		}
		return 0;
	}

	/**
	 * Moves the row by deltaX px (positive: to the right), no further than the first item's start
	 * and the last item's end allow, and lays out the items that come into view.
	 */
	void trackMotionScroll(int deltaX) {
		if (getChildCount() == 0 || deltaX == 0) {
			return;
		}
		// At the first item a move right stops with its left at the start edge: a left of 10 with
		// start 20 allows at most 10, and none if it already sits at or past start.
		if (deltaX > 0 && mFirstPosition == 0) {
			deltaX = Math.max(0, Math.min(deltaX, getStartEdge() - getChildAt(0).getLeft()));
		} else if (deltaX < 0 && mFirstPosition + getChildCount() == mItemCount) {
			int end = getWidth() - getPaddingRight();
			int lastRight = getChildAt(getChildCount() - 1).getRight();
			deltaX = Math.min(0, Math.max(deltaX, end - lastRight));
		}
		// A move clamped to 0 leaves the row as it is.
		if (deltaX == 0) {
			return;
		}
		offsetRow(deltaX);
	}

	private void offsetRow(int deltaX) {
		// Shifts every child, then removes those now out of sight and fills the gaps on both
		// sides.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			getChildAt(i).offsetLeftAndRight(deltaX);
		}
		// Runs before the fills so they read the trimmed row's ends.
		removeOffScreenChildren();
		View first = getChildAt(0);
		fillToLeft(first.getLeft() - mSpacing, mFirstPosition - 1);
		View last = getChildAt(getChildCount() - 1);
		fillToRight(last.getRight() + mSpacing, mFirstPosition + getChildCount());
		// Saved so the next layout pass keeps this scroll.
		mFirstLeftFromStart = getChildAt(0).getLeft() - getStartEdge();
		invalidate();
	}

	/**
	 * After a change of size, data or offset: the first item starts no further right than its
	 * start and the last item ends no further left than the right edge, where the row is long
	 * enough.
	 */
	private void keepInBounds() {
		View first = getChildAt(0);
		View last = getChildAt(getChildCount() - 1);
		int start = getStartEdge();
		int end = getWidth() - getPaddingRight();
		int fix = 0;
		// A first item right of start is pulled left. Otherwise a last item ending short of the
		// right edge is pushed right, but never past the point where the first item would start
		// right of start; a row shorter than the space stays at its start.
		if (mFirstPosition == 0 && first.getLeft() > start) {
			fix = start - first.getLeft();
		} else if (mFirstPosition + getChildCount() == mItemCount && last.getRight() < end) {
			fix = end - last.getRight();
			if (mFirstPosition == 0) {
				fix = Math.min(fix, start - first.getLeft());
			}
			fix = Math.max(fix, 0);
		}
		if (fix != 0) {
			offsetRow(fix);
		}
	}

	/**
	 * Removes the children that have left the view, except the selected one.
	 */
	private void removeOffScreenChildren() {
		int width = getWidth();
		// At least one child always stays, so offsetRow always has an end to fill from.
		while (getChildCount() > 1) {
			View child = getChildAt(0);
			// Stops at the first child still visible or selected; the selected child is kept even
			// off screen, so mSelectedChild stays attached.
			if (child.getRight() > 0 || mFirstPosition == mSelectedPosition) {
				break;
			}
			removeViewInLayout(child);
			mFirstPosition++;
		}
		while (getChildCount() > 1) {
			int index = getChildCount() - 1;
			View child = getChildAt(index);
			if (child.getLeft() < width || mFirstPosition + index == mSelectedPosition) {
				break;
			}
			removeViewInLayout(child);
		}
	}

	/**
	 * Sets the selection and hands the focus, when the list has it, to the selected child.
	 */
	private void setSelectedPositionInt(int position) {
		mSelectedPosition = position;
		View oldChild = mSelectedChild;
		// Null when position is not among the children; the selection then has no child until the
		// next pass.
		View child = getChildAt(position - mFirstPosition);
		mSelectedChild = child;
		if (child != null) {
			child.setSelected(true);
			// Only the selected child is focusable, so focus search can land only on it.
			child.setFocusable(true);
			// Only when the focus is inside the list, so selecting does not pull the focus from
			// elsewhere.
			if (hasFocus()) {
				child.requestFocus();
			}
		}
		if (oldChild != null && oldChild != child) {
			oldChild.setSelected(false);
			oldChild.setFocusable(false);
		}
		invalidate();
	}

	/**
	 * While the children are rebuilt, the list itself keeps the focus its child had.
	 */
	private void holdFocus() {
		// Only when a child has the focus and the list itself can take it.
		if (hasFocus() && !isFocused() && isFocusable()) {
			mHoldingFocus = true;
			requestFocus();
			mHoldingFocus = false;
		}
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	/**
	 * Layout parameters of the list's children.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(int w, int h) {
			super(w, h);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	private class AdapterDataSetObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			// Only the state changes here; the views are rebuilt in the layout this requests.
			mDataChanged = true;
			mItemCount = mAdapter.getCount();
			// Empty data clears the selection and scroll. Items after an empty state select item 0
			// from the start. A shrink past the selection selects the last item, and
			// layoutChildren clamps the first position.
			if (mItemCount == 0) {
				mSelectedPosition = INVALID_POSITION;
				mFirstPosition = 0;
				mFirstLeftFromStart = 0;
			} else if (mSelectedPosition < 0) {
				mSelectedPosition = 0;
				mFirstPosition = 0;
				mFirstLeftFromStart = 0;
			} else if (mSelectedPosition >= mItemCount) {
				mSelectedPosition = mItemCount - 1;
			}
			setFocusable(mDesiredFocusable);
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			// Handled like a change: the count is read again and the row is rebuilt.
			onChanged();
		}
	}

	/**
	 * Scrolls the row smoothly by a distance in px (positive: to the right).
	 */
	public class FlingRunnable implements Runnable {
		private final Scroller mScroller = new Scroller(getContext());
		private int mLastFlingX;

		public void startUsingDistance(int distance) {
			if (distance == 0) {
				return;
			}
			// Drops a queued frame of an older scroll; the Scroller restarts from 0, and
			// mLastFlingX with it.
			removeCallbacks(this);
			mLastFlingX = 0;
			mScroller.startScroll(0, 0, distance, 0, mAnimationDuration);
			postOnAnimation(this);
		}

		/** Ends a running scroll where it would have ended. */
		void finish() {
			if (!mScroller.isFinished()) {
				removeCallbacks(this);
				// Applies the rest in one step: a 300 px scroll stopped at 120 moves the row 180
				// more.
				int x = mScroller.getFinalX();
				mScroller.abortAnimation();
				trackMotionScroll(x - mLastFlingX);
				mLastFlingX = x;
			}
		}

		/** Ends a running scroll where it is. */
		void stop() {
			removeCallbacks(this);
			// Leaves the Scroller done without moving the row, so a later finish() does nothing.
			mScroller.forceFinished(true);
		}

		@Override
		public void run() {
			// With no items there is nothing to move, and the scroll ends.
			if (mItemCount == 0) {
				stop();
				return;
			}
			boolean more = mScroller.computeScrollOffset();
			int x = mScroller.getCurrX();
			// Moves by the step since the last frame; trackMotionScroll may clamp it at the ends,
			// and the Scroller is not told.
			trackMotionScroll(x - mLastFlingX);
			mLastFlingX = x;
			// Another frame is queued only while the Scroller still runs.
			if (more) {
				postOnAnimation(this);
			}
		}
	}
}
