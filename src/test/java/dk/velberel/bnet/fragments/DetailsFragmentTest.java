/*
 * Opens DetailsFragment in a fresh BNetActivity with a FeedItem or subtype passed under the
 * argument "feeditem". The tests check header texts, collage pictures loaded from the server, meal
 * plan text, overview rows, the activity sub-view, and the attachment dialog with its download and
 * permission retry. Tests that fetch from the server call server.login before open.
 */
package dk.velberel.bnet.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.function.Supplier;

import dk.velberel.bnet.CoreJobsTest;
import dk.velberel.bnet.R;
import dk.velberel.bnet.StubServerRule;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.feed.model.ActivityFeedItem;
import dk.velberel.bnet.feed.model.FeedAttachment;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.model.MealPlanFeedItem;
import dk.velberel.bnet.feed.model.MediaItem;
import dk.velberel.bnet.feed.model.OverviewFeedItem;
import dk.velberel.bnet.feed.model.OverviewSubType;
import dk.velberel.bnet.feed.views.OverviewRowView;
import dk.velberel.bnet.feed.views.SubActivityView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailsFragmentTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private BNetActivity activity;

    /**
     * No login happens here; tests that load pictures or files log in first.
     */
    private DetailsFragment open(FeedItem item) {
        activity = Robolectric.buildActivity(BNetActivity.class).setup().get();
        DetailsFragment fragment = new DetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable("feeditem", item);
        fragment.setArguments(args);
        activity.switchFragment(fragment);
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /** The first non-null value, running the main looper (and its clock) until there is one. */
    private static <T> T await(Supplier<T> value) {
        java.util.concurrent.atomic.AtomicReference<T> got = new java.util.concurrent.atomic.AtomicReference<>();
        CoreJobsTest.await(() -> got.updateAndGet(old -> old != null ? old : value.get()) != null);
        return got.get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private ViewGroup container() {
        return activity.findViewById(R.id.fragment_details_container);
    }

    private static MediaItem picture(String url) {
        MediaItem item = new MediaItem();
        item.setImageUrl(url);
        return item;
    }

    @Test
    public void plainItemShowsHeaderAndPicturesFromServer() throws Exception {
        server.login("anna");
        FeedItem item = new FeedItem();
        item.Title = "Sommerfest";
        item.Text = "Vi ses fredag.";
        item.CreatedBy = "Stuen";
        item.mediaItems = new MediaItem[]{picture("https://api.backend.example/images/photo-1"),
                picture("https://api.daycare.example/attachment/att-photo-2")};
        open(item);

        assertEquals("Sommerfest", text(R.id.details_header_title));
        assertEquals("Vi ses fredag.", text(R.id.details_header_text));
        assertEquals("Stuen", text(R.id.details_header_second));
        ViewGroup collage = activity.findViewById(R.id.fragment_details_collage);
        NetworkImageView first = (NetworkImageView) collage.getChildAt(0);
        // The first picture is child 0 of the collage, and the second sits inside the group at
        // child 1.
        NetworkImageView second = (NetworkImageView) ((ViewGroup) collage.getChildAt(1)).getChildAt(0);
        // The cast drawable stays null until the image has loaded, which keeps the polling going.
        assertEquals(0xFF3478F8, await(() -> (BitmapDrawable) first.getDrawable()).getBitmap().getPixel(0, 0));
        assertEquals(0xFF5DB075, await(() -> (BitmapDrawable) second.getDrawable()).getBitmap().getPixel(0, 0));
        // With no attachments, both the gallery and the attachments link are hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.dialog_gallery_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.details_header_attachments).getVisibility());
    }

    @Test
    public void mealPlanShowsTheWeeksMealsInTheHeader() {
        MealPlanFeedItem plan = new MealPlanFeedItem();
        plan.Text = "Madplan";
        plan.Breakfast = new String[]{"Havregrød"};
        // Index 0 is Monday. A null entry, like Tuesday's lunch, is skipped, and a day with
        // nothing left, like Tuesday, gets no heading. Example: Monday gets breakfast and lunch,
        // Wednesday gets lunch only, and the all-null Dinner adds nothing.
        plan.Lunch = new String[]{"Fiskefrikadeller", null, "Suppe"};
        plan.Dinner = new String[7];
        open(plan);

        assertEquals("Madplan\n\nMandag\nMorgenmad: Havregrød\nFrokost: Fiskefrikadeller\n\nOnsdag\nFrokost: Suppe",
                text(R.id.details_header_text));
    }

    @Test
    public void overviewShowsRowsWithoutSecondHeader() {
        OverviewFeedItem overview = new OverviewFeedItem();
        overview.Title = "Dagens overblik";
        overview.CreatedBy = "Stuen";
        overview.DisplayName = "Emil";
        OverviewSubType sleep = new OverviewSubType();
        sleep.Title = "Søvn";
        sleep.Text = "12:00 - 13:30";
        OverviewSubType food = new OverviewSubType();
        food.Title = "Mad";
        food.Text = "Spiste godt";
        overview.Items = new OverviewSubType[]{sleep, food};
        open(overview);

        assertEquals(View.GONE, activity.findViewById(R.id.details_header_second).getVisibility());
        // One row per OverviewSubType; row 1 shows the second item with the display name and a
        // colon before its text.
        assertEquals(2, container().getChildCount());
        OverviewRowView row = (OverviewRowView) container().getChildAt(1);
        assertEquals("Mad", ((TextView) row.findViewById(R.id.overview_row_title)).getText().toString());
        assertEquals("Emil: Spiste godt", ((TextView) row.findViewById(R.id.overview_row_text)).getText().toString());
        // The first row gets a negative top margin.
        assertTrue(((LinearLayout.LayoutParams) container().getChildAt(0).getLayoutParams()).topMargin < 0);
    }

    @Test
    public void activityShowsItsSubActivity() {
        ActivityFeedItem trip = new ActivityFeedItem();
        trip.Title = "Skovtur";
        trip.StartDate = new Date();
        trip.Location = "Dyrehaven";
        trip.participantSpotsLeft = 3;
        trip.Replies = new String[]{"Sofie", "Emil"};
        open(trip);

        SubActivityView view = (SubActivityView) container().getChildAt(0);
        assertEquals("Sted: Dyrehaven", ((TextView) view.findViewById(R.id.sub_activity_location)).getText().toString());
        assertEquals("Ledige pladser: 3", ((TextView) view.findViewById(R.id.sub_activity_spots)).getText().toString());
        assertEquals("Tilmeldte: Sofie, Emil", ((TextView) view.findViewById(R.id.sub_activity_replies)).getText().toString());
    }

    private static FeedAttachment attachment(String id, String title, String fileName, String contentType) {
        FeedAttachment a = new FeedAttachment();
        a.Id = id;
        a.Title = title;
        a.FileName = fileName;
        a.ContentType = contentType;
        return a;
    }

    /** The file an ACTION_VIEW intent from the download shows. */
    private String nextViewedFile() throws Exception {
        // The download ends in an ACTION_VIEW intent, which is polled for until it is started.
        Intent intent = await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        String name = intent.getData().getLastPathSegment();
        // The result is "name:content", with the content read from attachments/name in the cache
        // directory.
        return name + ":" + new String(Files.readAllBytes(new File(activity.getCacheDir(), "attachments/" + name).toPath()), "UTF-8");
    }

    @Test
    public void attachmentLinkListsFilesAndDownloadsThePickedOne() throws Exception {
        server.login("anna");
        ActivityFeedItem trip = new ActivityFeedItem();
        trip.Title = "Skovtur";
        trip.Attachments = new FeedAttachment[]{attachment("att-photo-1", "Billede", "billede.png", "image/png"),
                attachment("att-menu", "Madplan", "madplan.txt", "text/plain"),
                attachment("att-letter", "Brev", "brev.txt", "text/plain")};
        DetailsFragment fragment = open(trip);
        // The image attachment appears as one view in the gallery, and the dialog lists only the
        // two non-image files.
        assertEquals(1, ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.dialog_gallery_container)).getChildAt(0)).getChildCount());

        activity.findViewById(R.id.details_header_attachments).performClick();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertArrayEquals(new CharSequence[]{"Madplan", "Brev"}, dialog.getItems());
        // Item 1 is the second non-image file, "Brev".
        dialog.clickOnItem(1);
        String letter = "brev.txt:Kære forældre\nTur i skoven fredag. Husk regntøj.\n";
        assertEquals(letter, nextViewedFile());

        // A permission result retries the same file, though a picture comes first in the attachments.
        String[] storage = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        // Request code 1 with result 0 means granted; it downloads the last picked file again
        // rather than the first attachment.
        fragment.onRequestPermissionsResult(1, storage, new int[]{0});
        assertEquals(letter, nextViewedFile());

        // A denial starts no download, and ends the retry: a later grant starts none either.
        activity.findViewById(R.id.details_header_attachments).performClick();
        // Item 0 is the first non-image file, "Madplan".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(nextViewedFile().startsWith("madplan.txt:"));
        // A denial (-1) followed by a grant: neither may start a download.
        fragment.onRequestPermissionsResult(1, storage, new int[]{-1});
        fragment.onRequestPermissionsResult(1, storage, new int[]{0});
        // One second of wall-clock time with the looper running gives a wrongly started download
        // the chance to appear before the null check.
        long end = System.currentTimeMillis() + 1000;
        CoreJobsTest.await(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
