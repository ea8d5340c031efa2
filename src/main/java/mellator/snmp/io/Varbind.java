/*
 * Pairs an object name with a value as one SNMP variable binding and converts bindings to and from
 * ASN.1 sequences. A binding built from a name alone gets the ASN.1 null as its value. On decode,
 * decodeSNMPSyntax rewrites IP addresses and counter-like values in place into a readable String
 * or a Long before the binding is built.
 */
package mellator.snmp.io;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

import mellator.asn1.Asn1Value;
import mellator.asn1.OID;

public class Varbind {
  public Asn1Value  name;
  public Asn1Value  value;

  public Varbind (Asn1Value name, Asn1Value value) {
    this.name  = name;
    this.value = value;
  }

  private void set (Asn1Value name, Asn1Value value) {
    this.name  = name;
    this.value = value;
  }

  public Varbind (OID name, Asn1Value value) {
    this (new Asn1Value (name), value);
  }

  public Varbind (OID name) {
    this (new Asn1Value (name));
  }

  public Varbind (Asn1Value name) {
    this.name  = name;
    this.value = Asn1Value.Null;
  }

  /**
   * Accepts a Varbind (its name and value objects are shared, not copied), an OID, an Asn1Value
   * array of name then value, or an Asn1Value name; any other type fails the final cast with
   * ClassCastException.
   */
  public Varbind (Object source) {
    if      (source instanceof Varbind)
      set (((Varbind) source).name, ((Varbind) source).value);
    else if (source instanceof OID)
      set (new Asn1Value ((OID) source), Asn1Value.Null);
    else if (source instanceof Asn1Value[])
      set (((Asn1Value[]) source)[0], ((Asn1Value[]) source)[1]);
    else
      set ((Asn1Value) source, Asn1Value.Null);
  }

  public Asn1Value[] getArray () {
    return new Asn1Value [] { name, value };
  }

  /**
   * Encodes as a two-element sequence with the name first, which decode reads back by index.
   */
  public Asn1Value encode () {
    return new Asn1Value (getArray ());
  }

  public static Vector decodeSequence (Asn1Value varbinds) {
    Vector     list;
    Vector     decoded;
    Enumeration e;
    // Each element of the sequence must itself be a name-value sequence.
    list = varbinds.getVector ();
    decoded = new Vector ();
    e = list.elements ();
    while (e.hasMoreElements ())
      decoded.addElement (decode ((Asn1Value) e.nextElement ()));
    return decoded;
  }

  public static Varbind decode (Asn1Value varbind) {
    Vector     fields;
    Asn1Value  val;
    fields = varbind.getVector ();
    val    = (Asn1Value) fields.elementAt (1);
    // This changes val itself, so the returned binding carries the converted content.
    decodeSNMPSyntax (val);
    return new Varbind ((Asn1Value) fields.elementAt (0), val);
  }

  public static void decodeSNMPSyntax (Asn1Value asn1) {
    byte[]  content;
    if        (asn1.identifier == SMI.IP_ADDRESS_ID) {
      content = (byte[]) asn1.content;
      asn1.content = charStr (content, 0) + "."
                   + charStr (content, 1) + "."
                   + charStr (content, 2) + "."
                   + charStr (content, 3);
    } else if (asn1.identifier == SMI.COUNTER_ID
            || asn1.identifier == SMI.GAUGE_ID
            || asn1.identifier == SMI.TIME_TICKS_ID) {
      content = (byte[]) asn1.content;
      // All content bytes are decoded as one integer and stored as a Long; if decoding throws
      // IOException, the raw byte array stays as the content.
      try {
        asn1.content = new Long (Asn1Value.decodeLong
                                   (new ByteArrayInputStream (content), content.length));
      } catch (IOException e) {
      }
    }
  }

  // byte as unsigned decimal string
  private static String charStr (byte[] bytes, int pos) {
    int  ch;
    // Java bytes are signed, so 0xFF reads as -1 and adding 256 gives 255.
    ch = bytes[pos];
    if (ch < 0)
      ch += 256;
    return String.valueOf (ch);
  }

  public String toString () {
    return name.toString () + " = " + value.toString ();
  }

  public void print (PrintWriter out) throws IOException {
    name.print (out);
    out.print (" = ");
    value.print (out);
  }

}
