package com.quaralia.core.utils.file;

import org.apache.commons.io.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the framework's file helpers.
 */
public class FileManagerUtil
{
    /** The file at the path, its parent folders made. */
    public static File createFile(String path) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        return file;
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void deleteFile(String path) {
        FileUtils.deleteQuietly(new File(path));
    }

    /** All bytes of the stream; the stream stays open. */
    public static byte[] getContentFromInputStream(InputStream in) {
        try {
            return in.readAllBytes();
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The first lines of a UTF-8 text file, at most count. */
    public static String[] getContentFromSystemByLineNumber(String path, int count) {
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = Files.newBufferedReader(new File(path).toPath(), StandardCharsets.UTF_8)) {
            String line;
            while (lines.size() < count && (line = reader.readLine()) != null) {
                lines.add(line);
            }
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return lines.toArray(new String[0]);
    }

    /** The whole of a UTF-8 text file. */
    public static String getContentFromSystemByReader(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Whether the path exists; when it does not and create is true, it is made as a folder. */
    public static boolean isExist(String path, boolean create) {
        File file = new File(path);
        if (!file.exists() && create) {
            file.mkdirs();
        }
        return file.exists();
    }

    /** Makes the folder when it is missing and create is true. */
    public static void isExistFileDir(String path, boolean create) {
        isExist(path, create);
    }

    public static void writeContentToFile(String folder, String fileName, byte[] content) {
        try {
            FileUtils.writeByteArrayToFile(new File(folder, fileName), content);
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Writes the text as UTF-8. */
    public static void writeContentToFile(String folder, String fileName, String content) {
        writeContentToFile(folder, fileName, content.getBytes(StandardCharsets.UTF_8));
    }

    public static void writeContentToFileByStream(File file, InputStream in) {
        try {
            createFile(file.getPath());
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Writes the text to the file at path in the named character set. */
    public static void writeContentToFileByWriter(String content, String path, String charset) {
        try {
            FileUtils.writeStringToFile(createFile(path), content, Charset.forName(charset));
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
