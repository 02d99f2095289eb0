package RalbeNor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A service message: a header carrying the session (user id) and a body. serialize writes a
 * version octet, the user id (flagged, so null survives) and the length-prefixed body;
 * deserialize reads the same layout and throws CodecException on anything else.
 */
class ServiceMessage
{
	private static final int VERSION = 1;

	static class Session
	{
		public String userId;
	}

	static class Header
	{
		public Session session = new Session();
	}

	public Header header = new Header();
	public byte[] body = Constants.EMPTY_BYTES;

	public byte[] serialize()
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeByte(VERSION);
			String userId = header.session.userId;
			out.writeBoolean(userId != null);
			if (userId != null) out.writeUTF(userId);
			out.writeInt(body.length);
			out.write(body);
			return bytes.toByteArray();
		}
		catch (IOException e)
		{
			throw new CodecException(e);
		}
	}

	public void deserialize(byte[] buffer)
	{
		try
		{
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(buffer));
			if (in.readUnsignedByte() != VERSION) throw new CodecException("Unknown message version.");
			header = new Header();
			header.session.userId = in.readBoolean() ? in.readUTF() : null;
			int length = in.readInt();
			if (length < 0 || length > in.available()) throw new CodecException(105, ByteUtils.errorMessage(105));
			body = in.readNBytes(length);
		}
		catch (IOException e)
		{
			throw new CodecException(105, ByteUtils.errorMessage(105));
		}
	}
}
