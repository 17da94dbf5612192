/*
 * Registers a table from an outside database in local metadata through one HTTP POST. The handler
 * finds or creates a local datasource row for the posted connection string and opens a connection
 * to that database. It passes that connection, the local one and an optional metadata-service
 * connection to addTable, which saves one TableBasicInfo per table and then calls getFieldList for
 * each table. getFieldList builds one TableStruct per column and copies code lists and category
 * rows into the local database on the way. Column data comes from the metadata service first, then
 * from a matching table_basicinfo catalog in the target database, then from the target database's
 * own system views.
 */
package com.quaralia.datamanager.action;

import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.config.ConfigUtil;
import com.quaralia.core.utils.json.JsonUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.database.jdbc.connection.DataSourceConfig;
import com.quaralia.frame.service.metadata.code.entity.CodeItems;
import com.quaralia.frame.service.metadata.code.entity.CodeMain;
import com.quaralia.frame.service.metadata.datasource.api.IDataSourceService;
import com.quaralia.frame.service.metadata.datasource.entity.DataSource;
import com.quaralia.frame.service.metadata.mis.tableinfo.api.ITableBasicInfoServiceInternal;
import com.quaralia.frame.service.metadata.mis.tableinfo.api.ITableStructServiceInternal;
import com.quaralia.frame.service.metadata.mis.tableinfo.entity.TableBasicInfo;
import com.quaralia.frame.service.metadata.mis.tableinfo.entity.TableStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * Served under /synceia. Holds no state of its own beyond the two injected services, so all
 * per-request data travels through method parameters.
 */
@RestController
@RequestMapping("/synceia")
public class SyncDataTableStruct {
	/**
	 * Receives one TableBasicInfo per synced table from addTable's first loop.
	 */
	@Autowired
	private ITableBasicInfoServiceInternal tablebasicinfo;
	/**
	 * Receives one TableStruct per column from getFieldList's final loop.
	 */
	@Autowired
	private ITableStructServiceInternal tablestruct;

	/**
	 * Replies with JSON shaped as {"status":{"code":"200","text":...}}. The code is "200" on
	 * success, on the duplicate-name refusal and on any exception, so callers can tell the
	 * outcomes apart only by the text.
	 */
	@RequestMapping(value = "/tablestruct", method = RequestMethod.POST)
	@ResponseBody
	public String tablestruct(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Local database connection. It is passed to every helper as `service` and closed in the
		// finally block.
		CommonDao service = CommonDao.getInstance();
		// Both are overwritten by every branch that finishes normally, so the empty defaults never
		// reach the response.
		String code = "";
		String text = "";
		Map<String, Object> mapstatus = new HashMap<>();
		// Only the "status" key is ever put, and it always holds mapstatus.
		Map<String, Map<String, Object>> resultmaps = new HashMap<>();
		// Stays null unless all three config values below are non-blank. A null value makes
		// addTable and getFieldList skip every metadata-service lookup.
		CommonDao servicezyml = null;
		// Connection to the database being described. It is opened in whichever branch finds or
		// creates the datasource, and stays null on the duplicate-name branch.
		CommonDao service1 = null;
		// 元数据服务连接信息
		String zymldatasourceurl = ConfigUtil.getConfigValue("eiAnalyse", "zymldatasourceurl");
		String zymlusername = ConfigUtil.getConfigValue("eiAnalyse", "zymlusername");
		String zymlpassword = ConfigUtil.getConfigValue("eiAnalyse", "zymlpassword");
		// 如果元数据服务连接信息不为空，将其获取到
		if (StringUtil.isNotBlank(zymldatasourceurl) && StringUtil.isNotBlank(zymlusername)
				&& StringUtil.isNotBlank(zymlpassword)) {
			// Opened before the try block, yet still closed in the finally block along with the
			// others.
			servicezyml = CommonDao.getInstance(new DataSourceConfig(zymldatasourceurl, zymlusername, zymlpassword));
		}

		try {
			// connectionstring：数据库连接串
			Map<String, String> maps = JsonUtil.jsonToMapString(request.getParameter("params"));
			// params must be a JSON object of strings with the keys connectionstring, tablename,
			// dsname and dstype. Missing keys come back as null.
			String connectionstring = maps.get("connectionstring");
			// tablename：表名、dsname：数据源名称、dstype：数据源类型
			String tablename = maps.get("tablename"), dsname = maps.get("dsname"), dstype = maps.get("dstype");
			// 传入的数据库连接串在创建的数据库连接表里面可以进行匹配到对应的数据库连接串
			String sql = "select * from datasource where CONNECTIONSTRING=?";
			// Matches the connection string exactly. If several datasource rows share it, only the
			// first row's dsid is used.
			List<Record> lst = service.findList(sql, Record.class, connectionstring);
			// addTable accepts many names, but this endpoint always sends exactly one.
			List<String> lsttables = new ArrayList<>();
			lsttables.add(tablename);
			// 如果匹配到对应的数据库连接串
			if (lst != null && !lst.isEmpty()) {
				// Reloads the full entity by dsid, because the raw Record from the query above
				// cannot be turned into a DataSourceConfig directly.
				DataSource datasource = new DataSourceService9().getDataSourceByID(lst.get(0).getStr("dsid"));
				DataSourceConfig datasourceconfig = IDataSourceService.changeDsToDatasourceConfig(datasource);
				service1 = CommonDao.getInstance(datasourceconfig);
				// 执行新增表的操作，dsid为当前数据库连接串的唯一标识
				addTable(lst.get(0).getStr("dsid"), lsttables, service, service1, servicezyml);
				code = "200";
				text = "同步成功!";
			} else if(service.queryInt("select count(*) from datasource where dsname=?", dsname) > 0) {
				code = "200";
				text = "同步失败,存在相同的数据源!";
				resultmaps.put("status", mapstatus);
			} else {
				// 没有匹配到对应的数据源
				String[] urlarray = connectionstring.split(";");
				DataSource datasource = new DataSource();
				datasource.setDsType(dstype);
				datasource.setDsName(dsname);
				// The flag goes in as the string "true", not a boolean.
				datasource.set("isshow", "true");
				datasource.setConnectionString(connectionstring);
				datasource.setServerName(urlarray[0].split("=", 2)[1]);
				datasource.setLoginUser(urlarray[1].split("=", 2)[1]);
				datasource.setLoginPwd(urlarray[2].split("=", 2)[1]);
				datasource.setDbname(urlarray[3].split("=", 2)[1]);
				service.insert(datasource);
				
				DataSource datasource1 = new DataSourceService9().getDataSourceByName(datasource.getDsName());
				DataSourceConfig datasourceconfig = IDataSourceService.changeDsToDatasourceConfig(datasource1);
				service1 = CommonDao.getInstance(datasourceconfig);
				// 执行新增表的操作
				addTable(datasource1.getDsID().toString(), lsttables, service, service1, servicezyml);
				code = "200";
				text = "同步成功!";
			}
			// Written after the if/else, so both success branches and the duplicate-name branch
			// store their code and text here.
			mapstatus.put("code", code);
			mapstatus.put("text", text);
			resultmaps.put("status", mapstatus);
		} catch (Exception e) {
			// Any failure, including a parse error, a missing datasource or a SQL error in the
			// helpers, is turned into this fixed message. The stack trace goes to standard error
			// and no exception reaches the framework.
			mapstatus.put("code", "200");
			mapstatus.put("text", "同步失败!");
			resultmaps.put("status", mapstatus);
			e.printStackTrace();
		} finally {
			// Runs after both success and failure, closing the local, metadata-service and target
			// connections. The helpers rely on these connections staying open for the whole call.
			if (service != null) {
				service.close();
			}
			if (servicezyml != null) {
				servicezyml.close();
			}
			if (service1 != null) {
				service1.close();
			}
		}
		// The map is serialised only after the finally block, so the reply is built after every
		// connection has been closed.
		return JsonUtil.objectToJson(resultmaps);
	}

	/**
	 * 新增表
	 * @param dsid 数据库连接串唯一标识Dsid
	 * @param lsts 表名列表
	 * @param service 本地数据库连接
	 * @param service1 目标数据源连接
	 * @param servicezyml 元数据服务连接
	 * @return 保存结果提示
	 */
	public String addTable(String dsid, List<String> lsts, CommonDao service, CommonDao service1, CommonDao servicezyml) {

		// A null or empty list leaves keys empty. Both loops then do nothing and the method still
		// returns the success text.
		List<String> keys = new ArrayList<>();
		if (lsts != null && !lsts.isEmpty()) {
			keys = lsts;
		}
		// 根据数据源的唯一标识id，去创建的数据源表里面进行匹配，拿到该数据源实体对象，详细表结构查看datasource表
		DataSource datasource = new DataSourceService9().getDataSourceByID(dsid);

		// isMIS means the target database's own table_basicinfo lists this table for the same
		// connection string. iszyml means the metadata service does.
		boolean isMIS = false, iszyml = false;
		// First pass: saves basic info for every table before any columns are handled.
		for (int k = 0; k < keys.size(); k++) {
			String key = keys.get(k);
			TableBasicInfo infoMap = new TableBasicInfo();
			// A fresh random GUID for each table, so syncing the same table again yields a second
			// TableGuid rather than reusing one.
			String uuid = UUID.randomUUID().toString();
			infoMap.put("TableGuid", uuid);
			infoMap.put("Sql_TableName", key);

			String sql = "select CONNECTIONSTRING from datasource where dsid=?";
			List<Object> paramsList = new ArrayList<Object>();
			paramsList.add(dsid);
			// The stored connection string for dsid. Both catalogs below are matched against it,
			// so a table counts as known only if its catalog entry points at exactly this string.
			String connstrself = service.queryString(sql, String.class, paramsList.toArray());
	
			List<Record> resultlistzyml = new ArrayList<Record>(), resultlistmis = new ArrayList<Record>();
			// The join demands both the same SqlTableName and an identical datasource
			// ConnectionString. A table with the same name under another connection is not
			// matched.
			if (servicezyml != null) {
				resultlistzyml = servicezyml.findList(
						"select * from metadata_tablebasicinfo a INNER JOIN metadata_datasource b on a.DsID=b.DsID where a.SqlTableName=? and b.ConnectionString=?",
						Record.class, key, connstrself);
				if (!resultlistzyml.isEmpty()) {
					iszyml = true;
				}
			}
			// Each vendor branch first checks with its own system view that table_basicinfo exists
			// in the target database, so its absence leaves isMIS false instead of raising an SQL
			// error. Data source types other than these three never set isMIS here.
			if ("sqlserver".equalsIgnoreCase(datasource.getDsType())) {
				if (StringUtil.isNotBlank(service1.queryString(
						"select name from sys.tables where 1=1 and name like 'table_basicinfo'", String.class))) {
					resultlistmis = service1
							.findList("select * from table_basicinfo a where a.sql_tablename=?", Record.class, key);
					for (Record rmis : resultlistmis) {
						// When a catalog row has a blank dsid, it is taken to describe the target
						// connection itself.
						String misconnstr = service1.getDataSource().getConntectionStr();
						if (StringUtil.isNotBlank(rmis.getStr("dsid"))) {
							misconnstr = service1.queryString("select CONNECTIONSTRING from datasource where dsid='"
									+ rmis.getStr("dsid") + "'", String.class);
						}
						// Stops at the first row whose resolved connection string equals
						// connstrself.
						if (StringUtil.isNotBlank(misconnstr) && misconnstr.equals(connstrself)) {
							isMIS = true;
							break;
						}
					}
				}
			} else if ("mysql".equalsIgnoreCase(datasource.getDsType())) {
				// MySQL variant of the existence check. Whether the name match ignores case
				// depends on the server's table-name case setting.
				if (StringUtil
						.isNotBlank(service1.queryString("SHOW TABLES LIKE 'table_Basicinfo'", String.class))) {
					resultlistmis = service1
							.findList("select * from table_basicinfo a where a.sql_tablename=?", Record.class, key);
					for (Record rmis : resultlistmis) {
						String misconnstr = service1.getDataSource().getConntectionStr();
						if (StringUtil.isNotBlank(rmis.getStr("dsid"))) {
							misconnstr = service1.queryString("select CONNECTIONSTRING from datasource where dsid='"
									+ rmis.getStr("dsid") + "'", String.class);
						}
						if (StringUtil.isNotBlank(misconnstr) && misconnstr.equals(connstrself)) {
							isMIS = true;
							break;
						}
					}
				}
			} else if ("oracle".equalsIgnoreCase(datasource.getDsType())) {
				// Oracle keeps unquoted names in upper case, and user_tables covers only the
				// connected user's schema.
				if (StringUtil.isNotBlank(service1.queryString(
						"select t.table_name from user_tables t where 1=1 and t.table_name like 'TABLE_BASICINFO'",
						String.class))) {
					resultlistmis = service1
							.findList("select * from table_basicinfo a where a.sql_tablename=?", Record.class, key);
					for (Record rmis : resultlistmis) {
						String misconnstr = service1.getDataSource().getConntectionStr();
						if (StringUtil.isNotBlank(rmis.getStr("dsid"))) {
							misconnstr = service1.queryString("select CONNECTIONSTRING from datasource where dsid='"
									+ rmis.getStr("dsid") + "'", String.class);
						}
						if (StringUtil.isNotBlank(misconnstr) && misconnstr.equals(connstrself)) {
							isMIS = true;
							break;
						}
					}
				}
			}

			// The display name is taken by priority: the metadata service's name, then the target
			// catalog's name, then the raw table name. For example, a blank zyml tablename falls
			// back to the key itself.
			if (iszyml) {
				String tablename = resultlistzyml.get(0).getStr("tablename");
				if (StringUtil.isNotBlank(tablename)) {
					infoMap.put("TableName", tablename);
				} else {
					infoMap.put("TableName", key);
				}
			} else if (isMIS) {
				String tablename = resultlistmis.get(0).getStr("tablename");
				if (StringUtil.isNotBlank(tablename)) {
					infoMap.put("TableName", tablename);
				} else {
					infoMap.put("TableName", key);
				}
			} else {
				infoMap.put("TableName", key);
			}
			// 数据源的唯一标识
			infoMap.put("DsID", dsid);
			// Fixed zero values for order, table type and table id, stored as given with the new
			// GUID.
			infoMap.put("orderNum", 0);
			infoMap.put("tabletype", 0);
			infoMap.put("tableid", 0);
			// Must finish for every table before the second loop, because getFieldList looks up
			// the saved tableid by SQL_TABLENAME and dsid.
			tablebasicinfo.addBasicInfo(infoMap);
		}

		// 基础信息保存后，再逐表处理字段
		for (int k = 0; k < keys.size(); k++) {
			String key = keys.get(k);
			// Passes the same connections through. Any exception here stops the remaining tables
			// and surfaces in the caller's catch.
			getFieldList(key, servicezyml, dsid, service, service1);
		}
		// The same text is returned whatever happened in the loops. Failures show up only as
		// exceptions.
		return "保存成功！";
	}
	/**
	 * 获取表字段、字段类型、字段长度、是否可以为空、字段默认值......
	 * @param tablename 表名
	 * @param servicezyml 元数据服务连接
	 * @param dsid 数据源标识
	 * @param service 本地数据库连接
	 * @param service1 目标数据源连接
	 */
	public void getFieldList(String tablename, CommonDao servicezyml, String dsid, CommonDao service,
			CommonDao service1) {
		// 通过数据源id查询对应数据源
		DataSource datasource = new DataSourceService9().getDataSourceByID(dsid);

		// Only one later branch fills sql and lst. If no branch applies, lst stays empty and no
		// columns are saved.
		String sql = "";
		List<Record> lst = new ArrayList<>();
		// 根据表名和数据源标识，去匹配该表在基础表中的ID(TableID) --> 该值将作为表字段的关联
		String tableid = service.queryString("select tableid  from table_basicinfo WHERE SQL_TABLENAME=? and dsid=?", tablename, dsid);
		// 表guid
		String tarTableID = "";
		// 目标库的表基础信息中是否存在该表
		boolean isMIS = false;
		// 元数据服务中是否存在该表
		boolean iszyml = false;
		// Same connection-string lookup as in addTable, repeated because this method can be called
		// on its own.
		List<Object> connParamsList = new ArrayList<Object>();
		String connSql = "select CONNECTIONSTRING from datasource where dsid=?";
		connParamsList.add(dsid);
		String connstrself = service.queryString(connSql, String.class, connParamsList.toArray());
		List<Record> resultlistzyml = new ArrayList<Record>(), resultlistmis = new ArrayList<Record>();
		// Same matching rule as addTable: same SqlTableName and an identical ConnectionString.
		if (servicezyml != null) {
			List<Object> paramsList = new ArrayList<Object>();
			String dbSql = "select * from metadata_tablebasicinfo a INNER JOIN metadata_datasource b on a.DsID=b.DsID where a.SqlTableName=? and b.ConnectionString=?";
			paramsList.add(tablename);
			paramsList.add(connstrself);
			resultlistzyml = servicezyml.findList(dbSql, Record.class, paramsList.toArray());
			if (!resultlistzyml.isEmpty()) {
				iszyml = true;
			}
		}
		// Repeats addTable's per-vendor catalog check to recompute isMIS for this single table.
		if ("sqlserver".equalsIgnoreCase(datasource.getDsType())) {
			if (StringUtil.isNotBlank(service1
					.queryString("select name from sys.tables where 1=1 and name like 'table_basicinfo'", String.class))) {
				List<Object> paramsList = new ArrayList<Object>();
				String dbSql = "select * from table_basicinfo a where a.sql_tablename=?";
				paramsList.add(tablename);
				resultlistmis = service1.findList(dbSql, Record.class, paramsList.toArray());
				for (Record rmis : resultlistmis) {
					String misconnstr = service1.getDataSource().getConntectionStr();
					if (StringUtil.isNotBlank(rmis.getStr("dsid"))) {
						misconnstr = service1.queryString("select CONNECTIONSTRING from datasource where dsid='"
								+ rmis.getStr("dsid") + "'", String.class);
					}
					if (StringUtil.isNotBlank(misconnstr) && misconnstr.equals(connstrself)) {
						isMIS = true;
						break;
					}
				}
			}
		} else if ("mysql".equalsIgnoreCase(datasource.getDsType())) {
			if (StringUtil.isNotBlank(service1.queryString("SHOW TABLES LIKE 'table_Basicinfo'", String.class))) {
				List<Object> paramsList = new ArrayList<Object>();
				String dbSql = "select * from table_basicinfo a where a.sql_tablename=?";
				paramsList.add(tablename);
				resultlistmis = service1.findList(dbSql, Record.class, paramsList.toArray());
				for (Record rmis : resultlistmis) {
					String misconnstr = service1.getDataSource().getConntectionStr();
					if (StringUtil.isNotBlank(rmis.getStr("dsid"))) {
						misconnstr = service1.queryString("select CONNECTIONSTRING from datasource where dsid='"
								+ rmis.getStr("dsid") + "'", String.class);
					}
					if (StringUtil.isNotBlank(misconnstr) && misconnstr.equals(connstrself)) {
						isMIS = true;
						break;
					}
				}
			}
		} else if ("oracle".equalsIgnoreCase(datasource.getDsType())) {
			if (StringUtil.isNotBlank(service1.queryString(
					"select t.table_name from user_tables t where 1=1 and t.table_name like 'TABLE_BASICINFO'",
					String.class))) {
				List<Object> paramsList = new ArrayList<Object>();
				String dbSql = "select * from table_basicinfo a where a.sql_tablename=?";
				paramsList.add(tablename);
				resultlistmis = service1.findList(dbSql, Record.class, paramsList.toArray());
				for (Record rmis : resultlistmis) {
					String misconnstr = service1.getDataSource().getConntectionStr();
					if (StringUtil.isNotBlank(rmis.getStr("dsid"))) {
						misconnstr = service1.queryString("select CONNECTIONSTRING from datasource where dsid='"
								+ rmis.getStr("dsid") + "'", String.class);
					}
					if (StringUtil.isNotBlank(misconnstr) && misconnstr.equals(connstrself)) {
						isMIS = true;
						break;
					}
				}
			}
		}
		// The metadata-service path wins over every other source. Its column names are aliased to
		// the shared keys (columnname, columntype, columnlength, isnullable, columndefault,
		// columndes, columnkey, scale, codeid), so the final loop can read every source the same
		// way.
		if (iszyml) {
			tarTableID = resultlistzyml.get(0).getStr("tableguid"); // 表guid
			sql = "select fieldname  as columnname, fieldchinesename,FIELDTYPE  as columntype, FIELDLENGTH as columnlength,"
					+ "notnull as isnullable,defaultvalue as columndefault, Description as columndes,"
					+ "ISFOREIGNKEY as columnkey,issecret as scale ,codename as codeid "
					+ "from metadata_tablestruct where tableguid='" + tarTableID + "' order by ordernum desc";
			// Follows the table to its catalog row through pres_resource_tableinfo, then to
			// pres_basicinfo. A blank catalogguid skips all category work.
			String catalogguid = servicezyml
					.queryString("select catalogguid from pres_resource_tableinfo where tableguid='" + tarTableID + "'",
							String.class);
			if (StringUtil.isNotBlank(catalogguid)) {
				List<Record> preslsts = servicezyml
						.findList("select * from pres_basicinfo where rowguid='" + catalogguid + "'", Record.class);
				if (!preslsts.isEmpty() && StringUtil.isNotBlank(preslsts.get(0).getStr("resourcesguid"))) {
					// resourcesguid is split on '/': the part before is the parent catalog and the
					// part after is the category code. For example "g7/0203" gives rguid "g7" and
					// resourcecode "0203". A value with no '/' throws
					// ArrayIndexOutOfBoundsException, which ends the sync.
					String rguid = preslsts.get(0).getStr("resourcesguid").split("/")[0];
					String resourcecode = preslsts.get(0).getStr("resourcesguid").split("/")[1];
					List<Object> paramsList = new ArrayList<Object>();
					String dbSql = "select * from eiatable_category where CATEGORYNUM=? and dsid=? and ParentCatalogGuid=?";
					paramsList.add(resourcecode);
					paramsList.add(dsid);
					paramsList.add(rguid);
					// A category is identified by the triple (CATEGORYNUM, dsid,
					// ParentCatalogGuid).
					List<Record> lsteiacatalsts = service.findList(dbSql, Record.class, paramsList.toArray());

					// The category exists, so only its name is refreshed and the table is pointed
					// at its CATEGORYID.
					if (!lsteiacatalsts.isEmpty()) {
						service.execute("update eiatable_category set CATEGORYNAME=? where CATEGORYNUM=? and dsid=? and ParentCatalogGuid=?",
								preslsts.get(0).getStr("resourcesname"), resourcecode, dsid, rguid);
						service.execute("update table_basicinfo set CategoryNum='"
								+ lsteiacatalsts.get(0).getStr("CATEGORYID") + "' where tableid='" + tableid + "'");
					} else {
						// Inserts the category, then reads it back by the same triple to learn its
						// CATEGORYID. If the triple now matches several rows, the first one read
						// wins.
						Record re = new Record("eiatable_category");
						re.put("CATEGORYNUM", resourcecode);
						re.put("CATEGORYNAME", preslsts.get(0).getStr("resourcesname"));
						re.put("zymlcatalogguid", preslsts.get(0).getStr("rowguid"));
						re.put("ParentCatalogGuid", rguid);
						re.put("dsid", dsid);
						service.insert(re);

						List<Object> paramsList1 = new ArrayList<Object>();
						String dbSql1 = "select * from eiatable_category where CATEGORYNUM=? and dsid=? and ParentCatalogGuid=?";
						paramsList1.add(resourcecode);
						paramsList1.add(dsid);
						paramsList1.add(rguid);
						List<Record> lstss = service.findList(dbSql1, Record.class, paramsList1.toArray());
						service.execute("update table_basicinfo set CategoryNum='"
								+ lstss.get(0).getStr("CATEGORYID") + "' where tableid='" + tableid + "'");
					}
					// Walks up from the parent catalog so every ancestor category also exists
					// locally.
					insertCatelogByParent(rguid, servicezyml, dsid, service);
				}
			}

			// The codename column of metadata_tablestruct holds code GUIDs. They are resolved to
			// names in metadata_codemain below.
			String sqlcode = "select codename from metadata_tablestruct where tableguid='" + tarTableID
					+ "' order by ordernum desc";
			List<String> codeNamelst = servicezyml.findList(sqlcode, String.class);
			for (String codeguid : codeNamelst) {
				if (StringUtil.isNotBlank(codeguid)) {
					String codeName = servicezyml
							.queryString("select codename from metadata_codemain where codeguid='" + codeguid + "'", String.class);
					// A code list is copied only when no local code_main row has that name. Lists
					// already present are neither refreshed nor duplicated.
					if (service.queryInt("select count(*) from code_main where codename='" + codeName + "'", Integer.class) == 0) {
						Record metacodemain = servicezyml.find("select * from metadata_codemain where codeguid='" + codeguid + "'",
								Record.class);
						// codeid is left out of the insert. The new id is read back by codename on
						// the next statement, so code names are expected to be unique locally.
						service.execute(
								"insert into code_main(codename,LEVNUM,CATEGORYNUM,description) values(?,?,?,?)",
								codeName,
								StringUtil.isBlank(metacodemain.getStr("levnum")) ? null : metacodemain.getStr("levnum"),
								metacodemain.getStr("categorynum"), metacodemain.getStr("description"));
						String codeidnew = service.queryString("select codeid from code_main where codename='"
								+ codeName + "'", String.class);
						List<Record> items = servicezyml
								.findList("select * from metadata_codeitems where codeguid='"+ metacodemain.getStr("codeguid") + "'",Record.class);
						for (Record codeitems : items) {
							String insrtsql = "";
				        	// MySQL needs FULLTEXT in backticks because it is a reserved word
				        	// there. Other databases get it bare.
				        	if(service.isMySql()) {
				        		insrtsql = "insert into code_items(itemid,ITEMTEXT,ITEMVALUE,ITEMLEVCODE,CODEID,ORDERNO,DMABR1,DMABR2,INPABR,INPFRQ,YESPRV,DMHND,`FULLTEXT`,I18NKEY) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				        	} else {
				        		insrtsql = "insert into code_items(itemid,ITEMTEXT,ITEMVALUE,ITEMLEVCODE,CODEID,ORDERNO,DMABR1,DMABR2,INPABR,INPFRQ,YESPRV,DMHND,FULLTEXT,I18NKEY) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				        	}
				        	// INPABR, DMHND and I18NKEY are stored as empty strings and INPFRQ and
				        	// YESPRV as null. A blank orderno becomes null, and codeidnew must
				        	// parse as an integer.
				        	service.execute(insrtsql,
									codeitems.getStr("itemguid"), codeitems.getStr("itemtext"),
									codeitems.getStr("itemvalue"), codeitems.getStr("itemlevcode"),
									Integer.valueOf(codeidnew),
									StringUtil.isBlank(codeitems.getStr("orderno")) ? null : codeitems.getStr("orderno"),
											codeitems.getStr("dmabr1"), codeitems.getStr("dmabr2"), "",
											null, null, "", codeitems.getStr("fulltext"),
											"");
						}
					}
				}
			}
			// The column list is read only after the code lists are copied, so the final loop can
			// map each column's code GUID to a local codeid.
			lst = servicezyml.findList(sql, Record.class);
		}

		// Second dispatch by data source type. It runs only when the metadata service did not
		// match, since every branch tests !iszyml.
		if ("sqlserver".equalsIgnoreCase(datasource.getDsType())) {
			// The target database's own catalog describes the table. Table_Struct columns are
			// aliased to the same keys as the metadata-service query.
			if (!iszyml && isMIS) {
				tarTableID = resultlistmis.get(0).getStr("tableid"); // 表id
				sql = "select fieldname  as columnname, fieldchinesename,FIELDTYPE  as columntype, FIELDLENGTH as columnlength,"
						+ "notnull as isnullable,fielddefaultvalue as columndefault, fielddesc as columndes,"
						+ "ISFOREIGNKEY as columnkey,fieldjd as scale  " + "from Table_Struct where TableID='" + tarTableID
						+ "'";

				// Names of the code lists used by the table's columns, copied to the local
				// database if they are absent there.
				String sqlcode = "select DATASOURCE_CODENAME from table_struct where TABLEID='" + tarTableID + "'";
				List<String> codeNamelst = service1.findList(sqlcode, String.class);
				for (String codeName : codeNamelst) {
					if (StringUtil.isNotBlank(codeName)) {
						if (service.queryInt("select count(*) from code_main where codename='" + codeName + "'", Integer.class) == 0) {
							// Copies the code_main entity as read from the target. The item CodeID
							// values below are taken from this entity after the insert.
							CodeMain codemainmis = service1.find("select * from code_main where codename=?", CodeMain.class, codeName);
							service.insert(codemainmis);
							String codeidnew = codemainmis.getCodeID() + "";
							List<CodeItems> items = service1.findList("select * from code_items where codeid=?",
									CodeItems.class, codemainmis.getCodeID());
							for (CodeItems codeitems : items) {
								// Re-points each item at the CodeID held by codemainmis before it
								// is written locally.
								codeitems.setCodeId(Integer.valueOf(codeidnew));
								String insrtsql = "";
				            	if(service.isMySql()) {
				            		insrtsql = "insert into code_items(itemid,ITEMTEXT,ITEMVALUE,ITEMLEVCODE,CODEID,ORDERNO,DMABR1,DMABR2,INPABR,INPFRQ,YESPRV,DMHND,`FULLTEXT`,I18NKEY) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				            	} else {
				            		insrtsql = "insert into code_items(itemid,ITEMTEXT,ITEMVALUE,ITEMLEVCODE,CODEID,ORDERNO,DMABR1,DMABR2,INPABR,INPFRQ,YESPRV,DMHND,FULLTEXT,I18NKEY) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				            	}
				            	// I18NKEY is always empty. Every other column comes straight from
				            	// the target's item.
				            	service.execute(insrtsql,
										codeitems.getItemId(), codeitems.getItemText(),
										codeitems.getItemValue(), codeitems.getItemLevCode(), codeitems.getCodeId(),
										codeitems.getOrderNo(),
										codeitems.getDmAbr1(), codeitems.getDmAbr2(), codeitems.getInpAbr(),
										codeitems.getInpFrq(),codeitems.getYesPrv(),
												codeitems.getDmHnd(), codeitems.getFullText(), "");
							}
						}
					}
				}
				// Reads the catalog-described columns for the final loop.
				lst = service1.findList(sql, Record.class);
			} else if (!iszyml && !isMIS) {
				// Neither catalog knows the table, so the SQL Server system views describe it.
				// columnkey is '1' for primary-key columns; isnullable is '1' or ''; descriptions
				// come from the MS_Description property and defaults from syscomments. Only user
				// tables are read, ordered by column position. col.length is the storage length in
				// bytes, so an nvarchar(50) column reports 100.
				sql = "SELECT  col.name AS columnname ,"
						+ "ISNULL(cast(ep.[value] as varchar(500)),'') AS columndes ,"
						+ "t.name AS columntype ,col.length AS columnlength ,"
						+ "ISNULL(convert(varchar(100),COLUMNPROPERTY(col.id, col.name, 'Scale')), 0) AS scale "
						+ ",CASE WHEN EXISTS ( SELECT 1 FROM dbo.sysindexes si "
						+ "INNER JOIN dbo.sysindexkeys sik ON si.id = sik.id "
						+ "AND si.indid = sik.indid INNER JOIN dbo.syscolumns sc ON sc.id = sik.id "
						+ "AND sc.colid = sik.colid INNER JOIN dbo.sysobjects so ON so.name = si.name "
						+ " AND so.xtype = 'PK' WHERE    sc.id = col.id AND sc.colid = col.colid "
						+ ") THEN '1' ELSE '' END AS columnkey ,CASE WHEN col.isnullable = 1 THEN '1' ELSE '' END AS isnullable ,"
						+ " ISNULL(comm.text, '') AS columndefault " + "FROM dbo.syscolumns col "
						+ "LEFT  JOIN dbo.systypes t ON col.xtype = t.xusertype  "
						+ "inner JOIN dbo.sysobjects obj ON col.id = obj.id AND obj.xtype = 'U' AND obj.status >= 0  "
						+ "LEFT  JOIN dbo.syscomments comm ON col.cdefault = comm.id  "
						+ "LEFT  JOIN sys.extended_properties ep ON col.id = ep.major_id AND col.colid = ep.minor_id AND ep.name = 'MS_Description' "
						+ "LEFT  JOIN sys.extended_properties epTwo ON obj.id = epTwo.major_id AND epTwo.minor_id = 0 AND epTwo.name = 'MS_Description' "
						+ "WHERE obj.name = ? ORDER BY col.colorder ";
				lst = service1.findList(sql,Record.class, tablename);
			}
		} else if ("mysql".equalsIgnoreCase(datasource.getDsType())) {
			// Same catalog path as the SQL Server branch, against a MySQL target.
			if (!iszyml && isMIS) {
				tarTableID = resultlistmis.get(0).getStr("tableid"); // 表id
				sql = "select fieldname  as columnname, fieldchinesename,FIELDTYPE  as columntype, FIELDLENGTH as columnlength,"
						+ "notnull as isnullable,fielddefaultvalue as columndefault, fielddesc as columndes,"
						+ "ISFOREIGNKEY as columnkey,fieldjd as scale  " + "from Table_Struct where TableID='" + tarTableID
						+ "'";

				String sqlcode = "select DATASOURCE_CODENAME from table_struct where TABLEID='" + tarTableID + "'";
				List<String> codeNamelst = service1.findList(sqlcode, String.class);
				for (String codeName : codeNamelst) {
					if (StringUtil.isNotBlank(codeName)) {
						if (service.queryInt("select count(*) from code_main where codename='" + codeName + "'", Integer.class) == 0) {
							CodeMain codemainmis = service1.find("select * from code_main where codename=?", CodeMain.class, codeName);
							service.insert(codemainmis);
							String codeidnew = codemainmis.getCodeID() + "";
							List<CodeItems> items = service1.findList("select * from code_items where codeid=?",
									CodeItems.class, codemainmis.getCodeID());
							for (CodeItems codeitems : items) {
								codeitems.setCodeId(Integer.valueOf(codeidnew));
								String insrtsql = "";
				            	if(service.isMySql()) {
				            		insrtsql = "insert into code_items(itemid,ITEMTEXT,ITEMVALUE,ITEMLEVCODE,CODEID,ORDERNO,DMABR1,DMABR2,INPABR,INPFRQ,YESPRV,DMHND,`FULLTEXT`,I18NKEY) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				            	} else {
				            		insrtsql = "insert into code_items(itemid,ITEMTEXT,ITEMVALUE,ITEMLEVCODE,CODEID,ORDERNO,DMABR1,DMABR2,INPABR,INPFRQ,YESPRV,DMHND,FULLTEXT,I18NKEY) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				            	}
				            	service.execute(insrtsql, 
										codeitems.getItemId(), codeitems.getItemText(),
										codeitems.getItemValue(), codeitems.getItemLevCode(), codeitems.getCodeId(),
										codeitems.getOrderNo(), codeitems.getDmAbr1(), codeitems.getDmAbr2(),
										codeitems.getInpAbr(), codeitems.getInpFrq(), codeitems.getYesPrv(),
										codeitems.getDmHnd(), codeitems.getFullText(), "");
							}
						}
					}
				}
				// Reads the catalog-described columns for the final loop.
				lst = service1.findList(sql, Record.class);
			} else if (!iszyml && !isMIS) {
				// INFORMATION_SCHEMA gives IS_NULLABLE as YES/NO and COLUMN_KEY as PRI for primary
				// keys. precision is backquoted because PRECISION is reserved in MySQL. Numeric
				// columns have a null CHARACTER_MAXIMUM_LENGTH, which the final loop replaces with
				// precision.
				sql = "SELECT COLUMN_NAME as columnname,DATA_TYPE as columntype,CHARACTER_MAXIMUM_LENGTH as columnlength"
						+ ",IS_NULLABLE as isnullable,COLUMN_DEFAULT as columndefault,COLUMN_COMMENT as columndes,"
						+ "NUMERIC_PRECISION as `precision`,NUMERIC_SCALE as scale "
						+ ",COLUMN_KEY as columnkey " + " FROM INFORMATION_SCHEMA.COLUMNS where "
						+ " table_schema=? and table_name = ?";
				// The schema is the datasource's stored database name, so a table in another
				// schema is not found.
				lst = service1.findList(sql,Record.class, datasource.getDbname(), tablename);
			}
		} else if ("oracle".equalsIgnoreCase(datasource.getDsType())) {
			// Same catalog path again, against an Oracle target.
			if (!iszyml && isMIS) {
				tarTableID = resultlistmis.get(0).getStr("tableid"); // 表id
				sql = "select fieldname  as columnname, fieldchinesename,FIELDTYPE  as columntype, FIELDLENGTH as columnlength,"
						+ "notnull as isnullable,fielddefaultvalue as columndefault, fielddesc as columndes,"
						+ "ISFOREIGNKEY as columnkey,fieldjd as scale  " + "from Table_Struct where TableID='" + tarTableID
						+ "'";

				String sqlcode = "select DATASOURCE_CODENAME from table_struct where TABLEID='" + tarTableID + "'";
				List<String> codeNamelst = service1.findList(sqlcode, String.class);
				for (String codeName : codeNamelst) {
					if (StringUtil.isNotBlank(codeName)) {
						if (service.queryInt("select count(*) from code_main where codename='" + codeName + "'", Integer.class) == 0) {
							CodeMain codemainmis = service1.find("select * from code_main where codename=?", CodeMain.class, codeName);
							service.insert(codemainmis);
							String codeidnew = codemainmis.getCodeID() + "";
							List<CodeItems> items = service1.findList("select * from code_items where codeid=?",
									CodeItems.class, codemainmis.getCodeID());
							for (CodeItems codeitems : items) {
								codeitems.setCodeId(Integer.valueOf(codeidnew));
								String insrtsql = "";
				            	if(service.isMySql()) {
				            		insrtsql = "insert into code_items(itemid,ITEMTEXT,ITEMVALUE,ITEMLEVCODE,CODEID,ORDERNO,DMABR1,DMABR2,INPABR,INPFRQ,YESPRV,DMHND,`FULLTEXT`,I18NKEY) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				            	} else {
				            		insrtsql = "insert into code_items(itemid,ITEMTEXT,ITEMVALUE,ITEMLEVCODE,CODEID,ORDERNO,DMABR1,DMABR2,INPABR,INPFRQ,YESPRV,DMHND,FULLTEXT,I18NKEY) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				            	}
				            	service.execute(insrtsql, 
										codeitems.getItemId(), codeitems.getItemText(),
										codeitems.getItemValue(), codeitems.getItemLevCode(), codeitems.getCodeId(),
										codeitems.getOrderNo(), codeitems.getDmAbr1(), codeitems.getDmAbr2(),
										codeitems.getInpAbr(), codeitems.getInpFrq(), codeitems.getYesPrv(),
										codeitems.getDmHnd(), codeitems.getFullText(), "");
							}
						}
					}
				}
				lst = service1.findList(sql, Record.class);
			} else if (!iszyml && !isMIS) {
				// USER_TAB_COLUMNS covers only the connected schema, and TABLE_NAME must match its
				// stored case exactly. NULLABLE is Y/N, and there are no description, default or
				// key columns, so those fields stay null.
				sql = " SELECT COLUMN_NAME columnname,DATA_TYPE columntype,DATA_LENGTH columnlength,NULLABLE isnullable"
						+ ",DATA_SCALE scale" + " FROM USER_TAB_COLUMNS WHERE TABLE_NAME =?";
				lst = service1.findList(sql, Record.class, tablename);
			}
		} else if ("hive".equalsIgnoreCase(datasource.getDsType()) || "hive2".equalsIgnoreCase(datasource.getDsType())) {
			// Only the metadata service is checked for Hive. The target catalog is never
			// consulted.
			if (!iszyml) {
				List<Record> fieldList = new ArrayList<Record>();
				// The table name is wrapped in backticks before being put into the DESC statement.
				sql = "desc " + quoteHiveIdentifier(tablename);
				fieldList = service1.findList(sql, Record.class);
				for (Record record : fieldList) {
					String fieldType = record.getStr("data_type");
					Record field = new Record();
					field.put("columnname", record.getStr("col_name"));
					// 类型形如 decimal(10,2)，拆出类型名、长度和精度
					if (fieldType.indexOf('(') > 0) {
						fieldType = fieldType.substring(0, fieldType.indexOf('('));
						if (record.getStr("data_type").indexOf(',') > 0) {
							field.put("columnlength",
									record.getStr("data_type")
											.substring(record.getStr("data_type").indexOf('(') + 1,
													record.getStr("data_type").indexOf(',')));
							field.put("NUMERIC_SCALE",
									record.getStr("data_type")
											.substring(record.getStr("data_type").indexOf(',') + 1,
													record.getStr("data_type").indexOf(')')));
						} else {
							field.put("columnlength",
									record.getStr("data_type")
											.substring(record.getStr("data_type").indexOf('(') + 1,
													record.getStr("data_type").indexOf(')')));
						}
					}
					field.put("columntype", fieldType);
					// "0" is none of "1", "yes" or "y", so every Hive column ends up with notnull
					// true.
					field.put("isnullable", "0");
					lst.add(field);
				}
			}
		} else if ("mpph3c".equalsIgnoreCase(datasource.getDsType())) {
			if (!iszyml) {
				// Reads INFORMATION_SCHEMA limited to the 'public' schema, with the datasource's
				// database name as table_catalog.
				sql = "SELECT COLUMN_NAME as columnname,DATA_TYPE as columntype,CHARACTER_MAXIMUM_LENGTH as columnlength"
						+ ",IS_NULLABLE as isnullable,COLUMN_DEFAULT as columndefault,"
						+ "NUMERIC_PRECISION as `precision`,NUMERIC_SCALE as scale "
						+ " FROM INFORMATION_SCHEMA.COLUMNS where  table_schema='public' and table_catalog = ?"
						+ " and TABLE_NAME=?";
				lst = service1.findList(sql,Record.class, datasource.getDbname(), tablename);
			}
		} else if ("hbase".equalsIgnoreCase(datasource.getDsType())
				|| "phoenix".equalsIgnoreCase(datasource.getDsType())) {
			if (!iszyml) {
				List<Record> fieldList = new ArrayList<Record>();
				// Rows from SYSTEM.CATALOG with a blank column_name are skipped below. Each kept
				// column has its data_type stored as columnlength and its type forced to "string".
				sql = "select column_name,nullable,data_type  from SYSTEM.CATALOG where table_name=?";
				fieldList = service1.findList(sql, Record.class, tablename);
				for (Record re : fieldList) {
					Record field = new Record();
					if (StringUtil.isNotBlank(re.getStr("column_name"))) {
						field.put("columnname", re.getStr("column_name"));
						field.put("columnlength", re.getStr("data_type"));
						field.put("columntype", "string");
						field.put("isnullable", re.getStr("nullable"));
						lst.add(field);
					}
				}
			}
		}
		// Final step shared by every source: each column record, read through the aliased keys,
		// becomes one TableStruct tied to the local tableid.
		if (lst != null && !lst.isEmpty()) {
			for (int k = 0; k < lst.size(); k++) {
				Record record = lst.get(k);
				TableStruct infoMap = new TableStruct();
				// 表基础信息的唯一ID
				infoMap.put("tableid", tableid);
				infoMap.put("fieldid", 0);
				// 字段名称
				infoMap.put("fieldname", record.get("columnname"));
				// Only the metadata-service and catalog queries select fieldchinesename.
				// System-view sources fall back to the column name.
				if (record.containsKey("fieldchinesename")) {
					infoMap.put("fieldchinesename", record.get("fieldchinesename"));
				} else {
					// 字段中文名称 --> 此处取列名作为字段中文名
					infoMap.put("fieldchinesename", record.get("columnname"));
				}
				infoMap.put("ordernumingrid", 0);
				// 字段类型
				String fieldType = (String) record.get("columntype");
				// Exact, case-sensitive mapping. For example "decimal" becomes "Numeric" and
				// "longtext" becomes "ntext". Upper-case names such as Oracle's "NUMBER" or
				// "VARCHAR2" pass through unchanged.
				if ("decimal".equals(fieldType) || "numeric".equals(fieldType) || "double".equals(fieldType)
						|| "float".equals(fieldType)) {
					fieldType = "Numeric";
				} else if ("int".equals(fieldType)) {
					fieldType = "Integer";
				} else if ("varchar".equals(fieldType) || "nvarchar".equals(fieldType)) {
					fieldType = "nvarchar";
				} else if ("date".equals(fieldType) || "datetime".equals(fieldType)) {
					fieldType = "DateTime";
				} else if ("text".equals(fieldType) || "longtext".equals(fieldType)) {
					fieldType = "ntext";
				}
				infoMap.put("fieldtype", fieldType);
				// 字段长度
				String fieldlength = "";
				if (StringUtil.isNotBlank(record.get("columnlength"))) {
					fieldlength = record.get("columnlength").toString();
				}
				// Translates the metadata service's code GUID into a name, then into the local
				// code_main codeid copied earlier in this method. A name with no local row leaves
				// codeid null.
				if (iszyml && StringUtil.isNotBlank(record.getStr("codeid"))) {
					String codename = servicezyml
							.queryString("select codename from metadata_codemain where CodeGuid='"
									+ record.getStr("codeid") + "'", String.class);
					// 通过字段的codeID关联到下拉编号项目中的实体对象ID
					infoMap.put("codeid", service.queryString(
							"select codeid from code_main where codename='" + codename + "'",
							String.class));
				}
				// MySQL numeric columns have no character length, so precision is used instead.
				// For example decimal(10,2) has CHARACTER_MAXIMUM_LENGTH null and
				// NUMERIC_PRECISION 10, giving fieldlength "10". Catalog-path records have no
				// precision key, so their length is kept.
				if ("mysql".equalsIgnoreCase(datasource.getDsType()) && ("Numeric".equals(fieldType)
						|| "Integer".equals(fieldType))) {
					if (StringUtil.isNotBlank(record.get("precision"))) {
						fieldlength = record.get("precision").toString();
					}
				}
				// notnull is true for "no" or "n", and for any value other than "1", "yes" or "y"
				// (the words compared ignoring case). So MySQL "NO", Oracle "N", SQL Server "" and
				// Hive "0" all give true, and a missing value also gives true.
				infoMap.put("fieldlength", fieldlength);
				// 字段精度
				infoMap.put("fieldjd", record.get("scale"));
				// 是否为非空
				infoMap.put("notnull", "no".equalsIgnoreCase(record.getStr("isnullable"))
						|| "n".equalsIgnoreCase(record.getStr("isnullable")) || (!"1".equals(record.getStr("isnullable"))
						&& !"yes".equalsIgnoreCase(record.getStr("isnullable")) && !"y".equalsIgnoreCase(record.getStr("isnullable"))));
				// 字段描述信息
				infoMap.put("fielddesc", record.get("columndes"));
				// 字段默认值
				infoMap.put("fielddefaultvalue", record.get("columndefault"));
				// 是否是主键
				infoMap.put("isforeignkey",
						"pri".equalsIgnoreCase(record.getStr("columnkey")) || "1".equals(record.getStr("columnkey")));
				// isforeignkey above is true when columnkey is "pri" in any case (MySQL) or "1"
				// (SQL Server's primary-key flag). Each column is saved with its own call.
				tablestruct.addStruct(infoMap);
			}
		}

	}

	/**
	 * 以反引号包裹表名（支持 库名.表名 形式）
	 * @param name 表名
	 * @return 带引号的表名
	 */
	private static String quoteHiveIdentifier(String name) {
		// The -1 limit keeps empty parts. "db.t" becomes `db`.`t`, and "db." becomes `db`.``
		// rather than losing the trailing part.
		String[] parts = name.split("\\.", -1);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sb.append('.');
			}
			// Backticks inside a part are doubled, so a`b becomes `a``b` and cannot close the
			// quoting early.
			sb.append('`').append(parts[i].replace("`", "``")).append('`');
		}
		return sb.toString();
	}

	/**
	 * Upserts a local category for the pres_catalog row whose CatalogCode equals guid, keyed by
	 * (CATEGORYNUM, dsid, ParentCatalogGuid): an existing row gets its name refreshed, otherwise a
	 * row is inserted. It then recurses with the row's parentcatalogguid as the next CatalogCode,
	 * stopping when that value is blank or no catalog row matches. A cycle in the parent chain
	 * would recurse until the stack overflows.
	 */
	public void insertCatelogByParent(String guid, CommonDao zymlservice, String dsid, CommonDao service) {
		List<Object> paramsList = new ArrayList<Object>();
		String dbSql = "select * from pres_catalog where CatalogCode=?";
		paramsList.add(guid);
		// Several catalog rows with one code are possible, but only the first is used throughout.
		List<Record> lst = zymlservice.findList(dbSql, Record.class, paramsList.toArray());
		if (lst != null && !lst.isEmpty()) {
			// The same triple as getFieldList uses, so categories created there are updated here
			// rather than duplicated.
			if (service.queryInt("select count(*) from eiatable_category where CATEGORYNUM='"
					+ lst.get(0).getStr("catalogcode") + "' and dsid='" + dsid + "' and ParentCatalogGuid='"
					+ lst.get(0).getStr("ParentCatalogGuid") + "'", Integer.class) > 0) {
				service.execute("update eiatable_category set CATEGORYNAME='" + lst.get(0).getStr("catalogname")
						+ "' where CATEGORYNUM='" + lst.get(0).getStr("catalogcode") + "' and dsid='" + dsid
						+ "' and ParentCatalogGuid='" + lst.get(0).getStr("ParentCatalogGuid") + "'");
			} else {
				// Unlike the insert in getFieldList, zymlcatalogguid is left unset for ancestor
				// rows.
				Record re = new Record("eiatable_category");
				re.put("CATEGORYNUM", lst.get(0).getStr("catalogcode"));
				re.put("CATEGORYNAME", lst.get(0).getStr("catalogname"));
				re.put("ParentCatalogGuid", lst.get(0).getStr("parentcatalogguid"));
				re.put("dsid", dsid);
				service.insert(re);
			}
			// Recurses only after this level is written, so categories are saved from the child
			// upward.
			if (StringUtil.isNotBlank(lst.get(0).getStr("parentcatalogguid"))) {
				insertCatelogByParent(lst.get(0).getStr("parentcatalogguid"), zymlservice, dsid, service);
			}
		}
	}

}
