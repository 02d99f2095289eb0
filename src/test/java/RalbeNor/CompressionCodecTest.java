package RalbeNor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.CRC32C;
import java.util.zip.Inflater;

import org.junit.jupiter.api.Test;
import org.tukaani.xz.FinishableWrapperOutputStream;
import org.tukaani.xz.LZMA2Options;

class CompressionCodecTest
{
	private static byte[] sample(int textRepeats, int randomBytes)
	{
		byte[] text = "SELECT F0101.ABAN8, F0101.ABALPH FROM F0101 WHERE ABAT1 = 'C';\n".repeat(textRepeats).getBytes(StandardCharsets.US_ASCII);
		byte[] random = new byte[randomBytes];
		new Random(7).nextBytes(random);
		byte[] all = Arrays.copyOf(text, text.length + random.length);
		System.arraycopy(random, 0, all, text.length, random.length);
		return all;
	}

	// One Snappy framing chunk: type, 24-bit length, masked CRC-32C of the data, payload.
	private static void chunk(ByteArrayOutputStream out, int type, byte[] uncompressed, byte[] payload)
	{
		CRC32C crc = new CRC32C();
		crc.update(uncompressed, 0, uncompressed.length);
		long masked = new SnappyFrameInputStream(InputStream.nullInputStream()).maskChecksum(crc.getValue());
		int len = payload.length + 4;
		out.write(type);
		out.write(len);
		out.write(len >> 8);
		out.write(len >> 16);
		for (int i = 0; i < 4; i++) out.write((int)(masked >> (8 * i)));
		out.write(payload, 0, payload.length);
	}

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

	// Raw Snappy block for: 20-byte phrase, 15 copies of 64 and one of 20 at offset 20 (1000 bytes),
	// a 100-byte literal (long-literal tag), then a 1-byte-offset copy (offset 5, length 8, overlapping).
	private static byte[][] snappyBlock()
	{
		byte[] phrase = "The quick brown fox ".getBytes(StandardCharsets.US_ASCII);
		byte[] lit = new byte[100];
		for (int i = 0; i < lit.length; i++) lit[i] = (byte)('a' + i % 26 + (i / 26));
		ByteArrayOutputStream block = new ByteArrayOutputStream();
		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		block.writeBytes(bytes(0xD4, 0x08)); // varint 1108
		block.write((20 - 1) << 2);
		block.writeBytes(phrase);
		for (int i = 0; i < 16; i++)
			block.writeBytes(bytes(((i < 15 ? 64 : 20) - 1) << 2 | 2, 20, 0));
		for (int i = 0; i < 50; i++) expected.writeBytes(phrase);
		block.writeBytes(bytes(60 << 2, 99));
		block.writeBytes(lit);
		expected.writeBytes(lit);
		block.writeBytes(bytes((8 - 4) << 2 | 1, 5));
		byte[] soFar = expected.toByteArray();
		for (int i = 0; i < 8; i++) expected.write(i < 5 ? soFar[soFar.length - 5 + i] : soFar[soFar.length - 5 + i - 5]);
		return new byte[][] { block.toByteArray(), expected.toByteArray() };
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		return in.readAllBytes();
	}

	@Test
	void snappyFramesDecodeWithPaddingAndSkippableChunks() throws IOException
	{
		byte[][] block = snappyBlock();
		byte[] stored = "stored chunk text".getBytes(StandardCharsets.US_ASCII);
		ByteArrayOutputStream framed = new ByteArrayOutputStream();
		framed.writeBytes(SnappyFrameInputStream.STREAM_IDENTIFIER);
		chunk(framed, 0x00, block[1], block[0]);
		framed.writeBytes(bytes(0xFE, 3, 0, 0, 0, 0, 0)); // padding
		framed.writeBytes(bytes(0x80, 2, 0, 0, 9, 9)); // skippable
		chunk(framed, 0x01, stored, stored);
		byte[] data = framed.toByteArray();

		// readAllBytes ends only because read returns -1 at the end of the source.
		assertArrayEquals(concat(block[1], stored), readAll(new SnappyFrameInputStream(new ByteArrayInputStream(data))));

		byte[] badCrc = data.clone();
		badCrc[SnappyFrameInputStream.STREAM_IDENTIFIER.length + 4] ^= 1;
		CodecException e = assertThrows(CodecException.class, () -> readAll(new SnappyFrameInputStream(new ByteArrayInputStream(badCrc))));
		assertEquals("CRC failed.", e.getMessage());
		byte[] reserved = data.clone();
		reserved[SnappyFrameInputStream.STREAM_IDENTIFIER.length] = 0x02;
		assertThrows(CodecException.class, () -> readAll(new SnappyFrameInputStream(new ByteArrayInputStream(reserved))));
		// A copy with offset 0 is corrupt, not a copy of nothing.
		// (The checksum is that of the bytes such a copy would give, so only the copy check fails.)
		byte[] zeroOffset = bytes(0x05, 0, 'x', 0x01, 0);
		ByteArrayOutputStream corrupt = new ByteArrayOutputStream();
		chunk(corrupt, 0x00, bytes('x', 0, 0, 0, 0), zeroOffset);
		assertThrows(CodecException.class, () -> readAll(new SnappyFrameInputStream(new ByteArrayInputStream(corrupt.toByteArray()))));
	}

	@Test
	void rawLzma2FromTheXzLibraryDecodes() throws IOException
	{
		byte[] input = sample(4000, 100_000); // compressed and stored chunks
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		LZMA2Options options = new LZMA2Options(6);
		options.setDictSize(1 << 20);
		try (var out = options.getOutputStream(new FinishableWrapperOutputStream(raw)))
		{
			out.write(input);
		}
		byte[] data = raw.toByteArray();
		assertArrayEquals(input, readAll(new DecompressingInputStream(new ByteArrayInputStream(data), 1 << 20)));

		byte[] badControl = data.clone();
		badControl[0] = 0x03;
		DecompressingInputStream in = new DecompressingInputStream(new ByteArrayInputStream(badControl), 1 << 20);
		IOException first = assertThrows(CorruptedDataException.class, () -> in.read(new byte[10]));
		assertSame(first, assertThrows(CorruptedDataException.class, () -> in.read(new byte[10])));
		byte[] badRange = data.clone();
		badRange[6] = 1; // first byte of the range coder must be 0
		assertThrows(CorruptedDataException.class, () -> readAll(new DecompressingInputStream(new ByteArrayInputStream(badRange), 1 << 20)));
	}

	@Test
	void deflateBlocksInflateToTheInput() throws Exception
	{
		// Over 16384 symbols gives several blocks; "abc" is a literal-only block with an empty
		// distance tree; an empty input is one block holding only end-of-block.
		for (byte[] input : new byte[][] { sample(3000, 50_000), "abc".getBytes(StandardCharsets.US_ASCII), new byte[0] })
		{
			byte[] compressed = DeflateEncoder.deflate(input);
			Inflater inflater = new Inflater(true);
			inflater.setInput(compressed);
			byte[] out = new byte[input.length + 1];
			int n = 0;
			while (!inflater.finished() && n < out.length)
			{
				int k = inflater.inflate(out, n, out.length - n);
				if (k == 0 && inflater.needsInput()) break;
				n += k;
			}
			assertTrue(inflater.finished());
			assertArrayEquals(input, Arrays.copyOf(out, n));
		}
		assertTrue(DeflateEncoder.deflate(sample(3000, 0)).length < 4000);
	}
}
