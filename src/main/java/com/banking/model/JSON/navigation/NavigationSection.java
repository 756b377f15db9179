package com.banking.model.JSON.navigation;

import com.banking.model.JSON.LocalizationLabel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One menu section of the navigation configuration: an id, a label and its
 * links in menu order. Keys absent from the JSON read back as "", an empty label or no links.
 */
public class NavigationSection {

    @SerializedName("id")
    private String mId;

    @SerializedName("label")
    private LocalizationLabel mLabel;

    @SerializedName("links")
    private List<NavigationLink> mLinks;

    public NavigationSection() {
        mId = "";
        mLabel = new LocalizationLabel();
        mLinks = new ArrayList<>();
    }

    public String getId() {
        return mId;
    }

    public LocalizationLabel getLabel() {
        return mLabel;
    }

    public List<NavigationLink> getLinks() {
        return (mLinks != null) ? mLinks : new ArrayList<NavigationLink>();
    }
}
