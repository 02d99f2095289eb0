/*
 * Checks OpenPGP packet framing and signature subpackets. PacketStream writes literal data packets
 * in the new header format with partial body lengths and in the old format with an indeterminate
 * length, and reads them back. Subpacket classes are encoded into one area, parsed back, and
 * encoded again to the same bytes. When gpg is installed, its packet listing and output confirm
 * the bytes; otherwise the assumptions skip those steps.
 */
package RalbeNor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OpenPgpPacketTest
{
	/**
	 * A literal data body starts with the format byte 'b' (binary), a zero filename length and a
	 * four-byte zero timestamp.
	 */
	private static final byte[] LITERAL_PREFIX = { 'b', 0, 0, 0, 0, 0 };

	private static byte[] writeLiteral(byte[] body, boolean newFormat)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PacketStream packet = PacketStream.writer(11, newFormat, out);
		packet.setData(LITERAL_PREFIX, LITERAL_PREFIX.length);
		// Writes come in 70,000-byte pieces that do not line up with the 2^17-byte partial chunks,
		// so the writer has to buffer across calls.
		for (int off = 0; off < body.length; off += 70_000)
			packet.writeBytes(Arrays.copyOfRange(body, off, Math.min(body.length, off + 70_000)), Math.min(70_000, body.length - off));
		packet.finish(true);
		return out.toByteArray();
	}

	private static byte[] readBody(byte[] packetBytes)
	{
		PacketStream packet = PacketStream.reader(new ByteArrayInputStream(packetBytes));
		assertEquals(11, packet.getPacketTag());
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[50_000];
		// Reading stops once readBytes returns 0 or less.
		for (int n; (n = packet.readBytes(buf, buf.length)) > 0; ) body.write(buf, 0, n);
		return body.toByteArray();
	}

	private static String run(Path dir, String... args) throws Exception
	{
		String[] cmd = new String[args.length + 3];
		cmd[0] = "gpg";
		cmd[1] = "--homedir";
		// A temporary home directory keeps gpg away from any existing keyrings.
		cmd[2] = dir.toString();
		System.arraycopy(args, 0, cmd, 3, args.length);
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// stderr is merged into stdout and read fully before waitFor, so a full pipe cannot block
		// the process; ISO-8859-1 maps every byte to a char.
		String out = new String(p.getInputStream().readAllBytes(), "ISO-8859-1");
		p.waitFor();
		return out;
	}

	@Test
	void literalPacketsRoundTripInBothHeaderFormats(@TempDir Path dir) throws Exception
	{
		byte[] body = new byte[300_000];
		// A fixed seed makes the 300,000 bytes the same on every run.
		new Random(3).nextBytes(body);
		byte[] prefixed = new byte[LITERAL_PREFIX.length + body.length];
		System.arraycopy(LITERAL_PREFIX, 0, prefixed, 0, LITERAL_PREFIX.length);
		System.arraycopy(body, 0, prefixed, LITERAL_PREFIX.length, body.length);

		byte[] partial = writeLiteral(body, true);
		// 0xCB is 0xC0 plus tag 11, the new-format header byte.
		assertEquals(0xCB, partial[0] & 0xff);
		// In a partial length byte, 0xF1 minus 0xE0 is 17, giving a chunk of 2^17 = 131072 bytes.
		assertEquals(0xF1, partial[1] & 0xff); // partial length 2^17
		assertArrayEquals(prefixed, readBody(partial));
		byte[] indeterminate = writeLiteral(body, false);
		// 0xAF is 0x80 plus 11 shifted left by 2 plus length type 3, which is the old-format
		// indeterminate length.
		assertEquals(0xAF, indeterminate[0] & 0xff);
		assertArrayEquals(prefixed, readBody(indeterminate));

		// A stream cut after a partial chunk fails when the next length header is missing.
		CodecException e = assertThrows(CodecException.class, () -> readBody(Arrays.copyOf(partial, 2 + 131072)));
		assertEquals(105, e.getCode());

		boolean gpg = Files.isExecutable(Path.of("/usr/bin/gpg"));
		Assumptions.assumeTrue(gpg, "gpg not installed");
		Path file = dir.resolve("lit.pgp");
		Files.write(file, partial);
		String listing = run(dir, "--list-packets", file.toString());
		assertTrue(listing.contains("tag=11") && listing.contains("partial"), listing);
		Path out = dir.resolve("out.bin");
		// Decrypting an unencrypted literal packet writes its body without the literal prefix.
		run(dir, "--batch", "--yes", "-o", out.toString(), "--decrypt", file.toString());
		assertArrayEquals(body, Files.readAllBytes(out));
	}

	@Test
	void signatureSubpacketsWriteAndParse(@TempDir Path dir) throws Exception
	{
		byte[] fingerprint = new byte[20];
		for (int i = 0; i < 20; i++) fingerprint[i] = (byte)(0xA0 + i);
		VersionedRecord issuerFpr = new VersionedRecord();
		issuerFpr.setVersion(4);
		// A version 4 issuer fingerprint holds 20 bytes.
		issuerFpr.appendFingerprint(fingerprint, 20);
		ByteDumpBuffer hashes = new ByteDumpBuffer();
		hashes.setBody(new byte[] { 10, 9, 8 }, 3);
		ConfigNode keyServer = new ConfigNode();
		keyServer.setBody(new byte[] { (byte)0x80 }, 1);
		DefaultLayout issuer = new DefaultLayout();
		issuer.setBody(Arrays.copyOf(fingerprint, 8), 8);

		OctetBuffer area = new OctetBuffer();
		for (ByteStringBuilder sub : List.of(issuerFpr, hashes, keyServer, issuer)) sub.encode(area);
		byte[] bytes = area.getBytes();
		// RFC 4880 subpacket: length (type + body), type, body.
		assertArrayEquals(new byte[] { 22, 33, 4, (byte)0xA0 }, Arrays.copyOf(bytes, 4));
		// Starting at offset 23, after the 1-byte length and 22-byte first subpacket, come type 21
		// with length 4, type 23 with length 2 and type 16 with length 9.
		assertArrayEquals(new byte[] { 4, 21, 10, 9, 8, 2, 23, (byte)0x80, 9, 16 }, Arrays.copyOfRange(bytes, 23, 33));

		List<ByteStringBuilder> parsed = ByteStringBuilder.parse(bytes, bytes.length);
		assertEquals(4, parsed.size());
		VersionedRecord fpr = (VersionedRecord)parsed.get(0);
		assertEquals(4, fpr.getVersion());
		assertArrayEquals(fingerprint, fpr.getFingerprint());
		// The fingerprint is printed as upper-case hex after CRLF and tab indentation.
		assertTrue(fpr.toString().endsWith("Version: 4\r\n\t\t\tIssuer Fingerprint: A0A1A2A3A4A5A6A7A8A9AAABACADAEAFB0B1B2B3"), fpr.toString());
		assertEquals("Subpacket 21, 0A, 09, 08", parsed.get(1).toString());
		assertInstanceOf(ConfigNode.class, parsed.get(2));
		assertArrayEquals(Arrays.copyOf(fingerprint, 8), parsed.get(3).getBytes());

		// Re-encoding what was parsed gives the same bytes.
		OctetBuffer again = new OctetBuffer();
		for (ByteStringBuilder sub : parsed) sub.encode(again);
		assertArrayEquals(bytes, again.getBytes());

		// With only 10 bytes the first subpacket's length of 22 overruns the area, which gives the
		// same code 105 as a truncated packet stream.
		CodecException e = assertThrows(CodecException.class, () -> ByteStringBuilder.parse(bytes, 10));
		assertEquals(105, e.getCode());
		VersionedRecord empty = new VersionedRecord();
		empty.setBody(new byte[0], 0);
		// An empty body has no version byte to read.
		assertThrows(CodecException.class, empty::getVersion);

		// gpg reads the area as the hashed subpackets of a version 4 signature packet.
		Assumptions.assumeTrue(Files.isExecutable(Path.of("/usr/bin/gpg")), "gpg not installed");
		ByteArrayOutputStream sig = new ByteArrayOutputStream();
		// A version 4 signature header uses signature type 0, public key algorithm 1, hash
		// algorithm 8 and a two-byte hashed area length; the single low byte holds the 41-byte
		// area.
		sig.writeBytes(new byte[] { 4, 0, 1, 8, 0, (byte)bytes.length });
		sig.writeBytes(bytes);
		// An empty unhashed area, two bytes of hash prefix, and a one-bit MPI that gpg can list.
		sig.writeBytes(new byte[] { 0, 0, 0x12, 0x34, 0, 1, 1 });
		ByteArrayOutputStream packet = new ByteArrayOutputStream();
		// Tag 2 is the signature packet.
		PacketStream writer = PacketStream.writer(2, true, packet);
		writer.writeBytes(sig.toByteArray(), sig.size());
		writer.finish(true);
		Path file = dir.resolve("sig.pgp");
		Files.write(file, packet.toByteArray());
		String listing = run(dir, "--list-packets", file.toString());
		for (String shown : List.of("subpkt 33 len 21 (issuer fpr v4 A0A1A2A3A4A5A6A7A8A9AAABACADAEAFB0B1B2B3)",
			"subpkt 21 len 3 (pref-hash-algos: 10 9 8)", "subpkt 23 len 1 (keyserver preferences: 80)", "subpkt 16 len 8 (issuer key ID A0A1A2A3A4A5A6A7)"))
			assertTrue(listing.contains("hashed " + shown), listing);
	}
}
