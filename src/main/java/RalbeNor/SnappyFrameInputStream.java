/*
 * Decodes a Snappy framed stream into an internal byte buffer that read drains. Each call to
 * decodeChunk consumes exactly one chunk: a type byte, a three-byte length and a body. Data chunks
 * are checked against a masked CRC-32C before their bytes are appended. Identifier and skippable
 * chunks are read and dropped. Reserved types, bad lengths, checksum mismatches and a short source
 * raise CodecException. Closing the source is optional, chosen at construction.
 */
package RalbeNor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32C;

/**
 * Reads Snappy framed data chunk by chunk, buffering the decoded bytes.
 */
public class SnappyFrameInputStream extends InputStream {
	
    public static final byte[] STREAM_IDENTIFIER = {(byte) 0xff, 0x06, 0x00, 0x00, 's', 'N', 'a', 'P', 'p', 'Y'};

    /** Largest uncompressed payload a single chunk may carry in the Snappy framing format. */
    private static final int MAX_UNCOMPRESSED_CHUNK = 65536;

    private InputStream source;
    /**
     * Holds decoded bytes not yet returned, and read copies from its start and discards what it
     * hands out.
     */
    private ByteBuffer buffer;
    private boolean closeUnderlying;

    public SnappyFrameInputStream(InputStream source) {
        this(source, true);
    }

    public SnappyFrameInputStream(InputStream source, boolean closeUnderlying) {
        this.source = source;
        this.closeUnderlying = closeUnderlying;
        this.buffer = new ByteBuffer();
    }

    @Override
    public int read() {
        // Only the array form of read is supported, so single-byte reads throw.
        throw new CodecException("not implemented read()");
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int size = len;
        // Decodes more chunks without blocking while the source reports available bytes and the
        // buffer holds fewer than len.
        while (buffer.size() < size && source.available() > 0) {
            decodeChunk();
        }
        // Nothing buffered: waits for the next chunk with data, and returns -1 at the end of the
        // source.
        while (size > 0 && buffer.size() == 0) {
            if (!decodeChunk()) return -1;
        }

        byte[] internalArray=buffer.array();
        // When fewer bytes are buffered than requested, all of them are returned.
        if (size >= buffer.size()) {
            int readBytes = buffer.size();
            System.arraycopy(internalArray, 0, b, off, readBytes);
            // Every buffered byte was handed out, so the buffer is emptied rather than shifted.
            buffer.reset();
            return readBytes;
        } else {
            System.arraycopy(internalArray, 0, b, off, size);
            // Example: with 10 bytes buffered and len 4, this copies 4 and discards them, leaving
            // 6 for the next call.
            buffer.discard(size);
            return size;
        }
    }

    @Override
    public void close() {
        // The source is closed only when the flag is set, and an IOException from it is rethrown
        // wrapped in CodecException.
        if (closeUnderlying) {
            try {
                source.close();
            } catch (IOException e) {
                throw new CodecException(e);
            }
        }
    }

    private boolean decodeChunk() throws IOException {
        int type = source.read();
        if (type < 0) return false;

        byte[] chunkLength = new byte[3];
        readFully(chunkLength);

        // Three-byte little-endian length, so bytes 0x10, 0x00, 0x00 give 16; for data chunks it
        // includes the four checksum bytes.
        int dataSize = (chunkLength[0] & 0xFF) | (chunkLength[1] & 0xFF) << 8 | (chunkLength[2] & 0xFF) << 16;
        // Identifier chunks are skipped by length, so repeated identifiers mid-stream are
        // accepted. A skipped body is read whole, so a chunk cut short fails like any other.
        if (type == 0xff) {
            readFully(new byte[dataSize]);
        } else if (type == 0) {
            byte[] crcBytes = new byte[4];
            readFully(crcBytes);
            // The first four body bytes form a little-endian masked CRC-32C of the uncompressed
            // data.
            long checksum = ((long) crcBytes[0] & 0xFFL) | ((long) crcBytes[1] & 0xFFL) << 8
                    | ((long) crcBytes[2] & 0xFFL) << 16 | ((long) crcBytes[3] & 0xFFL) << 24;

            // This check keeps the compressed array size non-negative, and a length of exactly 4
            // leaves it empty.
            if (dataSize < crcBytes.length) {
                throw new CodecException("Snappy format error, invalid chunk length");
            }
            byte[] compressed = new byte[dataSize - crcBytes.length];
            readFully(compressed);

            // read decompressed size from compressed data.
            ByteArrayInputStream bis = new ByteArrayInputStream(compressed);
            BlockDecompressor decompressor = new BlockDecompressor(bis);
            decompressor.readHeader();
            // The length is read as unsigned 32-bit and capped before allocation, so a corrupt
            // header cannot request a huge array.
            long uncompressedLength = decompressor.getUncompressedLength() & 0xFFFFFFFFL;
            if (uncompressedLength > MAX_UNCOMPRESSED_CHUNK) {
                throw new CodecException("Snappy format error, invalid uncompressed length");
            }
            byte[] uncompressed = new byte[(int) uncompressedLength];

            // decompress
            int l = decompressor.read(uncompressed);

            // check CRC
            CRC32C crc = new CRC32C();
            // Only the l bytes actually decompressed are checksummed and appended.
            crc.update(uncompressed, 0, l);
            if (maskChecksum(crc.getValue()) != checksum) {
                throw new CodecException("CRC failed.");
            }

            // append decompressed array
            buffer.append(uncompressed, 0, l);

        } else if (type == 0x01) {
            byte[] crcBytes = new byte[4];
            readFully(crcBytes);
            long checksum = ((long) crcBytes[0] & 0xFFL) | ((long) crcBytes[1] & 0xFFL) << 8
                    | ((long) crcBytes[2] & 0xFFL) << 16 | ((long) crcBytes[3] & 0xFFL) << 24;

            // For uncompressed chunks the body after the checksum is the data itself, so the same
            // cap applies to dataSize minus 4.
            if (dataSize < crcBytes.length || dataSize - crcBytes.length > MAX_UNCOMPRESSED_CHUNK) {
                throw new CodecException("Snappy format error, invalid chunk length");
            }
            byte[] uncompressed = new byte[dataSize - crcBytes.length];
            readFully(uncompressed);

            // check CRC
            CRC32C crc = new CRC32C();
            crc.update(uncompressed, 0, uncompressed.length);
            if (maskChecksum(crc.getValue()) != checksum) {
                throw new CodecException("CRC failed.");
            }

            // append uncompressed array
            buffer.append(uncompressed);
        } else if (type >= 0x80 && type <= 0xfe) {
            // Skippable chunk (0xfe is padding)
            readFully(new byte[dataSize]);
        } else if (type >= 0x02 && type <= 0x7f) {
            // Each other type is handled by one of the branches above, so this branch covers only
            // the reserved range that cannot be skipped.
            throw new CodecException("Snappy format error, unskippable block");
        }
        // True means a chunk was consumed, even one that added no bytes, so callers loop again.
        return true;
    }

    public long maskChecksum(long crc) {
        crc = crc & 0xFFFFFFFFL;
        // Rotates the 32-bit CRC right by 15 bits and adds a fixed constant modulo 2^32, and the
        // final mask removes the high bits left by the left shift.
        return ((crc >> 15 | crc << 17 & -1L) + 0xa282ead8L) & 0xFFFFFFFFL;
    }

    private void readFully(byte[] output) throws IOException {
        int offset = 0;
        int len = output.length;
        while (len > 0) {
            int ret = source.read(output, offset, len);
            // A read returning 0 or -1 before the array is full ends in a CodecException.
            if (ret <= 0) {
                throw new CodecException("stream end");
            }
            offset += ret;
            len -= ret;
        }
    }
    
}
