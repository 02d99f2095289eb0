/*
 * Holds a version number and a fingerprint buffer for a builder subclass. writeFields emits the
 * version and then the fingerprint bytes, and readFields restores them in that order. The getters
 * call ensureParsed before reading, while the setters write the fields directly.
 */
package RalbeNor;

/**
 * Issuer fingerprint entry (type 33): a version octet followed by the
 * fingerprint octets.
 */
class VersionedRecord extends ByteStringBuilder {
    private int version;
    private OctetBuffer fingerprintBuffer = new OctetBuffer();

    public VersionedRecord() {
        configure(33, 4, false);
        this.version = 4;
        this.mode = 3;
    }

    public int getVersion() {
        ensureParsed();
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public byte[] getFingerprint() {
        ensureParsed();
        return fingerprintBuffer.getBytes();
    }

    public int getFingerprintLength() {
        ensureParsed();
        return fingerprintBuffer.length();
    }

    public void appendFingerprint(byte[] fingerprint, int length) {
        fingerprintBuffer.assign(fingerprint, length);
    }

    @Override
    protected void writeFields(OctetBuffer buf) throws CodecException {
        // Only the low 8 bits of version are written, so 260 would be stored as 4.
        buf.append((char) (version & 0xff));
        buf.append(fingerprintBuffer.getBytes(), fingerprintBuffer.length());
    }

    @Override
    protected void readFields() throws CodecException {
        this.version = readNumber(1);
        fingerprintBuffer.clear();
        readInto(fingerprintBuffer, -1);
    }

    @Override
    public String toString() {
        // The return value is dropped, and the version and fingerprint lines are appended to text
        // after whatever the base call left there.
        super.toString();
        text.append("\r\n\t\t\tVersion: ");
        text.append(getVersion());
        text.append("\r\n\t\t\tIssuer Fingerprint: ");
        ByteUtils.appendHex(getFingerprint(), getFingerprintLength(), text);
        return text.asString();
    }
}
