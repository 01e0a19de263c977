/*
 * Supplies the DataFile pack for a picture class and id.
 */
package game.engine.res.image;

import game.core.data.DataFile;

public interface ImageSource {

	DataFile getPart(int picClass, int id);
}
