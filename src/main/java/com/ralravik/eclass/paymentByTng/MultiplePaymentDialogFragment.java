/*
 * Lets the user choose a payment method in a dialog. Each method shows its fee and an optional fee
 * note. onCreate reads the two maps, keyed by method code, from the serialized arguments.
 * onCreateDialog then puts one PaymentMethodAdapter section into a SectionListAdapter and shows it
 * in a vertical RecyclerView inside an AlertDialog. A tap on a method reaches this fragment
 * through a CallbackDispatcher with code 0, and the cancel button only dismisses.
 */
package com.ralravik.eclass.paymentByTng;

import picker.MerchantSelectListener;
import app.section.SectionListAdapter;
import app.dialog.CancelClickListener;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralravik.eclass.R;
import com.ralravik.eclass.includes.MyApplication;

import java.io.Serializable;
import java.util.HashMap;
import java.util.UUID;

public class MultiplePaymentDialogFragment extends DialogFragment {

    public MyApplication application;
    /**
     * Maps each payment method code to its fee text; its key count sets the number of rows.
     */
    public HashMap paymentItemFees;
    /**
     * Maps a method code to an optional fee note, shown in parentheses under the method.
     */
    public HashMap paymentItemShowFees;
    public MerchantSelectListener paymentTask;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        LayoutInflater menuInflater = activity.getLayoutInflater();
        View rootView = menuInflater.inflate(R.layout.dialog_mulitple_payment, null);
        AppCompatButton cancelButton = (AppCompatButton) rootView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(v -> dismiss());

        SectionListAdapter lessonDay = new SectionListAdapter();
        String headText = application.getString(R.string.please_choose_payment_method);
        PaymentMethodAdapter mAdapter = new PaymentMethodAdapter(headText, paymentItemFees, paymentItemShowFees);

        // Code 0 selects which handler of this fragment the dispatcher calls when an item is
        // tapped.
        mAdapter.listener = new CallbackDispatcher(this, 0);

        // A random UUID gives the single section a unique key in the section adapter.
        lessonDay.addSection(UUID.randomUUID().toString(), mAdapter);

        RecyclerView recyclerListView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        Context context = getContext();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerListView.setLayoutManager(mLayoutManager);
        recyclerListView.setHasFixedSize(true);
        recyclerListView.setAdapter(lessonDay);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(rootView);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (MyApplication) getActivity().getApplicationContext();

        // Each map starts empty, so a missing argument yields an empty map rather than null; an
        // arguments Bundle must still be set.
        paymentItemFees = new HashMap();
        Bundle args = getArguments();
        Serializable hmSerial = args.getSerializable("paymentItemFeeHashMap");
        if (hmSerial != null) {
            paymentItemFees = (HashMap) hmSerial;
        }

        paymentItemShowFees = new HashMap();
        hmSerial = args.getSerializable("paymentItemShowFeeHashMap");
        if (hmSerial != null) {
            paymentItemShowFees = (HashMap) hmSerial;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Makes the window background transparent so only the inflated layout's own background
        // shows around the dialog.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

}
