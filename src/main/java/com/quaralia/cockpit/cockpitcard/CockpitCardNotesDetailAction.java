/*
 * Loads one note for the detail page by the guid request parameter and adds its indicator domain
 * path and the display name of its creator. When no record matches, an empty note is used so the
 * page still renders, with blank fields.
 */
package com.quaralia.cockpit.cockpitcard;

import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.cockpit.cockpitcard.domain.CockpitCardNotes;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardNotesService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormDomainService9;
import com.quaralia.frame.service.organ.user.entity.FrameUser;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 心得详情页面对应的后台
 * 
 */
@RestController("cockpitcardnotesdetailaction")
@Scope("request")
public class CockpitCardNotesDetailAction extends BaseController
{

    private CockpitCardNotes dataBean = null;
    private CockpitCardNotesService service = new CockpitCardNotesService();
    private CockpitNormDomainService9 domainService = new CockpitNormDomainService9();
    private FrameUserService9 userservice = new FrameUserService9();

    @Override
    public void pageLoad() {
        // There is no postback check, so every call to pageLoad reads the record again by guid.
        String guid = this.getRequestParameter("guid");
        dataBean = service.getCockpitCardNotesByRowguid(guid);
        if (dataBean == null) {
            dataBean = new CockpitCardNotes();
        }
        dataBean.put("normDomainName", domainService.getPastCateName(dataBean.getNormDomain()));
        // The creator is matched on the userguid field. If no user matches, the username key is
        // not set at all.
        FrameUser user = userservice.getUserByUserField("userguid", dataBean.getCreateUserguid());
        if (user != null) {
            dataBean.put("username", user.getDisplayName());
        }

    }

    public CockpitCardNotes getDataBean() {
        return dataBean;
    }

    public void setDataBean(CockpitCardNotes dataBean) {
        this.dataBean = dataBean;
    }

}
