/*
 * Collects pairs of download URL and file name, passes them between components as a Serializable
 * Intent extra, and downloads them in the background. The list is filled through addPendingData or
 * initFromIntent, and addPendigDataExtrasInto writes it under the same key that initFromIntent
 * reads. downloadAsync first cancels any earlier task, then hands the list to FileDownloader.
 * FileDownloader fetches each URL into memory, checks that the target path stays inside the store
 * directory, writes the file, and finally runs the callback.
 */
package com.obtevia.store;

import android.content.Intent;
import android.os.AsyncTask;

import com.obtevia.core.Constants;
import com.obtevia.util.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

public class PurchaseDownloadManager {
    
    public static final String ICON_DOWNLOAD_BASE_URL = "http://assets.example/images/";
    
    private static final String KEY_PENDING_URL_WRAPPER_LIST = "key_pending_url_wrapper_list";
    private AsyncTask<Void, Void, Void> mDownloaderTask;
    private List<UrlWrapper> mUrlWrapperList = new ArrayList<PurchaseDownloadManager.UrlWrapper>();

    public PurchaseDownloadManager() {
        
    }
    
    public PurchaseDownloadManager(Intent data) {
        initFromIntent(data);
    }
    
    public void addPendingData(String downloadUrl, String fileName) {
        mUrlWrapperList.add(new UrlWrapper(downloadUrl, fileName));
        Logger.d(PurchaseDownloadManager.class, "addPendingData(): downloadUrl = " + downloadUrl + ", fileName = " + fileName);
    }

    public void initFromIntent(Intent data) {
        if (data != null) {
            @SuppressWarnings("unchecked")
            List<UrlWrapper> urlWrapperList = (List<UrlWrapper>) data.getSerializableExtra(KEY_PENDING_URL_WRAPPER_LIST);
            if (urlWrapperList != null) {
                // If the extra is missing, the current list is kept. If it is present, it replaces
                // the whole list, including entries added before.
                mUrlWrapperList = urlWrapperList;
            }
            Logger.d(PurchaseDownloadManager.class, "initFromIntent(): mUrlWrapperList = " + mUrlWrapperList);
        }
    }
    
    /**
     * Reads the response one byte at a time into a buffer that grows from capacity 50. After each
     * byte it checks and clears the thread's interrupt flag, so AsyncTask.cancel(true) stops the
     * transfer with InterruptedException. The stream is closed in finally on both success and
     * failure.
     */
    public static ByteArrayBuffer downloadContentToBuffer(String urlStr) throws IOException, InterruptedException {
        ByteArrayBuffer baf = null;
        URL url = new URL(urlStr);
        URLConnection ucon = url.openConnection();
        InputStream is = ucon.getInputStream();
        BufferedInputStream bis = new BufferedInputStream(is);

        baf = new ByteArrayBuffer(50);
        int current = 0;
        try {
            while ((current = bis.read()) != -1) {
                baf.append((byte) current);
                if (Thread.interrupted()) {
                    throw new InterruptedException("downloading was cancelled: " + urlStr);
                }
            }
        } finally {
            bis.close();
        }
        return baf;
    }
    
    public void addPendigDataExtrasInto(Intent intent) {
        // The cast holds for the default ArrayList and for a list that came from
        // getSerializableExtra.
        intent.putExtra(KEY_PENDING_URL_WRAPPER_LIST, (Serializable) mUrlWrapperList);
    }

    public void downloadAsync(Runnable callback) {
        // Cancelling first means a new call replaces any download already running. cancel(true)
        // interrupts the worker thread, which downloadContentToBuffer notices.
        cancel();
        mDownloaderTask = new FileDownloader(callback, mUrlWrapperList)
        .execute();
    }
    
    private void cancel() {
        if (mDownloaderTask != null) {
            mDownloaderTask.cancel(true);
        }
    }

    private static class FileDownloader extends AsyncTask<Void, Void, Void> {
        private Runnable mCallback;
        private List<UrlWrapper> mUrlWrapperList = new ArrayList<PurchaseDownloadManager.UrlWrapper>();

        public FileDownloader(Runnable callback, List<UrlWrapper> urlWrapperList) {
            mCallback = callback;
            mUrlWrapperList = urlWrapperList;
            if (mUrlWrapperList == null) {
                Logger.w(FileDownloader.class, "urlWrapperList is null");
                mUrlWrapperList = new ArrayList<UrlWrapper>();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // If one entry fails, the error is logged and the loop moves on to the next entry. The
            // exception is when the task has been cancelled: then the remaining entries are
            // skipped.
            for (UrlWrapper urlWrapper : mUrlWrapperList) {
                try {
                    processUrl(urlWrapper);
                } catch (Exception e) {
                    Logger.w(getClass(), e);
                    if (isCancelled()) {
                        break;
                    }
                }
            }
            return null;
        }

        private void processUrl(UrlWrapper urlWrapper) throws IOException, InterruptedException {
            File dir = new File(Constants.EXTERNAL_STORAGE_DOODLE_STORE_DIR);
            dir.mkdirs();
            File file = new File(dir, urlWrapper.mFileName);
            // Canonical paths resolve ".." and symbolic links. The trailing separator stops a
            // sibling such as "store2" from matching "store". For example, a file name of
            // "../x.png" resolves to the parent directory and is rejected.
            String dirPath = dir.getCanonicalPath() + File.separator;
            if (!file.getCanonicalPath().startsWith(dirPath)) {
                throw new IOException("file name outside store directory: " + urlWrapper.mFileName);
            }
            // The whole body is buffered before the output file is opened, so a failed download
            // never truncates an existing file.
            ByteArrayBuffer baf = downloadContentToBuffer(urlWrapper.mDownloadUrl);
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(baf.toByteArray());
            } finally {
                fos.close();
            }
            Logger.d(getClass(), "downloaded: " + urlWrapper);
        }

        @Override
        protected void onPostExecute(Void result) {
            // AsyncTask calls this on the main thread, and only when the task was not cancelled.
            super.onPostExecute(result);
            if (mCallback != null) {
                mCallback.run();
            }
        }
    }
    
    public interface DownloadCallback {
        public void onDownloadBegin();
        public void onDownloadFinished();
    }
    
    /**
     * It is Serializable so the list can travel in an Intent extra. Its fields are read directly
     * by the enclosing class.
     */
    public static class UrlWrapper implements Serializable {
        private static final long serialVersionUID = 2912084319884178468L;
        private String mDownloadUrl;
        private String mFileName;

        public UrlWrapper(String downloadUrl, String fileName) {
            mDownloadUrl = downloadUrl;
            mFileName = fileName;
        }
        
        @Override
        public String toString() {
            return "mDownloadUrl = " + mDownloadUrl + ", mFileName = " + mFileName;
        }
    }
}
