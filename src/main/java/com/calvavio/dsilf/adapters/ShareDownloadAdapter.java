package com.calvavio.dsilf.adapters;

import android.content.Context;

import java.util.ArrayList;

/**
 * Pages of files already saved on the device, given by path.
 */
public class ShareDownloadAdapter extends ShareOnlineAdapter {

    public ShareDownloadAdapter(Context context, ArrayList<String> paths, String tab) {
        super(context, paths, tab);
    }
}
