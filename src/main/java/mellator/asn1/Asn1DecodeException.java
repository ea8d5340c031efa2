package mellator.asn1;

/** Exception while decoding a value.
 */
public class Asn1DecodeException extends Asn1Exception
{
	/** Create a new exception.
	 */
	public Asn1DecodeException()
	{
		// The message stays null; the message form gives callers more to report.
		super();
	}

	/** Create a new exception with a message.
	 * @param msg		The exception message.
	 */
	public Asn1DecodeException(String msg)
	{
		// msg becomes the detail text that getMessage() returns.
		super(msg);
	}
}
