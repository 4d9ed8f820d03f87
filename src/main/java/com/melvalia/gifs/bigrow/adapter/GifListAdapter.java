/*
 * Shows one full-width square row per GIF. Rows are as tall as the screen is wide, and FIT_CENTER
 * keeps the whole frame visible, unlike the grid's cropped cells. Glide loads each URL into its
 * row.
 */
package com.melvalia.gifs.bigrow.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.melvalia.gifs.bigrow.model.GifImageDataModel;

import java.util.List;

// The GIFs of one set, one row each, shown through Glide.
public class GifListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Held as given and never replaced, so the caller owns its contents.
     */
    private final List<GifImageDataModel> items;

    public GifListAdapter(Context context, List<GifImageDataModel> items) {
        this.context = context;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(this.context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, this.context.getResources().getDisplayMetrics().widthPixels));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        // Glide's into on a recycled row replaces the request that row was showing, so a fast
        // scroll doesn't leave an old GIF in a reused view.
        Glide.with(this.context).load(this.items.get(position).getImageData()).into(imageView);
        return imageView;
    }
}
