/*
 * Mutable point given by top and left float positions.
 */
package cyrebex.ccsvm.entites;

public class PixcelPoint {
	public PixcelPoint(float pTop, float pLeft) {
		this.top = pTop;
		this.left = pLeft;
	}
	public float top; // Top position
	public float left; // left position
}
