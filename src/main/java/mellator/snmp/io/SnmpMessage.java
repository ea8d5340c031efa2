/*
 * Holds a community string and one PDU as an SNMPv1 message, and converts it to and from the
 * Asn1Value sequence of version, community and PDU.
 */
package mellator.snmp.io;

import java.util.Vector;

import mellator.asn1.Asn1Value;

/**
 * An SNMPv1 message: the version, a community and one PDU.
 */
public class SnmpMessage {
  public String   community;
  public SnmpPdu  pdu;

  public SnmpMessage (String community, SnmpPdu pdu) {
    this.community  = community;
    this.pdu        = pdu;
  }

  public Asn1Value encode () {
    // The version is always written as integer 0, meaning SNMPv1.
    return new Asn1Value (new Asn1Value [] {
                            new Asn1Value (0),
                            new Asn1Value (community),
                            pdu.encode () });
  }

  /**
   * Expects the version, the community and the PDU, in this order.
   */
  public static SnmpMessage decode (Asn1Value v) throws SnmpDecodeException {
    Vector  parts;
    try {
      if (v.content instanceof Vector) {
        parts = (Vector) v.content;
        // The version at index 0 is skipped; a sequence with fewer than three elements makes
        // elementAt throw ArrayIndexOutOfBoundsException, which becomes a decode error below.
        return new SnmpMessage (((Asn1Value) parts.elementAt (1)).getString (),
                                SnmpPdu.decode ((Asn1Value) parts.elementAt (2)));
      } else
        throw new SnmpDecodeException ("message content");
    } catch (ArrayIndexOutOfBoundsException e) {
      throw new SnmpDecodeException ("message structure");
    }
  }

}
