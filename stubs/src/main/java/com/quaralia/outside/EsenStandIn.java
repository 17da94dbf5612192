package com.quaralia.outside;

import com.quaralia.core.dao.CommonDao;

import java.util.Date;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Stand-in for the Esen BI jdbc pool page at frame config esenMyjdbcpool
 * (http://127.0.0.1:&lt;port&gt;/outside/esen, the caller posts the parameters as a form; a query
 * is read as well): keeps the mirrored data sources by name (dsname) in outside_esen_jdbc. action
 * addjdbc and editjdbc need dsname and url and store them, removejdbc needs a stored dsname; each
 * answers the plain text its caller checks ("addJdbc success", "editjdbc success",
 * "removeJdbc success"), or the reason it refused.
 */
@RestController
@RequestMapping(value = "/outside/esen", produces = "text/plain;charset=UTF-8")
public class EsenStandIn
{
    @RequestMapping(method = {RequestMethod.GET, RequestMethod.POST})
    public String jdbcpool(@RequestParam(required = false) String action, @RequestParam(required = false) String dsname,
            @RequestParam(required = false) String url, @RequestParam(required = false) String username) {
        CommonDao dao = CommonDao.getInstance();
        if (dsname == null || dsname.isEmpty()) {
            return "dsname is missing";
        }
        if ("removejdbc".equals(action)) {
            return dao.execute("delete from outside_esen_jdbc where dsname = ?", dsname) > 0 ? "removeJdbc success"
                    : "no data source " + dsname;
        }
        if (!"addjdbc".equals(action) && !"editjdbc".equals(action)) {
            return "unknown action " + action;
        }
        if (url == null || url.isEmpty()) {
            return "url is missing";
        }
        dao.execute("replace into outside_esen_jdbc (dsname, url, username, updatetime) values (?, ?, ?, ?)", dsname, url,
                username, new Date());
        return "addjdbc".equals(action) ? "addJdbc success" : "editjdbc success";
    }
}
