package com.banking.adapters.transfer;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.banking.R;

import java.util.List;

/**
 * The names of the merchants found by a search, one row each.
 */
public class MerchantListAdapter extends ArrayAdapter<CharSequence> {

    public MerchantListAdapter(Context context, List<CharSequence> names) {
        super(context, R.layout.merchant_list_item, R.id.merchant_name, names);
    }
}
