/*
 * Starts the app. It fetches remote config, checks for required updates and then pages a grid of
 * GIF entries. ConfigTask reads a status URL and, if that returns "true", a ServerInfo JSON, then
 * copies the ad ids and search URL into static AppConfig fields that DetailActivity also reads.
 * applyConfig then shows an error dialog, an update dialog or calls setupAds, which attaches the
 * grid listeners through startLoading. PageLoadTask formats the search URL with the page counter,
 * appends the results to movieList and refreshes the grid. Scrolling to the end starts the next
 * page, gated by endReached, and tapping an entry opens DetailActivity with its detail URL.
 */
package com.melvalia.gifs.bigrow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.melvalia.gifs.bigrow.adapter.GifGridAdapter;
import com.melvalia.gifs.bigrow.config.AppConfig;
import com.melvalia.gifs.bigrow.data.DataClient;
import com.melvalia.gifs.bigrow.net.TextFetcher;
import com.melvalia.gifs.bigrow.model.MainDataInfoModel;
import com.melvalia.gifs.bigrow.model.ServerInfo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class RunActivity extends AppCompatActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    private GifGridAdapter adapter;
    private AdView adView;
    private Context context;
    // True while a page is loading or after an empty page; blocks further page loads.
    private boolean endReached = true;
    private GridView gridView;
    protected ImageLoader imageLoader;
    private InterstitialAd interstitialAd;
    /**
     * One list holds all pages. The adapter is built from it and onItemClick indexes into it by
     * grid position.
     */
    private List<MainDataInfoModel> movieList = new ArrayList<>();
    /**
     * The next page to request. PageLoadTask post-increments it, so the first request uses 1 and
     * leaves it at 2.
     */
    private int page = 1;
    private ProgressBar progressBar;
    /**
     * Stays null unless the status fetch returns "true" and the JSON parses. applyConfig checks
     * for null before either version check reads it.
     */
    private ServerInfo serverInfo;

    class ConfigTask extends AsyncTask<String, String, String> {
        ConfigTask() {
        }

        @Override
        protected String doInBackground(String... params) {
            String str = "";
            try {
                // Only the exact text "true" loads ServerInfo. Any other text still returns "ok",
                // but serverInfo stays null and applyConfig shows the error dialog.
                if ("true".equals(new TextFetcher(AppConfig.statusUrl, null).fetch())) {
                    RunActivity.this.serverInfo = new Gson().fromJson(new TextFetcher(AppConfig.serverInfoUrl, null).fetch(), ServerInfo.class);
                    AppConfig.bannerAdId = RunActivity.this.serverInfo.getBanAd();
                    AppConfig.interstitialAdId = RunActivity.this.serverInfo.getInitAd();
                    AppConfig.searchUrl = RunActivity.this.serverInfo.getSearchUrl();
                }
                str = "ok";
            } catch (Exception e) {
                // On any exception the three config strings become "", which later hides the
                // banner here and in DetailActivity.
                AppConfig.bannerAdId = "";
                AppConfig.interstitialAdId = "";
                AppConfig.searchUrl = "";
            }
            return str;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void applyConfig(String str) {
            // On failure the dialog's button only dismisses it, so the grid listeners are never
            // attached and no page loads.
            if ("".equals(str) || RunActivity.this.serverInfo == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(RunActivity.this);
                builder.setPositiveButton(RunActivity.this.getResources().getString(R.string.arm1), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                });
                builder.setMessage(RunActivity.this.getResources().getString(R.string.arm2));
                builder.show();
            } else if (RunActivity.this.checkAppVersion() && RunActivity.this.checkNewVersion()) {
                RunActivity.this.setupAds();
            }
        }

        @Override
        protected void onPostExecute(String str) {
            applyConfig(str);
        }
    }

    private void openMarket(String str) {
        Log.d("hangon", str);
        Intent intent = new Intent("android.intent.action.VIEW");
        // Opens the store listing for the given id, then finishes this activity.
        intent.setData(Uri.parse("market://details?id=" + str));
        startActivity(intent);
        finish();
    }

    private void startLoading() {
        // Listeners are attached only here, after config succeeds, so before that taps and scrolls
        // do nothing.
        this.gridView.setOnItemClickListener(this);
        this.gridView.setOnScrollListener(this);
        new PageLoadTask().execute();
    }

    private void showProgress() {
        this.progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        this.progressBar.setVisibility(View.GONE);
    }

    class PageLoadTask extends AsyncTask<String, String, String> {
        PageLoadTask() {
        }

        @Override
        protected String doInBackground(String... params) {
            String str = "";
            try {
                // The post-increment formats the URL with the current value. For example, page 3
                // builds the URL for 3 and leaves page at 4.
                List<MainDataInfoModel> items = new DataClient().fetchMainData(String.format(AppConfig.searchUrl, RunActivity.this.page++));
                RunActivity.this.movieList.addAll(items);
                // An empty page leaves endReached true and stops scroll loading. If the fetch
                // throws, the page is fetched again at the next scroll.
                if (items.size() > 0) {
                    RunActivity.this.endReached = false;
                } else {
                    RunActivity.this.endReached = true;
                }
                str = "ok";
            } catch (Exception e) {
                e.printStackTrace();
                // Undoes the increment, for example 4 back to 3, so the retried request asks for
                // the same page.
                RunActivity.this.page--;
                RunActivity.this.endReached = false;
            }
            return str;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            RunActivity.this.showProgress();
        }

        protected void onPageLoaded(String str) {
            RunActivity.this.hideProgress();
            // The first successful load creates the adapter and sets it on the grid. Later loads
            // pass the same list to the adapter and refresh it.
            if (!"".equals(str) && RunActivity.this.movieList != null && RunActivity.this.movieList.size() > 0) {
                if (RunActivity.this.adapter == null) {
                    RunActivity.this.adapter = new GifGridAdapter(RunActivity.this.context, RunActivity.this.movieList);
                    RunActivity.this.gridView.setAdapter(RunActivity.this.adapter);
                    return;
                }
                RunActivity.this.adapter.updateData(RunActivity.this.movieList);
                RunActivity.this.adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onPostExecute(String str) {
            onPageLoaded(str);
        }
    }

    private void loadNextPage() {
        // endReached is set before the task starts, so the many onScroll calls during one scroll
        // do not start more tasks. PageLoadTask resets it.
        this.endReached = true;
        new PageLoadTask().execute();
    }

    /**
     * Called only from setupAds and only when a banner id is set, so the interstitial loads only
     * alongside the banner.
     */
    private void loadInterstitial() {
        this.interstitialAd.setAdUnitId(AppConfig.interstitialAdId);
        this.interstitialAd.loadAd(new AdRequest.Builder().a());
        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void a() {
                if (RunActivity.this.interstitialAd.a()) {
                    RunActivity.this.interstitialAd.b();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void b() {
            }
        });
    }

    private void setupAds() {
        // Without a banner id the banner is hidden and no interstitial loads, but the grid still
        // starts loading.
        if (!"".equals(AppConfig.bannerAdId)) {
            this.adView.setAdUnitId(AppConfig.bannerAdId);
            ((LinearLayout) findViewById(R.id.adLayout)).addView(this.adView);
            this.adView.loadAd(new AdRequest.Builder().a());
            this.adView.setVisibility(View.VISIBLE);
            loadInterstitial();
        } else {
            this.adView.setVisibility(View.GONE);
        }
        startLoading();
    }

    private boolean checkNewVersion() {
        // When the server flags a new package, a non-cancellable dialog opens the store page for
        // getPakageUrl and finishes. Returning false keeps loading from starting.
        if (this.serverInfo.isNewPakageVersion()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(this.serverInfo.getNewPakageVersionMent()).setCancelable(false).setPositiveButton(this.context.getString(R.string.com4), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    RunActivity.this.openMarket(RunActivity.this.serverInfo.getPakageUrl());
                }
            });
            builder.create().show();
            return false;
        }
        return true;
    }

    private boolean checkAppVersion() {
        try {
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            // For example, server version 5 against installed versionCode 4 shows the update
            // dialog and returns false, while equal or lower values return true.
            if (this.serverInfo.getAppVersion() > versionCode) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(this.context.getString(R.string.com3)).setCancelable(false).setPositiveButton(this.context.getString(R.string.com4), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        RunActivity.this.openMarket(RunActivity.this.context.getPackageName());
                    }
                });
                builder.create().show();
                return false;
            }
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package entry returns false with no dialog, so nothing further starts.
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_run);
        this.context = this;
        this.imageLoader = ImageLoader.getInstance();
        this.imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        this.interstitialAd = new InterstitialAd(this);
        this.adView = new AdView(this);
        this.adView.setAdSize(AdSize.g);
        Toolbar toolbar = findViewById(R.id.toolbar);
        this.gridView = findViewById(R.id.main_grid_view);
        this.progressBar = findViewById(R.id.progress);
        setSupportActionBar(toolbar);
        // All loading starts from ConfigTask, so the grid stays empty until its result is applied.
        new ConfigTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        this.adView.c();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent(this, DetailActivity.class);
        // The position indexes movieList directly, since the grid adapter is built from that list.
        intent.putExtra("DETAIL_URL", this.movieList.get(position).getDetailUrl());
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.action_rate) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("market://details?id=" + getPackageName()));
            startActivity(intent);
        } else if (itemId == R.id.action_share_app) {
            Intent shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.addCategory("android.intent.category.DEFAULT");
            shareIntent.putExtra("android.intent.extra.SUBJECT", getString(R.string.app_name));
            shareIntent.putExtra("android.intent.extra.TEXT", "https://play.google.com/store/apps/details?id=" + getPackageName());
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent, "share"));
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }

    @Override
    public void onPause() {
        this.adView.b();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.adView.a();
    }

    // Loads the next page once the end of the grid is visible.
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, first 10, visible 6 and total 16 gives 10 >= 10, so the next page loads.
        // The total != 0 check stops an empty grid, where 0 >= 0, from triggering a load.
        if (firstVisibleItem >= totalItemCount - visibleItemCount && totalItemCount != 0 && !this.endReached) {
            loadNextPage();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }
}
