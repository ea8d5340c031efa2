package mellator.asn1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Vector;

/** A general ASN-1 value.
 *
 * <p>This class is used to represent an arbitrary ASN-1 value. It can be a sequence,
 * a primitive type, a choice, or an implicitly or explicitly tagged value.
 */
public class Asn1Value
{
	/** Debug encoding of values.
	 */
	private static final boolean debugEncode = false;
	/** Debug decoding of values.
	 */
	private static final boolean debugDecode = false;

	/**
	 * The class of the base type in a tagged value before an implicit or explicit tag.
	 */
	public static final int UNIVERSAL_CLASS    = 0;
	/** The class of an application type in a tagged value.
	 */
	public static final int APPLICATION_CLASS  = 1;
	/** The class of a context type in a tagged value.
	 */
	public static final int CONTEXT_CLASS      = 2;
	/** The class of a private type in a tagged value.
	 */
	public static final int PRIVATE_CLASS      = 3;

	/**
	 * Identifier layout: bits 0-27 hold the tag, bit 28 the constructed flag and bits 29-30 the
	 * class. Ids built by identifier() leave bit 28 clear. Only decoded constructed values carry
	 * it, so a decoded SEQUENCE never equals SEQUENCE_ID.
	 */
	static final int TAG_MASK         = 0x0FFFFFFF;
	static final int constructedShift = 28;
	static final int classShift       = constructedShift+1;
	static final int CONSTRUCTED_MASK = 0x01<<constructedShift;
	static final int CLASS_MASK       = 0x03<<classShift;

	/** Combine a class and integer to a value identifier.
	 *
	 * @param cls		The class. One of (UNIVERSAL|APPLICATION|CONTEXT|PRIVATE)_CLASS.
	 * @param tag		The tag.
	 * @return			The ASN-1 identifier.
	 */
	public static int identifier(int cls, int tag)
	{
		return (cls<<classShift) | (tag & TAG_MASK);
	}

	/** Extract the class from an identifier.
	 *
	 * @param id		The ASN-1 identifier.
	 * @return			The class. One of (UNIVERSAL|APPLICATION|CONTEXT|PRIVATE)_CLASS.
	 */
	public static int identifierClass(int id)
	{
		return (id >> classShift);
	}

	/** Extract the tag from an identifier.
	 *
	 * @param id		The ASN-1 identifier.
	 * @return			The tag.
	 */
	public static int identifierTag(int id)
	{
		return id & TAG_MASK;
	}

	/** Get whether the tag is constructed.
	 *
	 * @param id		The ASN-1 identifier.
	 * @return			<CODE>true</CODE> if the identifier is constructed, <CODE>false</CODE> if not.
	 */
	public static boolean identifierConstructed(int id)
	{
		// Carefully handle not having constructed bit set
		return ((id & CONSTRUCTED_MASK) == 0) ? false : true;
	}

	/** Create a universal class identifier.
	 *
	 * @param tag		The tag.
	 * @return			The identifier.
	 */
	public static final int universalId(int tag)		{ return identifier(Asn1Value.UNIVERSAL_CLASS,  tag); }
	/** Create an application class identifier.
	 *
	 * @param tag		The tag.
	 * @return			The identifier.
	 */
	public static final int applicationId(int tag)		{ return identifier(Asn1Value.APPLICATION_CLASS,tag); }
	/** Create a context class identifier.
	 *
	 * @param tag		The tag.
	 * @return			The identifier.
	 */
	public static final int contextId(int tag)		{ return identifier(Asn1Value.CONTEXT_CLASS,    tag); }
	/** Create a private class identifier.
	 *
	 * @param tag		The tag.
	 * @return			The identifier.
	 */
	public static final int privateId(int tag)		{ return identifier(Asn1Value.PRIVATE_CLASS,    tag); }

	/** Identifier of a universal zero.
	 */
	public static final int ZERO_ID		=universalId(  0);
	/** Identifier of a universal <CODE>BOOLEAN</CODE> value.
	 */
	public static final int BOOLEAN_ID	=universalId(  1);
	/** Identifier of a universal <CODE>INTEGER</CODE> value.
	 */
	public static final int INTEGER_ID	=universalId(  2);
	/** Identifier of a universal <CODE>BIT STRING</CODE> value.
	 */
	public static final int BIT_STRING_ID	=universalId(  3);
	/** Identifier of a universal <CODE>OCTET STRING</CODE> value.
	 */
	public static final int OCTET_STRING_ID=universalId(  4);
	/** Identifier of a universal <CODE>NULL</CODE> value.
	 */
	public static final int NULL_ID		=universalId(  5);
	/** Identifier of a universal <CODE>OBJECT IDENTIFIER</CODE> value.
	 */
	public static final int OBJECT_IDENTIFIER_ID=universalId(6);//                          OBJECT IDENTIFIER,
	/** Identifier of a universal <CODE>ObjectDescriptor</CODE> value.
	 */
	public static final int OBJECT_DESCRIPTOR_ID=universalId(7);//                          ObjectDescriptor,
	/** Identifier of a universal <CODE>EXTERNAL</CODE> value.
	 */
	public static final int EXTERNAL_ID    = universalId(8);//                          EXTERNAL,
	/** Identifier of a universal <CODE>REAL</CODE> value.
	 */
	public static final int REAL_ID        = universalId(9);//                          REAL,
	/** Identifier of a universal <CODE>ENUMERATED</CODE> value.
	 */
	public static final int ENUMERATED_ID  = universalId(10);//                         ENUMERATED,
	/** Identifier of a universal <CODE>SEQUENCE</CODE> value.
	 */
	public static final int SEQUENCE_ID    = universalId(0x10);//                       SEQUENCE,
	/** Identifier of a universal <CODE>SEQUENCE OF</CODE> value.
	 */
	public static final int SEQUENCE_OF_ID = SEQUENCE_ID;
	/** Identifier of a universal <CODE>SET</CODE> value.
	 */
	public static final int SET_ID       = universalId(0x11);//                       SET,
	/** Identifier of a universal <CODE>SET OF</CODE> value.
	 */
	public static final int SET_OF_ID    = SET_ID;
	/** Identifier of a universal <CODE>NumericString</CODE> value.
	 */
	public static final int NUMERIC_STRING_ID      = universalId(0x12);//                NumericString,
	/** Identifier of a universal <CODE>PrintableString</CODE> value.
	 */
	public static final int PRINTABLE_STRING_ID    = universalId(0x13);//                PrintableString,
	/** Identifier of a universal <CODE>TeletexString</CODE> value.
	 */
	public static final int TELETEX_STRING_ID      = universalId(0x14);//                TeletexString,
	/** Identifier of a universal <CODE>T61String</CODE> value.
	 */
	public static final int T61_STRING_ID          = TELETEX_STRING_ID;//                T61String,
	/** Identifier of a universal <CODE>VideotexString</CODE> value.
	 */
	public static final int VIDEOTEX_STRING_ID     = universalId(0x15);//                VideotexString,
	/** Identifier of a universal <CODE>IA5String</CODE> value.
	 */
	public static final int IA5_STRING_ID          = universalId(0x16);//                IA5String,
	/** Identifier of a universal <CODE>UTCTime</CODE> value.
	 */
	public static final int UTC_TIME_ID            = universalId(0x17);//                UTCTime,
	/** Identifier of a universal <CODE>GeneralizedTime</CODE> value.
	 */
	public static final int GENERALIZED_TIME_ID    = universalId(0x18);//                GeneralizedTime,
	/** Identifier of a universal <CODE>GraphicString</CODE> value.
	 */
	public static final int GRAPHIC_STRING_ID      = universalId(0x19);//                GraphicString,
	/** Identifier of a universal <CODE>VisibleString</CODE> value.
	 */
	public static final int VISIBLE_STRING_ID      = universalId(0x1A);//                VisibleString,
	/** Identifier of a universal <CODE>ISO646String</CODE> value.
	 */
	public static final int ISO646_STRING_ID       = VISIBLE_STRING_ID;//                ISO646String,
	/** Identifier of a universal <CODE>GeneralString</CODE> value.
	 */
	public static final int GENERAL_STRING_ID      = universalId(0x1B);//                GeneralString,

	public int identifier;
	public Object content;

	/** Whether constructed values are encoded with a definite length
	 * (<EM>true</EM>, the default) or an indefinite length (<EM>false</EM>).
	 */
	public static boolean forceDefinite = true;

	/** Create a new Asn1Value, specifying the content of the value.
	 *
	 * @param id		The identifier.
	 * @param value		The content value (may be an Integer, String, Vector, etc.)
	 */
	public Asn1Value(int id, Object value)
	{
		identifier = id;
		content    = value;
	}

	/** Create a new Asn1Value containing an <CODE>INTEGER</CODE>.
	 *
	 * @param value	The integer value.
	 */
	public Asn1Value(int value)
	{
		identifier = INTEGER_ID;
		content    = new Integer(value);
	}

	/** Create a new Asn1Value containing an <CODE>INTEGER</CODE>.
	 *
	 * @param value		The integer value.
	 */
	public Asn1Value(long value)
	{
		identifier = INTEGER_ID;
		content    = new Long(value);
	}

	/** Create a new Asn1Value containing an <CODE>OCTET STRING</CODE>.
	 *
	 * @param s			A string containing text. This will be converted
	 *					into octets using the default character set encoding.
	 */
	public Asn1Value(String s)
	{
		identifier = OCTET_STRING_ID;
		// Text becomes bytes through the default charset, the same one getString uses.
		content    = s.getBytes();
	}

	/** Create a new Asn1Value containing an <CODE>OCTET STRING</CODE>.
	 *
	 * @param b			A byte array containing the binary value. This array
	 *					is <EM>not</EM> cloned.
	 */
	public Asn1Value(byte[] b)
	{
		identifier = OCTET_STRING_ID;
		content    = b;
	}

	/** Create a new Asn1Value containing an <CODE>OBJECT IDENTIFIER</CODE>.
	 *
	 * @param o			The OID.
	 */
	public Asn1Value(OID o)
	{
		identifier = OBJECT_IDENTIFIER_ID;
		content    = o;
	}

	/** Create a new Asn1Value containing a <CODE>SEQUENCE OF</CODE> value.
	 *
	 * @param v			A Vector of Asn1Value elements. This array is <EM>not</EM> cloned.
	 */
	public Asn1Value(Vector v)
	{
		identifier = SEQUENCE_OF_ID;
		content    = v;
	}

	/** Create a new Asn1Value containing a <CODE>SEQUENCE</CODE> value.
	 *
	 * @param a			An array of Asn1Value elements. This array is <EM>not</EM> cloned.
	 */
	public Asn1Value(Asn1Value[] a)
	{
		identifier = SEQUENCE_ID;
		content    = a;
	}

	/** Create a new Asn1Value containing a <CODE>BOOLEAN</CODE> value.
	 *
	 * @param b			The boolean value.
	 */
	public Asn1Value(boolean b)
	{
		identifier = BOOLEAN_ID;
		content    = new Integer(b ? 1 : 0);
	}

	/** A universal <CODE>NULL</CODE> value.
	 */
	public static final Asn1Value Null = new Asn1Value(NULL_ID, null);
	/** A universal <CODE>BOOLEAN TRUE</CODE> value.
	 */
	public static final Asn1Value True = new Asn1Value(BOOLEAN_ID, new Integer(1));
	/** A universal <CODE>BOOLEAN FALSE</CODE> value.
	 */
	public static final Asn1Value False = new Asn1Value(BOOLEAN_ID, new Integer(0));
	/** A universal <CODE>SEQUENCE</CODE> with no content.
	 */
	public static final Asn1Value EmptySequence = new Asn1Value(new Asn1Value[0]);
	/** A universal empty <CODE>SET</CODE> value.
	 */
	public static final Asn1Value EmptySet      = new Asn1Value(SET_ID, new Asn1Value[0]);
	/** A universal empty <CODE>String</CODE> value.
	 */
	public static final Asn1Value EmptyString      = new Asn1Value("");

	/** Create an explicit value around an existing one (<CODE>[x] EXPLICIT n</CODE>).
	 *
	 * <p>This sets an explicit context tag around the existing value.
	 *
	 * @param  tag		The identifier of the new context tag.
	 * @param  val		The value to wrap.
	 * @return			A new value.
	 */
	public Asn1Value explicit(int tag, Asn1Value val)
	{
		// tag is used as the whole identifier, so pass e.g. contextId(n). val sits in a
		// one-element array, so it encodes as constructed. Neither explicit nor implicit reads
		// this instance.
		Asn1Value[] arr = { val };
		return new Asn1Value(tag,arr);
	}

	/** Create an implicit value with a new identifier (<CODE>[x] IMPLICIT n</CODE>).
	 *
	 * @param  tag		The identifier of the new context tag.
	 * @param  val		The value whose content is used.
	 * @return			The same value, but with  a new identifier.
	 */
	public Asn1Value implicit(int tag, Asn1Value val)
	{
		// The content object is shared with val, not copied.
		return new Asn1Value(tag, val.content);
	}

	/** Get the identifier of the value.
	 *
	 * @return			The identifier of the value.
	 */
	int getIdentifier() {
		return identifier;
	}

	/** Get the content of this value.
	 *
	 * @return			An object containing the content of the ASN-1 value.
	 */
	Object getContent() {
		return content;
	}

	/** Get the integer contained in this value.
	 *
	 * @return			The integer value contained. If the value doesn't
	*  					contain an integer, a <CODE>ClassCastException</CODE>
	 *					will be thrown.
	 */
	public int getInt() {
		// The narrowing cast keeps only the low 32 bits of a larger Long.
		return (int)getLong();
	}

	/** Get the long contained in this value.
	 *
	 * @return			The long value contained. If the value doesn't
	*  					contain a long, a <CODE>ClassCastException</CODE>
	 *					will be thrown.
	 */
	public long getLong() {
		// Decoded integers are Long, while values built from int or boolean are Integer.
		if (content instanceof Long)
			return ((Long)content).longValue();
		else
			return ((Integer)content).intValue();
	}

	/** Get the string (<CODE>OCTET STRING</CODE>) contained in this value.
	 *
	 * @return			The string value contained. If the value doesn't
	 *					contain a string, a <CODE>ClassCastException</CODE>
	 *					will be thrown.
	 */
	public String getString() {
		// Byte content becomes text through the default charset.
		if (content instanceof byte[])
			return new String((byte[])content);
		return (String)content;
	}

	/** Get the bytes (<CODE>OCTET STRING</CODE>) contained in this value.
	 *
	 * @return			The byte value contained. If the value doesn't
	 *					contain bytes, a <CODE>ClassCastException</CODE>
	 *					will be thrown.
	 */
	public byte[] getBytes() {
		return (byte[])content;
	}

	/** Get the vector (<CODE>SEQUENCE OF</CODE>) contained in this value.
	 *
	 * @return			The vector contained. If the value doesn't
	 *					contain a vector, a <CODE>ClassCastException</CODE>
	 *					will be thrown.
	 */
	public Vector getVector() {
		return (Vector)content;
	}

	/** Get the array (<CODE>SEQUENCE</CODE>) contained in this value.
	 *
	 * @return			The array contained. If the value doesn't
	 *					contain an array, a <CODE>ClassCastException</CODE>
	 *					will be thrown.
	 */
	public Asn1Value[] getArray() {
		return (Asn1Value[])content;
	}

	/** Print the value for debugging purposes.
	 */
	public void print(PrintWriter pw) throws IOException {
		int cls = identifierClass(identifier);
		int tag = identifierTag(identifier);
		switch(cls) {
		case UNIVERSAL_CLASS :
			switch(tag) {
			case 0x02      :pw.print("[Integer32]    "); break;
			case 0x04      :pw.print("[Octet-string] "); break;
			case 0x05      :pw.print("[Null]         "); break;
			case 0x06      :pw.print("[OID]          "); break;
			default        :pw.print("[UNIVERSAL "+tag+"] "); break;
			}
			break;
		case APPLICATION_CLASS :
			switch(tag) {
			case 0         :pw.print("[IP address]   "); break;
			case 1         :pw.print("[Counter32]    "); break;
			case 2         :pw.print("[Gauge32]      "); break;
			case 3         :pw.print("[Time-ticks]   "); break;
			case 4         :pw.print("[Opaque]       "); break;
			case 6         :pw.print("[Counter64]    "); break;
			default        :pw.print("[APPLICATION "+tag+"] "); break;
			}
			break;
		case CONTEXT_CLASS     : pw.print("[CONTEXT "+tag+"] "); break;
		case PRIVATE_CLASS     : pw.print("[PRIVATE "+tag+"] "); break;
		default                : pw.print("[CLASS "+cls+"/"+tag+"] "); break;
		}

		if (content == null) {
			pw.print("NULL");
			return;
		}
		if (content instanceof Integer) {
			pw.print(((Integer)content).intValue());
			return;
		}
		if (content instanceof Long) {
			pw.print(((Long)content).longValue());
			return;
		}
		if (content instanceof String) {
			pw.print("\""+content+"\"");
			return;
		} else
		if (content instanceof byte[]) {
			byte[] s = (byte[])content;
			// Single bytes are always printed in hex
			boolean printable = s.length == 0 || s.length > 1;

			// Bytes are signed, so any byte above 0x7F is negative and forces hex. A NUL is
			// accepted only as the last byte of a value longer than two bytes.
			for (int i=0; i<s.length && printable; i++) {
				int c = s[i];
				printable = (c >= 32 && c <= 126) || Character.isSpace((char)c) ||
							(c == 0 && i == s.length-1 && s.length > 2);
			}
			if (printable) {
				pw.print("\""+new String(s)+"\"");
				return;
			}
			printHex(pw, s);
			return;
		} else
		if (content instanceof OID) {
			((OID)content).print(pw);
			return;
		} else
		if (content instanceof Vector) {
			pw.print("{ ");
			for (Enumeration e = ((Vector)content).elements(); e.hasMoreElements(); ) {
				((Asn1Value)e.nextElement()).print(pw);
				pw.print(", ");
			}
			pw.print("}");
			return;
		} else if (content instanceof Asn1Value[]) {
			Asn1Value[] a = (Asn1Value[])content;
			pw.print("{ ");
			for (int i=0; i<a.length; i++) {
				a[i].print(pw);
				pw.print(", ");
			}
			pw.print("}");
			return;
		}

		pw.print("<UNKNOWN>");
	}

	/** Get the value as text for debugging purposes.
	 *
	 * @return			What <CODE>print</CODE> writes.
	 */
	public String toString()
	{
		StringWriter sw = new StringWriter();
		// The IOException is dropped because the target is an in-memory writer.
		try { print(new PrintWriter(sw)); } catch (IOException e) { };
		return sw.toString();
	}

	/** Encode a tag integer to the stream.
	 *
	 * @param out		The stream to encode the value to.
	 * @param n			The value to encode.
	 */
	public static void encodeTagInteger(OutputStream out, int n) throws IOException
	{
		byte[] buf = new byte[5];
		int used;

		// Splits n into 7-bit groups, least significant first. The writes then reverse them, with
		// 0x80 on every byte but the last. Example: 128 gives 0x81 0x00. Zero writes a single
		// 0x00.
		for (used=0; n!=0; n >>= 7, used++)
			buf[used] = (byte)(n & 0x7F);

		for (int i=used-1; i>0 ; i--)
			out.write((byte)(buf[i]|0x80));

		out.write(buf[0]);
	}

	/** Encode a length integer to the stream.
	 *
	 * @param out		The stream to encode the value to.
	 * @param n			The value to encode.
	 */
	public static void encodeLength(OutputStream out, int n) throws IOException
	{
		// The short form covers 0..127. Longer lengths write 0x80|count and then big-endian bytes,
		// e.g. 300 gives 0x82 0x01 0x2C.
		if (n < 0x80) {			// OK to write a simple value
			out.write((byte)n);
			return;
		}

		byte[] buf = new byte[4];	// Hardwired for 32 bit only
		int used;

		for (used=0; n!=0; n >>= 8, used++)
			buf[used] = (byte)(n & 0xFF);

		out.write((byte)(used|0x80));

		for (int i=used-1; i>=0 ; i--)
			out.write(buf[i]);
	}

	/** Encode an identifier to the stream.
	 *
	 * @param out		The stream to encode the value to.
	 * @param con		<CODE>true</CODE> if the identifier is constructed, <CODE>false</CODE> if not.
	 */
	public void encodeIdentifier(OutputStream out, boolean con) throws IOException
	{
		int cls = identifierClass(identifier);
		int tag = identifierTag(identifier);

		// The class goes to bits 7-6 and the constructed flag to bit 5 of the first identifier
		// byte.
		byte b = (byte)((cls << 6) | ((con) ? 0x20 : 0));

		// Tags up to 30 fit in the low five bits. 31 is the escape meaning a multi-byte tag
		// follows.
		if (tag <= 0x1E) {
			out.write(b|tag);
			return;
		}

		out.write(b|0x1F);
		encodeTagInteger(out,tag);
	}

	/** Encode the value to the stream.
	 *
	 * @param out		The stream to encode the value to.
	 */
	public void encode(OutputStream out) throws IOException {
		// The constructed flag comes from the content type, not from the identifier, so a value is
		// constructed exactly when it holds a Vector or an array.
		encodeIdentifier(out,content instanceof Vector || content instanceof Asn1Value[]);

		if (content instanceof Integer) {
			encodeContent(out,getInt());
		} else
		if (content instanceof Long) {
			encodeContent(out,getLong());
		} else
		if (content instanceof String) {
			encodeContent(out,getString());
		} else
		if (content instanceof byte[]) {
			encodeContent(out,(byte[])content);
		} else
		if (content instanceof OID) {
			encodeContent(out,(OID)content);
		} else
		if (content instanceof Vector) {
			encodeContent(out,getVector());
		} else if (content instanceof Asn1Value[]) {
			encodeContent(out,getArray());
		} else if (content == null) {
			// Null content encodes as a zero length with no content bytes.
			out.write(0);
		} else {
			throw new ClassCastException("invalid content class");
		}
	}


	/** Encode a primitive to the stream.
	 *
	 * @param out		The stream to encode the value to.
	 * @param l			A value to encode.
	 */

	public static void encodeContent(OutputStream out, long l) throws IOException
	{
		byte[] buf = new byte[8];			// Hardwired for 64 bit only
		int used;
		long mask = (l<0) ? -1 : 0;
		int topbit = (l<0) ? 0x80 : 0;

		// Emits bytes least significant first until the rest is pure sign extension and the last
		// byte's top bit already shows the sign. Examples: 0 gives 00, 127 gives 7F, 128 gives 00
		// 80, -129 gives FF 7F. The length is a single byte, at most 8.
		for (used=0; (used==0 || (l != mask || (buf[used-1]&0x80)!=topbit)); l >>= 8, used++)
			buf[used] = (byte)(l & 0xFF);

		out.write((byte)used);
		for (int i=used-1; i>=0 ; i--)
			out.write(buf[i]);
	}

	/** Encode a primitive to the stream.
	 *
	 * @param out		The stream to encode the value to.
	 * @param s			A value to encode.
	 */
	public static void encodeContent(OutputStream out, String s) throws IOException
	{
		// The length and the body both use the default charset, so the prefix matches the bytes
		// the writer produces.
		encodeLength(out,s.getBytes().length);

		OutputStreamWriter osw = new OutputStreamWriter(out);
		osw.write(s);
		// Flush pushes the writer's buffered bytes to out before anything follows them. The writer
		// is not closed because closing it would close out.
		osw.flush();
	}

	/** Encode a primitive to the stream.
	 *
	 * @param out		The stream to encode the value to.
	 * @param s			A value to encode.
	 */
	public static void encodeContent(OutputStream out, byte[] s) throws IOException
	{
		encodeLength(out,s.length);
		out.write(s);
	}

	/** Encode a primitive to the stream.
	 *
	 * @param out		The stream to encode the value to.
	 * @param o			A value to encode.
	 */
	public static void encodeContent(OutputStream out, OID o) throws IOException
	{
		int a[] = o.getIntArray();
		// Fewer than two arcs cannot form the combined first subidentifier, e.g. 1.3 becomes 43.
		if (a.length < 2) throw new IllegalArgumentException("OID has less than 2 numbers");

		// The first two numbers are combined into one
		int first = 40*a[0] +a[1];

		// Subidentifiers are buffered so their total length can be written before them.
		ByteArrayOutputStream oos = new ByteArrayOutputStream();
		encodeTagInteger(oos, first);
		for (int i=2; i<a.length; i++) encodeTagInteger(oos, a[i]);

		byte[] b = oos.toByteArray();
		encodeLength(out,b.length);
		out.write(b);
	}

	/** Encode a primitive to the stream.
	 *
	 * @param out		The stream to encode the value to.
	 * @param v			A value to encode.
	 */
	public static void encodeContent(OutputStream out, Vector v) throws IOException
	{
		// The definite form needs the total length before any child, so each child is first
		// encoded into its own buffer. This holds a second copy of the whole content in memory.
		if (forceDefinite) {
			Vector encoded = new Vector();
			int l=0;
			for (Enumeration e = v.elements(); e.hasMoreElements(); ) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				((Asn1Value)e.nextElement()).encode(bos);
				encoded.addElement(bos);
				l += bos.size();
			}
			encodeLength(out,l);

			for (Enumeration e = encoded.elements(); e.hasMoreElements(); ) {
				out.write(((ByteArrayOutputStream)e.nextElement()).toByteArray());
			}
		} else {
			// The indefinite form writes 0x80 as the length, then the children, then the 00 00
			// end-of-contents pair that decode() stops on.
			out.write(0x80);
			for (Enumeration e = v.elements(); e.hasMoreElements(); ) {
				((Asn1Value)e.nextElement()).encode(out);
			}
			out.write(0);
			out.write(0);
		}
	}

	/** Encode a primitive to the stream.
	 *
	 * @param out		The stream to encode the value to.
	 * @param a			A value to encode.
	 */
	public static void encodeContent(OutputStream out, Asn1Value[] a) throws IOException
	{
		// Children are buffered first because their total length must precede them.
		if (forceDefinite) {
			ByteArrayOutputStream encoded[] = new ByteArrayOutputStream[a.length];
			int l=0;
			for (int i=0; i<a.length; i++) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				a[i].encode(bos);
				encoded[i] = bos;
				l += bos.size();
			}
			encodeLength(out,l);

			for (int i=0; i<a.length; i++) {
				out.write(encoded[i].toByteArray());
			}
		} else {
			// Same indefinite layout as the Vector form, ending in 00 00.
			out.write(0x80);
			for (int i=0; i<a.length; i++) {
				a[i].encode(out);
			}
			out.write(0);
			out.write(0);
		}
	}

	/** Encode the value and return a byte array.
	 *
	 * @return			The encoded byte array.
	 */
	public byte[] encode() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The IOException is dropped because the target is an in-memory stream.
		try { encode(bos); } catch (IOException e) { };
		return bos.toByteArray();
	}

	/** Print a value in hexadecimal.
	 *
	 * @param out		The stream to print to.
	 * @param b			The value to print.
	 * @param count		The maximum number of bytes to print.
	 */
	public static void printHex(PrintWriter out, byte b[], int count)
	{
		final String digits = "0123456789ABCDEF";

		// Stops at count or at the array end, whichever comes first.
		for (int i=0; i<b.length && i<count; i++) {
			int v = b[i];
			// Adds 256 so a signed byte like -1 becomes 0xFF before it is split into nibbles.
			if (v < 0) v += 256;
			int m = v & 0x0F;
			int h = v>>4;
			out.print(digits.substring(h,h+1));
			out.print(digits.substring(m,m+1));
		}
	}

	/** Print a value in hexadecimal.
	 *
	 * @param out		The stream to print to.
	 * @param b			The value to print.
	 */
	public static void printHex(PrintWriter out, byte b[])
	{
		printHex(out,b,b.length);
	}

	/** Print a value in hexadecimal.
	 *
	 * @param out		The stream to print to.
	 */
	public void printHex(PrintWriter out)
	{
		byte[] b = encode();
		printHex(out, b);
	}

	/** Print a value in hexadecimal.
	 *
	 * @param out		The stream to print to.
	 */
	public void printHex(OutputStream out)
	{
		PrintWriter pw = new PrintWriter(out);
		printHex(pw);
		pw.flush();
	}

	/** Decode a value from a stream.
	 *
	 * @param in		The stream to read from.
	 * @return			The value read.
	 */
	public static Asn1Value decode(InputStream in) throws IOException
	{
		// Limit -1 marks the stream as unlimited. decodeOctets only checks lengths against a limit
		// of zero or more.
		return decode(new LimitedInputStream(in,-1));
	}

	/** Decode a value from a stream.
	 *
	 * @param in		The stream to read from.
	 * @return			The value read.
	 */
	public static Asn1Value decode(LimitedInputStream in) throws IOException
	{
		int id = decodeIdentifier(in);

		if (identifierConstructed(id)) {	// Constructed, return an array of values.
			int l = decodeLength(in);

			Vector v = new Vector();

			// Ends on the first value with identifier 0, the 00 00 end-of-contents pair, which is
			// not added.
			if (l<0) {					// Indefinite length, read until the end-of-contents marker
				while(true) {
					Asn1Value x = decode(in);
					if (x.identifier == ZERO_ID) break;
					v.addElement(x);
				}
			} else {
				// The child's length becomes the limit, and the loop ends only once reads count it
				// down to zero. The parent's limit is then reduced by the bytes consumed. An
				// unlimited parent of -1 becomes -1-l, still negative and so still unlimited.
				int oldlimit = in.limit;
				in.limit = l;
				while (in.limit>0) v.addElement(decode(in));
				in.limit = oldlimit-l;
			}

			return new Asn1Value(id,v);
		} else {
			int l = decodeLength(in);

			// BOOLEAN and ENUMERATED decode to Long like INTEGER, whereas values built from a
			// boolean hold Integer. getLong reads both.
			if (id==INTEGER_ID || id==BOOLEAN_ID || id==ENUMERATED_ID)
				return new Asn1Value(id, new Long(decodeLong(in,l)));
			else if (id==OBJECT_IDENTIFIER_ID) return new Asn1Value(id, decodeOID(in,l));
			else {
				// Every other primitive, including strings and tagged values, stays as raw bytes.
				byte[] b = decodeOctets(in,l);

				if (id==OCTET_STRING_ID)
					return new Asn1Value(id,b);
				else
					return new Asn1Value(id,b);
			}
		}
	}

	public static byte[] decodeOctets(LimitedInputStream in, int l) throws IOException
	{
		// A negative length means the indefinite form, which primitives may not use.
		if (l<0) throw new IOException("Asn1Value: decode: invalid length of primitive value");
		// Rejects a length beyond the enclosing limit before any buffer is allocated.
		if (in.limit>=0 && l>in.limit) throw new EOFException("Asn1Value: decode: EOF in primitive value");

		// Read in chunks so that the buffer only grows with the data actually present
		ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(l, 4096));
		int remaining = l;
		while (remaining > 0) {
			byte chunk[] = new byte[Math.min(remaining, 4096)];
			// Short reads are allowed, and the loop continues until l bytes are collected. A zero
			// length returns an empty array.
			int n = in.read(chunk);
			if (n<=0) throw new EOFException("Asn1Value: decode: EOF in primitive value");
			bos.write(chunk, 0, n);
			remaining -= n;
		}
		return bos.toByteArray();
	}

	/** Decode an identifier.
	 *
	 * @param in		The stream to read from.
	 * @return			The identifier read.
	 */
	public static int decodeIdentifier(InputStream in) throws IOException
	{
		int id = in.read();
		if (id<0) {
			throw new EOFException("Asn1Value: decode: EOF in identifier");
		}

		// Class and constructed bit together
		int classAndConstructed = id >> 5;
		int tag                 = id & 0x1F;

		// All five low bits set means the tag number follows in base-128 bytes.
		if (tag == 0x1F) tag = decodeTagInteger(in);

		// id>>5 keeps the class and the constructed bit together, and shifting them to bit 28
		// matches identifier(). Example: 0x30 gives 1<<28 | 0x10, a constructed universal
		// SEQUENCE.
		return (classAndConstructed<<constructedShift)|(tag & TAG_MASK);
	}

	static int decodeLength (InputStream in) throws IOException
	{
		int b = in.read();
		if (b < 0) throw new EOFException("Asn1Value: decode: EOF in length");
		// 0x80 is the indefinite-length form, returned as -1.
		if (b==0x80) return -1;
		if (b<0x80) return b;
		b = b & 0x7F;			// Ignore top bit
		// At most four length bytes are accepted. A fourth byte with its top bit set makes n
		// negative, which is rejected below. Example: 0x82 0x01 0x00 gives 256.
		if (b > 4) throw new IOException("Asn1Value: decode: length too large");
		int n = 0;
		for (int i=0;i<b;i++) {
			int c = in.read();
			if (c<0) throw new EOFException("Asn1Value: decode: EOF in length");
			n = (n<<8) + c;
		}
		if (n < 0) throw new IOException("Asn1Value: decode: length too large");
		return n;
	}


	public static long decodeLong(InputStream in, int n) throws IOException
	{
		int b = in.read();
		if (b<0) throw new EOFException("Asn1Value: decode: EOF in integer");
		// The first byte sets the sign for the whole value, and each byte is shifted in
		// big-endian. Example: FF 7F gives -129, while 00 80 gives 128.
		long l = (b&0x80)!=0 ? -1 : 0;		// Sign extend !
		l = (l<<8)|b;

		for (int i=1;i<n;i++) {
			b = in.read();
			if (b<0) throw new EOFException("Asn1Value: decode: EOF in integer");
			l = (l<<8)|b;
		}

		return l;
	}

	public static OID decodeOID(LimitedInputStream in, int l) throws IOException
	{
		Vector v = new Vector();

		int oldlimit = in.limit;
		in.limit = l;

		int x = decodeTagInteger(in);

		// The first subidentifier holds two arcs. Below 80 it is 40*first+second; from 80 up the
		// first arc is 2. Example: 43 gives 1.3, and 100 gives 2.20.
		v.addElement(new Integer(x<80 ? x/40 : 2));
		v.addElement(new Integer(x<80 ? x%40 : x-80));

		while(in.limit > 0) v.addElement(new Integer(decodeTagInteger(in)));

		// Restores the caller's limit minus the bytes this OID consumed, as for constructed
		// values.
		in.limit = oldlimit-l;

		return new OID(v);
	}

	public static int decodeTagInteger(InputStream in) throws IOException
	{
		int n = 0;
		while (true) {
			int b = in.read();
			if (b<0) throw new EOFException("Asn1Value: decode: EOF in tag integer");
			// Base-128, most significant group first, with the high bit set on every byte but the
			// last. Example: 0x81 0x00 gives 128.
			n = (n<<7)+(b&0x7F);
			if ((b&0x80) == 0) return n;
		}
	}

	/** Decode a value from array.
	 *
	 * @param in		The byte array to read from.
	 * @return			The value read.
	 */
	public static Asn1Value decode(byte[] in) throws IOException {
		return decode(new ByteArrayInputStream(in));
	}
}
