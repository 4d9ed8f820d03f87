/*
 * Supplies grid cells for a list of GIF sets. Each call reuses the recycled ImageView or builds
 * one whose height is a third of the screen width. It then hands the set's thumbnail URL to
 * Universal Image Loader. The list is held by reference, so items appended to it show up at the
 * next getCount once the grid is told the data changed.
 */
package com.melvalia.gifs.bigrow.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melvalia.gifs.bigrow.model.MainDataInfoModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

// The grid of GIF sets: each cell shows the set's thumbnail through Universal Image Loader.
public class GifGridAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Not final because updateData swaps it; it must not be null, since getCount reads its size.
     */
    private List<MainDataInfoModel> items;

    public GifGridAdapter(Context context, List<MainDataInfoModel> items) {
        this.context = context;
        this.items = items;
    }

    // RunActivity passes the same growing list, so the list is taken, not copied.
    public void updateData(List<MainDataInfoModel> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id names a slot, not a set.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every view this adapter returns is an ImageView, so the recycled one can be cast.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(this.context);
            // The height is a third of the screen width, e.g. 1080 px wide gives 360 px tall
            // cells; the MATCH_PARENT width fills the column.
            int size = this.context.getResources().getDisplayMetrics().widthPixels / 3;
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Runs on every bind, including recycled views; Universal Image Loader throws unless
        // ImageLoader was initialised with a configuration beforehand.
        ImageLoader.getInstance().displayImage(this.items.get(position).getImageUrl(), imageView);
        return imageView;
    }
}
