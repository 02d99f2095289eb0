/*
 * Acts as a record listener that reads object name, instance id and description from each row.
 * When the id is in the allowed list for that name, it records the name and the description joined
 * by an underscore. Results accumulate across calls in a table keyed by object name, which
 * getCollected returns as the live table.
 */
package RalbeNor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;

/**
 * Collects "name_description" entries per object name for records whose
 * instance id is listed for that object name.
 */
class ObjectCollector implements RecordListener {
    /**
     * Maps each object name to the instance ids whose records are kept, and names absent from it
     * are ignored.
     */
    private final Hashtable<String, ArrayList<String>> allowedIds;
    private final Hashtable<String, HashSet<String>> collected = new Hashtable<>();

    public ObjectCollector(Hashtable<String, ArrayList<String>> allowedIds) {
        this.allowedIds = allowedIds;
    }

    public Hashtable<String, HashSet<String>> getCollected() {
        return collected;
    }

    @Override
    public void onRecord(DataSource source) throws ApiException {
        // Missing columns become empty strings, so an empty name or description skips the row.
        String objectName = StringUtil.valueOrDefault(source.getRow().getValue("F98713_OBNM"), "");
        String objectInstanceId = StringUtil.valueOrDefault(source.getRow().getValue("F98713_INID"), "");
        String objectDescription = StringUtil.valueOrDefault(source.getRow().getValue("F98713_OBND"), "");

        if (!StringUtil.isEmpty(objectName)
                && !StringUtil.isEmpty(objectDescription)) {
            ArrayList<String> allowedIdList = allowedIds
                    .get(objectName);
            if (allowedIdList != null
                    && allowedIdList.contains(objectInstanceId)) {
                HashSet<String> descriptions = collected.get(objectName);
                if (descriptions == null) {
                    descriptions = new HashSet<>();
                    collected.put(objectName,
                            descriptions);
                }
                // Example: name X and description Y give X_Y, and the set drops repeats from
                // duplicate rows.
                descriptions.add(objectName + '_' + objectDescription);
            }
        }
    }
}
