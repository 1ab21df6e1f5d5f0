/*
 * Wraps one ImageFormat as the text of an imageFormat element by storing its key, and maps that
 * key back through ImageFormat.map.
 */
package wpml;

import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

import wpml.mapping.ImageFormat;

@Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
@Root(name = "imageFormat")
class ImageFormatEntry {
    @SuppressWarnings("unused")
    ImageFormatEntry() {}

    /**
     * Throws NullPointerException if imageFormat is null.
     */
    ImageFormatEntry(ImageFormat imageFormat) {
        this.value = imageFormat.getKey();
    }

    ImageFormat toImageFormat() {
        return ImageFormat.map.get(value);
    }

    @Text
    private String value;
}
