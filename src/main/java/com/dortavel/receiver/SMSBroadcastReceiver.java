/*
 * Joins the bodies of every PDU in one SMS broadcast and hands the text to the listener set
 * through setOnReceivedMessageListener. That listener has to be set before a message arrives.
 */
package com.dortavel.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

/**
 * 短信接收：把收到的短信内容交给监听者（用于自动填写验证码）
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {
    private MessageListener mMessageListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
        if (pdus == null) {
            return;
        }
        // The format extra tells createFromPdu whether the PDUs are 3GPP or 3GPP2.
        String format = intent.getStringExtra("format");
        StringBuilder body = new StringBuilder();
        // A long message arrives as several PDUs in order, so appending them rebuilds the whole
        // body. PDUs that fail to parse are skipped.
        for (Object pdu : pdus) {
            SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdu, format);
            if (sms != null) {
                body.append(sms.getMessageBody());
            }
        }
        mMessageListener.onReceived(body.toString());
    }

    public interface MessageListener {
        void onReceived(String message);
    }

    public void setOnReceivedMessageListener(MessageListener messageListener) {
        this.mMessageListener = messageListener;
    }
}
