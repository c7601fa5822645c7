package willow.backend;

/**
 * The launderer's reply that a CONNECT succeeded; it carries nothing.
 */
class ConnectedPDU extends PDU {
}
