package com.calvavio.dsilf.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.calvavio.dsilf.R;

import java.util.List;

/**
 * One page per item, showing it with Glide, as a GIF when tab is "gif". The items here are URLs;
 * the other share adapters pass file paths or drawable ids, which Glide loads the same way.
 */
public class ShareOnlineAdapter extends PagerAdapter {

    private final Context context;
    private final List<?> paths;
    private final String tab;

    public ShareOnlineAdapter(Context context, List<?> paths, String tab) {
        this.context = context;
        this.paths = paths;
        this.tab = tab;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        container.addView(imageView);
        RequestManager glide = Glide.with(context);
        ("gif".equals(tab) ? glide.asGif() : glide.asDrawable())
                .load(paths.get(position))
                .placeholder(R.drawable.ic_placeholder)
                .error(R.drawable.ic_placeholder)
                .into(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
