/*
 * Compile-time constants and mutable machine identity strings, held statically so that any class
 * can read them without an instance.
 */
package cyrebex.ccsvm.utility;

public class StaticValues {	
	public static final int DeviceDistanceChangeValue = 10;
	public static final int DeviceDirectionChangeDistance = 10;
	public static final float LineWidth = 8f;
	public static final int SpaceBetweenLine = 25;
	public static final int PaddingFromLeft = 250;
	/**
	 * These four are not final and stay null until some code assigns them.
	 */
	public static String MachineType;
	public static String MachineName;
	public static String MachineId;
	public static String MachineCode;
	public static final int FaultValue = 12;
	
	public static final int NonTrainObjectPadding = 15;
	public static final int MarginAroundMchine = 600;
	
	public static final float  Speed = 3.609f;
}
