/*
 * Provides a screen that sends one test SMS and records it. onCreate lists the active SIM
 * subscriptions in a spinner, prefills the form, attaches SendSmsTestClickListener to both buttons
 * and registers smsReceiver for the sent and delivered actions. run reads the form and stores a
 * new Sms row through the shared SRoom database. It then sends the text in parts through the
 * chosen subscription, using sent and delivery pending intents from the receiver, and posts the
 * Sms to messageHistory. onDestroy unregisters the receiver.
 */
package com.example.smspro.activities;

import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;

import app.sms.Sms;
import app.ui.handlers.SendSmsTestClickListener;
import app.ui.handlers.SmsReceiver;

import com.example.smspro.datamodel.SRoom;
import com.hungthinhsoft.mysmspc.R;

import app.compat.SubscriptionHelper;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SendSmsTestActivity extends AppCompatActivity implements Runnable {
	/**
	 * Static handle set in onCreate, which must run before run uses it.
	 */
	public static SRoom database;

	public EditText phoneNumberEdit;
	public Spinner simSpinner;
	public EditText messageEdit;
	public TextView statusText;
	public Button sendButton;
	public Button cancelButton;

	/**
	 * Subscriptions in spinner order, so a spinner position indexes straight into this list; after
	 * onCreate it is never null.
	 */
	public List subscriptions;
	public final SmsReceiver smsReceiver = new SmsReceiver(this);

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_sms);
		setTitle(getString(R.string.test_send_sms_text));
		database = SRoom.getInstance(this);
		subscriptions = SubscriptionHelper.getSubscriptionManager(this).getActiveSubscriptionInfoList();
		// No active subscriptions may be reported as null
		if (subscriptions == null) {
			subscriptions = new ArrayList<>();
		}
		SubscriptionInfo info;
		phoneNumberEdit = findViewById(R.id.edtPhoneNumber_Test);
		simSpinner = findViewById(R.id.spinSelectSim_Test);
		messageEdit = findViewById(R.id.edtMessage_Test);
		statusText = findViewById(R.id.tvStatus_Test);
		sendButton = findViewById(R.id.btnSendSMS_Test);
		cancelButton = findViewById(R.id.btnCancel_Test);

		cancelButton.setOnClickListener(new SendSmsTestClickListener(this, 1));
		List<String> spinnerArray = new ArrayList<>();

		if (subscriptions.size() > 0) {
			for (int i = 0; i < subscriptions.size(); i++) {
				info = (SubscriptionInfo) subscriptions.get(i);
				// Each label is the display name, a space, then the carrier name, at the same
				// index as its subscription.
				spinnerArray.add(info.getDisplayName() + " " + info.getCarrierName());

			}
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
				android.R.layout.simple_spinner_item, spinnerArray);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		simSpinner.setAdapter(adapter);

		// Default is sim 0
		if (simSpinner.isEnabled())
			simSpinner.setSelection(0);

		messageEdit.setText("Tin nhắn được gửi từ phần mềm gửi tin nhắn mySMS");

		Toast.makeText(this, subscriptions.size() + " SIM đang kích hoạt", Toast.LENGTH_LONG).show();
		sendButton.setOnClickListener(new SendSmsTestClickListener(this, 0));


		IntentFilter intentFilter = new IntentFilter();
		// run passes these same two action strings to createPendingIntents, so the broadcasts for
		// its sends match this filter and reach smsReceiver.
		intentFilter.addAction("com.example.mysmspc.MESSAGE_SENT_ACTION");
		intentFilter.addAction("com.example.mysmspc.MESSAGE_RECEIVED_ACTION");
		// From API 33 a receiver of the app's own broadcasts is registered as not exported.
		if (Build.VERSION.SDK_INT >= 33) registerReceiver(smsReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
		else registerReceiver(smsReceiver, intentFilter);
	}

	/**
	 * Gets each Sms that run stores and sends; postValue can be called from a thread other than
	 * the main one.
	 */
	public final MutableLiveData messageHistory = new MutableLiveData();

	@Override
	public final void run() {
		String toNumber = phoneNumberEdit.getText().toString();
		String message = messageEdit.getText().toString();
		int selectedSIM = simSpinner.getSelectedItemPosition();
		String tempString;
		int tempSimNo = selectedSIM;

		try {
			// The SIM number is the fifth character of the lowercased display name minus one: "sim
			// 2" gives "2", so tempSimNo is 1. Any failure, such as a short name, a non-digit, a
			// null name or position -1, leaves it at the spinner position.
			tempString = ((SubscriptionInfo) subscriptions.get(selectedSIM)).getDisplayName().toString().toLowerCase();
			tempString = tempString.substring(4, 5);
			tempSimNo = Integer.parseInt(tempString) - 1;
		} catch (Exception ignored) {
		}

		// The SIM number names the SIM; the spinner position picks its subscription. With no
		// active SIM the position is -1, and the default SMS subscription is used.
		int subId = selectedSIM < 0 ? SmsManager.getDefaultSmsSubscriptionId()
				: ((SubscriptionInfo) subscriptions.get(selectedSIM)).getSubscriptionId();

		// Store the message first, then send it in parts with sent and delivery reports
		SmsReceiver receiver = this.smsReceiver;
		(receiver.currentSms = new Sms(message, toNumber)).sendingTime = Calendar.getInstance().getTimeInMillis();
		Sms sms = receiver.currentSms;
		sms.sentStatus = 0;
		sms.receivedStatus = -1;
		sms.subId = subId;
		sms.sim = tempSimNo;
		// insert returns the new row id, narrowed to int. It is stored on the Sms before
		// createPendingIntents is called, since that call takes the id.
		int id = (int) database.getSmsDao().insert(receiver.currentSms);
		receiver.currentSms.id = id;
		// From API 31 the manager comes from the system service and is bound with
		// createForSubscriptionId; earlier releases use the static per-subscription getter.
		SmsManager manager = Build.VERSION.SDK_INT >= 31
				? ContextCompat.getSystemService(receiver.context, SmsManager.class).createForSubscriptionId(subId)
				: SmsManager.getSmsManagerForSubscriptionId(subId);
		ArrayList<String> parts = manager.divideMessage(receiver.currentSms.message);
		// divideMessage splits the text into SMS-sized parts, and a short text gives one part;
		// partCount keeps that count on the receiver.
		receiver.partCount = parts.size();
		ArrayList sentIntents = receiver.createPendingIntents(receiver.currentSms.id, "com.example.mysmspc.MESSAGE_SENT_ACTION");
		ArrayList deliveryIntents = receiver.createPendingIntents(receiver.currentSms.id, "com.example.mysmspc.MESSAGE_RECEIVED_ACTION");
		manager.sendMultipartTextMessage(receiver.currentSms.toNumber, null, parts, sentIntents, deliveryIntents);
		messageHistory.postValue(receiver.currentSms);

	}

	@Override
	public final void onDestroy() {
		try {
			// unregisterReceiver throws IllegalArgumentException when the receiver is not
			// registered; ignoring it lets destroy complete.
			unregisterReceiver(smsReceiver);
		} catch (IllegalArgumentException ignored) {
			/// ko co cung dc
		}
		super.onDestroy();
	}

}
