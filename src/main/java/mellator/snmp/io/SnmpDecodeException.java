package mellator.snmp.io;

/**
 * A value that is not a well-formed SNMP message or PDU.
 */
public class SnmpDecodeException extends SnmpException {

  /**
   * Thrown by SnmpMessage.decode for a wrong content type or missing parts.
   */
  public SnmpDecodeException (String msg) {
    super (msg);
  }

}
