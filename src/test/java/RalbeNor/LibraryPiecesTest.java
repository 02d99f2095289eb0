/*
 * Exercises standalone library classes without a server. It covers cache entry freshness and
 * validators, the round trip of a serialized service message, and a two-field DER codec compared
 * with Bouncy Castle's encoding. It also checks record segment framing, the error codes reported
 * by loop and segment occurrence checks, fixed-length fields and string array conversion, and a
 * log appender that forwards to a java.util.logging logger.
 */
package RalbeNor;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.junit.jupiter.api.Test;

class LibraryPiecesTest
{
	@Test
	void cachedResponseFreshnessAndValidators() throws Exception
	{
		byte[] ok = "ok".getBytes(StandardCharsets.US_ASCII);
		CachedResponse entry = new CachedResponse(ok, null);
		assertTrue(entry.isFresh()); // no expiry token: the 10-hour cap
		// The four trailing arguments are an expiry token, a ttl, and a cache key; a ttl of 0
		// makes the entry stale at once.
		entry.update(ok, null, "Thu, 01 Jan 2099".getBytes(StandardCharsets.US_ASCII), 0, "GET /v2/dataservice");
		assertFalse(entry.isFresh()); // an expiry token with ttl 0
		// With a non-empty token and a ttl of 60, the entry is fresh again.
		entry.update(ok, null, new byte[] { 1 }, 60, "GET /v2/dataservice");
		assertTrue(entry.isFresh());
		assertTrue(entry.matchesKey("GET /v2/dataservice"));
		// A null key never matches.
		assertFalse(entry.matchesKey(null));
		assertFalse(entry.hasPendingValidation());
		// Empty content with a quoted etag leaves the entry stale and waiting for validation.
		entry.updateFull(new byte[0], null, new byte[0], 60, 0, "\"etag\"".getBytes(StandardCharsets.US_ASCII), "k", 200);
		assertFalse(entry.isFresh()); // empty content without a token
		assertTrue(entry.hasPendingValidation());
		assertEquals("6F6B", new CachedResponse(ok, null).getContentHash());
		// The pause makes the new entry's creation time strictly later, so isNewerThan cannot see
		// two equal timestamps.
		Thread.sleep(2);
		assertTrue(new CachedResponse(ok, null).isNewerThan(entry));
	}

	@Test
	void serializedMessageCarriesTheUserIdBack()
	{
		ServiceMessage message = new ServiceMessage();
		message.header.session.userId = "JDE";
		message.body = new byte[] { 1, 2, 3 };
		// The user id set on the session header must survive toBytes and the byte-array
		// constructor.
		byte[] bytes = new SerializedMessage(message).toBytes();

		SerializedMessage back = new SerializedMessage(bytes);
		assertEquals("JDE", back.context.getUserId());
		assertArrayEquals(new byte[] { 1, 2, 3 }, back.message.body);
		// A message with no user id reads back a null one.
		assertNull(new SerializedMessage(new ServiceMessage().serialize()).context.getUserId());
		// Dropping the last byte must raise CodecException rather than yield a partial message.
		assertThrows(CodecException.class, () -> new SerializedMessage(java.util.Arrays.copyOf(bytes, bytes.length - 1)));
	}

	@Test
	void dualFieldCodecIsADerSequence() throws Exception
	{
		// 2^1023 + 159 has 1024 bits, and toByteArray adds a sign byte, giving 129 content octets.
		// That forces the long-form length 0x81 0x81 on the first INTEGER.
		BigInteger modulus = BigInteger.ONE.shiftLeft(1023).add(BigInteger.valueOf(159)); // content > 127 octets
		DualFieldCodec codec = new DualFieldCodec();
		// Tag 0x02 is the DER INTEGER tag.
		codec.firstPart.set(0x02, modulus.toByteArray());
		codec.secondPart.set(0x02, BigInteger.valueOf(65537).toByteArray());
		BinaryWriter writer = new BinaryWriter();
		codec.write(writer);
		byte[] der = writer.toByteArray();
		assertArrayEquals(new DERSequence(new ASN1Integer[] { new ASN1Integer(modulus), new ASN1Integer(65537) }).getEncoded(), der);
		ASN1Sequence seq = (ASN1Sequence)ASN1Primitive.fromByteArray(der);
		assertEquals(modulus, ((ASN1Integer)seq.getObjectAt(0)).getValue());

		DualFieldCodec decoded = new DualFieldCodec();
		// decode returns the number of bytes consumed, here the whole encoding.
		assertEquals(der.length, decoded.decode(der, 0));
		assertTrue(decoded.valid);
		assertEquals(modulus, new BigInteger(decoded.firstPart.getContent()));
		assertEquals(65537, new BigInteger(decoded.secondPart.getContent()).intValue());
		byte[] shortLength = der.clone();
		// The sequence content is 132 bytes for the modulus INTEGER plus 5 for 65537, or 137,
		// written 0x81 0x89. Lowering byte 2 to 136 ends the sequence one byte inside the second
		// INTEGER.
		shortLength[2]--; // the sequence ends before its second part does
		DualFieldCodec bad = new DualFieldCodec();
		bad.decode(shortLength, 0);
		assertFalse(bad.valid);
		// 0x31 is the SET tag; a result of 0 means nothing was consumed.
		assertEquals(0, new DualFieldCodec().decode(new byte[] { 0x31, 0 }, 0)); // a SET, not a SEQUENCE

		RecordSegment segment = new RecordSegment();
		// 0x0C is the UTF8String tag and 0x04 the OCTET STRING tag.
		segment.headerCodec.set(0x0C, "F0101".getBytes(StandardCharsets.UTF_8));
		segment.bodyCodec.set(0x04, new byte[] { 9, 8, 7 });
		SegmentWriter out = new SegmentWriter();
		segment.encode(out);
		byte[] record = out.toByteArray();
		// The encoded record ends with these four bytes; changing the last one below makes decode
		// report it incomplete.
		assertArrayEquals(new byte[] { 0, 0, 0, 0x30 }, java.util.Arrays.copyOfRange(record, record.length - 4, record.length));
		RecordSegment read = new RecordSegment();
		assertEquals(record.length, read.decode(record, 0));
		assertTrue(read.complete);
		assertEquals("F0101", new String(read.headerCodec.getContent(), StandardCharsets.UTF_8));
		record[record.length - 1] = 0x31;
		read.decode(record, 0);
		assertFalse(read.complete);
	}

	@Test
	void segmentNodeReportsX12Codes()
	{
		LoopDefinition loop = new LoopDefinition("2000A");
		loop.setOccurs(1, 2);
		SegmentDefinition hl = new SegmentDefinition("HL");

		ValidationErrors errors = new ValidationErrors();
		// Loop 2000A allows one or two occurrences, so a count of 3 gives code 32 with syntax code
		// 4.
		loop.checkOccurrences(errors, 3, 7, "HL*1**20*1~", 4, 1);
		loop.checkOccurrences(errors, 4, 8, "HL*2**20*1~", 5, 1); // excess is reported once
		// A count of 0 is below the minimum of 1 and gives 33:I7.
		loop.checkOccurrences(errors, 0, 9, "", 6, 1);
		hl.reportMissing(errors, 10, "NM1*85~", 7, 1);
		loop.reportMissing(errors, 11, "", 8, 1);
		List<String> codes = new ArrayList<>();
		for (ValidationErrors.Error e : errors.getErrors()) codes.add(e.code() + ":" + e.syntaxCode());
		assertEquals(List.of("32:4", "33:I7", "30:3", "31:I7"), codes);
		// Index 2 is the missing HL segment, reported as 30:3.
		assertTrue(errors.getErrors().get(2).message().contains("segment  with tag HL is required"));
		assertEquals("2000A[1,2]", loop.toString());
	}

	@Test
	void byteRecordsReadAndWrite()
	{
		FixedLengthField field = new FixedLengthField();
		field.setData("0123456789ABCDEF".getBytes(StandardCharsets.US_ASCII));
		ByteBuffer out = new ByteBuffer();
		field.writeTo(out);
		// The field keeps 12 bytes, so the last four of the 16 set are not written.
		assertEquals("0123456789AB", out.getString());
		StringArrayReader reader = new StringArrayReader();
		reader.setValues((Object)new Object[] { 1, null, "x" });
		// A null element stays null instead of becoming a string, and numbers are turned into
		// text.
		assertArrayEquals(new String[] { "1", null, "x" }, reader.getStringArray());
		reader.setValues(42);
		// A single non-array value becomes a one-element array.
		assertArrayEquals(new String[] { "42" }, reader.getStringArray());
	}

	@Test
	void javaLogAppenderPublishesToItsJulLogger()
	{
		List<LogRecord> records = new ArrayList<>();
		Logger logger = Logger.getLogger("codec.test.jdbc");
		logger.setLevel(Level.ALL);
		// With parent handlers off, records reach only the test handler and not the console.
		logger.setUseParentHandlers(false);
		Handler handler = new Handler()
		{
			public void publish(LogRecord r) { records.add(r); }
			public void flush() { }
			public void close() { }
		};
		logger.addHandler(handler);
		JavaLogAppender appender = (JavaLogAppender)LogAppender.open("JAVASYNCLOG://codec.test.jdbc", 2, "driver");
		appender.setPrefix("[conn 1] ");
		appender.log(1, "connected");
		appender.log(3, "request body"); // above verbosity 2
		appender.log(2, "GET /v2/tokenrequest");
		assertEquals(2, records.size());
		// Verbosity level 1 maps to INFO and level 2 to CONFIG; the level 3 message was dropped.
		assertEquals(Level.INFO, records.get(0).getLevel());
		assertEquals("[conn 1] connected", records.get(0).getMessage());
		assertEquals(Level.CONFIG, records.get(1).getLevel());
		// A plain file path does not give an appender here.
		assertNull(LogAppender.open("C:/logs/driver.log", 2, "driver"));
		// Logger.getLogger returns a shared instance, so the handler is removed to keep it out of
		// later tests.
		logger.removeHandler(handler);
	}
}
