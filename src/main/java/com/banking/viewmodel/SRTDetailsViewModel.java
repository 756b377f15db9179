/*
 * Builds, through create, the content of the scheduled-transfer details screen from a
 * ScheduledTransferViewModel and a SubmitMode, and carries it between screens as a Parcelable. All
 * three maps are LinkedHashMaps, so rows, messages and buttons keep their insertion order. That
 * order survives parceling because writeToParcel walks the entries in order and the Parcel
 * constructor reads them back in the same sequence. The two must stay in lockstep, with each map
 * written as a count followed by its entries.
 */
package com.banking.viewmodel;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.banking.R;
import com.banking.activities.TransferActivity;
import com.banking.config.ConfigProvider;
import com.banking.model.JSON.LocalizationLabel;
import com.banking.model.JSON.userConfiguration.TransferConfiguration;
import com.banking.utils.AgentTypes.SubmitMode;
import com.banking.utils.AppUtils;
import com.banking.utils.DisplayUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the scheduled transfer view shows in a mode: its header, the transfer's rows (label
 * resource, value and a second line), the FI's messages, and in SUCCESS mode its buttons (label
 * resource and the screen each opens).
 */
public class SRTDetailsViewModel implements Parcelable {

    /** A row's value, with an optional second line. */
    public static class DataEntry {
        public final String value;
        public final String extendedValue;

        DataEntry(String value, String extendedValue) {
            this.value = value;
            this.extendedValue = extendedValue;
        }
    }

    public SubmitMode mode;
    public String headerText;
    public String subscriptionId;
    /**
     * Keyed by the button's label string resource; the Intent is what that button starts.
     */
    public Map<Integer, Intent> buttonEntries = new LinkedHashMap<>();
    public Map<String, LocalizationLabel> messageEntries = new LinkedHashMap<>();
    /**
     * Keyed by the row's label resource, so putting the same label twice replaces that row in
     * place.
     */
    public Map<Integer, DataEntry> transactionEntries = new LinkedHashMap<>();

    /**
     * Private so that instances come only from create or from a Parcel.
     */
    private SRTDetailsViewModel() {
    }

    public static SRTDetailsViewModel create(SubmitMode mode, ScheduledTransferViewModel transfer) {
        SRTDetailsViewModel details = new SRTDetailsViewModel();
        details.mode = mode;
        details.subscriptionId = transfer.subscriptionId;
        details.headerText = AppUtils.resolveStringId(R.string.srt_details_header);
        // Rows are put in display order: from, to, amount, frequency, starts, ends and, when
        // present, memo.
        details.transactionEntries.put(R.string.srt_label_from, new DataEntry(transfer.fromAccountName, null));
        details.transactionEntries.put(R.string.srt_label_to, new DataEntry(transfer.toAccountName, null));
        details.transactionEntries.put(R.string.srt_label_amount, new DataEntry(transfer.formattedAmount, null));
        String repeatsOn = transfer.configData.getRepeatsConfig().getRepeatsOnValue();
        String repeatsAnd = transfer.configData.getRepeatsConfig().getRepeatsAndValue();
        // The frequency row's second line joins the repeats-on and repeats-and values. With "1st"
        // and "15th" it reads "1st, 15th"; with no repeats-and value it is just "1st".
        details.transactionEntries.put(R.string.srt_label_frequency, new DataEntry(transfer.frequency,
                TextUtils.isEmpty(repeatsAnd) ? repeatsOn : repeatsOn + ", " + repeatsAnd));
        details.transactionEntries.put(R.string.srt_label_starts, new DataEntry(transfer.startDate, null));
        details.transactionEntries.put(R.string.srt_label_ends, new DataEntry(DisplayUtils.getEndConditionLabel(transfer.configData), null));
        // A blank memo adds no row at all.
        if (!TextUtils.isEmpty(transfer.memo)) {
            details.transactionEntries.put(R.string.transfer_memo_label, new DataEntry(transfer.memo, null));
        }
        // Only a successful submission gets the FI's success message and the Done button.
        if (mode == SubmitMode.SUCCESS) {
            LocalizationLabel success = ConfigProvider.get(TransferConfiguration.class).getSuccessMessage();
            // The message is added only when its text is non-empty.
            if (!TextUtils.isEmpty(success.getString())) {
                details.messageEntries.put("successMessage", success);
            }
            // CLEAR_TOP together with SINGLE_TOP returns to an existing TransferActivity and
            // closes the screens above it, rather than stacking a new copy.
            details.buttonEntries.put(R.string.srt_button_done, new Intent(AppUtils.getContext(), TransferActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }
        return details;
    }

    private SRTDetailsViewModel(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them; mode travels as its enum
        // name.
        mode = SubmitMode.valueOf(in.readString());
        headerText = in.readString();
        subscriptionId = in.readString();
        // Each loop first reads the count written ahead of its map, then counts it down to zero.
        for (int i = in.readInt(); i > 0; i--) {
            buttonEntries.put(in.readInt(), (Intent) in.readParcelable(Intent.class.getClassLoader()));
        }
        for (int i = in.readInt(); i > 0; i--) {
            String key = in.readString();
            LocalizationLabel label = new LocalizationLabel();
            // Labels travel as a plain HashMap copy and are rebuilt into a fresh LocalizationLabel
            // here.
            label.putAll((Map<String, String>) in.readSerializable());
            messageEntries.put(key, label);
        }
        for (int i = in.readInt(); i > 0; i--) {
            // Java evaluates arguments left to right, so the first string read becomes value and
            // the second extendedValue, matching the write order.
            transactionEntries.put(in.readInt(), new DataEntry(in.readString(), in.readString()));
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // mode must be set before parceling, since its name is written unconditionally.
        dest.writeString(mode.name());
        dest.writeString(headerText);
        dest.writeString(subscriptionId);
        dest.writeInt(buttonEntries.size());
        for (Map.Entry<Integer, Intent> button : buttonEntries.entrySet()) {
            dest.writeInt(button.getKey());
            dest.writeParcelable(button.getValue(), flags);
        }
        dest.writeInt(messageEntries.size());
        for (Map.Entry<String, LocalizationLabel> message : messageEntries.entrySet()) {
            dest.writeString(message.getKey());
            dest.writeSerializable(new java.util.HashMap<>(message.getValue()));
        }
        dest.writeInt(transactionEntries.size());
        for (Map.Entry<Integer, DataEntry> entry : transactionEntries.entrySet()) {
            dest.writeInt(entry.getKey());
            dest.writeString(entry.getValue().value);
            dest.writeString(entry.getValue().extendedValue);
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<SRTDetailsViewModel> CREATOR = new Creator<SRTDetailsViewModel>() {
        @Override
        public SRTDetailsViewModel createFromParcel(Parcel in) {
            return new SRTDetailsViewModel(in);
        }

        @Override
        public SRTDetailsViewModel[] newArray(int size) {
            return new SRTDetailsViewModel[size];
        }
    };
}
