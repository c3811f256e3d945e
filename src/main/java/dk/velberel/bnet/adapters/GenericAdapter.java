package dk.velberel.bnet.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A RecyclerView adapter over a list of items: the subclass makes the row holders and binds an
 * item to a holder. A null list shows no rows.
 */
public abstract class GenericAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final Context context;
    private final List<T> items;

    public GenericAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    /** Makes the holder of a new row. */
    public abstract RecyclerView.ViewHolder setViewHolder(ViewGroup parent, int viewType);

    /** Shows item in holder. */
    public abstract void onBindData(RecyclerView.ViewHolder holder, T item, int position);

    public T getItem(int position) {
        return items.get(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return setViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        onBindData(holder, getItem(position), position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
