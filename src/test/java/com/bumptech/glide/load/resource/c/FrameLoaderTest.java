/*
 * Drives frame loading over a two-frame GIF read from disk. Each callback records the frame index
 * and the colour of pixel (0, 0). The test checks the order of frames and what happens after the
 * loader is cleared. The decoder is real and is fed the file's bytes directly, with no network or
 * Glide request.
 */
package com.bumptech.glide.load.resource.c;

import static com.melvalia.gifs.bigrow.SiteTest.pumpFor;
import static com.melvalia.gifs.bigrow.SiteTest.pumpUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeaderParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FrameLoaderTest {

    // A red frame, then a blue one, looping.
    @Test
    public void loadsFramesInOrderUntilStoppedAndDropsLateFramesOnceCleared() throws Exception {
        byte[] gif = Files.readAllBytes(Paths.get("stubs/site/www/gifs/red_blue.gif"));
        // Each frame gets a fresh bitmap and none is returned to a pool, so a colour read in the
        // callback can't be overwritten by a later frame.
        GifDecoder decoder = new GifDecoder(new GifDecoder.BitmapProvider() {
            @Override
            public Bitmap obtain(int width, int height, Bitmap.Config config) {
                return Bitmap.createBitmap(width, height, config);
            }

            @Override
            public void release(Bitmap bitmap) {
            }
        });
        // The decoder needs the parsed header and the same raw bytes together.
        decoder.setData(new GifHeaderParser().setData(gif).parseHeader(), gif);
        List<Integer> frames = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        // A one-element array lets the callback refer to the loader it is handed to. A local
        // variable can't be used in its own initialiser, and lambdas need effectively final
        // locals.
        f[] loader = new f[1];
        loader[0] = new f(RuntimeEnvironment.getApplication(), index -> {
            frames.add(index);
            colors.add(loader[0].d().getPixel(0, 0));
            if (frames.size() == 3) {
                loader[0].b();
            }
        }, decoder, 16, 16);
        loader[0].a();
        pumpUntil(() -> frames.size() == 3);
        // The extra 300 ms lets any further callback run, so the assertion below proves the list
        // stopped at three.
        pumpFor(300);
        assertEquals(Arrays.asList(0, 1, 0), frames);
        // Index 0 and red again on the third callback show the two frames wrapping round.
        assertEquals(Arrays.asList(Color.RED, Color.BLUE, Color.RED), colors);

        loader[0].c();
        assertNull(loader[0].d());
        // Delivers a frame by hand after c(); the checks around it expect no new callback and no
        // bitmap from d().
        loader[0].onFrameReady(new f.DelayTarget(new Handler(Looper.getMainLooper()), 1, 0));
        assertEquals(3, frames.size());
        assertNull(loader[0].d());
    }
}
