/*
 * Inflates four text lines and styles them alike. initData fills each line through show, which
 * hides a line whenever its value is null. Time, location and replies become null when their data
 * is missing. The spots line is always shown, even when zero spots are left.
 */
package dk.velberel.bnet.feed.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import dk.velberel.bnet.R;
import dk.velberel.bnet.feed.model.ActivityFeedItem;
import dk.velberel.bnet.utils.style.NBStyle;

/**
 * The facts of an activity: its time, place, free spots and who is signed up. Lines without data
 * are hidden.
 */
public class SubActivityView extends LinearLayout {

    private final TextView time;
    private final TextView location;
    private final TextView spots;
    private final TextView replies;

    public SubActivityView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_sub_activity, this);
        time = findViewById(R.id.sub_activity_time);
        location = findViewById(R.id.sub_activity_location);
        spots = findViewById(R.id.sub_activity_spots);
        replies = findViewById(R.id.sub_activity_replies);
        for (TextView view : new TextView[]{time, location, spots, replies}) {
            NBStyle.textView(view, NBStyle.Weight.regular, NBStyle.Size.text_normal, NBStyle.Color.text_on_light_background);
        }
    }

    public void initData(ActivityFeedItem item) {
        Context context = getContext();
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        // Time is shown only when there is a start date. A missing end date is passed as an empty
        // string, so the format string still receives both arguments.
        show(time, item.StartDate == null ? null : context.getString(R.string.sub_activity_time,
                format.format(item.StartDate), item.EndDate == null ? "" : format.format(item.EndDate)));
        show(location, TextUtils.isEmpty(item.Location) ? null : context.getString(R.string.sub_activity_location, item.Location));
        show(spots, context.getString(R.string.sub_activity_spots_left, item.participantSpotsLeft));
        // Names are joined with a comma and a space, so {A, B} gives A, B. A null or empty array
        // hides the line.
        show(replies, item.Replies == null || item.Replies.length == 0 ? null
                : context.getString(R.string.sub_activity_replies, TextUtils.join(", ", item.Replies)));
    }

    /**
     * The text is set even when null, which clears any value left from an earlier bind.
     */
    private static void show(TextView view, String value) {
        view.setText(value);
        view.setVisibility(value == null ? View.GONE : View.VISIBLE);
    }
}
