package cyrebex.ccsvm.entites;

/**
 * Chainage range for one line; nothing checks that from is not past to.
 */
public class LineChainage {
	/**
	 * Held as an int, not a boolean.
	 */
	private int isUpline;
	private int restrictionType;
	private float fromChainageAFloat;
	private float toChainageAFloat;
	/**
	 * Accessor names drop the field's "AFloat" suffix.
	 */
	public float getFromChainage() {
		return fromChainageAFloat;
	}
	public void setFromChainage(float fromChainageAFloat) {
		this.fromChainageAFloat = fromChainageAFloat;
	}
	public float getToChainage() {
		return toChainageAFloat;
	}
	public void setToChainage(float toChainageAFloat) {
		this.toChainageAFloat = toChainageAFloat;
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
