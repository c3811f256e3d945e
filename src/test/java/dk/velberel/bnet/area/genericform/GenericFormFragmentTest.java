/*
 * Drives the server-driven form fragment inside BNetActivity under Robolectric. The tests both
 * seed and read back the server rule's JSON data ("forms" and "media"). Each test opens a form
 * with open, which switches to the fragment and waits until the form container has child views. It
 * then works the field views found by multipart key, submits through the top bar's right button,
 * and waits for the server's Submissions data through submitted. Pickers, alerts, navigation and
 * requests finish asynchronously, so dialogOf, idle, shown and await flush the main looper or poll
 * before each check. The form field is shared state: open and some tests reassign it, so
 * container, fields and submit always act on the latest form.
 */
package dk.velberel.bnet.area.genericform;

import static dk.velberel.bnet.CoreJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import dk.velberel.bnet.R;
import dk.velberel.bnet.StubServerRule;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.activities.MiniGalleryActivity;
import dk.velberel.bnet.api.image.MediaSource;
import dk.velberel.bnet.area.genericform.fragments.GenericFormFragment;
import dk.velberel.bnet.area.genericform.fragments.digitalsignature.DigitalSignatureFragment;
import dk.velberel.bnet.area.genericform.fragments.digitalsignature.DigitalSignaturePreview;
import dk.velberel.bnet.area.genericform.models.GenericFormField;
import dk.velberel.bnet.area.genericform.models.GenericFormFieldType;
import dk.velberel.bnet.area.genericform.views.base.FormElementView;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericIconValueModel;
import dk.velberel.bnet.fragments.settings.ContactInfoFragment;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.views.CustomAvatarView;

/** The server-driven form screen, in BNetActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GenericFormFragmentTest {

    /**
     * JUnit builds a new test object for each test method, so each test gets its own rule
     * instance; tests edit its data freely before opening a form.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Prefixed to every path that open and the unreadable-modal test pass, so those paths must
     * begin with a slash.
     */
    private static final String B = "https://api.backend.example";
    /**
     * Kept so tests can pause, stop, resume or recreate the activity; activity is reassigned from
     * it after a recreate.
     */
    private ActivityController<BNetActivity> controller;
    private BNetActivity activity;
    private GenericFormFragment form;

    @Before
    public void setUp() {
        // setup() drives the activity through create, start and resume, so fragments can be
        // switched in at once.
        controller = Robolectric.buildActivity(BNetActivity.class).setup();
        activity = controller.get();
    }

    /**
     * form is assigned before the switch so that container() polls the new fragment's view and not
     * the previous one. The method returns only once the container holds at least one child, which
     * means the form definition has loaded and been turned into views.
     */
    private GenericFormFragment open(GenericFormFragment fragment) {
        form = fragment;
        activity.switchFragment(fragment);
        await(() -> container() != null && container().getChildCount() > 0);
        return fragment;
    }

    /**
     * Model is an inner class, so a throwaway fragment serves only as its enclosing instance. A
     * null update path stays null instead of being prefixed. "Gemt" is the text the submit test
     * later waits for as the success toast.
     */
    private GenericFormFragment open(String get, String submit, String update) {
        return open(GenericFormFragment.newInstance(new GenericFormFragment().new Model(B + get, B + submit,
                update == null ? null : B + update, MediaSource.GenericForm, null, false, "Gemt")));
    }

    private ViewGroup container() {
        // Yields null while the fragment has no view yet, so the await in open can poll from the
        // moment of switching without a NullPointerException.
        return form.getView() == null ? null : form.getView().findViewById(R.id.form_container);
    }

    /** The views of the fields with this multipart key, in form order. */
    private List<FormElementView> fields(String key) {
        // Only children that are FormElementViews backed by a GenericFormField count, so avatar
        // views are skipped. One key can match several views: after two picks, "photos" yields the
        // picker plus one view per picture.
        List<FormElementView> found = new ArrayList<>();
        for (int i = 0; i < container().getChildCount(); i++) {
            View v = container().getChildAt(i);
            if (v instanceof FormElementView && ((FormElementView) v).getModel().getAssociatedDataModel() instanceof GenericFormField
                    && key.equals(((GenericFormField) ((FormElementView) v).getModel().getAssociatedDataModel()).getMultiPartKey())) {
                found.add((FormElementView) v);
            }
        }
        return found;
    }

    private View field(String key) {
        // Throws IndexOutOfBoundsException when no view has the key, which fails the test at the
        // lookup.
        return fields(key).get(0);
    }

    private void submit() {
        // Submitting is done only by clicking the top bar's right button, the same control whose
        // visibility several tests check.
        form.getView().findViewById(R.id.menu_topbar_right).performClick();
    }

    private JsonObject forms() {
        // Tests change what the server sends by editing this object before open, and read stored
        // submissions, pending entries and values back from it.
        return server.server().data("forms").getAsJsonObject();
    }

    /** The accepted submit number count of the form for the object (child or user), waiting for it. */
    private JsonObject submitted(String id, String object, int count) {
        // all is read once, so the wait relies on new ids and entries appearing inside that same
        // object.
        JsonObject all = forms().getAsJsonObject("Submissions");
        // Waits until at least count submissions exist for the form and object; count is 1-based,
        // so count 2 returns the entry at index 1.
        await(() -> all.has(id) && all.getAsJsonObject(id).has(object) && all.getAsJsonObject(id).getAsJsonArray(object).size() >= count);
        return all.getAsJsonObject(id).getAsJsonArray(object).get(count - 1).getAsJsonObject();
    }

    private Dialog dialogOf(String tag) {
        // Dialog fragments are added by tag after the click's work has run, so the tag is polled
        // instead of being read once.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        // requireDialog throws when the fragment has no dialog, which makes a missing picker fail
        // loudly.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).requireDialog();
    }

    private void idle() {
        // Runs every task queued on the main looper, such as posted dismissals, results and
        // fragment transactions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void formShowsEveryFieldType() {
        open("/users/101/genericindexcard", "/users/genericindexcard", null);
        Set<GenericFormFieldType> built = EnumSet.noneOf(GenericFormFieldType.class);
        for (int i = 0; i < container().getChildCount(); i++) {
            View v = container().getChildAt(i);
            // The avatar is not a FormElementView, so it is mapped to ShowAvatar by view class.
            // Any other child is cast, and a non-form child would fail the cast.
            if (v instanceof CustomAvatarView) built.add(GenericFormFieldType.ShowAvatar);
            else built.add(((GenericFormField) ((FormElementView) v).getModel().getAssociatedDataModel()).getFieldType());
        }
        Set<GenericFormFieldType> expected = EnumSet.allOf(GenericFormFieldType.class);
        expected.remove(GenericFormFieldType.Unknown);
        assertEquals(expected, built);
        // The accept button must be shown on a freshly loaded form.
        assertEquals(View.VISIBLE, form.getView().findViewById(R.id.menu_topbar_right).getVisibility());
    }

    @Test
    public void filledFieldsAreSubmittedUnderTheirKeys() {
        // Fills subject, date, concerns and may_contact, then checks the exact strings the server
        // stored for each.
        open("/generalfeedback/generalfeedbackpool/5/9", "/generalfeedback/savegeneralfeedbackpool", null);
        ((EditText) field("subject").findViewById(R.id.edittext_form_input)).setText("Madpakker");
        field("date").performClick();
        Dialog date = dialogOf("FormViewDatePicker");
        ((DatePicker) date.findViewById(R.id.form_picker_datetime_date)).updateDate(2024, 4, 17);
        date.findViewById(R.id.form_picker_datetime_button_done).performClick();
        field("concerns").performClick();
        Dialog picker = dialogOf("form_view_multiple_picker");
        ListView list = picker.findViewById(R.id.form_picker_string_list);
        // Rows 0 and 2 are selected, and the stored value "child,other" shows multiple choices are
        // joined by commas in row order.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 2, 2);
        picker.findViewById(R.id.form_picker_string_button_done).performClick();
        ((Switch) field("may_contact").findViewById(R.id.switch_form_toggle)).setChecked(true);
        submit();

        // Feedback for object "5" is stored under the form id "feedback", which is also sent as
        // the FormId value.
        JsonObject values = submitted("feedback", "5", 1).getAsJsonObject("Values");
        assertEquals("Madpakker", values.get("subject").getAsString());
        assertEquals("2024-05-17T00:00:00", values.get("date").getAsString());
        assertEquals("child,other", values.get("concerns").getAsString());
        assertEquals("true", values.get("may_contact").getAsString());
        assertEquals("feedback", values.get("FormId").getAsString());
        await(() -> "Gemt".equals(ShadowToast.getTextOfLatestToast())); // the server stores before it replies
        // The progress overlay must be hidden again once the submit has finished.
        assertEquals(View.GONE, activity.findViewById(R.id.bnet_progress_overlay).getVisibility());
    }

    /** Opens the time field's picker, lets it act and presses Done; gives the field's value. */
    private String pickTime(java.util.function.Consumer<Dialog> act) {
        // Flushes work left by an earlier picker before clicking again, so that dialogOf finds the
        // new dialog.
        idle();
        field("time").performClick();
        Dialog picker = dialogOf("FormViewDatePicker");
        act.accept(picker);
        picker.findViewById(R.id.form_picker_datetime_button_done).performClick();
        // Reads the model's value after Done, so it reflects what the picker committed.
        return ((FormElementView) field("time")).getModel().getInputValue();
    }

    /**
     * The min and max are written into the Metadata JSON string of the field at index 6 of the
     * feedback form's Fields before the form loads.
     */
    @Test
    public void dateTimePickerBoundsTheTimeOnTheBoundsDaysAndKeepsTheChosenTime() {
        // The minimum's time of day (16:00) is later than the maximum's (00:00).
        forms().getAsJsonObject("Forms").getAsJsonObject("feedback").getAsJsonArray("Fields").get(6).getAsJsonObject()
                .addProperty("Metadata", "{\"Type\": \"DateTime\", \"DateMin\": \"2024-05-17T16:00:00\", \"DateMax\": \"2024-05-20T00:00:00\"}");
        open("/generalfeedback/generalfeedbackpool/5/9", "/generalfeedback/savegeneralfeedbackpool", null);
        // Done untouched: now, kept within the bounds.
        String untouched = pickTime(picker -> { });
        // Both bounds share the ISO format, so string order equals time order and compareTo checks
        // the range. The untouched value is the failure message.
        assertTrue(untouched, untouched.compareTo("2024-05-17T16:00:00") >= 0 && untouched.compareTo("2024-05-20T00:00:00") <= 0);
        // A day between the bounds takes any time, also across a trip to the background.
        assertEquals("2024-05-18T12:00:00", pickTime(picker -> {
            ((DatePicker) picker.findViewById(R.id.form_picker_datetime_date)).updateDate(2024, 4, 18);
            TimePicker time = picker.findViewById(R.id.form_picker_datetime_time);
            time.setHour(12);
            time.setMinute(0);
            // The lifecycle round trip runs while the picker is still open, so the chosen date and
            // time must survive it before Done is pressed.
            controller.pause().stop().start().resume();
        }));
        // Reopened, the picker shows the selected date; rotated, the dialog and form close.
        assertEquals("2024-05-18T12:00:00", pickTime(picker -> { }));
        field("time").performClick();
        dialogOf("FormViewDatePicker");
        // recreate builds a new activity instance, so activity is refreshed before shown() reads
        // its fragment manager.
        controller.recreate();
        activity = controller.get();
        assertFalse(shown() instanceof GenericFormFragment);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("FormViewDatePicker"));
    }

    @Test
    public void emptyRequiredFieldShowsAlertAndSendsNothing() {
        // Nothing is filled in, so the required fields are empty.
        open("/generalfeedback/generalfeedbackpool/5/9", "/generalfeedback/savegeneralfeedbackpool", null);
        submit();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.generic_form_submit_alert_missing_required_fields_message),
                shadowOf(alert).getMessage().toString());
        // Flushes posted work so that a request, if one were sent, would have reached the server
        // before the check.
        idle();
        assertFalse(forms().getAsJsonObject("Submissions").has("feedback"));
        // After the refusal the accept button stays available for another try.
        assertEquals(View.VISIBLE, form.getView().findViewById(R.id.menu_topbar_right).getVisibility());
    }

    /** Opens the termination form, submits it and picks the modal answer at the index. */
    private GenericFormFragment answerModal(int answer) {
        GenericFormFragment fragment = open("/termination/terminationPoll/5/9", "/termination/saveterminationpoll", null);
        // Snapshot of the latest alert so the await below can detect the modal by identity,
        // whatever it says.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        submit();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        // Picks the modal's list item at answer; the tests use indexes 0 to 3.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(answer);
        idle();
        return fragment;
    }

    @Test
    public void reply251ShowsModalWhoseAnswersAct() {
        // Answer 0 records a submission and keeps the form resumed.
        GenericFormFragment requested = answerModal(0);
        submitted("termination", "5", 1);
        assertTrue(requested.isResumed());
        submitsAgain();

        // Answer 1 records a second submission and removes the form.
        GenericFormFragment closedAfterRequest = answerModal(1);
        submitted("termination", "5", 2);
        await(() -> !closedAfterRequest.isAdded());

        // Answer 2 removes the form and leaves a Pending entry for termination.
        GenericFormFragment navigatedBack = answerModal(2);
        await(() -> !navigatedBack.isAdded());
        assertTrue(forms().getAsJsonObject("Pending").has("termination"));

        // The final count of 2 shows only answers 0 and 1 recorded a submission. The bare submits
        // in submitsAgain and answers 2 and 3 added none.
        GenericFormFragment none = answerModal(3);
        assertTrue(none.isResumed());
        submitsAgain();
        assertEquals(2, forms().getAsJsonObject("Submissions").getAsJsonObject("termination").getAsJsonArray("5").size());
    }

    @Test
    public void unreadableModalShowsOneErrorAndAFormThatDidNotLoadStillSubmits() {
        // Replaces the modal definition the server sends with a string that cannot be read as one.
        forms().getAsJsonObject("Forms").getAsJsonObject("termination").addProperty("Modal", "Ugyldig");
        open("/termination/terminationPoll/5/9", "/termination/saveterminationpoll", null);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        submit();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        idle();
        // A single alert appears, and its message must contain "914".
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("914"));

        // The second half opens a form whose paths do not exist and that has no success message.
        form = GenericFormFragment.newInstance(new GenericFormFragment().new Model(B + "/no/such/form", B + "/no/such/submit",
                null, MediaSource.GenericForm, null, false, null));
        activity.switchFragment(form);
        await(() -> activity.getString(R.string.general_error).equals(ShadowToast.getTextOfLatestToast()));
        // Counting toasts lets the wait detect any new toast after submit, since its text is not
        // checked.
        int toasts = ShadowToast.shownToastCount();
        submit();
        await(() -> ShadowToast.shownToastCount() > toasts);
    }

    /** After a modal answer that keeps the form open, the accept button is back and submits again (another 251). */
    private void submitsAgain() {
        // The accept button must be visible again once a modal answer keeps the form open.
        assertEquals(View.VISIBLE, form.getView().findViewById(R.id.menu_topbar_right).getVisibility());
        // Another submit must bring up a new modal, detected by identity as in answerModal.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        submit();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
    }

    @Test
    public void pickerChangeOnResubmitFieldUpdatesForm() {
        // Only this test passes an update path, which makes a picker change send the form for an
        // update.
        open("/generalfeedback/generalfeedbackpool/5/9", "/generalfeedback/savegeneralfeedbackpool",
                "/generalfeedback/updategeneralfeedbackpool");
        // complaint_text is absent until the category changes.
        assertTrue(fields("complaint_text").isEmpty());
        field("category").performClick();
        Dialog picker = dialogOf("form_view_multiple_picker");
        ((ListView) picker.findViewById(R.id.form_picker_string_list)).performItemClick(null, 1, 1);
        picker.findViewById(R.id.form_picker_string_button_done).performClick();
        // Choosing category row 1 makes the updated form contain complaint_text, which is polled
        // because the update is asynchronous.
        await(() -> !fields("complaint_text").isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.bnet_progress_overlay).getVisibility());
    }

    @Test
    public void failedUpdateHidesProgress() {
        // An update path that does not exist makes the update request fail.
        open("/generalfeedback/generalfeedbackpool/5/9", "/generalfeedback/savegeneralfeedbackpool", "/no/such/update");
        field("category").performClick();
        Dialog picker = dialogOf("form_view_multiple_picker");
        ((ListView) picker.findViewById(R.id.form_picker_string_list)).performItemClick(null, 1, 1);
        picker.findViewById(R.id.form_picker_string_button_done).performClick();
        await(() -> activity.getString(R.string.general_error).equals(ShadowToast.getTextOfLatestToast()));
        // The overlay shown for the update must be hidden again even on failure.
        assertEquals(View.GONE, activity.findViewById(R.id.bnet_progress_overlay).getVisibility());
    }

    private Uri pictureFile(String name) throws Exception {
        // Writes a real 8x8 PNG into the cache directory so that thumbnails and the gallery can
        // decode an actual bitmap.
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private void pick(String key, Uri picture) {
        field(key).performClick();
        // The field must ask for content with ACTION_GET_CONTENT, started for a result.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        // Hands the picked Uri back as if the chooser returned it, then idles so the form handles
        // the result.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picture));
        idle();
    }

    /** Whether the image view shows a picture (an emptied one keeps a drawable without bitmap). */
    private static boolean shows(NetworkImageView image) {
        // Checks for a bitmap and not only a drawable, because an emptied view still holds a
        // drawable.
        return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null;
    }

    private void chooseImageAction(CustomGenericIconValueModel<?> picture, int row) {
        for (FormElementView v : fields("photos")) {
            // Matches the view by model identity, since both picture views share the "photos" key.
            if (v.getModel() == picture) v.performClick();
        }
        // In the action dialog, row 0 opens the gallery and row 1 deletes, as the test below uses
        // them.
        ListView actions = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_multiple_choice_list);
        actions.performItemClick(null, row, row);
    }

    @Test
    public void picturesAreAddedViewedAndDeleted() throws Exception {
        // Storage permission is granted so the picture flow runs without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open("/users/5/genericindexcard", "/users/genericindexcard", null);
        pick("photos", pictureFile("a.png"));
        pick("photos", pictureFile("b.png"));
        List<CustomGenericIconValueModel<?>> pictures = new ArrayList<>();
        for (FormElementView v : fields("photos")) {
            if (v.getModel() instanceof CustomGenericIconValueModel) pictures.add((CustomGenericIconValueModel<?>) v.getModel());
        }
        // Two picks must give two picture views beside the picker.
        assertEquals(2, pictures.size());
        NetworkImageView thumbnail = fields("photos").stream().filter(v -> v.getModel() == pictures.get(0))
                .findFirst().get().findViewById(R.id.imageview_custom_image_title_image);
        await(() -> shows(thumbnail));

        chooseImageAction(pictures.get(0), 0);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(MiniGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery opens at index 0, the first picture.
        assertEquals(0, gallery.getIntExtra("index", -1));
        // Robolectric records the intent but does not start the activity, so the gallery is built
        // from the captured intent.
        NetworkImageView full = Robolectric.buildActivity(MiniGalleryActivity.class, gallery).setup().get()
                .findViewById(R.id.mini_gallery_image);
        idle();
        await(() -> shows(full));

        chooseImageAction(pictures.get(0), 1);
        // Confirms the deletion with the positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, fields("photos").stream().filter(v -> v.getModel() instanceof CustomGenericIconValueModel).count());
        submit();
        JsonObject files = submitted("indexcard", "5", 1).getAsJsonObject("Files");
        // The remaining picture is sent as photos0 and photos1 is absent, so file keys number the
        // pictures left at submit time.
        assertTrue(files.toString(), files.has("photos0") && !files.has("photos1"));
    }

    @Test
    public void unchangedStoredPhotoIsKeptOnSubmit() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open("/users/5/genericindexcard", "/users/genericindexcard", null);
        pick("photo", pictureFile("p.png"));
        submit();
        String photo = submitted("indexcard", "5", 1).getAsJsonObject("Values").get("photo").getAsString();
        // deepCopy freezes the media record as it was after the first submit, so a later in-place
        // change would show up in the comparison.
        JsonObject file = server.server().data("media").getAsJsonObject().getAsJsonObject("files").get(photo).deepCopy().getAsJsonObject();
        open("/users/5/genericindexcard", "/users/genericindexcard", null);
        // The reopened form is submitted without touching the stored photo.
        submit();
        submitted("indexcard", "5", 2);
        assertEquals(photo, forms().getAsJsonObject("Values").getAsJsonObject("indexcard").getAsJsonObject("5").get("photo").getAsString());
        // The stored photo id and its media record must both be unchanged by the second submit.
        assertEquals(file, server.server().data("media").getAsJsonObject().getAsJsonObject("files").get(photo));
    }

    private void sign(DigitalSignatureFragment pad) {
        // The drawing surface is the first child of the pad container.
        View surface = ((ViewGroup) pad.getView().findViewById(R.id.digital_signature_pad_container)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // Down, move and up events draw a stroke, so the pad holds a signature before Accept is
        // pressed.
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 60, 40, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 90, 20, 0));
        pad.getView().findViewById(R.id.digital_signature_accept).performClick();
        idle();
    }

    private Fragment shown() {
        idle();
        // Pending fragment transactions are committed first, so the fragment in the main container
        // is current.
        return activity.getSupportFragmentManager().findFragmentById(R.id.bnet_fragment_container);
    }

    @Test
    public void signatureFieldIsSignedAndUploaded() {
        open("/users/5/genericindexcard", "/users/genericindexcard", null);
        field("signature").performClick();
        sign((DigitalSignatureFragment) shown());
        // After signing, the field's model is replaced by an icon-value model holding the picture.
        assertTrue(((FormElementView) field("signature")).getModel() instanceof CustomGenericIconValueModel);
        submit();
        // The signature is uploaded as a PNG file under the field's key.
        assertEquals("image/png", submitted("indexcard", "5", 1).getAsJsonObject("Files")
                .getAsJsonObject("signature").get("ContentType").getAsString());
    }

    @Test
    public void contractIsSignedDigitallyAndFormSubmitted() {
        open("/users/5/genericindexcard", "/users/genericindexcard", null);
        View contract = null;
        for (int i = 0; i < container().getChildCount(); i++) {
            // Keeps the last InputContract view. The associated model is cast without a check, so
            // every form element here must be backed by a GenericFormField.
            View v = container().getChildAt(i);
            if (v instanceof FormElementView && ((GenericFormField) ((FormElementView) v).getModel().getAssociatedDataModel())
                    .getFieldType() == GenericFormFieldType.InputContract) contract = v;
        }
        contract.performClick();
        DigitalSignaturePreview preview = (DigitalSignaturePreview) shown();
        ViewGroup pages = preview.getView().findViewById(R.id.digital_signature_preview_pages);
        // The preview's pages load asynchronously, so signing waits until at least one page
        // exists.
        await(() -> pages.getChildCount() > 0);
        preview.getView().findViewById(R.id.digital_signature_preview_sign).performClick();
        sign((DigitalSignatureFragment) shown());
        // No submit() call is made: accepting the contract signature submits the form by itself.
        JsonObject files = submitted("indexcard", "5", 1).getAsJsonObject("Files");
        assertTrue(files.toString(), files.has("contract_signature"));
        // The form is removed after the contract is submitted.
        await(() -> !form.isAdded());
    }

    @Test
    public void fileFieldIsDownloadedAndOpened() throws Exception {
        open("/users/5/genericindexcard", "/users/genericindexcard", null);
        field("guide").performClick();
        // Opening happens after a download, so the started activity is polled for.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file is shared through the app's FileProvider authority, not as a raw file Uri.
        assertEquals("dk.velberel.bnet.essence.provider", view.getData().getAuthority());
        assertTrue(view.getData().getPath().endsWith("Vejledning.pdf"));
        File saved = new File(activity.getCacheDir(), "attachments/Vejledning.pdf");
        // The download is saved under attachments in the cache directory, and its bytes start with
        // the PDF header.
        assertTrue(new String(java.nio.file.Files.readAllBytes(saved.toPath())).startsWith("%PDF"));
    }

    @Test
    public void contactInfoFormIsOpenedEditedAndStored() {
        openContactInfo(7);
        EditText email = field("email").findViewById(R.id.edittext_form_input);
        // User 7's email is prefilled from stored values.
        assertEquals("anna@example.dk", email.getText().toString());
        email.setText("anna@hansen.dk");
        submit();
        assertEquals("anna@hansen.dk", submitted("contactInfo", "7", 1).getAsJsonObject("Values").get("email").getAsString());

        openContactInfo(8);
        EditText name = field("name").findViewById(R.id.edittext_form_input);
        // User 8 has no stored name, so the field starts empty.
        assertEquals("", name.getText().toString());
        name.setText("Bo Jensen");
        submit();
        assertEquals("Bo Jensen", submitted("contactInfo", "8", 1).getAsJsonObject("Values").get("name").getAsString());

        openContactInfo(7);
        // Reopening user 7 shows the email saved by the first submit, so the form reads back what
        // was stored.
        assertEquals("anna@hansen.dk", ((EditText) field("email").findViewById(R.id.edittext_form_input)).getText().toString());
    }

    /** The contact info form of the user with this id, as that user opens it. */
    private void openContactInfo(int userId) {
        Profile profile = new Profile();
        profile.id = userId;
        // The self profile is set before the fragment is created and opened.
        Profile.setSelf(profile);
        open(ContactInfoFragment.newInstance("Gemt"));
    }

    // region form element views

    /** A confirmed picker choice outlives a cancelled later edit, and the picker closes on rotation; multi-line fields wrap; a number field takes digits and its insert characters only. */
    @Test
    public void fieldViewsKeepConfirmedChoiceAndInputRules() {
        open("/generalfeedback/generalfeedbackpool/5/9", "/generalfeedback/savegeneralfeedbackpool", null);
        // Row 0 is confirmed with Done, then row 1 is chosen but cancelled; only the confirmed
        // choice may remain.
        for (int row = 0; row < 2; row++) {
            field("concerns").performClick();
            Dialog picker = dialogOf("form_view_multiple_picker");
            ((ListView) picker.findViewById(R.id.form_picker_string_list)).performItemClick(null, row, row);
            picker.findViewById(row == 0 ? R.id.form_picker_string_button_done : R.id.form_picker_string_button_cancel).performClick();
            idle();
        }
        // The placeholder shows only row 0's label.
        assertEquals("Barnet", ((TextView) field("concerns").findViewById(R.id.textview_picker_placeholder)).getText().toString());
        EditText description = field("description").findViewById(R.id.edittext_form_input);
        assertTrue(description.getMaxLines() > 1);
        // The multi-line field stays in the text input class.
        assertEquals(InputType.TYPE_CLASS_TEXT, description.getInputType() & InputType.TYPE_MASK_CLASS);
        EditText code = field("country_code").findViewById(R.id.edittext_form_input);
        // Typing through an InputConnection goes through the field's input filtering, unlike
        // setText.
        InputConnection keyboard = code.onCreateInputConnection(new EditorInfo());
        for (String typed : new String[]{"n", "+", "4", "5"}) keyboard.commitText(typed, 1);
        // The letter is dropped while "+" and the digits are kept, giving "+45".
        assertEquals("+45", code.getText().toString());
        field("concerns").performClick();
        dialogOf("form_view_multiple_picker");
        // The picker is left open when the activity is recreated, and it must not be restored
        // afterwards.
        controller.recreate();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("form_view_multiple_picker"));
    }

    // endregion
}
