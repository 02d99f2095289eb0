/*
 * Collects path/value pairs into one Jackson object tree and serializes it in toString. put walks
 * the path from root, creating or replacing the objects and arrays it passes through. toNode then
 * turns the final string into a null, boolean, number or text node according to its ValueType.
 */
package RalbeNor;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.math.BigDecimal;

/**
 * Builds a JSON request body from path/value pairs. Paths start with /json (the document root);
 * /a/b nests objects and name[i] is element i of an array, created on demand. Members keep their
 * insertion order.
 */
public class JsonRequestBuilder {

    static final ObjectMapper MAPPER = new ObjectMapper();

    private final ObjectNode root = JsonNodeFactory.instance.objectNode();
    private boolean indented;

    public void setIndented(boolean indented) {
        this.indented = indented;
    }

    public void put(String path, String value, ValueType type) throws ApiException {
        // Only "/json" itself or paths under "/json/" pass; null or "/jsonx" is rejected.
        if (path == null || !(path.equals("/json") || path.startsWith("/json/"))) {
            throw JdeErrors.dataSourceError("Invalid JSON path: {0}", path);
        }
        // The leading slash makes steps[0] empty, which is why the loop starts at 1: "/a/b[1]"
        // splits into "", "a", "b[1]". Plain "/json" yields no steps and sets nothing.
        String[] steps = path.substring("/json".length()).split("/");
        JsonNode node = root;
        for (int i = 1; i < steps.length; i++) {
            String step = steps[i];
            boolean last = i == steps.length - 1;
            int bracket = step.indexOf('[');
            if (bracket < 0) {
                ObjectNode parent = (ObjectNode) node;
                if (last) {
                    parent.set(step, toNode(value, type));
                } else {
                    // Descends into an existing object, or replaces a missing or non-object member
                    // with a new empty object.
                    node = parent.get(step) instanceof ObjectNode ? parent.get(step) : parent.putObject(step);
                }
                continue;
            }
            // For "items[2]" this gives index 2 and name "items"; the text between the brackets
            // must parse as an int.
            int index = Integer.parseInt(step.substring(bracket + 1, step.indexOf(']', bracket)));
            String name = step.substring(0, bracket);
            ObjectNode parent = (ObjectNode) node;
            ArrayNode array = parent.get(name) instanceof ArrayNode ? (ArrayNode) parent.get(name) : parent.putArray(name);
            // Pads with nulls so the index exists: an empty array with index 2 becomes [null,
            // null, null] before the set.
            while (array.size() <= index) {
                array.addNull();
            }
            if (last) {
                array.set(index, toNode(value, type));
            } else {
                if (!(array.get(index) instanceof ObjectNode)) {
                    array.set(index, JsonNodeFactory.instance.objectNode());
                }
                node = array.get(index);
            }
        }
    }

    private static JsonNode toNode(String value, ValueType type) {
        JsonNodeFactory f = JsonNodeFactory.instance;
        if (value == null) {
            return f.nullNode();
        }
        if (type == ValueType.BOOLEAN) {
            return f.booleanNode(Boolean.parseBoolean(value.trim()));
        }
        // An ID that reads as a plain decimal becomes a number, so " 42 " gives 42, while "1e5" or
        // "abc" stays text.
        if (type == ValueType.ID && value.trim().matches("-?\\d+(\\.\\d+)?")) {
            return f.numberNode(new BigDecimal(value.trim()));
        }
        return f.textNode(value);
    }

    @Override
    public String toString() {
        // The checked JsonProcessingException is wrapped because toString cannot declare it.
        try {
            return indented ? MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(root) : MAPPER.writeValueAsString(root);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }
}
