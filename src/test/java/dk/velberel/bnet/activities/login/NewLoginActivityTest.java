/*
 * Drives the login screen under Robolectric against the stub server that StubServerRule starts
 * fresh for each test, covering password, second-factor code, forgotten password, NemIdActivity,
 * fingerprint and branding paths. Each test types into the real views and clicks the real buttons,
 * then polls with await until the asynchronous reply shows up as a toast, a dialog or a started
 * activity. The helpers share the activity field a and its default preferences; a is rebuilt
 * mid-test where a fresh screen is needed, while prefs keeps pointing at the same app-wide
 * preferences. Server-side effects are read back from the stub server's live users data.
 */
package dk.velberel.bnet.activities.login;

import static dk.velberel.bnet.CoreJobsTest.await;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.graphics.drawable.ColorDrawable;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.*;
import androidx.appcompat.app.AlertDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import dk.velberel.bnet.R;
import dk.velberel.bnet.StubServerRule;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.PrefUtils;
import dk.velberel.bnet.utils.style.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class NewLoginActivityTest {
    @Rule public StubServerRule server = new StubServerRule();
    private NewLoginActivity a;
    private SharedPreferences prefs;

    @Before
    public void open() {
        // setup() drives the activity through create, start and resume, so its views exist and
        // their listeners are attached before a test clicks them.
        a = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        prefs = PreferenceManager.getDefaultSharedPreferences(a);
        // Each test starts with no usable reader, so a successful login goes on without the
        // biometric dialog that the fingerprint test answers; that test turns the reader on
        // itself.
        fingerprintReader(false);
    }

    /**
     * Sets what the activity's BiometricManager reports, through Robolectric's shadow of that
     * system service.
     */
    private void fingerprintReader(boolean present) {
        ((ShadowBiometricManager) Shadow.extract(a.getSystemService(BiometricManager.class))).setCanAuthenticate(present);
    }

    /**
     * Fills both fields and taps the login button; the request goes out asynchronously, so callers
     * must await its outcome.
     */
    private void login(String username, String password) {
        ((EditText) a.findViewById(R.id.edittext_login_username)).setText(username);
        ((EditText) a.findViewById(R.id.edittext_login_password)).setText(password);
        a.findViewById(R.id.textview_login_login_button).performClick();
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so each call sees a
     * different one; a later assertFalse(startedMain()) therefore checks only intents not yet
     * read.
     */
    private boolean startedMain() {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next != null && new ComponentName(a, BNetActivity.class).equals(next.getComponent());
    }

    /**
     * viewId 0 accepts any showing dialog; otherwise the dialog must also contain that view, which
     * tells apart dialogs that replace each other in sequence.
     */
    private static AlertDialog dialog(int viewId) throws InterruptedException {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && (viewId == 0 || ShadowDialog.getLatestDialog().findViewById(viewId) != null));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Idling the main looper runs the work the click posted, so the dialog's outcome has begun
     * before the caller continues.
     */
    private static void answer(AlertDialog d, int button) {
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the server's live data, so changes made by requests during the test are visible; an
     * unknown name fails the test.
     */
    private JsonObject user(String name) {
        for (var u : server.server().data("users").getAsJsonObject().getAsJsonArray("users")) {
            if (name.equals(u.getAsJsonObject().get("username").getAsString())) return u.getAsJsonObject();
        }
        throw new AssertionError(name);
    }

    /**
     * On timeout the bare await error is replaced by one carrying the latest toast text, showing
     * what the screen said instead.
     */
    private void waitForToast(int text) throws InterruptedException {
        try { await(() -> a.getString(text).equals(ShadowToast.getTextOfLatestToast())); } catch (AssertionError e) { throw new AssertionError("toast: " + ShadowToast.getTextOfLatestToast()); }
    }

    @Test
    public void rightPasswordLandsInMainWithProfile() throws Exception {
        // A successful login must fill Profile, remember the username and store the user's first
        // instance id from the seed data.
        login("anna", "anna123");
        await(this::startedMain);
        assertEquals(2, Profile.getInstance().childList.size());
        assertEquals("anna", PrefUtils.getFromPrefs(a, "last_authenticated_username", null));
        assertEquals(prefs.getString("instanceguid", null), user("anna").getAsJsonArray("instances").get(0).getAsString());
    }

    @Test
    public void wrongPasswordShowsErrorAndStays() throws Exception {
        login("anna", "wrong");
        waitForToast(R.string.login_error_wrong_credentials);
        assertFalse(startedMain());
        // The same screen must still accept a login after a failure; this seed user is answered
        // with the closed-app-access message, with the solution name filled in, instead of the
        // main screen.
        login("dorte", "dorte123");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(a.getString(R.string.login_error_closed_app_access, a.getString(R.string.solution_name)),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(startedMain());
    }

    @Test
    public void emptyFieldDoesNotSend() {
        // An empty password is rejected before any request, so the progress bar never becomes
        // visible.
        login("anna", "");
        assertEquals(View.GONE, a.findViewById(R.id.progressbar_login).getVisibility());
    }

    @Test
    public void secondFactorCodeLogsIn() throws Exception {
        // This user is asked for a code: first a wrong one, then a second full login answered with
        // the code stored in the seed data.
        login("clara", "clara123");
        AlertDialog d = dialog(R.id.dialog_input_first);
        ((EditText) d.findViewById(R.id.dialog_input_first)).setText("000000x");
        answer(d, DialogInterface.BUTTON_POSITIVE);
        waitForToast(R.string.login_error_sms_code_incorrect);
        // The wrong code ends the attempt, so the credentials are sent again to get a fresh code
        // dialog.
        login("clara", "clara123");
        d = dialog(R.id.dialog_input_first);
        String code = user("clara").getAsJsonObject("challenge").get("code").getAsString();
        ((EditText) d.findViewById(R.id.dialog_input_first)).setText(code);
        answer(d, DialogInterface.BUTTON_POSITIVE);
        await(this::startedMain);
        assertEquals(9, Profile.getInstance().id);
    }

    @Test
    public void forgotPasswordSendsReset() throws Exception {
        // Only the username is needed for the reset, so the password field stays empty.
        login("anna", "");
        a.findViewById(R.id.textview_login_forgot_password).performClick();
        answer(dialog(R.id.dialog_input_first), DialogInterface.BUTTON_POSITIVE);
        waitForToast(R.string.RecoverPasswordEmailSentSucces);
        assertTrue(user("anna").get("passwordResetRequested").getAsBoolean());
    }

    @Test
    public void nemIdUserCreatesCredentials() throws Exception {
        a.findViewById(R.id.textview_login_nemid).performClick();
        // The login screen starts NemIdActivity for a result; the test builds it from that very
        // intent and feeds its result back by hand with receiveResult.
        Intent toNemId = shadowOf(a).getNextStartedActivityForResult().intent;
        Activity nemId = Robolectric.buildActivity(NemIdActivity.class, toNemId).setup().get();
        ((EditText) nemId.findViewById(R.id.edittext_nemid_user_id)).setText("0101801234");
        nemId.findViewById(R.id.button_nemid_login).performClick();
        await(nemId::isFinishing);
        shadowOf(a).receiveResult(toNemId, Activity.RESULT_OK, shadowOf(nemId).getResultIntent());
        // First a confirmation dialog, then a dialog with two inputs, recognised by its second
        // field, for the new username and password.
        answer(dialog(0), DialogInterface.BUTTON_POSITIVE);
        AlertDialog create = dialog(R.id.dialog_input_second);
        ((EditText) create.findViewById(R.id.dialog_input_first)).setText("erik");
        ((EditText) create.findViewById(R.id.dialog_input_second)).setText("erik1234");
        answer(create, DialogInterface.BUTTON_POSITIVE);
        await(this::startedMain);
        // The server must have stored the chosen password, and the profile now carries the new
        // username.
        assertEquals("erik1234", user("erik").get("password").getAsString());
        assertEquals("erik", Profile.getInstance().Username);
    }

    @Test
    public void fingerprintActivationLoginAndRemoval() throws Exception {
        fingerprintReader(true);
        // A previously logged-in username is stored first, so the later set check proves the
        // biometric login adds to the list instead of replacing it.
        PrefUtils.saveSerializeable(a, "loggedinUsernames", new ArrayList<>(List.of("bo")));
        login("anna", "anna123");
        // With a reader present, a successful password login offers fingerprint login; accepting
        // turns the status On.
        answer(dialog(0), DialogInterface.BUTTON_POSITIVE);
        await(this::startedMain);
        assertEquals("On", prefs.getString("biometrics_state_status", null));

        // A fresh screen, where the fingerprint icon starts the biometric prompt.
        a = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        a.findViewById(R.id.imageview_login_fingerprint_shower).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric completes the current prompt session successfully without any sensor.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        await(this::startedMain);
        assertEquals(Set.of("anna", "bo"), new HashSet<>((List<?>) PrefUtils.getSerializeable(a, "loggedinUsernames")));

        TextView toggle = a.findViewById(R.id.textview_login_fingerprint_toggle);
        // With fingerprint On, the toggle asks for removal; confirming clears the stored encrypted
        // password and sets the label back to the activate text.
        toggle.performClick();
        answer(dialog(0), DialogInterface.BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.login_biometrics_fingerprint_activate), toggle.getText().toString());
        assertNull(prefs.getString("encrypted_password", null));

        toggle.performClick();
        toggle.performClick(); // "remove" again cancels the pending activation
        answer(dialog(0), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Off", prefs.getString("biometrics_state_status", null));
        assertEquals(a.getString(R.string.login_biometrics_fingerprint_activate), toggle.getText().toString());
        // Tapping activate arms the offer, so the next password login stores the encrypted
        // password and turns the status On without any dialog.
        toggle.performClick();
        login("anna", "anna123");
        await(this::startedMain);
        assertEquals("On", prefs.getString("biometrics_state_status", null));
        assertNotNull(prefs.getString("encrypted_password", null));
    }

    @Test
    public void styleGuideAppliedToLoginScreen() throws Exception {
        // The brand is loaded from an empty JSON object before the screen is rebuilt, so the new
        // activity reads the resulting style when it is created.
        NBStyle.reLoadBrand(new Gson().fromJson("{}", Branding.class), a);
        a = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        // The colours are checked only after the background view is hidden, once the style has
        // been applied.
        await(() -> a.findViewById(R.id.login_background).getVisibility() == View.GONE);
        assertEquals(0xFF2E8B74, ((ColorDrawable) a.findViewById(R.id.textview_login_login_button).getBackground()).getColor());
        assertEquals(0x80246B5A, ((TextView) a.findViewById(R.id.textview_login_forgot_password)).getCurrentTextColor());
    }
}
