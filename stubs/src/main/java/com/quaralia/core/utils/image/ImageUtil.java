package com.quaralia.core.utils.image;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the framework's image helpers.
 */
public class ImageUtil
{
    private static final List<String> TYPES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp", "svg");

    /** The image type of a file name by its extension (e.g. "png"), "" when it is no image. */
    public static String getImageType(String fileName) {
        if (fileName == null || fileName.lastIndexOf('.') < 0) {
            return "";
        }
        String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
        return TYPES.contains(ext) ? ext : "";
    }
}
