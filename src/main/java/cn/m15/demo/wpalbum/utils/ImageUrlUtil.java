/*
 * Turns an image address without width suffix into the address of one of three prepared WebP
 * widths: 480, 720 or 1080.
 */
package cn.m15.demo.wpalbum.utils;

/**
 * 图片地址的工具
 */
public final class ImageUrlUtil {

    private ImageUrlUtil() {
    }

    /**
     * Picks the smallest prepared width that covers imgWidth. For example, 600 gives source +
     * "_720x.webp", 480 gives "_480x.webp", and anything over 720 gives "_1080x.webp".
     */
    public static String getThumb(String source, int imgWidth) {
        String imgUrl;
        // Bounds are inclusive: 480 stays at 480 and 481 moves to 720; zero or negative widths
        // also get 480.
        if (imgWidth <= 480) {
            imgUrl = source + "_480x.webp";
        } else if (imgWidth <= 720) {
            imgUrl = source + "_720x.webp";
        } else {
            imgUrl = source + "_1080x.webp";
        }

        return imgUrl;
    }
}
