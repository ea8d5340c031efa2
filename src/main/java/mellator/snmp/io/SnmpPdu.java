/*
 * Holds one SNMP PDU, made of its tag, request id, error status, error index and a list of
 * variable bindings, and converts it to and from ASN.1 values. Constructors copy the given
 * bindings through addVarbind, which wraps each non-null element in a new Varbind, so the stored
 * Vector holds Varbind objects. encode writes the four fields as a sequence under the PDU tag, and
 * decode reads them back by the same positions. The one-argument constructor draws its request id
 * from a counter shared by all instances, which SnmpConnection uses to match replies.
 */
package mellator.snmp.io;

import java.util.Enumeration;
import java.util.Vector;

import mellator.asn1.Asn1Value;

public class SnmpPdu {
  /**
   * Error-status codes; their values index SnmpResponseException.errorName.
   */
  public static final int  NO_ERROR     = 0;
  public static final int  TOO_BIG      = 1;
  public static final int  NO_SUCH_NAME = 2;
  public static final int  BAD_VALUE    = 3;
  public static final int  READ_ONLY    = 4;
  public static final int  GEN_ERR      = 5;

  /**
   * Generic trap numbers of SNMPv1 trap PDUs.
   */
  public static final int  COLD_START              = 0;
  public static final int  WARM_START              = 1;
  public static final int  LINK_DOWN               = 2;
  public static final int  LINK_UP                 = 3;
  public static final int  AUTHENTICATION_FAILURE  = 4;
  public static final int  EGP_NEIGHBOR_LOSS       = 5;
  public static final int  ENTERPRISE_SPECIFIC     = 6;

  /**
   * PDU tag, used as the ASN.1 identifier by encode.
   */
  public int      id          = SMI.GET_REQUEST_ID;
  public int      requestId;
  public int      errorStatus;
  public int      errorIndex;
  public Vector   varbinds;

  /**
   * Shared by all PDUs and incremented before use, so the first id handed out is 1.
   */
  private static  int  lastId;

  public SnmpPdu (int    id,          int requestId,
                  int    errorStatus, int errorIndex,
                  Vector varbinds) {
    this.id          = id;
    this.requestId   = requestId;
    this.errorStatus = errorStatus;
    this.errorIndex  = errorIndex;
    // A fresh Vector is always made, so later changes to the caller's Vector do not affect this
    // PDU; a null argument leaves it empty.
    this.varbinds    = new Vector ();
    addVarbinds (varbinds);
  }

  public SnmpPdu (int id, int requestId, Vector varbinds) {
    this (id, requestId, NO_ERROR, 0, varbinds);
  }

  public SnmpPdu (int id, int requestId) {
    this (id, requestId, NO_ERROR, 0, null);
  }

  public SnmpPdu (int id) {
    this (id, 0);
    // Overwrites the 0 passed above with the next counter value.
    requestId = uniqeId ();
  }

  public int uniqeId () {
    return ++lastId;
  }

  public void addVarbind (Object varbind) {
    // Null entries are dropped, so the stored count can be smaller than the input; for example {a,
    // null, b} stores two bindings.
    if (varbind != null)
      varbinds.addElement (new Varbind (varbind));
  }

  public void addVarbinds (Object[] varbinds) {
    int i;
    if (varbinds != null)
      for (i = 0; i < varbinds.length; i++)
        addVarbind (varbinds[i]);
  }

  public void addVarbinds (Vector varbinds) {
    Enumeration  e;
    if (varbinds != null) {
      e = varbinds.elements ();
      while (e.hasMoreElements ())
        addVarbind (e.nextElement ());
    }
  }

  /**
   * Dispatches on the runtime type because callers pass an untyped Object; null matches neither
   * branch and throws.
   */
  public void addVarbinds (Object varbinds) {
    if (varbinds instanceof Vector)
      addVarbinds ((Vector) varbinds);
    else if (varbinds instanceof Object[])
      addVarbinds ((Object[]) varbinds);
    else
      throw new ClassCastException ("pdu varbinds");
  }

  public Asn1Value encode () {
    Asn1Value[] vb, content;
    int         i;
    // Each element is cast to Varbind, which addVarbind ensures for everything it stores.
    vb = new Asn1Value [varbinds.size ()];
    for (i = 0; i < vb.length; i++)
      vb[i] = ((Varbind) varbinds.elementAt (i)).encode ();
    // Field order here must match the indices read by decode: 0 request id, 1 error status, 2
    // error index, 3 bindings.
    content = new Asn1Value [] {
                         new Asn1Value (requestId),
                         new Asn1Value (errorStatus),
                         new Asn1Value (errorIndex),
                         new Asn1Value (vb) };
    return new Asn1Value (id, content);
  }

  public Varbind[] getVarbindArray () {
    Varbind[]  result;
    if (varbinds == null) {
      return null;
    } else {
      result = new Varbind [varbinds.size ()];
      varbinds.copyInto (result);
      return result;
    }
  }

  public static SnmpPdu decode (Asn1Value v) throws SnmpDecodeException {
    Vector     pduParts;
    Asn1Value  requestId, errorStatus, errorIndex, varbinds;
    try {
      // A PDU whose content is primitive rather than a Vector of parts is rejected.
      if (v.content instanceof Vector) {
        pduParts    = (Vector) v.content;
        requestId   = (Asn1Value) pduParts.elementAt (0);
        errorStatus = (Asn1Value) pduParts.elementAt (1);
        errorIndex  = (Asn1Value) pduParts.elementAt (2);
        varbinds    = (Asn1Value) pduParts.elementAt (3);
        // Parts after the fourth are ignored, and the ASN.1 tag becomes the PDU id.
        return new SnmpPdu (v.identifier,    requestId.getInt  (),
                            errorStatus.getInt (), errorIndex.getInt (),
                            Varbind.decodeSequence (varbinds));
      } else
        throw new SnmpDecodeException ("pdu content");
    } catch (ArrayIndexOutOfBoundsException e) {
      // Fewer than four parts makes elementAt throw, which is reported as a structure error.
      throw new SnmpDecodeException ("pdu structure");
    }
  }

}
