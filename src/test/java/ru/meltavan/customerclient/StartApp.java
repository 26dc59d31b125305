/*
 * Starts the app's main screen under Robolectric at a fixed 400x760dp xhdpi configuration, prints
 * its visible view tree, and in native graphics mode also saves a PNG of it. The printed tree
 * names only views that have a resource id or are TextViews, indented by depth.
 */
package ru.meltavan.customerclient;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import ru.meltavan.customerclient.activitys.main_2.MainActivity;

/**
 * The app's start (README: scripts/start.sh), not a test: the server stand-in on loopback, Robolectric starting
 * App and MainActivity as Android does, what the screen shows printed and, where native graphics load, a screenshot
 * saved to target/main-screen.png. Left out of the test run (pom.xml).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h760dp-xhdpi")
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        MainActivity activity = startMain();
        View root = activity.getWindow().getDecorView();
        System.out.println("Экран " + activity.getClass().getSimpleName() + " (сервер " + stub.getUrl() + "):");
        print(root, "  ");
        // Saves the screenshot only in native graphics mode, because Robolectric's other graphics
        // modes do not render real pixels into a Bitmap.
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            // The bitmap takes the decor view's laid-out size in pixels; at xhdpi one dp is 2 px,
            // so a 400dp-wide window is 800 px wide.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/main-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Снимок экрана: " + png.getAbsolutePath());
        }
    }

    /**
     * Walks the tree depth-first and adds two spaces of indent per level. Children are still
     * visited and indented when their parent printed nothing.
     */
    private static void print(View view, String indent) {
        // Skipping a view that is not VISIBLE (both INVISIBLE and GONE) also skips its whole
        // subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        // Every TextView subclass, such as a Button, gets a non-empty text part, even when its
        // text is empty (it prints as ""), so it is always printed.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
