/*
 * Collects written bytes in a growable store and hands them back through read. write and
 * writeChunk append given bytes, and copyMatch appends a copy of bytes already written; each
 * advances writePos and returns false rather than pass limit. readPos trails writePos, and
 * copyMatch may not reach back before markPos.
 */
package RalbeNor;

public class GrowableByteBuffer {

  static int maxTagLength = 5;
  static int copySlack = 10;
  private long readPos, markPos, writePos;
  private long limit;
  ByteBuffer storage;

  public GrowableByteBuffer() {
    storage = new ByteBuffer();
    readPos = 0;
    markPos = writePos = 0;
  }

  /**
   * The limit counts from the current writePos: setLimit(100) at writePos 40 allows writing up to
   * position 140.
   */
  public void setLimit(long limit) {
    this.limit = writePos + limit;
  }

  public int available() { return (int)(writePos - readPos); }

  /**
   * Returns how many bytes were copied, which is fewer than n when fewer are unread.
   */
  public int read(byte[] buf, int offset, int n) {
    int end = (int)(readPos + n);
    if (end > writePos) end = (int)writePos;
    var chunk = storage.slice((int)readPos, end);
    System.arraycopy(chunk, 0, buf, offset, chunk.length);
    readPos += chunk.length;
    return chunk.length;
  }

  public boolean write(byte[] data, int offset, int length) {
    int pos = (int)writePos;
    if (limit - pos < length) return false;
    writeAt(pos, data, offset, length);
    writePos = pos + length;
    return true;
  }

  private static void copyForward(
    byte[] src,
    int srcOff,
    byte[] dst,
    int dstOff,
    int len
  ) {
    for (int i = 0; i < len; i++)
      dst[dstOff + i] = src[srcOff + i];
  }

  private void writeAt(int pos, byte[] data, int offset, int length) {
    for (int i = 0; i < length; i++) {
      var val = data[offset + i];
      var idx = pos + i;
      if (idx >= storage.size())
        storage.write(val);
      else
        storage.array()[idx] = val;
    }
  }

  /// Appends `length` bytes copied from `offset` bytes back in the written
  /// data.
  public boolean copyMatch(int offset, int length) {
    int pos = (int)writePos;
    long remaining = limit - pos;

    assert pos >= markPos;
    // The offset may reach back at most pos - markPos bytes; offset - 1 is compared unsigned, so
    // an offset of 0 is rejected too.
    if (pos - markPos <= (offset - 1 & 0xFFFFFFFFL))
      return false; // offset reaches before the mark

    // Writes 16 bytes in two 8-byte steps but advances writePos only by length, so the surplus is
    // overwritten later; offset >= 8 keeps each read within bytes already written, and remaining
    // >= 16 keeps the surplus inside the limit.
    if (length <= 16 && offset >= 8 && remaining >= 16) {
      var buf = new byte[8];
      copyLong(storage.array(), pos - offset, buf, 0);
      writeAt(pos, buf, 0, buf.length);
      copyLong(storage.array(), pos - offset + 8, buf, 0);
      writeAt(pos + 8, buf, 0, buf.length);
    } else {
      var arr = storage.array();
      var cap = storage.size();
      var extra = pos + length - cap;
      if (extra > 0) {
        storage.append(new byte[extra]);
        arr = storage.array();
      }
      // Both loops copy forward byte by byte, so an overlapping copy repeats a pattern: offset 1
      // and length 4 after 'a' give 'aaaa'.
      if (remaining >= length + copySlack)
        copyForward(arr, pos - offset, arr, pos, length);
      else if (remaining >= length)
        copyBytesLoop(arr, pos - offset, arr, pos, length);
      else // don't fit
        return false;
    }
    writePos = pos + length;
    return true;
  }

  static void copyBytesLoop(
    byte[] src,
    int srcOff,
    byte[] dst,
    int dstOff,
    int len
  ) {
    assert len > 0;
    do
      dst[dstOff++] = src[srcOff++];
    while (--len > 0);
  }

  public boolean writeChunk (byte[] data, int offset, int length, int inputLeft) {
    int pos = (int)writePos;
    long remaining = limit - pos;

    // Copies 16 bytes whatever the length; needing 16 + maxTagLength bytes of input left keeps
    // that read inside data. On false nothing is written and the caller must fall back to write.
    if (length <= 16 && inputLeft >= 16 + maxTagLength && remaining >= 16) {
      var buf = new byte[8];
      copyLong(data, offset, buf, 0);
      writeAt(pos, buf, 0, buf.length);
      copyLong(data, offset + 8, buf, 0);
      writeAt(pos + 8, buf, 0, buf.length);
      writePos = pos + length;
      return true;
    } else
      return false;
  }

  private static void copyLong(
    byte[] src,
    int srcOffset,
    byte[] dst,
    int dstOffset
  ) {
    System.arraycopy(src, srcOffset, dst, dstOffset, 8);
  }
}
