/*
 * Reads one byte range of a local file and posts it through HttpClientUtil, together with the
 * file's MIME type, file name, flow GUID, MD5 and block number, then returns the JSON reply parsed
 * into a map. As a Callable it can run on an executor, one instance per block. The file handle
 * opened in the constructor is closed at the end of call, so each instance serves a single call.
 */
package com.quaralia.cockpit.job;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.activation.MimetypesFileTypeMap;

public class UploadThread implements Callable<Map<String, Object>> {

    /**
     * 用于进行文件上传的地址
     */
    private String url;

    /**
     * 本次上传的文件<br/>
     * 分块上传会用RandomAccessFile获取要上传的内容
     */
    private RandomAccessFile raf;

    /**
     * 用于存放本分块的下标，index[0]为当前块相对于文件最前面的偏移量<br/>
     * index[1]为当前块的大小
     */
    private long[] index;

    /**
     * 本块文件所属的文件类型
     */
    private String contentType;

    /**
     * 本块文件所属的块编号
     */
    private int fileBlockSqNo;

    private String fileName;

    private String flowGuid;

    private String fileMD5;

    public UploadThread(String url, File file, int fileBlockSqNo, long[] index, String fileName, String flowGuid,
            String fileMD5) throws FileNotFoundException {
        this.url = url;
        // The file is opened here rather than in call, so a missing file fails at construction
        // with FileNotFoundException.
        raf = new RandomAccessFile(file, "r");
        this.index = index;
        this.contentType = new MimetypesFileTypeMap().getContentType(file);
        this.fileBlockSqNo = fileBlockSqNo;
        this.fileName = fileName;
        this.flowGuid = flowGuid;
        this.fileMD5 = fileMD5;
    }

    /**
     * 文件上传方法
     */
    @Override
    public Map<String, Object> call() throws Exception {
        byte[] buffer;
        try {
            raf.seek(index[0]);

            // The block size is narrowed to int, so one block must stay below 2 GiB; for example,
            // index {1048576, 524288} reads bytes 1048576 to 1572863.
            buffer = new byte[(int) index[1]];

            raf.read(buffer, 0, (int) index[1]);
        } finally {
            // Closing in finally releases the handle even if seek or read throws; after this, a
            // second call on the same instance fails.
            raf.close();
        }
        // 上传请求参数
        Map<String, Object> map = new HashMap<>();
        map.put("dxpFileContentType", contentType);

        map.put("dxpUploadFile", buffer);
        map.put("fileName", fileName);
        map.put("flowGuid", flowGuid);
        map.put("fileMD5", fileMD5);

        map.put("fileBlockSqNo", fileBlockSqNo);

        // 调用post方法上传文件
        String result = HttpClientUtil.requestMapPostWithFile(url, map);
        return JsonUtil.jsonToMap(result);
    }
}
