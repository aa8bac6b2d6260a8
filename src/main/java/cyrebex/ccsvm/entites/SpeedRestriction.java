package cyrebex.ccsvm.entites;

import java.util.Date;

/**
 * Date fields are stored and returned by reference, so changing a returned Date changes this
 * object.
 */
public class SpeedRestriction {
	private int lineType ;
	private int restrictionType;
	private Date fromdatetime;
	private Date toDatetime;	
	/**
	 * Float, unlike the double chainages used elsewhere.
	 */
	private float speedAFloat;
	private float fromChainageAFloat;
	private float toChainageAFloat;
	private int Id;
	
	/**
	 * Nothing ties from and to together; either chainage or date range may be reversed.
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
	public float getSpeed() {
		return speedAFloat;
	}
	public void setSpeed(float speedAFloat) {
		this.speedAFloat = speedAFloat;
	}
	public int getLineType() {
		return lineType;
	}
	public void setLineType(int lineType) {
		this.lineType = lineType;
	}
	public int getRestrictionType() {
		return restrictionType;
	}
	public void setRestrictionType(int restrictionType) {
		this.restrictionType = restrictionType;
	}
	public Date getFromdatetime() {
		return fromdatetime;
	}
	public void setFromdatetime(Date fromdatetime) {
		this.fromdatetime = fromdatetime;
	}
	public Date getToDatetime() {
		return toDatetime;
	}
	public void setToDatetime(Date toDatetime) {
		this.toDatetime = toDatetime;
	}
	public int getId() {
		return Id;
	}
	public void setId(int id) {
		Id = id;
	}	
}
