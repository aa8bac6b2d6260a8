/*
 * A checked exception that carries an optional message and no other state.
 */
package cyrebex.ccsvm.utility;

public class PomodroidException extends Exception {
	private static final long serialVersionUID = 1L;

	public PomodroidException() {
		super();
	}

	public PomodroidException(String excp) {
		super(excp);
	}
}
