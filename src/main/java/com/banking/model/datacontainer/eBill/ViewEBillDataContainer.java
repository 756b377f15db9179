package com.banking.model.datacontainer.eBill;

import com.banking.model.datacontainer.BaseDataContainer;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Where the image of an e-bill can be viewed (request 1080).
 */
@Root(name = "ViewEBill", strict = false)
public class ViewEBillDataContainer extends BaseDataContainer {

    @Element(name = "imageUrl", required = false)
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }
}
