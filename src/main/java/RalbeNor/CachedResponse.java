/*
 * Holds a cached body and its metadata with a creation time, and updateFull replaces every field
 * at once and stamps a new creation time. Freshness depends on whether an expiry token is set:
 * with one, the stored ttl in seconds decides, and without one a non-empty body stays fresh for a
 * fixed window. Age adds an external offset to the elapsed milliseconds, and key matching needs a
 * non-null request key.
 */
package RalbeNor;

/**
 * A cached entry with a time-to-live and validation data.
 */
public class CachedResponse {
    private byte[] content;
    private byte[] metadata;
    private long createdAt;
    private String key;
    private long ttlSeconds = 0;
    private long ageOffset = 0;
    /**
     * Validator and expiry token start as empty arrays, so the length checks below work until a
     * caller passes null through updateFull.
     */
    private byte[] validator = Constants.EMPTY_BYTES;
    private byte[] expiryToken = Constants.EMPTY_BYTES;
    private int statusCode = 0;
    
    public CachedResponse(byte[] content, byte[] metadata) {
        this.content = content;
        this.metadata = metadata;
        this.createdAt = System.currentTimeMillis();
    }
    
    public void update(byte[] content, byte[] metadata, byte[] expiryMarker, long ttl, String key) {
        // Resets age offset and status code to 0 and the validator to empty, so
        // hasPendingValidation returns false afterwards.
        updateFull(content, metadata, expiryMarker, ttl, 0, Constants.EMPTY_BYTES, key, 0);
    }
    
    public void updateFull(byte[] content, byte[] metadata, byte[] expiryMarker, long ttl, long ageOffset, byte[] validator, String key, int statusCode) {
        this.content = content;
        this.metadata = metadata;
        this.createdAt = System.currentTimeMillis();
        this.key = key;
        this.ttlSeconds = ttl;
        this.ageOffset = ageOffset;
        this.validator = validator;
        this.expiryToken = expiryMarker;
        this.statusCode = statusCode;
    }
    
    public byte[] getContent() { return content; }
    public byte[] getMetadata() { return metadata; }
    public boolean hasPendingValidation() { return ageOffset > 0 || validator.length > 0; }
    public byte[] getExpiryToken() { return expiryToken; }
    public byte[] getValidator() { return validator; }
    
    /**
     * Example: created 5000 ms ago with ageOffset 2000 gives 7000, so the offset is added in the
     * same unit as the millisecond difference.
     */
    public long getAge() { return System.currentTimeMillis() - createdAt + ageOffset; }
    public int getStatusCode() { return statusCode; }
    
    public void setKey(String key) { this.key = key; }
    
    public boolean matchesKey(String requestKey) {
        return requestKey != null && requestKey.equals(key);
    }
    
    public String getContentHash() {
        return toHex(content);
    }
    
    /**
     * Determines if this response is still fresh based on TTL.
     */
    public boolean isFresh() {
        if (expiryToken.length > 0) {
            // ttl is in seconds, so ttl 60 keeps the entry fresh until 60000 ms after the last
            // update.
            return System.currentTimeMillis() < createdAt + ttlSeconds * 1000;
        }
        // Without an expiry token, a null or empty body is never fresh.
        if (content == null || content.length == 0) {
            return false;
        }
        // Limit cache: 10 hours max freshness
        return System.currentTimeMillis() < createdAt + 36000000;
    }
    
    /**
     * Compares creation time with another cached response.
     */
    public boolean isNewerThan(CachedResponse other) {
        // Any response counts as newer than null, and equal creation times give false.
        if (other == null) return true;
        return this.createdAt > other.createdAt;
    }
    
    /**
     * Converts byte array to hex string.
     */
    public static String toHex(byte[] data) {
        return ByteUtils.toHex(data);
    }
    
    /**
     * Compares this content with another byte array.
     */
    public boolean contentEquals(byte[] other) {
        if (other.length != content.length) return false;
        for (int i = 0; i < other.length; i++) {
            if (other[i] != content[i]) return false;
        }
        return true;
    }
}
