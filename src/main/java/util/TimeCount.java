/*
 * Adapts CountDownTimer to the ITimeCount callback interface: each tick and the finish are
 * forwarded to the listener, which must be set through setiTimeCount before the timer starts.
 */
package util;

import android.os.CountDownTimer;

import interfaces.ITimeCount;

public class TimeCount extends CountDownTimer{

	ITimeCount iTimeCount;




	public ITimeCount getiTimeCount() {
		return iTimeCount;
	}


	public void setiTimeCount(ITimeCount iTimeCount) {
		this.iTimeCount = iTimeCount;
	}


	public TimeCount(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		
	}
	
	@Override
	public void onTick(long millisUntilFinished) {
		this.getiTimeCount().OnTickListener(millisUntilFinished);
	}

	@Override
	public void onFinish() {
		this.getiTimeCount().OnFinish();
	}
}
