package mellator.asn1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigInteger;
import java.net.InetAddress;
import java.util.Vector;

import org.junit.Test;

/** Tests of the BER encoding and decoding, the printing and the OIDs.
 */
public class Asn1ValueTest
{
	/** A sequence of each type, with an explicit and an implicit tag, in BER with definite lengths.
	 */
	static final String DEFINITE = "301C0202FF7F0101010402616205000603"
			+ "2B0601A103020105A203020100";
	/** The same sequence with indefinite lengths.
	 */
	static final String INDEFINITE = "30800202FF7F0101010402616205000603"
			+ "2B0601A1800201050000A28002010000000000";

	/** Bytes from hexadecimal text whose first byte is below 0x80.
	 */
	static byte[] bytes(String hex)
	{
		// toByteArray drops leading zero bytes and adds a zero sign byte before one of 0x80 or
		// more, hence that rule.
		return new BigInteger(hex, 16).toByteArray();
	}

	/** Job 1: each type, tags and both kinds of length.
	 */
	@Test
	public void encodesEachTypeDefiniteAndIndefinite() throws IOException
	{
		Vector v = new Vector();
		v.addElement(new Asn1Value(0));
		Asn1Value seq = new Asn1Value(new Asn1Value[] {
			new Asn1Value(-129), new Asn1Value(true), new Asn1Value("ab"), Asn1Value.Null,
			new Asn1Value(new OID("1.3.6.1")),
			Asn1Value.Null.explicit(Asn1Value.contextId(1), new Asn1Value(5L)),
			Asn1Value.Null.implicit(Asn1Value.contextId(2), new Asn1Value(v)) });
		// Explicit wraps the value (A1 03 02 01 05); implicit replaces its tag (A2 03 02 01 00).
		assertArrayEquals(bytes(DEFINITE), seq.encode());

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// forceDefinite is static, so it is restored in finally to keep definite lengths for the
		// other tests.
		Asn1Value.forceDefinite = false;
		try {
			seq.encode(out);
		} finally {
			Asn1Value.forceDefinite = true;
		}
		assertArrayEquals(bytes(INDEFINITE), out.toByteArray());
	}

	/** Job 2: nested values decode back, from definite and from indefinite lengths.
	 */
	@Test
	public void decodesNestedDefiniteAndIndefinite() throws IOException
	{
		assertArrayEquals(bytes(DEFINITE), Asn1Value.decode(bytes(DEFINITE)).encode());
		// Decoding forgets the length form: with forceDefinite true both inputs encode the same.
		assertArrayEquals(bytes(DEFINITE), Asn1Value.decode(bytes(INDEFINITE)).encode());
	}

	/** Job 2: truncated input, an inner length past its outer one, and a length over four bytes.
	 */
	@Test
	public void truncatedOrOverlongInputFails()
	{
		// The sequence claims five bytes but only three follow.
		assertThrows(EOFException.class, () -> Asn1Value.decode(bytes("30050201")));
		// The outer length of 3 limits the inner string, which claims 5 bytes.
		assertThrows(EOFException.class, () -> Asn1Value.decode(bytes("3003040561626364")));
		// 0x85 announces five length bytes, one more than the four allowed.
		assertThrows(IOException.class, () -> Asn1Value.decode(bytes("04850100000000")));
	}

	/** Job 3: a value printed as text and in hexadecimal; a single byte is shown in hex.
	 */
	@Test
	public void printsTextAndHex()
	{
		Asn1Value seq = new Asn1Value(new Asn1Value[] {
			new Asn1Value(7), new Asn1Value("ab"), new Asn1Value(new byte[] { 1 }) });
		// "ab" prints as text, while the single byte 01 prints in hex.
		assertEquals("[UNIVERSAL 16] { [Integer32]    7, [Octet-string] \"ab\", "
				+ "[Octet-string] 01, }", seq.toString());
		StringWriter hex = new StringWriter();
		seq.printHex(new PrintWriter(hex));
		assertEquals("300A02010704026162040101", hex.toString());
	}

	/** Job 4: an OID from text, and table indexes.
	 */
	@Test
	public void oidFromTextAndIndexes() throws IOException
	{
		// Any run of non-digits separates arcs, so "1.3-6:x/1" gives 1.3.6.1.
		OID o = new OID("1.3-6:x/1");
		assertEquals("1.3.6.1", o.toString());
		assertEquals("1.3.6.1.9", o.index(9).toString());
		// A string index is its length then its character codes: "ab" gives 2.97.98.
		assertEquals("1.3.6.1.2.97.98", o.index("ab").toString());
		assertEquals("1.3.6.1.2.7.8", o.index(new OID(7, 8)).toString());
		InetAddress a = InetAddress.getByAddress(new byte[] { 127, 0, 0, (byte)200 });
		// Each address byte is taken unsigned, so (byte)200 gives 200, not -56.
		assertEquals("1.3.6.1.127.0.0.200", o.index(a).toString());
	}
}
