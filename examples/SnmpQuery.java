/*
 * A command-line client that builds one SNMPv1 request from its arguments and sends it through an
 * SnmpConnection to the peer given by host, port and community. It then prints each returned
 * varbind, or "no response" for a null result, or the message of an SnmpResponseException. The
 * finally block closes the connection on every path.
 */
import java.net.InetAddress;

import mellator.asn1.Asn1Value;
import mellator.asn1.OID;
import mellator.snmp.io.SnmpConnection;
import mellator.snmp.io.SnmpPeer;
import mellator.snmp.io.SnmpResponseException;
import mellator.snmp.io.Varbind;

/**
 * Asks an SNMPv1 agent for variables, or sets one:
 * java -cp target/classes examples/SnmpQuery.java HOST PORT COMMUNITY get|next|set OID [OID ...|VALUE]
 */
public class SnmpQuery {

  public static void main (String[] args) throws Exception {
    SnmpConnection  connection;
    Object[]        varbinds;
    Varbind[]       result;
    int             i;
    connection = new SnmpConnection (new SnmpPeer (InetAddress.getByName (args[0]),
                                                   Integer.parseInt (args[1]), args[2]));
    try {
      // For set, args[4] is the OID and args[5] the value, wrapped as one name/value pair of
      // Asn1Values; any further arguments are ignored.
      if (args[3].equals ("set"))
        result = connection.setRequest (new Object[] { new Asn1Value[] {
                   new Asn1Value (new OID (args[4])), new Asn1Value (args[5]) } });
      else {
        // Every argument from index 4 on is a name, so "get" with two OIDs gives an args.length of
        // 6 and two names.
        varbinds = new Object [args.length - 4];
        for (i = 0; i < varbinds.length; i++)
          varbinds[i] = new OID (args[4 + i]);
        if (args[3].equals ("next"))
          result = connection.getNextRequest (varbinds);
        else
          result = connection.getRequest (varbinds);
      }
      if (result == null)
        System.out.println ("no response");
      else
        for (i = 0; i < result.length; i++)
          System.out.println (result[i]);
    } catch (SnmpResponseException e) {
      System.out.println (e.getMessage ());
    } finally {
      connection.close ();
    }
  }

}
