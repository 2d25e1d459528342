/*
 * An ImageView that rescales its own width, height and four margins from sizescreen attribute
 * values. It uses the ratio of the screen width to ToolKt.getDp(375), which the constructor
 * computes into a static field. Attribute values are read once in init, with 0 for any that are
 * missing. onMeasure casts its own params to ConstraintLayout.LayoutParams, so the view must sit
 * in a ConstraintLayout or a ClassCastException follows.
 */
package com.sysarel.library.widget.sizeview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sysarel.library.R;
import com.sysarel.library.utils.ToolKt;

@SuppressLint("AppCompatCustomView")
public class SizeImageView extends ImageView {
	/**
	 * These are attribute values in pixels, 0 when absent, so a missing width or height scales to
	 * a zero-sized view.
	 */
	public float width, height, margin_left, margin_top, margin_right, margin_bottom;
	/**
	 * This static ratio is separate from the one in SizeConstrainLayouts and is recomputed on each
	 * construction, with every instance sharing the latest value.
	 */
	public static float wRatio = 1f;
	private float w = 750;

	public SizeImageView(Context context) {
		this(context, null);
	}

	public SizeImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SizeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Scale factor relative to a 375dp design width
		wRatio = ToolKt.getScreenWidth() * 1f / ToolKt.getDp(375);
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
		// The params are rewritten only after the normal measure. setLayoutParams then requests a
		// layout, so the new size shows on the next pass.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) getLayoutParams();
		// The (int) cast truncates rather than rounds: 101 × 0.96 = 96.96 becomes 96.
		params.width = (int) (width * wRatio);
		params.height = (int) (height * wRatio);
		params.leftMargin = (int) (margin_left * wRatio);
		params.topMargin = (int) (margin_top * wRatio);
		params.rightMargin = (int) (margin_right * wRatio);
		params.bottomMargin = (int) (margin_bottom * wRatio);
		setLayoutParams(params);
	}
}
