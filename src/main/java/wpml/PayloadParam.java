/*
 * Holds per-payload camera and sensor settings as XML for Simple XML, keyed by a required position
 * index, with every other element optional. Image formats are stored as ImageFormatEntry wrappers
 * so that each one serializes as its own imageFormat text element. The public getter and setter
 * expose plain ImageFormat lists and convert on every call. The constructor goes through the
 * setter, so formats are wrapped the same way whichever route they arrive by.
 */
package wpml;

import java.util.List;
import java.util.stream.Collectors;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import wpml.mapping.FocusMode;
import wpml.mapping.ImageFormat;
import wpml.mapping.MeteringMode;
import wpml.mapping.ReturnMode;
import wpml.mapping.SamplingRate;
import wpml.mapping.ScanningMode;

@Getter
@Setter
@NoArgsConstructor
@Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
public class PayloadParam {
    /**
     * 负载挂载位置
     */
    @Element
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private Integer payloadPositionIndex;

    /**
     * 相机对焦模式
     */
    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private FocusMode focusMode;

    /**
     * 测光模式
     */
    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private MeteringMode meteringMode;

    /**
     * 是否启用镜头畸变纠正
     */
    @Element(name = "dewarpingEnable", required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private Boolean dewarpingEnabled;

    /**
     * 回传模式
     */
    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private ReturnMode returnMode;

    /**
     * 采样比率
     */
    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private SamplingRate samplingRate;

    /**
     * 扫描模式
     */
    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private ScanningMode scanningMode;

    /**
     * 是否开启模型着色
     */
    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private Boolean modelColoringEnable;

    /**
     * 相机照片格式
     */
    @ElementList(required = false, inline = true)
    private List<ImageFormatEntry> imageFormat;

    /**
     * 相机照片比例
     */
    @Element(required = false)
    @Namespace(reference = "http://www.dji.com/wpmz/1.0.6")
    private String photoSize;

    /**
     * Takes its arguments in field order. dewarpingEnabled is written under the element name
     * dewarpingEnable.
     */
    public PayloadParam(
            Integer payloadPositionIndex,
            FocusMode focusMode,
            MeteringMode meteringMode,
            Boolean dewarpingEnabled,
            ReturnMode returnMode,
            SamplingRate samplingRate,
            ScanningMode scanningMode,
            Boolean modelColoringEnable,
            List<ImageFormat> imageFormat,
            String photoSize
    ) {
        this.payloadPositionIndex = payloadPositionIndex;
        this.focusMode = focusMode;
        this.meteringMode = meteringMode;
        this.dewarpingEnabled = dewarpingEnabled;
        this.returnMode = returnMode;
        this.samplingRate = samplingRate;
        this.scanningMode = scanningMode;
        this.modelColoringEnable = modelColoringEnable;
        // Uses the setter rather than a plain assignment so the ImageFormat list is wrapped into
        // entries; a null element in the list throws NullPointerException.
        setImageFormat(imageFormat);
        this.photoSize = photoSize;
    }

    /**
     * Builds a new list on each call, so changing the result does not change the stored entries.
     * Null stays null, and an empty list gives an empty list.
     */
    public List<ImageFormat> getImageFormat() {
        if (imageFormat == null) {
            return null;
        }
        return imageFormat.stream().map(ImageFormatEntry::toImageFormat).collect(Collectors.toList());
    }

    /**
     * Replaces Lombok's setter of the same name and wraps each format in order. An empty list
     * stores an empty list, which writes no elements.
     */
    public void setImageFormat(List<ImageFormat> imageFormat) {
        if (imageFormat == null) {
            this.imageFormat = null;
        } else {
            this.imageFormat = imageFormat.stream().map(ImageFormatEntry::new).collect(Collectors.toList());
        }
    }
}
