/*
 * Reports a nonzero error status from an SNMP response, keeping the status and index as fields and
 * naming the status in the message.
 */
package mellator.snmp.io;

public class SnmpResponseException extends SnmpException {
  public static String[]  errorName = {
                                "noError", "tooBig",     "noSuchName",
                                "badValue", "readOnly",  "genErr" };
  public int errorStatus;
  public int errorIndex;

  public SnmpResponseException () {
    super ();
  }

  public SnmpResponseException (SnmpPdu pdu) {
    this ("SNMP error in response: ", pdu.errorStatus, pdu.errorIndex);
  }

  public SnmpResponseException (String msg, int status, int index) {
    // For example, status 2 with index 1 gives "SNMP error in response:  noSuchName: 1"; a status
    // outside 0 to 5 appears as its number.
    super (msg + " "
               + ((status >= 0  &&  status < errorName.length) ?
                   errorName[status] :
                   String.valueOf (status))
               + ": "
               + String.valueOf (index));
    errorStatus = status;
    errorIndex  = index;
  }

}
