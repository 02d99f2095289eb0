package RalbeNor;

import java.util.ArrayList;
import java.util.List;

/**
 * An OpenPGP signature subpacket (RFC 4880 5.2.3.1): type, critical flag and body. Subclasses read
 * their fields from the body on first use (ensureParsed) and write them back in writeFields.
 */
class ByteStringBuilder
{
	protected int type;
	protected boolean critical;
	protected int mode;
	/** Printout buffer that toString fills and subclasses extend. */
	protected OctetBuffer text = new OctetBuffer();
	private final OctetBuffer body = new OctetBuffer();
	private int cursor;
	private boolean parsed = true;

	protected void configure(int type, int mode, boolean critical)
	{
		this.type = type;
		this.mode = mode;
		this.critical = critical;
	}

	public int getType()
	{
		return type;
	}

	/** The raw body. */
	public byte[] getBytes()
	{
		return body.getBytes();
	}

	public int getLength()
	{
		return body.length();
	}

	/** Sets the raw body; the fields are read from it on first use. */
	public void setBody(byte[] data, int len)
	{
		body.assign(data, len);
		parsed = false;
	}

	protected void ensureParsed()
	{
		if (parsed) return;
		parsed = true;
		cursor = 0;
		readFields();
	}

	/** Reads a big-endian number of the given octet count from the body. */
	protected int readNumber(int octets)
	{
		byte[] data = need(octets);
		int value = 0;
		for (int i = 0; i < octets; i++) value = value << 8 | data[cursor + i] & 0xff;
		cursor += octets;
		return value;
	}

	/** Appends len body octets to dst; -1 means the rest of the body. */
	protected void readInto(OctetBuffer dst, int len)
	{
		if (len < 0) len = body.length() - cursor;
		dst.append(need(len), cursor, len);
		cursor += len;
	}

	protected void writeFields(OctetBuffer buf) throws CodecException
	{
		buf.append(body.getBytes(), body.length());
	}

	protected void readFields() throws CodecException
	{
	}

	/** Writes the subpacket: length of type plus body, type octet (0x80 when critical), body. */
	public void encode(OctetBuffer out) throws CodecException
	{
		ensureParsed();
		OctetBuffer fields = new OctetBuffer();
		writeFields(fields);
		RangeCoderBase.encodeLength(out, fields.length() + 1, false);
		out.append((char)(type | (critical ? 0x80 : 0)));
		out.append(fields.getBytes(), fields.length());
	}

	/** Splits a subpacket area into subpackets, typed by their subpacket type where one is known. */
	public static List<ByteStringBuilder> parse(byte[] area, int len) throws CodecException
	{
		List<ByteStringBuilder> list = new ArrayList<>();
		int pos = 0;
		while (pos < len)
		{
			int first = area[pos++] & 0xff;
			int size = first;
			if (first >= 255)
			{
				if (pos + 4 > len) throw new CodecException(105, ByteUtils.errorMessage(105));
				size = (area[pos] & 0xff) << 24 | (area[pos + 1] & 0xff) << 16 | (area[pos + 2] & 0xff) << 8 | area[pos + 3] & 0xff;
				pos += 4;
			}
			else if (first >= 192)
			{
				if (pos >= len) throw new CodecException(105, ByteUtils.errorMessage(105));
				size = ((first - 192) << 8) + (area[pos++] & 0xff) + 192;
			}
			if (size < 1 || size > len - pos) throw new CodecException(105, ByteUtils.errorMessage(105));
			int typeOctet = area[pos] & 0xff;
			ByteStringBuilder sub = create(typeOctet & 0x7f);
			sub.critical = (typeOctet & 0x80) != 0;
			byte[] data = new byte[size - 1];
			System.arraycopy(area, pos + 1, data, 0, size - 1);
			sub.setBody(data, size - 1);
			list.add(sub);
			pos += size;
		}
		return list;
	}

	private static ByteStringBuilder create(int type)
	{
		switch (type)
		{
			case 16: return new DefaultLayout();
			case 21: return new ByteDumpBuffer();
			case 23: return new ConfigNode();
			case 33: return new VersionedRecord();
			default:
				ByteStringBuilder sub = new ByteStringBuilder();
				sub.type = type;
				return sub;
		}
	}

	@Override
	public String toString()
	{
		text.clear();
		text.append("Subpacket ");
		text.append(type);
		if (critical) text.append(" (critical)");
		return text.asString();
	}

	/** The live body array, once octets more octets are known to follow the cursor. */
	private byte[] need(int octets)
	{
		if (octets < 0 || cursor + octets > body.length()) throw new CodecException(105, ByteUtils.errorMessage(105));
		return body.array();
	}
}
