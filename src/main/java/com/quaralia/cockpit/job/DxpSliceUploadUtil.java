/*
 * Uploads a file to a url in fixed-size slices. saveBlocks works out the byte range of every slice
 * not listed in existFileParts, submits one UploadThread per range to a five-thread pool, and then
 * checks each result map in turn. createProgressRequestBody wraps either an in-memory byte array
 * or the file itself as an OkHttp RequestBody that streams its content in reads of up to 2048
 * bytes.
 */
package com.quaralia.cockpit.job;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * 文件切片上传工具类
 */
public class DxpSliceUploadUtil {
    /**
     * 单片文件大小
     */
    public int sliceSize = 2048000;

    /**
     * Sizes the fixed pool that each saveBlocks call creates anew.
     */
    private int threadNum = 5;

    // 分片上传文件，未上传的分片由线程池并发上传
    public boolean saveBlocks(String url, File file, String existFileParts, String fileMD5, String flowGuid,
                                 String fileName) {
        boolean uploadresult = true;
        List<Integer> existsfilePartIndexArray = new ArrayList<>();
        // existFileParts is a comma-separated list of slice indexes; the empty string means none,
        // while null reaches split and throws NullPointerException.
        if (!"".equals(existFileParts)) {
            String[] existsfilePartIndexes = existFileParts.split(",");
            for (String existsfilePartIndex : existsfilePartIndexes) {
                existsfilePartIndexArray.add(Integer.parseInt(existsfilePartIndex));
            }
        }
        Map<Integer, long[]> filePartsIndex = new HashMap<>();
        long length = file.length();
        // An empty file yields no slices, so nothing is submitted and the method returns true.
        if (length > 0) {
            // Example with sliceSize 2048000: a 5000000-byte file gives count 2, so slices 0 and 1
            // are 2048000 bytes at offsets 0 and 2048000, and slice 2 is the 904000-byte tail at
            // 4096000. A 4096000-byte file also gives count 2, but its last slice has size 0 and
            // the size check drops it.
            long count = length / sliceSize;
            for (int i = 0; i <= count; i++) {
                if (!existsfilePartIndexArray.contains(i)) {
                    long start = (long) i * sliceSize;
                    long size = 0;
                    if (i == count) {
                        size = length - (i * sliceSize);
                    } else {
                        size = sliceSize;
                    }
                    long[] index = new long[] { start, size };
                    if (size > 0) {
                        filePartsIndex.put(i, index);
                    }
                }
            }
        }

        List<Future<Map<String, Object>>> results = new ArrayList<>();
        ExecutorService es = Executors.newFixedThreadPool(threadNum);
        try {
            for (Map.Entry<Integer, long[]> entry : filePartsIndex.entrySet()) {
                if (!existsfilePartIndexArray.contains(entry.getKey())) {
                    int fileBlockSqNo = (int) entry.getKey();
                    results.add(es.submit(new UploadThread(url, file, fileBlockSqNo, entry.getValue(), fileName,
                            flowGuid, fileMD5)));
                }
            }
            // Results are awaited in list order. The first failed part throws, the catch turns
            // that into a false return, and later results are never inspected.
            for (Future<Map<String, Object>> result : results) {
                Map<String, Object> resultMap = result.get();
                // A part counts as uploaded only when the map holds the String "200" under code
                // and the String "true" under text.
                if ("200".equals(resultMap.get("code"))) {
                    if (!"true".equals(resultMap.get("text"))) {
                        uploadresult = false;
                        throw new RuntimeException(file.getPath() + "文件片上传失败：" + resultMap.get("text"));
                    }
                } else {
                    uploadresult = false;
                    throw new RuntimeException(file.getPath() + "文件片上传失败：" + resultMap.get("text"));
                }
            }
        } catch (Exception e) {
            uploadresult = false;
            e.printStackTrace();
        } finally {
            // shutdown stops new submissions but lets parts already queued keep running, even
            // after a failure.
            es.shutdown();
        }
        return uploadresult;
    }

    public <T> RequestBody createProgressRequestBody(final MediaType contentType, final byte[] mfileData,
            final File file) {
        return new RequestBody() {

            @Override
            public MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                if (mfileData != null) {
                    return mfileData.length;
                }
                else {
                    return file.length();
                }
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                try {
                    try (Source source = mfileData != null ? Okio.source(new ByteArrayInputStream(mfileData))
                            : Okio.source(file)) {
                        Buffer buf = new Buffer();
                        long current = 0;
                        long total = contentLength();
                        long readCount;
                        while ((readCount = source.read(buf, 2048)) != -1) {
                            sink.write(buf, readCount);
                            current += readCount;
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    // IOExceptions are rethrown as they are, and anything else is wrapped so
                    // writeTo keeps its declared exception type.
                    throw e instanceof IOException ? (IOException) e : new IOException(e);
                }
            }
        };
    }
}
