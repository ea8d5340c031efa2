package mellator.asn1;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** An input stream that ends after a number of bytes.
 *
 * <p>Asn1Value sets and resets the limit while it decodes the content of a value.
 */
public class LimitedInputStream extends FilterInputStream
{
	/** The number of bytes that may still be read; negative means no limit.
	 */
	public int limit;

	/** Create a new limited stream.
	 *
	 * @param in		The stream to read from.
	 * @param limit		The number of bytes that may be read; negative means no limit.
	 */
	public LimitedInputStream(InputStream in, int limit)
	{
		super(in);
		this.limit = limit;
	}

	/** Read a byte.
	 *
	 * @return			The byte read, or -1 at the end of the stream or the limit.
	 */
	public int read() throws IOException
	{
		// Zero means the limit is used up: report the end without reading the underlying stream.
		if (limit == 0) return -1;
		int b = in.read();
		// Count only a byte actually read, and only under a limit; a negative limit never changes.
		if (b >= 0 && limit > 0) limit--;
		return b;
	}

	/** Read bytes into an array.
	 *
	 * @param b			The array to read into.
	 * @param off		The first index to fill.
	 * @param len		The maximum number of bytes to read.
	 * @return			The number of bytes read, or -1 at the end of the stream or the limit.
	 */
	public int read(byte[] b, int off, int len) throws IOException
	{
		if (limit == 0) return -1;
		// Never ask for bytes past the limit: limit 3 and len 10 reads at most 3.
		if (limit > 0 && len > limit) len = limit;
		int n = in.read(b, off, len);
		// n can be -1 or 0, so the limit drops only by bytes really read.
		if (n > 0 && limit > 0) limit -= n;
		return n;
	}
}
