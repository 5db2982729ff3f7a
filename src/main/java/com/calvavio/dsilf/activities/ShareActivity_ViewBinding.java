/*
 * Connects ShareActivity's annotated fields and click handler to the views of its layout. The
 * constructor looks each view up by id under the activity's decor view, or under a given root, and
 * assigns it to the matching field. It also gives the four share buttons a debouncing listener
 * that forwards to onViewClicked. unbind clears those fields and listeners, and only one call is
 * allowed.
 */
package com.calvavio.dsilf.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvavio.dsilf.R;
import com.google.android.gms.ads.AdView;

import pl.droidsonroids.gif.GifImageView;

public class ShareActivity_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and nulled by unbind; a null value marks the bindings as cleared.
     */
    private ShareActivity target;

    /**
     * The four click sources are kept so that unbind can detach the listeners from the same views
     * later.
     */
    private View view7f0800d0;
    private View view7f0800cd;
    private View view7f0800cb;
    private View view7f0800cf;

    public ShareActivity_ViewBinding(ShareActivity target) {
        // Uses the window's decor view as the root, so setContentView must already have run.
        this(target, target.getWindow().getDecorView());
    }

    public ShareActivity_ViewBinding(final ShareActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws IllegalStateException if the id is missing from the layout
        // or the view has another type; the description string names the field in that message.
        target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", TextView.class);
        target.imgMenu = Utils.findRequiredViewAsType(source, R.id.imgMenu, "field 'imgMenu'", ImageView.class);
        target.img = Utils.findRequiredViewAsType(source, R.id.img, "field 'img'", ImageView.class);
        target.imgGif = Utils.findRequiredViewAsType(source, R.id.imgGif, "field 'imgGif'", GifImageView.class);
        // Clickable buttons go through findRequiredView and then castView, because each view is
        // needed both as a field and as a click source.
        view = Utils.findRequiredView(source, R.id.imgWatsapp, "field 'imgWatsapp' and method 'onViewClicked'");
        target.imgWatsapp = Utils.castView(view, R.id.imgWatsapp, "field 'imgWatsapp'", ImageView.class);
        view7f0800d0 = view;
        // DebouncingOnClickListener ignores further clicks until it re-enables itself on the main
        // thread, so a rapid double tap reaches onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.imgInsta, "field 'imgInsta' and method 'onViewClicked'");
        target.imgInsta = Utils.castView(view, R.id.imgInsta, "field 'imgInsta'", ImageView.class);
        view7f0800cd = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.imgFb, "field 'imgFb' and method 'onViewClicked'");
        target.imgFb = Utils.castView(view, R.id.imgFb, "field 'imgFb'", ImageView.class);
        view7f0800cb = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.imgShare, "field 'imgShare' and method 'onViewClicked'");
        target.imgShare = Utils.castView(view, R.id.imgShare, "field 'imgShare'", ImageView.class);
        view7f0800cf = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
        target.layImage = Utils.findRequiredViewAsType(source, R.id.layImage, "field 'layImage'", RelativeLayout.class);
        target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
    }

    @Override
    public void unbind() {
        ShareActivity target = this.target;
        // A second call throws, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.txtTitle = null;
        target.imgMenu = null;
        target.img = null;
        target.imgGif = null;
        target.imgWatsapp = null;
        target.imgInsta = null;
        target.imgFb = null;
        target.imgShare = null;
        target.viewPager = null;
        target.layImage = null;
        target.adView = null;

        // Removing the listeners stops the button views from keeping the activity reachable
        // through the anonymous listeners.
        view7f0800d0.setOnClickListener(null);
        view7f0800d0 = null;
        view7f0800cd.setOnClickListener(null);
        view7f0800cd = null;
        view7f0800cb.setOnClickListener(null);
        view7f0800cb = null;
        view7f0800cf.setOnClickListener(null);
        view7f0800cf = null;
    }
}
