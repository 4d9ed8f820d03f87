/*
 * Runs RunActivity against the local site and checks its start-up order: the status text, then the
 * server info that fills AppConfig, then page 1 of the grid. Other tests replace single site files
 * with serve to force a failed status, an unreachable server, a version prompt, a broken page and
 * an empty page. They then check the dialogs, intents and paging that follow.
 */
package com.melvalia.gifs.bigrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.google.android.gms.ads.AdView;
import com.melvalia.gifs.bigrow.config.AppConfig;
import com.melvalia.gifs.bigrow.model.MainDataInfoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class RunActivityTest extends SiteTest {

    /**
     * setup runs create, start and resume; everything after it depends on background tasks that
     * need the looper pumped.
     */
    private static RunActivity start() {
        return Robolectric.buildActivity(RunActivity.class).setup().get();
    }

    private static GridView grid(RunActivity activity) {
        return activity.findViewById(R.id.main_grid_view);
    }

    /**
     * Gives 0 while no adapter is set, so polling can start before the first page arrives.
     */
    private static int count(RunActivity activity) {
        ListAdapter adapter = grid(activity).getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    private static String detailUrl(RunActivity activity, int position) {
        return ((MainDataInfoModel) grid(activity).getAdapter().getItem(position)).getDetailUrl();
    }

    /**
     * When a test expects a second dialog, ShadowAlertDialog must be reset first, or the old
     * dialog is returned at once.
     */
    private static AlertDialog awaitDialog() {
        pumpUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void configThenFirstPageFillsGrid() {
        RunActivity activity = start();
        // Page 1 of the site holds at least three sets.
        pumpUntil(() -> count(activity) >= 3);
        assertEquals("sample-banner", AppConfig.bannerAdId);
        assertEquals("sample-interstitial", AppConfig.interstitialAdId);
        // The page number goes into %d, e.g. 1 gives page1.json.
        assertEquals(this.base + "/page%d.json", AppConfig.searchUrl);
        assertEquals(this.base + "/set1.json", detailUrl(activity, 0));
        // Position 2 links set3, so grid order follows page order.
        assertEquals(this.base + "/set3.json", detailUrl(activity, 2));
    }

    // The status is not "true", then the server can't be reached.
    @Test
    public void failedConfigShowsDialogAndLeavesGridEmpty() {
        serve("/status.txt", "false");
        RunActivity activity = start();
        AlertDialog dialog = awaitDialog();
        // arm2 is the message and arm1 the button text; both failure cases use them.
        assertEquals(activity.getString(R.string.arm2), shadowOf(dialog).getMessage());
        assertEquals(activity.getString(R.string.arm1), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals(0, count(activity));

        ShadowAlertDialog.reset();
        // Setting old values here lets the empty asserts below prove that a failed start clears
        // the server-filled settings.
        AppConfig.bannerAdId = "old";
        AppConfig.searchUrl = "old";
        // With the server stopped the connection is refused, which is the second failure case.
        this.server.stop(0);
        RunActivity unreachable = start();
        assertEquals(unreachable.getString(R.string.arm2), shadowOf(awaitDialog()).getMessage());
        assertEquals("", AppConfig.bannerAdId);
        assertEquals("", AppConfig.interstitialAdId);
        assertEquals("", AppConfig.searchUrl);
        assertEquals(0, count(unreachable));
    }

    // A newer app version, then a new package.
    @Test
    public void newerVersionPromptsForStoreAndStopsSetup() {
        // appVersion 2 is newer than the app, so the prompt comes before anything else is set up.
        serve("/server_info.json", "{\"appVersion\": 2, \"banAd\": \"\", \"searchUrl\": \"" + this.base + "/page%d.json\"}");
        RunActivity activity = start();
        AlertDialog dialog = awaitDialog();
        assertEquals(activity.getString(R.string.com3), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the click run before the started intent is read.
        pumpFor(50);
        Intent market = shadowOf(activity).getNextStartedActivity();
        // The store link names the app's own package.
        assertEquals("market://details?id=com.melvalia.gifs.bigrow", market.getDataString());
        assertTrue(activity.isFinishing());
        assertEquals(0, count(activity));

        ShadowAlertDialog.reset();
        // SiteTest resets serverInfoUrl before each test, so this change doesn't leak into other
        // tests.
        AppConfig.serverInfoUrl = this.base + "/moved.json";
        // appVersion 1 passes the version check, so the new-package branch is reached; its message
        // becomes the prompt text.
        serve("/moved.json", "{\"appVersion\": 1, \"newPakageVersion\": true, \"newPakageVersionMent\": \"Moved\", \"pakageUrl\": \"org.example.gifs\"}");
        RunActivity moved = start();
        dialog = awaitDialog();
        assertEquals("Moved", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pumpFor(50);
        // The store link uses pakageUrl as the package id.
        assertEquals("market://details?id=org.example.gifs", shadowOf(moved).getNextStartedActivity().getDataString());
        assertEquals(0, count(moved));
    }

    // A page that fails is fetched again at the next scroll.
    @Test
    public void gridEndLoadsNextPagesUntilAnEmptyOne() {
        // Hits are counted so the test can wait until page 3 has been tried; "not json" makes its
        // parse fail.
        AtomicInteger failed = serve("/page3.json", "not json");
        AtomicInteger page4 = serve("/page4.json", "[]");
        RunActivity activity = start();
        pumpUntil(() -> failed.get() >= 1);
        pumpFor(500);
        // All 5 items come from pages 1 and 2; the failed page 3 added nothing.
        assertEquals(5, count(activity));
        assertEquals(this.base + "/set2.json", detailUrl(activity, 3));
        // The broken page is swapped for an empty one; it must be removed first, since
        // createContext rejects a path that already has a context.
        this.server.removeContext("/page3.json");
        AtomicInteger page3 = serve("/page3.json", "[]");
        // First visible 0, with 5 of 5 visible, puts the grid's end on screen, which retries page
        // 3.
        activity.onScroll(grid(activity), 0, 5, 5);
        // Waits for exactly one new page 3 request and for the progress view to hide, which means
        // that load finished.
        pumpUntil(() -> page3.get() == 1 && activity.findViewById(R.id.progress).getVisibility() == View.GONE);
        // A second scroll after an empty page must not fetch page 4: an empty page ends paging.
        activity.onScroll(grid(activity), 0, 5, 5);
        pumpFor(300);
        assertEquals(0, page4.get());
        assertEquals(5, count(activity));
    }

    @Test
    public void tapOpensTheSet() {
        RunActivity activity = start();
        pumpUntil(() -> count(activity) >= 3);
        // Position 1 opens set2 through the DETAIL_URL extra.
        grid(activity).performItemClick(null, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(this.base + "/set2.json", intent.getStringExtra("DETAIL_URL"));
    }

    @Test
    public void menuRatesAndSharesTheApp() {
        RunActivity activity = start();
        // Lets the toolbar menu be created before it is used.
        pumpFor(50);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_rate, 0);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.melvalia.gifs.bigrow", rate.getDataString());

        toolbar.getMenu().performIdentifierAction(R.id.action_share_app, 0);
        // Share goes through a chooser, so the ACTION_SEND intent sits in EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(activity.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://play.google.com/store/apps/details?id=com.melvalia.gifs.bigrow", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    // A banner id shows the banner in RunActivity; none leaves DetailActivity without one.
    @Test
    public void bannerShownOnlyWithAnId() {
        RunActivity activity = start();
        LinearLayout adLayout = activity.findViewById(R.id.adLayout);
        // The banner is added only after the server info has set bannerAdId, so the test waits for
        // it.
        pumpUntil(() -> adLayout.getChildCount() == 1);
        assertTrue(adLayout.getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, adLayout.getChildAt(0).getVisibility());

        // Cleared by hand, because DetailActivity reads the id when it is created.
        AppConfig.bannerAdId = "";
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("DETAIL_URL", this.base + "/set1.json")).setup().get();
        assertEquals(0, ((LinearLayout) detail.findViewById(R.id.adLayout)).getChildCount());
    }
}
