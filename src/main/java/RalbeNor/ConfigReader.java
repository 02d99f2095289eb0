package RalbeNor;

import java.util.Hashtable;

/** Reads connection strings and session-cache entries; the AIS readers add their own helpers. */
public class ConfigReader {

    /** The kind of envelope a report request is sent in. */
    public enum EnvelopeType {
    }

    /**
     * Parses a connection string of the form Name=Value;Name=Value. A value may be quoted with
     * single or double quotes (a doubled quote inside stands for one); keys are trimmed and
     * lowercased, values are kept as written. An entry without '=' is skipped.
     */
    public static Hashtable<String, String> parse(String text) throws Exception {
        Hashtable<String, String> result = new Hashtable<String, String>();
        if (text == null) {
            return result;
        }
        int i = 0;
        int n = text.length();
        while (i < n) {
            int eq = text.indexOf('=', i);
            int semi = text.indexOf(';', i);
            if (eq < 0 || (semi >= 0 && semi < eq)) {
                i = semi < 0 ? n : semi + 1;
                continue;
            }
            String key = text.substring(i, eq).trim().toLowerCase();
            int j = eq + 1;
            while (j < n && text.charAt(j) == ' ') {
                j++;
            }
            StringBuilder value = new StringBuilder();
            if (j < n && (text.charAt(j) == '"' || text.charAt(j) == '\'')) {
                char quote = text.charAt(j++);
                while (j < n) {
                    char c = text.charAt(j++);
                    if (c == quote) {
                        if (j < n && text.charAt(j) == quote) {
                            j++;
                        } else {
                            break;
                        }
                    }
                    value.append(c);
                }
                int end = text.indexOf(';', j);
                i = end < 0 ? n : end + 1;
            } else {
                int end = semi < 0 ? n : semi;
                value.append(text, eq + 1, end);
                i = end + 1;
            }
            if (!key.isEmpty()) {
                result.put(key, value.toString());
            }
        }
        return result;
    }

    /** The cached value of key, or def when the cache holds none. */
    @SuppressWarnings("unchecked")
    public static <T> T get(SessionCache cache, String key, T def) {
        Object value = cache == null ? null : cache.get(key);
        return value == null ? def : (T) value;
    }

    public static void put(SessionCache cache, String key, Object value) {
        if (cache != null && value != null) {
            cache.put(key, value);
        }
    }

    /**
     * Reads the sides of a comparison for a data-service condition: the left must be a column of the
     * catalog that has the given property, the right a non-null literal, or for IN a list of them.
     * Returns false when the comparison has another shape; an unknown column fails naming it.
     */
    public static boolean readFilterArgs(ComparisonNode cmp, ConditionArgs lhs, ConditionArgs rhs, ColumnSet catalog,
            CompareOp op, String property) throws ApiException {
        if (!(cmp.getLeft() instanceof ColumnNode)) {
            return false;
        }
        ExecutionContext column = catalog.getColumn(cmp.getLeft().getName());
        if (StringUtil.isEmpty(column.getProperty(property))) {
            return false;
        }
        lhs.column = column;
        java.util.List<Expression> items = op == CompareOp.IN ? cmp.getValues() : java.util.List.of(cmp.getRight());
        java.util.ArrayList<String> values = new java.util.ArrayList<String>();
        for (Expression item : items) {
            if (!(item instanceof ValueNode) || ((ValueNode) item).getValue() == null) {
                return false;
            }
            values.add(String.valueOf(((ValueNode) item).getValue()));
        }
        if (op == CompareOp.IN) {
            rhs.values = values;
        } else {
            rhs.value = values.get(0);
        }
        return true;
    }

    /** Whether the comma list of operators ColumnMetadataReader writes ("=,!=,<,<=,>,>=,LIKE,IN") holds op. */
    public static boolean supportsOperator(String supportedOperators, CompareOp op) {
        String symbol;
        switch (op) {
            case EQUAL: symbol = "="; break;
            case NOT_EQUAL: symbol = "!="; break;
            case SMALLER: symbol = "<"; break;
            case SMALLER_EQUAL: symbol = "<="; break;
            case BIGGER: symbol = ">"; break;
            case BIGGER_EQUAL: symbol = ">="; break;
            default: symbol = op.name();
        }
        for (String item : StringUtil.split(supportedOperators, true, ",")) {
            if (item.trim().equalsIgnoreCase(symbol)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The table or view of that name from the connection's table list (AisMetadataSource); fails
     * naming the table when there is none. The two flags are not used by this reader.
     */
    public static TableInfo readObjectInfo(ServerConnection sc, String catalog, String schema, String table,
            boolean tables, boolean views) throws ApiException {
        TableInfo info = new AisMetadataSource(sc).getTableMetadata(catalog, schema, table);
        if (info == null) {
            throw new ApiException("Table '" + (StringUtil.isEmpty(schema) ? "" : schema + ".") + table + "' not found.");
        }
        return info;
    }

    /** The procedure (business function) of that name; an unknown name, or procedures not exposed, is an error. */
    public static ProcedureRecord findProcedure(DataConnection dc, String catalog, String schema, String name) throws ApiException {
        ServerConnection sc = (ServerConnection) dc;
        if (StringUtil.toBoolean(sc.getProperty("ExposeBusinessFunctions"), false)) {
            for (ProcedureRecord p : new AisMetadataSource(sc).getProcedures()) {
                if (p.getName().equalsIgnoreCase(name) && (StringUtil.isEmpty(schema) || schema.equalsIgnoreCase(p.getSchema()))) {
                    return p;
                }
            }
        }
        throw JdeErrors.dataSourceError("The stored procedure '{0}' was not found.", name);
    }

    public static String getActionId(ActionInfo action) {
        return action.id;
    }

    public static ProcedureRecord getActionConfig(DataConnection dc, String actionId) throws ApiException {
        return findProcedure(dc, null, null, actionId);
    }

    /** The parameters of a procedure in their metadata order. */
    public static ControlConfig[] getControlsConfig(ServerConnection sc, String catalog, String schema, String procedure) throws ApiException {
        return new AisMetadataSource(sc).getParameters(findProcedure((DataConnection) sc, catalog, schema, procedure));
    }
}
