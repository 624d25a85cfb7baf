package com;

/**
 * Size caps for camera pictures.
 */
public class ImageSizeUtils {

    /**
     * Cap on the longer side of the decoded camera picture.
     */
    public static int getMaxSize() {
        return 2048;
    }

    /**
     * Width the saved full-size square crop is scaled to.
     */
    public static int getMaxImageWidth() {
        return 1080;
    }
}
