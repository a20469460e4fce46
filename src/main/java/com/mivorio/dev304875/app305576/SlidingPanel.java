package com.mivorio.dev304875.app305576;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout
{
	private int animationDuration = 300;
	/**
	 * The panel starts closed.
	 */
	private boolean isOpen = false;
	private Animation fadeAnimation = null; 
	
	public SlidingPanel(Context context, AttributeSet attrs)
    {
		super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(
                attrs,
                R.styleable.SlidingPanel,
                0, 0);
        // The duration comes from the animationDuration attribute of R.styleable.SlidingPanel and is 300 when
        // that attribute is unset.
        animationDuration = a.getInt(R.styleable.SlidingPanel_animationDuration, 300);
        a.recycle();
        
        fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
        String stateMessage = "SlidingPanel construct isOpen: " + isOpen;
    }
	
	Animation.AnimationListener animationListener = new SlidingAnimationListener(this);
}
