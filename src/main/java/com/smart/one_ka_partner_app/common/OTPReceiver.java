/*
 * Autofills a six-digit one-time code from incoming SMS into an EditText. Callers set shared
 * static state through the setters (the sender address, the target field and Paymaya mode) before
 * broadcasts arrive. onReceive then picks a parsing path by the Paymaya flag and passes any match
 * to fillOtp.
 */
package com.smart.one_ka_partner_app.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.widget.EditText;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OTPReceiver extends BroadcastReceiver {
    private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    private static String address;
    /**
     * Held weakly so the receiver does not keep the field's screen alive; because it is static,
     * every instance shares one target field.
     */
    private static WeakReference<EditText> editText_otp;
    private static String regex;
    private static Boolean isPaymaya = false;
    private static Boolean isOTP = false;

    /**
     * An instance setter that writes static state, so the address applies to all OTPReceiver
     * instances; senders are compared to it with equals.
     */
    public void setAddressandRegex(String senderAddress) {
        address = senderAddress;
    }

    public void setOTPBoolean(Boolean otpEnabled) {
        isOTP = otpEnabled;
    }

    public void setOtp(EditText editText) {
        editText_otp = new WeakReference<>(editText);
    }

    /**
     * Expects setOtp to have been called first; does nothing once the field has been
     * garbage-collected.
     */
    private static void fillOtp(String code) {
        EditText otp = editText_otp.get();
        if (otp != null) {
            otp.setText(code);
        }
    }

    public void setIsPaymaya(Boolean paymayaEnabled) {
        isPaymaya = paymayaEnabled;
    }

    // Fills the OTP field with the first six-digit code in an SMS from the expected sender.
    @Override
    public void onReceive(Context context, Intent intent) {
        // Paymaya mode parses the raw PDUs itself and joins all parts into one message; otherwise
        // the platform helper is used for each message.
        if (isPaymaya.booleanValue()) {
            if (!intent.getAction().equals(SMS_RECEIVED)) {
                return;
            }
            Bundle extras = intent.getExtras();
            if (extras == null) {
                return;
            }
            Object[] pdus = (Object[]) extras.get("pdus");
            if (pdus.length == 0) {
                return;
            }
            SmsMessage[] messages = new SmsMessage[pdus.length];
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < pdus.length; i++) {
                messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                builder.append(messages[i].getMessageBody());
            }
            // The sender of the first part stands for the whole joined body, so a code split
            // across parts is still found.
            String originatingAddress = messages[0].getOriginatingAddress();
            String body = builder.toString();
            if (originatingAddress.equals(address)) {
                // The empty alternative makes group(0) just the six digits; a longer run still
                // matches its first six, so a body of "code 1234567" yields "123456".
                Matcher matcher = Pattern.compile("(|^)\\d{6}").matcher(body);
                if (!matcher.find()) {
                    return;
                }
                fillOtp(matcher.group(0));
            }
        } else if (Build.VERSION.SDK_INT < 19) {
            // Telephony.Sms.Intents.getMessagesFromIntent needs API 19, so older devices get no
            // autofill outside Paymaya mode.
            return;
        } else {
            // Each message is matched on its own, so every matching SMS overwrites the field and
            // the last one wins.
            for (SmsMessage smsMessage : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
                if (smsMessage.getOriginatingAddress().equals(address)) {
                    Matcher messageMatcher = Pattern.compile("(|^)\\d{6}").matcher(smsMessage.getMessageBody());
                    if (messageMatcher.find()) {
                        fillOtp(messageMatcher.group(0));
                    }
                }
            }
        }
    }
}
