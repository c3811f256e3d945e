/*
 * Shows a vacation period passed in the "item" extra: the child's name and its start and end
 * dates. The close button ends the screen with RESULT_OK; leaving with Back keeps the platform's
 * default RESULT_CANCELED.
 */
package dk.velberel.bnet.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;

import dk.velberel.bnet.R;
import dk.velberel.bnet.holidayperiods.vacationperiods.VacationPeriod;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;

/**
 * Shows the vacation period passed as the "item" extra: the child and its dates. Its button
 * returns to the list with RESULT_OK.
 */
public class VacationPeriodActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vacation_period);
        VacationPeriod period = (VacationPeriod) getIntent().getSerializableExtra("item");
        // The child is looked up in the logged-in profile; an unknown id shows an empty name. The
        // dates print with the month written out in full, in the device's default locale.
        Child child = Profile.getInstance().getChildById(period.ChildId);
        ((TextView) findViewById(R.id.vacation_period_child)).setText(child != null ? child.displayName : "");
        ((TextView) findViewById(R.id.vacation_period_dates)).setText(
                new SimpleDateFormat("d.MMMM yyyy").format(period.StartDate) + " - "
                        + new SimpleDateFormat("d.MMMM yyyy").format(period.EndDate));
        findViewById(R.id.vacation_period_close).setOnClickListener(v -> {
            setResult(Activity.RESULT_OK);
            finish();
        });
    }
}
