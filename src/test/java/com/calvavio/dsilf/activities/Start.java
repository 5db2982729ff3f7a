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
 * report of what went out. The default test run leaves it out; the tests start the app through it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * Opens the launcher activity that the manifest names, then ShareActivity with these extras.
     */
    @SuppressWarnings("unchecked")
    static ShareActivity open(String oType, String tab, int pos, ArrayList<?> data) throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        Intent intent = new Intent(app, ShareActivity.class).putExtra("pos", pos).putExtra("o_type", oType)
                .putExtra("tab", tab).putExtra("type", System.getProperty("type", "normal"));
        if (oType.equals("offline")) {
            intent.putIntegerArrayListExtra("data", (ArrayList<Integer>) data);
        } else {
            intent.putStringArrayListExtra("data", (ArrayList<String>) data);
        }
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    /**
     * Lets the save threads and the main looper run for up to millis; gives the first intent that
     * the activity started, or null.
     */
    static Intent await(Activity activity, long millis) throws InterruptedException {
        Intent shared = null;
        for (long end = System.currentTimeMillis() + millis; shared == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            shared = shadowOf(activity).getNextStartedActivity();
        }
        return shared;
    }

    /**
     * What the view shows, drawn into a bitmap of its size.
     */
    static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void start() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        String oType = System.getProperty("o_type", "offline");
        ArrayList<Object> data = new ArrayList<>();
        for (String item : System.getProperty("data", "ic_placeholder").split(",")) {
            data.add(oType.equals("offline") ? (Object) res.getIdentifier(item, "drawable", "com.calvavio.dsilf") : item);
        }
        ShareActivity activity = open(oType, System.getProperty("tab", "image"), Integer.getInteger("pos", 0), data);

        String click = System.getProperty("click");
        if (click != null) {
            activity.findViewById(res.getIdentifier(click, "id", "com.calvavio.dsilf")).performClick();
        }
        long wait = Integer.getInteger("wait", 3000), end = System.currentTimeMillis() + wait;
        Intent shared = await(activity, click == null ? 0 : wait);
        // Lets the pager's images load for the rest of the wait.
        await(activity, end - System.currentTimeMillis());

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
            try (FileOutputStream out = new FileOutputStream(png)) {
                draw(activity.getWindow().getDecorView()).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("window: " + png);
        }
    }
}
