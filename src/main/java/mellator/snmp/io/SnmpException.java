package mellator.snmp.io;

/**
 * Superclass of the SNMP exceptions.
 */
public class SnmpException extends Exception {

  /**
   * Catching this type also covers SnmpDecodeException.
   */
  public SnmpException () {
    super ();
  }

  public SnmpException (String msg) {
    super (msg);
  }

}
