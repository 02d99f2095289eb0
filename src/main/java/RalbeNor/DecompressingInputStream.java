package RalbeNor;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.tukaani.xz.CorruptedInputException;
import org.tukaani.xz.XZIOException;

/**
 * Decompresses raw LZMA2 data.
 */
public class DecompressingInputStream extends InputStream {

	/**
	 * Input stream to read compressed data from.
	 */
	private DataInputStream input;

	/**
	 * Dictionary holding the decoded data.
	 */
	private final DictionaryWindow window;
	/**
	 * Buffer for the compressed data of the current chunk.
	 */
	private final RangeDecoderBuffer rangeDecoder = new RangeDecoderBuffer(
			1 << 16);
	/**
	 * LZMA decoder reading from {@link #rangeDecoder}.
	 */
	private LzmaDecoder decoder;
	/**
	 * The decompressed bytes left in the current chunk.
	 */
	private int remaining = 0;
	/**
	 * Whether the current chunk is LZMA-compressed.
	 */
	private boolean chunkCompressed;

	// Flags
	/**
	 * Value is true if end-of-stream has been reached.
	 */
	private boolean endOfStream = false;
	/**
	 * The first I/O error, rethrown on later calls.
	 */
	private IOException ioError = null;
	/**
	 * Whether the next chunk must reset the dictionary.
	 */
	private boolean expectReset = true;
	/**
	 * Whether the next compressed chunk must carry new properties.
	 */
	private boolean needProperties = true;

	/**
	 * Checks the dictionary size and rounds it up to a multiple of 16.
	 */
	private static int roundDictionarySize(int requestedDictionarySize) {
		// Limits keep the +15 below from overflowing. Example: 5000 becomes 5015 & 0xfffffff0 =
		// 5008.
		if (requestedDictionarySize < 0x1000
				|| requestedDictionarySize > 0x7ffffff0) {
			throw new IllegalArgumentException(
					"Unsupported dictionary size " + requestedDictionarySize);
		}

		// Round dictionary size upward to a multiple of 16.
		return requestedDictionarySize + 15 & 0xfffffff0;
	}

	/**
	 * @param in
	 *            is the {@link InputStream} to read from
	 * @param dictionarySize
	 *            is the dictionary size to use. Values under 2^12 (4 KiB) are
	 *            not supported and throw an {@link IllegalArgumentException}.
	 */
	public DecompressingInputStream(InputStream in, int dictionarySize) {
		this(in, dictionarySize, null);
	}

	/**
	 * @param in
	 *            is the {@link InputStream} to read from
	 * @param dictionarySize
	 *            is the dictionary size to use. Values under 2^12 (4 KiB) are
	 *            not supported and throw an {@link IllegalArgumentException}.
	 * @param presetDictionary
	 *            if non-null then it is preloaded into the dictionary
	 */
	public DecompressingInputStream(InputStream in, int dictionarySize,
			byte presetDictionary[]) {
		if (in == null) {
			throw new NullPointerException();
		}

		input = new DataInputStream(in);

		window = new DictionaryWindow(roundDictionarySize(dictionarySize),
				presetDictionary);

		// With a preset dictionary, the first chunk need not reset it.
		if (presetDictionary != null && presetDictionary.length > 0) {
			// A non-empty preset dictionary lets the first chunk skip the dictionary reset.
			expectReset = false;
		}
	}

	/**
	 * Read a single byte of decompressed data from the stream.
	 */
	@Override
	public int read() throws IOException {
		byte buf[] = new byte[1];

		return (read(buf, 0, 1) == -1) ? -1
				: buf[0] & 0xff;
	}

	/**
	 * Read array of bytes from the stream.
	 */
	@Override
	public int read(byte buf[], int off, int len) throws IOException {
		// Verify inputs.
		if (off < 0 || len < 0 || off + len < 0 || off + len > buf.length) {
			// The off + len < 0 test catches int overflow.
			throw new IndexOutOfBoundsException();
		}

		// Bail if length is zero.
		if (len == 0) {
			// A zero-length read returns 0 before the closed, error and end checks.
			return 0;
		}

		if (input == null) {
			throw new XZIOException("Stream closed");
		}

		// Forbid operations on failed streams.
		if (ioError != null) {
			// Once a read fails, every later read rethrows the same exception.
			throw ioError;
		}

		if (endOfStream) {
			return -1;
		}

		try {
			int outCount = 0;

			while (len > 0) {
				// Start the next chunk when the current one is used up.
				if (remaining == 0) {
					readChunkHeader();

					if (endOfStream) {
						return (outCount == 0) ? -1
								: outCount;
					}
				}

				final int bytesAvail = Math.min(remaining, len);

				// If uncompressed, then just copy.
				if (!chunkCompressed) {
					window.copyUncompressed(input, bytesAvail);
				} else {
					window.setLimit(bytesAvail);

					decoder.decode();
				}

				// Copy decoded bytes from the dictionary.
				final int bytesCopied = window.flush(buf, off);

				off += bytesCopied;
				len -= bytesCopied;
				outCount += bytesCopied;
				remaining -= bytesCopied;

				// Detect malformed or corrupt data.
				if (remaining == 0 && (!rangeDecoder.isFinished() || window.hasPending())) {
					throw new CorruptedInputException();
				}
			}

			return outCount;
		} catch (final IOException ex) {
			// Records the error before rethrowing so the stream stays failed.
			ioError = ex;
			throw ioError;
		}
	}

	/**
	 * Reads the header of the next chunk.
	 */
	private void readChunkHeader() throws IOException {
		// Control byte 0 ends the stream, 1 and 2 mark uncompressed chunks, 3 to 0x7f are invalid,
		// and 0x80 and above are compressed.
		final int controlByte = input.readUnsignedByte();

		// Check for the end of the stream.
		if (controlByte == 0) {
			endOfStream = true;

			return;
		}

		// Dictionary reset.
		if (controlByte >= 0xe0 || controlByte == 1) {

			// Control 1 or 0xe0 and above resets the dictionary and also requires new properties.
			// Until the first such reset, any other chunk is corrupt.
			needProperties = true;

			expectReset = false;

			window.reset();
		} else if (expectReset) {
			throw new CorruptedInputException();
		}

		// Example: 0x85 with a short of 0xffff gives (5 << 16) + 65536 = 393216 bytes; the maximum
		// is 2 MiB.
		if (controlByte >= 0x80) {

			chunkCompressed = true;

			// Uncompressed size: 5 bits from the control byte plus 16 bits.
			remaining = (controlByte & 0x1f) << 16;

			remaining += input.readUnsignedShort() + 1;

			// Read compressed size.
			final int inCompressedSize = input.readUnsignedShort() + 1;

			// 0xc0 and above carry a properties byte. Below that, properties must already have
			// been read.
			if (controlByte >= 0xc0) {
				needProperties = false;

				readProperties();
			} else {
				if (needProperties) {
					throw new CorruptedInputException();
				}

				// State reset without new properties.
				if (controlByte >= 0xa0) {
					// 0xa0 to 0xbf resets the decoder state while keeping the current properties.
					decoder.reset();
				}
			}

			// The compressed size is at most 65536, which is the capacity of rangeDecoder.
			rangeDecoder.prepareInput(input, inCompressedSize);
		} else if (controlByte > 2) {
			throw new CorruptedInputException();
		} else {
			chunkCompressed = false;

			remaining = input.readUnsignedShort() + 1;
		}
	}

	/**
	 * Reads the properties byte and creates a new LZMA decoder.
	 */
	private void readProperties() throws IOException {
		// 0xe0 (224) is the largest byte whose split stays within range.
		final int props = input.readUnsignedByte();
		if (props > 0xe0) {
			throw new CorruptedInputException();
		}

		// Split the properties byte.
		final int pb = props / (9 * 5);
		// Example: 93 gives pb 2, tail 3, lp 0, lc 3.
		final int tail = props - pb * 9 * 5;
		final int lp = tail / 9;
		final int lc = tail - lp * 9;

		// Detect corrupted properties.
		if (lp + lc > 4) {
			// The LZMA2 limit: lp plus lc must not exceed 4.
			throw new CorruptedInputException();
		}

		decoder = new LzmaDecoder(window, rangeDecoder, lc, lp, pb);
	}

	/**
	 * Returns the number of bytes left in the current chunk.
	 */
	@Override
	public int available() throws IOException {
		if (input == null) {
			throw new XZIOException("Stream closed");
		}

		if (ioError != null) {
			throw ioError;
		}

		// Only the rest of the current chunk; 0 between chunks, even when more data follows.
		return remaining;
	}

	/**
	 * Close the stream and the underlying input stream.
	 */
	@Override
	public void close() throws IOException {
		try {
			if (input != null) {
				input.close();
			}
		} finally {
			// Cleared even if close fails, so later reads throw "Stream closed" and a second close
			// does nothing.
			input = null;
		}
	}

}
