/*
 * Shows the rows of one business table in a paged grid. pageLoad finds the table's real name and
 * data source from the request's table id, opens a CommonDao on that data source and sends the
 * grid's column definitions to the page. getGridModelData then builds a grid model whose fetchData
 * reads one page of rows and the total row count through that connection. pageLoad has to run
 * first, because fetchData reads the table name, the data source type and the DAO that it sets.
 */
package com.quaralia.datamanager.action;

import com.quaralia.basic.bizlogic.mis.tableinfo.service.TableBasicInfoService9;
import com.quaralia.basic.bizlogic.mis.tableinfo.service.TableStructService9;
import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dto.model.DataGridModel;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.date.EpointDateUtil;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.database.jdbc.connection.DataSourceConfig;
import com.quaralia.frame.service.metadata.datasource.api.IDataSourceService;
import com.quaralia.frame.service.metadata.datasource.entity.DataSource;
import com.quaralia.frame.service.metadata.mis.tableinfo.entity.TableBasicInfo;
import com.quaralia.frame.service.metadata.mis.tableinfo.entity.TableStruct;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

/**
 * 显示数据表数据
 */

@RestController("viewtabledatalistaction")
@Scope("request")
public class ViewTableDataListAction extends BaseController
{
	/**
	 * Default DAO; in the shown code it only reads the table_struct rows that describe the grid
	 * columns.
	 */
	private CommonDao service = new CommonDao();
	/**
	 * pageLoad replaces it with a DAO bound to the table's own data source, and every data and
	 * count query in fetchData goes through it.
	 */
	private CommonDao service1 = new CommonDao();
	/**
	 * Created on the first call of getGridModelData and reused for later calls in the same
	 * request.
	 */
	private DataGridModel<Record> model = null;

	// 业务数据库中数据表唯一标识号
	private String tableid = "";
	// 数据表真实名称
	private String sqltablename = "";
	/**
	 * Schema name from the table's structure record; when it is set and the table name has
	 * upper-case letters, the queries quote the name and qualify it with this schema.
	 */
	private String datasource = "";
	/**
	 * Names of the DateTime fields, filled by addColumn; fetchData rewrites their values as
	 * formatted text.
	 */
	private ArrayList<String> datacolumn = new ArrayList<String>();
	/**
	 * Data source type, such as oracle or hive, which picks the quoting, paging and counting form
	 * of the SQL.
	 */
	private String dstype = "";

	@Override
	public void pageLoad() {
		tableid = getRequestParameter("tableID");

		TableBasicInfo basicinfo = new TableBasicInfoService9().getTableBytableId(tableid);
		String dsid = "";
		if (basicinfo != null) {
			sqltablename = basicinfo.getSqlTableName(); // 数据库中的表名
			dsid = basicinfo.getDsID() + "";
		}
		TableStruct struct = new TableStructService9().getDetail(tableid, "");
		if (struct != null) {
			datasource = struct.getDatasource();
		}
		// Without a table id or a real table name there is nothing to query, so only a message
		// goes back and neither the columns nor the DAO are set up.
		if (StringUtil.isBlank(tableid) || StringUtil.isBlank(sqltablename)) {
			addCallbackParam("msg", "数据表标识不正确！");
			return;
		}
		else {
			if (StringUtil.isBlank(dsid)) {
				addCallbackParam("msg", "dsid为空！！");
				return;
			}
			else {
				String dataSourceName = "";
				// The record is looked up by id only to learn its name and type; the connection
				// config is then built from the record found under that name.
				DataSource ds = new DataSourceService9().getDataSourceByID(dsid);
				if (ds != null) {
					dataSourceName = ds.getDsName();
					dstype = ds.getDsType();
				}
				DataSource dataSource = new DataSourceService9().getDataSourceByName(dataSourceName);
				DataSourceConfig dsfg = IDataSourceService.changeDsToDatasourceConfig(dataSource);
				// From here on, fetchData queries the table's own data source through this DAO.
				service1 = new CommonDao(dsfg);
				initDynamicColumn();
			}
		}
	}

	/**
	 * 动态生成列
	 */
	public void initDynamicColumn() {

		// The column list is sent as JSON text under the callback key columns, wrapped in an
		// object whose columns member holds the list.
		JSONObject rtnJson = new JSONObject();
		List<Map<String, Object>> columnList = addColumn();
		try {
			rtnJson.put("columns", columnList);
			addCallbackParam("columns", rtnJson.toString());
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the grid columns: an index column first, then one column for each table_struct row of
	 * the table, highest ORDERNUMINGRID first, keyed by the lower-cased field name. As a side
	 * effect it appends the DateTime fields to datacolumn.
	 */
	private List<Map<String, Object>> addColumn() {
		List<Map<String, Object>> columnList = new ArrayList<Map<String, Object>>();
		// 生成序号列
		Map<String, Object> idMap = new HashMap<>();
		idMap.put("type", "indexcolumn");
		idMap.put("headerAlign", "center");
		idMap.put("align", "center");
		idMap.put("header", "序");
		columnList.add(idMap);

		if (StringUtil.isNotBlank(tableid)) {
			List<TableStruct> structs = service.findList(
					"select * from table_struct where  tableid=? order by ORDERNUMINGRID desc", TableStruct.class,
					tableid);
			for (TableStruct item : structs) {
				Map<String, Object> field1Map = new HashMap<>();
				field1Map.put("field", item.getFieldname().toLowerCase());
				field1Map.put("headerAlign", "left");
				field1Map.put("header", item.getFieldchinesename());
				if ("DateTime".equals(item.getFieldtype())) {
					datacolumn.add(item.getFieldname());
				}
				columnList.add(field1Map);
			}
		}

		return columnList;
	}

	public DataGridModel<Record> getGridModelData() {
		if (model == null) {
			model = new DataGridModel<Record>() {
				@Override
				public List<Record> fetchData(int first, int pageSize, String sortField, String sortOrder) {

					// The where clause is always true so that the hive branch can add its
					// row-number bounds with and.
					String where = " where 1=1 ";
					String sql = "";
					// A name that differs from its lower-cased form has upper-case letters and is
					// quoted to keep its case; for example, table UserInfo with schema APP gives
					// select * from "APP"."UserInfo" where 1=1.
					if (!sqltablename.equals(StringUtil.toLowerCase(sqltablename)) && StringUtil.isNotBlank(datasource)) {
						sql = "select * from \"" + datasource + "\".\"" + sqltablename + "\"" + where;
					}
					else if (!sqltablename.equals(StringUtil.toLowerCase(sqltablename))
							&& ("dm".equalsIgnoreCase(dstype) || "oracle".equalsIgnoreCase(dstype)
									|| "zenith".equalsIgnoreCase(dstype) || "mpp".equalsIgnoreCase(dstype)
									|| "highgo".equalsIgnoreCase(dstype))) {
						sql = "select * from \"" + sqltablename + "\"" + where;
					}
					else {
						sql = "select * from " + sqltablename + where;
					}

					List<Map<String, Object>> columnList = addColumn();
					List<Record> list = new ArrayList<Record>();
					// Hive paging is done in SQL with row_number, ordered by the first data column
					// in descending order; more than one column is needed because entry zero is
					// the index column.
					if (StringUtil.isNotBlank(dstype) && ("hive".equalsIgnoreCase(dstype)
							|| "hive2".equalsIgnoreCase(dstype)) && columnList.size() > 1) {
						// pageSize becomes the upper rnum bound. For example, first 20 and
						// pageSize 10 give rnum from 21 to 30.
						pageSize = first + pageSize;
						sql = "select a.* from (select row_number() over (order by "
								+ columnList.get(1).get("field").toString() + " desc) as rnum,t.* from " + sqltablename
								+ " t) a " + where + " and rnum>" + first + " and rnum<=" + pageSize;
						list = service1.findList(sql, Record.class, new Object[0]);
						// The rows come back keyed by names with the prefix a., so each value is
						// copied to the plain field name that the grid columns use.
						for (Record table : list) {
							for (Map<String, Object> column : columnList) {
								Object field = column.get("field");
								if (StringUtil.isNotBlank(field)) {
									table.set(field.toString(), table.get("a." + field));
								}
							}
						}
					}
					else {
						// Other types are paged by the DAO itself from the first row offset and
						// the page size.
						list = service1.findList(sql, first, pageSize, Record.class, new Object[0]);
					}
					// DateTime values become yyyy-MM-dd HH:mm:ss text, and null values stay null.
					for (Record table : list) {
						for (String column : datacolumn) {
							Date date = table.getDate(column);
							table.set(column, date != null ? EpointDateUtil.convertDate2String(date,
									"yyyy-MM-dd HH:mm:ss") : date);
						}
					}

					// Counts every row of the table. The schema-qualified name is used when the
					// data query used it, and the dm, oracle, zenith, mpp and highgo types count
					// from the quoted name.
					if (!sqltablename.equals(StringUtil.toLowerCase(sqltablename))
							&& StringUtil.isNotBlank(datasource)) {
						setRowCount(service1.queryInt("select count(*) from " + datasource + "." + sqltablename + where,
								new Object[0]));
					}
					else if ("dm".equalsIgnoreCase(dstype) || "oracle".equalsIgnoreCase(dstype)
							|| "zenith".equalsIgnoreCase(dstype) || "mpp".equalsIgnoreCase(dstype)
							|| "highgo".equalsIgnoreCase(dstype)) {
						setRowCount(service1.queryInt("select count(*) from \"" + sqltablename + "\"" + where,
								new Object[0]));
					}
					else {
						setRowCount(
								service1.queryInt("select count(*) from " + sqltablename + where, new Object[0]));
					}
					this.setIgnoreFieldSync(true);
					return list;
				}
			};
		}

		return model;
	}
}
