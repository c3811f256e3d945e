/*
 * Robolectric tests for the app's core helpers: URL templates, translated texts, branding values,
 * alert dialogs and the round network image. A server rule runs for each test, and the network
 * tests fetch real replies from it. await drives the main looper until a condition holds, so
 * queued callbacks and batched image replies reach the code under test. The two image tests draw
 * the view into a 100x100 bitmap and check single pixels. This tests only the drawn result, not
 * view state.
 */
package dk.velberel.bnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.UrlHandler;
import dk.velberel.bnet.api.UrlHandler.FormatTypes;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.area.genericform.models.GenericModal;
import dk.velberel.bnet.reuseable.GenericText;
import dk.velberel.bnet.utils.Alert.AlertManager;
import dk.velberel.bnet.utils.style.Branding;
import dk.velberel.bnet.utils.style.NBStyle;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoreJobsTest {

    /**
     * Starts the server before each test and stops it after, so every test gets fresh server
     * state.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    /** Runs the main looper (and its clock: the image loader batches its replies) until the condition holds. */
    public static void await(BooleanSupplier done) {
        // Ten-second limit; a condition that never holds fails with "timed out" rather than
        // hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Advances the looper clock by 20 ms as well as running due tasks, which delayed
            // deliveries need before they can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                // Gives background threads real time to produce replies before the looper runs
                // again.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void requestPathTemplateIsFilledIntoUrl() {
        HashMap<FormatTypes, String> map = UrlHandler.getPlaceholderMap();
        map.put(FormatTypes.ChildObjectId, "101");
        map.put(FormatTypes.InstitutionObjectId, "11");
        // The test expects 101 after the users segment and 11 after attendanceWeeks, with the
        // fixed paging query kept.
        assertEquals("https://api.backend.example/users/101/schedule/attendanceWeeks/11?limit=52&skip=0",
                UrlHandler.getStringPath(UrlHandler.RequestPath.ATTENDANCE_OVERVIEW, map));
        // A null value leaves the placeholder text unchanged in the URL, as the expected string
        // shows.
        map.put(FormatTypes.FormId, null);
        assertEquals("https://api.backend.example/voucher/form/101/11/${FormId}",
                UrlHandler.RequestPath.GET_VOUCHER_FORM_WITH_ID.getFormattedUrl(map));
    }

    @Test
    public void genericTextGivesPlainTextOrFormattedTranslation() {
        // Only plain text, used as the argument whose text fills the format.
        GenericText code = new GenericText(null, null, "515");
        // With non-empty plain text, that text is returned and the key is ignored.
        assertEquals("Hej", new GenericText("fail_with_errorcode", null, "Hej").getText(context));
        // With empty plain text, the key resolves to the string resource formatted with each
        // argument's text, giving the message with 515 in it.
        assertEquals(String.format(context.getString(R.string.fail_with_errorcode), "515"),
                new GenericText("fail_with_errorcode", Collections.singletonList(code), "").getText(context));
        // The test expects null when the key matches no resource and there is no plain text.
        assertNull(new GenericText("no_such_key", null, null).getText(context));
    }

    @Test
    public void brandingGivesServerValuesOrDefaults() {
        Branding brand = new Gson().fromJson(
                "{\"customer_color_login_button\":\"112233\",\"customer_font_light\":\"no_such_font\"}", Branding.class);
        // The six hex digits are read as RGB with full alpha, so 112233 gives 0xFF112233.
        assertEquals(0xFF112233, brand.color(NBStyle.Color.login_button));
        // A field absent from the JSON falls back to the class default.
        assertEquals(Color.parseColor("#" + Branding.default_color_badge), brand.color(NBStyle.Color.badge));
        assertEquals(0x00FFFFFF, brand.color(NBStyle.Color.transparent));
        // An unknown font name falls back to Typeface.DEFAULT instead of failing.
        assertSame(Typeface.DEFAULT, brand.font(NBStyle.Weight.light, context));
        // With no server value, regular still resolves to a font other than the default.
        Typeface regular = brand.font(NBStyle.Weight.regular, context);
        assertNotNull(regular);
        assertNotSame(Typeface.DEFAULT, regular);
        assertEquals(16f, brand.size(NBStyle.Size.text_normal), 0f);
        assertTrue(brand.size(NBStyle.Size.text_very_small) < brand.size(NBStyle.Size.text_small));
    }

    @Test
    public void styleGuideComesFromServerIntoBranding() {
        AtomicReference<Branding> got = new AtomicReference<>();
        // Asks the running server for the style guide; the reply arrives through the listener.
        new VolleyFeedHandles(context).styleGuide(new NetworkListener<Branding>() {
            @Override
            public void acceptResponse(Branding data) {
                got.set(data);
            }

            @Override
            public void onError(String error, int statusCode) {
                // Any error reply fails the test at once, rather than leaving await to time out.
                throw new AssertionError(error + " " + statusCode);
            }
        });
        await(() -> got.get() != null);
        // The expected colour is read from the data the server serves, so the test follows that
        // data.
        JsonObject style = server.server().data("style").getAsJsonObject();
        assertEquals(Color.parseColor("#" + style.get("customer_color_login_button").getAsString()),
                got.get().color(NBStyle.Color.login_button));
        // A field the served style leaves out takes the default placeholder colour.
        assertEquals(Color.parseColor("#" + Branding.default_textfield_placeholder),
                got.get().color(NBStyle.Color.text_placeholder));
    }

    @Test
    public void alertManagerShowsItsTextsAndHandsBackTheChoice() {
        // A resumed activity, so dialogs can be shown in its window.
        Activity activity = Robolectric.setupActivity(Activity.class);
        AlertManager.showGenericFormPleaseCompleteAllRequiredFields(activity);
        ShadowAlertDialog shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(activity.getString(R.string.generic_form_submit_alert_missing_required_fields_title), shown.getTitle());
        assertEquals(activity.getString(R.string.generic_form_submit_alert_missing_required_fields_message), shown.getMessage());

        GenericModal.ModalAnswer yes = new GenericModal.ModalAnswer(new GenericText(null, null, "Ja"), GenericModal.GenericModalType.None, null);
        GenericModal.ModalAnswer no = new GenericModal.ModalAnswer(new GenericText(null, null, "Nej"), GenericModal.GenericModalType.NavigateBack, null);
        AtomicReference<Object> choice = new AtomicReference<>();
        AlertManager.showGenericModalPicker(activity,
                new GenericModal(null, new GenericText(null, null, "Sikker?"), java.util.Arrays.asList(yes, no)), choice::set);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The list shows each answer's text in order, so position 1 holds the second answer.
        assertEquals("Nej", picker.getListView().getAdapter().getItem(1));
        // Clicking position 1 must hand back the same model object, not a copy.
        shadowOf(picker).clickOnItem(1);
        assertSame(no, choice.get());
    }

    @Test
    public void roundImageShowsInitialsThenTheServerPicture() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RoundedNetworkImageView view = new RoundedNetworkImageView(activity);
        FrameLayout frame = new FrameLayout(activity);
        // Fixed 100x100 size, so the pixel positions below fall in known places.
        frame.addView(view, new FrameLayout.LayoutParams(100, 100));
        activity.setContentView(frame);
        view.setInitials("EH");
        view.setImageUrl(null, VolleySingleton.getInstance().getImageLoader());
        // Measure and layout run by hand, so the view has its size before drawn() draws it.
        frame.measure(100, 100);
        frame.layout(0, 0, 100, 100);
        // With no URL the initials are drawn; (50,4) lies near the top centre, inside the circle.
        assertEquals(NBStyle.Color.profile_initials_background.intValue(), drawn(view).getPixel(50, 4));

        view.setImageUrl("https://api.backend.example/images/photo-1", VolleySingleton.getInstance().getImageLoader());
        // Waits until that pixel turns into the loaded picture's colour, which needs the batched
        // image reply.
        await(() -> drawn(view).getPixel(50, 4) == 0xFF3478F8);
        // A corner pixel stays transparent outside the round clip.
        assertEquals(Color.TRANSPARENT, drawn(view).getPixel(1, 1));
    }

    @Test
    public void borderSitsOnTheImageOfAWideView() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RoundedNetworkImageView view = new RoundedNetworkImageView(activity);
        FrameLayout frame = new FrameLayout(activity);
        // Twice as wide as high, while drawn() captures only the left 100x100 of it.
        frame.addView(view, new FrameLayout.LayoutParams(200, 100));
        activity.setContentView(frame);
        view.setBorderWidth(4);
        view.setBorderColor(Color.RED);
        view.setImageUrl(null, VolleySingleton.getInstance().getImageLoader());
        frame.measure(200, 100);
        frame.layout(0, 0, 200, 100);
        // Red at (50,2) falls within the 4 px border at the top of the round image.
        assertEquals(Color.RED, drawn(view).getPixel(50, 2));

        view.setImageUrl("https://api.backend.example/images/photo-1", VolleySingleton.getInstance().getImageLoader());
        // A pixel inside the image turns to the picture's colour once it loads.
        await(() -> drawn(view).getPixel(30, 50) == 0xFF3478F8);
        // The border stays drawn after the picture replaces the initials.
        assertEquals(Color.RED, drawn(view).getPixel(50, 2));
    }

    private static Bitmap drawn(RoundedNetworkImageView view) {
        // Always 100x100, whatever the view's size.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
