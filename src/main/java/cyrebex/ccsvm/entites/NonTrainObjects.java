/*
 * Holds a chainage and an object kind, using overloaded methods without get or set prefixes: the
 * no-argument form reads a field, the one-argument form writes it.
 */
package cyrebex.ccsvm.entites;

public class NonTrainObjects {
	private float chainage;

	public EObjectTypes EObjectType() {
		return eObjectType;
	}

	public void EObjectType(EObjectTypes eObjectType) {
		this.eObjectType = eObjectType;
	}

	public float Chainage() {
		return chainage;
	}

	public void Chainage(float chainage) {
		this.chainage = chainage;
	}

	/**
	 * Null until the setter runs.
	 */
	private EObjectTypes eObjectType;

}
