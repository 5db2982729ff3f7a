/*
 * Shows a swipeable pager of images or GIFs passed in through the launching intent, and shares the
 * current item to WhatsApp, Instagram, Facebook or a system chooser. getIntentData picks the list
 * and adapter by o_type. The page-scroll listener maps the visible item to its expected saved file
 * under the app's external Pictures folder, storing that path in the shared field file and whether
 * it exists in isDownloaded. A click on a share button either shares that file at once or first
 * saves the item through Utility and then shares it. share() only reads file, so a lookup or a
 * save has to set it before share() runs.
 */
package com.calvavio.dsilf.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.calvavio.dsilf.R;
import com.calvavio.dsilf.adapters.ShareDownloadAdapter;
import com.calvavio.dsilf.adapters.ShareOfflineAdapter;
import com.calvavio.dsilf.adapters.ShareOnlineAdapter;
import com.calvavio.dsilf.utility.Utility;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class ShareActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";
    /**
     * The bound views are assigned by ShareActivity_ViewBinding when ButterKnife.bind runs in
     * onCreate, so they are null before that call and init() has to come after it.
     */
    @BindView(R.id.txtTitle)
    TextView txtTitle;
    @BindView(R.id.imgMenu)
    ImageView imgMenu;
    @BindView(R.id.img)
    ImageView img;
    @BindView(R.id.imgGif)
    GifImageView imgGif;
    @BindView(R.id.imgWatsapp)
    ImageView imgWatsapp;
    @BindView(R.id.imgInsta)
    ImageView imgInsta;
    @BindView(R.id.imgFb)
    ImageView imgFb;
    @BindView(R.id.imgShare)
    ImageView imgShare;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.layImage)
    RelativeLayout layImage;
    @BindView(R.id.adView)
    AdView adView;
    private RequestOptions options;
    /**
     * Only the adapter matching o_type is created; the other two stay null.
     */
    ShareOnlineAdapter shareOnlineAdapter;
    /**
     * This is the file share() sends through FileProvider. Each isDownloaded* lookup overwrites it
     * during scrolling, and a finished save may replace it for the page it saved.
     */
    File file;
    ShareOfflineAdapter shareOfflineAdapter;
    ShareDownloadAdapter shareDownloadAdapter;
    /**
     * These defaults are overwritten by getIntentData with the intent extras. In share and
     * saveAndShare, tab "image" means JPEG handling and any other value means GIF, while the
     * lookups recognise only "gif" and "image". o_type is one of "online", "offline" or "download"
     * and selects the list in use.
     */
    String tab = "", key = "", path = "", type = "normal", o_type = "";
    private InterstitialAd mInterstitialAd;
    /**
     * Decides whether a click saves before sharing or shares the current file directly. It is
     * recomputed on scroll and set to true once a save of the page still shown succeeds.
     */
    private boolean isDownloaded = false;
    /**
     * Only the list matching o_type is filled from the intent. Offline items are drawable resource
     * ids rather than paths or URLs.
     */
    ArrayList<String> onlinePaths = new ArrayList<>();
    ArrayList<Integer> offlinePaths = new ArrayList<>();
    ArrayList<String> downloadedPaths = new ArrayList<>();
    /**
     * This is the page shown first, from the "pos" extra, and defaults to 0.
     */
    int pos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be inflated before binding, because the binding looks every view up in
        // it.
        setContentView(R.layout.activity_share);

        // Initialize the Google Mobile Ads SDK
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // This must follow setContentView and precede init(), which uses the bound views straight
        // away.
        ButterKnife.bind(this);

        init();
    }

    private void init() {
        // This runs first so that tab and o_type are set, and the adapter attached, before the
        // scroll listener can read them.
        getIntentData();

        imgMenu.setVisibility(View.GONE);
        // The title is copied from BaseActivity's static txtTitle view, so that view must already
        // exist when this screen opens.
        txtTitle.setText(BaseActivity.txtTitle.getText().toString());

        options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.ic_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.ic_placeholder)
                .priority(Priority.HIGH);

        AdRequest adRequest = new AdRequest.Builder().build();
        // The banner request is built with default settings and no extra targeting.
        adView.loadAd(adRequest);

        viewPager.setOffscreenPageLimit(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // position is that of the first visible page. Each lookup also reassigns `file`,
                // which share() later sends, so the shared file follows the last page scrolled.
                switch (o_type) {

                    case "online":
                        isDownloaded = isDownloadedOnline(onlinePaths.get(position));
                        break;

                    case "offline":
                        isDownloaded = isDownloadedOffline(offlinePaths.get(position));
                        break;

                    case "download":
                        Log.d("TAG", "onPageScrolled: " + downloadedPaths.get(position) + "..." + Utility.getLocalFileName(downloadedPaths.get(position)));
                        // Items from the download list are matched by Utility.getLocalFileName,
                        // whereas online items are matched by getFileName and offline ones by
                        // getOfflineFileName.
                        isDownloaded = isDownloaded(downloadedPaths.get(position));
                        break;
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Builds <external Pictures dir>/<app_name>/GIF or /Images plus the name Utility.getFileName
     * derives from the URL, stores it in file and returns whether it exists. For a tab other than
     * "gif" or "image", file is left as it was and false is returned.
     */
    public boolean isDownloadedOnline(String path) {

        switch (tab) {

            case "gif":
                // This folder and name must match what saveAndShare checks after saving, or a
                // saved item would not be found on the next scroll.
                file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/GIF", Utility.getFileName(path));
                return file.exists();

            case "image":
                file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/Images", Utility.getFileName(path));
                return file.exists();
        }

        return false;
    }

    /**
     * Same lookup as isDownloadedOnline, but for entries of the download list, named by
     * Utility.getLocalFileName. For example, tab "image" gives
     * .../Pictures/<app_name>/Images/<local name>.
     */
    public boolean isDownloaded(String path) {

        switch (tab) {

            case "gif":
                file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/GIF", Utility.getLocalFileName(path));
                return file.exists();

            case "image":
                file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/Images", Utility.getLocalFileName(path));
                return file.exists();
        }

        return false;
    }

    /**
     * Here the item is a drawable resource id, and the saved name is derived from it by
     * getOfflineFileName.
     */
    public boolean isDownloadedOffline(int resId) {

        switch (tab) {

            case "gif":
                file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/GIF", Utility.getOfflineFileName(this, resId));
                return file.exists();

            case "image":
                file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/Images", Utility.getOfflineFileName(this, resId));
                return file.exists();
        }

        return false;
    }

    /**
     * The "data" extra must match o_type: a String list for "online" and "download", and an
     * Integer list of resource ids for "offline".
     */
    private void getIntentData() {

        if (getIntent() != null) {
            pos = getIntent().getIntExtra("pos", 0);
            o_type = getIntent().getStringExtra("o_type");
            tab = getIntent().getStringExtra("tab");
            type = getIntent().getStringExtra("type");

            switch (o_type) {

                case "online":
                    onlinePaths = getIntent().getStringArrayListExtra("data");
                    shareOnlineAdapter = new ShareOnlineAdapter(this, onlinePaths, tab);
                    viewPager.setAdapter(shareOnlineAdapter);
                    // setCurrentItem comes after setAdapter, because the pager has no pages to
                    // select until an adapter is set.
                    viewPager.setCurrentItem(pos);

                    break;

                case "offline":
                    offlinePaths = getIntent().getIntegerArrayListExtra("data");
                    shareOfflineAdapter = new ShareOfflineAdapter(this, offlinePaths, tab);
                    viewPager.setAdapter(shareOfflineAdapter);
                    viewPager.setCurrentItem(pos);

                    break;

                case "download":
                    downloadedPaths = getIntent().getStringArrayListExtra("data");
                    shareDownloadAdapter = new ShareDownloadAdapter(this, downloadedPaths, tab);
                    viewPager.setAdapter(shareDownloadAdapter);
                    viewPager.setCurrentItem(pos);

                    break;
            }
        }
    }

    @OnClick({R.id.imgWatsapp, R.id.imgInsta, R.id.imgFb, R.id.imgShare})
    public void onViewClicked(View view) {
        // All four buttons follow one rule: share the known file directly if the current item is
        // marked saved, otherwise save it first. The target string "" stands for the system
        // chooser.
        switch (view.getId()) {

            case R.id.imgWatsapp:
                if (!isDownloaded)
                    saveAndShare("whatsapp");
                else
                    share("whatsapp");
                break;

            case R.id.imgInsta:
                if (!isDownloaded)
                    saveAndShare("insta");
                else
                    share("insta");
                break;

            case R.id.imgFb:
                if (!isDownloaded)
                    saveAndShare("fb");
                else
                    share("fb");
                break;

            case R.id.imgShare:
                if (!isDownloaded)
                    saveAndShare("");
                else
                    share("");
                break;
        }
    }

    /**
     * Builds an ACTION_SEND whose MIME type comes from tab ("image" gives image/jpeg, anything
     * else image/gif), attaching a content URI for file. "whatsapp", "insta" and "fb" pin the
     * intent to that app's package; any other string leaves it unpinned, and only "" wraps it in a
     * chooser. Example: "insta" on tab "gif" sends image/gif straight to com.instagram.android.
     */
    public void share(String str) {

        if (tab.equals("image")) {

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            switch (str) {
                case "whatsapp":
                    intent.setPackage("com.whatsapp");
                    break;
                case "insta":
                    intent.setPackage("com.instagram.android");
                    break;
                case "fb":
                    intent.setPackage("com.facebook.katana");
                    break;
            }
            // FileProvider.getUriForFile looks up the provider registered under <package
            // name>.Provider and throws IllegalArgumentException if file lies outside the paths
            // that provider is configured to serve.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".Provider", file));
            if (str.equals("")) {
                startActivity(Intent.createChooser(intent, "Share Image"));
            } else {
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/gif");
            switch (str) {
                case "whatsapp":
                    intent.setPackage("com.whatsapp");
                    break;
                case "insta":
                    intent.setPackage("com.instagram.android");
                    break;
                case "fb":
                    intent.setPackage("com.facebook.katana");
                    break;
            }
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".Provider", file));
            if (str.equals("")) {
                startActivity(Intent.createChooser(intent, "Share GIF"));
            } else {
                startActivity(intent);
            }
        }
    }

    /**
     * Network and decode work runs on new threads, for the page that was current at the click.
     * Field updates and share() are posted back with runOnUiThread; if the user has swiped on
     * meanwhile, the saved file is shared but the new page keeps its own file and flag. Sharing
     * happens only if the file exists after saving; otherwise isDownloaded stays false and nothing
     * is shown.
     */
    public void saveAndShare(final String str) {

        // Does nothing when the current item is already marked saved.
        if (!isDownloaded) {

            // The page index is captured before any thread starts, so the worker saves the page
            // that was clicked and the UI callback can later compare it with the page then
            // showing.
            final int item = viewPager.getCurrentItem();
            // For tab "image", items go through a decoded Bitmap; any other tab is saved as a GIF
            // file.
            if (tab.equals("image")) {

                switch (o_type) {

                    case "online":
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The download happens on this worker thread, since Android does
                                // not allow network access on the main thread. Try-with-resources
                                // closes the stream on both success and failure.
                                try (InputStream in = new URL(onlinePaths.get(item)).openConnection().getInputStream()) {
                                    Bitmap image = BitmapFactory.decodeStream(in);
                                    Utility.saveImageOnline(ShareActivity.this, image, Utility.getFileName(onlinePaths.get(item)));

                                    // The expected path is rebuilt here rather than returned by
                                    // Utility, so it must use the same folder and name as
                                    // isDownloadedOnline.
                                    final File saved = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/Images", Utility.getFileName(onlinePaths.get(item)));

                                    Log.d("TAG", "getIntentData: " + saved.getAbsolutePath());

                                    if (saved.exists()) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Example: click on page 4 and swipe to page 5
                                                // before the download ends. Page 4's file is shared,
                                                // then file goes back to page 5's lookup result and
                                                // isDownloaded keeps the value the page-5 check gave
                                                // it.
                                                File shown = file;
                                                file = saved;
                                                share(str);
                                                if (viewPager.getCurrentItem() == item) {
                                                    isDownloaded = true;
                                                    path = file.getAbsolutePath();
                                                } else file = shown;
                                            }
                                        });
                                    }

                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                        break;

                    case "offline":
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The bitmap is decoded from the resource id, so no network is
                                // involved, but decoding and writing still stay off the main
                                // thread.
                                Bitmap image = BitmapFactory.decodeResource(getResources(), offlinePaths.get(item));
                                // Offline images are saved by the same saver as online ones; only
                                // the file name differs.
                                Utility.saveImageOnline(ShareActivity.this, image, Utility.getOfflineFileName(ShareActivity.this, offlinePaths.get(item)));

                                final File saved = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/Images", Utility.getOfflineFileName(ShareActivity.this, offlinePaths.get(item)));

                                Log.d("TAG", "getIntentData: " + saved.getAbsolutePath());

                                if (saved.exists()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            File shown = file;
                                            file = saved;
                                            share(str);
                                            if (viewPager.getCurrentItem() == item) {
                                                isDownloaded = true;
                                                path = file.getAbsolutePath();
                                            } else file = shown;
                                        }
                                    });
                                }
                            }
                        }).start();

                        break;
                }
            } else {

                switch (o_type) {

                    case "online":
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The URL itself is passed to Utility rather than a decoded
                                // Bitmap, and the result is then looked up in the GIF folder.
                                Utility.saveOnlineGIFfile(ShareActivity.this, onlinePaths.get(item), Utility.getFileName(onlinePaths.get(item)));
                                final File saved = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/GIF", Utility.getFileName(onlinePaths.get(item)));

                                if (saved.exists()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            File shown = file;
                                            file = saved;
                                            share(str);
                                            if (viewPager.getCurrentItem() == item) {
                                                isDownloaded = true;
                                                path = file.getAbsolutePath();
                                            } else file = shown;
                                        }
                                    });
                                }
                            }
                        }).start();

                        break;

                    case "offline":
                        // Unlike the other three cases, this runs on the calling UI thread, so
                        // file and isDownloaded are set directly and no page check is needed,
                        // since the pager cannot move before it returns.
                        Utility.saveOfflineGIF(this, offlinePaths.get(item), Utility.getOfflineFileName(this, offlinePaths.get(item)));

                        file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/GIF", Utility.getOfflineFileName(this, offlinePaths.get(item)));

                        if (file.exists()) {
                            isDownloaded = true;
                            path = file.getAbsolutePath();
                            share(str);
                        }

                        break;
                }

            }
        }
    }
}
