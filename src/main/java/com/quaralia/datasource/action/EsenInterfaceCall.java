/*
 * Pushes data source definitions to a remote JDBC pool service, whose address is the
 * "esenMyjdbcpool" config value, as form-encoded POST requests. Each of addjdbc, editjdbc and
 * removeJdbc clears the shared paramMap, stores its action name, and fills the map through
 * initParam from the DataSource, the current user and config values. buildQuery then turns the map
 * into the request body. The reply is read line by line, joined without line breaks, and compared
 * to a fixed success string for each action. The three operations are synchronized because
 * paramMap is one instance field reused by every call.
 */
package com.quaralia.datasource.action;

import com.quaralia.authenticator.identity.Authenticator;
import com.quaralia.basic.bizlogic.sysconf.systemparameters.service.FrameConfigService9;
import com.quaralia.basic.controller.RightRelation;
import com.quaralia.core.utils.container.ContainerFactory;
import com.quaralia.frame.service.metadata.datasource.entity.DataSource;
import com.quaralia.frame.service.organ.user.api.IUserService;
import com.quaralia.frame.service.organ.user.api.IUserServiceInternal;
import com.quaralia.frame.service.organ.user.entity.FrameUser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.web.bind.annotation.RestController;

@RestController(value = "eseninterfacecall")
@RightRelation(EiaDataSourceListAction.class)
public class EsenInterfaceCall
{
	private static Logger log = Logger.getLogger(EiaDataSourceListAction.class);

	/**
	 * Request parameters for the call in progress; the map outlives each call, so every operation
	 * clears it before filling it, and use outside the synchronized methods would mix the
	 * parameters of two calls.
	 */
	private Map<String, String> paramMap = new HashMap<String, String>();

	/**
	 * Joins every entry as key=value pairs separated by '&', URL-encoding both sides in UTF-8; a
	 * null value becomes the text "null" through String.valueOf and a space becomes '+', so
	 * {action=addjdbc, desc=a b} gives action=addjdbc&desc=a+b, with pair order set by HashMap
	 * iteration.
	 */
	private String buildQuery() throws UnsupportedEncodingException {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> entry : paramMap.entrySet()) {
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(URLEncoder.encode(entry.getKey(), "utf-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(entry.getValue()), "utf-8"));
		}
		return query.toString();
	}

	/**
	 * Adds everything but the action: names, description, driver and URL for the type, login
	 * credentials, pool settings from config, and the current user's guid and password. It never
	 * clears the map, so the caller must clear it and set the action first; if the current
	 * identity resolves to no user, user.getUserGuid throws.
	 */
	public void initParam(DataSource dataSource, FrameConfigService9 frameConfigService9) {

		// 获取当前用户
		IUserServiceInternal frameUserService = (IUserServiceInternal) ContainerFactory.getContainInfo()
				.getComponent(IUserService.class);
		FrameUser user = frameUserService.getUserByUserField("loginId", Authenticator.getCurrentIdentity());

		// 参数处理
		paramMap.put("editDsName", dataSource.getDbname());// 数据源名称
		paramMap.put("dsname", dataSource.getDsName());// 数据源名称
		paramMap.put("desc", dataSource.getDsDesc());// 描述
		// The type match ignores case and treats an empty type like "hive"; a null type throws at
		// toLowerCase. An unknown type only logs an error, leaving dbSelect, driverClassName and
		// url unset while the rest is still filled and sent.
		switch (dataSource.getDsType().toLowerCase()) {
			case "mysql":
				paramMap.put("dbSelect", "com.mysql.jdbc.Driver");
				paramMap.put("driverClassName", "com.mysql.jdbc.Driver");
				paramMap.put("url", "jdbc:mysql://" + dataSource.getServerName() + "/" + dataSource.getDbname());// url
				break;
			case "oracle":
				paramMap.put("dbSelect", "oracle.jdbc.driver.OracleDriver");
				paramMap.put("driverClassName", "oracle.jdbc.driver.OracleDriver");
				// Server "h:1521" and database "d" give jdbc:oracle:thin:@h:1521:d, with the
				// database after a colon rather than a slash.
				paramMap.put("url", "jdbc:oracle:thin:@" + dataSource.getServerName() + ":" + dataSource.getDbname());// url
				break;
			case "sqlserver":
				paramMap.put("dbSelect", "com.microsoft.jdbc.sqlserver.SQLServerDriver");
				paramMap.put("driverClassName", "com.microsoft.jdbc.sqlserver.SQLServerDriver");
				paramMap.put("url", "jdbc:microsoft:sqlserver://" + dataSource.getServerName() + ";DatabaseName="
						+ dataSource.getDbname());// url
				break;
			case "hbase":
				paramMap.put("dbSelect", "org.apache.phoenix.jdbc.PhoenixDriver");
				paramMap.put("driverClassName", "org.apache.phoenix.jdbc.PhoenixDriver");
				paramMap.put("url", "jdbc:phoenix://" + dataSource.getServerName() + "/" + dataSource.getDbname());// url
				break;
			case "hive":
			case "":
				paramMap.put("dbSelect", "org.apache.hive.jdbc.HiveDriver");
				paramMap.put("driverClassName", "org.apache.hive.jdbc.HiveDriver");
				paramMap.put("url", "jdbc:hive2://" + dataSource.getServerName() + "/" + dataSource.getDbname());// url
				break;
			case "kylin":
				paramMap.put("dbSelect", "org.apache.kylin.jdbc.Driver");
				paramMap.put("driverClassName", "org.apache.kylin.jdbc.Driver");
				paramMap.put("url", "jdbc:kylin://" + dataSource.getServerName() + "/" + dataSource.getDbname());// url
				break;
			default:
				log.error("不支持的数据库类型");
				break;
		}
		paramMap.put("username", dataSource.getLoginUser());// 用户名
		paramMap.put("password", dataSource.getLoginPwd());// 密码
		paramMap.put("maxActive", frameConfigService9.getFrameConfigValue("esenMaxActive"));// 最大数据库连接数
		paramMap.put("maxWait", frameConfigService9.getFrameConfigValue("esenMaxWait"));// 最长等待时间 (秒)
		paramMap.put("logLevel", frameConfigService9.getFrameConfigValue("esenLogLevel"));// 日志级别
		paramMap.put("id", user.getUserGuid());// 用户guid
		paramMap.put("pw", user.getPassword());//用户密码
	}

	/**
	 * 新增jdbc数据源
	 *
	 * @return
	 */
	public synchronized boolean addjdbc(DataSource dataSource) {
		FrameConfigService9 frameConfigService9 = new FrameConfigService9();
		String targetURL = frameConfigService9.getFrameConfigValue("esenMyjdbcpool");
		// 参数
		paramMap.clear();
		paramMap.put("action", "addjdbc");
		// initParam runs before the try block, so a failure there, such as a null type or no
		// current user, reaches the caller instead of returning false.
		initParam(dataSource, frameConfigService9);
		HttpURLConnection httpUrlConn = null;
		InputStream inputStream = null;
		try {
			// 获得result请求结果，处理返回
			StringBuffer buffer = new StringBuffer();
			URL realUrl = new URL(targetURL);
			// 请求参数中含有密码，只记录地址
			log.info("addjdbc请求链接："+ targetURL);
			// 打开和URL之间的连接
			httpUrlConn = (HttpURLConnection) realUrl.openConnection();
			// 设置通用的请求属性：参数中含有密码，以表单形式放在POST请求体中，不拼到地址上
			httpUrlConn.setRequestMethod("POST");
			httpUrlConn.setDoOutput(true);
			httpUrlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
			// 建立连接，发送参数并读取返回内容
			httpUrlConn.connect();
			try (OutputStream outputStream = httpUrlConn.getOutputStream()) {
				outputStream.write(buildQuery().getBytes("utf-8"));
			}
			// For a 4xx or 5xx status, getInputStream throws IOException, which the catch turns
			// into false.
			inputStream = httpUrlConn.getInputStream();
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf-8");
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			String str = null;
			// readLine drops line terminators, so "addJdbc success" followed by a newline still
			// matches, while a multi-line reply is joined without separators.
			while ((str = bufferedReader.readLine()) != null) {
				buffer.append(str);
			}
			bufferedReader.close();
			inputStreamReader.close();
			inputStream.close();
			// Nulling the stream keeps closeQuietly from closing it a second time; that call still
			// disconnects the connection again.
			inputStream = null;
			httpUrlConn.disconnect();
			log.info("接口检测：" + buffer.toString());
			// Only the exact text "addJdbc success" counts; any other body, including different
			// case or extra spaces, gives false.
			if (!"addJdbc success".equals(buffer.toString())) {
				// 新增数据源失败
				return false;
			}
			return true;
		}catch (Exception e) {
			log.error("新增亿信数据源失败,如果不使用亿信，请将eiAnalyse.properties中 isexbi 设置为false");
			e.printStackTrace();
			return false;
		} finally {
			closeQuietly(inputStream, httpUrlConn);
		}
	}

	/**
	 * 编辑jdbc数据源
	 *
	 * @return
	 */
	public synchronized boolean editjdbc(DataSource dataSource) {
		// Same flow as addjdbc but with action "editjdbc"; success needs the reply "editjdbc
		// success", all in lower case, unlike the other two actions.
		FrameConfigService9 frameConfigService9 = new FrameConfigService9();
		String targetURL = frameConfigService9.getFrameConfigValue("esenMyjdbcpool");
		// 参数
		paramMap.clear();
		paramMap.put("action", "editjdbc");
		initParam(dataSource, frameConfigService9);
		HttpURLConnection httpUrlConn = null;
		InputStream inputStream = null;
		try {
			// 获得result请求结果，处理返回
			StringBuffer buffer = new StringBuffer();
			URL realUrl = new URL(targetURL);
			// 请求参数中含有密码，只记录地址
			log.info("editjdbc请求链接："+ targetURL);
			// 打开和URL之间的连接
			httpUrlConn = (HttpURLConnection) realUrl.openConnection();
			// 设置通用的请求属性：参数中含有密码，以表单形式放在POST请求体中，不拼到地址上
			httpUrlConn.setRequestMethod("POST");
			httpUrlConn.setDoOutput(true);
			httpUrlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
			// 建立连接，发送参数并读取返回内容
			httpUrlConn.connect();
			try (OutputStream outputStream = httpUrlConn.getOutputStream()) {
				outputStream.write(buildQuery().getBytes("utf-8"));
			}
			inputStream = httpUrlConn.getInputStream();
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf-8");
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			String str = null;
			while ((str = bufferedReader.readLine()) != null) {
				buffer.append(str);
			}
			bufferedReader.close();
			inputStreamReader.close();
			inputStream.close();
			inputStream = null;
			httpUrlConn.disconnect();
			log.info("接口检测：" + buffer.toString());
			if (!"editjdbc success".equals(buffer.toString())) {
				// 编辑数据源失败
				return false;
			}
			return true;
		}catch (Exception e) {
			log.error("新增亿信数据源失败");
			e.printStackTrace();
			return false;
		} finally {
			closeQuietly(inputStream, httpUrlConn);
		}
	}

	/**
	 * 删除jdbc数据源
	 *
	 * @return
	 */
	public synchronized boolean removeJdbc(DataSource dataSource) {
		// Same flow as addjdbc but with action "removejdbc"; the reply must equal "removeJdbc
		// success".
		FrameConfigService9 frameConfigService9 = new FrameConfigService9();
		String targetURL = frameConfigService9.getFrameConfigValue("esenMyjdbcpool");
		// 参数
		paramMap.clear();
		paramMap.put("action", "removejdbc");
		paramMap.put("dsname", dataSource.getDsName());// 数据源名称
		// initParam sets dsname again from the same getter and adds every other field, so a
		// removal sends the full parameter set too.
		initParam(dataSource, frameConfigService9);
		HttpURLConnection httpUrlConn = null;
		InputStream inputStream = null;
		try {
			// 获得result请求结果，处理返回
			StringBuffer buffer = new StringBuffer();
			URL realUrl = new URL(targetURL);
			// 请求参数中含有密码，只记录地址
			log.info("removeJdbc请求链接："+ targetURL);
			// 打开和URL之间的连接
			httpUrlConn = (HttpURLConnection) realUrl.openConnection();
			// 设置通用的请求属性：参数中含有密码，以表单形式放在POST请求体中，不拼到地址上
			httpUrlConn.setRequestMethod("POST");
			httpUrlConn.setDoOutput(true);
			httpUrlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
			// 建立连接，发送参数并读取返回内容
			httpUrlConn.connect();
			try (OutputStream outputStream = httpUrlConn.getOutputStream()) {
				outputStream.write(buildQuery().getBytes("utf-8"));
			}
			inputStream = httpUrlConn.getInputStream();
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf-8");
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			String str = null;
			while ((str = bufferedReader.readLine()) != null) {
				buffer.append(str);
			}
			bufferedReader.close();
			inputStreamReader.close();
			inputStream.close();
			inputStream = null;
			httpUrlConn.disconnect();
			log.info("接口检测：" + buffer.toString());
			if (!"removeJdbc success".equals(buffer.toString())) {
				// 删除数据源失败
				return false;
			}
			return true;
		}catch (Exception e) {
			log.error("新增亿信数据源失败");
			e.printStackTrace();
			return false;
		} finally {
			closeQuietly(inputStream, httpUrlConn);
		}
	}

	/**
	 * Cleanup for every exit path: either argument is null when the failure came before it was
	 * assigned, and a close error is ignored so it cannot replace the method's result.
	 */
	private static void closeQuietly(InputStream inputStream, HttpURLConnection httpUrlConn) {
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException ignored) {
			}
		}
		if (httpUrlConn != null) {
			httpUrlConn.disconnect();
		}
	}
}
