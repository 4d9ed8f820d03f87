package com.bumptech.glide.load.resource.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.NullEncoder;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.security.MessageDigest;
import java.util.UUID;

class f {
    private boolean isCleared;
    private boolean isRunning = false;
    private boolean isLoadPending = false;
    private final b callback;
    private DelayTarget current;
    private final GifDecoder gifDecoder;
    private final Handler handler;
    private GenericRequestBuilder<GifDecoder, GifDecoder, Bitmap, Bitmap> requestBuilder;

    public interface b {
        void b(int index);
    }

    public f(Context context, b callback, GifDecoder decoder, int width, int height) {
        this(callback, decoder, null, getRequestBuilder(context, decoder, width, height, Glide.get(context).getBitmapPool()));
    }

    f(b callback, GifDecoder decoder, Handler handler, GenericRequestBuilder<GifDecoder, GifDecoder, Bitmap, Bitmap> builder) {
        if (handler == null) {
            // With no handler given, both messages run on the main looper, so onFrameReady and the
            // flags are touched from one thread.
            handler = new Handler(Looper.getMainLooper(), new FrameLoaderCallback());
        }
        this.callback = callback;
        this.gifDecoder = decoder;
        this.handler = handler;
        this.requestBuilder = builder;
    }

    private static GenericRequestBuilder<GifDecoder, GifDecoder, Bitmap, Bitmap> getRequestBuilder(Context context, GifDecoder decoder, int width, int height, BitmapPool bitmapPool) {
        GifFrameResourceDecoder frameDecoder = new GifFrameResourceDecoder(bitmapPool);
        GifFrameModelLoader modelLoader = new GifFrameModelLoader();
        Encoder<GifDecoder> sourceEncoder = NullEncoder.get();
        return Glide.with(context).using(modelLoader, GifDecoder.class).load(decoder).as(Bitmap.class).sourceEncoder(sourceEncoder).decoder(frameDecoder).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).override(width, height);
    }

    // Requests the next frame unless one is already pending or loading is stopped.
    private void loadNextFrame() {
        // Loads only while isRunning is set. isLoadPending stays true from the request until
        // onFrameReady receives the frame, so at most one frame load is pending at a time.
        if (!this.isRunning || this.isLoadPending) {
            return;
        }
        this.isLoadPending = true;
        this.gifDecoder.advance();
        // The display time uses the same uptimeMillis clock that sendMessageAtTime expects. For
        // example, now 5000 ms plus getNextDelay() of 100 gives 5100 ms. The index passed to the
        // callback comes from getCurrentFrameIndex() here, read after advance() was called.
        this.requestBuilder.signature(new FrameSignature()).into(new DelayTarget(this.handler, this.gifDecoder.getCurrentFrameIndex(), SystemClock.uptimeMillis() + this.gifDecoder.getNextDelay()));
    }

    public void a() {
        if (!this.isRunning) {
            this.isRunning = true;
            // Starting again resets isCleared, so frames that arrive after a restart are shown
            // again.
            this.isCleared = false;
            loadNextFrame();
        }
    }

    public void a(Transformation<Bitmap> transformation) {
        if (transformation == null) {
            throw new NullPointerException("Transformation must not be null");
        }
        // The builder is replaced, so the transformation applies only to requests made by later
        // loadNextFrame() calls.
        this.requestBuilder = this.requestBuilder.transform(transformation);
    }

    void onFrameReady(DelayTarget target) {
        // Once c() has set isCleared, frames that arrive late are never shown. They go straight to
        // message 2.
        if (this.isCleared) {
            this.handler.obtainMessage(2, target).sendToTarget();
            return;
        }
        DelayTarget previous = this.current;
        // The new target is stored before the callback runs, so d() returns the new bitmap from
        // inside it. The old target is posted as message 2 only after the swap.
        this.current = target;
        this.callback.b(target.index);
        if (previous != null) {
            this.handler.obtainMessage(2, previous).sendToTarget();
        }
        // Clearing isLoadPending lets loadNextFrame() request the next frame. If b() was called,
        // loadNextFrame() returns at once and nothing further is loaded.
        this.isLoadPending = false;
        loadNextFrame();
    }

    public void b() {
        this.isRunning = false;
    }

    public void c() {
        b();
        if (this.current != null) {
            Glide.clear(this.current);
            this.current = null;
        }
        // isCleared is set last. Any target posted to onFrameReady after this goes to message 2.
        this.isCleared = true;
    }

    public Bitmap d() {
        if (this.current != null) {
            return this.current.getResource();
        }
        return null;
    }

    // Key that is unique per instance, so every frame request is distinct.
    static class FrameSignature implements Key {
        private final UUID uuid;

        public FrameSignature() {
            this(UUID.randomUUID());
        }

        FrameSignature(UUID uuid) {
            this.uuid = uuid;
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            // This key gives no bytes for a disk cache key. Equality and hash depend only on the
            // UUID, so two keys match only if they share it.
            throw new UnsupportedOperationException("Not implemented");
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof FrameSignature) {
                return ((FrameSignature) obj).uuid.equals(this.uuid);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return this.uuid.hashCode();
        }
    }

    // Holds a loaded frame and posts it to the handler at its display time.
    static class DelayTarget extends SimpleTarget<Bitmap> {
        private Bitmap resource;
        private final Handler handler;
        private final int index;
        private final long targetTime;

        public DelayTarget(Handler handler, int index, long targetTime) {
            this.handler = handler;
            this.index = index;
            this.targetTime = targetTime;
        }

        @Override
        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
            this.resource = bitmap;
            this.handler.sendMessageAtTime(this.handler.obtainMessage(1, this), this.targetTime);
        }

        public Bitmap getResource() {
            return this.resource;
        }
    }

    // Message 1: a frame is ready to show; message 2: a target can be released.
    private class FrameLoaderCallback implements Handler.Callback {
        private FrameLoaderCallback() {
        }

        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 1) {
                f.this.onFrameReady((DelayTarget) message.obj);
                return true;
            } else if (message.what != 2) {
                return false;
            } else {
                Glide.clear((DelayTarget) message.obj);
                return false;
            }
        }
    }
}
