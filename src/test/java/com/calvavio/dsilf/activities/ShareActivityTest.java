/*
 * Robolectric tests that start the app through Start.open and check ShareActivity's title, its
 * pager for online, offline and downloaded items, the saved file it tracks per page, and its
 * save-then-share flow to each target or a chooser. Online items come from a local HttpServer that
 * maps request paths to byte arrays filled by serve(). Expected files are built by saved() under
 * the app's external Pictures dir, and Start.await polls the main looper for the started intent.
 * Each test starts with a cleared FileProvider cache, and ends by idling the looper and stopping
 * the server.
 */
package com.calvavio.dsilf.activities;

import static com.calvavio.dsilf.activities.Start.await;
import static com.calvavio.dsilf.activities.Start.draw;
import static com.calvavio.dsilf.activities.Start.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;

import com.calvavio.dsilf.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Native graphics mode makes bitmaps really encode, decode and draw, so pixel colours and decoded
 * widths can be checked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {

    /**
     * Opaque ARGB colours; offlinePagerShowsEachDrawable expects the centre pixel of the ic_fb
     * page to equal BLUE.
     */
    private static final int GREEN = 0xFF25D366, BLUE = 0xFF1877F2;
    /**
     * Keyed by request path such as "/a.png"; the handler reads it on each request, so entries
     * added after the server starts are still served.
     */
    private final Map<String, byte[]> served = new HashMap<>();
    /**
     * Created lazily by the first serve() call, so tests that never serve leave it null.
     */
    private HttpServer server;

    /**
     * FileProvider keeps its roots in a static cache, while each test has its own external dir.
     */
    @Before
    public void clearFileProviderCache() throws Exception {
        // The private field is read by name through reflection, so if the library renames it this
        // throws NoSuchFieldException and every test fails in setup.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * ButterKnife's click debouncing is static and is lifted by a post on the main looper.
     */
    @After
    public void finish() {
        // Without this idle, the next test's first performClick could still fall inside the
        // debounce window and be ignored.
        shadowOf(Looper.getMainLooper()).idle();
        if (server != null) server.stop(0);
    }

    private String serve(String name, byte[] bytes) throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port, and binding to loopback keeps the server
            // local; a backlog of 0 means the system default.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                byte[] body = served.get(exchange.getRequestURI().getPath());
                // A length of -1 sends no body, so an unknown path answers 404 with nothing to
                // read.
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) exchange.getResponseBody().write(body);
                exchange.close();
            });
            server.start();
        }
        served.put("/" + name, bytes);
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    /**
     * An 8x8 image of one colour; its width of 8 is what savesAndSharesOnlineImage checks after
     * the JPEG re-encode.
     */
    private static byte[] png(int colour) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static File saved(String folder, String name) {
        // Mirrors Utility.folder with "ImageShare" as the app name, the same text the tests expect
        // in the title.
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "ImageShare/" + folder + "/" + name);
    }

    /**
     * Creating the file beforehand makes the activity treat the item as already downloaded.
     */
    private static File save(String folder, String name, byte[] bytes) throws Exception {
        File file = saved(folder, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    /**
     * Raw bytes of the drawable, for a byte-exact comparison with the copy saved in GIF.
     */
    private static byte[] raw(int id) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(id)) {
            return in.readAllBytes();
        }
    }

    private static Bitmap decode(File file) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * A new ArrayList, because the intent extras that Start.open sets need an ArrayList.
     */
    private static <T> ArrayList<T> list(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    /**
     * The pager holds two pages, pos selects page 1, and that page shows its item's colour once
     * Glide has loaded it.
     */
    private static void assertShowsPage1(ShareActivity activity, int colour) throws Exception {
        assertEquals("ImageShare", activity.txtTitle.getText().toString());
        assertEquals(View.GONE, activity.imgMenu.getVisibility());
        assertEquals(2, activity.viewPager.getAdapter().getCount());
        assertEquals(1, activity.viewPager.getCurrentItem());
        int shown = 0;
        // Polls at most 100 times with 50 ms sleeps, about 5 s, and stops early once the colour
        // matches; each round idles the main looper so Glide's results reach the views.
        for (int i = 0; i < 100 && shown != colour; i++, Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            for (int c = 0; c < activity.viewPager.getChildCount(); c++) {
                View page = activity.viewPager.getChildAt(c);
                // The page whose left edge equals the pager's scroll offset is the one on screen;
                // neighbouring pages kept by the pager are skipped.
                if (page.getLeft() == activity.viewPager.getScrollX()) {
                    shown = draw(page).getPixel(page.getWidth() / 2, page.getHeight() / 2);
                }
            }
        }
        // Comparing hex strings makes a failure print readable ARGB values.
        assertEquals(Integer.toHexString(colour), Integer.toHexString(shown));
    }

    private static Intent assertShared(Intent intent, String type, String pkg, File file) {
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals(type, intent.getType());
        assertEquals(pkg, intent.getPackage());
        Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream must come from the app's FileProvider authority, and its last segment must be
        // the saved file's name.
        assertEquals("com.calvavio.dsilf.Provider", stream.getAuthority());
        assertEquals(file.getName(), stream.getLastPathSegment());
        assertTrue(file.exists());
        return intent;
    }

    private static void assertChooser(Intent intent, String title, String type, File file) {
        assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
        assertEquals(title, intent.getStringExtra(Intent.EXTRA_TITLE));
        // A chooser wraps the send intent in EXTRA_INTENT, and that inner intent names no package.
        assertShared(intent.getParcelableExtra(Intent.EXTRA_INTENT), type, null, file);
    }

    @Test
    public void launcherShowsTitleThenShareActivityOpens() throws Exception {
        // open runs the launcher first, so BaseActivity's static txtTitle is set before
        // ShareActivity starts.
        ShareActivity activity = open("offline", "image", 0, list(R.drawable.ic_fb));
        assertEquals("ImageShare", BaseActivity.txtTitle.getText().toString());
        assertEquals("ImageShare", activity.txtTitle.getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void onlinePagerShowsEachUrl() throws Exception {
        // Page 1 is b.png, so GREEN must show, not page 0's BLUE.
        assertShowsPage1(open("online", "image", 1, list(serve("a.png", png(BLUE)), serve("b.png", png(GREEN)))), GREEN);
    }

    @Test
    public void offlinePagerShowsEachDrawable() throws Exception {
        assertShowsPage1(open("offline", "image", 1, list(R.drawable.ic_whatsapp, R.drawable.ic_fb)), BLUE);
    }

    @Test
    public void downloadPagerShowsEachSavedFile() throws Exception {
        // The download tab takes absolute paths of files already saved.
        String a = save("Images", "a.png", png(BLUE)).getPath(), b = save("Images", "b.png", png(GREEN)).getPath();
        assertShowsPage1(open("download", "image", 1, list(a, b)), GREEN);
    }

    @Test
    public void scrollLooksUpTheSavedFileOfThePage() throws Exception {
        // Only existence matters here, so one byte is enough, and a.gif is left absent.
        save("GIF", "b.gif", new byte[]{1});
        // Nothing listens on port 1; the test uses only the URLs' names, so no download happens.
        ShareActivity activity = open("online", "gif", 0, list("http://127.0.0.1:1/a.gif", "http://127.0.0.1:1/b.gif"));
        // The file is set for the current page even when it has not been saved.
        assertEquals(saved("GIF", "a.gif"), activity.file);
        activity.viewPager.setCurrentItem(1, false);
        assertEquals(saved("GIF", "b.gif"), activity.file);

        // Only the name counts: "/sdcard/b.gif" matches the saved GIF/b.gif.
        assertTrue(activity.isDownloaded("/sdcard/b.gif"));
        assertFalse(activity.isDownloadedOffline(R.drawable.ic_fb));
        // With tab "gif" the offline lookup points at GIF and uses the drawable's packaged name,
        // ic_fb.png.
        assertEquals(saved("GIF", "ic_fb.png"), activity.file);
        activity.tab = "video";
        // With tab "video" this returns false and file keeps its earlier value.
        assertFalse(activity.isDownloadedOnline("http://127.0.0.1:1/b.gif"));
        assertEquals(saved("GIF", "ic_fb.png"), activity.file);
    }

    @Test
    public void savesAndSharesOnlineImage() throws Exception {
        ShareActivity activity = open("online", "image", 0, list(serve("cat.png", png(GREEN))));
        activity.imgWatsapp.performClick();
        assertShared(await(activity, 5000), "image/jpeg", "com.whatsapp", saved("Images", "cat.png"));
        // The PNG is re-encoded as JPEG under its original name but keeps its 8-pixel width.
        assertEquals(8, decode(saved("Images", "cat.png")).getWidth());
    }

    /**
     * The user swipes on while page 0 is still downloading: page 0 is saved and shared under its
     * own name, and page 1 is neither saved nor flagged as saved.
     */
    @Test
    public void swipeWhileSavingSavesAndSharesTheClickedPage() throws Exception {
        // Serving first creates the server, so the extra context below can be added to it.
        String b = serve("b.png", png(GREEN));
        byte[] blue = png(BLUE);
        CountDownLatch asked = new CountDownLatch(1), answer = new CountDownLatch(1);
        // This handler blocks until answer is released; asked signals that the download of page 0
        // has begun.
        server.createContext("/slow/", exchange -> {
            asked.countDown();
            try {
                answer.await();
            } catch (InterruptedException ignored) {
            }
            exchange.sendResponseHeaders(200, blue.length);
            exchange.getResponseBody().write(blue);
            exchange.close();
        });
        // Page 0's URL ends in slow/a.png, so it is saved as a.png.
        ShareActivity activity = open("online", "image", 0, list(b.replace("b.png", "slow/a.png"), b));
        activity.imgShare.performClick();
        asked.await();
        // The swipe happens while page 0's download is held open.
        activity.viewPager.setCurrentItem(1, false);
        answer.countDown();
        assertChooser(await(activity, 5000), "Share Image", "image/jpeg", saved("Images", "a.png"));
        assertFalse(saved("Images", "b.png").exists());

        activity.imgWatsapp.performClick();
        // Online saves finish off the main thread, so nothing has started right after the click.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertShared(await(activity, 5000), "image/jpeg", "com.whatsapp", saved("Images", "b.png"));
    }

    @Test
    public void savesAndSharesBundledImage() throws Exception {
        ShareActivity activity = open("offline", "image", 0, list(R.drawable.ic_fb));
        activity.imgFb.performClick();
        assertShared(await(activity, 5000), "image/jpeg", "com.facebook.katana", saved("Images", "ic_fb.png"));
        assertNotNull(decode(saved("Images", "ic_fb.png")));
    }

    @Test
    public void savesAndSharesOnlineGif() throws Exception {
        // Arbitrary bytes: GIFs are saved unchanged, never decoded.
        byte[] gif = "GIF89a bytes".getBytes();
        ShareActivity activity = open("online", "gif", 0, list(serve("dance.gif", gif)));
        activity.imgInsta.performClick();
        assertShared(await(activity, 5000), "image/gif", "com.instagram.android", saved("GIF", "dance.gif"));
        assertArrayEquals(gif, Files.readAllBytes(saved("GIF", "dance.gif").toPath()));
    }

    @Test
    public void savesAndSharesBundledGifOnTheCallingThread() throws Exception {
        ShareActivity activity = open("offline", "gif", 0, list(R.drawable.ic_share));
        activity.imgShare.performClick();
        // No await is needed, because the bundled GIF is copied and shared before performClick
        // returns.
        assertChooser(shadowOf(activity).getNextStartedActivity(), "Share GIF", "image/gif", saved("GIF", "ic_share.png"));
        assertArrayEquals(raw(R.drawable.ic_share), Files.readAllBytes(saved("GIF", "ic_share.png").toPath()));
    }

    @Test
    public void sharesSavedItemToEachTargetWithoutSavingAgain() throws Exception {
        // Two arbitrary bytes, compared at the end to show that no click saved the file again.
        File file = save("Images", "ic_insta.png", new byte[]{1, 2});
        ShareActivity activity = open("offline", "image", 0, list(R.drawable.ic_insta));
        View[] buttons = {activity.imgWatsapp, activity.imgInsta, activity.imgFb};
        String[] packages = {"com.whatsapp", "com.instagram.android", "com.facebook.katana"};
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].performClick();
            assertShared(shadowOf(activity).getNextStartedActivity(), "image/jpeg", packages[i], file);
            // Idling between clicks lifts the click debounce so the next button responds.
            shadowOf(Looper.getMainLooper()).idle();
        }
        activity.imgShare.performClick();
        assertChooser(shadowOf(activity).getNextStartedActivity(), "Share Image", "image/jpeg", file);
        assertArrayEquals(new byte[]{1, 2}, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void failedSaveSharesNothingAndKeepsState() throws Exception {
        // Nothing listens on port 1, so both connections fail.
        String unreachable = "http://127.0.0.1:1/";
        ShareActivity image = open("online", "image", 0, list(unreachable + "a.png"));
        ShareActivity gif = open("online", "gif", 0, list(unreachable + "a.gif"));
        // The body is not an image, so decoding gives null and nothing is saved.
        ShareActivity notImage = open("online", "image", 0, list(serve("text.png", "not an image".getBytes())));
        for (ShareActivity activity : list(image, gif, notImage)) {
            activity.imgShare.performClick();
            assertNull(await(activity, 1000));
            assertFalse(activity.file.exists());
            // A failed save leaves path empty.
            assertEquals("", activity.path);
        }
        // A second wait shows that no late intent arrives from the failed save.
        assertNull(await(image, 1000));
    }

    @Test
    public void viewBindingBindsViewsAndClicksUntilUnbound() throws Exception {
        ShareActivity activity = open("offline", "gif", 0, list(R.drawable.ic_share));
        // A second binding on the same activity binds the views and click listeners again.
        ShareActivity_ViewBinding binding = new ShareActivity_ViewBinding(activity);
        View imgShare = activity.findViewById(R.id.imgShare);
        assertSame(activity.findViewById(R.id.txtTitle), activity.txtTitle);
        assertSame(activity.findViewById(R.id.imgGif), activity.imgGif);
        assertSame(activity.findViewById(R.id.viewPager), activity.viewPager);
        assertSame(activity.findViewById(R.id.adView), activity.adView);
        assertSame(imgShare, activity.imgShare);
        imgShare.performClick();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();

        binding.unbind();
        assertNull(activity.txtTitle);
        assertNull(activity.imgShare);
        assertNull(activity.layImage);
        // After unbind the button has no click listener, so performClick returns false.
        assertFalse(imgShare.performClick());
        // Unbinding twice throws IllegalStateException.
        assertThrows(IllegalStateException.class, binding::unbind);
    }
}
