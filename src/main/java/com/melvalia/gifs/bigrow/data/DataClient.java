/*
 * Fetches a URL's text with TextFetcher and parses it with Gson into a typed list; the two public
 * methods differ only in the element type.
 */
package com.melvalia.gifs.bigrow.data;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvalia.gifs.bigrow.model.GifImageDataModel;
import com.melvalia.gifs.bigrow.model.MainDataInfoModel;
import com.melvalia.gifs.bigrow.net.TextFetcher;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

public class DataClient {

    // One page of GIF sets: a JSON array at url.
    public List<MainDataInfoModel> fetchMainData(String url) throws IOException {
        // The anonymous TypeToken subclass keeps the list's element type, which List.class would
        // lose, so Gson builds model objects rather than maps.
        return fetchList(url, new TypeToken<List<MainDataInfoModel>>() {
        }.getType());
    }

    // The GIFs of one set: a JSON array at url.
    public List<GifImageDataModel> fetchDetailData(String url) throws IOException {
        return fetchList(url, new TypeToken<List<GifImageDataModel>>() {
        }.getType());
    }

    private <T> List<T> fetchList(String url, Type type) throws IOException {
        // Malformed JSON makes Gson throw JsonSyntaxException, which is unchecked and outside the
        // throws clause. An empty body gives null rather than an empty list, so callers must
        // handle both.
        return new Gson().fromJson(new TextFetcher(url, null).fetch(), type);
    }
}
