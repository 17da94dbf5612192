/*
 * Backs the notes list page. The grid model pages through notes with dataBean as the filter and
 * adds each note's indicator domain path and creator display name before returning the page.
 * pageLoad does nothing, so all the work happens when the grid asks for data.
 */
package com.quaralia.cockpit.cockpitcard;

import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.cockpit.cockpitcard.domain.CockpitCardNotes;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardNotesService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormDomainService9;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.frame.service.organ.user.entity.FrameUser;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 心得列表页面对应的后台
 * 
 */
@RestController("cockpitcardnoteslistaction")
@Scope("request")
public class CockpitCardNotesListAction extends BaseController
{

    private CockpitCardNotesService service = new CockpitCardNotesService();
    private CockpitNormDomainService9 domainService = new CockpitNormDomainService9();
    private FrameUserService9 userservice = new FrameUserService9();
    /**
     * Query filter shared by the fetch and the count. Until getDataBean or setDataBean is called
     * it stays null, and null is what listAll and countAll then receive.
     */
    private CockpitCardNotes dataBean;
    private DataGridModel<CockpitCardNotes> model;

    @Override
    public void pageLoad() {

    }

    /**
     * The model is created once per instance, and later calls return the same model.
     */
    public DataGridModel<CockpitCardNotes> getDataGridData() {
        if (model == null) {
            model = new DataGridModel<CockpitCardNotes>() {
                @Override
                public List<CockpitCardNotes> fetchData(final int first, final int pageSize, final String sortField,
                        final String sortOrder) {
                    List<CockpitCardNotes> list = service.listAll(first, pageSize, dataBean);
                    // Each note costs two lookups, one for the domain path and one for the
                    // creator. A page of 20 notes therefore makes 40 lookups on top of the list
                    // and count queries.
                    for (CockpitCardNotes note : list) {
                        note.put("normDomainName", domainService.getPastCateName(note.getNormDomain()));
                        FrameUser user = userservice.getUserByUserField("userguid", note.getCreateUserguid());
                        // A note whose creator is not found gets no username entry, not an empty
                        // one.
                        if (user != null) {
                            note.put("username", user.getDisplayName());
                        }
                    }
                    // The total comes from a separate count with the same filter, so the grid can
                    // show page numbers beyond the current slice.
                    int count = service.countAll(dataBean);
                    this.setRowCount(count);
                    return list;
                }
            };
        }
        return model;
    }

    public CockpitCardNotes getDataBean() {
        // Creates the filter on first access so that form binding has an object to fill.
        if (dataBean == null) {
            dataBean = new CockpitCardNotes();
        }
        return dataBean;
    }

    public void setDataBean(CockpitCardNotes dataBean) {
        this.dataBean = dataBean;
    }
}
