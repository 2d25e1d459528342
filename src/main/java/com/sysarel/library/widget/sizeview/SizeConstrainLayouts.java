/*
 * A ConstraintLayout that rescales its own height and four margins inside its parent, using the
 * ratio of the screen width to ToolKt.getDp(375). The constructor computes the ratio and reads the
 * sizescreen attributes, with 0 for any that are missing. onMeasure then writes the scaled values
 * into its own layout params. The cast in onMeasure requires the parent to supply
 * RelativeLayout.LayoutParams, or it throws ClassCastException.
 */
package com.sysarel.library.widget.sizeview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sysarel.library.R;
import com.sysarel.library.utils.ToolKt;

@SuppressLint("AppCompatCustomView")
public class SizeConstrainLayouts extends ConstraintLayout {
	/**
	 * These hold the attribute values in pixels, and each is 0 when the attribute is absent.
	 */
	public float width, height, margin_left, margin_top, margin_right, margin_bottom;
	/**
	 * This ratio is static and public, so the constructor of each new instance overwrites the
	 * value that every instance reads.
	 */
	public static float wRatio = 1f;
	private float w = 750;

	public SizeConstrainLayouts(Context context) {
		this(context, null);
	}

	public SizeConstrainLayouts(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SizeConstrainLayouts(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Scale factor relative to a 375dp design width
		wRatio = ToolKt.getScreenWidth() * 1f / ToolKt.getDp(375);
		// For example, if getScreenWidth returns 1080 and getDp(375) returns 1125, wRatio is 0.96.
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.sizescreen);
		width = a.getDimension(R.styleable.sizescreen_width, 0);
		height = a.getDimension(R.styleable.sizescreen_height, 0);
		margin_left = a.getDimension(R.styleable.sizescreen_margin_left, 0);
		margin_top = a.getDimension(R.styleable.sizescreen_margin_top, 0);
		margin_right = a.getDimension(R.styleable.sizescreen_margin_right, 0);
		margin_bottom = a.getDimension(R.styleable.sizescreen_margin_bottom, 0);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The params are changed after the measure has already run. setLayoutParams requests a new
		// layout, so the scaled values apply on the following pass.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
		// An unset height reads 0, so the height becomes 0. The (int) cast truncates: 33 × 0.96 =
		// 31.68 becomes 31.
		params.height = (int) (height * wRatio);
		params.leftMargin = (int) (margin_left * wRatio);
		params.topMargin = (int) (margin_top * wRatio);
		params.rightMargin = (int) (margin_right * wRatio);
		params.bottomMargin = (int) (margin_bottom * wRatio);
		setLayoutParams(params);
	}
}
