package com.lorvelio.general;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.lorvelio.Manifest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Picks the 4-digit verification code out of an incoming SMS and hands it to
 * VerificationCodeActivity through the AUTO_VERIFICATION broadcast.
 */
public class SmsReceiver extends BroadcastReceiver {

	private static final Pattern verificationCodePattern = Pattern.compile("\\b\\d{4}\\b");

	@Override
	public void onReceive(Context context, Intent intent) {
		// null when the intent carries no PDUs
		SmsMessage[] smsMessages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		if (smsMessages == null)
			return;
		StringBuilder text = new StringBuilder();
		for (SmsMessage smsMessage : smsMessages) {
			if (smsMessage != null && smsMessage.getMessageBody() != null)
				text.append(smsMessage.getMessageBody());
		}
		Matcher matcher = verificationCodePattern.matcher(text);
		if (matcher.find()) {
			Intent autoVerification = new Intent("com.lorvelio1.receiver.AUTO_VERIFICATION");
			autoVerification.putExtra("VerificationCode", Integer.parseInt(matcher.group()));
			context.sendBroadcast(autoVerification, Manifest.permission.C2D_MESSAGE);
		}
	}
}
