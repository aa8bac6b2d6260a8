/*
 * Mutable entry recording a table name, an id, a modification time and a long track id.
 */
package cyrebex.ccsvm.entites;

import java.util.Date;

public class TableUpdateLog {
	/**
	 * Prints the table name, null until it is set.
	 */
	public String toString()
	{
		return Table_name;
	}

	private int Id;
	private String Table_name;
	/**
	 * Getter and setter pass the same Date object, so a later change to it by any holder shows up
	 * here.
	 */
	private Date MODIFIED_AT;
	private long trackId;

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public Date getMODIFIED_AT() {
		return MODIFIED_AT;
	}

	public void setMODIFIED_AT(Date mODIFIED_AT) {
		MODIFIED_AT = mODIFIED_AT;
	}

	public String getTable_name() {
		return Table_name;
	}

	public void setTable_name(String table_name) {
		Table_name = table_name;
	}

	public long getTrackId() {
		return trackId;
	}

	public void setTrackId(long trackId) {
		this.trackId = trackId;
	}


}
