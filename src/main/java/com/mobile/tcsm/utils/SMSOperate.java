package com.mobile.tcsm.utils;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.telephony.gsm.SmsManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

public class SMSOperate {

	private final static String SMS_URI = "content://sms";
	private final static String TAG = "SMSOperate";

	/**
	 * Static field: each new instance replaces the context for every instance.
	 */
	private static Context m_context;

	public SMSOperate(Context context) {
		m_context = context;
	}

	// 信息的传递过程，那就得对文本信息进行分割，就需要知道信息的长度。就像通话记录是需要写入数据库个一样，信息也得写入数据库中。
	private boolean sendMessage(String smsContent, String address) {
		String mServiceCenter = null;
		SmsManager smsManager = SmsManager.getDefault();
		// if message length is too long messages need to be divided
		ArrayList<String> messages = smsManager.divideMessage(smsContent);
		int messageCount = messages.size();
		ArrayList<PendingIntent> deliveryIntents = new ArrayList<PendingIntent>(
				messageCount);
		ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>(
				messageCount);
		PendingIntent mSendPI = PendingIntent.getBroadcast(m_context, 0,
				new Intent(), 0);
		// One sent PendingIntent is built per part, so the list length matches messages.
		for (int j = 0; j < messageCount; j++) {
			sentIntents
					.add(PendingIntent.getBroadcast(m_context, 0, new Intent(),
							0));
		}
		smsManager.sendMultipartTextMessage(address, mServiceCenter, messages,
				sentIntents, deliveryIntents);
		// The result reflects the sent-box write, not whether delivery succeeded.
		return writeSMSbox(smsContent, address);
	}

	// 发送完信息后，把信息写入短信数据库。
	private boolean writeSMSbox(String smsContent, String address) {
		String strUriSent = "content://sms/sent";
		// write sent data
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("date",
				Long.valueOf(Calendar.getInstance().getTime().getTime()));
		values.put("protocol", "0");
		values.put("status", "-1");
		values.put("type", "2");
		values.put("body", smsContent);
		Uri uriSms = Uri.parse(strUriSent);
		// insert returns the URI of the new row, and querying that URI back confirms the row
		// exists; found is true when at least one row comes back.
		Uri retUri = m_context.getContentResolver().insert(uriSms, values);
		Cursor c_sms = m_context.getContentResolver().query(retUri, null, null,
				null, "date DESC");
		boolean found = c_sms != null && c_sms.getCount() > 0;
		if (c_sms != null) {
			c_sms.close();
		}
		return found;
	}

	// 真正的控制方法在这里,逻辑图进行验证
	public boolean sendSMS(String smsContent, String address) {
		boolean flag = false;
		if (smsContent == null)
			return flag;
		// The boundary is exclusive: 70 characters takes the single-message path and 71 takes the
		// multipart path.
		if (smsContent.length() > 70) {
			flag = sendMessage(smsContent, address);
		} else {
			// 判断发送的是手机还是座机，如果是座机就不能发送信息。
			if (!PhoneNumberUtils.isGlobalPhoneNumber(address)) {
				Toast.makeText(m_context,
						new StringBuilder(String.valueOf(address))
								.append("非手机号").toString(), Toast.LENGTH_LONG)
						.show();
			} else {
				// 创建一个intent作为入参传入方法sendTextMessage()中
				Intent itSend = new Intent(
						"SENT_SMS_ACTION");
				Intent itDeliver = new Intent(
						"DELIVERED_SMS_ACTION");
				// sendIntent实际上是传递数据
				PendingIntent mSendPI = PendingIntent.getBroadcast(m_context,
						0, itSend, 0);
				PendingIntent mDeliverPI = PendingIntent.getBroadcast(
						m_context, 0, itDeliver, 0);
				SmsManager smsManager = SmsManager.getDefault();
				smsManager
						.sendTextMessage(address, null, smsContent, mSendPI, null);
				// flag becomes true only when the sent-box row is found; a null text or a rejected
				// number leaves it false.
				flag = writeSMSbox(smsContent, address);
			}
		}
		return flag;
	}

}
