/*
 * Passes a GifDecoder through Glide's loading step unchanged. The loader wraps it in a fetcher
 * that does no I/O and returns the same object. What reaches the decoding step is therefore the
 * decoder's frame state, not any file or stream. Because the fetcher owns nothing, cleanup and
 * cancel have nothing to undo.
 */
package com.bumptech.glide.load.resource.c;

import com.bumptech.glide.Priority;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;

// Hands the decoder itself on as the data of a frame request; GifFrameResourceDecoder then
// decodes its next frame.
class GifFrameModelLoader implements ModelLoader<GifDecoder, GifDecoder> {

    @Override
    public DataFetcher<GifDecoder> getResourceFetcher(GifDecoder decoder, int width, int height) {
        // Width and height are ignored; each request gets a new fetcher, but all of them share the
        // caller's decoder.
        return new GifFrameDataFetcher(decoder);
    }

    private static class GifFrameDataFetcher implements DataFetcher<GifDecoder> {
        private final GifDecoder decoder;

        GifFrameDataFetcher(GifDecoder decoder) {
            this.decoder = decoder;
        }

        @Override
        public GifDecoder loadData(Priority priority) {
            return this.decoder;
        }

        @Override
        public void cleanup() {
        }

        // The current frame index, so that each frame is its own request.
        @Override
        public String getId() {
            return String.valueOf(this.decoder.getCurrentFrameIndex());
        }

        @Override
        public void cancel() {
        }
    }
}
