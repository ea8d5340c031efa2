package mellator.snmp.io;

import mellator.asn1.Asn1Value;

/**
 * The SNMPv1 PDU types and the application types of the SMI, as identifiers.
 */
public class SMI {
  /**
   * Context tag numbers of the SNMPv1 PDU choice: 0 get, 1 get-next, 3 set.
   */
  public static final int  GET_REQUEST_ID       = Asn1Value.contextId (0);
  public static final int  GET_NEXT_REQUEST_ID  = Asn1Value.contextId (1);
  public static final int  SET_REQUEST_ID       = Asn1Value.contextId (3);

  /**
   * Application tags 0 to 3 of the SMI, in its order.
   */
  public static final int  IP_ADDRESS_ID        = Asn1Value.applicationId (0);
  public static final int  COUNTER_ID           = Asn1Value.applicationId (1);
  public static final int  GAUGE_ID             = Asn1Value.applicationId (2);
  public static final int  TIME_TICKS_ID        = Asn1Value.applicationId (3);
}
