/*
 * Inflates the bill-pay payee screen, picking one of two layouts depending on whether AppUtils
 * reports bill pay as shut off, and returns the view it stores in rootView.
 */
package com.banking.activities.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.banking.R;
import com.banking.controller.BaseFragment;
import com.banking.utils.AppUtils;

public class BillPayPayeeFragment extends BaseFragment {
	
	public BillPayPayeeFragment() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
		// When the shut-off check is true, the no_add layout variant is used. Both branches
		// inflate with attachToRoot false so the container attaches the view itself.
		if(AppUtils.isBillPayShutOff()){
			rootView = getThemedInflater(inflater).inflate(R.layout.bill_pay_payee_no_add_layout, container, false);
		} else {
			rootView = getThemedInflater(inflater).inflate(R.layout.bill_pay_payee_layout, container, false);
		}
	    return rootView;
	}

}
