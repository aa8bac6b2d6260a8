/*
 * Draws through a subclass hook: onDraw lets View draw first and then hands the same canvas to
 * drawOnCanvas, while the remaining abstract methods only report what a subclass offers.
 */
package cyrebex.animation.zoom;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view that hands its canvas to drawOnCanvas. Subclasses tell whether they pan and zoom.
 */
public abstract class PanZoomView extends View {

	public PanZoomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PanZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// This runs after super.onDraw, so the subclass paints over whatever View itself drew.
		drawOnCanvas(canvas);
	}

	public abstract void drawOnCanvas(Canvas canvas);

	public abstract boolean supportsScaleAtFocusPoint();

	public abstract int sampleDrawableId();

	public abstract boolean supportsPan();

	public abstract boolean supportsZoom();
}
