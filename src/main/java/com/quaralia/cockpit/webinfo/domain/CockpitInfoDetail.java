/*
 * Holds one row of cockpit_info_detail, an information item filed under a category through
 * categoryguid. It is a BaseEntity whose values are kept under column-name keys, with rowguid as
 * the id. Every accessor forwards to the inherited get, getStr, getInt, getDate or set for its
 * column. CockpitInfoDetailService filters on title, categoryguid, belongouguid, createuserguid,
 * status, titlepic, listpic and titletype, and sorts on istop, ordernum and pubtime, so these keys
 * must stay in line with its SQL. The service also reads a pguidlist value stored on the same
 * object to filter by several categories at once.
 */
package com.quaralia.cockpit.webinfo.domain;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

import java.util.Date;

@Entity(table = "cockpit_info_detail", id = "rowguid")
public class CockpitInfoDetail extends BaseEntity implements Cloneable {

    private static final long serialVersionUID = 1L;

    public CockpitInfoDetail() {
    }

    public String getRowguid() {
        return (String) super.get("rowguid");
    }

    public void setRowguid(String rowguid) {
        super.set("rowguid", rowguid);
    }

    /**
     * Refers to the rowguid of a CockpitInfoCategory; the service filters on it either with
     * equality or, through pguidlist, with an IN list.
     */
    public String getCategoryGuid() {
        return (String) super.get("categoryguid");
    }

    public void setCategoryGuid(String categoryguid) {
        super.set("categoryguid", categoryguid);
    }

    public String getTitle() {
        return (String) super.get("title");
    }

    public void setTitle(String title) {
        super.set("title", title);
    }

    public String getContent() {
        return (String) super.get("content");
    }

    public void setContent(String content) {
        super.set("content", content);
    }

    public Integer getOrderNum() {
        return super.getInt("OrderNum");
    }

    public void setOrderNum(Integer OrderNum) {
        super.set("OrderNum", OrderNum);
    }

    public String getCreateUserguid() {
        return (String) super.get("createuserguid");
    }

    public void setCreateUserguid(String createuserguid) {
        super.set("createuserguid", createuserguid);
    }

    public String getCreateOuguid() {
        return (String) super.get("createouguid");
    }

    public void setCreateOuguid(String createouguid) {
        super.set("createouguid", createouguid);
    }

    public String getBelongOuguid() {
        return super.getStr("belongouguid");
    }

    public void setBelongOuguid(String belongouguid) {
        super.set("belongouguid", belongouguid);
    }

    public Date getPubTime() {
        return super.getDate("pubtime");
    }

    public void setPubTime(Date pubtime) {
        super.set("pubtime", pubtime);
    }

    public Date getEditTime() {
        return super.getDate("edittime");
    }

    public void setEditTime(Date edittime) {
        super.set("edittime", edittime);
    }

    public String getInfotype() {
        return (String) super.get("infotype");
    }

    public void setInfotype(String infotype) {
        super.set("infotype", infotype);
    }

    /**
     * The service's search type 4 selects items whose titletype is "3".
     */
    public String getTitletype() {
        return (String) super.get("titletype");
    }

    public void setTitletype(String titletype) {
        super.set("titletype", titletype);
    }

    public String getOverview() {
        return (String) super.get("overview");
    }

    public void setOverview(String overview) {
        super.set("overview", overview);
    }

    public String getAttach() {
        return (String) super.get("attach");
    }

    public void setAttach(String attach) {
        super.set("attach", attach);
    }

    /**
     * The service tests titlepic and listpic only for null: search types 1 and 2 each require
     * exactly one of them, and type 3 requires either.
     */
    public String getTitlepic() {
        return (String) super.get("titlepic");
    }

    public void setTitlepic(String titlepic) {
        super.set("titlepic", titlepic);
    }

    public String getListpic() {
        return (String) super.get("listpic");
    }

    public void setListpic(String listpic) {
        super.set("listpic", listpic);
    }

    public String getUrl() {
        return (String) super.get("url");
    }

    public void setUrl(String url) {
        super.set("url", url);
    }

    /**
     * The service's public listing and counting queries keep only rows whose status is "1".
     */
    public String getStatus() {
        return (String) super.get("status");
    }

    public void setStatus(String status) {
        super.set("status", status);
    }

    public Date getPublishDate() {
        return super.getDate("publishdate");
    }

    public void setPublishDate(Date publishdate) {
        super.set("publishdate", publishdate);
    }

    public Date getPublishEndDate() {
        return super.getDate("publishenddate");
    }

    public void setPublishEndDate(Date publishenddate) {
        super.set("publishenddate", publishenddate);
    }

    /**
     * The service fetches the top item with istop = "1", and its default list order puts higher
     * istop values first.
     */
    public String getIsTop() {
        return (String) super.get("istop");
    }

    public void setIsTop(String istop) {
        super.set("istop", istop);
    }

    public String getIsRecommend() {
        return (String) super.get("isrecommend");
    }

    public void setIsRecommend(String isrecommend) {
        super.set("isrecommend", isrecommend);
    }

    /**
     * The service looks up a single item by pviguid as an alternative to rowguid.
     */
    public String getPviguid() {
        return super.getStr("pviguid");
    }

    public void setPviguid(String pviguid) {
        super.set("pviguid", pviguid);
    }

}
