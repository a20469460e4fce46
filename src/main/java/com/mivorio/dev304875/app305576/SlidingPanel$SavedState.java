package com.mivorio.dev304875.app305576;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanel$SavedState extends View.BaseSavedState
{
    public static final Parcelable.Creator CREATOR = new SavedStateCreator();
    int openState;

    private SlidingPanel$SavedState(Parcel in) 
    {
        super(in);
        // openState is read after the parent state, in the same order writeToParcel writes it. The
        // two methods must stay in step.
        openState = in.readInt();
    }

    SlidingPanel$SavedState(Parcel in, byte unused)
    {
        this(in);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) 
    {
        super.writeToParcel(out, flags);
        out.writeInt(openState);
    }
}
