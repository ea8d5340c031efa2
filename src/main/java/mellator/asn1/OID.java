package mellator.asn1;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.StringTokenizer;
import java.util.Vector;

/** Object identifier.
 *
 * <p>An ASN-1 Object Identifier is encoded and decoded by Asn1Value.
 * The access methods "index" are used for "translating" them into an SNMP index.
 */
public class OID {
	public int numbers[];

	/** Create an OID from an array of integers.
	 *
	 */
	public OID(int[] array)
	{
		// The array is kept, not copied, so later changes to it change this OID.
		numbers = array;
	}

	private void set(Vector internal)
	{
		numbers = new int[internal.size()];
		for (int i=0;i<internal.size();i++) numbers[i] = ((Integer)internal.elementAt(i)).intValue();
	}

	/** Create an OID from a vector of integers as objects.
	 *
	 */
	public OID(Vector internal)
	{
		set(internal);
	}

	/** Create an OID from a string.
	 *
	 * <p>The string will be split at separators in it (dot, dash, colon...)
	 * and converted into an array of integers; non-numeric parts are skipped.
	 *
	 */
	public OID(String s)
	{
		Vector internal = new Vector();
		// Tokens that are not integers are dropped, e.g. "1.3.x.6" gives 1.3.6. A string with no
		// numbers gives an empty OID.
		StringTokenizer st = new StringTokenizer(s," .-,:/;");

		while (st.hasMoreTokens()) {
			try {
				String token = st.nextToken();
				internal.addElement(new Integer(token));
			} catch (NumberFormatException e) {
			}
		}
		set(internal);
	}

	/** Construct a new OID of two indices.
	 *
	 * @param i1
	 * @param i2	The two indices of the OID.
	 */
	public OID(int i1, int i2)
	{
		int[] i = { i1, i2 };
		numbers = i;
	}


	/** Get an OID translated for SNMP indexing.
	 *
	 * <p>This method creates a new OID, using the original numbers in this
	 * OID with one additional number appended.
	 *
	 */
	public OID index(int x)
	{
		int[] nn = new int[numbers.length+1];
		for (int i=0; i<numbers.length; i++) nn[i] = numbers[i];
		nn[numbers.length] = x;
		return new OID(nn);
	}

	/** Get an OID translated for SNMP indexing.
	 *
	 * <p>This method creates a new OID, using the original numbers in this
	 * OID with the length of the string and the values of the string's characters
	 * appended.
	 *
	 */
	public OID index(String s)
	{
		int[] nn = new int[numbers.length+1+s.length()];
		for (int i=0; i<numbers.length; i++) nn[i] = numbers[i];
		nn[numbers.length] = s.length();
		// Each char adds its UTF-16 code unit after the length. Example: 1.3 with "ab" gives
		// 1.3.2.97.98.
		for (int i=0; i<s.length(); i++) nn[numbers.length+1+i] = s.charAt(i);
		return new OID(nn);
	}

	/** Get an OID translated for SNMP indexing.
	 *
	 * <p>This method creates a new OID, using the original numbers in this
	 * OID with the length and the numbers of the other OID appended.
	 *
	 */
	public OID index(OID x)
	{
		int[] nn = new int[numbers.length+1+x.numbers.length];
		for (int i=0; i<numbers.length; i++) nn[i] = numbers[i];
		// The length prefix separates the appended OID, e.g. 1.3 with 4.5 gives 1.3.2.4.5.
		nn[numbers.length] = x.numbers.length;
		for (int i=0; i<x.numbers.length; i++) nn[numbers.length+1+i] = x.numbers[i];
		return new OID(nn);
	}

	/** Get an OID translated for SNMP indexing.
	 *
	 * <p>This method creates a new OID, using the original numbers in this
	 * OID with the bytes of the IP address appended.
	 *
	 */
	public OID index(InetAddress x)
	{
		byte[] b = x.getAddress();
		int[] a = new int[b.length];
		for (int i=0; i<b.length; i++) {
			// Address bytes are signed, and adding 256 maps them to 0..255. There is no length
			// prefix, so IPv4 appends exactly four numbers.
			a[i] = b[i];
			if (a[i]<0) a[i] += 256;
		}
		return append(a);
	}

	public OID append(int[] a)
	{
		int[] x = new int[numbers.length+a.length];
		for (int i=0;i<numbers.length;i++) x[i] = numbers[i];
		for (int i=0;i<a.length;i++) x[numbers.length + i] = a[i];
		return new OID(x);
	}

	public static final OID zero = new OID(0,0);

	public int[] getIntArray() {
		// Returns the internal array itself, so changes to it alter this OID.
		return numbers;
	}

	public String toString() {
		StringBuffer b = new StringBuffer();
		// An empty OID prints as a single dot.
		if (numbers.length>0) {
			b.append(String.valueOf(numbers[0]));
			for (int i=1;i<numbers.length;i++) {
				b.append(".");
				b.append(String.valueOf(numbers[i]));
			}
			return b.toString();
		} else
			return ".";
	}

	public void print(PrintWriter w) throws IOException
	{
		w.print(toString());
	}
}
