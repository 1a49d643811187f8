/*
 * Creates an anti-aliased fill Paint and a Matrix, and records the centre of the bounds passed to
 * setBounds; integer division truncates that centre before it is stored as a float.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Paint;

public class PaintHolder implements Bounded {
	private Matrix matrix;
	private Paint paint;
	private float centerX;
	private float centerY;

	public PaintHolder() {
		initPaints();
	}

	private void initPaints() {
		matrix = new Matrix();

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		centerX = (left + right) / 2;
		centerY = (top + bottom) / 2;
	}
}
