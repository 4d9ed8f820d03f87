/*
 * Runs DetailActivity against the local site for set1. It checks the list, the up button, Save
 * with and without storage permission (including a cut-off download), and Share through a content
 * URI. SiteTest gives each test a fresh server and a fresh Glide, and the helpers below fix the
 * order: open, tap, choose.
 */
package com.melvalia.gifs.bigrow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.melvalia.gifs.bigrow.config.AppConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest extends SiteTest {
    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();

    private static final byte[] RED_BLUE = read(new File("stubs/site/www/gifs/red_blue.gif"));

    /**
     * Wraps checked exceptions as AssertionError so the static initialiser above can call it.
     */
    private static byte[] read(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    // Opens set1: red_blue.gif, green_yellow.gif.
    private DetailActivity open() {
        // AppConfig is static, so an earlier test may have left a banner id there; an empty id
        // keeps the activity without a banner.
        AppConfig.bannerAdId = "";
        // setup runs create, start and resume; the set's URL arrives in the DETAIL_URL extra.
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("DETAIL_URL", this.base + "/set1.json")).setup().get();
        ListView list = activity.findViewById(R.id.detail_list);
        // The list fills only after the background fetch returns, so the looper is pumped until a
        // row exists.
        pumpUntil(() -> list.getChildCount() > 0);
        return activity;
    }

    // Opens set1 and taps its first GIF.
    private DetailActivity openAndTap() {
        DetailActivity activity = open();
        ListView list = activity.findViewById(R.id.detail_list);
        // Row 0 at position 0 selects red_blue.gif, the GIF later compared byte for byte.
        list.performItemClick(list.getChildAt(0), 0, 0);
        return activity;
    }

    // Picks Save (0) or Share (1) in the item dialog.
    private static void choose(DetailActivity activity, int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Checking both entries ties indexes 0 and 1 to Save and Share before one is clicked.
        assertEquals(activity.getString(R.string.com_mgs1), dialog.getListView().getAdapter().getItem(0));
        assertEquals(activity.getString(R.string.com_mgs2), dialog.getListView().getAdapter().getItem(1));
        shadowOf(dialog).clickOnItem(which);
    }

    @Test
    public void listsTheSetsGifsAndUpFinishes() {
        DetailActivity activity = open();
        ListView list = activity.findViewById(R.id.detail_list);
        // Waits for Glide to finish decoding, not only for a row to exist.
        pumpUntil(() -> ((ImageView) list.getChildAt(0)).getDrawable() instanceof GifDrawable);
        assertEquals(2, list.getAdapter().getCount());
        // The progress view is hidden once the list is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    // Granted, the GIF is written under downloadPath; refused, nothing is.
    @Test
    public void saveWritesTheGifOnlyWhenPermitted() throws Exception {
        File folder = this.temporaryFolder.getRoot();
        // Keeps the trailing separator AppConfig requires; saves go into this test's empty folder.
        AppConfig.downloadPath = folder.getPath() + File.separator;
        DetailActivity activity = openAndTap();
        choose(activity, 0);
        // Save asks for storage permission first; the answers are fed in by hand below.
        assertEquals(2909, shadowOf(activity).getLastRequestedPermission().requestCode);
        // -1 is PackageManager.PERMISSION_DENIED; the 0 used below is PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(2909, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, new int[]{-1});
        // Gives any wrongly started download time to write before the folder is checked.
        pumpFor(300);
        assertEquals(0, folder.list().length);

        // A download cut off partway leaves no file, so the next save fetches the whole GIF.
        this.server.createContext("/gifs/red_blue.gif", exchange -> {
            // Length 0 makes the response chunked. Only 100 bytes go out, then the throw ends the
            // exchange before the body is complete.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(RED_BLUE, 0, 100);
            exchange.getResponseBody().flush();
            throw new IOException("cut off");
        });
        activity.onRequestPermissionsResult(2909, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, new int[]{0});
        // Waits for the progress dialog shown by the save to close.
        pumpUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // No partial file is kept.
        assertEquals(0, folder.list().length);

        // With the override gone, the site's own file at this path is served again, so the retry
        // gets the whole GIF.
        this.server.removeContext("/gifs/red_blue.gif");
        activity.onRequestPermissionsResult(2909, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, new int[]{0});
        pumpUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertArrayEquals(RED_BLUE, read(new File(folder, "red_blue.gif")));
    }

    @Test
    public void shareSendsTheGifAsContentUri() throws Exception {
        DetailActivity activity = openAndTap();
        choose(activity, 1);
        // The share intent starts only after the file is fetched, so the looper runs until one
        // appears.
        pumpUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The started intent is a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/gif", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The authority must equal the package name, so a provider declared with another authority
        // fails here.
        assertEquals("com.melvalia.gifs.bigrow", uri.getAuthority());
        // Reading the URI back through the content resolver proves it serves the whole GIF.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(RED_BLUE, in.readAllBytes());
        }
    }
}
