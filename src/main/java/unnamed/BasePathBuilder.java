/*
 * Turns a PolygonSpec into a closed outline by walking its vertices on a circle, rotating each
 * about the centre and passing each pair of neighbours to addSegment, which subclasses supply. One
 * Path is reused and reset on each call, so a later buildPath changes a path returned earlier.
 */
package unnamed;

import android.graphics.Path;

public abstract class BasePathBuilder implements PathBuilder {
	private Path path = new Path();
	private PolygonSpec shape;

	@Override
	public Path buildPath(PolygonSpec shape) {
		float prevX = 0f;
		float prevY = 0f;

		double angle = Math.toRadians(shape.getRotation());
		float currentX;
		float currentY;
		float rotatedX;
		float rotatedY;

		this.shape = shape;

		path.reset();
		// Walks the vertices on a circle and rotates each around the center
		for (int i = 0; true; i++) {
			currentX = shape.getCenterX() + (shape.getSize() / 2) * (float) Math
					.cos(2 * Math.PI * i / shape.getSides());
			currentY = (shape.getSize() / 2) * (float) Math
					.sin(2 * Math.PI * i / shape.getSides()) + shape.getCenterY();

			rotatedX = (float) (Math.cos(angle)
					* (currentX - shape.getCenterX()) - Math.sin(angle)
					* (currentY - shape.getCenterY()) + shape.getCenterX());
			rotatedY = (float) (Math.sin(angle)
					* (currentX - shape.getCenterX()) + Math.cos(angle)
					* (currentY - shape.getCenterY()) + shape.getCenterY());

			if (i == 0) {
				path.moveTo(rotatedX, rotatedY);
			} else {
				addSegment(prevX, prevY, rotatedX, rotatedY);
			}

			if (i >= shape.getSides()) {
				break;
			}

			prevX = rotatedX;
			prevY = rotatedY;

		}

		path.close();

		return path;
	}

	public Path getPath() {
		return path;
	}

	protected abstract void addSegment(float prevX, float prevY,
			float currentX, float currentY);

}
