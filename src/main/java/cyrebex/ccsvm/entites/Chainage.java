/*
 * Mutable holder pairing one integer track type with a maximum and a minimum cumulative chainage,
 * stored as floats; nothing checks that the minimum stays below the maximum.
 */
package cyrebex.ccsvm.entites;

public class Chainage {

	/**
	 * Shows only the track type, so two holders with the same type but different ranges print the
	 * same.
	 */
	public String toString()
	{
		return Integer.toString(getTrack_type());
	}

	private int track_type;
	private float MaxCumulative_chainage;
	private float Mincumulative_chainage;

	public int getTrack_type() {
		return track_type;
	}

	public void setTrack_type(int track_type) {
		this.track_type = track_type;
	}

	public float getMaxCumulative_chainage() {
		return MaxCumulative_chainage;
	}

	public void setMaxCumulative_chainage(float maxCumulative_chainage) {
		MaxCumulative_chainage = maxCumulative_chainage;
	}

	public float getMincumulative_chainage() {
		return Mincumulative_chainage;
	}

	public void setMincumulative_chainage(float mincumulative_chainage) {
		Mincumulative_chainage = mincumulative_chainage;
	}
	
	

}
