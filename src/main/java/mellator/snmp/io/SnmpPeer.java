package mellator.snmp.io;

import java.net.InetAddress;

/**
 * The agent that an SnmpConnection talks to, and how it waits for answers.
 */
public class SnmpPeer {
  public InetAddress  address;
  public int          port;
  public String       community;
  /**
   * The size in bytes of the receive buffer.
   */
  public int          mtu      = 1500;
  /**
   * Milliseconds to wait for an answer, one entry per attempt.
   */
  public int[]        timeout  = { 1000, 2000 };

  /**
   * The mtu and timeout keep their defaults; change them on the fields.
   */
  public SnmpPeer (InetAddress address, int port, String community) {
    this.address    = address;
    this.port       = port;
    this.community  = community;
  }

}
