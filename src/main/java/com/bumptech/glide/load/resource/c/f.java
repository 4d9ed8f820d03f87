package com.bumptech.glide.load.resource.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.resource.NullEncoder;

import java.security.MessageDigest;
import java.util.UUID;

class f {
    private boolean h;
    private boolean d = false;
    private boolean e = false;
    private final b a_4;
    private a g;
    private final com.bumptech.glide.gifdecoder.GifDecoder b;
    private final Handler c;
    private GenericRequestBuilder<com.bumptech.glide.gifdecoder.GifDecoder, com.bumptech.glide.gifdecoder.GifDecoder, Bitmap, Bitmap> f_3;

    public interface b {
        void b(int index);
    }

    public f(Context context, b callback, com.bumptech.glide.gifdecoder.GifDecoder decoder, int width, int height) {
        this(callback, decoder, null, a(context, decoder, width, height, Glide.get(context).getBitmapPool()));
    }

    f(b callback, com.bumptech.glide.gifdecoder.GifDecoder decoder, Handler handler, GenericRequestBuilder<com.bumptech.glide.gifdecoder.GifDecoder, com.bumptech.glide.gifdecoder.GifDecoder, Bitmap, Bitmap> builder) {
        Handler handler2;
        if (handler == null) {
            // With no handler given, both messages run on the main looper, so a(a) and the flags
            // are touched from one thread.
            handler2 = new Handler(Looper.getMainLooper(), new c());
        } else {
            handler2 = handler;
        }
        this.a_4 = callback;
        this.b = decoder;
        this.c = handler2;
        this.f_3 = builder;
    }

    private static GenericRequestBuilder<com.bumptech.glide.gifdecoder.GifDecoder, com.bumptech.glide.gifdecoder.GifDecoder, Bitmap, Bitmap> a(Context context, com.bumptech.glide.gifdecoder.GifDecoder decoder, int width, int height, com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool bitmapPool) {
        h frameDecoder = new h(bitmapPool);
        g modelLoader = new g();
        Encoder setting = NullEncoder.get();
        return Glide.with(context).using(modelLoader, com.bumptech.glide.gifdecoder.GifDecoder.class).load(decoder).as(Bitmap.class).sourceEncoder(setting).decoder(frameDecoder).skipMemoryCache(true).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).override(width, height);
    }

    // Requests the next frame unless one is already pending or loading is stopped.
    private void e() {
        // Loads only while d (running) is set. e stays true from the request until a(a) receives
        // the frame, so at most one frame load is pending at a time.
        if (!this.d || this.e) {
            return;
        }
        this.e = true;
        this.b.advance();
        // The display time uses the same uptimeMillis clock that sendMessageAtTime expects. For
        // example, now 5000 ms plus b() of 100 gives 5100 ms. The index passed to the callback
        // comes from d() here, read after a() was called.
        this.f_3.signature(new d()).into(new a(this.c, this.b.getCurrentFrameIndex(), SystemClock.uptimeMillis() + this.b.getNextDelay()));
    }

    public void a() {
        if (!this.d) {
            this.d = true;
            // Starting again resets h, so frames that arrive after a restart are shown again.
            this.h = false;
            e();
        }
    }

    public void a(Transformation<Bitmap> transformation) {
        if (transformation == null) {
            throw new NullPointerException("Transformation must not be null");
        }
        // The builder is replaced, so the transformation applies only to requests made by later
        // e() calls.
        this.f_3 = this.f_3.transform(new Transformation[]{transformation});
    }

    void a(a target) {
        // Once c() has set h, frames that arrive late are never shown. They go straight to message
        // 2.
        if (this.h) {
            this.c.obtainMessage(2, target).sendToTarget();
            return;
        }
        a previous = this.g;
        // The new target is stored before the callback runs, so d() returns the new bitmap from
        // inside it. The old target is posted as message 2 only after the swap.
        this.g = target;
        this.a_4.b(target.b);
        if (previous != null) {
            this.c.obtainMessage(2, previous).sendToTarget();
        }
        // Clearing e lets e() request the next frame. If b() was called, e() returns at once and
        // nothing further is loaded.
        this.e = false;
        e();
    }

    public void b() {
        this.d = false;
    }

    public void c() {
        b();
        if (this.g != null) {
            Glide.clear(this.g);
            this.g = null;
        }
        // h is set last. Any target posted to a(a) after this goes to message 2.
        this.h = true;
    }

    public Bitmap d() {
        if (this.g != null) {
            return this.g.b_();
        }
        return null;
    }

    // Key that is unique per instance, so every frame request is distinct.
    static class d implements Key {
        private final UUID a;

        public d() {
            this(UUID.randomUUID());
        }

        d(UUID uuid) {
            this.a = uuid;
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            // This key gives no bytes for a disk cache key. Equality and hash depend only on the
            // UUID, so two keys match only if they share it.
            throw new UnsupportedOperationException("Not implemented");
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof d) {
                return ((d) obj).a.equals(this.a);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return this.a.hashCode();
        }
    }

    // Holds a loaded frame and posts it to the handler at its display time.
    static class a extends com.bumptech.glide.request.target.SimpleTarget<Bitmap> {
        private Bitmap d;
        private final Handler a;
        private final int b;
        private final long c;

        public a(Handler handler, int index, long targetTime) {
            this.a = handler;
            this.b = index;
            this.c = targetTime;
        }

        @Override
        public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> animation) {
            this.d = bitmap;
            this.a.sendMessageAtTime(this.a.obtainMessage(1, this), this.c);
        }

        public Bitmap b_() {
            return this.d;
        }
    }

    // Message 1: a frame is ready to show; message 2: a target can be released.
    private class c implements Handler.Callback {
        private c() {
        }

        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 1) {
                f.this.a((a) message.obj);
                return true;
            } else if (message.what != 2) {
                return false;
            } else {
                Glide.clear((a) message.obj);
                return false;
            }
        }
    }
}
