package com.solvito.tiku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SMSBroadcastReceiverTest {

	/** A GSM SMS-DELIVER PDU from 10690000 with the text in UCS-2, as the radio hands it over. */
	private static byte[] deliverPdu(String text) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x00); // no SMSC address
		out.write(0x04); // SMS-DELIVER
		// The address length counts digits, not bytes: 8 digits take 4 semi-octet bytes.
		out.write(8); // originating address: 8 digits, national
		out.write(0x81);
		out.write(new byte[] { 0x01, (byte) 0x96, 0x00, 0x00 }); // "10690000", semi-octets
		out.write(0x00); // protocol identifier
		out.write(0x08); // UCS-2
		out.write(new byte[] { 0x62, 0x21, 0x21, 0x21, 0x00, 0x00, 0x23 }); // time stamp
		byte[] body = text.getBytes("UTF-16BE");
		// The length is in bytes for UCS-2, two per character, so a 10-character text writes 20. A
		// single-PDU body holds at most 140 bytes, which is 70 characters.
		out.write(body.length);
		out.write(body);
		return out.toByteArray();
	}

	@Test
	public void handsTheSixDigitCodeOfAnIncomingTextToTheRegistrationScreen() throws Exception {
		final List<String> received = new ArrayList<String>();
		SMSBroadcastReceiver receiver = new SMSBroadcastReceiver();
		receiver.setOnReceivedMessageListener(new SMSBroadcastReceiver.MessageListener() {
			@Override
			public void onReceived(String message) {
				received.add(message);
			}
		});
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { deliverPdu("您的验证码是204816，10分钟内有效。") })
				.putExtra("format", "3gpp");
		receiver.onReceive(RuntimeEnvironment.getApplication(), sms);
		assertEquals(1, received.size());
		assertEquals("204816", received.get(0));

		// A text without a code, and the instance the system creates from the manifest (no listener).
		receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent(sms.getAction())
				.putExtra("pdus", new Object[] { deliverPdu("欢迎使用招标师题库") }).putExtra("format", "3gpp"));
		// The instance created from the manifest has no listener and must not throw.
		new SMSBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), sms);
		// Neither the codeless text nor the receiver without a listener added anything.
		assertEquals(1, received.size());
		// The receiver is declared in the manifest for SMS_RECEIVED.
		assertTrue(RuntimeEnvironment.getApplication().getPackageManager()
				.queryBroadcastReceivers(new Intent(sms.getAction()), 0).size() > 0);
	}
}
