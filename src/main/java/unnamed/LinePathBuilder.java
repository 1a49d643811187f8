/*
 * Joins consecutive polygon vertices with straight lines on the shared path.
 */
package unnamed;

public class LinePathBuilder extends BasePathBuilder {
	@Override
	protected void addSegment(float prevX, float prevY, float currentX,
			float currentY) {
		getPath().lineTo(currentX, currentY);
	}

}
