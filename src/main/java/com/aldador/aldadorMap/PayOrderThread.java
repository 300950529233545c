package com.aldador.aldadorMap;

/** Worker that posts the Alipay order off the main thread. */
public class PayOrderThread extends Thread {
	final AlipayActivity act;

	public PayOrderThread(AlipayActivity act) {
		this.act = act;
	}

	@Override
	public void run() {
		act.submitOrder();
	}
}
