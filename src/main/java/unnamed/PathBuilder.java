/*
 * Turns a PolygonSpec into an android Path outline.
 */
package unnamed;

import android.graphics.Path;

public interface PathBuilder {
	Path buildPath(PolygonSpec shape);
}
