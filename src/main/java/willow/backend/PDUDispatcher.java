/*
 * Receives each packet the listener reads, or an error text.
 */
package willow.backend;

interface PDUDispatcher {
	public void dispatchPDU(PDU pdu);
	public void error(String text);
}
