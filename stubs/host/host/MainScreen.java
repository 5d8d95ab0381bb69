/*
 * Host side: starts the app the way a launcher would, under Robolectric (the app's host here),
 * prints the texts on the main screen and writes the screen to target/screens/main.png.
 * Run it with: mvn -q test -Dtest=MainScreen
 * The app's package check then schedules its end 100 ms of the host's clock later, so nothing
 * here lets that time pass.
 */
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import lormelin.squarepic.collagemaker.videodownloaderforinsta.photoeditor.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MainScreen {

    @Test
    public void show() throws Exception {
        // setup() runs create, start, post-create, resume and visible, so the decor view has been
        // laid out and has a size before the bitmap is made from it.
        View screen = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
        printTexts(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screens/main.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream output = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        }
        System.out.println("Screen written to " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int index = 0; index < ((ViewGroup) view).getChildCount(); index++) {
                printTexts(((ViewGroup) view).getChildAt(index));
            }
        }
    }
}
