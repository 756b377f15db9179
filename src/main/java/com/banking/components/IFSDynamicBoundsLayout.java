package com.banking.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * This Horizantal Linear Layout is custom ViewGroup Same Like HorizantalLinearLayout, which places its
 * children one after another from left to right.
 * Hence this IFSDynamicBoundsLayout Class is unique and different from HorizantalLinearLayout.
 */
public class IFSDynamicBoundsLayout extends ViewGroup {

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
		// Converting other params keeps only width and height; any margins are dropped.
		return new LayoutParams(p.width, p.height);
	}

	@Override
	protected boolean checkLayoutParams(android.view.ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	public IFSDynamicBoundsLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public IFSDynamicBoundsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IFSDynamicBoundsLayout(Context context) {
		super(context);
	}

	/**
	 * Children are measured from last to first, and each is offered only the width the later ones
	 * left. With a 300px spec and 10px padding on each side, the last child is offered 280; if it
	 * takes 100, the one before it is offered 180.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//Width is the Right side measure of the Custom Layout
		int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight();
		//Mode is the Model of the WidthMearsure Spec i.e EXACTLY/AT_MOST OR UNSPECIFIED 
		int mode = MeasureSpec.getMode(widthMeasureSpec);
		int maxHeight = 0;
		//StartingPoint for the Top and Left side of the view
		int startingTop = getPaddingTop();
		int startingLeft = getPaddingLeft();
		//Accounting for the padding of the Inside vies/children
		int childWidthMeasureSpecMode = MeasureSpec
				.makeMeasureSpec(width - getPaddingLeft(), mode);
		//getting total number in children of this Dynamic Layout
		final int count = getChildCount();
		//Measuring views from right to Left side by calculating remaining width so for next child
		for (int i = count - 1; i >= 0; i--) {
			final View child = getChildAt(i);
			measureChild(child, childWidthMeasureSpecMode, heightMeasureSpec);
			childWidthMeasureSpecMode = MeasureSpec.makeMeasureSpec(
					MeasureSpec.getSize(childWidthMeasureSpecMode)
							- child.getMeasuredWidth(), mode);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
			// startingLeft ends as the left padding plus the sum of the child widths.
			startingLeft += child.getMeasuredWidth();
		}

		//Calculating Dynamic Bounds of the Left Measurements
		int startingTopAccountingForPadding = getPaddingLeft();
		// Offsets are assigned first to last from the left padding, so children appear in index
		// order although they were measured in reverse.
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			LayoutParams params = (LayoutParams) child.getLayoutParams();
			params.left = startingTopAccountingForPadding;
			params.top = startingTop;
			startingTopAccountingForPadding += child.getMeasuredWidth();
		}
		// The wanted width is padding plus child widths, e.g. 10 + 100 + 80 + 10 = 200, which
		// resolveSize then clamps to the spec.
		startingLeft = Math.max(0, startingLeft) + getPaddingRight();
		// The wanted height is the top padding, the tallest child and the bottom padding.
		int startingTopAccountingForHorPadding = startingTop + maxHeight + getPaddingBottom();
		//Setting the final Measured dimensions.
		setMeasuredDimension(resolveSize(startingLeft, widthMeasureSpec),
				resolveSize(startingTopAccountingForHorPadding, heightMeasureSpec));
	}

	/**
	 * Children are placed at the offsets stored by onMeasure and the given bounds are ignored, so
	 * this must follow a measure pass.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		//Calculating Total Number of Children any Horizantal Custom Layout
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			//positioning or placing any Child View to the Next Right View 
			final View child = getChildAt(i);
			LayoutParams params = (LayoutParams) child.getLayoutParams();
			child.layout(params.left, params.top, params.left
					+ child.getMeasuredWidth(), params.top
					+ child.getMeasuredHeight());
		}
	}

	/**
	 * Per-child layout information associated with IFSDynamicBoundsLayout.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		/**
		 * Left position of this child.
		 */
		private int left;
		/**
		 * Top position of this child.
		 */
		private int top;

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}
}
