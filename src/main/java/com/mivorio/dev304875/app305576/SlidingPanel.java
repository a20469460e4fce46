/*
 * A LinearLayout panel that reads its animation duration from a layout attribute and loads a fade
 * animation along with a SlidingAnimationListener bound to itself. Its open state is written to
 * and read from a Parcel through SavedState, which SavedStateCreator rebuilds.
 */
package com.mivorio.dev304875.app305576;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout
{
	/**
	 * A default of 300, replaced by the attribute's value in the constructor.
	 */
	private int animationDuration = 300;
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
        // Returns the TypedArray to Android for reuse, so it must not be read after this point.
        a.recycle();
        
        fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
    }
	
	Animation.AnimationListener animationListener = new SlidingAnimationListener(this);

	static class SavedState extends View.BaseSavedState
	{
	    /**
	     * Android looks up this static field by the name CREATOR to rebuild the saved state from a
	     * Parcel.
	     */
	    public static final Parcelable.Creator CREATOR = new SavedStateCreator();
	    int openState;

	    SavedState(Parcel in) 
	    {
	        super(in);
	        // Read after the superclass fields, in the same order that writeToParcel writes them;
	        // changing only one side would misread the parcel.
	        openState = in.readInt();
	    }

	    @Override
	    public void writeToParcel(Parcel out, int flags) 
	    {
	        super.writeToParcel(out, flags);
	        out.writeInt(openState);
	    }
	}

	static final class SavedStateCreator implements Parcelable.Creator
	{
	    @Override
	    public final Object createFromParcel(final Parcel in)
	    {
	        return new SavedState(in);
	    }

	    @Override
	    public final Object[] newArray(final int size)
	    {
	        return new SavedState[size];
	    }
	}
}
