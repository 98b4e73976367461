package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in (see OkGo): saves the body as destFileDir/destFileName, reporting the progress.
 */
public abstract class FileCallback extends Callback<java.io.File> {

    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Exception {
        // A null directory or name throws here, whereas the library falls back to a default folder
        // and a name taken from the response.
        File dir = new File(destFileDir);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new java.io.IOException("can't create " + dir);
        }
        File file = new File(dir, destFileName);
        final Progress progress = new Progress();
        progress.totalSize = response.body().contentLength();
        long start = System.currentTimeMillis();
        byte[] buffer = new byte[8192];
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                progress.currentSize += read;
                progress.speed = progress.currentSize * 1000 / Math.max(1, System.currentTimeMillis() - start);
                final Progress snapshot = new Progress();
                snapshot.totalSize = progress.totalSize;
                snapshot.currentSize = progress.currentSize;
                snapshot.speed = progress.speed;
                // A progress update is posted for every chunk read, whereas the library throttles
                // its updates.
                Request.post(new Runnable() {
                    @Override
                    public void run() {
                        downloadProgress(snapshot);
                    }
                });
            }
        }
        return file;
    }
}
