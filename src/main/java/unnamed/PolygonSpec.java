/*
 * Holds the parameters BasePathBuilder reads to build a regular polygon: the centre, the size as
 * the circumscribing circle's diameter, the number of sides and the rotation in degrees. Both
 * constructors reset strokeWidth, the offsets and the colour to fixed defaults, and cornerRadius
 * can be set and read separately.
 */
package unnamed;

import android.graphics.Color;

public class PolygonSpec {
	private float centerX;
	private float centerY;
	private float size;
	private int sides;
	private float rotation;
	private float strokeWidth;
	private float cornerRadius;
	private float offsetX;
	private float offsetY;
	private int color;

	public PolygonSpec() {
		initDefaults();
	}

	public PolygonSpec(float centerX, float centerY, float size, int sides,
			float rotation) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.size = size;
		this.sides = sides;
		this.rotation = rotation;

		initDefaults();
	}

	public float getCenterX() {
		return centerX;
	}

	public float getCenterY() {
		return centerY;
	}

	public float getCornerRadius() {
		return cornerRadius;
	}

	public void setCornerRadius(float cornerRadius) {
		this.cornerRadius = cornerRadius;
	}

	public float getSize() {
		return size;
	}

	public int getSides() {
		return sides;
	}

	public float getRotation() {
		return rotation;
	}

	private void initDefaults() {
		strokeWidth = 7.5f;
		offsetX = 0f;
		offsetY = 0f;
		color = Color.BLACK;
	}

}
