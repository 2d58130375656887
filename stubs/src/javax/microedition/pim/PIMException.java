// Stand-in for JSR-75 (PIM API) javax.microedition.pim.PIMException, not on Maven Central.
package javax.microedition.pim;

public class PIMException extends Exception {

	public PIMException() {
		super();
	}

	public PIMException(String detailMessage) {
		super(detailMessage);
	}
}
