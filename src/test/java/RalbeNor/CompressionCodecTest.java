/*
 * Checks the three codecs against encoders or decoders from outside the code under test. Snappy
 * framed streams from the snappy library are read by SnappyFrameInputStream, raw LZMA2 from the xz
 * library is read by DecompressingInputStream, and DeflateEncoder output is read by the JDK's
 * Inflater. Each test also damages the encoded bytes in one chosen place and checks the error that
 * results.
 */
package RalbeNor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.Inflater;

import org.iq80.snappy.SnappyFramedOutputStream;
import org.junit.jupiter.api.Test;
import org.tukaani.xz.CorruptedInputException;
import org.tukaani.xz.FinishableWrapperOutputStream;
import org.tukaani.xz.LZMA2Options;

class CompressionCodecTest
{
	/**
	 * Text that compresses well is followed by random bytes that do not, so encoders emit both
	 * compressed and stored chunks. Seed 7 makes the random bytes the same on every run.
	 */
	private static byte[] sample(int textRepeats, int randomBytes)
	{
		byte[] text = "SELECT F0101.ABAN8, F0101.ABALPH FROM F0101 WHERE ABAT1 = 'C';\n".repeat(textRepeats).getBytes(StandardCharsets.US_ASCII);
		byte[] random = new byte[randomBytes];
		new Random(7).nextBytes(random);
		byte[] all = Arrays.copyOf(text, text.length + random.length);
		System.arraycopy(random, 0, all, text.length, random.length);
		return all;
	}

	/**
	 * Casts each int to a byte, so byte tables can be written as 0xFE rather than (byte)0xFE.
	 */
	private static byte[] bytes(int... values)
	{
		byte[] b = new byte[values.length];
		for (int i = 0; i < b.length; i++) b[i] = (byte)values[i];
		return b;
	}

	private static byte[] concat(byte[]... parts)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts) out.write(p, 0, p.length);
		return out.toByteArray();
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		return in.readAllBytes();
	}

	@Test
	void snappyFramesDecodeWithPaddingAndSkippableChunks() throws IOException
	{
		byte[] input = sample(2000, 70_000); // compressed chunks, and stored ones for the random bytes
		ByteArrayOutputStream framed = new ByteArrayOutputStream();
		try (SnappyFramedOutputStream out = new SnappyFramedOutputStream(framed))
		{
			out.write(input);
		}
		byte[] made = framed.toByteArray();
		// first is the length of the stream identifier chunk, and so the offset of the first data
		// chunk.
		int first = SnappyFrameInputStream.STREAM_IDENTIFIER.length;
		// A chunk header is a type byte and a three-byte little-endian length. So 0xFE with 0x20
		// 0x4E 0 is padding of 0x4E20 = 20000 bytes, and 0x80 with length 2 is a skippable chunk
		// carrying the two bytes 9 9.
		assertArrayEquals(SnappyFrameInputStream.STREAM_IDENTIFIER, Arrays.copyOf(made, first));
		// A padding and a skippable chunk after the stream identifier; the padding outgrows a buffered source's buffer.
		byte[] data = concat(Arrays.copyOf(made, first), bytes(0xFE, 0x20, 0x4E, 0), new byte[20000], bytes(0x80, 2, 0, 0, 9, 9),
			Arrays.copyOfRange(made, first, made.length));

		// readAllBytes ends only because read returns -1 at the end of the source.
		assertArrayEquals(input, readAll(new SnappyFrameInputStream(new ByteArrayInputStream(data))));
		assertArrayEquals(input, readAll(new SnappyFrameInputStream(new BufferedInputStream(new ByteArrayInputStream(data)))));
		// This padding declares 100 bytes but only 10 follow its header, so the reader must fail
		// rather than return a short stream.
		byte[] cutPadding = concat(Arrays.copyOf(made, first), bytes(0xFE, 100, 0, 0), new byte[10]);
		CodecException cut = assertThrows(CodecException.class, () -> readAll(new SnappyFrameInputStream(new ByteArrayInputStream(cutPadding))));
		assertEquals("stream end", cut.getMessage());

		byte[] badCrc = made.clone();
		// Byte first+4 comes right after the 4-byte chunk header and is the first byte of the
		// chunk's CRC, so flipping one bit breaks only the checksum.
		badCrc[first + 4] ^= 1;
		CodecException e = assertThrows(CodecException.class, () -> readAll(new SnappyFrameInputStream(new ByteArrayInputStream(badCrc))));
		assertEquals("CRC failed.", e.getMessage());
		byte[] reserved = made.clone();
		// Setting the first data chunk's type to 0x02 puts it in the reserved unskippable range
		// 0x02-0x7F, which must be rejected rather than skipped.
		reserved[first] = 0x02;
		assertThrows(CodecException.class, () -> readAll(new SnappyFrameInputStream(new ByteArrayInputStream(reserved))));
		// A copy with offset 0 is corrupt, not a copy of nothing (it fails before the checksum is read).
		byte[] zeroOffset = bytes(0x00, 9, 0, 0, 0, 0, 0, 0, 0x05, 0, 'x', 0x01, 0);
		// Chunk type 0x00 is compressed with length 9: four zero CRC bytes, then a block declaring
		// 5 output bytes, a one-byte literal x, and copy tag 0x01, which has length 4 and a
		// one-byte offset of 0. The sizes add up, 1 + 4 = 5, so only the offset is wrong.
		e = assertThrows(CodecException.class, () -> readAll(new SnappyFrameInputStream(new ByteArrayInputStream(zeroOffset))));
		assertEquals("Snappy format error, corrupt block", e.getMessage());
	}

	@Test
	void rawLzma2FromTheXzLibraryDecodes() throws IOException
	{
		byte[] input = sample(4000, 100_000); // compressed and stored chunks
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		LZMA2Options options = new LZMA2Options(6);
		// The encoder's 1 MiB dictionary equals the size handed to DecompressingInputStream below.
		options.setDictSize(1 << 20);
		try (var out = options.getOutputStream(new FinishableWrapperOutputStream(raw)))
		{
			out.write(input);
		}
		byte[] data = raw.toByteArray();
		assertArrayEquals(input, readAll(new DecompressingInputStream(new ByteArrayInputStream(data), 1 << 20)));

		byte[] badControl = data.clone();
		// A first control byte of 0x03 is neither the end marker nor an uncompressed or compressed
		// chunk header.
		badControl[0] = 0x03;
		DecompressingInputStream in = new DecompressingInputStream(new ByteArrayInputStream(badControl), 1 << 20);
		IOException first = assertThrows(CorruptedInputException.class, () -> in.read(new byte[10]));
		// The second read throws the very same exception object, so the stream stays failed after
		// its first error.
		assertSame(first, assertThrows(CorruptedInputException.class, () -> in.read(new byte[10])));
		// Index 6 is the first byte after the first chunk's control byte, its two 2-byte size
		// fields and its properties byte.
		byte[] badRange = data.clone();
		badRange[6] = 1; // first byte of the range coder must be 0
		assertThrows(CorruptedInputException.class, () -> readAll(new DecompressingInputStream(new ByteArrayInputStream(badRange), 1 << 20)));
	}

	@Test
	void deflateBlocksInflateToTheInput() throws Exception
	{
		// Over 16384 symbols gives several blocks; "abc" is a literal-only block with an empty
		// distance tree; an empty input is one block holding only end-of-block.
		for (byte[] input : new byte[][] { sample(3000, 50_000), "abc".getBytes(StandardCharsets.US_ASCII), new byte[0] })
		{
			byte[] compressed = DeflateEncoder.deflate(input);
			// true selects raw deflate with no zlib header or trailer.
			Inflater inflater = new Inflater(true);
			inflater.setInput(compressed);
			// The buffer is one byte longer than the input, so any output beyond the expected
			// length would show up in n.
			byte[] out = new byte[input.length + 1];
			int n = 0;
			while (!inflater.finished() && n < out.length)
			{
				int k = inflater.inflate(out, n, out.length - n);
				// A zero-length inflate that still needs input means the data ran out before the
				// final block ended. Breaking out lets finished() fail the test instead of looping
				// forever.
				if (k == 0 && inflater.needsInput()) break;
				n += k;
			}
			assertTrue(inflater.finished());
			assertArrayEquals(input, Arrays.copyOf(out, n));
		}
		// The sample line is 63 bytes, so 3000 repeats make 189000 bytes. Staying under 4000 bytes
		// shows the encoder really uses back-references.
		assertTrue(DeflateEncoder.deflate(sample(3000, 0)).length < 4000);
	}
}
