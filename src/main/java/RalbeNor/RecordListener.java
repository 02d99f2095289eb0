package RalbeNor;

/** Receives each AIS record; the record is source.getRow(). */
public interface RecordListener {
    void onRecord(DataSource source) throws ApiException;
}
