package com.banking.model.datacontainer;

/**
 * Base of the data containers that the server's XML answers are read into and that AppSession
 * keeps under their class name. It adds no XML element of its own.
 */
public class BaseDataContainer {

    public BaseDataContainer() {
    }
}
