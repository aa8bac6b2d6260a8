/*
 * Mutable speed restriction between two float chainages, with a line type, restriction type,
 * speed, id and a validity window as two Date values. Nothing checks that the from bound or date
 * comes before the to bound.
 */
package cyrebex.ccsvm.entites;

import java.util.Date;

public class SpeedRestriction {
	private int lineType ;
	private int restrictionType;
	/**
	 * Both dates stay null until set.
	 */
	private Date fromdatetime;
	private Date toDatetime;	
	private float speed;
	private float fromChainage;
	private float toChainage;
	private int Id;
	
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
	public float getSpeed() {
		return speed;
	}
	public void setSpeed(float speed) {
		this.speed = speed;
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
	/**
	 * Returns the stored Date object itself, so a caller that changes it changes this
	 * restriction's window too.
	 */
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
