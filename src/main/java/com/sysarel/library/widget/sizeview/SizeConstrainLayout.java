/*
 * Scales each child's size and margins from design values, given in the sizescreen attributes, by
 * the ratio of this layout's measured size to a 750 by 1334 design. generateLayoutParams gives
 * every inflated child a SizeLayoutParams, and that constructor reads the attributes. onMeasure
 * measures once to learn its own size and stores the ratios in static fields. It then rewrites
 * each child's layout params from its design values and measures again so the scaled values take
 * effect. For example, a measured width of 1080 gives wRatio 1.44, so a design width of 100
 * becomes params.width 144.
 */
package com.sysarel.library.widget.sizeview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.MarginLayoutParamsCompat;
import androidx.core.view.ViewCompat;

import com.sysarel.library.R;

public class SizeConstrainLayout extends ConstraintLayout {
	/**
	 * These ratios are static, so every SizeConstrainLayout and every SizeLayoutParams shares
	 * them, and the latest onMeasure of any instance decides them. The default of 1 leaves design
	 * values unscaled until a measure has run.
	 */
	private static float wRatio = 1f;
	private static float hRatio = 1f;
	/**
	 * These are the design width and height that the measured size is divided by.
	 */
	private float w = 750;
	private float h = 1334;

	public SizeConstrainLayout(Context context) {
		super(context);
	}

	public SizeConstrainLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SizeConstrainLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Inflation calls this for each child declared in XML, so those children carry the design
	 * values. Children added in code with other params types fail the instanceof check in
	 * onMeasure and are left unscaled.
	 */
	@Override
	public SizeLayoutParams generateLayoutParams(AttributeSet attrs) {
		return new SizeLayoutParams(getContext(), attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// This first pass exists to give getMeasuredWidth and getMeasuredHeight, which the ratios
		// need.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Scale factors relative to a 750x1334 design size
		wRatio = ((1f * getMeasuredWidth()) / w);
		hRatio = ((1f * getMeasuredHeight()) / h);
		// These are the spec sizes minus padding, handed on to the fill methods.
		final int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		final int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
		// Children were already measured by the super call with their old params; they are
		// measured again below with the scaled ones.
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			if (params instanceof SizeLayoutParams) {
				SizeLayoutParams layoutParams = (SizeLayoutParams) params;
				if (layoutParams instanceof MarginLayoutParams) {
					// Scaling always starts from the stored design values, not from the params'
					// current numbers. Repeated measure passes therefore set the same result and
					// never compound the scale.
					layoutParams.fillMarginLayoutParams(child, (MarginLayoutParams) params, widthSize, heightSize);
				} else {
					layoutParams.fillLayoutParams(params, widthSize, heightSize);
				}
			}
		}
		// The second pass measures the children again with the rewritten params, so it must stay
		// after the loop.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * This holds a snapshot of a child's width, height and margins as they were just before each
	 * rewrite.
	 */
	static class SizeMarginLayoutParams extends ViewGroup.MarginLayoutParams {
		boolean mIsHeightComputedFromAspectRatio;
		boolean mIsWidthComputedFromAspectRatio;

		public SizeMarginLayoutParams(int width, int height) {
			super(width, height);
		}
	}

	public static class SizeLayoutParams extends ConstraintLayout.LayoutParams {
		// A negative design value is unset and leaves the child's own dimension as it is.
		public float height = -1;
		public float margin_bottom = -1;
		public float margin_end = -1;
		public float margin_left = -1;
		public float margin_right = -1;
		public float margin_start = -1;
		public float margin_top = -1;
		// Holds the values seen before scaling, whichever constructor made these params.
		public SizeMarginLayoutParams mPreservedParams = new SizeMarginLayoutParams(0, 0);
		public float width = -1;

		/**
		 * Only width, height and the four side margins are read here; margin_start and margin_end
		 * keep their -1.
		 */
		public SizeLayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.sizescreen);
			// Missing attributes read as -1, which fails the >= 0 checks below, so an unset size
			// or margin keeps the child's own.
			width = a.getDimension(R.styleable.sizescreen_width, -1);
			height = a.getDimension(R.styleable.sizescreen_height, -1);
			margin_left = a.getDimension(R.styleable.sizescreen_margin_left, -1);
			margin_top = a.getDimension(R.styleable.sizescreen_margin_top, -1);
			margin_right = a.getDimension(R.styleable.sizescreen_margin_right, -1);
			margin_bottom = a.getDimension(R.styleable.sizescreen_margin_bottom, -1);
			a.recycle();
		}

		public SizeLayoutParams(int width, int height) {
			super(width, height);
		}

		public SizeLayoutParams(ViewGroup.MarginLayoutParams source) {
			super(source);
		}

		public SizeLayoutParams(SizeLayoutParams source) {
			super(source);
		}

		/**
		 * The current size is snapshotted first, then each set design value is multiplied by its
		 * ratio. For example, wRatio 0.5 and a design width of 201 give Math.round(100.5), which
		 * is 101.
		 */
		public void fillLayoutParams(ViewGroup.LayoutParams params, int width, int height) {
			mPreservedParams.width = params.width;
			mPreservedParams.height = params.height;
			if (this.width >= 0) {
				params.width = Math.round(wRatio * this.width);
			}
			if (this.height >= 0) {
				params.height = Math.round(hRatio * this.height);
			}
		}

		/**
		 * Width and height are scaled first through fillLayoutParams. The margins are then
		 * snapshotted and rewritten: left and right use wRatio, and top and bottom use hRatio.
		 */
		public void fillMarginLayoutParams(View v, ViewGroup.MarginLayoutParams params, int width, int height) {
			fillLayoutParams(params, width, height);
			mPreservedParams.leftMargin = params.leftMargin;
			mPreservedParams.topMargin = params.topMargin;
			mPreservedParams.rightMargin = params.rightMargin;
			mPreservedParams.bottomMargin = params.bottomMargin;
			// Start and end go through the compat helpers so that the snapshot keeps the relative
			// margins as well.
			MarginLayoutParamsCompat.setMarginStart(mPreservedParams, MarginLayoutParamsCompat.getMarginStart(params));
			MarginLayoutParamsCompat.setMarginEnd(mPreservedParams, MarginLayoutParamsCompat.getMarginEnd(params));
			if (this.margin_left >= 0) {
				params.leftMargin = Math.round(wRatio * margin_left);
			}
			if (this.margin_right >= 0) {
				params.rightMargin = Math.round(wRatio * margin_right);
			}
			if (this.margin_top >= 0) {
				params.topMargin = Math.round(hRatio * margin_top);
			}
			if (this.margin_bottom >= 0) {
				params.bottomMargin = Math.round(hRatio * margin_bottom);
			}
			boolean isMarginRelative = false;
			// No attribute sets margin_start or margin_end: they stay unset (negative) and the
			// left and right margins stand.
			if (this.margin_start >= 0) {
				MarginLayoutParamsCompat.setMarginStart(params, Math.round(wRatio * margin_start));
				isMarginRelative = true;
			}
			if (this.margin_end >= 0) {
				MarginLayoutParamsCompat.setMarginEnd(params, Math.round(wRatio * margin_end));
				isMarginRelative = true;
			}
			// This maps start and end onto left and right for the child's layout direction. A null
			// view skips it.
			if (isMarginRelative && v != null) {
				MarginLayoutParamsCompat.resolveLayoutDirection(params, ViewCompat.getLayoutDirection(v));
			}
		}
	}
}
