package com.banking.activities;

import android.os.Bundle;

import com.banking.activities.fragment.BillPayPayeeOptionsFragment;
import com.banking.controller.IFSActivityController;

/**
 * A payee's hub, opened from the payee list: the payee, its payments and its e-bill and automatic
 * payment status. Its menu holds the screen's edit and delete items besides the app's navigation.
 */
public class BillPayPayeeOptionsActivity extends IFSActivityController {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(new BillPayPayeeOptionsFragment());
    }
}
