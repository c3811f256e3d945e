/*
 * Opens the login screen under Robolectric and saves it as a PNG. With -Dbnet.user set, it also
 * logs in and captures the main screen. The test rule serves the backend, so the login runs
 * against it. Main-looper waits stand in for real time, so the screens have loaded before they are
 * drawn.
 */
package dk.velberel.bnet;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.*;
import android.content.*;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.activities.login.NewLoginActivity;
import java.io.*;
import java.time.Duration;
import java.util.Properties;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

/**
 * The start command (README): starts the stand-in server, opens the login screen under Robolectric
 * and writes a PNG of it to &lt;build folder&gt;/screens/login.png. Given -Dbnet.user=name:password of a stand-in user,
 * it logs in through that screen and writes screens/drawer.png of the menu. Not a *Test, so only -Dtest=StartLogin runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartLogin {
    /**
     * The server runs for the whole of start(), including the login.
     */
    @Rule public StubServerRule server = new StubServerRule();

    @Test
    public void start() throws Exception {
        // setup() drives the activity through create, start and resume, so its views exist and its
        // startup requests are queued.
        NewLoginActivity activity = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        View cover = activity.findViewById(R.id.login_background);
        // Runs the looper until the cover view is gone or ten seconds pass. A timeout does not
        // fail the run, so the screenshot may still show the cover.
        for (long end = System.currentTimeMillis() + 10000; cover.getVisibility() != View.GONE && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        png(activity.getWindow().getDecorView(), "login");
        // The value is "name:password", split at the first colon, so the password may contain
        // colons.
        String user = System.getProperty("bnet.user");
        if (user != null) {
            ((ShadowBiometricManager) Shadow.extract(activity.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
            ((EditText) activity.findViewById(R.id.edittext_login_username)).setText(user.split(":", 2)[0]);
            ((EditText) activity.findViewById(R.id.edittext_login_password)).setText(user.split(":", 2)[1]);
            // The fields are filled first, so the click starts a login with those values.
            activity.findViewById(R.id.textview_login_login_button).performClick();
            // A one-slot array lets the lambda hand out the intent it found.
            Intent[] next = new Intent[1];
            // getNextStartedActivity takes intents off the queue, so intents for other activities
            // are passed over until the main activity's intent appears.
            CoreJobsTest.await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null
                    && new ComponentName(activity, BNetActivity.class).equals(next[0].getComponent()));
            // Starting it with the captured intent gives the main activity whatever the login put
            // into that intent.
            BNetActivity main = Robolectric.buildActivity(BNetActivity.class, next[0]).setup().get();
            // One second of looper time lets the main screen finish loading before it is drawn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            png(main.getWindow().getDecorView(), "drawer");
        }
    }

    /** Writes the view as &lt;build folder&gt;/screens/&lt;name&gt;.png. */
    private void png(View screen, String name) throws IOException {
        // The bitmap takes the view's size, so the view must already be laid out with a non-zero
        // size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        Properties build = new Properties();
        // Reads the test configuration that the Android build puts on the test classpath; it names
        // the resource APK inside the build folder.
        try (InputStream in = getClass().getResourceAsStream("/com/android/tools/test_config.properties")) {
            build.load(in);
        }
        // The screens folder sits beside the resource APK's folder.
        File png = new File(new File(build.getProperty("android_resource_apk")).getParentFile(), "screens/" + name + ".png");
        // Creates the screens folder on the first run; an existing folder is kept.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Prints the server address and the file path, so the output shows where each screen went.
        System.out.println(name + " screen (stand-in server " + server.server().url() + "): " + png.getAbsolutePath());
    }
}
