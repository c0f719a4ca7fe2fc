package com.renmevex.client;

/**
 * Posted by WelcomeActivity when it starts: after the splash delay it opens the main screen and
 * closes the splash, which ignores the back key.
 */
class SplashDelayTask implements Runnable {

	private final WelcomeActivity mActivity;

	SplashDelayTask(WelcomeActivity activity) {
		mActivity = activity;
	}

	@Override
	public void run() {
		mActivity.openMainActivity();
		mActivity.finish();
	}
}
