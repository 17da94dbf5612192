/*
 * Backs the index (norm) template list page: it pages through templates filtered by name and date
 * range, deletes selected rows, streams an attachment's stored content, and imports a two-sheet
 * Excel workbook of categories and norms. Both import paths, importModel reading the workbook
 * directly with POI and the row callback built in getDataImportModel, follow the same order. Each
 * category row on sheet 0 is inserted at once and its number recorded in importedDomainNums, while
 * each norm row on sheet 1 is only collected. importCatalogAndIndex then inserts the norms if no
 * error text was gathered, or deletes the recorded categories otherwise. A category's parent must
 * appear on an earlier row, because parent numbers are looked up in a name-to-number map built as
 * rows are read.
 */
package com.quaralia.indexmodel.action;

import com.quaralia.basic.bizlogic.sysconf.code.service.CodeItemsService9;
import com.quaralia.basic.bizlogic.sysconf.systemparameters.service.FrameConfigService9;
import com.quaralia.basic.faces.dataimport.DataImportModel9;
import com.quaralia.basic.faces.dataimport.ImportExcelHandler;
import com.quaralia.cockpit.base.CockpitBaseAction;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormDomain;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormSetRelateService;
import com.quaralia.cockpit.util.CockpitUtil;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.date.EpointDateUtil;
import com.quaralia.core.utils.image.ImageUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.frame.service.attach.entity.FrameAttachStorage;
import com.quaralia.frame.service.attach.service.FrameAttachInfoNewService9;
import com.quaralia.frame.service.metadata.code.entity.CodeItems;
import com.quaralia.indexmodel.service.IndexModelService;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 指标管理list页面对应的后台
 */
@RestController("indexmodellistaction")
@Scope("request")
public class IndexModelListAction extends CockpitBaseAction
{
    /**
     * Services are created directly per bean instance; with Spring request scope each HTTP request
     * gets a new bean and so a new set of services and a fresh importedDomainNums list.
     */
    private FrameConfigService9 configservice = new FrameConfigService9();
    private FrameAttachInfoNewService9 frameAttachInfoNewService9 = new FrameAttachInfoNewService9();
    private CodeItemsService9 codeItemsService9 = new CodeItemsService9();
    private IndexModelService indexModelService = new IndexModelService();
    private CockpitNormSetRelateService cockpitNormSetRelateService = new CockpitNormSetRelateService();

    /** 本次导入已新增的指标分类编号，导入失败时删除 */
    private List<String> importedDomainNums = new ArrayList<>();

    /**
     * Filter fields bound from the page through the setters at the end of the class and read by
     * fetchData on every page request; null values are passed to the service as they are.
     */
    private String name;
    /**
     * Created lazily by getDataGridData and kept for the bean's lifetime, so deleteSelect reads
     * its selection from the same model the page uses.
     */
    private DataGridModel<Record> model;
    private Date startDate;
    private Date endDate;

    /**
     * Nothing to prepare on load; the grid fetches its own data through fetchData.
     */
    @Override
    public void pageLoad() {
    }

    public void deleteSelect() {
        // Calling getDataGridData here creates the model if the page has not asked for it yet, in
        // which case the selection would be taken from a new model.
        List<String> select = this.getDataGridData().getSelectKeys();
        for (String sel : select) {
            indexModelService.deleteByGuid(sel);// 删除指标模板
        }
        // The success message is sent whenever the loop finishes, including when no rows were
        // selected.
        this.addCallbackParam("msg", "成功删除！");
    }

    public DataGridModel<Record> getDataGridData() {
        if (model == null) {
            model = new DataGridModel<Record>() {

                @Override
                public List<Record> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    // sortField and sortOrder are not passed on; only first, pageSize and the
                    // current name, startDate and endDate filters reach the query.
                    List<Record> list = indexModelService.getConditionList(first, pageSize, name, startDate, endDate);
                    if (!list.isEmpty()) {
                        // publishtime is replaced in each record by its yyyy-MM-dd text, so the
                        // grid receives a date string without the time part.
                        list.forEach(o -> o.put("publishtime",
                                EpointDateUtil.convertDate2String(o.getDate("publishtime"), "yyyy-MM-dd")));
                    }
                    // The total comes from a separate count query with the same filters, so the
                    // pager counts the whole filtered set, not just this page.
                    this.setRowCount(indexModelService.getConditionCount(name, startDate, endDate));
                    return list;
                }
            };
        }
        return model;
    }

    /**
     * 操作附件列的内容在前台文件列表显示
     */
    public void getContent() {
        // attachGuid is used as the client guid; only the first storage entry found for it is
        // sent, and nothing is written to the response when none exists.
        String attachGuid = getRequestParameter("attachGuid");
        List<FrameAttachStorage> storgeList = frameAttachInfoNewService9.getAttachStorageListByClientGuid(attachGuid);
        FrameAttachStorage attachStorage = storgeList.isEmpty() ? null : storgeList.get(0);
        if (attachStorage != null) {
            String contentType = attachStorage.getContentType();
            String name = attachStorage.getAttachFileName();
            // For a file name that ImageUtil recognises as an image, the request parameter
            // attach_down_mode takes priority, and the frame config value of the same key is used
            // only when that parameter is blank.
            String imageType = ImageUtil.getImageType(name);
            if (StringUtil.isNotBlank(imageType)) {
                String auto = getRequestParameter("attach_down_mode");
                if (StringUtil.isBlank(auto)) {
                    auto = configservice.getFrameConfigValue("attach_down_mode");
                }
                if (StringUtil.isNotBlank(auto)) {
                    if (auto.equalsIgnoreCase("openAuto")) {
                        // In mode openAuto, compared case-insensitively, the name is cleared so
                        // sendRespose receives null as the file name; non-image files and other
                        // modes keep their stored name.
                        name = null;
                    }
                }
            }
            // try-with-resources closes the stored content stream after sending; an IOException is
            // only printed, so the client gets no error message.
            try (InputStream in = attachStorage.getContent()) {
                sendRespose(in, name, contentType);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 导入模板
     * 
     * @param cliengGuid
     */
    public void importModel(String cliengGuid) {
        // A blank client guid, or one with no stored file, ends with the message that the template
        // does not exist.
        if (StringUtil.isNotBlank(cliengGuid)) {
            List<FrameAttachStorage> storgeList = frameAttachInfoNewService9
                    .getAttachStorageListByClientGuid(cliengGuid);
            FrameAttachStorage attachStorage = storgeList.isEmpty() ? null : storgeList.get(0);
            if (attachStorage != null) {
                // The file is opened with XSSFWorkbook, so it must be an .xlsx workbook; a read
                // failure lands in the IOException branch with the format error message.
                try (InputStream in = attachStorage.getContent(); XSSFWorkbook workBook = new XSSFWorkbook(in)) {
                    // Exactly two sheets are required, sheet 0 for categories (name, parent name,
                    // description) and sheet 1 for norms; any other count is rejected before
                    // anything is inserted.
                    if (workBook.getNumberOfSheets() == 2) {
                        String userGuid = userSession.getUserGuid();
                        String ouGuid = userSession.getOuGuid();
                        StringBuilder sb = new StringBuilder();
                        Map<String, String> catalogMap = new HashMap<>();
                        List<CockpitNorm> indexList = new ArrayList<>();
                        // Safe-level code items become a text-to-value map, so the text in a
                        // norm's safe-level column can be stored as the item's value.
                        List<CodeItems> safeLevelList = codeItemsService9.getCodeItemsListByName("安全等级");
                        Map<String, String> safeLevelMap = new HashMap<>();

                        if (!safeLevelList.isEmpty()) {
                            safeLevelList.forEach(o -> safeLevelMap.put(o.getItemText(), o.getItemValue()));
                        }
                        // 获取指标分类
                        XSSFSheet indexCatalogModelSheet = workBook.getSheetAt(0);
                        if (indexCatalogModelSheet != null) {
                            int catalogLastRows = indexCatalogModelSheet.getLastRowNum();
                            if (catalogLastRows != 1) {
                                // getLastRowNum is zero-based and the loop stops before it, so
                                // rows 1 to lastRowNum - 1 are read and row 0 is skipped as a
                                // header; for example, lastRowNum 5 reads rows 1 to 4.
                                for (int i = 1; i < catalogLastRows; i++) {
                                    XSSFRow row = indexCatalogModelSheet.getRow(i);
                                    if (row != null) {
                                        XSSFCell nameCell = row.getCell(0);
                                        // Cell 0 must exist on every non-null row; forcing STRING
                                        // type lets numeric names be read as text. Cells 1 and 2
                                        // may be missing and are then read as empty strings.
                                        nameCell.setCellType(CellType.STRING);
                                        XSSFCell parentNameCell = row.getCell(1);
                                        if (parentNameCell != null) {
                                            parentNameCell.setCellType(CellType.STRING);
                                        }
                                        XSSFCell detailCell = row.getCell(2);
                                        if (detailCell != null) {
                                            detailCell.setCellType(CellType.STRING);
                                        }
                                        String catalogName = nameCell.getRichStringCellValue().toString();
                                        String parentCatalogName = parentNameCell == null ? ""
                                                : parentNameCell.getRichStringCellValue().toString();
                                        String detailName = detailCell == null ? ""
                                                : detailCell.getRichStringCellValue().toString();
                                        // A named parent must already be in catalogMap, that is,
                                        // created on an earlier row of this sheet; otherwise an
                                        // error is recorded and nothing is inserted. Rows with a
                                        // blank name are skipped here without any error.
                                        if (StringUtil.isNotBlank(catalogName) && StringUtil.isNotBlank(parentCatalogName)
                                                && !catalogMap.containsKey(parentCatalogName)) {
                                            sb.append(catalogName + "对应的上级指标分类不存在;");
                                        }
                                        else if (StringUtil.isNotBlank(catalogName)) {
                                            String parentNum = "";
                                            // A blank parent name makes the category top-level,
                                            // under the fixed parent number f9root.
                                            if (StringUtil.isBlank(parentCatalogName)) {
                                                parentNum = "f9root";
                                            }
                                            else {
                                                parentNum = catalogMap.get(parentCatalogName);
                                            }
                                            // The new number keeps all but the last three
                                            // characters of getMaxLeafNum's result and adds one to
                                            // those three digits: 001003 gives 001004. With no
                                            // result, a top-level category gets 001 and a child of
                                            // 002 gets 002001. A suffix of 999 formats to 1000,
                                            // one character longer.
                                            String maxLeafNum = cockpitNormDomainService9.getMaxLeafNum(parentNum);
                                            String newNum = "";
                                            if (StringUtils.isBlank(maxLeafNum)) {
                                                if ("f9root".equals(parentNum)) {
                                                    newNum = "001";
                                                }
                                                else {
                                                    newNum = parentNum + "001";
                                                }
                                            }
                                            else {
                                                newNum = maxLeafNum.substring(0, maxLeafNum.length() - 3) + String
                                                        .valueOf(String.format("%03d", Integer
                                                                .parseInt(maxLeafNum.substring(maxLeafNum.length() - 3,
                                                                        maxLeafNum.length())) + 1));
                                            }
                                            // catalogMap is keyed by name, so a repeated name
                                            // overwrites the earlier number, and later rows
                                            // referring to that name as parent resolve to the
                                            // newest one.
                                            catalogMap.put(catalogName, newNum);
                                            CockpitNormDomain domain = new CockpitNormDomain();
                                            domain.setRowGuid(UUID.randomUUID().toString());
                                            domain.setNormdomainName(catalogName);
                                            domain.setNormdomainNum(catalogMap.get(catalogName));
                                            domain.setBelongOuGuid(ouGuid);
                                            domain.setCreateUserGuid(userGuid);
                                            domain.setCreateTime(new Date());
                                            domain.setIsOpen("1");// 默认公开
                                            domain.setDescription(detailName);
                                            // 获取最新apicode
                                            String apicode = cockpitNormDomainService9.getLatestApicode();
                                            if (StringUtil.isNotBlank(apicode)) {
                                                try {
                                                    apicode = CockpitUtil.getNextApiCode(apicode);
                                                }
                                                catch (Exception e) {
                                                    e.printStackTrace();
                                                    apicode = "";
                                                }
                                            }
                                            else {
                                                apicode = "zbfl001";
                                            }
                                            domain.setApiCode(apicode);
                                            domain.setCreateTime(new Date());
                                            // Categories are inserted immediately, before sheet 1
                                            // is checked; recording their numbers lets
                                            // importCatalogAndIndex delete them again if the
                                            // import is rejected.
                                            cockpitNormDomainService9.insert(domain);
                                            importedDomainNums.add(domain.getNormdomainNum());
                                        }
                                    }
                                }
                            }
                        }

                        // 获取指标集合
                        XSSFSheet indexModelSheet = workBook.getSheetAt(1);
                        // Sheet 1 uses the same row range as sheet 0. Cells 0 and 2 must exist on
                        // every non-null row, and cells 1 and 3 to 8 as well once the category
                        // checks pass; only cell 9 (remarks) may be missing.
                        int indexLastRows = indexModelSheet.getLastRowNum();
                        if (indexLastRows != 1) {
                            // 校验指标分类是否为空、是否存在
                            for (int i = 1; i < indexLastRows; i++) {
                                XSSFRow row = indexModelSheet.getRow(i);
                                if (row != null) {
                                    XSSFCell indexNameCell = row.getCell(0);
                                    indexNameCell.setCellType(CellType.STRING);
                                    String indexName = indexNameCell.getRichStringCellValue().toString();
                                    XSSFCell indexCatalogCell = row.getCell(2);
                                    indexCatalogCell.setCellType(CellType.STRING);
                                    String indexCatalog = indexCatalogCell.getRichStringCellValue().toString();
                                    // The checks are exclusive here: a blank category gives only
                                    // the empty message, and a category name not created on sheet
                                    // 0 of this workbook gives the not-exist message, even if it
                                    // is already stored. Failing rows are not collected.
                                    if (StringUtil.isBlank(indexCatalog)) {
                                        sb.append(indexName + "对应的指标分类为空;");
                                    }
                                    else if (StringUtil.isBlank(catalogMap.get(indexCatalog))) {
                                        sb.append(indexName + "对应的指标分类不存在;");
                                    }
                                    else {
                                        XSSFCell indexUnitCell = row.getCell(1);
                                        indexUnitCell.setCellType(CellType.STRING);
                                        XSSFCell indexcalcDescCell = row.getCell(3);
                                        indexcalcDescCell.setCellType(CellType.STRING);
                                        XSSFCell indexSourceBasisCell = row.getCell(4);
                                        indexSourceBasisCell.setCellType(CellType.STRING);
                                        XSSFCell shareTypeCell = row.getCell(5);
                                        shareTypeCell.setCellType(CellType.STRING);
                                        XSSFCell safeLevelCell = row.getCell(6);
                                        safeLevelCell.setCellType(CellType.STRING);
                                        XSSFCell isWaringCell = row.getCell(7);
                                        isWaringCell.setCellType(CellType.STRING);
                                        XSSFCell isSocialOpenCell = row.getCell(8);
                                        isSocialOpenCell.setCellType(CellType.STRING);
                                        XSSFCell remarksCell = row.getCell(9);
                                        if (remarksCell != null) {
                                            remarksCell.setCellType(CellType.STRING);
                                        }

                                        String indexUnit = indexUnitCell.getRichStringCellValue().toString();
                                        String indexcalcDesc = indexcalcDescCell.getRichStringCellValue().toString();
                                        String indexSourceBasis = indexSourceBasisCell.getRichStringCellValue()
                                                .toString();
                                        String shareType = shareTypeCell.getRichStringCellValue().toString();
                                        String safeLevel = safeLevelCell.getRichStringCellValue().toString();
                                        String isWarning = isWaringCell.getRichStringCellValue().toString();
                                        String isSocialOpen = isSocialOpenCell.getRichStringCellValue().toString();
                                        String remarks = remarksCell == null ? ""
                                                : remarksCell.getRichStringCellValue().toString();
                                        CockpitNorm cockpitNorm = new CockpitNorm();
                                        cockpitNorm.setRowguid(UUID.randomUUID().toString());
                                        cockpitNorm.setNormname(indexName);
                                        cockpitNorm.setNormdomain(catalogMap.get(indexCatalog));
                                        cockpitNorm.setUnit(indexUnit);
                                        cockpitNorm.setBusinessexplain(indexcalcDesc);
                                        cockpitNorm.setNormSourceBasis(indexSourceBasis);
                                        // Column texts become stored codes: 共享 gives share type 0
                                        // and anything else 1; 是 gives warning flag 1, else 0; 公开
                                        // gives open true, else false; an unknown safe-level text
                                        // stores an empty value.
                                        cockpitNorm.setSharetype("共享".equals(shareType) ? "0" : "1");
                                        cockpitNorm.set("safelevel",
                                                safeLevelMap.containsKey(safeLevel) ? safeLevelMap.get(safeLevel) : "");
                                        cockpitNorm.setIsNeedWarning("是".equals(isWarning) ? "1" : "0");
                                        cockpitNorm.setIsOpen("公开".equals(isSocialOpen) ? "true" : "false");
                                        cockpitNorm.setRemark(remarks);
                                        // Norms are only collected here; they are inserted later
                                        // by importCatalogAndIndex, and only if sb is still empty.
                                        indexList.add(cockpitNorm);
                                    }
                                }
                            }
                        }
                        // The returned text (success, failure or the collected errors) is sent to
                        // the page as msg.
                        this.addCallbackParam("msg", importCatalogAndIndex(sb, indexList));
                    }
                    else {
                        this.addCallbackParam("msg", "模板格式不正确,导入失败!");
                    }
                }
                catch (IOException e) {
                    this.addCallbackParam("msg", "模板格式不正确,导入失败!");
                    e.printStackTrace();
                }
            }
            else {
                this.addCallbackParam("msg", "模板不存在,导入失败!");
            }
        }
        else {
            this.addCallbackParam("msg", "模板不存在,导入失败!");
        }
    }

    /**
     * 导入
     * 
     * @param sb
     * @param normSet
     */
    public String importCatalogAndIndex(StringBuilder sb, List<CockpitNorm> normSet) {
        // Norms are inserted only when sb holds no error text and at least one norm was collected.
        // Otherwise every category recorded in importedDomainNums is deleted and the errors are
        // appended to the failure message. An empty norm list with no errors also takes that
        // branch, so a workbook with categories but no valid norm rows leaves nothing stored.
        String result = "";
        // sb 中记录的是校验错误信息，无错误时才导入
        if (StringUtil.isBlank(sb.toString().trim()) && !normSet.isEmpty()) {
            try {
                for (CockpitNorm index : normSet) {
                    // The last norm apicode is read again before each insert, and getNextApiCode
                    // derives this norm's code from it; when none is stored yet, zb001 is used.
                    String lastApiCode = cockpitNormService.getLastApiCode();
                    if (StringUtil.isBlank(lastApiCode)) {
                        lastApiCode = "zb001";
                        index.setApicode(lastApiCode);
                    }
                    else {
                        index.setApicode(getNextApiCode(lastApiCode));
                    }
                    index.setCreateTime(new Date());
                    cockpitNormService.insert(index);
                }
                result = "导入成功!";
            }
            catch (Exception e) {
                // An exception ends the loop with earlier norms already inserted; this branch
                // deletes neither those norms nor the recorded categories.
                result = "导入失败,请查看日志!";
                e.printStackTrace();
            }
        }
        else {
            // Deletion uses every category number this bean instance has recorded, through
            // deleteCagoryNum on the category service.
            importedDomainNums.forEach(cockpitNormDomainService9::deleteCagoryNum);
            result = "模板数据有误,导入失败!" + sb.toString();
        }
        return result;
    }

    /**
     * Created lazily by getDataImportModel; its handler keeps its state in its own fields across
     * row callbacks.
     */
    private DataImportModel9 dataImportModel;

    public DataImportModel9 getDataImportModel() {
        if (dataImportModel == null) {
            // The handler receives the workbook one row at a time through saveExcelData. Between
            // calls it keeps the category map, collected norms and error text in its own fields,
            // and it runs the import once both sheets have ended.
            dataImportModel = new DataImportModel9(new ImportExcelHandler() {

                private static final long serialVersionUID = 1L;
                private String userGuid = userSession.getUserGuid();// 当前用户guid
                private String ouGuid = userSession.getOuGuid();// 当前用户所属单位guid

                private StringBuilder sb = new StringBuilder();
                private String message = "";
                // This handler-local service hides the outer field of the same name; the
                // safe-level list is fetched once, when the handler is created.
                private CodeItemsService9 codeItemsService9 = new CodeItemsService9();
                private Map<String, String> catalogMap = new HashMap<>();
                private List<CockpitNorm> indexList = new ArrayList<>();

                private List<CodeItems> safeLevelList = codeItemsService9.getCodeItemsListByName("安全等级");
                private Map<String, String> safeLevelMap = new HashMap<>();

                // Both flags must be true before the import runs; they are set on the last row of
                // sheet 0 and of sheet 1 and are never cleared.
                private boolean isSetEnd = false;// 指标分类是否已经结束
                private boolean isIndexEnd = false;// 指标是否已经结束

                @Override
                public String saveExcelData(String filename, String sheetName, int sheet, int curRow, int totalRows,
                        Object[] data) {
                    // The safe-level map is filled on the first call, and again on any later call
                    // while it is still empty.
                    if (safeLevelMap.isEmpty()) {
                        if (!safeLevelList.isEmpty()) {
                            safeLevelList.forEach(o -> safeLevelMap.put(o.getItemText(), o.getItemValue()));
                        }
                    }
                    // curRow 0 is treated as the header and skipped, as is any call with totalRows
                    // 0. Entries 0 to 2 must be non-null, since toString is called on each.
                    if (sheet == 0 && totalRows != 0 && curRow != 0) {
                        // 0：指标分类名称 1：上级指标分类名称 2：说明
                        String catalogName = data[0].toString().trim();
                        String parentCatalogName = data[1].toString().trim();
                        String detailName = data[2].toString().trim();

                        if (StringUtil.isNotBlank(catalogName) && StringUtil.isNotBlank(parentCatalogName)
                                && !catalogMap.containsKey(parentCatalogName)) {
                            // Unlike importModel, errors here give the row number, and a blank
                            // category name is reported as an error instead of being skipped.
                            sb.append("第" + curRow + "行上级指标分类不存在;");
                        }
                        else if (StringUtil.isNotBlank(catalogName)) {
                            // 先根据上级名称去map中拿num即可(注意pid为空则使用默认的f9root)
                            String parentNum = "";
                            if (StringUtil.isBlank(parentCatalogName)) {
                                parentNum = "f9root";
                            }
                            else {
                                parentNum = catalogMap.get(parentCatalogName);
                            }
                            // 取出上级下当前最大的编号
                            String maxLeafNum = cockpitNormDomainService9.getMaxLeafNum(parentNum);

                            String newNum = "";
                            if (StringUtils.isBlank(maxLeafNum)) {
                                // 为空，说明该子节点是第一个，数字即是001或者是pid+001
                                if ("f9root".equals(parentNum)) {
                                    newNum = "001";
                                }
                                else {
                                    newNum = parentNum + "001";
                                }
                            }
                            else {
                                newNum = maxLeafNum
                                        .substring(0, maxLeafNum.length() - 3) + String
                                                .valueOf(String.format("%03d",
                                                        Integer.parseInt(
                                                                maxLeafNum.substring(maxLeafNum.length() - 3,
                                                                        maxLeafNum.length())) + 1));

                            }

                            // 更新map
                            catalogMap.put(catalogName, newNum);

                            CockpitNormDomain domain = new CockpitNormDomain();
                            domain.setRowGuid(UUID.randomUUID().toString());
                            domain.setNormdomainName(catalogName);
                            domain.setNormdomainNum(catalogMap.get(catalogName));
                            domain.setBelongOuGuid(ouGuid);
                            domain.setCreateUserGuid(userGuid);
                            domain.setCreateTime(new Date());
                            domain.setIsOpen("1");// 默认公开
                            domain.setDescription(detailName);
                            // 获取最新apicode
                            String apicode = cockpitNormDomainService9.getLatestApicode();
                            if (StringUtil.isNotBlank(apicode)) {
                                try {
                                    apicode = CockpitUtil.getNextApiCode(apicode);
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                    apicode = "";
                                }
                            }
                            else {
                                apicode = "zbfl001";
                            }
                            domain.setApiCode(apicode);
                            domain.setCreateTime(new Date());
                            cockpitNormDomainService9.insert(domain);
                            importedDomainNums.add(domain.getNormdomainNum());
                        }
                        else {
                            sb.append("第" + curRow + "行指标分类名称为空;");
                        }

                        // isSetEnd is set only when the last row is a data row, because this check
                        // sits inside the header and empty-sheet test.
                        if (curRow == totalRows) {
                            isSetEnd = true;
                        }
                    }

                    if (sheet == 1) {
                        if (totalRows != 0 && curRow != 0) {
                            String indexName = data[0].toString().trim();

                            String indexCatalog = data[2].toString().trim();
                            // These checks are not exclusive: a blank category also fails the
                            // lookup, because blank names are never put into catalogMap, so both
                            // messages are appended. The norm is still collected, but any error
                            // text makes importCatalogAndIndex reject the whole import.
                            if (StringUtil.isBlank(indexCatalog)) {
                                sb.append(indexName + "对应的指标分类为空;");
                            }
                            if (StringUtil.isBlank(catalogMap.get(indexCatalog))) {
                                sb.append(indexName + "对应的指标分类不存在;");
                            }
                            String indexUnit = data[1].toString().trim();
                            String indexcalcDesc = data[3].toString().trim();
                            String indexSourceBasis = data[4].toString().trim();
                            String shareType = data[5].toString().trim();
                            String safeLevel = data[6].toString().trim();
                            String isWarning = data[7].toString().trim();
                            String isOpen = data[8].toString().trim();
                            // data[9] must be non-null even when remarks are empty, unlike
                            // importModel where the remarks cell may be missing.
                            String remarks = data[9].toString().trim();

                            CockpitNorm cockpitNorm = new CockpitNorm();
                            cockpitNorm.setRowguid(UUID.randomUUID().toString());
                            cockpitNorm.setNormname(indexName);
                            cockpitNorm.setNormdomain(catalogMap.get(indexCatalog));
                            cockpitNorm.setUnit(indexUnit);
                            cockpitNorm.setBusinessexplain(indexcalcDesc);
                            cockpitNorm.setNormSourceBasis(indexSourceBasis);
                            cockpitNorm.setSharetype("共享".equals(shareType) ? "0" : "1");
                            cockpitNorm.set("safelevel",
                                    safeLevelMap.containsKey(safeLevel) ? safeLevelMap.get(safeLevel) : "");
                            cockpitNorm.setIsNeedWarning("是".equals(isWarning) ? "1" : "0");
                            cockpitNorm.setIsOpen("公开".equals(isOpen) ? "true" : "false");
                            cockpitNorm.setRemark(remarks);
                            indexList.add(cockpitNorm);
                        }
                        // This check sits outside the header and empty-sheet test, so the norm
                        // sheet's end is marked whenever curRow equals totalRows, including when
                        // both are 0.
                        if (curRow == totalRows) {
                            isIndexEnd = true;

                        }
                    }
                    // The import runs on the call where both flags are true, whichever sheet ends
                    // last. The per-row return value is always null; the outcome is passed on
                    // through message.
                    if (isSetEnd && isIndexEnd) {
                        message = importCatalogAndIndex(sb, indexList);
                    }
                    return null;
                }

                @Override
                public void refreshTable() {
                    // message stays empty until importCatalogAndIndex has run, so a refresh before
                    // then shows no text.
                    dataImportModel.setMessage(message);
                }
            });
        }
        return dataImportModel;
    }

    public Date getStartDate() {
        return startDate;
    }

    /**
     * The start and end dates are passed unchanged to both the list query and the count query in
     * fetchData.
     */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getName() {
        return name;
    }

    /**
     * The name filter is passed unchanged to both the list query and the count query in fetchData.
     */
    public void setName(String name) {
        this.name = name;
    }
}
