/*
 * Builds the data for the cockpit home page as one JSON object and returns it to the page through
 * callback parameters. pageLoad calls six private builders in turn, and each one turns service
 * query results into name/value or date/count entries. The sections are: norms grouped by domain,
 * the top five norms by subscriptions and by searches, norm updates by domain, daily API call
 * counts for the last week and month, and the latest warnings with their norm and plate names.
 * getDays supplies the list of calendar days that the API series are filled against, so days with
 * no calls still show up.
 */
package com.quaralia.cockpit.index;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quaralia.basic.bizlogic.sysconf.systemparameters.service.FrameConfigService9;
import com.quaralia.basic.controller.BaseController;
import com.quaralia.cockpit.cockpitcard.service.CockpitCardNormService;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormDomain;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormDomainService9;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormLogService;
import com.quaralia.cockpit.cockpitnorm.service.CockpitNormService;
import com.quaralia.cockpit.cockpitplate.domain.CockpitPlate;
import com.quaralia.cockpit.cockpitplate.domain.CockpitPlateCateCard;
import com.quaralia.cockpit.cockpitplate.service.CockpitPlateCateCardService;
import com.quaralia.cockpit.cockpitplate.service.CockpitPlateService;
import com.quaralia.cockpit.cockpitwarningrule.domain.CockpitWarningResult;
import com.quaralia.cockpit.cockpitwarningrule.service.CockpitWarningResultService;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.date.EpointDateUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.RestController;

@RestController("cockpitindexaction")
@Scope("request")
public class CockpitIndex extends BaseController
{
	/**
	 * Each service is created along with the controller, and the request scope gives every request
	 * its own controller, so no service instance is shared between requests.
	 */
	private CockpitNormService normService = new CockpitNormService();
	
	private CockpitNormDomainService9 domainService = new CockpitNormDomainService9();
	
	private CockpitNormLogService logService = new CockpitNormLogService();
	
	private CockpitWarningResultService warningService = new CockpitWarningResultService();
	
	private CockpitCardNormService cardnormService = new CockpitCardNormService();
	
	private CockpitPlateCateCardService plateCateCardService=new CockpitPlateCateCardService();
	
	private CockpitPlateService plateService=new CockpitPlateService();
	/**
	 * Every section is rebuilt on each call. The result goes out under "cIndex", and the
	 * "cockpitIndexExport" frame config value is passed on under "export" without changes.
	 */
	public void pageLoad() {
		JSONObject rObject = new JSONObject();
		rObject.put("summary", summary());
		rObject.put("hotNormSubscribe", hotNormSubscribe());
		rObject.put("hotNormSearch", hotNormSearch());
		rObject.put("normUpdate", normUpdate());
		rObject.put("normAPI", normAPI());
		rObject.put("normWarning", normWarning());
		addCallbackParam("cIndex", rObject);
		String export = new FrameConfigService9().getFrameConfigValue("cockpitIndexExport");
		addCallbackParam("export", export);
	}

	/**
	 * 标准概况
	 * 
	 * @return
	 */
	private JSONObject summary() {
		JSONObject sObject = new JSONObject();

		// Each record is one domain group with its norm count in "cnt". For example, two records
		// with cnt 3 and 5 give totalDomain 2 and totalNorm 8.
		List<Record> normList = normService.groupNormByDomain();
		JSONArray normArray = new JSONArray();
		int totalDomain = 0;
		int totalNorm = 0;
		for (Record norm : normList) {
			JSONObject normObject = new JSONObject();
			CockpitNormDomain domain = domainService
					.getDomainByNum(norm.getStr("normdomain"));
			// A domain code with no matching domain is still listed and still counted in both
			// totals, under the label 未知领域.
			if (domain != null) {
				normObject.put("name", domain.getNormdomainName());
			} else {
				normObject.put("name", "未知领域");
			}
			normObject.put("value", norm.getInt("cnt"));
			totalDomain++;
			totalNorm += norm.getInt("cnt");
			normArray.add(normObject);
		}
		sObject.put("normList", normArray);
		sObject.put("totalDomain", totalDomain);
		sObject.put("totalNorm", totalNorm);
		return sObject;

	}

	/**
	 * 最热标准组合
	 * 
	 * @return
	 */
	private JSONArray hotNormSubscribe() {
		JSONArray sObject = new JSONArray();
		// The service is asked for at most five norms by subscription count, and they are kept in
		// the order it returns them.
		List<Record> normList = logService.orderNormBySubscribe(5);
		for (Record norm : normList) {
			JSONObject normObject = new JSONObject();
			normObject.put("name", norm.getStr("normname"));
			normObject.put("value", norm.getInt("cnt"));
			sObject.add(normObject);
		}
		return sObject;
	}

	/**
	 * 最热标准检索
	 * 
	 * @return
	 */
	private JSONArray hotNormSearch() {
		JSONArray sObject = new JSONArray();
		// Works the same way as hotNormSubscribe, but ranks norms by search count.
		List<Record> normList = logService.orderNormBySearch(5);
		for (Record norm : normList) {
			JSONObject normObject = new JSONObject();
			normObject.put("name", norm.getStr("normname"));
			normObject.put("value", norm.getInt("cnt"));
			sObject.add(normObject);
		}
		return sObject;
	}

	/**
	 * 标准更新总览
	 * 
	 * @return
	 */
	private JSONObject normUpdate() {
		JSONObject sObject = new JSONObject();

		// Works like summary, but reports only the norm total, with no count of domains.
		List<Record> normList = normService.getUpdateNormNum();
		JSONArray normArray = new JSONArray();
		int totalNorm = 0;
		for (Record norm : normList) {
			JSONObject normObject = new JSONObject();
			CockpitNormDomain domain = domainService
					.getDomainByNum(norm.getStr("normdomain"));
			if (domain != null) {
				normObject.put("name", domain.getNormdomainName());
			} else {
				normObject.put("name", "未知领域");
			}
			normObject.put("value", norm.getInt("cnt"));
			totalNorm += norm.getInt("cnt");
			normArray.add(normObject);
		}
		sObject.put("normList", normArray);
		sObject.put("totalNorm", totalNorm);
		return sObject;
	}

	/**
	 * 接口调用
	 * 
	 * @return
	 */
	private JSONObject normAPI() {
		JSONObject sObject = new JSONObject();

		List<Record> normList = logService.getNormApiWeek();
		JSONArray normArray = new JSONArray();
		// getDays(6) gives seven dates, from six days ago through today. Each date gets exactly
		// one entry, whether or not the query returned a row for it.
		List<String> days = getDays(6);
		for (String day : days) {
			JSONObject normObject = new JSONObject();
			normObject.put("date", day);
			// Starts at the string "0" so that days without calls show zero. Counts are stored as
			// strings here, unlike the int values in the other sections. If several rows share one
			// dt, the last matching row wins.
			normObject.put("count", "0");
			for (Record norm : normList) {
				if (!norm.getStr("dt").equals(day)) {
					continue;
				}
				normObject.put("count", norm.getStr("cnt"));
			}
			normArray.add(normObject);
		}

		sObject.put("week", normArray);

		normList = logService.getNormApiMonth();
		normArray = new JSONArray();
		// getDays(29) gives thirty dates ending today, filled the same way as the week series.
		days = getDays(29);
		for (String day : days) {
			JSONObject normObject = new JSONObject();
			normObject.put("date", day);
			normObject.put("count", "0");
			for (Record norm : normList) {
				if (!norm.getStr("dt").equals(day)) {
					continue;
				}
				normObject.put("count", norm.getStr("cnt"));
			}
			normArray.add(normObject);
		}

		sObject.put("month", normArray);

		// The single-day figure is passed through exactly as the service returns it, with no
		// reshaping.
		sObject.put("day", logService.getNormApiDay());
		return sObject;
	}

	/**
	 * 某一天始至当前日期的时间集合
	 * 
	 * @param type
	 *            6－周 29－月
	 * @return
	 */
	private List<String> getDays(int type) {
		// The time of day is cleared so that the start point is midnight, and the dates then step
		// by whole days.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.MILLISECOND, 0);
		if (type == 6) {
			// 86400000 * 6 is 518,400,000, which still fits in an int.
			cal.setTimeInMillis(cal.getTime().getTime() - 86400000 * 6);
		} else if (type == 29) {
			// 86400000 * 29 is 2,505,600,000, which is larger than Integer.MAX_VALUE. The long
			// literal keeps the product from wrapping to a negative number.
			cal.setTimeInMillis(cal.getTime().getTime() - 86400000L * 29);
		}

		List<String> days = new ArrayList<String>();
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		int interval = Calendar.DATE;
		Calendar tempStart = Calendar.getInstance();
		tempStart.setTime(cal.getTime());
		Calendar tempEnd = Calendar.getInstance();
		tempEnd.setTime(new Date());
		// Compares against the current time, so today's midnight is included and the loop stops
		// after today. Any type other than 6 or 29 leaves the start at today's midnight and yields
		// just today's date.
		while (tempStart.before(tempEnd)) {
			days.add(dateFormat.format(tempStart.getTime()));
			tempStart.add(interval, 1);
		}
		return days;
	}

	/**
	 * 热搜
	 * 
	 * @return
	 */
	private JSONObject hotkey() {
		JSONObject object = new JSONObject();
		return object;
	}

	
	/**
	 * 标准预警
	 * @return
	 */
	private JSONArray normWarning(){
		JSONArray sObject = new JSONArray();
		// Results are numbered in the order the service returns them, with "order" starting at 1.
		List<CockpitWarningResult> rList =warningService.getLatest5List();
		int order=1;
		for(CockpitWarningResult result : rList ){
			JSONObject object = new JSONObject();
			String normguid = result.getNormGuid();
			object.put("normname", normService.getNormNameByGuid(normguid));
			List<String> cardguidList = cardnormService.getCardGuidListByNormguid(normguid);
			// A norm that is linked to no card is labelled 无所属专题.
			if(cardguidList.isEmpty()){
				object.put("platename", "无所属专题");
			}else{
				// Only the first card linked to the norm decides the plate name.
				String cardguid = cardguidList.get(0);
				CockpitPlateCateCard cpc = plateCateCardService.getCockpitPlateCateCardByCardguid(cardguid);
				// 未知版块 is the default label. It is replaced only when both the plate-card link and
				// the plate itself are found.
				object.put("platename", "未知版块");

				if(cpc != null){
					String plateguid = cpc.getPlateGuid();
					CockpitPlate plate = plateService.getDataBeanByRowguid(plateguid);
					if(plate!=null){
						String platename = plate.getPlateName();
						object.put("platename", platename);
					}
				}
				
				
			}
			object.put("order", order++);
			// Only the date part of the warning time is shown, in the form yyyy-MM-dd.
			object.put("time", EpointDateUtil.convertDate2String(result.getWarningTime(),"yyyy-MM-dd"));
			object.put("reason", result.getReason());
			sObject.add(object);
		}
		
		return sObject;
	}
	
}
