package com.yanzhenjie.album;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Stand-in (see Album): asks the system picker for one image, copies it to a file and hands that
 * file to the waiting Action.
 */
public class PickActivity extends Activity {

    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Action<ArrayList<AlbumFile>> result = Album.sResult;
        Album.sResult = null;
        if (resultCode == RESULT_OK && data != null && data.getData() != null && result != null) {
            try {
                File file = copy(data.getData());
                ArrayList<AlbumFile> files = new ArrayList<>();
                files.add(new AlbumFile(file.getAbsolutePath()));
                result.onAction(files);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finish();
    }

    /**
     * Unlike the album library, which hands back the path of the image in its own gallery, this
     * copies any non-file Uri into the cache dir and returns the path of that copy.
     */
    private File copy(Uri uri) throws Exception {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        File file = new File(getCacheDir(), "album_" + System.currentTimeMillis() + ".jpg");
        byte[] buffer = new byte[8192];
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        return file;
    }
}
