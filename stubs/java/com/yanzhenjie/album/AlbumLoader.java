package com.yanzhenjie.album;

import android.widget.ImageView;

/**
 * Stand-in (see Album): shows a picked image.
 */
public interface AlbumLoader {
    void load(ImageView imageView, AlbumFile albumFile);

    void load(ImageView imageView, String url);
}
