package com.quaralia.core.dao;

import com.quaralia.basic.bizlogic.sysconf.datasource.service.DataSourceService9;
import com.quaralia.core.EpointFrameDsManager;
import com.quaralia.core.annotation.Entity;
import com.quaralia.core.grammar.Record;
import com.quaralia.core.utils.EnumClazz;
import com.quaralia.database.jdbc.config.DataSourceFactory;
import com.quaralia.database.jdbc.connection.DataSourceConfig;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the framework's data access object: runs the given SQL as written over JDBC with
 * "?" parameters (values beyond the "?" marks are ignored), and maps rows to records and
 * entities. Connections come from one pool per data source. Each call commits on its own unless
 * the dao holds a transaction (see {@link EpointFrameDsManager#begin(Object)}).
 */
public class CommonDao implements ICommonDao
{
    private static final Map<String, HikariDataSource> POOLS = new ConcurrentHashMap<>();

    private static final Map<String, Map<String, String>> COLUMNS = new ConcurrentHashMap<>();

    private final DataSourceConfig config;

    /** connection held by a transaction or by getConnection(), else null */
    private Connection held;

    private boolean transactional;

    public CommonDao() {
        this(DataSourceFactory.getFrameDs());
    }

    public CommonDao(DataSourceConfig config) {
        this.config = config;
    }

    public static CommonDao getInstance() {
        CommonDao bound = EpointFrameDsManager.current();
        return bound != null ? bound : new CommonDao();
    }

    public static CommonDao getInstance(DataSourceConfig config) {
        if (config == null || DataSourceFactory.getFrameDs().poolKey().equals(config.poolKey())) {
            return getInstance();
        }
        return new CommonDao(config);
    }

    /** A dao on the data source of this name in the datasource table. */
    public static CommonDao getInstance(String dataSourceName) {
        return getInstance(DataSourceService9.initDataSourceConfig(dataSourceName));
    }

    /** Starts a transaction on a connection this dao keeps until commit, rollback or close. */
    public void beginTransaction() {
        try {
            Connection c = getConnection();
            c.setAutoCommit(false);
            transactional = true;
        }
        catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void commitTransaction() {
        if (held != null && transactional) {
            try {
                held.commit();
            }
            catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void rollBackTransaction() {
        if (held != null && transactional) {
            try {
                held.rollback();
            }
            catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Ends a held connection; a dao bound to the thread is ended by its manager only. */
    @Override
    public void close() {
        if (EpointFrameDsManager.current() != this) {
            release();
        }
    }

    /** Gives the held connection back to the pool, rolling back what was not committed. */
    public void release() {
        if (held != null) {
            try {
                if (transactional) {
                    held.rollback();
                    held.setAutoCommit(true);
                }
                held.close();
            }
            catch (SQLException e) {
                // the connection is gone either way
            }
            held = null;
            transactional = false;
        }
    }

    @Override
    public Connection getConnection() {
        if (held == null) {
            held = open();
        }
        return held;
    }

    @Override
    public DataSourceConfig getDataSource() {
        return config;
    }

    @Override
    public boolean isMySql() {
        String url = String.valueOf(config.getUrl()).toLowerCase();
        return url.startsWith("jdbc:mysql") || url.startsWith("jdbc:mariadb");
    }

    @Override
    public boolean isDM() {
        return String.valueOf(config.getUrl()).toLowerCase().startsWith("jdbc:dm");
    }

    private boolean isPostgres() {
        return String.valueOf(config.getUrl()).toLowerCase().startsWith("jdbc:postgresql");
    }

    private Connection open() {
        try {
            HikariDataSource pool = POOLS.computeIfAbsent(config.poolKey(), k -> {
                HikariConfig hc = new HikariConfig();
                hc.setJdbcUrl(config.getUrl());
                hc.setUsername(config.getUsername());
                hc.setPassword(config.getPassword());
                hc.setMaximumPoolSize(10);
                hc.setMinimumIdle(0);
                hc.setInitializationFailTimeout(-1);
                hc.setConnectionTimeout(10000);
                return new HikariDataSource(hc);
            });
            return pool.getConnection();
        }
        catch (SQLException e) {
            throw new RuntimeException("cannot connect to " + config.getUrl() + ": " + e.getMessage(), e);
        }
    }

    /** Runs work on the held connection, or on a pooled one given back at once. */
    private <R> R run(SqlWork<R> work) {
        Connection c = held != null ? held : open();
        try {
            return work.apply(c);
        }
        catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        finally {
            if (c != held) {
                try {
                    c.close();
                }
                catch (SQLException e) {
                    // ignored
                }
            }
        }
    }

    private interface SqlWork<R>
    {
        R apply(Connection c) throws SQLException;
    }

    /**
     * The values that fill the "?" marks: collections and arrays are spread out, class literals
     * dropped, and values beyond the marks ignored.
     */
    static List<Object> bindValues(String sql, Object... args) {
        List<Object> values = new ArrayList<>();
        flatten(args, values);
        int marks = countMarks(sql);
        return values.size() > marks ? new ArrayList<>(values.subList(0, marks)) : values;
    }

    private static void flatten(Object arg, List<Object> out) {
        if (arg instanceof Object[]) {
            for (Object o : (Object[]) arg) {
                flatten(o, out);
            }
        }
        else if (arg instanceof Collection) {
            for (Object o : (Collection<?>) arg) {
                flatten(o, out);
            }
        }
        else if (!(arg instanceof Class)) {
            out.add(arg);
        }
    }

    /** Counts the "?" marks outside quoted text. */
    static int countMarks(String sql) {
        int n = 0;
        char quote = 0;
        for (int i = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (quote != 0) {
                if (c == '\\') {
                    i++;
                }
                else if (c == quote) {
                    quote = 0;
                }
            }
            else if (c == '\'' || c == '"' || c == '`') {
                quote = c;
            }
            else if (c == '?') {
                n++;
            }
        }
        return n;
    }

    /** Numbered marks (?1, ?2 …) outside quoted text become plain ones bound to that value. */
    private static void numbered(String sql, List<Object> values, StringBuilder plain, List<Object> ordered) {
        int next = 0;
        char quote = 0;
        for (int i = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);
            plain.append(c);
            if (quote != 0) {
                quote = c == quote ? 0 : quote;
            }
            else if (c == '\'' || c == '"' || c == '`') {
                quote = c;
            }
            else if (c == '?') {
                int j = i + 1;
                while (j < sql.length() && Character.isDigit(sql.charAt(j))) {
                    j++;
                }
                int n = j > i + 1 ? Integer.parseInt(sql.substring(i + 1, j)) - 1 : next++;
                ordered.add(n < values.size() ? values.get(n) : null);
                i = j - 1;
            }
        }
    }

    private static PreparedStatement prepare(Connection c, String sql, List<Object> values, boolean keys)
            throws SQLException {
        if (sql.matches("(?s).*\\?\\d.*")) {
            StringBuilder plain = new StringBuilder();
            List<Object> ordered = new ArrayList<>();
            numbered(sql, values, plain, ordered);
            sql = plain.toString();
            values = ordered;
        }
        PreparedStatement ps = keys ? c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)
                : c.prepareStatement(sql);
        for (int i = 0; i < values.size(); i++) {
            Object v = values.get(i);
            if (v instanceof Date && !(v instanceof java.sql.Date) && !(v instanceof java.sql.Timestamp)) {
                v = new java.sql.Timestamp(((Date) v).getTime());
            }
            else if (v instanceof Enum) {
                v = ((Enum<?>) v).name();
            }
            ps.setObject(i + 1, v);
        }
        return ps;
    }

    private static Object normalize(Object v) {
        if (v instanceof java.time.LocalDateTime) {
            return java.sql.Timestamp.valueOf((java.time.LocalDateTime) v);
        }
        if (v instanceof java.time.LocalDate) {
            return java.sql.Date.valueOf((java.time.LocalDate) v);
        }
        if (v instanceof BigInteger) {
            return ((BigInteger) v).longValue();
        }
        if (v instanceof java.sql.Clob) {
            try {
                java.sql.Clob clob = (java.sql.Clob) v;
                return clob.getSubString(1, (int) clob.length());
            }
            catch (SQLException e) {
                return null;
            }
        }
        return v;
    }

    @SuppressWarnings("unchecked")
    private static <T> T convert(Object v, Class<T> clazz) {
        v = normalize(v);
        if (v == null || clazz == null || clazz == Object.class || clazz.isInstance(v)) {
            return (T) v;
        }
        if (clazz == String.class) {
            if (v instanceof byte[]) {
                return (T) new String((byte[]) v, java.nio.charset.StandardCharsets.UTF_8);
            }
            return (T) v.toString();
        }
        if (Number.class.isAssignableFrom(clazz) || clazz.isPrimitive()) {
            BigDecimal n = v instanceof Boolean ? BigDecimal.valueOf((Boolean) v ? 1 : 0)
                    : new BigDecimal(v.toString().trim());
            if (clazz == Integer.class || clazz == int.class) {
                return (T) Integer.valueOf(n.intValue());
            }
            if (clazz == Long.class || clazz == long.class) {
                return (T) Long.valueOf(n.longValue());
            }
            if (clazz == Double.class || clazz == double.class) {
                return (T) Double.valueOf(n.doubleValue());
            }
            if (clazz == Float.class || clazz == float.class) {
                return (T) Float.valueOf(n.floatValue());
            }
            if (clazz == BigDecimal.class) {
                return (T) n;
            }
        }
        if (clazz == Boolean.class) {
            String s = v.toString();
            return (T) Boolean.valueOf("1".equals(s) || "true".equalsIgnoreCase(s));
        }
        return (T) v;
    }

    private static <T> T newRow(Class<T> clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        }
        catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create " + clazz.getName(), e);
        }
    }

    private static <T> List<T> read(ResultSet rs, Class<T> clazz, int limit) throws SQLException {
        List<T> list = new ArrayList<>();
        ResultSetMetaData md = rs.getMetaData();
        boolean asRecord = clazz == null || Map.class.isAssignableFrom(clazz);
        while (rs.next() && (limit < 0 || list.size() < limit)) {
            if (asRecord) {
                T row = newRow(clazz == null || clazz == Map.class ? (Class<T>) (Class<?>) Record.class : clazz);
                Map<String, Object> map = (Map<String, Object>) row;
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    map.put(md.getColumnLabel(i), normalize(rs.getObject(i)));
                }
                list.add(row);
            }
            else {
                list.add(convert(rs.getObject(1), clazz));
            }
        }
        return list;
    }

    private <T> List<T> query(String sql, Class<T> clazz, int limit, Object... args) {
        List<Object> values = bindValues(sql, args);
        return run(c -> {
            try (PreparedStatement ps = prepare(c, sql, values, false); ResultSet rs = ps.executeQuery()) {
                return read(rs, clazz, limit);
            }
        });
    }

    @Override
    public <T> T find(String sql, Class<T> clazz, Object... args) {
        List<T> list = query(sql, clazz, 1, args);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public <T> T find(Class<T> clazz, Object key) {
        Entity entity = clazz.getAnnotation(Entity.class);
        if (entity == null || key == null) {
            return null;
        }
        return find("select * from " + entity.table() + " where " + entity.id() + " = ?", clazz, key);
    }

    @Override
    public <T> List<T> findList(String sql, Class<T> clazz, Object... args) {
        return query(sql, clazz, -1, args);
    }

    @Override
    public <T> List<T> findList(String sql, int first, int pageSize, Class<T> clazz, Object... args) {
        if (pageSize <= 0) {
            return findList(sql, clazz, args);
        }
        String paged = isPostgres() ? sql + " limit " + pageSize + " offset " + Math.max(first, 0)
                : sql + " limit " + Math.max(first, 0) + "," + pageSize;
        return query(paged, clazz, -1, args);
    }

    @Override
    public int execute(String sql, Object... args) {
        List<Object> values = bindValues(sql, args);
        return run(c -> {
            try (PreparedStatement ps = prepare(c, sql, values, false)) {
                ps.execute();
                return Math.max(ps.getUpdateCount(), 0);
            }
        });
    }

    @Override
    public int queryInt(String sql, Object... args) {
        Integer v = find(sql, Integer.class, args);
        return v == null ? 0 : v;
    }

    @Override
    public String queryString(String sql, Object... args) {
        return find(sql, String.class, args);
    }

    @Override
    public Boolean queryBoolean(String sql, Object... args) {
        Object v = find(sql, Object.class, args);
        if (v == null) {
            return false;
        }
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue() != 0;
        }
        String s = v.toString().trim();
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }

    private static String tableOf(Record record) {
        String table = record.getSql_TableName();
        if (table == null) {
            Entity entity = record.getClass().getAnnotation(Entity.class);
            table = entity == null ? null : entity.table();
        }
        if (table == null) {
            throw new IllegalArgumentException("record has no table");
        }
        return table;
    }

    private static String keyOf(Record record) {
        Entity entity = record.getClass().getAnnotation(Entity.class);
        if (entity != null) {
            return entity.id();
        }
        String keys = record.getPrimaryKeys();
        return keys == null || keys.isEmpty() ? "rowguid" : keys;
    }

    /** The columns of a table, lower-case name to name, read once per data source. */
    private Map<String, String> columnsOf(String table) {
        return COLUMNS.computeIfAbsent(config.poolKey() + "|" + table.toLowerCase(), k -> run(c -> {
            Map<String, String> cols = new LinkedHashMap<>();
            try (Statement st = c.createStatement();
                    ResultSet rs = st.executeQuery("select * from " + table + " where 1=0")) {
                ResultSetMetaData md = rs.getMetaData();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    cols.put(md.getColumnName(i).toLowerCase(), md.getColumnName(i));
                }
            }
            return cols;
        }));
    }

    /** Forgets the columns read for a table, after its structure changed. */
    public static void forgetColumns() {
        COLUMNS.clear();
    }

    @Override
    public int insert(Record record) {
        return insert(tableOf(record), record);
    }

    private int insert(String table, Map<String, Object> row) {
        Map<String, String> cols = columnsOf(table);
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> values = new ArrayList<>();
        for (Map.Entry<String, Object> e : row.entrySet()) {
            String col = cols.get(e.getKey().toLowerCase());
            if (col != null && e.getValue() != null) {
                names.append(names.length() > 0 ? "," : "").append(col);
                marks.append(marks.length() > 0 ? "," : "").append('?');
                values.add(e.getValue());
            }
        }
        String sql = "insert into " + table + " (" + names + ") values (" + marks + ")";
        Entity entity = row.getClass().getAnnotation(Entity.class);
        boolean auto = entity != null && entity.strategy() == EnumClazz.StrategyType.AUTO;
        return run(c -> {
            try (PreparedStatement ps = prepare(c, sql, values, auto)) {
                int n = ps.executeUpdate();
                if (auto) {
                    try (ResultSet keys = ps.getGeneratedKeys()) {
                        if (keys.next()) {
                            String field = entity.auto_increase_field().isEmpty() ? entity.id()
                                    : entity.auto_increase_field();
                            row.put(field, normalize(keys.getObject(1)));
                        }
                    }
                }
                return n;
            }
        });
    }

    @Override
    public int update(Record record) {
        String table = tableOf(record);
        String key = keyOf(record);
        Map<String, String> cols = columnsOf(table);
        StringBuilder sets = new StringBuilder();
        List<Object> values = new ArrayList<>();
        for (Map.Entry<String, Object> e : record.entrySet()) {
            String col = cols.get(e.getKey().toLowerCase());
            if (col != null && !col.equalsIgnoreCase(key)) {
                sets.append(sets.length() > 0 ? "," : "").append(col).append("=?");
                values.add(e.getValue());
            }
        }
        if (sets.length() == 0) {
            return 0;
        }
        values.add(record.get((Object) key));
        String sql = "update " + table + " set " + sets + " where " + key + "=?";
        return run(c -> {
            try (PreparedStatement ps = prepare(c, sql, values, false)) {
                return ps.executeUpdate();
            }
        });
    }

    @Override
    public void delete(Record record) {
        String key = keyOf(record);
        execute("delete from " + tableOf(record) + " where " + key + "=?", record.get((Object) key));
    }

    /** Inserts the record; "last" marks the end of a batch and needs nothing more here. */
    @Override
    public void addBatch(Record record, boolean last) {
        insert(record);
    }

    /** Inserts a row of column values into the named table. */
    public void addBatch(String table, Map<String, Object> row, boolean last) {
        Record copy = new Record(table);
        copy.putAll(row);
        insert(table, copy);
    }

    @Override
    public void updateBatch(Record record, boolean last) {
        update(record);
    }
}
