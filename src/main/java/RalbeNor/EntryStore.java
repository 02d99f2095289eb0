/*
 * Interface for listing, reading, checking, resolving and closing named entries of a store.
 */
package RalbeNor;

import java.util.List;

public interface EntryStore {

    List<String> listEntries() throws Exception;

    String describe();

    String readEntry(String entryName, boolean optional) throws Exception;

    boolean exists(String entryName);

    String resolve(String base, String entryName);

    void close();

}
