/*
 * Shows the GIF list for one entry and lets the user save or share each image. onCreate reads the
 * "DETAIL_URL" extra and starts DetailLoadTask, which fills dataList on a background thread and
 * then gives the ListView a GifListAdapter on the main thread. Tapping a row calls showItemMenu,
 * which stores the row in selectedIndex and offers two actions. Save runs DownloadTask, which
 * streams the file into AppConfig.downloadPath behind a progress dialog; on API 23 and up it runs
 * only after the permission callback. Share runs ShareTask, which has Glide download the file,
 * wraps it in a FileProvider URI and opens a chooser.
 */
package com.melvalia.gifs.bigrow;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.melvalia.gifs.bigrow.adapter.GifListAdapter;
import com.melvalia.gifs.bigrow.config.AppConfig;
import com.melvalia.gifs.bigrow.data.DataClient;
import com.melvalia.gifs.bigrow.model.GifImageDataModel;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class DetailActivity extends AppCompatActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    private GifListAdapter adapter;
    private AdView adView;
    private Context context;
    /**
     * Set in onCreate before DetailLoadTask starts, because doInBackground reads it on the worker
     * thread.
     */
    private String detailUrl;
    /**
     * Written by DetailLoadTask on the worker thread and read on the main thread by showDetails
     * and the menu and permission handlers. It stays null if the fetch throws.
     */
    private List<GifImageDataModel> dataList;
    private int firstVisibleItem;
    private InterstitialAd interstitialAd;
    private ListView listView;
    private ProgressBar progressBar;
    private ProgressDialog progressDialog;
    /**
     * Set by showItemMenu and read back in onRequestPermissionsResult, which is the only way the
     * save path there learns which row was chosen.
     */
    private int selectedIndex;

    class DetailLoadTask extends AsyncTask<String, String, String> {
        DetailLoadTask() {
        }

        @Override
        protected String doInBackground(String... params) {
            // An empty string marks failure and "ok" marks success; showDetails tests only for the
            // empty string.
            String str = "";
            try {
                DataClient dataClient = new DataClient();
                // Writing the field here is enough for onPostExecute, because AsyncTask runs
                // onPostExecute on the main thread after doInBackground returns.
                DetailActivity.this.dataList = dataClient.fetchDetailData(DetailActivity.this.detailUrl);
                str = "ok";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return str;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DetailActivity.this.showProgress();
        }

        protected void showDetails(String str) {
            DetailActivity.this.hideProgress();
            // The list gets an adapter only when the load succeeded and returned at least one
            // item, so an empty or failed result leaves the list blank.
            if (!"".equals(str) && DetailActivity.this.dataList != null && DetailActivity.this.dataList.size() > 0) {
                DetailActivity.this.adapter = new GifListAdapter(DetailActivity.this.context, DetailActivity.this.dataList);
                DetailActivity.this.listView.setAdapter(DetailActivity.this.adapter);
            }
        }

        @Override
        protected void onPostExecute(String str) {
            showDetails(str);
        }
    }

    private void showProgress() {
        this.progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        this.progressBar.setVisibility(View.GONE);
    }

    public void showItemMenu(final int i) {
        this.selectedIndex = i;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        // The order of the two strings sets which: 0 saves the image and 1 shares it. Any other
        // value does nothing.
        builder.setItems(new CharSequence[]{getResources().getString(R.string.com_mgs1), getResources().getString(R.string.com_mgs2)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                switch (which) {
                    case 0:
                        DetailActivity.this.saveImage(i);
                        return;
                    case 1:
                        // The image data string becomes params[0] of ShareTask, which hands it to
                        // Glide as the model to load.
                        new ShareTask(DetailActivity.this.context).execute(DetailActivity.this.dataList.get(i).getImageData());
                        return;
                    default:
                        return;
                }
            }
        });
        builder.show();
    }

    public void saveImage(int i) {
        if (Build.VERSION.SDK_INT >= 23) {
            // On this path nothing downloads yet. The result arrives in onRequestPermissionsResult
            // under request code 2909, which takes the row from selectedIndex instead of i.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 2909);
        } else {
            new DownloadTask().execute(this.dataList.get(i).getImageData());
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_detail);
        this.context = this;
        this.interstitialAd = new InterstitialAd(this);
        // AppConfig.interstitialAdId is read at this moment, so it holds whatever value
        // RunActivity's ConfigTask last stored there.
        this.interstitialAd.setAdUnitId(AppConfig.interstitialAdId);
        this.interstitialAd.loadAd(new AdRequest.Builder().a());
        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void a() {
                if (DetailActivity.this.interstitialAd.a()) {
                    DetailActivity.this.interstitialAd.b();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void b() {
            }
        });
        this.adView = new AdView(this);
        this.adView.setAdSize(AdSize.g);
        // The banner is added and loaded only when AppConfig.bannerAdId is non-empty.
        // RunActivity's ConfigTask sets it to "" when its config fetch throws.
        if (!"".equals(AppConfig.bannerAdId)) {
            this.adView.setAdUnitId(AppConfig.bannerAdId);
            ((LinearLayout) findViewById(R.id.adLayout)).addView(this.adView);
            this.adView.loadAd(new AdRequest.Builder().a());
            this.adView.setVisibility(View.VISIBLE);
        } else {
            this.adView.setVisibility(View.GONE);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        this.listView = findViewById(R.id.detail_list);
        this.progressBar = findViewById(R.id.progress);
        this.listView.setOnScrollListener(this);
        this.listView.setOnItemClickListener(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // RunActivity.onItemClick puts this extra. A missing extra gives null, which
        // DetailLoadTask still passes to fetchDetailData.
        this.detailUrl = getIntent().getStringExtra("DETAIL_URL");
        new DetailLoadTask().execute();
    }

    @Override
    protected void onDestroy() {
        this.adView.c();
        super.onDestroy();
    }

    class ShareTask extends AsyncTask<String, Integer, File> {
        private final Context context;

        public ShareTask(Context context) {
            this.context = context;
        }

        /**
         * Builds a SEND intent of type image/gif that carries the URI as its stream extra, and
         * wraps it in a chooser.
         */
        private void shareUri(Uri uri) {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("image/gif");
            intent.putExtra("android.intent.extra.SUBJECT", "Shared image");
            intent.putExtra("android.intent.extra.TEXT", "Look what I found!");
            intent.putExtra("android.intent.extra.STREAM", uri);
            this.context.startActivity(Intent.createChooser(intent, "Share image"));
        }

        // Downloads the image at its original size into Glide's cache.
        protected File fetchFile(String... params) {
            File file;
            // Only the first parameter is used.
            String str = params[0];
            try {
                // get() blocks until the download completes, so it must run on the worker thread,
                // as doInBackground does. Any failure yields null.
                file = Glide.with(this.context).load(str).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
            } catch (Exception e) {
                file = null;
            }
            return file;
        }

        protected void handleFile(File file) {
            if (file != null) {
                // getUriForFile needs a FileProvider registered with the package name as its
                // authority, and its paths must cover Glide's cache file. A null file shares
                // nothing and shows no message.
                shareUri(FileProvider.getUriForFile(this.context, this.context.getPackageName(), file));
            }
        }

        @Override
        protected File doInBackground(String... params) {
            return fetchFile(params);
        }

        @Override
        protected void onPostExecute(File file) {
            handleFile(file);
        }
    }

    class DownloadTask extends AsyncTask<String, String, String> {
        DownloadTask() {
        }

        @Override
        protected void onPreExecute() {
            // A new dialog is built for each download. It cannot be cancelled, and its default
            // maximum of 100 matches the percentages published below.
            DetailActivity.this.progressDialog = new ProgressDialog(DetailActivity.this.context);
            DetailActivity.this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            DetailActivity.this.progressDialog.setMessage(DetailActivity.this.getResources().getString(R.string.com_mgs1));
            DetailActivity.this.progressDialog.setCancelable(false);
            DetailActivity.this.progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String str = "";
            try {
                Thread.sleep(100L);
                URL url = new URL(params[0]);
                URLConnection openConnection = url.openConnection();
                // The content length comes from this connection, while the bytes are read below
                // through url.openStream(), which is a second request.
                openConnection.connect();
                File file = new File(AppConfig.downloadPath);
                if (!file.isDirectory()) {
                    file.mkdirs();
                }
                // The file name is derived from the URL by URLUtil.guessFileName and also serves
                // as the return value.
                str = URLUtil.guessFileName(params[0], null, MimeTypeMap.getFileExtensionFromUrl(params[0]));
                // If a file with this name already exists, nothing is downloaded and the name
                // falls through to the return at the end.
                if (!new File(AppConfig.downloadPath, str).exists()) {
                    int contentLength = openConnection.getContentLength();
                    // Try-with-resources closes both streams before any catch block runs, so the
                    // partial file is already closed when it is deleted below.
                    try (InputStream bufferedInputStream = new BufferedInputStream(url.openStream());
                         OutputStream fileOutputStream = new FileOutputStream(AppConfig.downloadPath + str)) {
                        byte[] buffer = new byte[1024];
                        long total = 0;
                        while (true) {
                            int read = bufferedInputStream.read(buffer);
                            if (read == -1) {
                                break;
                            }
                            total += read;
                            // The percentage is computed in long. For example, 51200 of 204800 bytes
                            // gives 25.
                            // An unknown length (-1) publishes no progress.
                            if (contentLength > 0) {
                                publishProgress("progress", "" + ((int) ((100 * total) / contentLength)));
                            }
                            fileOutputStream.write(buffer, 0, read);
                        }
                        fileOutputStream.flush();
                    }
                    // On success the saved file name is returned.
                    return str;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // A download cut off partway leaves no file, so the next save fetches it again.
                if (!"".equals(str)) {
                    new File(AppConfig.downloadPath, str).delete();
                }
            }
            // Returns the name, or "" if it failed before the name was computed. onPostExecute
            // ignores the value either way.
            return str;
        }

        protected void onDownloadDone(String str) {
            // The dialog is dismissed whether the download succeeded, failed or was skipped.
            DetailActivity.this.progressDialog.dismiss();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Only "progress" messages are published in this class. Each carries a percentage as a
            // decimal string in values[1].
            if (values[0].equals("progress")) {
                DetailActivity.this.progressDialog.setProgress(Integer.parseInt(values[1]));
            } else if (values[0].equals("max")) {
                DetailActivity.this.progressDialog.setMax(Integer.parseInt(values[1]));
            }
        }

        @Override
        protected void onPostExecute(String str) {
            onDownloadDone(str);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        showItemMenu(position);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The Up arrow closes the activity, and super is still called afterwards.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        this.adView.b();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2909:
                // An empty grantResults array, as when the request is interrupted, or a denial
                // does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The permission callback carries no item position, so selectedIndex from
                    // showItemMenu picks the image.
                    new DownloadTask().execute(this.dataList.get(this.selectedIndex).getImageData());
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.adView.a();
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        switch (scrollState) {
        }
    }
}
