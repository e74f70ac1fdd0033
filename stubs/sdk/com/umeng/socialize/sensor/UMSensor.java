// Stand-in for the unserved Umeng social SDK: types of the shake-to-share sensor's listener.
package com.umeng.socialize.sensor;

import android.hardware.SensorEvent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class UMSensor {

	public enum WhitchButton {
		BUTTON_CANCEL
	}

	public interface OnSensorListener {
		void onStart();

		void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);

		void onActionComplete(SensorEvent event);

		void onButtonClick(WhitchButton button);
	}
}
