/*
 * Callback that URTLEDLight invokes with itself and a handled command code.
 */
package cyrebex.ccsvm.gps;

public interface ISerialPortCallBack {
	void callbackCall(URTLEDLight urtledLight,int type);
}
