/*
 * Imports an uploaded delimited text file into a new physical table. pageLoad resolves the module
 * names used in the operation log, keeping them in view data across postbacks. It then reads the
 * import settings from the first line of importdatastmp/<uuid>/tempparam.txt, checking that each
 * path stays inside that base. getDataGridData shows the field list taken from those settings.
 * saveForm records table and column metadata in one transaction and creates the table on the data
 * source named "外部导入源". It inserts one row per file line and then commits; on failure it rolls
 * back and drops the table. Either way, the upload directory is deleted afterwards.
 */
package com.quaralia.datamanager.action;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.basic.bizlogic.mis.tableinfo.service.TableStructService9;
import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.basic.bizlogic.uiset.menu.module.service.FrameModuleService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.cockpit.util.ChineseToFirstLetterUtil;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.classpath.ClassPathUtil;
import com.quaralia.core.utils.file.FileManagerUtil;
import com.quaralia.core.utils.json.JsonUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.database.jdbc.connection.DataSourceConfig;
import com.quaralia.eiAnalyse.bizlogic.ComFunctions;
import com.quaralia.frame.service.metadata.datasource.api.IDataSourceService;
import com.quaralia.frame.service.metadata.datasource.entity.DataSource;
import com.quaralia.frame.service.metadata.mis.tableinfo.entity.TableStruct;
import com.quaralia.frame.service.ui.uiset.module.entity.FrameModule;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 应用中心数据管理相关元数据表定义相关部分Action类
 */
@RestController("datatableuploaderaction")
@Scope("request")
public class DataTableUploaderAction extends BaseController
{
    /**
     * Holds the metadata transaction opened in saveForm. addTableStruct inserts through it too, so
     * the column rows commit or roll back with the table row.
     */
    private CommonDao service = new CommonDao();
    private FrameModuleService9 frameModuleService = new FrameModuleService9();
    // 文件存储路径
    private String filepath = "";

    /**
     * Read and written only through its accessors.
     */
    private String tableName;

    /**
     * Set in saveForm before the table is created, and read by its catch block to drop that table.
     */
    private String sqlTableName;
    // 上传的文件名称
    private String filename;
    // 分隔符
    private String fenggefu;
    // 自定义分隔符的值
    private String customfengge;
 // 是否用第一列列头作为字段名
    private String islietou;

    /**
     * A JSON array string whose elements each become one grid row in getParams.
     */
    private String resultallfield;
    // 模块名称
    private String moduleName = "";
    // 系统分类
    private String subsystem_type = "";
    // 模块url
    private String moduleUrl = "";

    private DataGridModel<Record> model;

    @Override
    public void pageLoad() {
        // On first load the module is found by the visit URL without its query string. A fixed
        // label is used when no module matches.
        if (!isPostback()) {
            String url = this.getVisitUrl().split("\\?")[0];
            FrameModule module = frameModuleService.getFrameModuleByUrl(url);
            if (module != null) {
                moduleName = module.getModuleName();
                moduleUrl = module.getModuleUrl();
                subsystem_type = frameModuleService.getFullUrl(module);
            }
            else {
                moduleName = "资源管理-数据字典管理-元数据管理";
                moduleUrl = url;
                subsystem_type = "资源管理-数据字典管理-元数据管理";
            }
            addViewData("moduleName", moduleName);
            addViewData("moduleUrl", moduleUrl);
            addViewData("subsystem_type", subsystem_type);
        }
        else {
            // On postback the values saved in view data on first load are restored instead of
            // being looked up again.
            moduleName = this.getViewData("moduleName");
            moduleUrl = this.getViewData("moduleUrl");
            subsystem_type = this.getViewData("subsystem_type");
        }
        // The uuid parameter names the temporary folder under importdatastmp/ that holds this
        // upload.
        String uuid =this.getRequestParameter("uuid");
        String basePath = ClassPathUtil.getDeployWarPath() + "importdatastmp/";
        String paramPath = basePath + uuid + "/tempparam.txt";
        checkInsideBase(basePath, paramPath);
        // Only the first line of the parameter file is read, and it must be a JSON object with
        // every key read below.
        String params =FileManagerUtil
                .getContentFromSystemByLineNumber(paramPath,1)[0];
        Map<String, Object> maps = JsonUtil.jsonToMap(params);
        filename = maps.get("filename").toString();
        // For example, filepath "abc" and filename "data.csv" give base/abc/data.csv.
        filepath = basePath + maps.get("filepath").toString() + "/" + filename;
        checkInsideBase(basePath, filepath);
        // The parent folder is checked as well because saveForm deletes that folder in its finally
        // block.
        checkInsideBase(basePath, filepath.substring(0, filepath.lastIndexOf('/')));
        customfengge = maps.get("customfengge").toString();
        fenggefu = maps.get("fenggefu").toString();
        islietou = maps.get("islietou").toString();
		//获取文件中所有字段信息的原始东西
		resultallfield = maps.get("resultallfield").toString();
		
    }

    /** 获取返回内容datagrid的model 信息
     * @return
     */
    public DataGridModel<Record> getDataGridData() {
        // The model is created once per request. Each fetch reparses resultallfield, ignores
        // paging and sorting, and sets the row count to the full list size.
        if (model == null) {
            model = new DataGridModel<Record>()
            {
                @Override
                public List<Record> fetchData(int first, int pageSize, String sortField, String sortOrder) {
                    List<Record> lst = getParams(resultallfield);
                    this.setRowCount(lst.size());
                return lst;
            }
            };
        }
        return model;
    }

    /**
     * 导入数据的保存操作
     * @return 将要展示在 系统的显示信息
     */
    @SuppressWarnings("resource")
    public String saveForm(String sfields) {
        // The import source's dao, set before the table is made, so that a failed import can drop
        // the table again.
        CommonDao serviceimp = null;
        try {
            // A blank field list is rejected before any database work starts.
            if(StringUtil.isBlank(sfields)) {
                return "没有检测到需要导入的字段,请确认文件格式没有问题!";
            }
            // Trailing commas are stripped so that the split yields no empty last field, for
            // example "名称,数量," becomes two fields.
            sfields = ComFunctions.TrimEnd(sfields, ",");
            String[] arrayChinesefields = sfields.split(",");
            String[] arrayenglishfields = new String[arrayChinesefields.length];
            //英文字段需要需要使用汉字代表意思的部分拼音+随机生成的uuid一部分字符
            for(int i=0;i<arrayChinesefields.length;i++) {
                // Each column name is the letters from ChineseToFirstLetter, then "_" and the
                // first UUID segment. A UUID "1b4e28ba-2fa1-..." gives the suffix "1b4e28ba",
                // which keeps repeated names distinct.
                String uuidstr = UUID.randomUUID().toString();
                arrayenglishfields[i] = ChineseToFirstLetterUtil.ChineseToFirstLetter(arrayChinesefields[i])+"_"+uuidstr.substring(0, uuidstr.indexOf('-'));
            }
            String dsid = "";
            // The import target must be a data source with this exact name, and its id is stored
            // in the table metadata.
            DataSource ds = new DataSourceService9().getDataSourceByName("外部导入源");
            if (ds != null) {
                dsid = ds.getDsID() + "";
            }
            if(StringUtil.isBlank(dsid)){
                return "导入失败,请先新增一个数据源,名称为:外部导入源";
            }
            //常规部分实现，临时表插入到指定数据库中
            String tableGuid = UUID.randomUUID().toString();
            // The row is inserted with an empty name so that the database assigns tableid. It is
            // then found by the generated tableGuid to derive the physical name, so tableid 42
            // gives "tmpimp_42". The display name is the file name before its first dot, so
            // "data.csv" gives "data". The metadata rows are written in one transaction that is
            // committed only when the whole import succeeds.
            service.beginTransaction();
            String sql = "insert into table_basicinfo (tabletype,ordernum,tableguid,tablename) VALUES(0,0,?,?)";
            service.execute(sql, tableGuid, "");
            // 获取新增表的标识
            Integer tableid = service.queryInt("select tableid from table_basicinfo where  tableGuid ='"+tableGuid+"'");
            
            //修改表信息
            sqlTableName = "tmpimp_" + tableid.toString();
            // The physical name, display name and data source id are filled in on the row found by
            // tableGuid.
            service.execute(
                    "update table_basicinfo set Sql_TableName =? ,tablename=? ,dsid=? where tableGuid=? ",
                    sqlTableName, filename.split("\\.")[0], dsid, tableGuid);
            //获取数据源
            DataSource datasource =  new DataSourceService9().getDataSourceByName("外部导入源");
            // The dao for the import source is separate from service, so the DDL and data rows are
            // not part of the metadata transaction.
            DataSourceConfig initDataSourceConfig = IDataSourceService.changeDsToDatasourceConfig(datasource);
            serviceimp = CommonDao.getInstance(initDataSourceConfig);
            //遍历字段生成建表sql
            if (arrayenglishfields.length > 0) {
                // Every column gets the same settings: nvarchar(255), not null, no key and no
                // default.
                String fieldName = "",fieldChineseName = "",fieldType = "nvarchar",fieldLength = "255",fieldPrecision = "0",orderNum = "0";
                boolean ispk = false;boolean notnull = true;String fieldDesc = null;int curRow = 0;
                String defaultVal = null;
                String tablesql="CREATE TABLE ";
                //达梦数据库不用判断表是否存在，直接创建表。
                if(!"dm".equalsIgnoreCase(datasource.getDsType())) {
                    // Every data source type except dm gets IF NOT EXISTS.
                    tablesql+="IF NOT EXISTS ";
                }
                tablesql+=sqlTableName + "(";
                StringBuilder colsql = new StringBuilder();
                for (int i = 0; i < arrayenglishfields.length; i++) {
                    fieldChineseName =arrayChinesefields[i];
                    fieldName = arrayenglishfields[i];
                    // One table_struct row is written for each column inside the open metadata
                    // transaction.
                    addTableStruct(tableid,sqlTableName,fieldName,fieldChineseName,
                            fieldType,fieldLength,fieldPrecision,ispk,notnull,fieldDesc,orderNum,curRow,defaultVal);
                    // 新建表
                    colsql.append(" "+fieldName + " "+ fieldType);
                     // A length of "0" omits the size, and a precision other than "0" gives a
                     // (length,precision) pair. With the values above each column reads " name
                     // nvarchar(255) not null,".
                     if(!"0".equals(fieldLength)) {
                         if(!"0".equals(fieldPrecision)) {
                             colsql.append("("+fieldLength + "," + fieldPrecision + ")");
                         }
                         else {
                             colsql.append("("+fieldLength + ")");
                         }
                    }
                    if (ispk) {
                        colsql.append(" PRIMARY KEY");
                    } else {
                        if (notnull) {
                            colsql.append(" not null");
                        }
                        if (StringUtil.isNotBlank(defaultVal)) {
                            colsql.append(" DEFAULT '"+defaultVal+"'");
                        }
                    }
                    colsql.append(",");
                } 
                // Removes the comma after the last column. Two fields give, for example, "CREATE
                // TABLE IF NOT EXISTS tmpimp_42( a_1b4e28ba nvarchar(255) not null, b_9f3c01de
                // nvarchar(255) not null)".
                colsql = new StringBuilder(colsql.substring(0, colsql.length() - 1));
                tablesql+=colsql+")";
                serviceimp.execute(tablesql);
            }
                    
            // If the file is gone, the table is still created and the metadata is committed with
            // no rows.
            if (FileManagerUtil.isExist(filepath,false)) {
                String content =  FileManagerUtil.getContentFromSystemByReader(filepath);
				// Lines split on "\n" keep a trailing "\r" from CRLF files, and trimming each
				// value removes it.
				List<String> datalist = Arrays.asList(content.split("\n"));
				// 生成分隔符
                if("1".equals(fenggefu)) {
                    fenggefu = " ";
                }
                else if("2".equals(fenggefu)) {
                    fenggefu ="  ";
                }
                else if("3".equals(fenggefu)) {
                    fenggefu ="\\|";
                }
                else if("4".equals(fenggefu)) {
                    fenggefu =",";
                }
                else if("5".equals(fenggefu)) {
                    fenggefu =Pattern.quote(customfengge);
                }
                int index=0;
                // When the first line is a header, reading starts at the second line.
                if("true".equals(islietou)) {
                    index=1;
                }
                List<Record> lst = new ArrayList<Record>();
                for(int i=index;i<datalist.size();i++) {
                    Record re = new Record();
                    re.setSql_TableName(sqlTableName);
                    // String.split drops trailing empty values, so "a,," with a comma yields one
                    // value and later columns get "". Values beyond the column count are ignored.
                    String[] selfvalues = datalist.get(i).split(fenggefu);
                    for(int j =0;j<arrayenglishfields.length;j++) {
                        if (j >= selfvalues.length) {
                            re.put(arrayenglishfields[j], "");
                        }
                        else {
                            re.put(arrayenglishfields[j], selfvalues[j].trim());
                        }
                    }
                    lst.add(re);
                    // Each row is inserted at once on the import source, outside the metadata
                    // transaction, which is why the catch block drops the table.
                    serviceimp.insert(re);
                    // One operation log entry is written for every imported row.
                    insertOperateLog("增加", subsystem_type, "导入数据", "Table_BasicInfo,table_struct", null, moduleName, moduleUrl);
                }
            }
            service.commitTransaction();
            return "导入成功!";
        }
        catch (Exception e) {
            // The caller gets only a generic message, and the stack trace goes to standard error.
            // The metadata rows are rolled back, and the table made for this import is dropped
            // with the rows already inserted.
            service.rollBackTransaction();
            if (serviceimp != null) {
                // serviceimp is non-null only once the import source was reached, so the drop is
                // skipped for failures before that.
                serviceimp.execute("DROP TABLE IF EXISTS " + sqlTableName);
            }
            e.printStackTrace();
            return "导入数据失败,请联系管理员!";
        }
        finally {
            // The upload folder holding the file is deleted after both success and failure, so a
            // failed import needs a new upload.
            service.close();
            if (FileManagerUtil.isExist(filepath.substring(0, filepath.lastIndexOf('/')),false)) {
                FileManagerUtil.deleteFile(filepath.substring(0, filepath.lastIndexOf('/')));
            }
        }
    }

    /**
     * Writes one column metadata row unless one already exists for this table id and field name.
     * fieldLength, fieldPrecision and orderNum must parse as integers.
     */
    public void addTableStruct(int tableid, String sqlTableName,
            String fieldName, String fieldChineseName, String fieldType, String fieldLength, String fieldPrecision,
            boolean ispk, boolean notnull, String fieldDesc, String orderNum, int curRow,String defaultVal) {
        TableStructService9 tss = new TableStructService9();
        if (tss.getDetail(tableid+"", fieldName) == null) {
            TableStruct tablestruct = new TableStruct();
            tablestruct.setTableid(tableid);
            tablestruct.setFieldname(fieldName);
            tablestruct.setFieldchinesename(fieldChineseName);
            tablestruct.setFieldtype(fieldType);
            tablestruct.setFieldlength(Integer.valueOf(fieldLength));
            tablestruct.setFieldjd(Integer.valueOf(fieldPrecision));
            tablestruct.setNotnull(notnull);
            tablestruct.setFielddesc(fieldDesc);
            tablestruct.setOrdernumingrid(Integer.parseInt(orderNum));
            tablestruct.setFielddefaultvalue(defaultVal);
            tablestruct.setIsforeignkey(ispk);
            tablestruct.setFieldid(0);
            service.insert(tablestruct);
        }

    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix check, so base/x/../../y
     * is rejected. The base itself is also rejected, and an IOException surfaces as
     * IllegalArgumentException.
     */
    private static void checkInsideBase(String base, String path) {
        try {
            File baseDir = new File(base).getCanonicalFile();
            File target = new File(path).getCanonicalFile();
            if (target.equals(baseDir) || !target.toPath().startsWith(baseDir.toPath())) {
                throw new IllegalArgumentException("path is outside " + base);
            }
        }
        catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Each array element's keys become fields of one Record, so [{"name":"a"},{"name":"b"}] yields
     * two records.
     */
    private List<Record> getParams(String json) {
        JSONArray parlst = JSON.parseArray(json);
        List<Record> lst = new ArrayList<Record>();
        for (int j = 0; j < parlst.size(); j++) {
            JSONObject myjsonObject1 = JSON.parseObject(parlst.get(j).toString());
            Record re = new Record();
            for (String str1 : myjsonObject1.keySet()) {
                re.put(str1, myjsonObject1.get(str1));
            }
            lst.add(re);
        }
        return lst;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getSqlTableName() {
        return sqlTableName;
    }

    public void setSqlTableName(String sqlTableName) {
        this.sqlTableName = sqlTableName;
    }

}
