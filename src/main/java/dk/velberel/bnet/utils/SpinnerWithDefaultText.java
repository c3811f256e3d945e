package dk.velberel.bnet.utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

/**
 * A Spinner that shows its prompt (in the layout set with setLayout, whose root is a TextView)
 * until an item is chosen, and that reports to its OnItemSelectedListener only the choices the
 * user makes in its popup, not the selection set by setAdapter or setSelection while binding.
 * Positions are those of the given adapter.
 */
public class SpinnerWithDefaultText extends Spinner {

    private int layoutRes = android.R.layout.simple_spinner_item;
    private CharSequence defaultText;
    private boolean showingDefault = true;
    /** Set when the user opens the popup; the next selection is then the user's choice. */
    private boolean userSelecting;
    private OnItemSelectedListener listener;
    private DefaultTextAdapter wrapper;

    private final OnItemSelectedListener forwarder = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (userSelecting && listener != null) {
                userSelecting = false;
                listener.onItemSelected(parent, view, position, id);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            if (listener != null) {
                listener.onNothingSelected(parent);
            }
        }
    };

    public SpinnerWithDefaultText(Context context) {
        super(context);
    }

    public SpinnerWithDefaultText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpinnerWithDefaultText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The layout the prompt is shown in; its root must be a TextView. */
    public void setLayout(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        showingDefault = true;
        userSelecting = false;
        wrapper = adapter == null ? null : new DefaultTextAdapter(adapter);
        super.setAdapter(wrapper);
    }

    @Override
    public void setPrompt(CharSequence prompt) {
        super.setPrompt(prompt);
        defaultText = prompt;
        refresh();
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener l) {
        listener = l;
        super.setOnItemSelectedListener(l == null ? null : forwarder);
    }

    @Override
    public boolean performClick() {
        userSelecting = true;
        return super.performClick();
    }

    @Override
    public void setSelection(int position) {
        boolean unchanged = position == getSelectedItemPosition();
        super.setSelection(position);
        showingDefault = false;
        refresh();
        // Choosing the item that is already selected (under the prompt) changes no selection,
        // so the spinner itself would not report it.
        if (unchanged && userSelecting && listener != null) {
            userSelecting = false;
            listener.onItemSelected(this, getSelectedView(), position, getItemIdAtPosition(position));
        }
    }

    private void refresh() {
        if (wrapper != null) {
            wrapper.notifyDataSetChanged();
        }
    }

    /** Shows the prompt as the closed spinner's view while nothing is chosen. */
    private class DefaultTextAdapter extends BaseAdapter {

        private final SpinnerAdapter inner;

        DefaultTextAdapter(SpinnerAdapter inner) {
            this.inner = inner;
            inner.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return inner.getCount();
        }

        @Override
        public Object getItem(int position) {
            return inner.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return inner.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (showingDefault && defaultText != null) {
                TextView view = (TextView) LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
                view.setText(defaultText);
                return view;
            }
            return inner.getView(position, null, parent);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return inner.getDropDownView(position, convertView, parent);
        }
    }
}
