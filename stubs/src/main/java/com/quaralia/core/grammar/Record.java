package com.quaralia.core.grammar;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the framework's row/record type: a map whose keys are matched without regard to
 * case, so get("NormGuid") and get("normguid") read the same column. The key keeps the case it
 * was first written with.
 */
public class Record extends HashMap<String, Object>
{
    private static final long serialVersionUID = 1L;

    /** lower-case key to the key as stored */
    private HashMap<String, String> keyIndex = new HashMap<>();

    private String sqlTableName;

    private String primaryKeys;

    public Record() {
    }

    public Record(String sqlTableName) {
        this.sqlTableName = sqlTableName;
    }

    private static String lower(Object key) {
        return key == null ? null : key.toString().toLowerCase();
    }

    @Override
    public Object put(String key, Object value) {
        String stored = keyIndex.get(lower(key));
        if (stored != null && !stored.equals(key)) {
            super.remove(stored);
        }
        keyIndex.put(lower(key), key);
        return super.put(key, value);
    }

    @Override
    public void putAll(Map<? extends String, ? extends Object> m) {
        for (Map.Entry<? extends String, ? extends Object> e : m.entrySet()) {
            put(e.getKey(), e.getValue());
        }
    }

    @Override
    public Object get(Object key) {
        String stored = keyIndex.get(lower(key));
        return stored == null ? null : super.get(stored);
    }

    @Override
    public boolean containsKey(Object key) {
        return keyIndex.containsKey(lower(key));
    }

    @Override
    public Object remove(Object key) {
        String stored = keyIndex.remove(lower(key));
        return stored == null ? null : super.remove(stored);
    }

    @Override
    public void clear() {
        keyIndex.clear();
        super.clear();
    }

    @Override
    public Object clone() {
        Record copy = (Record) super.clone();
        copy.keyIndex = new HashMap<>(keyIndex);
        return copy;
    }

    /**
     * Reads a column as whatever type the caller wants.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return (T) get((Object) key);
    }

    public void set(String key, Object value) {
        put(key, value);
    }

    public String getStr(String key) {
        Object v = get((Object) key);
        if (v == null) {
            return null;
        }
        if (v instanceof Date) {
            return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v);
        }
        return v.toString();
    }

    public Integer getInt(String key) {
        Object v = get((Object) key);
        if (v == null || "".equals(v)) {
            return null;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1 : 0;
        }
        return new BigDecimal(v.toString().trim()).intValue();
    }

    public Long getLong(String key) {
        Object v = get((Object) key);
        if (v == null || "".equals(v)) {
            return null;
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        return new BigDecimal(v.toString().trim()).longValue();
    }

    public Double getDouble(String key) {
        Object v = get((Object) key);
        if (v == null || "".equals(v)) {
            return null;
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        return Double.valueOf(v.toString().trim());
    }

    public Boolean getBoolean(String key) {
        Object v = get((Object) key);
        if (v == null) {
            return null;
        }
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        String s = v.toString().trim();
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }

    public Date getDate(String key) {
        Object v = get((Object) key);
        if (v == null || "".equals(v)) {
            return null;
        }
        if (v instanceof Date) {
            return (Date) v;
        }
        if (v instanceof java.time.LocalDateTime) {
            return java.sql.Timestamp.valueOf((java.time.LocalDateTime) v);
        }
        if (v instanceof java.time.LocalDate) {
            return java.sql.Date.valueOf((java.time.LocalDate) v);
        }
        if (v instanceof Number) {
            return new Date(((Number) v).longValue());
        }
        String s = v.toString().trim();
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd"};
        for (String p : patterns) {
            try {
                java.text.SimpleDateFormat f = new java.text.SimpleDateFormat(p);
                f.setLenient(false);
                return f.parse(s);
            }
            catch (java.text.ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }

    /**
     * Copies every column of another record into this one.
     */
    public void setColumns(Record other) {
        if (other != null) {
            putAll(other);
        }
    }

    public void setPrimaryKeys(String primaryKeys) {
        this.primaryKeys = primaryKeys;
    }

    public String getPrimaryKeys() {
        return primaryKeys;
    }

    public void setSql_TableName(String sqlTableName) {
        this.sqlTableName = sqlTableName;
    }

    public String getSql_TableName() {
        return sqlTableName;
    }
}
