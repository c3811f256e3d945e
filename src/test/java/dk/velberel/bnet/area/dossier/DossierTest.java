/*
 * Drives the dossier list, the data protection notice and the settings picture chooser under
 * Robolectric against the stub server. Dossier tests log in a seed parent, show DossierFragment
 * for one child and find rows by their visible text: texts() gathers every TextView's text in the
 * fragment, and tap() climbs from the matching view to the first ancestor with a click listener.
 * Several tests change the server's live data, such as dossier items, notices and form
 * submissions, before or between loads to check what the screens request and show. The last test
 * holds the server's lock while the settings screen is destroyed and waits for the pending request
 * to finish.
 */
package dk.velberel.bnet.area.dossier;

import static dk.velberel.bnet.CoreJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.util.Base64;
import android.preference.PreferenceGroup;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;


import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import dk.velberel.bnet.R;
import dk.velberel.bnet.StubServerRule;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.activities.SettingsActivity;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.area.dataprotectionnotice.DataProtectionNoticeFragment;
import dk.velberel.bnet.area.genericform.fragments.GenericFormFragment;
import dk.velberel.bnet.fragments.settings.PicturePreferenceFragment;
import dk.velberel.bnet.models.profile.Profile;

/** Dossier, data protection notice and picture chooser, through the real screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DossierTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private BNetActivity activity;
    private DossierFragment dossier;

    private void openDossier() {
        server.login("anna");
        activity = Robolectric.buildActivity(BNetActivity.class).setup().get();
        // After showDossier's wait for the first group title, waiting for a later group's title
        // makes sure the list is fully built.
        showDossier(101);
        await(() -> texts().contains("Handleplaner"));
    }

    private void showDossier(int childId) {
        dossier = DossierFragment.newInstance();
        // The child must be set before the fragment is shown; calling this again on the same
        // activity switches to another child's dossier.
        dossier.setChild(Profile.getInstance().getChildById(childId));
        activity.switchFragment(dossier);
        await(() -> texts().contains("Dokumenter"));
    }

    private List<String> texts() {
        List<String> out = new ArrayList<>();
        // Gives an empty list while the fragment has no view, so await can poll from the start.
        if (dossier.getView() != null) collect(dossier.getView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Taps the row showing this text. */
    private void tap(String text) {
        View v = find(dossier.getView(), text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    /**
     * Depth-first, returning the first matching TextView in child order, or null.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    @Test
    public void dossierListsGroupsWithNoDataTextForEmptyGroup() {
        openDossier();
        List<String> t = texts();
        // An empty group still shows its own no-data text, while a group with items shows no empty
        // message.
        assertTrue(t.toString(), t.containsAll(List.of("Dokumenter", "Udviklingsplan", "PDF, forår", "Skemaer",
                "Stamkort", "Ikke udfyldt", "Handleplaner", "Der er ingen handleplaner endnu")));
        assertFalse(t.contains("Ingen dokumenter"));
    }

    @Test
    public void pdfItemIsDownloadedAndHandedToAViewer() throws Exception {
        openDossier();
        tap("Udviklingsplan");
        ShadowActivity shadow = shadowOf(activity);
        // The started intent wraps the viewer intent as EXTRA_INTENT; it must point through the
        // app's FileProvider authority at the PDF saved in the cache folder.
        await(() -> shadow.peekNextStartedActivity() != null);
        Intent view = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("dk.velberel.bnet.essence.provider", view.getData().getAuthority());
        File saved = new File(activity.getCacheDir(), "attachments/Udviklingsplan.pdf");
        // The saved bytes must start with the PDF header, proving the download was written to that
        // file.
        assertTrue(new String(Files.readAllBytes(saved.toPath())).startsWith("%PDF"));
    }

    @Test
    public void formItemOpensTheFormAndSubmittingReloadsTheList() {
        openDossier();
        GenericFormFragment form = openForm();
        ((EditText) form.getView().findViewById(R.id.edittext_form_input)).setText("Emse");
        // Submitting returns to the dossier, which reloads and shows the filled state, and the
        // server keeps a submission under child 101.
        form.getView().findViewById(R.id.menu_topbar_right).performClick();
        await(() -> texts().contains("Udfyldt"));
        assertTrue(server.server().data("forms").getAsJsonObject().getAsJsonObject("Submissions")
                .getAsJsonObject("indexcard").has("101"));

        // Sofie's own index card: not filled, and none of Emil's values in it.
        JsonObject dossiers = server.server().data("dossier").getAsJsonObject().getAsJsonObject("dossiers");
        // The same index card item is copied into the second child's dossier, so both children
        // share one form; its state and values must still be per child.
        dossiers.getAsJsonArray("102").add(dossiers.getAsJsonArray("101").get(1));
        showDossier(102);
        assertTrue(texts().toString(), texts().contains("Ikke udfyldt") && !texts().contains("Udfyldt"));
        assertEquals("", ((EditText) openForm().getView().findViewById(R.id.edittext_form_input)).getText().toString());
    }

    @Test
    public void noChildShowsNoSpinnerAndItemsWithoutKnownTypeAreListed() {
        server.login("anna");
        activity = Robolectric.buildActivity(BNetActivity.class).setup().get();
        // No child is set, so the fragment must finish without leaving the progress overlay
        // showing.
        activity.switchFragment(DossierFragment.newInstance());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.bnet_progress_overlay).getVisibility());
        JsonArray items = server.server().data("dossier").getAsJsonObject().getAsJsonObject("dossiers")
                .getAsJsonArray("102").get(0).getAsJsonObject().getAsJsonArray("Items");
        // One item with a type the app does not know and one without a Type; both must still be
        // listed by title.
        items.add(JsonParser.parseString("{'Id':'n1','Type':'Note','Title':'Notat','Subtitle':'Ny type'}"));
        items.add(JsonParser.parseString("{'Id':'n2','Title':'Brev','Subtitle':'Uden type'}"));
        // The items were added to the second child's first group before its dossier is requested.
        showDossier(102);
        await(() -> texts().containsAll(List.of("Notat", "Brev")));
    }

    /** Taps the dossier's index card item and waits for its form. */
    private GenericFormFragment openForm() {
        tap("Stamkort");
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.bnet_fragment_container)
                instanceof GenericFormFragment);
        GenericFormFragment form = (GenericFormFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.bnet_fragment_container);
        // The form's fields are built only after its definition loads, so the wait covers the
        // field container as well as the fragment.
        await(() -> form.getView() != null && ((ViewGroup) form.getView().findViewById(R.id.form_container)).getChildCount() > 0);
        return form;
    }

    @Test
    public void dataProtectionNoticeShowsTheServersHtml() {
        JsonObject notices = server.server().data("dossier").getAsJsonObject().getAsJsonObject("notices");
        // Appends markup with quotes, a percent sign and a link, characters that must survive
        // unchanged; the page must arrive base64-encoded and decode to exactly the stored text.
        notices.addProperty("7", notices.get("7").getAsString() + "<p style=\"color:#c00\">100% <a href=\"#top\">op</a></p>");
        server.login("anna");
        activity = Robolectric.buildActivity(BNetActivity.class).setup().get();
        activity.switchFragment(DataProtectionNoticeFragment.Companion.newInstance());
        // A null last-loaded value means the WebView has not been given the page yet.
        await(() -> activity.findViewById(R.id.terms_of_agreement_content) != null
                && shadowOf((WebView) activity.findViewById(R.id.terms_of_agreement_content)).getLastLoadData() != null);
        ShadowWebView.LoadData page = shadowOf((WebView) activity.findViewById(R.id.terms_of_agreement_content)).getLastLoadData();
        assertEquals("base64", page.encoding);
        assertEquals(notices.get("7").getAsString(), new String(Base64.decode(page.data, Base64.DEFAULT), StandardCharsets.UTF_8));
    }

    @Test
    public void pictureChooserListsEveryoneAndATapStartsThePicker() {
        server.login("anna");
        // The chooser runs with the storage permission already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PicturePreferenceFragment chooser = (PicturePreferenceFragment) settings.getFragmentManager()
                .findFragmentById(android.R.id.content);
        List<Preference> people = new ArrayList<>();
        // Rebuilds the list on each poll from the preference screen's groups, one level deep,
        // until five entries are present; their titles must then come in a fixed order.
        await(() -> {
            people.clear();
            PreferenceGroup screen = chooser.getPreferenceScreen();
            for (int i = 0; i < screen.getPreferenceCount(); i++) {
                PreferenceGroup g = (PreferenceGroup) screen.getPreference(i);
                for (int j = 0; j < g.getPreferenceCount(); j++) people.add(g.getPreference(j));
            }
            return people.size() == 5;
        });
        List<String> names = new ArrayList<>();
        for (Preference p : people) names.add(p.getTitle().toString());
        assertEquals(List.of("Anna Hansen", "Emil Hansen", "Sofie Hansen", "Mormor Grethe", "Onkel Jens"), names);
        // Calling the fifth entry's listener directly must start a content picker for a result
        // with request code 202.
        people.get(4).getOnPreferenceClickListener().onPreferenceClick(people.get(4));
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals(202, picker.requestCode);
    }

    @Test
    public void pictureChooserLeftBeforePickupPersonsArrive() {
        server.login("anna");
        boolean[] replied = {false};
        // The listener fires when that request reaches the queue's finish step, whatever its
        // outcome.
        VolleySingleton.getInstance().getRequestQueue().addRequestFinishedListener(r -> replied[0] |= r.getUrl().contains("GetPickupPersons"));
        synchronized (server.server()) { // the server answers only once the screen is gone
            // The whole lifecycle runs while the server is held, so the screen is destroyed before
            // any reply exists; the test passes once the request still finishes afterwards.
            Robolectric.buildActivity(SettingsActivity.class).setup().pause().stop().destroy();
        }
        await(() -> replied[0]);
    }
}
