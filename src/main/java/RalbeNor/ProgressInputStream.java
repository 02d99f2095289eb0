/*
 * Configures a text stream component whose source can be set as text or as an InputStream; either
 * change closes the current reader. It also holds a content type and an output name, exposes two
 * extra properties by name, and sends written bytes through the inherited buffered writer.
 */
package RalbeNor;

import java.io.InputStream;

public class ProgressInputStream extends TextStreamBase implements ChunkWriter
{
	public ProgressInputStream(Object eventSink, Object source)
	{
		super(source);
		// Kept only if the object is an EventSink; any other object leaves eventSink unchanged.
		if (eventSink instanceof EventSink) this.eventSink = (EventSink)eventSink;
	}

	public void setChunkSize(int chunkSize)
	{
		this.chunkSize = chunkSize;
	}

	@Override
	protected String handleProperty(StreamProperty property) throws CodecException
	{
		// A get returns the current value as text, and a set stores it and returns an empty
		// string; names not matched here go to the superclass.
		if (property.is("writetoprogressevent"))
		{
			if (property.isGet()) return "" + isWriteToProgressEvent();
			setWriteToProgressEvent(property.getValue());
			return "";
		}
		else if (property.is("MergeExtractedData"))
		{
			if (property.isGet()) return "" + this.mergeExtractedData;
			this.mergeExtractedData = property.getBoolean();
			return "";
		}
		return super.handleProperty(property);
	}

	public void setContentType(String contentType) throws CodecException
	{
		// Refused with error 125 while state is 2.
		if (state == 2) raise(125, "Component is busy.");
		this.contentType = normalize(contentType);
	}

	@Override
	public void setSourceText(String sourceText) throws CodecException
	{
		super.setSourceText(sourceText);
		// Close any open reader.
		closeReader();
	}

	@Override
	public void setInputStream(InputStream stream)
	{
		inputStream = stream;
		closeReader();
	}

	public void setOutputName(String outputName) throws CodecException
	{
		this.outputName = normalize(outputName);
		// Adds the separator unless the name is empty or already ends in a slash or backslash, so
		// "out/" is kept as it is.
		if (!outputName.equals("") && !endsWithSeparator(outputName)) this.outputName += separator;
	}

	@Override
	protected void closeReader()
	{
		if (reader != null)
			try
			{
				reader.close();
			}
			catch (Exception e)
			{
				throw new CodecException(e);
			}
			finally
			{
				// Cleared in finally, so the reader is dropped even when close fails and its error
				// is rethrown as a CodecException.
				reader = null;
			}
	}

	@Override
	public void writeBytes(byte[] bytes, int offset, int length)
	{
		writeBuffered(bytes, offset, length, writeBuffer, writeCount);
	}

	private boolean endsWithSeparator(String name)
	{
		if (name.length() == 0) return false;
		char ch = name.charAt(name.length() - 1);
		return ch == '/' || ch == '\\';
	}

	private int mode = 0;
	private boolean closed = false;
	private boolean mergeExtractedData = false;
	private String contentType = "";
	private String outputName = "";
	private InputStream source = null;
	private InputReader reader = null;
	private byte[] defaultBuffer = TextStreamBase.DEFAULT_BUFFER;
}
