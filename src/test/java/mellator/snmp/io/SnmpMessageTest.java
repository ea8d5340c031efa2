/*
 * Checks SnmpMessage and SnmpPdu against fixed BER bytes. A GetRequest must encode to exactly the
 * reference bytes and decode back. A GetResponse with IpAddress, TimeTicks and a negative INTEGER
 * must decode to the right Java values, and malformed input must raise SnmpDecodeException.
 */
package mellator.snmp.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Vector;

import mellator.asn1.Asn1Value;
import mellator.asn1.OID;
import org.junit.Test;

public class SnmpMessageTest {
  // GetRequest, community "public", request id 7, names 1.3.6.1.2.1.1.1.0 and 1.3.6.1.2.1.1.5.0
  static final String  GET_REQUEST  = "303402010004067075626C6963A027020107020100020100301C"
                                    + "300C06082B060102010101000500"
                                    + "300C06082B060102010105000500";

  // bytes from hexadecimal text whose first byte is below 0x80
  static byte[] bytes (String hex) {
    // BigInteger.toByteArray adds a leading zero byte when the first byte is 0x80 or above, hence
    // the rule above; every constant here starts with 0x30.
    return new BigInteger (hex, 16).toByteArray ();
  }

  static Asn1Value decode (String hex) throws IOException {
    return Asn1Value.decode (bytes (hex));
  }

  @Test
  public void encodesAndDecodesGetRequest () throws Exception {
    SnmpPdu      pdu;
    SnmpMessage  message;
    // Request id 7 is fixed so that the encoding matches the constant byte for byte.
    pdu = new SnmpPdu (SMI.GET_REQUEST_ID, 7);
    pdu.addVarbinds (new Object[] { new OID ("1.3.6.1.2.1.1.1.0"), new OID ("1.3.6.1.2.1.1.5.0") });
    assertArrayEquals (bytes (GET_REQUEST), new SnmpMessage ("public", pdu).encode ().encode ());
    message = SnmpMessage.decode (decode (GET_REQUEST));
    assertEquals ("public", message.community);
    assertEquals (7,        message.pdu.requestId);
    assertEquals ("1.3.6.1.2.1.1.5.0", message.pdu.getVarbindArray ()[1].name.content.toString ());
  }

  // GetResponse: 1.3.6.1 IpAddress 127.0.0.200, 1.3.6.2 TimeTicks 256, 1.3.6.3 INTEGER -2
  @Test
  public void decodesSnmpTypes () throws Exception {
    Varbind[]  vb;
    vb = SnmpMessage.decode (decode ("303A02010004067075626C6963A22D0201070201000201003022"
                                     + "300B06032B060140047F0000C8"
                                     + "300906032B060243020100"
                                     + "300806032B06030201FE")).pdu.getVarbindArray ();
    assertEquals ("[OID]          1.3.6.1 = [IP address]   \"127.0.0.200\"", vb[0].toString ());
    // The TimeTicks content bytes 01 00 make 256, which decodes to a Long.
    assertEquals (new Long (256), vb[1].value.content);
    // FE is a one-byte two's-complement integer, so it reads as -2.
    assertEquals (-2,             vb[2].value.getInt ());
  }

  @Test
  public void malformedReplyThrowsSnmpDecodeException () {
    // a PDU of three parts; a message of no parts; a message that is not a sequence
    assertThrows (SnmpDecodeException.class,
                  () -> SnmpMessage.decode (decode ("301002010004067075626C6963A203020107")));
    // An empty sequence has no element 1, so the index failure turns into a decode error.
    assertThrows (SnmpDecodeException.class, () -> SnmpMessage.decode (new Asn1Value (new Vector ())));
    // The content of an integer is not a Vector, so decode fails before it reads any parts.
    assertThrows (SnmpDecodeException.class, () -> SnmpMessage.decode (new Asn1Value (5)));
  }

}
