package com.yanzhenjie.album;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Stand-in for the album library (its served build needs the pre-AndroidX support library): hands
 * the pick on to the system picker through PickActivity and returns the picked image as a file.
 */
public final class Album {

    private static AlbumConfig sAlbumConfig;
    static Action<ArrayList<AlbumFile>> sResult;

    private Album() {
    }

    public static void initialize(AlbumConfig albumConfig) {
        sAlbumConfig = albumConfig;
    }

    public static AlbumConfig getAlbumConfig() {
        return sAlbumConfig;
    }

    public static ImageChoice image(Context context) {
        return new ImageChoice(context);
    }

    public static class ImageChoice {
        private final Context context;
        private Action<ArrayList<AlbumFile>> result;

        ImageChoice(Context context) {
            this.context = context;
        }

        public ImageChoice singleChoice() {
            return this;
        }

        public ImageChoice camera(boolean camera) {
            return this;
        }

        public ImageChoice onResult(Action<ArrayList<AlbumFile>> result) {
            this.result = result;
            return this;
        }

        public void start() {
            sResult = result;
            context.startActivity(new Intent(context, PickActivity.class));
        }
    }
}
