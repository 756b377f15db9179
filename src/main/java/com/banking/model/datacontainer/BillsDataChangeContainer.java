package com.banking.model.datacontainer;

import com.banking.model.datacontainer.common.BillDataEntity;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * Whether the server's bill pay data is up to date, by kind of data (request 1042).
 */
@Root(name = "BillsDataChange", strict = false)
public class BillsDataChangeContainer extends BaseDataContainer {

    @ElementList(inline = true, entry = "entity", required = false)
    private List<BillDataEntity> mEntities = new ArrayList<>();

    public List<BillDataEntity> getBillEntities() {
        return mEntities;
    }
}
