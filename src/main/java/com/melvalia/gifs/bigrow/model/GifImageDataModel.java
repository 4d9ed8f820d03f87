/*
 * Gson fills the private field by its JSON name; there is no setter.
 */
package com.melvalia.gifs.bigrow.model;

// One GIF of a set.
public class GifImageDataModel {
    // The GIF's URL.
    private String imageData;

    public String getImageData() {
        return this.imageData;
    }
}
