/*
 * Stores and queries cockpit_norm_set_relate rows, each linking a norm guid to a norm set guid,
 * through one ICommonDao that the constructor picks and close() releases. Besides insert, update
 * and deletes by row, set or norm guid, it answers joined questions: a norm's domain name, the
 * norms of a set, keyword matches across a cockpit's project sets, and which norms of given sets
 * are not yet on any card of a project's mobile plates.
 */
package com.quaralia.cockpit.cockpitnorm.service;

import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNorm;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormSetRelate;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.database.jdbc.connection.DataSourceConfig;

import java.util.ArrayList;
import java.util.List;

public class CockpitNormSetRelateService
{
    protected ICommonDao dao;

    public CockpitNormSetRelateService()
    {
        this.dao = CommonDao.getInstance();
    }

    public CockpitNormSetRelateService(String dataSourceName)
    {
        this.dao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSourceName));
    }

    public CockpitNormSetRelateService(DataSourceConfig dataSource)
    {
        this.dao = CommonDao.getInstance(dataSource);
    }

    public CockpitNormSetRelateService(ICommonDao dao)
    {
        this.dao = dao;
    }

    public void insert(CockpitNormSetRelate item)
    {
        dao.insert(item);
    }

    public void update(CockpitNormSetRelate item)
    {
        dao.update(item);
    }

    public void deleteByGuid(String rowguid)
    {
        String sql = "delete from cockpit_norm_set_relate where rowguid=?";
        dao.execute(sql, rowguid);
    }

    public void deletebysetguid(String setguid)
    {
        String sql = "delete from cockpit_norm_set_relate where setguid=?";
        dao.execute(sql, setguid);
    }

    public void deletebynormguid(String normguid)
    {
        String sql = "delete from cockpit_norm_set_relate where normguid=?";
        dao.execute(sql, normguid);
    }

    public List<CockpitNormSetRelate> getCockpitNormSetRelateList(String setguid)
    {
        List<String> params = new ArrayList<String>();
        // "where 1=1" lets the optional filter start with "and"; with a blank setguid no parameter
        // is added and every relation row is returned.
        String sql = "select * from cockpit_norm_set_relate where 1=1 ";
        if (StringUtil.isNotBlank(setguid))
        {
            sql += " and setguid = ?";
            params.add(setguid);
        }
        return dao.findList(sql, CockpitNormSetRelate.class, params.toArray());
    }

    public void close()
    {
        if (this.dao != null)
        {
            this.dao.close();
        }
    }

    public CockpitNormSetRelate findbynormguidAndSetguid(String normguid, String setguid)
    {
        String sql = "select * from cockpit_norm_set_relate where normguid=? and setguid = ?";
        return dao.find(sql, CockpitNormSetRelate.class, normguid, setguid);
    }

    public List<CockpitNormSetRelate> findbynormguid(String normguid)
    {
        String sql = "select * from cockpit_norm_set_relate where normguid=?";
        return dao.findList(sql, CockpitNormSetRelate.class, normguid);
    }

    /**
     * Because of the left join, a norm whose NormDomain matches no domain number still gives a
     * row, with a null NormdomainName.
     */
    public String findNormdomainNameByNormguid(String normguid) // 根据标准GUID找到标准的所属领域
    {
        String sql = "select cn2.NormdomainName from cockpit_norm cn left join cockpit_normdomain cn2 on cn.NormDomain = cn2.NormdomainNum where cn.RowGuid = ?";
        return dao.queryString(sql, normguid);
    }

    /**
     * Collects the norm set guids of every project of the cockpit and searches the norms of
     * those sets by norm name, each norm once even when it is in several of the sets.
     */
    public List<CockpitNormSetRelate> searchNormInCockpit(String keyword, String cockpitguid)
    {
        String sql = "select normsetguid from cockpit_project where cockpitguid = ?";
        List<String> setguidList = dao.findList(sql, String.class, cockpitguid);
        StringBuilder setguids = new StringBuilder();
        String guid = "";
        for (String setguid : setguidList)
        {
            if (StringUtil.isBlank(setguid))
            {
                continue;
            }
            // Projects without a norm set are skipped; each other guid is prefixed with a comma,
            // so sets A and B leave ",A,B" in the builder.
            setguids.append("," + setguid);
        }
        if (setguids.length() > 1)
        {
            // Dropping the leading comma and turning each comma into "','" gives "A','B", which
            // the quotes in the query close into in('A','B'); if no set is found, guid stays empty
            // and the clause is in('').
            guid = setguids.toString().substring(1).replace(",", "','");
        }
        sql = "select distinct normname, normguid from cockpit_norm_set_relate where setguid in('" + guid + "') and normname like ?";
        // The keyword is wrapped in % so names containing it anywhere match.
        return dao.findList(sql, CockpitNormSetRelate.class, "%" + keyword + "%");
    }

    public List<CockpitNorm> getNormListBySetguid(String setguid)
    {
        String sql = "select * from cockpit_norm where rowguid in (select normguid from cockpit_norm_set_relate where setguid = ?)";
        return dao.findList(sql, CockpitNorm.class, setguid);
    }

    public List<String> getNormSetguid(String normguid)
    {
        String sql = "select DISTINCT setguid from cockpit_norm_set_relate where normguid=?";
        return dao.findList(sql, String.class, normguid);
    }

    public List<String> getNormNotInProject(String setguids, String projectGuid)
    {
        if (StringUtil.isNotBlank(setguids))
        {
            // A list "A,B" becomes "A','B" here and is split back on "','" below, one element per
            // guid.
            setguids = setguids.replace(",", "','");
        }
        // 每个标准集guid作为一个绑定参数
        List<Object> params = new ArrayList<>();
        StringBuilder marks = new StringBuilder();
        // The -1 limit keeps empty pieces, so a blank list still yields one empty value and one ?;
        // "A,,B" yields three.
        for (String guid : String.valueOf(setguids).split("','", -1))
        {
            marks.append(marks.length() > 0 ? ",?" : "?");
            params.add(guid);
        }
        // Added last because the project's ? follows all set placeholders in the query.
        params.add(projectGuid);
        // The subquery walks from the project to its mobile plates, their cards and those cards'
        // norms; norms of the given sets that appear there are excluded.
        String sql = "select DISTINCT normguid from cockpit_norm_set_relate where setguid in(" + marks
                + ") and normguid not in (select DISTINCT normguid from cockpit_card_norm where cardguid in(select rowguid from cockpit_mobile_card where plateguid in (select rowguid from cockpit_mobile_plate where projectguid = ?)))";
        return dao.findList(sql, String.class, params.toArray());
    }
}
