/*
 * Turns a GifDecoder into a Bitmap resource by asking the decoder for its frame at the moment
 * decode runs. The decoder's position is set elsewhere, so the result depends on when decoding
 * happens.
 */
package com.bumptech.glide.load.resource.c;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

// Decodes the decoder's next frame into a Bitmap that goes back to the pool when released.
class GifFrameResourceDecoder implements ResourceDecoder<GifDecoder, Bitmap> {
    private final BitmapPool bitmapPool;

    public GifFrameResourceDecoder(BitmapPool bitmapPool) {
        this.bitmapPool = bitmapPool;
    }

    @Override
    public Resource<Bitmap> decode(GifDecoder decoder, int width, int height) {
        // Width and height are ignored. Glide's BitmapResource.obtain gives null for a null
        // bitmap, so a frame the decoder can't produce becomes a null resource rather than an
        // exception.
        return BitmapResource.obtain(decoder.getNextFrame(), this.bitmapPool);
    }

    @Override
    public String getId() {
        // Glide folds decoder ids into its cache keys, so this fixed string must change whenever
        // the decoding changes.
        return "GifFrameResourceDecoder.com.bumptech.glide.load.resource.c";
    }
}
