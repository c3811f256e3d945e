/*
 * Adds no behaviour to RecyclerView: each of its three constructors only passes its arguments on,
 * so layouts can name this class and get a plain RecyclerView.
 */
package dk.velberel.bnet.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The RecyclerView the app's list screens use in their layouts.
 */
public class EmptyRecyclerView extends RecyclerView {

    public EmptyRecyclerView(@NonNull Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this two-argument form, so XML that uses the class depends on it.
     */
    public EmptyRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
