package com.quaralia.dxp.util;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

/**
 * dxp公共工具类
 */
public class DxpCommonUtil
{
    /**
     * The whole content of a file; an unreadable file is an UncheckedIOException.
     */
    public static byte[] File2byte(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
