/*
 * Tests the contact book screens inside BNetActivity. Each test logs in directly with
 * server.login, switches to a list or thread fragment, and waits with await while fetches and
 * sends finish in the background. rows waits for a thread to reach a given size and reads the
 * texts of its laid-out rows. serverThread reads what the server holds for a child, so sends can
 * be checked on both sides. The tests cover opening a thread, sending text, uploading images, an
 * empty thread, message order, a failed upload, the camera intent, and leaving mid-request.
 */
package dk.velberel.bnet.contactbook;

import static dk.velberel.bnet.CoreJobsTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

import javax.imageio.ImageIO;

import dk.velberel.bnet.R;
import dk.velberel.bnet.StubServerRule;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.contactbook.fragments.ContactBookChildListFragment;
import dk.velberel.bnet.contactbook.fragments.ContactBookMessagesFragment;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class ContactBookTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private BNetActivity activity;

    /**
     * This logs in through the server rule, not the login screen, and builds a BNetActivity on its
     * own.
     */
    private RecyclerView open(Fragment fragment, int recycler) {
        server.login("anna");
        activity = Robolectric.buildActivity(BNetActivity.class).setup().get();
        activity.switchFragment(fragment);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(recycler);
    }

    /** Waits for the thread to show count messages and returns the texts of its rows. */
    private String[] rows(int count) {
        RecyclerView thread = activity.findViewById(R.id.contactbook_message_recycle_container);
        // Loading counts as done only when the item count matches and the send icon is visible.
        await(() -> thread.getAdapter() != null && thread.getAdapter().getItemCount() == count
                && activity.findViewById(R.id.ic_contactbook_message_send).getVisibility() == View.VISIBLE);
        // Advancing the main looper clock by one second runs delayed posts before the rows are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String[] texts = new String[count];
        for (int i = 0; i < count; i++) {
            // findViewByPosition returns only rows that are laid out, which the tall qualifier
            // above ensures.
            View row = thread.getLayoutManager().findViewByPosition(i);
            texts[i] = ((TextView) row.findViewById(R.id.contact_book_message_text)).getText().toString();
        }
        return texts;
    }

    /**
     * Server messages are found under contactbook, then threads, then the child id as a string,
     * then Messages.
     */
    private JsonArray serverThread(String childId) {
        return server.server().data("contactbook").getAsJsonObject().getAsJsonObject("threads")
                .getAsJsonObject(childId).getAsJsonArray("Messages");
    }

    private void send(String text) {
        ((EditText) activity.findViewById(R.id.contactbook_edittext)).setText(text);
        View sendIcon = activity.findViewById(R.id.ic_contactbook_message_send);
        // Sending requires an enabled send icon; a disabled one fails here before the click.
        assertTrue(sendIcon.isEnabled());
        sendIcon.performClick();
    }

    @Test
    public void childListOpensTheTappedChildsThreadInTimeOrder() {
        RecyclerView list = open(new ContactBookChildListFragment(), R.id.recycleview_fragment_child_list);
        // Two children are listed; the row at position 0 is tapped and its thread opens.
        assertEquals(2, list.getAdapter().getItemCount());
        View sofie = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Sofie Hansen", ((TextView) sofie.findViewById(R.id.user_selection_item_name)).getText());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.bnet_fragment_container)
                instanceof ContactBookMessagesFragment);
        assertEquals("Emil Hansen", ((TextView) activity.findViewById(R.id.fragment_contactbook_message_topbar)).getText());
        // The thread shows the older message first.
        assertArrayEquals(new String[]{"Emil har sovet dårligt i nat.", "Emil har sovet godt til middag i dag."}, rows(2));
    }

    @Test
    public void sentTextIsStoredOnServerAndShown() {
        open(ContactBookMessagesFragment.newInstance(101), R.id.contactbook_message_recycle_container);
        rows(2);
        send("Vi henter kl. 15");
        // The sent text is added as the last row, index 2 of 3.
        assertEquals("Vi henter kl. 15", rows(3)[2]);
        // The server appends the post at index 2 and records the logged-in user as its author.
        JsonObject stored = serverThread("101").get(2).getAsJsonObject();
        assertEquals("Vi henter kl. 15", stored.get("Message").getAsString());
        assertEquals("Anna Hansen", stored.get("AuthorName").getAsString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.contact_book_delivered), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void messageWithImageUploadsTextThenImage() throws Exception {
        open(ContactBookMessagesFragment.newInstance(101), R.id.contactbook_message_recycle_container);
        rows(2);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission granted, the upload icon starts a picker for a result.
        activity.findViewById(R.id.ic_contactbook_message_image_upload).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        File image = File.createTempFile("picked", ".jpg");
        // A real 8x8 JPEG is written so it can be decoded. Its bytes are kept to compare with what
        // the server receives.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", image);
        byte[] bytes = Files.readAllBytes(image.toPath());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // One pending attachment preview appears in the upload container.
        assertEquals(1, ((android.view.ViewGroup) activity.findViewById(R.id.contactbook_file_upload_container)).getChildCount());
        send("Billede fra weekenden");
        assertEquals("Billede fra weekenden", rows(3)[2]);
        JsonObject stored = serverThread("101").get(2).getAsJsonObject();
        assertEquals("Billede fra weekenden", stored.get("Message").getAsString());
        // The last path segment of the stored image URL is the key of the upload in the server's
        // attachments.
        String url = stored.getAsJsonArray("Images").get(0).getAsString();
        JsonObject file = server.server().data("contactbook").getAsJsonObject().getAsJsonObject("attachments")
                .getAsJsonObject(url.substring(url.lastIndexOf('/') + 1));
        // The server received the same bytes as the picked file.
        assertArrayEquals(bytes, Base64.getDecoder().decode(file.get("base64").getAsString()));
    }

    @Test
    public void emptyThreadOpensWithNoMessagesToast() {
        // Child 102 has no messages on the server.
        open(ContactBookMessagesFragment.newInstance(102), R.id.contactbook_message_recycle_container);
        rows(0);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.contact_book_no_messages), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Waits one second of wall-clock time while await keeps running the looper, so background
     * callbacks can land.
     */
    private static void settle() {
        long end = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void undatedPostGoesFirstFailedUploadEndsSendingAndCameraGetsItsFile() throws Exception {
        // Server order becomes the first post, the undated post, then the second post. The screen
        // must still show the undated post first and the dated ones in time order.
        JsonArray posts = serverThread("101");
        JsonObject undated = new JsonObject();
        undated.addProperty("ThreadCommentId", 4003);
        undated.addProperty("Message", "Husk madpakke.");
        undated.add("Images", new JsonArray());
        JsonElement older = posts.remove(1);
        posts.add(undated);
        posts.add(older);
        ContactBookMessagesFragment fragment = ContactBookMessagesFragment.newInstance(101);
        open(fragment, R.id.contactbook_message_recycle_container);
        assertArrayEquals(new String[]{"Husk madpakke.", "Emil har sovet dårligt i nat.", "Emil har sovet godt til middag i dag."}, rows(3));

        // An empty picked file fails to upload; the text is still shown and sending ends.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.ic_contactbook_message_image_upload).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // createTempFile makes an empty file, which is what makes the upload fail.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(File.createTempFile("empty", ".jpg"))));
        send("Tom fil");
        // The text is still added as the fourth row and rows(4) can finish, so sending ended.
        assertEquals("Tom fil", rows(4)[3]);

        // Profile id 7 is a short file prefix; the camera gets the new file's path.
        ResolveInfo camera = new ResolveInfo();
        // A ResolveInfo pointing at this activity makes the image-capture intent resolvable for
        // the chooser.
        camera.activityInfo = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // The public Pictures directory is created so a capture file can be made in it.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        // openPhotoRequest returns a chooser whose first initial intent is the camera capture.
        Intent capture = (Intent) fragment.openPhotoRequest().getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        // The PhotoPath extra must equal "file:" followed by the path of the capture output URI.
        assertEquals("file:" + ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), capture.getStringExtra("PhotoPath"));
    }

    @Test
    public void leavingWhileSendingOrFetchingDoesNotCrash() {
        open(ContactBookMessagesFragment.newInstance(101), R.id.contactbook_message_recycle_container);
        rows(2);
        send("Vi ses");
        // The thread is popped while the send is still in flight; the await below confirms the
        // send still reached the server.
        activity.getSupportFragmentManager().popBackStackImmediate();
        await(() -> serverThread("101").size() == 3);
        settle();
        // An empty thread is opened and popped at once, before its fetch returns. The test passes
        // as long as no exception is thrown.
        activity.switchFragment(ContactBookMessagesFragment.newInstance(102));
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.getSupportFragmentManager().popBackStackImmediate();
        settle();
    }
}
