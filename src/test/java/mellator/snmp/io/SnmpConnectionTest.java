/*
 * Integration tests that start a real snmpd once for the class, on a loopback port that was free a
 * moment earlier. They run get, get-next, set, error and timeout cases against it through
 * SnmpConnection. Each test stores its connection in the shared field so that the @After method
 * can close it. startAgent must finish before any test, and stopAgent ends the process after all
 * of them.
 */
package mellator.snmp.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;

import mellator.asn1.Asn1Value;
import mellator.asn1.OID;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Talks to net-snmp's snmpd, started on 127.0.0.1 at a free port with examples/snmpd.conf.
 */
public class SnmpConnectionTest {
  static final OID  SYS_DESCR    = new OID ("1.3.6.1.2.1.1.1.0");
  static final OID  SYS_UP_TIME  = new OID ("1.3.6.1.2.1.1.3.0");
  static final OID  SYS_NAME     = new OID ("1.3.6.1.2.1.1.5.0");

  static Process   agent;
  static int       port;
  SnmpConnection   connection;

  @BeforeClass
  public static void startAgent () throws Exception {
    DatagramSocket  probe;
    File            dir;
    ProcessBuilder  builder;
    SnmpConnection  wait;
    int             i;
    // Binding to port 0 lets the system pick a free port; the socket is closed at once so snmpd
    // can bind the same number.
    probe = new DatagramSocket (0, InetAddress.getLoopbackAddress ());
    port  = probe.getLocalPort ();
    probe.close ();
    dir   = new File ("target/snmpd");
    dir.mkdirs ();
    builder = new ProcessBuilder ("snmpd", "-f", "-C", "-c", "examples/snmpd.conf",
                                  "-Lf", "/dev/null", "udp:127.0.0.1:" + port);
    // Keeps snmpd's persistent storage inside the build directory.
    builder.environment ().put ("SNMP_PERSISTENT_DIR", dir.getAbsolutePath ());
    builder.redirectErrorStream (true).redirectOutput (new File (dir, "output"));
    try {
      agent = builder.start ();
    } catch (IOException e) {
      throw new AssertionError ("snmpd is missing: install Debian's package snmpd", e);
    }
    wait = new SnmpConnection (peer ("public", 100));
    // Polls sysDescr with one 100 ms attempt each time until snmpd answers, up to 50 times, and
    // fails early if the process has already ended.
    for (i = 0; i < 50 && wait.getRequest (new Object[] { SYS_DESCR }) == null; i++)
      if (!agent.isAlive ())
        fail ("snmpd ended, see target/snmpd/output");
    wait.close ();
  }

  @AfterClass
  public static void stopAgent () throws InterruptedException {
    // agent stays null when builder.start failed, so there is nothing to stop.
    if (agent != null) {
      agent.destroy ();
      agent.waitFor ();
    }
  }

  @After
  public void close () {
    // Every test assigns connection before its first request, so the field is set here.
    connection.close ();
  }

  static SnmpPeer peer (String community, int... timeout) {
    SnmpPeer  peer;
    peer = new SnmpPeer (InetAddress.getLoopbackAddress (), port, community);
    // With no timeout arguments the peer keeps its default timeouts; otherwise each given value is
    // one attempt.
    if (timeout.length > 0)
      peer.timeout = timeout;
    return peer;
  }

  Varbind[] get (String community, Object... names) throws Exception {
    connection = new SnmpConnection (peer (community));
    return connection.getRequest (names);
  }

  @Test
  public void getsTwoVariables () throws Exception {
    Varbind[]  vb;
    vb = get ("public", SYS_DESCR, SYS_UP_TIME);
    assertEquals (2, vb.length);
    assertEquals ("1.3.6.1.2.1.1.1.0", vb[0].name.content.toString ());
    assertTrue   (vb[0].value.getString ().length () > 0);
    assertTrue   (vb[1].value.content instanceof Long);
  }

  @Test
  public void getNextWalksTheSystemGroup () throws Exception {
    Varbind[]  vb;
    Object     name;
    int        i;
    connection = new SnmpConnection (peer ("public"));
    name = new OID ("1.3.6.1.2.1.1");
    // Each step asks for the name after the one last returned, so from 1.3.6.1.2.1.1 the walk
    // yields .1.0, then .2.0, then .3.0.
    for (i = 1; i <= 3; i++) {
      vb   = connection.getNextRequest (new Object[] { name });
      name = vb[0].name;
      assertEquals ("1.3.6.1.2.1.1." + i + ".0", vb[0].name.content.toString ());
    }
  }

  @Test
  public void setsAVariable () throws Exception {
    String  text;
    text = "mellator " + System.nanoTime ();
    connection = new SnmpConnection (peer ("private"));
    connection.setRequest (new Object[] { new Asn1Value[] { new Asn1Value (SYS_NAME),
                                                            new Asn1Value (text) } });
    // Closes the private-community connection before get replaces the field with a public one.
    connection.close ();
    assertEquals (text, get ("public", SYS_NAME)[0].value.getString ());
  }

  @Test
  public void errorAnswerThrows () throws Exception {
    try {
      get ("public", SYS_NAME, new OID ("1.3.6.1.2.1.1.99.0"));
      fail ("no SnmpResponseException");
    } catch (SnmpResponseException e) {
      // The unknown name is second in the request, so the expected error index is 2.
      assertEquals (SnmpPdu.NO_SUCH_NAME, e.errorStatus);
      assertEquals (2,                    e.errorIndex);
      assertTrue   (e.getMessage ().endsWith ("noSuchName: 2"));
    }
  }

  @Test
  public void noAnswerGivesNullAfterEveryAttempt () throws Exception {
    long  start;
    connection = new SnmpConnection (peer ("unknown", 200, 300));
    start = System.nanoTime ();
    assertNull (connection.getRequest (new Object[] { SYS_NAME }));
    // Both attempts, of 200 and 300 ms, must expire, so at least 500 ms (500000000 ns) must pass.
    assertTrue (System.nanoTime () - start >= 500000000L);
  }

  @Test
  public void sendAndReceiveByHand () throws Exception {
    SnmpPdu  pdu;
    connection = new SnmpConnection (peer ("public"));
    pdu = new SnmpPdu (SMI.GET_REQUEST_ID);
    pdu.addVarbind (SYS_NAME);
    connection.send (pdu);
    // the answer to pdu comes first, and getRequest skips it
    assertEquals ("1.3.6.1.2.1.1.1.0",
                  connection.getRequest (new Object[] { SYS_DESCR })[0].name.content.toString ());
    pdu = new SnmpPdu (SMI.GET_REQUEST_ID);
    pdu.addVarbind (SYS_NAME);
    connection.send (pdu);
    // receiveMessage reads the next reply within 1000 ms; the matching request id shows it answers
    // the second hand-sent PDU.
    assertEquals (pdu.requestId, connection.receiveMessage (1000).pdu.requestId);
  }

}
