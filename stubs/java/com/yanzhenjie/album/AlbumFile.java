package com.yanzhenjie.album;

/**
 * Stand-in (see Album): a picked file.
 */
public class AlbumFile {

    private final String path;

    public AlbumFile(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
