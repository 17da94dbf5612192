/*
 * Exposes request-style operations on cockpit cards: bumping a card's forward, access and search
 * counts, and adding, editing and deleting notes attached to a card. Each public method reads
 * named parameters from ReceiveData and returns early with NoExistStatus and a message when a
 * required one is blank. Otherwise it delegates to the card or note services and then writes an
 * operation log entry. Any Exception is caught, printed and turned into OtherSystemsError with its
 * message, so callers get a ReturnData status instead of a thrown exception. Editing and deleting
 * a note first require the caller's userguid to match the note's creator.
 */
package com.quaralia.cockpit.api;

import com.quaralia.basic.bizlogic.mis.CommonService;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.cockpit.cockpitcard.domain.CockpitCard;
import com.quaralia.cockpit.cockpitcard.domain.CockpitCardNotes;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardNotesService;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardService;
import com.quaralia.cockpit.common.CodeDic.ReturnStatus;
import com.quaralia.cockpit.common.ReceiveData;
import com.quaralia.cockpit.common.ReturnData;
import com.quaralia.cockpit.util.OperateLogUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.organ.user.entity.FrameUser;

import java.util.Date;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class CockpitRestCardService extends CommonService
{
    /**
     * One card service per instance, shared by the three counter methods; insertCardNotes creates
     * its own for the card lookup instead.
     */
    private CockpitCardService cockpitCardService = new CockpitCardService();

    /**
     * Called after each successful write; if logging throws, the same catch reports
     * OtherSystemsError even though the write itself already went through.
     */
    private OperateLogUtil operateLogUtil = new OperateLogUtil();

    /**
     * 修改转发量 <br/>
     * input:<br/>
     * {   <br/>
     * "cardGuid":"xxxxxxxx-xxxx"  <br/>
     * } <br/>
     */
    public ReturnData cardForward(ReceiveData receiveData)
    {
        // No status is set on the success path, so a successful call returns whatever default
        // ReturnData carries.
        ReturnData ret = new ReturnData();
        String cardGuid = "";
        try {
            cardGuid = receiveData.getParam("cardGuid");
            // Blank covers null, empty and whitespace-only values, so a value of " " is rejected
            // the same as a missing key.
            if (StringUtils.isBlank(cardGuid)) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("请传入参数cardGuid");
                return ret;
            }
            // The guid goes straight to the counter update with no lookup here, unlike
            // insertCardNotes, which loads the card first.
            cockpitCardService.cardForward(cardGuid);
            // The table name cockpit_card ties the log entry to the card table; the null and the
            // repeated method name follow the same pattern in every method.
            operateLogUtil.insertOperateLog("修改", "cardForward", "修改转发量", "cockpit_card", null, "cardForward", "cardForward");
        }
        catch (Exception e) {
            // The stack trace goes to standard error; the caller only sees the exception message,
            // which can be null for exceptions created without one.
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * 修改卡片访问量 <br/>
     * input:<br/>
     * {   <br/>
     * "cardGuid":"xxxxxxxx-xxxx"  <br/>
     * } <br/>
     */
    public ReturnData cardAccess(ReceiveData receiveData)
    {
        ReturnData ret = new ReturnData();
        String cardGuid = "";
        try {
            cardGuid = receiveData.getParam("cardGuid");
            if (StringUtils.isBlank(cardGuid)) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("请传入参数cardGuid");
                return ret;
            }
            // Same flow as cardForward; only the service call and the log text differ.
            cockpitCardService.cardAccess(cardGuid);
            operateLogUtil.insertOperateLog("修改", "cardAccess", "修改卡片访问量", "cockpit_card", null, "cardAccess", "cardAccess");
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * 修改卡片搜索量 <br/>
     * input:<br/>
     * {   <br/>
     * "cardGuid":"xxxxxxxx-xxxx"  <br/>
     * } <br/>
     */
    public ReturnData cardSearch(ReceiveData receiveData)
    {
        ReturnData ret = new ReturnData();
        String cardGuid = "";
        try {
            cardGuid = receiveData.getParam("cardGuid");
            if (StringUtils.isBlank(cardGuid)) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("请传入参数cardGuid");
                return ret;
            }
            // Same flow again, updating the search counter.
            cockpitCardService.cardSearch(cardGuid);
            operateLogUtil.insertOperateLog("修改", "cardSearch", "修改卡片搜索量", "cockpit_card", null, "cardSearch", "cardSearch");
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * 新增卡片批注 <br/>
     * input:<br/>
     * {   <br/>
     * "userguid":"xxxxxxxx-xxxx"  <br/>
     * "cardguid":"xxxxxxxx-xxxx"  <br/>
     * "notes":"我要的是苹果"  <br/>
     * } <br/>
     */
    public ReturnData insertCardNotes(ReceiveData receiveData)
    {
        ReturnData ret = new ReturnData();
        String userguid = "";
        String cardguid = "";
        String notes = "";
        try {
            userguid = receiveData.getParam("userguid");
            // Parameters are checked in the order userguid, cardguid, notes, so only the first
            // missing one is named in the response.
            if (StringUtil.isBlank(userguid)) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("请输入参数userguid");
                return ret;
            }
            cardguid = receiveData.getParam("cardguid");
            if (StringUtil.isBlank(cardguid)) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("请输入参数cardguid");
                return ret;
            }
            notes = receiveData.getParam("notes");
            if (StringUtil.isBlank(notes)) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("请输入参数 notes");
                return ret;
            }
            CockpitCardService cardservice = new CockpitCardService();
            // The lookup confirms the note points at an existing card and supplies the domain and
            // card name copied onto the note below.
            CockpitCard card = cardservice.getCockpitCardByRowguid(cardguid);
            if (card == null) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("卡片不存在，请检查参数cardguid");
                return ret;
            }
            CockpitCardNotesService service = new CockpitCardNotesService();
            CockpitCardNotes note = new CockpitCardNotes();
            // The key is generated here rather than by the store, which is why it can be handed
            // back as noteguid once the insert succeeds.
            note.setRowguid(UUID.randomUUID().toString());
            note.setCardGuid(cardguid);
            note.setNotes(notes);
            note.setNormDomain(card.getNormDomain());
            note.setCardName(card.getCardName());
            note.setCreateUserguid(userguid);
            // Looks up the author's organisation unit; if no user matches, the note is still saved
            // without an OU guid rather than failing.
            FrameUser user = new FrameUserService9().getUserByUserField("userguid", userguid);
            if (user != null) {
                note.setCreatOuguid(user.getOuGuid());
            }
            // Stamped with the current server time on insert; modifyCardNotes does not change this
            // field.
            note.setOperateDate(new Date());
            service.insert(note);
            operateLogUtil.insertOperateLog("增加", "insertCardNotes", "新增卡片批注", "cockpit_card_notes", null, "insertCardNotes", "insertCardNotes");
            // Reached only when both the insert and the log write completed without an exception.
            ret.putUserData("noteguid",note.getRowguid());
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * 修改卡片批注 <br/>
     * input:<br/>
     * {   <br/>
     * "noteguid":"xxxxxxxx-xxxx"  <br/>
     * "notes":"我要的是苹果"  <br/>
     * "userguid":"xxxxxxxx-xxxx"  <br/>
     * } <br/>
     */
    public ReturnData modifyCardNotes(ReceiveData receiveData)
    {
        ReturnData ret = new ReturnData();
        String noteguid = "";
        String notes = "";
        String userguid = "";
        try {
            noteguid = receiveData.getParam("noteguid");
            // Checked in the order noteguid, notes, userguid; the first blank one ends the call.
            if (StringUtil.isBlank(noteguid)) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("请输入参数 noteguid");
                return ret;
            }
            notes = receiveData.getParam("notes");
            if (StringUtil.isBlank(notes)) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("请输入参数 notes");
                return ret;
            }
            userguid = receiveData.getParam("userguid");
            if (StringUtil.isBlank(userguid)) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("请输入参数 userguid");
                return ret;
            }
            CockpitCardNotesService service = new CockpitCardNotesService();
            // A missing note is reported as NoExistStatus, while an ownership mismatch below is
            // reported as OtherError, so callers can tell the two apart.
            CockpitCardNotes note = service.getCockpitCardNotesByRowguid(noteguid);
            if (note == null) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("批注不存在，请检查参数noteguid");
                return ret;
            }
            // equals is called on the request value, so a note whose stored creator is null fails
            // the check instead of throwing.
            if (!userguid.equals(note.getCreateUserguid())) {
                ret.setReturnStatus(ReturnStatus.OtherError);
                ret.setDescription("非本人创建批注，请勿修改");
                return ret;
            }
            // Only the text is changed on the loaded object before it is passed to update; the
            // card link and creator stay as loaded.
            note.setNotes(notes);
            service.update(note);
            operateLogUtil.insertOperateLog("修改", "modifyCardNotes", "修改卡片批注", "cockpit_card_notes", null, "modifyCardNotes", "modifyCardNotes");
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

    /**
     * 删除卡片批注 <br/>
     * input:<br/>
     * {   <br/>
     * "noteguid":"xxxxxxxx-xxxx" <br/>
     * "userguid":"xxxxxxxx-xxxx" <br/>
     * } <br/>
     */
    public ReturnData deleteCardNotes(ReceiveData receiveData)
    {
        ReturnData ret = new ReturnData();
        String noteguid = "";
        String userguid = "";
        try {
            noteguid = receiveData.getParam("noteguid");
            // Same parameter and existence checks as modifyCardNotes, minus the notes text.
            if (StringUtil.isBlank(noteguid)) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("请输入参数 noteguid");
                return ret;
            }
            userguid = receiveData.getParam("userguid");
            if (StringUtil.isBlank(userguid)) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("请输入参数 userguid");
                return ret;
            }
            CockpitCardNotesService service = new CockpitCardNotesService();
            CockpitCardNotes note = service.getCockpitCardNotesByRowguid(noteguid);
            if (note == null) {
                ret.setReturnStatus(ReturnStatus.NoExistStatus);
                ret.setDescription("批注不存在，请检查参数noteguid");
                return ret;
            }
            // Same ownership rule as editing: only the userguid that created a note can remove it.
            if (!userguid.equals(note.getCreateUserguid())) {
                ret.setReturnStatus(ReturnStatus.OtherError);
                ret.setDescription("非本人创建批注，请勿删除");
                return ret;
            }
            // Deletes by the requested guid, which the lookup above has just confirmed exists.
            service.deleteByRowguid(noteguid);
            // Logged against cockpit_card_notes with the delete operation type, matching the
            // insert and modify entries for that table.
            operateLogUtil.insertOperateLog("删除", "deleteCardNotes", "删除卡片批注", "cockpit_card_notes", null, "deleteCardNotes", "deleteCardNotes");
        }
        catch (Exception e) {
            e.printStackTrace();
            ret.setReturnStatus(ReturnStatus.OtherSystemsError);
            ret.setDescription(e.getMessage());
        }
        return ret;
    }

}
