/*
 * Migrates cockpit columns into project categories in one batch: init reads every cockpit_column
 * row of a type-1 cockpit, then every row of a type-2 cockpit, and maps each to a
 * CockpitProjectCate with the same rowguid, name, order, creator fields and cockpit guid, plus the
 * cockpit's type. Each category gets a fresh apicode from one running sequence that starts at the
 * latest stored code. Nothing is written until all rows are mapped; pageLoad does nothing.
 */
package com.quaralia.cockpit.column;

import com.quaralia.basic.controller.BaseController;
import com.quaralia.cockpit.domain.CockpitColumn;
import com.quaralia.cockpit.domain.CockpitProjectCate;
import com.quaralia.cockpit.service.CockpitProjectCateService;
import com.quaralia.cockpit.util.CockpitUtil;
import com.quaralia.core.dao.CommonDao;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("cockpitcolumntoprojectcateaction")
@Scope("request")
public class CockpitColumnToProjectCateAction extends BaseController
{
    private CockpitProjectCateService cateService = new CockpitProjectCateService();

    private CockpitProjectCate dataBean;

    @Override
    public void pageLoad() {

    }

    public void init() {
        // The dao is opened here and closed in finally whether or not the migration succeeds.
        CommonDao dao = new CommonDao();
        List<CockpitProjectCate> addList = new ArrayList<>();

        String apicode = cateService.getLatestApicode();
        // When the latest stored code lacks the ztfl prefix, numbering restarts from ztfl000; each
        // row takes the next code, so no row receives the start value itself.
        if (!apicode.startsWith("ztfl")) {
            apicode = "ztfl" + "000";
        }

        try {
            String sql = "select * from cockpit_column where cockpitguid in (select rowguid from cockpit where type = '1')";

            List<CockpitColumn> columnlist = dao.findList(sql, CockpitColumn.class);
            for (CockpitColumn column : columnlist) {
                CockpitProjectCate cate = new CockpitProjectCate();
                cate.setRowguid(column.getRowguid());

                // apicode carries over between rows and into the type-2 loop, so codes form one
                // sequence across both types.
                apicode = CockpitUtil.getNextApiCode(apicode);
                cate.setApicode(apicode);

                cate.setProjectCateName(column.getColumnName());
                cate.setOrderNum(column.getOrderNum());
                // Column status 40 becomes enabled (1) and 50 becomes disabled (0); any other
                // status leaves the category's status unset.
                if ("40".equals(column.getStatus())) {
                    cate.setStatus("1");
                }
                else if ("50".equals(column.getStatus())) {
                    cate.setStatus("0");
                }
                cate.setCreateOu(column.getCreateOu());
                cate.setCreateUser(column.getCreateUser());
                cate.setCreateTime(column.getCreateTime());
                cate.setCockpitguid(column.getCockpitguid());
                cate.setType("1");
                addList.add(cate);
            }

            // Same mapping as above, except that the category type is 2.
            sql = "select * from cockpit_column where cockpitguid in (select rowguid from cockpit where type = '2')";

            columnlist = dao.findList(sql, CockpitColumn.class);
            for (CockpitColumn column : columnlist) {
                CockpitProjectCate cate = new CockpitProjectCate();
                cate.setRowguid(column.getRowguid());

                apicode = CockpitUtil.getNextApiCode(apicode);
                cate.setApicode(apicode);

                cate.setProjectCateName(column.getColumnName());
                cate.setOrderNum(column.getOrderNum());
                if ("40".equals(column.getStatus())) {
                    cate.setStatus("1");
                }
                else if ("50".equals(column.getStatus())) {
                    cate.setStatus("0");
                }
                cate.setCreateOu(column.getCreateOu());
                cate.setCreateUser(column.getCreateUser());
                cate.setCreateTime(column.getCreateTime());
                cate.setCockpitguid(column.getCockpitguid());
                cate.setType("2");
                addList.add(cate);
            }

            // One batch insert after both loops; an exception while reading or mapping means
            // addBatch is never called and the page gets the failure message.
            cateService.addBatch(addList);
            addCallbackParam("msg", "更新成功");

        }
        catch (Exception e) {
            // 转换失败时返回提示
            e.printStackTrace();
            addCallbackParam("msg", "更新失败");
        }
        finally {
            if (dao != null) {
                dao.close();
            }
        }
    }

    /**
     * Creates an empty bean on first access, so this getter never returns null.
     */
    public CockpitProjectCate getDataBean() {
        if (dataBean == null) {
            dataBean = new CockpitProjectCate();
        }
        return dataBean;
    }

    public void setDataBean(CockpitProjectCate dataBean) {
        this.dataBean = dataBean;
    }

}
