package dk.velberel.bnet;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.*;
import android.os.Looper;
import android.view.View;
import dk.velberel.bnet.activities.login.NewLoginActivity;
import java.io.*;
import java.util.Properties;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;

/**
 * The start command (README): starts the stand-in server, opens the login screen under Robolectric
 * and writes a PNG of it to &lt;build folder&gt;/screens/login.png. Not a *Test, so only -Dtest=StartLogin runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartLogin {
    @Rule public StubServerRule server = new StubServerRule();

    @Test
    public void start() throws Exception {
        NewLoginActivity activity = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        View cover = activity.findViewById(R.id.login_background);
        for (long end = System.currentTimeMillis() + 10000; cover.getVisibility() != View.GONE && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        Properties build = new Properties();
        try (InputStream in = getClass().getResourceAsStream("/com/android/tools/test_config.properties")) {
            build.load(in);
        }
        File png = new File(new File(build.getProperty("android_resource_apk")).getParentFile(), "screens/login.png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Login screen (stand-in server " + server.server().url() + "): " + png.getAbsolutePath());
    }
}
