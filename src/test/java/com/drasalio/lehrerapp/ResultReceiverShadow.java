/*
 * Replaces ResultReceiver.send under Robolectric so that onReceiveResult is posted to the
 * receiver's own handler when it has one. When the receiver was built with a null handler, the
 * answer instead runs at once on the thread that called send.
 */
package com.drasalio.lehrerapp;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Robolectric's own ResultReceiver shadow runs onReceiveResult on the sending thread; a device
 * posts it to the receiver's handler when it has one, as the app's UI receivers expect.
 */
@Implements(ResultReceiver.class)
public class ResultReceiverShadow {
	@RealObject
	private ResultReceiver receiver;

	@Implementation
	protected void send(final int resultCode, final Bundle resultData) {
		// mHandler is read by reflection because ResultReceiver keeps it private. A receiver
		// constructed with a null handler leaves it null, which selects the synchronous branch
		// below.
		Handler handler = ReflectionHelpers.getField(receiver, "mHandler");
		Runnable deliver = () -> ReflectionHelpers.callInstanceMethod(receiver, "onReceiveResult",
				ClassParameter.from(int.class, resultCode), ClassParameter.from(Bundle.class, resultData));
		if (handler == null)
			deliver.run();
		else
			handler.post(deliver);
	}
}
