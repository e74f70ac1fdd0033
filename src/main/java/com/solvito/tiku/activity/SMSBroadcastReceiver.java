/*
 * Receives SMS broadcasts, joins the bodies of all PDUs in one delivery, and passes the first run
 * of six digits to the listener set through setOnReceivedMessageListener.
 */
package com.solvito.tiku.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信验证码接收器：收到系统的短信广播后，从短信内容中取出6位数字验证码交给监听者。
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {

	public interface MessageListener {
		void onReceived(String message);
	}

	private MessageListener mMessageListener;

	public void setOnReceivedMessageListener(MessageListener messageListener) {
		this.mMessageListener = messageListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Long messages arrive as several PDUs; joining them first keeps a code that is split
		// across parts matchable. A broadcast without pdus is ignored.
		Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
		if (pdus == null) {
			return;
		}
		String format = intent.getStringExtra("format");
		StringBuilder body = new StringBuilder();
		for (Object pdu : pdus) {
			// format is the PDU encoding carried by the broadcast; a PDU that parses to null is
			// skipped.
			SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdu, format);
			if (sms != null) {
				body.append(sms.getMessageBody());
			}
		}
		// Takes the first six digits in a row, e.g. "code 482913, valid 5 min" yields "482913"; a
		// longer run of digits yields its first six.
		Matcher matcher = Pattern.compile("\\d{6}").matcher(body);
		// 系统直接投递（清单中声明的实例）时没有监听者
		if (matcher.find() && mMessageListener != null) {
			mMessageListener.onReceived(matcher.group());
		}
	}
}
