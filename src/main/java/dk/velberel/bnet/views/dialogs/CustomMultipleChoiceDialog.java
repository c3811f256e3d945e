/*
 * Shows a titled list of DialogItemModel rows in a plain Dialog with no window title. init and
 * setListViewListener only store values, and onCreate reads them when the dialog is first shown,
 * so both must be called before show(). Each row's text and colour come from its model.
 */
package dk.velberel.bnet.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import dk.velberel.bnet.R;

/**
 * A dialog with a title and a list of actions. The list adapter's items are the DialogItemModels,
 * so a click listener gets the chosen model through parent.getItemAtPosition(position).
 */
public class CustomMultipleChoiceDialog extends Dialog {

    /**
     * Starts empty, so a dialog shown without init lists no rows rather than failing.
     */
    private ArrayList<DialogItemModel> items = new ArrayList<>();
    private String title;
    private AdapterView.OnItemClickListener listViewListener;

    public CustomMultipleChoiceDialog(@NonNull Context context) {
        super(context);
    }

    public void init(ArrayList<DialogItemModel> items, String title) {
        this.items = items;
        this.title = title;
    }

    /**
     * Takes effect only if set before the first show, because onCreate attaches it.
     */
    public void setListViewListener(AdapterView.OnItemClickListener listener) {
        this.listViewListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window features requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_multiple_choice);

        TextView titleView = findViewById(R.id.dialog_custom_multiple_choice_title);
        titleView.setText(title);

        ListView listView = findViewById(R.id.dialog_custom_multiple_choice_list);
        listView.setAdapter(new ArrayAdapter<DialogItemModel>(getContext(), R.layout.dialog_custom_multiple_choice_item, items) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // The base adapter inflates the item layout and returns it as the row, so that
                // layout's root has to be a TextView.
                TextView row = (TextView) super.getView(position, convertView, parent);
                DialogItemModel item = getItem(position);
                // Replaces the toString text the base adapter would otherwise put there.
                row.setText(item.getName());
                // setTextColor takes a colour value, not a resource id, so the model must hold a
                // resolved colour.
                row.setTextColor(item.getColorResource());
                return row;
            }
        });
        listView.setOnItemClickListener(listViewListener);
    }
}
