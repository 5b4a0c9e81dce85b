// Replacement of the picturepicker library's PictureItem, written from its callers.
package devin.com.picturepicker.javabean;

import java.io.Serializable;

/**
 * One picked picture.
 */
public class PictureItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Absolute path of the picture file.
     */
    public String pictureAbsPath;
}
