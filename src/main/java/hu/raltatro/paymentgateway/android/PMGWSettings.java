/*
 * A single shared, lazily created instance holds store credentials, the public key, the working
 * mode, an optional gateway base URL and the current communication target. The accessors store and
 * return values as given, with no validation.
 */
package hu.raltatro.paymentgateway.android;

public class PMGWSettings {
	
	private String storeName = null;
	private String password = null;
	private String publicKey = null;
	private PMGWActivity.IInternalCommunication communication;
	private static PMGWSettings instance = null;
	/**
	 * None until Test or Live is chosen, and with None the controller reports an error instead of
	 * starting a payment.
	 */
	private PMGWWorkingMode workingMode = PMGWWorkingMode.None;
	/**
	 * Base URL of another gateway, e.g. "http://127.0.0.1:8080/pmgw/"; null keeps the mode's own host.
	 */
	private String serverUrl = null;
	
	private PMGWSettings() {
		super();
	}
	
	public PMGWActivity.IInternalCommunication getCommunication() {
		return communication;
	}
	public void setCommunication(PMGWActivity.IInternalCommunication communication) {
		this.communication = communication;
	}
	public String getStoreName() {
		return storeName;
	}
	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getPublicKey() {
		return publicKey;
	}
	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}
	
	public PMGWWorkingMode getWorkingMode() {
		return workingMode;
	}
	public void setWorkingMode(PMGWWorkingMode workingMode) {
		this.workingMode = workingMode;
	}
	public String getServerUrl() {
		return serverUrl;
	}
	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}
	
	/**
	 * Synchronized so concurrent first calls still create one instance, which then lasts for the
	 * life of the process.
	 */
	public static synchronized PMGWSettings getInstance() {
		if (instance == null) {  
            instance = new PMGWSettings();
        }
		
		return instance;
	}
	
	public enum PMGWWorkingMode {
		None,
		Test,
		Live
	}
}
