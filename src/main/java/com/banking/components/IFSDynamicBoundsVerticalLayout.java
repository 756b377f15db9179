package com.banking.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * This Vertical Linear Layout is custom ViewGroup Same Like VerticalLinearLayout, which places its
 * children one below another from top to bottom.
 * Hence this Vertical IFSDynamicBoundsVerticalLayout Class is unique and different from VerticalLinearLayout.
 */
public class IFSDynamicBoundsVerticalLayout extends ViewGroup {

	/**
	 * Children added without params get this class's LayoutParams, which onMeasure and onLayout
	 * cast to.
	 */
	@Override
	protected android.view.ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public android.view.ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected android.view.ViewGroup.LayoutParams generateLayoutParams(android.view.ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height);
	}

	@Override
	protected boolean checkLayoutParams(android.view.ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	public IFSDynamicBoundsVerticalLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public IFSDynamicBoundsVerticalLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IFSDynamicBoundsVerticalLayout(Context context) {
		super(context);
	}

	/**
	 * Children are measured from last to first, and each is offered only the height the later ones
	 * left. Every child gets the parent's width spec unchanged.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//Height is the measure of the Custom Layout below the top padding
		int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop();
		int mode = MeasureSpec.getMode(heightMeasureSpec);
		int maxWidth = 0;
		//StartingPoint for the Top and Left side of the view
		int startingTop = getPaddingLeft();
		// Here startingTop holds the left padding, and startingLeft accumulates child heights
		// starting from the top padding.
		int startingLeft = getPaddingTop();
		//Accounting for the padding of the Inside vies/children
		int childHeightMeasureSpecMode = MeasureSpec
				.makeMeasureSpec(height - getPaddingTop(), mode);
		//getting total number in children of this Dynamic Layout
		final int count = getChildCount();
		//Measuring views from bottom to top by calculating remaining height so for next child
		for (int i = count - 1; i >= 0; i--) {
			final View child = getChildAt(i);
			measureChild(child, widthMeasureSpec,childHeightMeasureSpecMode);
			// With a 400px spec and 10px top padding, the last child is offered 380; if it takes
			// 50, the one before it is offered 330.
			childHeightMeasureSpecMode = MeasureSpec.makeMeasureSpec(
					MeasureSpec.getSize(childHeightMeasureSpecMode)
							- child.getMeasuredHeight(), mode);
			maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
			startingLeft += child.getMeasuredHeight();
		}

		//Calculating Dynamic Bounds of the Top Measurements
		int startingTopAccountingForPadding = getPaddingTop();
		// Top offsets are assigned first to last from the top padding, so children stack in index
		// order.
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			LayoutParams params = (LayoutParams) child.getLayoutParams();
			params.left = startingTop;
			params.top = startingTopAccountingForPadding;
			startingTopAccountingForPadding += child.getMeasuredHeight();
		}
		// The wanted height is padding plus child heights, e.g. 10 + 50 + 40 + 10 = 110, which
		// resolveSize then clamps to the spec.
		startingLeft = Math.max(0, startingLeft) + getPaddingBottom();
		// The wanted width is the left padding, the widest child and the right padding.
		int startingTopAccountingForHorPadding = startingTop + maxWidth + getPaddingRight();
		//Setting the final Measured dimensions.
		setMeasuredDimension(resolveSize(startingTopAccountingForHorPadding, widthMeasureSpec),
				resolveSize(startingLeft, heightMeasureSpec));
	}

	/**
	 * Children are placed at the offsets stored by onMeasure and the given bounds are ignored, so
	 * this must follow a measure pass.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		//Calculating Total Number of Children of this Custom Layout
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			//positioning or placing any Child View below the previous View 
			final View child = getChildAt(i);
			LayoutParams params = (LayoutParams) child.getLayoutParams();
			child.layout(params.left, params.top, params.left
					+ child.getMeasuredWidth(), params.top
					+ child.getMeasuredHeight());
		}
	}

	/**
	 * Per-child layout information associated with IFSDynamicBoundsVerticalLayout.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		/**
		 * Left position of this child.
		 */
		int left;
		/**
		 * Top position of this child.
		 */
		int top;

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}
}
