package RalbeNor;

import com.fasterxml.jackson.databind.JsonNode;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads the records of an AIS response. Each node the row path selects is a record (an array gives
 * one record per element). Path steps: a member name, {@code *} or {@code %} for any member,
 * {@code name%} for members starting with name, {@code []} for the elements of an array; arrays
 * are also stepped into when a member name follows them. The member name matched by {@code %} is
 * stored under the field the path map gives for the row path. A record's scalar members become its
 * values, nested objects flattened as parent.child; column aliases rename rowPath/member. Each
 * record is handed to the listener as the source's current row, or, without a listener, written
 * to the source as a row.
 */
public class PagedResult {

    public static final int JSON_FORMAT = 1;
    public static final int ROW_MODE = 2;

    private final DataSource source;
    private Hashtable aliases;
    private RecordListener listener;
    private String rowPath;
    private Hashtable<String, String> pathMap;
    private ErrorCallback callback;
    private boolean autoAdvance;
    private String nextLinkPath;
    private String nextLink;

    public PagedResult(DataSource source) {
        this.source = source;
    }

    /** JSON_FORMAT: the only format read, so nothing is kept. */
    public void setFormat(int format) {
    }

    /** ROW_MODE: every record is read as a row, so nothing is kept. */
    public void setMode(int mode) {
    }

    public void setColumnAliases(Hashtable aliases) {
        this.aliases = aliases;
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    public void setRowPath(String rowPath) {
        this.rowPath = rowPath;
    }

    public void setPathMap(Hashtable<String, String> pathMap) {
        this.pathMap = pathMap;
    }

    public void setCallback(ErrorCallback callback) {
        this.callback = callback;
    }

    public void setAutoAdvance(boolean autoAdvance) {
        this.autoAdvance = autoAdvance;
    }

    public boolean isAutoAdvance() {
        return autoAdvance;
    }

    public void setNextLinkPath(String nextLinkPath) {
        this.nextLinkPath = nextLinkPath;
    }

    /** The next-page link of the last response read, null when it gave none. */
    public String getNextLink() {
        return nextLink;
    }

    /** Reads one response document (the node /json stands for). */
    public void read(JsonNode root) throws ApiException {
        nextLink = nextLinkPath == null ? null : firstText(root, new String[]{nextLinkPath});
        if (callback != null && callback.getErrorPaths() != null) {
            String message = firstText(root, callback.getErrorPaths().get("errormessagepath"));
            if (!StringUtil.isEmpty(message)) {
                String code = firstText(root, callback.getErrorPaths().get("errorcodepath"));
                callback.setException(JdeErrors.dataSourceError(StringUtil.isEmpty(code) ? message : message + " (" + code + ")"));
                return;
            }
        }
        if (rowPath == null) {
            return;
        }
        List<String> names = new ArrayList<String>();
        String field = pathMap == null ? null : pathMap.get(rowPath);
        List<JsonNode> nodes = select(root, rowPath, names);
        for (int i = 0; i < nodes.size(); i++) {
            JsonNode node = nodes.get(i);
            if (node.isArray()) {
                for (JsonNode element : node) {
                    emit(element, null, null);
                }
            } else {
                emit(node, field, names.get(i));
            }
        }
    }

    private void emit(JsonNode node, String field, String matchedName) throws ApiException {
        ResultRow row = new ResultRow();
        if (field != null && matchedName != null) {
            row.put(field, matchedName);
        }
        flatten(node, "", row);
        source.setRow(row);
        if (listener != null) {
            listener.onRecord(source);
        } else {
            for (Map.Entry<String, String> e : row.entrySet()) {
                source.setValue(e.getKey(), e.getValue());
            }
            source.addRow();
        }
    }

    private void flatten(JsonNode node, String prefix, ResultRow row) {
        Iterator<Map.Entry<String, JsonNode>> it = node.fields();
        while (it.hasNext()) {
            Map.Entry<String, JsonNode> member = it.next();
            String name = prefix + member.getKey();
            JsonNode value = member.getValue();
            if (value.isObject()) {
                flatten(value, name + ".", row);
            } else if (!value.isNull()) {
                String column = name;
                if (prefix.isEmpty() && aliases != null && aliases.get(rowPath + "/" + name) != null) {
                    column = aliases.get(rowPath + "/" + name).toString();
                }
                row.put(column, value.isValueNode() ? value.asText() : value.toString());
            }
        }
    }

    /** The text of the first path that selects a non-empty value; array values are joined. */
    static String firstText(JsonNode root, String[] paths) {
        if (paths == null) {
            return null;
        }
        for (String path : paths) {
            StringBuilder sb = new StringBuilder();
            for (JsonNode node : select(root, path, new ArrayList<String>())) {
                for (JsonNode v : node.isArray() ? node : List.of(node)) {
                    if (v.isValueNode() && !v.isNull() && !v.asText().isEmpty()) {
                        sb.append(sb.length() > 0 ? " " : "").append(v.asText());
                    }
                }
            }
            if (sb.length() > 0) {
                return sb.toString();
            }
        }
        return null;
    }

    /** The nodes a /json/... path selects; names receives the member matched by % (or null) per node. */
    static List<JsonNode> select(JsonNode root, String path, List<String> names) {
        List<JsonNode> nodes = new ArrayList<JsonNode>();
        String[] steps = path.split("/");
        if (root == null || steps.length < 2 || !steps[1].equals("json")) {
            return nodes;
        }
        nodes.add(root);
        names.add(null);
        for (int s = 2; s < steps.length; s++) {
            String step = steps[s];
            List<JsonNode> next = new ArrayList<JsonNode>();
            List<String> nextNames = new ArrayList<String>();
            for (int i = 0; i < nodes.size(); i++) {
                JsonNode node = nodes.get(i);
                if (step.equals("[]")) {
                    for (JsonNode element : node.isArray() ? node : List.<JsonNode>of()) {
                        next.add(element);
                        nextNames.add(names.get(i));
                    }
                    continue;
                }
                for (JsonNode item : node.isArray() ? node : List.of(node)) {
                    Iterator<Map.Entry<String, JsonNode>> it = item.fields();
                    while (it.hasNext()) {
                        Map.Entry<String, JsonNode> member = it.next();
                        String name = member.getKey();
                        boolean any = step.equals("*") || step.equals("%");
                        boolean prefix = step.length() > 1 && step.endsWith("%") && name.startsWith(step.substring(0, step.length() - 1));
                        if (any || prefix || name.equals(step)) {
                            next.add(member.getValue());
                            nextNames.add(step.endsWith("%") ? name : names.get(i));
                        }
                    }
                }
            }
            nodes = next;
            names.clear();
            names.addAll(nextNames);
        }
        return nodes;
    }
}
