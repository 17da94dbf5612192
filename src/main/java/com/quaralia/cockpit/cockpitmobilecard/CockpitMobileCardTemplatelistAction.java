/*
 * Backs a request-scoped page that lists card chart templates in a grid and, on demand, makes sure
 * a template's chart icon exists as a file under the deployed web root. The grid model filters by
 * the bound dataBean. getPic looks up a template by its row guid and checks for the icon in an
 * images folder keyed by that guid. Only when that file is missing does savePic copy the first
 * stored attachment for the guid onto disk. In both cases the icon file name goes back to the
 * client as chartIcon.
 */
package com.quaralia.cockpit.cockpitmobilecard;

import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitcard.domain.CockpitCardTemplateJS;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardTemplateJSService;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.utils.classpath.ClassPathUtil;
import com.quaralia.core.utils.file.FileManagerUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.attach.entity.FrameAttachStorage;
import com.quaralia.frame.service.attach.service.FrameAttachInfoNewService9;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("cockpitmobilecardtemplatelistaction")
@Scope("request")
public class CockpitMobileCardTemplatelistAction extends CockpitBaseAction
{
    private CockpitCardTemplateJSService cockpitCardTemplateService = new CockpitCardTemplateJSService();

    private DataGridModel<CockpitCardTemplateJS> model;

    /**
     * Filter bean shared with the grid: fetchData reads it on every load, so values bound through
     * setDataBean before a fetch shape both the list and the row count.
     */
    private CockpitCardTemplateJS dataBean = new CockpitCardTemplateJS();
    
    @Override
    public void pageLoad()
    {
        
    }

    public DataGridModel<CockpitCardTemplateJS> getDataGridData()
    {
        if (model == null)
        {
            model = new DataGridModel<CockpitCardTemplateJS>()
            {
                // Ignores first, pageSize and the sort arguments and passes 0 and -1 to listAll
                // instead; the row count comes from countAll with the same dataBean.
                @Override
                public List<CockpitCardTemplateJS> fetchData(int first, int pageSize, String sortField,
                        String sortOrder)
                {
                    List<CockpitCardTemplateJS> list = cockpitCardTemplateService.listAll(0, -1, dataBean);
                    this.setRowCount(cockpitCardTemplateService.countAll(dataBean));
                    return list;
                }
            };
        }
        return model;
    }
    
    /**
     * 获取图片信息
     * 
     */
    public void getPic(String rowguid)
    {
        CockpitCardTemplateJS js = cockpitCardTemplateService.getCockpitCardTemplateJSByRowguid(rowguid);
        if (js != null)
        {
            String path = ClassPathUtil.getDeployWarPath();
            String os = System.getProperty("os.name");
            // On Windows a leading slash is stripped, so a deploy path such as "/C:/app/" becomes
            // "C:/app/" before the images folder is appended.
            if (StringUtil.toLowerCase(os).contains("win") && path.startsWith("/"))
            {
                path = path.substring(1);
            }
            path += "frame/pages/eianalysemis/cockpit/cockpitcard/images/" + rowguid + "/" + js.getChartIcon();
            File file = new File(path);
            if (!file.exists())
            {
                savePic(js);
            }
            addCallbackParam("chartIcon", js.getChartIcon());
        }
    }
    
    /**
     * 保存图片
     * 
     */
    private void savePic(CockpitCardTemplateJS dataBean)
    {
        FrameAttachInfoNewService9 frameAttachInfoNewService = new FrameAttachInfoNewService9();
        List<FrameAttachStorage> attaches = frameAttachInfoNewService
                .getAttachStorageListByClientGuid(dataBean.getRowguid());
        // Nothing is written when the guid has no attachments; with several, only the first is
        // used.
        if (attaches != null && !attaches.isEmpty())
        {
            FrameAttachStorage attach = attaches.get(0);
            String path = ClassPathUtil.getDeployWarPath();
            String os = System.getProperty("os.name");
            if (StringUtil.toLowerCase(os).contains("win") && path.startsWith("/"))
            {
                path = path.substring(1);
            }
            // This path ends with a slash because writeContentToFile takes the folder and the file
            // name separately, while filepath joins them for createFile.
            path += "frame/pages/eianalysemis/cockpit/cockpitcard/images/" + dataBean.getRowguid() + "/";
            byte[] picContent=FileManagerUtil.getContentFromInputStream(attach.getContent());
            String filename=dataBean.getChartIcon();
            String filepath=path + filename;
	        //创建文件
	        File file= FileManagerUtil.createFile(filepath);
	        //不存在文件则创建
	       if(!file.exists()){
	    	   try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
	       }
	       FileManagerUtil.writeContentToFile(path,filename,picContent);
	       try {
	    	   // The attachment stream is closed only after its bytes were read and written; a
	    	   // failure to close is just printed.
	    	   attach.getContent().close();
	       } catch (IOException e) {
				e.printStackTrace();
			}
        }
    }

    public CockpitCardTemplateJS getDataBean() {
		return dataBean;
	}

	public void setDataBean(CockpitCardTemplateJS dataBean) {
		this.dataBean = dataBean;
	}
    
}
