/*
 * Gson fills both fields by JSON name; the grid shows imageUrl, and a tap passes detailUrl to
 * DetailActivity.
 */
package com.melvalia.gifs.bigrow.model;

// One GIF set of a page: its thumbnail and the URL of its GIF list.
public class MainDataInfoModel {
    private String detailUrl;
    private String imageUrl;

    public String getDetailUrl() {
        return this.detailUrl;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }
}
