package mellator.asn1;

/** Superclass of all ASN-1 exceptions.
 */
public class Asn1Exception extends Exception
{
	/** Create a new exception.
	 */
	public Asn1Exception()
	{
		// Checked exception, so callers must catch or declare it.
		super();
	}

	/** Create a new exception with a message.
	 * @param msg		The exception message.
	 */
	public Asn1Exception(String msg)
	{
		// msg becomes the detail text that getMessage() returns.
		super(msg);
	}
}
