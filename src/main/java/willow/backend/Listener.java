package willow.backend;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A generic Thread based Listener class which will listen for PDU objects
 * from a remote launderer.
 * This class is usually instantiated by some intermediate connection 
 * object which is created by a UI.
 * Upon starting, this Listener tries to read PDUs from the remote laudnerer
 * and dispatch using the specified dispatcher output.
 * The stop() methods halts the thread and stops the listening.
 */
class Listener implements Runnable {
	private PDUDispatcher dispatcher;
	private DataInputStream stream;
	private Thread runner;

	/**
	 * Instantiate a Listener.  This Listener will listen to the given
	 * stream and dispatch into the dispatcher object.
	 */
	Listener(PDUDispatcher dispatcher, DataInputStream stream) {
		this.dispatcher = dispatcher;
		this.stream = stream;
		// The thread starts inside the constructor, so dispatching can begin before the
		// constructor returns.
		runner = new Thread(this);
		runner.start();
	}

	/**
	 * Implement Runnable's run method to read PDU's from
	 * the data stream and pass them to the dispatcher.
	 */
	public void run() {
		PDUReader reader = new PDUReader();

		// An interrupt does not end a thread blocked in a socket read, so the loop ends once stop()
		// has run, and the read failure that closing the socket then causes goes unreported.
		while (runner != null) {
			try {
				dispatcher.dispatchPDU(reader.read(stream));
			} catch (IOException e) {
				if (runner != null)
					dispatcher.error("Problem reading from driver\n" + e);
				this.stop();
			}
		}
	}

	/** 
	 * Stop running this listener
	 */
	public void stop() {
		if (runner != null) {
			runner.interrupt();
			runner = null;
		}
	}
}
