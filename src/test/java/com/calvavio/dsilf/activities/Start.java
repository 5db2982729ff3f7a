package com.calvavio.dsilf.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The app's start under Robolectric, its host here (see the README): the launcher from the
 * manifest, then ShareActivity with an intent made from -D properties, an optional click, and a
 * report of what went out. The default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Resources res = app.getResources();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();

        String oType = System.getProperty("o_type", "offline");
        Intent intent = new Intent(app, ShareActivity.class)
                .putExtra("pos", Integer.getInteger("pos", 0))
                .putExtra("o_type", oType)
                .putExtra("tab", System.getProperty("tab", "image"))
                .putExtra("type", System.getProperty("type", "normal"));
        ArrayList<String> data = new ArrayList<>();
        ArrayList<Integer> ids = new ArrayList<>();
        for (String item : System.getProperty("data", "ic_placeholder").split(",")) {
            data.add(item);
            ids.add(res.getIdentifier(item, "drawable", app.getPackageName()));
        }
        if (oType.equals("offline")) {
            intent.putIntegerArrayListExtra("data", ids);
        } else {
            intent.putStringArrayListExtra("data", data);
        }
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();

        String click = System.getProperty("click");
        if (click != null) {
            activity.findViewById(res.getIdentifier(click, "id", app.getPackageName())).performClick();
        }
        Intent shared = null;
        for (long end = System.currentTimeMillis() + Integer.getInteger("wait", 3000); System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (shared == null) {
                shared = shadowOf(activity).getNextStartedActivity();
            }
        }

        System.out.println("title: " + activity.txtTitle.getText());
        System.out.println("page: " + activity.viewPager.getCurrentItem() + " of " + activity.viewPager.getAdapter().getCount());
        if (shared == null) {
            System.out.println("nothing was shared");
        } else {
            if (Intent.ACTION_CHOOSER.equals(shared.getAction())) {
                System.out.println("chooser: " + shared.getStringExtra(Intent.EXTRA_TITLE));
                shared = shared.getParcelableExtra(Intent.EXTRA_INTENT);
            }
            System.out.println("intent: " + shared.getAction() + " " + shared.getType() + " package " + shared.getPackage()
                    + " stream " + shared.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        if (activity.file != null) {
            System.out.println("file: " + activity.file + (activity.file.exists() ? " (" + activity.file.length() + " bytes)" : " (not saved)"));
        }

        String png = System.getProperty("png");
        if (png != null) {
            View window = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("window: " + png);
        }
    }
}
