package com.calvavio.dsilf.adapters;

import android.content.Context;

import java.util.ArrayList;

/**
 * Pages of bundled drawables, given by resource id.
 */
public class ShareOfflineAdapter extends ShareOnlineAdapter {

    public ShareOfflineAdapter(Context context, ArrayList<Integer> paths, String tab) {
        super(context, paths, tab);
    }
}
