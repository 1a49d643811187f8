/*
 * A TextView that measures its width with the height measure spec, so both dimensions follow the
 * height constraint.
 */
package com.dravabex.security.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

public class SquareTextView extends TextView{

	public SquareTextView(Context context){
		super(context);
	}
	
	public SquareTextView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public SquareTextView(Context context, AttributeSet attrs, int defStyleAttr){
		super(context, attrs, defStyleAttr);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SquareTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		// The width spec is never used. With an exact height of 40dp, the text view measures 40dp
		// by 40dp whatever width the layout gives it.
		super.onMeasure(heightMeasureSpec, heightMeasureSpec);
	}
	
	
	
}
