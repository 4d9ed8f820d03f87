package com.bumptech.glide.load.resource.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.bumptech.glide.Glide;
import com.bumptech.glide.c_2;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.b_2;
import com.bumptech.glide.load.resource.a_2;

import java.security.MessageDigest;
import java.util.UUID;

class f {
    private boolean h;
    private boolean d = false;
    private boolean e = false;
    private final b a_4;
    private a g;
    private final com.bumptech.glide.b.a b;
    private final Handler c;
    private c_2<com.bumptech.glide.b.a, com.bumptech.glide.b.a, Bitmap, Bitmap> f_3;

    public interface b {
        void b(int index);
    }

    public f(Context context, b callback, com.bumptech.glide.b.a decoder, int width, int height) {
        this(callback, decoder, null, a(context, decoder, width, height, Glide.a(context).a()));
    }

    f(b callback, com.bumptech.glide.b.a decoder, Handler handler, c_2<com.bumptech.glide.b.a, com.bumptech.glide.b.a, Bitmap, Bitmap> builder) {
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

    private static c_2<com.bumptech.glide.b.a, com.bumptech.glide.b.a, Bitmap, Bitmap> a(Context context, com.bumptech.glide.b.a decoder, int width, int height, com.bumptech.glide.load.b.a.c bitmapPool) {
        h frameDecoder = new h(bitmapPool);
        g modelLoader = new g();
        b_2 setting = a_2.b();
        return Glide.b(context).a(modelLoader, com.bumptech.glide.b.a.class).a(decoder).a(Bitmap.class).b(setting).b(frameDecoder).b(true).b(com.bumptech.glide.load.b.b_2.NONE).b(width, height);
    }

    // Requests the next frame unless one is already pending or loading is stopped.
    private void e() {
        // Loads only while d (running) is set. e stays true from the request until a(a) receives
        // the frame, so at most one frame load is pending at a time.
        if (!this.d || this.e) {
            return;
        }
        this.e = true;
        this.b.a();
        // The display time uses the same uptimeMillis clock that sendMessageAtTime expects. For
        // example, now 5000 ms plus b() of 100 gives 5100 ms. The index passed to the callback
        // comes from d() here, read after a() was called.
        this.f_3.b(new d()).a(new a(this.c, this.b.d(), SystemClock.uptimeMillis() + this.b.b()));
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
        this.f_3 = this.f_3.b(new Transformation[]{transformation});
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
            Glide.a(this.g);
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
    static class a extends com.bumptech.glide.g.b.e<Bitmap> {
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
        public void a(Bitmap bitmap, com.bumptech.glide.g.a.c<? super Bitmap> animation) {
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
                Glide.a((a) message.obj);
                return false;
            }
        }
    }
}
