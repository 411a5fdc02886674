package solmenia.app.translatez;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The run command's launcher (README): starts the app as the host would, through the manifest's
 * MAIN/LAUNCHER intent, and saves a screenshot of the first screen to target/screenshots/main.png.
 * Not a test: surefire only runs it when named with -Dtest=RunApp.
 */
public class RunApp extends AppTestBase {
    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        Intent launchIntent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("solmenia.app.translatez");
        // The launch intent comes from the manifest's MAIN/LAUNCHER entry, so whatever screen the
        // manifest names is the one shot. If the package has no launcher activity, launchIntent is
        // null and this line throws.
        Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launchIntent.getComponent().getClassName());
        Activity activity = launch(main, launchIntent).get();
        // Twenty rounds of idle plus 100 ms, about 2 s, let posted work and background answers
        // reach the screen before it is drawn.
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        // createBitmap throws when the decor view has a width or height of 0, that is, before it
        // is laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/main.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }
}
