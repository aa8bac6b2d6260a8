/*
 * Fixed set of kinds of object placed along a line.
 */
package cyrebex.ccsvm.entites;

public enum EObjectTypes {
	leftTrain,RightTrain,LCGate,Bridge,Station,CleftTrain,CRightTrain;

	
}
