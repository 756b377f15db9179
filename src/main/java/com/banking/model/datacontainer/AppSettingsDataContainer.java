package com.banking.model.datacontainer;

import com.banking.session.AppSession;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

import java.util.ArrayList;
import java.util.List;

/**
 * The FI's settings for the signed-in user (AppSettings element): named values such as
 * checkImagingEnabled or regDDText, each a setting element with a name attribute.
 */
@Root(name = "AppSettings", strict = false)
public class AppSettingsDataContainer extends BaseDataContainer {

    @ElementList(entry = "setting", inline = true, required = false)
    private List<Setting> mSettings = new ArrayList<>();

    /** The settings of the session, or null when none were received. */
    public static AppSettingsDataContainer getInstance() {
        return (AppSettingsDataContainer) AppSession.getInstance()
                .getDataContainer(AppSettingsDataContainer.class.getName());
    }

    /** The value of the named setting, or null when the FI did not set it. */
    public String getValue(String name) {
        for (Setting setting : mSettings) {
            if (name.equals(setting.name)) {
                return setting.value;
            }
        }
        return null;
    }

    /** The Regulation D notice shown with deposit balances. */
    public String getRegDDText() {
        return getValue("regDDText");
    }

    @Root(name = "setting", strict = false)
    static class Setting {
        @Attribute(name = "name")
        String name;
        @Text(required = false)
        String value;
    }
}
