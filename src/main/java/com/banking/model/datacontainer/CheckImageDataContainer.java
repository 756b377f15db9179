package com.banking.model.datacontainer;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The images of a check (CheckImage element): its front and back, each base64 image data.
 */
@Root(name = "CheckImage", strict = false)
public class CheckImageDataContainer extends BaseDataContainer {

    @Element(name = "frontImage", required = false)
    private String mFrontImage;

    @Element(name = "backImage", required = false)
    private String mBackImage;

    public String getFrontImage() {
        return mFrontImage;
    }

    public String getBackImage() {
        return mBackImage;
    }
}
