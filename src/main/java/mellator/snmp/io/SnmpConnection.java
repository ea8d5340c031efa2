/*
 * Sends SNMP requests to one peer over a single UDP socket and waits for matching replies. A
 * request is first stored by a setPacket overload and then sent by send, so a plain send repeats
 * the last stored packet; response relies on this to resend the same bytes on each retry. Replies
 * are read into a buffer sized from the peer's mtu, decoded as ASN.1 and then as an SNMP message.
 * getRequest, setRequest and getNextRequest build a PDU, go through response, and turn a nonzero
 * error status into SnmpResponseException.
 */
package mellator.snmp.io;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

import mellator.asn1.Asn1Value;

public class SnmpConnection {
  private DatagramSocket  socket;
  protected SnmpPeer      peer;
  /**
   * Reused by every receive; DatagramSocket.receive cuts a datagram longer than peer.mtu to the
   * buffer length.
   */
  private byte[]          buffer;
  /**
   * Set by setPacket and read by send(); it stays until replaced, so send() can transmit it again.
   */
  private DatagramPacket  request;

  public SnmpConnection (SnmpPeer peer) throws SocketException {
    this.peer      = peer;
    // Bound to an ephemeral local port and not connected; the destination travels in each packet
    // instead.
    this.socket    = new DatagramSocket ();
    this.buffer    = new byte[peer.mtu];
  }

  public void setPacket (SnmpPdu pdu) {
    setPacket (new SnmpMessage (peer.community, pdu).encode ());
  }

  public void setPacket (Asn1Value value) {
    setPacket (value.encode ());
  }

  public void setPacket (byte[] bytes) {
    request = new DatagramPacket (bytes, bytes.length,
                                  peer.address, peer.port);
  }

  public void send () throws IOException {
    socket.send (request);
  }

  public void send (SnmpPdu pdu) throws IOException {
    setPacket (pdu);
    send ();
  }

  public void send (Asn1Value value) throws IOException {
    setPacket (value);
    send ();
  }

  public void send (byte[] bytes) throws IOException {
    setPacket (bytes);
    send ();
  }

  public void close () {
    socket.close ();
  }

  public Asn1Value receiveAsn1 (int timeout)
                                      throws IOException {
    DatagramPacket packet;
    packet = new DatagramPacket (buffer, buffer.length);
    // The timeout is in milliseconds; when it passes, receive throws SocketTimeoutException, which
    // is an IOException.
    socket.setSoTimeout (timeout);
    socket.receive      (packet);
    // Only the received length is decoded, so bytes left in the buffer by a longer earlier
    // datagram are ignored.
    return
    Asn1Value.decode (new ByteArrayInputStream
                      (packet.getData (), 0, packet.getLength ()));
  }

  public SnmpMessage receiveMessage (int timeout)
                             throws IOException, SnmpDecodeException {
    return SnmpMessage.decode (receiveAsn1 (timeout));
  }

  public SnmpPdu response (SnmpPdu pdu)
                           throws IOException, SnmpDecodeException {
    int attempt;
    SnmpMessage  response;
    // Encoded once, so every retry resends identical bytes carrying the same requestId.
    setPacket (new SnmpMessage (peer.community, pdu).encode ().encode ());
    attempt = 0;
    // peer.timeout holds one wait per attempt; for example {1000, 2000} gives two sends, waiting
    // up to 1000 ms and then 2000 ms.
    while (attempt < peer.timeout.length) {
      send ();
      try {
        // skip responses that belong to other requests
        do
          response = receiveMessage (peer.timeout[attempt]);
        // Each skipped message starts a new receive with this attempt's full timeout.
        while
          (response.pdu.requestId != pdu.requestId);
        return response.pdu;
      } catch (IOException e) {
        attempt++;
      }
    }
    // Null means every attempt timed out or failed with an I/O error.
    return null;
  }

  public Varbind[] response (int id, Object varbinds)
                             throws IOException, SnmpDecodeException,
                                                 SnmpResponseException {
    SnmpPdu pdu;
    pdu = new SnmpPdu (id);
    // varbinds must be a Vector or an Object[]; anything else, null included, makes addVarbinds
    // throw ClassCastException.
    pdu.addVarbinds   (varbinds);
    pdu = response    (pdu);
    // A null from response passes through unchanged, so callers must tell a silent peer apart from
    // an error reply.
    if (pdu == null)
      return null;
    else if (pdu.errorStatus != SnmpPdu.NO_ERROR)
      throw new SnmpResponseException (pdu);
    else
      return pdu.getVarbindArray ();
  }

  public Varbind[] getRequest (Object varbinds)
                               throws IOException, SnmpDecodeException,
                                                   SnmpResponseException {
    return response (SMI.GET_REQUEST_ID, varbinds);
  }

  public Varbind[] setRequest (Object varbinds)
                               throws IOException, SnmpDecodeException,
                                                   SnmpResponseException {
    return response (SMI.SET_REQUEST_ID, varbinds);
  }

  public Varbind[] getNextRequest (Object varbinds)
                                   throws IOException, SnmpDecodeException,
                                                       SnmpResponseException {
    return response (SMI.GET_NEXT_REQUEST_ID, varbinds);
  }

}
