package com.beldaza;

/** Holds the channel SDK instance that the application (SdkMainApplication) sets at start. */
public class MainApplication {
	private static final MainApplication instance = new MainApplication();
	private SdkBase sdkInstance;

	public static MainApplication getInstance() {
		return instance;
	}

	public SdkBase getSdkInstance() {
		return sdkInstance;
	}

	public void setSdkInstance(SdkBase sdkInstance) {
		this.sdkInstance = sdkInstance;
	}
}
