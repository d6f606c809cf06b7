package standin;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.djgametest.MainActivity;
import com.norvania.dpaysdk.DPaySession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Launcher: does the host's part to start the app here. It starts the stand-in platform server
 * (StandInServer), opens MainActivity in Robolectric, waits until the SDK has loaded the app detail
 * from the server, lets the 5 s start-up delay pass, prints the texts on the screen and writes a
 * PNG of it to target/start-screen.png. Not a test (its name does not end in Test); run it with
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("stand-in server on port " + StandInServer.start());
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Let the background calls finish and their results reach the main thread (at most 20 s)
        long end = System.currentTimeMillis() + 20000;
        while (!DPaySession.getInstance().hasAppDetail() && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(getMainLooper()).idle();
        System.out.println(DPaySession.getInstance().hasAppDetail()
                ? "app detail loaded: " + DPaySession.getInstance().getAppDetail().getAppName()
                : "app detail NOT loaded within 20 s");

        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        View decor = activity.getWindow().getDecorView();
        System.out.println("screen:");
        printTexts(decor);

        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/start-screen.png").getAbsoluteFile();
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: " + file);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
