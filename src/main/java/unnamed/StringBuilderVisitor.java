package unnamed;

import java.io.OutputStream;

public final class StringBuilderVisitor
		implements ContactMatcher
{
	
	final StringBuilder		buffer;
	
	final OutputStream		stream;
	
	public StringBuilderVisitor(StringBuilder buffer, OutputStream stream)
	{
		this.buffer = buffer;
		this.stream = stream;
	}
	
	@Override
	public boolean accept(VCardEntry entry, int index, int total)
	{
		try
		{
			buffer.append(entry.toVCardString());
			// flush to the stream once 100 KB have been collected
			if (buffer.length() >= 100 * 1024)
			{
				stream.write(buffer.toString().getBytes(ProtocolUtils.charsetName));
				stream.flush();
				// Emptying the buffer after the write keeps entries from being written twice.
				// Anything under 100 KB stays in the buffer for the caller.
				buffer.delete(0, buffer.length());
			}
		}
		catch (Exception e)
		{}
		
		// Always returns true, so the visit carries on even after a failed write.
		return true;
	}
}
