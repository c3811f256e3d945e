package dk.velberel.bnet.holidayperiods.holidayperiods;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of the care-requirements list; the adapter binds its item with init.
 */
public abstract class CareRequirementsAbstract extends RecyclerView.ViewHolder {

    protected final Context context;

    public CareRequirementsAbstract(View itemView, Context context) {
        super(itemView);
        this.context = context;
    }

    public abstract void init(ICareRequirementsItem item);
}
