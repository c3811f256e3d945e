/*
 * Inflates a two-line row with a bold title and the text in the less important colour. init can be
 * called again to rebind the same view to another registration.
 */
package dk.velberel.bnet.feed.views;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.feed.model.OverviewSubType;
import dk.velberel.bnet.utils.style.NBStyle;

/**
 * One row of a child's overview: the registration's title, then the child's name and its text.
 */
public class OverviewRowView extends LinearLayout {

    private final TextView title;
    private final TextView text;

    public OverviewRowView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_overview_row, this);
        title = findViewById(R.id.overview_row_title);
        text = findViewById(R.id.overview_row_text);
        NBStyle.textView(title, NBStyle.Weight.bold, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
        NBStyle.textView(text, NBStyle.Weight.regular, NBStyle.Size.text_normal, NBStyle.Color.text_less_important);
    }

    public void init(OverviewSubType subType, String displayName) {
        title.setText(subType.Title);
        // A null text becomes empty, so the concatenation below never shows the word null.
        String body = subType.Text != null ? subType.Text : "";
        // The prefix is added only when a name is given: name N and text 12:00 - 13:30 give N:
        // 12:00 - 13:30, while a null or empty name leaves just the text.
        text.setText(TextUtils.isEmpty(displayName) ? body : displayName + ": " + body);
    }
}
