/*
 * Horizontal wheel that measures itself from one item and draws its items straight onto its own
 * canvas rather than as child views. onMeasure sizes the view to mVisibleItems copies of the
 * current item's padded width. onDraw splits the inner width into equal slots and asks the base
 * class which adapter index belongs in each slot. It then lays out and draws a reused view there,
 * dims the items off the centre, and finally draws dividers on either side of the centre slot.
 */
package com.lantaria.homeshare.spinnerwheel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.lantaria.homeshare.box.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel laid out left to right: mVisibleItems slots with the current item in the middle one,
 * between two selection dividers.
 */
public class WheelHorizontalView extends AbstractWheel {

	private int mSelectionDividerWidth;
	/** Item views by slot, handed back to the adapter for reuse. */
	private final List<View> itemViews = new ArrayList<View>();

	public WheelHorizontalView(Context context) {
		this(context, null);
	}

	public WheelHorizontalView(Context context, AttributeSet attrs) {
		// Uses the theme's abstractWheelViewStyle attribute as the default style.
		this(context, attrs, R.attr.abstractWheelViewStyle);
	}

	public WheelHorizontalView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WheelHorizontalView, defStyle, 0);
		mSelectionDividerWidth = a.getDimensionPixelSize(R.styleable.WheelHorizontalView_selectionDividerWidth, 2);
		a.recycle();
	}

	private View itemView(int slot, int index) {
		// Pads the list with nulls so that slot is a valid index; a null entry makes the adapter
		// build a fresh view.
		while (itemViews.size() <= slot) {
			itemViews.add(null);
		}
		// The view previously drawn in this slot is offered back for reuse. The parent is null
		// because the items are never added to a view group.
		View view = mViewAdapter.getItem(index, itemViews.get(slot), null);
		// A view built without a parent can lack layout params, so wrap-content ones are set
		// before it is measured.
		if (view.getLayoutParams() == null) {
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		itemViews.set(slot, view);
		return view;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int itemWidth = 0;
		int itemHeight = 0;
		if (mViewAdapter != null && mViewAdapter.getItemsCount() > 0) {
			// Measuring uses the current item alone, so every slot is taken to be as wide as that
			// item.
			View view = itemView(0, itemIndexAt(0));
			int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			view.measure(unspecified, unspecified);
			// Each slot gets mItemsPadding on both sides: an 80 px item with 10 px padding needs
			// 100 px, so 3 visible items need 300 px plus the view's padding.
			itemWidth = view.getMeasuredWidth() + 2 * mItemsPadding;
			itemHeight = view.getMeasuredHeight();
		}
		int width = Math.max(itemWidth * mVisibleItems + getPaddingLeft() + getPaddingRight(),
				getSuggestedMinimumWidth());
		int height = Math.max(itemHeight + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight());
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mViewAdapter == null || mViewAdapter.getItemsCount() == 0 || mVisibleItems <= 0) {
			return;
		}
		int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// Integer division can leave up to mVisibleItems - 1 pixels unused; for example, 302 px
		// over 3 slots gives 100 px slots.
		int slotWidth = innerWidth / mVisibleItems;
		// This is the left edge of the centre slot, shifted by mItemOffsetPercent of a slot. With
		// a 300 px inner width, 100 px slots and an offset of 50, it lands 100 + 50 = 150 px past
		// the left padding.
		int centerLeft = getPaddingLeft() + (innerWidth - slotWidth) / 2
				+ slotWidth * mItemOffsetPercent / 100;
		int itemWidth = Math.max(slotWidth - 2 * mItemsPadding, 0);
		// One extra item is drawn past each edge so that a shifted wheel shows no gap: with 3
		// visible items half is 2, giving offsets -2 to 2 in five slots.
		int half = mVisibleItems / 2 + 1;
		// slot counts up from 0 alongside offset, so each position keeps reusing the same cached
		// view.
		for (int offset = -half, slot = 0; offset <= half; offset++, slot++) {
			int index = itemIndexAt(offset);
			if (index < 0) {
				continue;
			}
			View view = itemView(slot, index);
			view.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));
			view.layout(0, 0, itemWidth, innerHeight);
			// Only the centre item is drawn at full strength unless mIsAllVisible is set.
			int alpha = offset == 0 || mIsAllVisible ? 255 : mItemsDimmedAlpha;
			int saveCount = canvas.save();
			canvas.translate(centerLeft + offset * slotWidth + mItemsPadding, getPaddingTop());
			if (alpha < 255) {
				// The translucent layer covers just the item. restoreToCount below both undoes the
				// translation and composites the layer with this alpha.
				canvas.saveLayerAlpha(0, 0, itemWidth, innerHeight, alpha);
			}
			view.draw(canvas);
			canvas.restoreToCount(saveCount);
		}
		if (mSelectionDivider != null) {
			// Divider alpha follows focus; the base class's focus listener triggers the redraw
			// that updates it.
			mSelectionDivider.setAlpha(isActive() ? mSelectionDividerActiveAlpha : mSelectionDividerDimmedAlpha);
			int top = getPaddingTop();
			int bottom = getHeight() - getPaddingBottom();
			// The dividers sit just outside the centre slot, mSelectionDividerWidth wide: the left
			// one ends at centerLeft and the right one starts at the slot's right edge.
			mSelectionDivider.setBounds(centerLeft - mSelectionDividerWidth, top, centerLeft, bottom);
			mSelectionDivider.draw(canvas);
			mSelectionDivider.setBounds(centerLeft + slotWidth, top, centerLeft + slotWidth + mSelectionDividerWidth, bottom);
			mSelectionDivider.draw(canvas);
		}
	}
}
