/*
 * Renders an ECharts option string to a PNG and stores that image as an attachment linked to a
 * norm, returning the new attachment's id. generateEChart starts a phantomjs converter script and
 * waits until it listens on port 6666. It then asks EchartsUtil for the chart as base64, and
 * generateImage decodes that into a temporary file under echartstmp. The file is read into memory
 * and stored through AttachServiceImpl after any earlier attachments for the same norm are
 * removed. The temporary file is deleted in the finally block however the steps end.
 */
package com.quaralia.cockpit.cockpitnorm;

import com.quaralia.basic.authentication.UserSession;
import com.quaralia.cockpit.util.EchartsUtil;
import com.quaralia.core.utils.classpath.ClassPathUtil;
import com.quaralia.core.utils.file.FileManagerUtil;
import com.quaralia.frame.service.attach.entity.FrameAttachInfo;
import com.quaralia.frame.service.attach.entity.FrameAttachStorage;
import com.quaralia.frame.service.attach.service.AttachServiceImpl;
import com.quaralia.frame.service.attach.service.FrameAttachConfigService9;
import com.quaralia.frame.service.attach.service.FrameAttachInfoNewService9;
import com.google.common.io.ByteStreams;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.LockSupport;

import org.apache.log4j.Logger;

import java.util.Base64;

public class EchartGenerate {

    private Logger log = Logger.getLogger(EchartGenerate.class);
    /**
     * Converter script location under the deployed war, computed once per instance and passed to
     * phantomjs as its script argument.
     */
    private String JSpath = ClassPathUtil.getDeployWarPath() + "frame/pages/eianalysemis/cockpit/cockpitnorm/echartsconvert/echarts-convert.js";
    
    /**
     * 这个方法是返回echarts图表文件，服务器安装
     * @param options
     * @param width
     * @param height
     * @param normguid
     * @return
     * @throws IOException
     */
    public String generateEChart(String options, int width, int height,String normguid) throws IOException {
        log.info(options);
        
        // Declared before the try so the final return can read it even when an IOException cuts
        // the steps short; an exception before setAttachGuid returns whatever a new
        // FrameAttachInfo holds.
        FrameAttachInfo frameAttachInfo = new FrameAttachInfo();
        //随机生成文件的全路径
        String fileName = "cockpitnormEcharts-" + UUID.randomUUID().toString() + ".png";
        // A fresh UUID in the name keeps calls that overlap from writing to the same temporary
        // image.
        String imgPath= ClassPathUtil.getDeployWarPath() + "echartstmp/" + fileName;

        try {
            File file = new File(imgPath);

            // Creates the missing parent directory and an empty file; generateImage later opens it
            // with FileOutputStream, which replaces its contents.
            if (!file.exists()) {

                File dir = new File(file.getParent());
                dir.mkdirs();
                file.createNewFile();
            }
            
            //服务器的phantomjs安装
            String phantomjs="phantomjs_linux/bin/phantomjs";
            // Selects the bundled binary by OS name, matched case-insensitively on the prefix
            // "win", so "Windows 10" becomes "windows 10" and picks phantomjs.exe.
            String os = System.getProperty("os.name");  
            System.out.println("os.name---------"+os);
            //windows phantomjs.exe
            if(os.toLowerCase().startsWith("win")){
            	phantomjs="phantomjs/bin/phantomjs.exe";
            }
            // The trailing "-s -p 6666" must match the port the probe loop below connects to.
            String cmd = ClassPathUtil.getDeployWarPath()+"frame/pages/eianalysemis/cockpit/cockpitnorm/"+phantomjs+" "+JSpath+" -s -p 6666";
            System.out.println(cmd);
            // Starts phantomjs with the converter script and the arguments -s -p 6666, then waits
            // until the renderer accepts connections on port 6666 before asking it for the chart:
            // for at most 10 seconds, and no longer once the started process has ended (as it does
            // when a renderer already listens there).
            Process renderer = Runtime.getRuntime().exec(cmd);
            long deadline = System.currentTimeMillis() + 10000;
            while (renderer.isAlive() && System.currentTimeMillis() < deadline) {
                try (Socket probe = new Socket("localhost", 6666)) {
                    break;
                }
                catch (IOException notListening) {
                    LockSupport.parkNanos(100000000L);
                }
            }
            //返回异步画图的base64编码
            String base64 = EchartsUtil.generateEchartsBase64(options);

            this.generateImage(base64, imgPath);
            
            //获取本地文件，保存到系统的文件管理中
            File filels = FileManagerUtil.createFile(imgPath);
            // The whole file is read into a byte array and the stream closed before storage, so
            // addAttach gets an in-memory stream that no longer depends on the file the finally
            // block deletes.
            InputStream is = new FileInputStream(filels);
            long available = is.available();
            byte[] btArray = ByteStreams.toByteArray(is); //把inputstream转换为字节数组
            is.close();
            ByteArrayInputStream bys = new ByteArrayInputStream(btArray); //再把字节数组转换回inputstream

            //关联文件的相关信息
            
            frameAttachInfo.setAttachGuid(UUID.randomUUID().toString());
            frameAttachInfo.setAttachFileName(fileName);
            frameAttachInfo.setContentType(".png");
            frameAttachInfo.setAttachConnectionStringName("");
            // One client id per norm, e.g. normguid "abc" gives "abc-echarts"; existing
            // attachments under it are deleted below, so each norm keeps only its newest chart.
            frameAttachInfo.setCliengGuid(normguid+"-echarts");
            // Storage type comes from the currently enabled attachment configuration.
            frameAttachInfo.setStorageType(new FrameAttachConfigService9().getEnableAttachConfig().getDatabaseType());
            frameAttachInfo.setAttachLength(available);
            frameAttachInfo.setUploadUserGuid(UserSession.getInstance().getUserGuid());
            frameAttachInfo.setUploadUserDisplayName(UserSession.getInstance().getDisplayName());
            
            frameAttachInfo.setUploadDateTime(new Date());
            // The storage record shares the attachment's own guid.
            frameAttachInfo.setAttachStorageGuid(frameAttachInfo.getAttachGuid());
            
            // Deletion runs only when at least one stored attachment exists for this client id.
            List<FrameAttachStorage> attaches = new FrameAttachInfoNewService9().getAttachStorageListByClientGuid(frameAttachInfo.getCliengGuid());
            //删除已有的图表附件
            if(attaches!=null&&!attaches.isEmpty()){
            	new AttachServiceImpl().deleteAttachByGuid(frameAttachInfo.getCliengGuid());
            }
            //添加附件文件
            new AttachServiceImpl().addAttach(frameAttachInfo, bys);
        }
        catch (IOException e) {
            // The IOException is printed and not rethrown, so callers still receive the attachment
            // guid and must not take it as proof of success.
            e.printStackTrace();
        }
        finally {
        	//删除生成的图片
        	FileManagerUtil.deleteFile(imgPath);
        }
        return frameAttachInfo.getAttachGuid();
    }

    /**
     * 生成图片
     * @param imgStr
     * @param imgFilePath
     * @throws IOException
     */
    public  void generateImage(String imgStr, String imgFilePath) throws IOException {
        // The MIME decoder ignores line separators and any characters outside the base64 alphabet,
        // so wrapped encoder output still decodes.
        Base64.Decoder decoder = Base64.getMimeDecoder();
        try (OutputStream out = new FileOutputStream(imgFilePath)) {
            byte[] bytes = decoder.decode(imgStr);
            for (int i = 0; i < bytes.length; ++i) {
                if (bytes[i] < 0) {
                    // 调整异常数据
                    bytes[i] += 256;
                }
            }
            out.write(bytes);
            out.flush();
        }
    }

}
