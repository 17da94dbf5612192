/*
 * Manages cockpit_normdomain, a tree of norm domains encoded in NormdomainNum. Each level adds
 * three characters, so length-3 codes are top level and a child's code is its parent's code plus
 * three more. Queries find direct children with LIKE parent + '___', where each underscore matches
 * one character, and find the node with all its descendants with parent + '%'. The value 'f9root'
 * stands for the root, and the paging methods also treat a blank value as the root. Several
 * methods have an overload taking ouguid that adds a belongouguid filter, and several lookups map
 * a null result to an empty list, string or object.
 */
package com.quaralia.cockpit.cockpitnorm.service;

import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.basic.bizlogic.sysconf.systemparameters.service.FrameConfigService9;
import com.quaralia.cockpit.cockpitnorm.domain.CockpitNormDomain;
import com.quaralia.core.dao.CommonDao;
import com.quaralia.core.dao.ICommonDao;
import com.quaralia.core.utils.string.StringUtil;
import com.quaralia.database.jdbc.connection.DataSourceConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 指标域服务类
 */

public class CockpitNormDomainService9
{

    /**
     * Whichever constructor runs sets this: the default data source, a named configuration file, a
     * DataSourceConfig, or a dao passed in.
     */
    protected ICommonDao dao;

    /**
     * 根据配置的默认数据源创建dao对象的构造函数。
     */
    public CockpitNormDomainService9() {
        dao = CommonDao.getInstance();
    }

    /**
     * 从指定的数据源名称配置文件中，获取连接配置信息，创建特定数据源的构造函数。
     * 
     * @param dataSourceName 数据源连接配置文件的文件名（不含扩展名）
     */
    public CockpitNormDomainService9(String dataSourceName) {
        // DataSourceService9 turns the name into a DataSourceConfig before the dao is obtained.
        dao = CommonDao.getInstance(DataSourceService9.initDataSourceConfig(dataSourceName));
    }

    /**
     * 从指定的数据源配置信息对象，创建特定数据源的构造函数。
     * 
     * @param dataSource 数据源连接配置信息
     */
    public CockpitNormDomainService9(DataSourceConfig dataSource) {
        dao = CommonDao.getInstance(dataSource);
    }

    public CockpitNormDomainService9(ICommonDao dao) {
        this.dao = dao;
    }

    public ICommonDao getDao() {
        return dao;
    }

    public void insert(CockpitNormDomain item) {
        dao.insert(item);
    }

    FrameConfigService9 frameConfigService = new FrameConfigService9();

    /**
     * 获取多级树的数据展示
     * 
     * @param first
     * @param pageSize
     * @param treeNum
     * @return
     */
    public List<CockpitNormDomain> getElementCategoryList(int first, int pageSize, String treeNum) {
        List<String> params = new ArrayList<String>();
        String sql = "";
        // 如果不是查询根节点，则treeNum一定为起始位置，需要设置查询字符串
        if (StringUtil.isNotBlank(treeNum) && !"f9root".equals(treeNum)) {
            sql = "select * from cockpit_normdomain t where t.NormdomainNum like ? ";
            // For example, treeNum '001' gives '001___', which matches '001002' but neither '001'
            // itself nor the grandchild '001002003'.
            params.add(treeNum + "___");
        }
        // 如果是查询根节点
        else {
            // 长度为3即为根节点
            sql = "select * from cockpit_normdomain t where length(t.NormdomainNum) = 3";
        }
        // Higher orderNum values sort first.
        sql += " order by t.orderNum desc";
        // first and pageSize select the page. A null result becomes an empty list, so callers can
        // iterate without a check.
        List<CockpitNormDomain> answer = dao.findList(sql, first, pageSize,
                CockpitNormDomain.class, params.toArray());
        if (answer != null) {
            return answer;
        }
        return new ArrayList<CockpitNormDomain>();
    }

    /**
     * 获取多级树的总数量
     * 
     * @param treeNum
     * @return
     */
    public Integer getElementCategoryCount(String treeNum) {
        List<String> params = new ArrayList<String>();
        String sql = "";
        // Follows the same branches as the three-argument getElementCategoryList, so the total
        // matches its pages.
        if (StringUtil.isNotBlank(treeNum) && !"f9root".equals(treeNum)) {
            sql = "select count(*) from cockpit_normdomain t where t.NormdomainNum like ? ";
            params.add(treeNum + "___");
        }
        else {
            sql = "select count(*) from cockpit_normdomain t where length(t.NormdomainNum) = 3";
        }
        return dao.queryInt(sql, params.toArray());
    }

    /**
     * 获取一级菜单列表
     * 
     * @return
     */
    public List<CockpitNormDomain> getFirstMenu() {
        // 自定义规则在3位时表示其为一级菜单
        String sql = "select * from cockpit_normdomain t where length(t.NormdomainNum) = 3 order by t.orderNum desc";
        List<CockpitNormDomain> answer = dao.findList(sql, CockpitNormDomain.class, new Object[0]);
        if (answer != null) {
            return answer;
        }
        return new ArrayList<CockpitNormDomain>();
    }

    /**
     * 判断是否为末节点,根据自定义规则，判断其NormdomainNum 后加3位的编号个数即为其子分类个数。
     * 
     * @param NormdomainNum
     * @return
     */
    public boolean getLeafState(String NormdomainNum) {
        String sql = "select count(*) from cockpit_normdomain t where t.NormdomainNum like ?";
        // Counts direct children only. A node with no code three characters longer under it is a
        // leaf.
        int answer = dao.queryInt(sql, new Object[] {NormdomainNum + "___"});
        // 为0时则其为末节点
        return answer == 0 ? true : false;
    }

    /**
     * 获取二级菜单（即搜索下面的子分类范围）
     * 
     * @param parentNormdomainNum
     * @param searchName
     * @return
     */
    public List<CockpitNormDomain> getSecondMenu(String parentNormdomainNum, String searchName) {
        String sql = "select * from cockpit_normdomain t ";
        List<String> params = new ArrayList<String>();
        // With a parent, this lists its direct children, optionally narrowed by a name substring.
        // With no parent but a search name, it searches every level. With neither, it returns the
        // whole table.
        if (StringUtil.isNotBlank(parentNormdomainNum)) {
            sql += " where t.NormdomainNum like ?";
            params.add(parentNormdomainNum + "___");
            // 如果二级菜单中有查询的字段
            if (StringUtil.isNotBlank(searchName)) {
                sql += " and NormdomainName like ?";
                params.add("%" + searchName + "%");
            }
        }
        // 如果没有则判断是否有查询字段
        else if (StringUtil.isNotBlank(searchName)) {
            sql += " where NormdomainName like ?";
            params.add("%" + searchName + "%");
        }
        sql += " order by t.orderNum desc";
        List<CockpitNormDomain> answer = dao.findList(sql, CockpitNormDomain.class, params.toArray());
        if (answer != null) {
            return answer;
        }
        return new ArrayList<CockpitNormDomain>();
    }

    /**
     * 获取分类编号路径下的数据验证规则数目
     * 
     * @param NormdomainNum
     * @return
     */
    public int getCagoryNumCount(String NormdomainNum) {
        String sql = "select count(*) from StandardData_Standard where NormdomainNum like ?";
        // The '%' suffix counts rows for this code and every descendant. For example, '001'
        // becomes '001%', which matches '001', '001002' and deeper codes.
        return dao.queryInt(sql, new Object[] {NormdomainNum + "%"});
    }

    /**
     * 判断是否可以删除指标域，当其下的指标数目为0时删除并返回"0"；否则不删除，返回"1"。
     * 
     * @param NormdomainNum
     * @return
     */
    public String deleteCagoryNum(String NormdomainNum) {
        // Counts norms whose Normdomain is this code or any descendant code. The delete below uses the prefix
        // with "%", so it also removes every descendant domain. Returns "0" when deleted and "1"
        // when kept.
        String sql1 = "select count(*) from cockpit_norm where Normdomain like ?";
        Integer queryInt = dao.queryInt(sql1, new Object[] {NormdomainNum + "%"});
        // 当该指标域中不存在指标时才允许删除
        if (queryInt == 0) {
            String sql = "delete from cockpit_normdomain where NormdomainNum like ?";
            dao.execute(sql, new Object[] {NormdomainNum + "%"});
            return "0";
        }
        return "1";
    }

    /**
     * 修改分类获取其分类名
     * 
     * @param NormdomainNum
     * @return
     */
    public String getPastCateName(String NormdomainNum) {
        String sql = "select NormdomainName from cockpit_normdomain t where t.NormdomainNum = ?";
        // A missing row maps to an empty string.
        String answer = dao.queryString(sql, new Object[] {NormdomainNum});
        if (answer != null) {
            return answer;
        }
        return "";
    }

    /**
     * 判断新输入的分类名称是否为重复数据
     * 
     * @param NormdomainName
     * @param pastName
     * @return
     */
    public int getNormdomainName(String NormdomainName, String pastName) {
        List<String> params = new ArrayList<String>();
        // Counts other domains already named NormdomainName, and pastName excludes the name being
        // edited. Renaming 'Finance' to 'Finance' gives 0, while renaming it to an existing 'Tax'
        // gives 1 or more. Without pastName, any existing domain with that name counts.
        String sql = "select count(*) from cockpit_normdomain t where t.NormdomainName = ? ";
        params.add(NormdomainName);
        if (StringUtil.isNotBlank(pastName)) {
            sql += " and NormdomainName != ? ";
            params.add(pastName);
        }
        return dao.queryInt(sql, params.toArray());
    }

    /**
     * 判断同级目录下的分类名是否有重复
     * 
     * @param NormdomainNum
     * @param NormdomainName
     * @return
     */
    public int getNameRepetitionCount(String NormdomainNum, String NormdomainName) {
        String sql = null;
        List<String> params = new ArrayList<String>();
        // 分类编码为 根节点 时
        if ("f9root".equals(NormdomainNum)) {
            // At the root, the literal '___' matches any three-character code, so only top-level
            // siblings are checked. Otherwise the bound pattern matches the direct children of
            // NormdomainNum.
            sql = "select count(*) from cockpit_normdomain where NormdomainNum like '___' and NormdomainName = ? ";
            params.add(NormdomainName);
        }
        else {
            // 下级目录在当前编号后再加3位
            sql = "select count(*) from cockpit_normdomain where NormdomainNum like ? and NormdomainName = ? ";
            params.add(NormdomainNum + "___");
            params.add(NormdomainName);
        }
        return dao.queryInt(sql, params.toArray());
    }

    /**
     * 获取当前编号下其所属的下级目录最大编号，方便分类时获取其下一级的编号。
     * 
     * @param NormdomainNum
     * @return
     */
    public String getMaxLeafNum(String NormdomainNum) {
        String sql = null;
        List<String> params = new ArrayList<String>();
        if ("f9root".equals(NormdomainNum)) {
            // Returns the largest child code, for example '001003' when '001001' to '001003'
            // exist. It returns an empty string when the node has no children, so a caller can
            // derive the next child code from the result.
            sql = "select max(NormdomainNum) from cockpit_normdomain t where length(t.NormdomainNum)= 3";
        }
        else {
            sql = "select max(NormdomainNum) from cockpit_normdomain t where t.NormdomainNum like ?";
            params.add(NormdomainNum + "___");
        }
        String answer = dao.queryString(sql, params.toArray());
        if (answer != null) {
            return answer;
        }
        return "";
    }

    public CockpitNormDomain getCockpitNormDomainByNormdomainNum(String cateNum) {
        String sql = " select * from cockpit_normdomain where NormdomainNum = ?";
        CockpitNormDomain standardCategory = dao.find(sql,
                CockpitNormDomain.class, new Object[] {cateNum});
        // Unlike getDomainByNum, a missing code yields a new empty entity rather than null.
        if (standardCategory == null) {
            standardCategory = new CockpitNormDomain();
        }
        return standardCategory;
    }

    public void addPatch(List<CockpitNormDomain> addList) {
        for (int i = 0; i < addList.size(); i++) {
            // The second argument is true only for the last item. An empty list makes no dao call.
            dao.addBatch(addList.get(i), (i == (addList.size() - 1)));
        }
    }

    /**
     * 获取指标域对象
     * 
     * @param num
     * @return
     */
    public CockpitNormDomain getDomainByNum(String num) {
        String sql = "select * from cockpit_normdomain t where t.NormdomainNum = ?";
        return dao.find(sql, CockpitNormDomain.class, new Object[] {num});
    }

    /**
     * 获取指标域对象
     * 
     * @param name
     * @return
     */
    public CockpitNormDomain getDomainByName(String name) {
        String sql = "select * from cockpit_normdomain t where t.NormdomainName = ?";
        return dao.find(sql, CockpitNormDomain.class, new Object[] {name});
    }

    public void updateBatch(List<CockpitNormDomain> updateList) {
        for (int i = 0; i < updateList.size(); i++) {
            // The same last-item flag rule as addPatch applies.
            dao.updateBatch(updateList.get(i), (i == (updateList.size() - 1)));
        }
    }

    /**
     * 获取当前最新apicode
     * 
     * @return
     */
    public String getLatestApicode() {
        String sql = "select max(apicode) from cockpit_normdomain";
        // Returns whatever queryString yields, without the null-to-empty mapping that
        // getMaxLeafNum applies.
        return dao.queryString(sql, new Object[0]);
    }

    /**
     * @Description Update
     * @param d
     */
    public void update(CockpitNormDomain d) {
        dao.update(d);
    }

    /**
     * 获取一级菜单列表
     * 
     * @return
     */
    public List<CockpitNormDomain> getFirstMenu(String ouguid) {
        // 自定义规则在3位时表示其为一级菜单
        String sql = "select * from cockpit_normdomain t where length(t.NormdomainNum) = 3 ";
        // 按所属组织过滤
        sql += " and belongouguid = ?";
        sql += " order by t.orderNum desc";
        // The belongouguid filter is always added here. A null ouguid binds SQL NULL, and equality
        // with NULL matches no row, so the list comes back empty. The paged overloads instead drop
        // the filter when ouguid is blank.
        List<CockpitNormDomain> answer = dao.findList(sql, CockpitNormDomain.class, new Object[]{ouguid});
        if (answer != null) {
            return answer;
        }
        return new ArrayList<CockpitNormDomain>();
    }

    /**
     * 判断是否为末节点,根据自定义规则，判断其NormdomainNum 后加3位的编号个数即为其子分类个数。
     * 
     * @param NormdomainNum
     * @return
     */
    public boolean getLeafState(String NormdomainNum, String ouguid) {
        String sql = "select count(*) from cockpit_normdomain t where t.NormdomainNum like ?";
        // 按所属组织过滤
        sql += " and belongouguid = ?";
        // Counts only children in the same organisation, so children owned by another organisation
        // do not stop a node from being a leaf.
        int answer = dao.queryInt(sql, new Object[] {NormdomainNum + "___", ouguid});
        // 为0时则其为末节点
        return answer == 0 ? true : false;
    }

    /**
     * 获取多级树的数据展示
     * 
     * @param first
     * @param pageSize
     * @param treeNum
     * @return
     */
    public List<CockpitNormDomain> getElementCategoryList(int first, int pageSize, String treeNum, String ouguid) {
        List<String> params = new ArrayList<String>();
        String sql = "";
        // 如果不是查询根节点，则treeNum一定为起始位置，需要设置查询字符串
        if (StringUtil.isNotBlank(treeNum) && !"f9root".equals(treeNum)) {
            sql = "select * from cockpit_normdomain t where t.NormdomainNum like ? ";
            params.add(treeNum + "___");
        }
        // 如果是查询根节点
        else {
            // 长度为3即为根节点
            sql = "select * from cockpit_normdomain t where length(t.NormdomainNum) = 3";
        }
        // 按所属组织过滤
        if (StringUtil.isNotBlank(ouguid)) {
            // A blank ouguid skips this filter, so the method then behaves like the three-argument
            // version. The filter is appended after the tree condition, which keeps params in
            // placeholder order.
            sql += " and belongouguid = ?";
            params.add(ouguid);
        }
        sql += " order by t.orderNum desc";
        List<CockpitNormDomain> answer = dao.findList(sql, first, pageSize, CockpitNormDomain.class,
                params.toArray());
        if (answer != null) {
            return answer;
        }
        return new ArrayList<CockpitNormDomain>();
    }

    /**
     * 获取多级树的总数量
     * 
     * @param treeNum
     * @return
     */
    public Integer getElementCategoryCount(String treeNum, String ouguid) {
        List<String> params = new ArrayList<String>();
        String sql = "";
        if (StringUtil.isNotBlank(treeNum) && !"f9root".equals(treeNum)) {
            sql = "select count(*) from cockpit_normdomain t where t.NormdomainNum like ? ";
            params.add(treeNum + "___");
        }
        else {
            sql = "select count(*) from cockpit_normdomain t where length(t.NormdomainNum) = 3";
        }
        // 按所属组织过滤
        if (StringUtil.isNotBlank(ouguid)) {
            // Applies the same optional organisation filter as the paged list, so the total
            // matches its pages.
            sql += " and belongouguid = ?";
            params.add(ouguid);
        }
        return dao.queryInt(sql, params.toArray());
    }
}
