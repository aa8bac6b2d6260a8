/*
 * Mutable span of chainage from one float bound to another, tagged with an up-line flag and a
 * restriction type code; nothing orders the bounds.
 */
package cyrebex.ccsvm.entites;

public class LineChainage {
	/**
	 * An int, not a boolean, so any value can be stored and callers must agree which values mean
	 * up.
	 */
	private int isUpline;
	private int restrictionType;
	private float fromChainage;
	private float toChainage;
	public float getFromChainage() {
		return fromChainage;
	}
	public void setFromChainage(float fromChainage) {
		this.fromChainage = fromChainage;
	}
	public float getToChainage() {
		return toChainage;
	}
	public void setToChainage(float toChainage) {
		this.toChainage = toChainage;
	}
	public int getIsUpline() {
		return isUpline;
	}
	public void setIsUpline(int isUpline) {
		this.isUpline = isUpline;
	}
	public int getRestrictionType() {
		return restrictionType;
	}
	public void setRestrictionType(int restrictionType) {
		this.restrictionType = restrictionType;
	}
	
}
