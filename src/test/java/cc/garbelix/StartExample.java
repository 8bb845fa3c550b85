/*
 * Drives the app from its launcher intent the way a device would: it builds the launcher activity,
 * moves the main looper's clock three seconds so that screen starts its successor, then builds
 * that successor and lets one more second pass. The reached screen's shown texts are printed by
 * walking its view tree, and its decor view is drawn into a bitmap saved as a PNG. Each activity
 * is built from the class named in its intent's component, so the path follows the manifest and
 * the screens rather than a fixed class.
 */
package cc.garbelix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;


/**
 * The start (README): the backend stand-in comes up (AppTestCase), the launcher starts through the
 * manifest and the Application class, the looper runs, and the screen it reached is written to
 * target/start.png, its texts printed. Run it with: mvn -q test -Dtest=StartExample
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample extends AppTestCase {

    @Test
    public void start() throws Exception {
        // The package manager resolves the launcher activity from the manifest; it returns null
        // when the package declares none, and start() would then fail on getComponent.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("cc.garbelix");
        Activity screen = start(launcher);
        System.out.println("Application: " + screen.getApplication().getClass().getName());
        // Three seconds on the looper clock lets a delayed start on the first screen come due;
        // nextStarted then waits up to thirty seconds for its intent.
        advance(3000);
        Intent next = nextStarted(screen);
        screen = start(next);
        advance(1000);
        System.out.println("Screen reached: " + screen.getClass().getSimpleName());
        printTexts(screen.getWindow().getDecorView());
        View root = screen.getWindow().getDecorView();
        // Uses the decor view's laid-out size as it is; createBitmap throws on a zero width or
        // height, which frames() in AppTestCase avoids by clamping to 1.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream fails if the target directory does not exist under the working
        // directory; try-with-resources closes the stream even when compress throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/start.png (" + root.getWidth() + "x" + root.getHeight() + ")");
    }

    private static Activity start(Intent intent) throws Exception {
        // asSubclass throws ClassCastException when the named class is not an Activity, so a wrong
        // component fails here before Robolectric builds anything.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void printTexts(View view) {
        // Buttons and edit fields print too, since they extend TextView; the walk is depth-first,
        // each parent before its children.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
