package cyrebex.ccsvm.entites;

/**
 * A named int value; a spinner shows the name.
 */
public class ComboItem {
	private String name;
	private int value;

	public ComboItem(String name, int value) {
		this.name = name;
		this.value = value;
	}

	public String toString() {
		return name;
	}

	public int getValue() {
		return value;
	}
}
