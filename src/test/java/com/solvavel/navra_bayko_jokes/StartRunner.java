/*
 * Seeds the Firebase database with the JSON in stubs/seed.json, starts whichever activity the
 * manifest declares as launcher, renders its window into target/screens/<name>.png and prints
 * every visible non-empty text. toValue turns the parsed JSON into maps and longs before it is
 * stored; printTexts walks the view tree depth first. Native graphics and the fixed 360x640dp
 * xhdpi configuration give the bitmap real pixels and a fixed size.
 */
package com.solvavel.navra_bayko_jokes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The start: plays the host's part only. It seeds the database stand-in with the server's
 * read-only content (stubs/seed.json), resolves the launcher activity from the manifest as a
 * launcher does, starts it, writes target/screens/<activity>.png and prints the texts on screen.
 * Not matched by surefire's default includes; run it with `mvn -q test -Dtest=StartRunner`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRunner {
    @Test
    public void start() throws Exception {
        // The path is resolved against the working directory, so the run must start from the
        // project root or reading throws.
        String seed = new String(Files.readAllBytes(Paths.get("stubs/seed.json")), StandardCharsets.UTF_8);
        // Writing at the root replaces the whole tree with the seed.
        FirebaseDatabase.getInstance().getReference().setValue(toValue(new JSONObject(seed)));

        Context context = RuntimeEnvironment.getApplication();
        // Returns the MAIN/LAUNCHER intent from the manifest; with no launcher activity it is null
        // and the next line throws.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        // The decor view is laid out by now; at w360dp and xhdpi (2x density) its width is 720 px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens/" + type.getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Started " + type.getName() + "; screen: " + out.getAbsolutePath());
        printTexts(root);
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    /** JSON to the values the database holds: HashMap, Long, Double, Boolean, String. */
    private static Object toValue(Object json) throws Exception {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toValue(object.get(key)));
            }
            return map;
        }
        // Whole JSON numbers come as Integer but the database hands back Long, so 5 becomes 5L;
        // strings, booleans, doubles and longs pass through unchanged.
        if (json instanceof Integer) {
            return ((Integer) json).longValue();
        }
        return json;
    }
}
