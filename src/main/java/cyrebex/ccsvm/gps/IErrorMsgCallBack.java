/*
 * Callback contract for reporting a machine-code result with a success flag, and error messages
 * given as an int or as text with a Crouton style.
 */
package cyrebex.ccsvm.gps;

import de.keyboardsurfer.android.widget.crouton.Style;

public interface IErrorMsgCallBack {
	void MachineCodeMsgCallBack(String msg, boolean isSuccess);	
	void ErrorMsgCallBack(int msg, Style style);
	void ErrorMsgCallBack(String msg, Style style);
	
}
