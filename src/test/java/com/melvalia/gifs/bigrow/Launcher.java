/*
 * Prints rather than asserts. It doesn't extend SiteTest, so no local server is started, no Glide
 * state is reset, and AppConfig's URLs are used as initialised. The run ends after the grid
 * listing unless the open property is set.
 */
package com.melvalia.gifs.bigrow;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.GridView;
import android.widget.ListView;

import com.melvalia.gifs.bigrow.model.GifImageDataModel;
import com.melvalia.gifs.bigrow.model.MainDataInfoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

// The app's start, with Robolectric as the device: RunActivity against the server that AppConfig
// names, then what its first screen holds. With -Dopen=N it taps grid item N and shows that set.
// Run (not part of the tests): mvn -q test -Dtest=Launcher [-Dopen=N]
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() {
        RunActivity activity = Robolectric.buildActivity(RunActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.main_grid_view);
        // Either outcome ends the wait: a failed or outdated setup shows a dialog and sets no
        // adapter, while a good one sets the adapter.
        SiteTest.pumpUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null || grid.getAdapter() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog means setup stopped, so there is no grid to list.
        if (dialog != null) {
            System.out.println("Dialog: " + shadowOf(dialog).getMessage());
            return;
        }
        System.out.println("Grid:");
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            MainDataInfoModel item = (MainDataInfoModel) grid.getAdapter().getItem(i);
            System.out.println("  " + i + ": " + item.getImageUrl() + " -> " + item.getDetailUrl());
        }
        // The value must be an integer grid position; anything else makes parseInt throw
        // NumberFormatException.
        String open = System.getProperty("open");
        if (open != null) {
            // The clicked view is null; only the position reaches the click handler.
            grid.performItemClick(null, Integer.parseInt(open), 0);
            // Robolectric only records started activities, so DetailActivity is built from the
            // recorded intent, which carries the set's URL.
            DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
            ListView list = detail.findViewById(R.id.detail_list);
            // The adapter appears once the set's JSON has been fetched.
            SiteTest.pumpUntil(() -> list.getAdapter() != null);
            System.out.println("Set " + open + ":");
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                System.out.println("  " + i + ": " + ((GifImageDataModel) list.getAdapter().getItem(i)).getImageData());
            }
        }
    }
}
