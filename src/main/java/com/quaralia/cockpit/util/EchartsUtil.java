/*
 * Posts an ECharts option to an image service and returns the base64 image it reports, or an empty
 * string when the option is null.
 */
package com.quaralia.cockpit.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

public class EchartsUtil {

	private static String url = "http://localhost:6666";//生成图片的服务地址
 
	/**
	 * Any other code, including a missing one, makes the method throw a RuntimeException that
	 * carries the response's msg text.
	 */
	private static final String SUCCESS_CODE = "1"; 
	/**
	 * 请求图片服务生成echarts 图片base64位码
	 * 
	 * @param option echarts配置
	 * @return 图片base64位码，option为空时返回空字符串
	 */
	public static String generateEchartsBase64(String option) throws ClientProtocolException, IOException {
		String base64 = "";
		if (option == null) {
			return base64;
		}
		
		// Every double quote becomes a single quote before the option is sent as the opt form
		// field.
		option = option.replaceAll("\"", "'");
		Map<String, String> params = new HashMap<>();
		params.put("opt", option);
		// 发送请求获取图片
		System.err.println(option);
		String response = HttpUtil.post(url, params, "utf-8");
			JSONObject responseJson = JSON.parseObject(response);
			System.err.println(responseJson);
			String code = responseJson.getString("code");
			if (SUCCESS_CODE.equals(code)) {
				base64 = responseJson.getString("data");
			} else {
				throw new RuntimeException(responseJson.getString("msg"));
			}
		return base64;
	}
}
