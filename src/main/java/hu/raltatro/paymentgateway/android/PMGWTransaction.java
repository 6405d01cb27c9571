/*
 * Holds the result of one payment step as plain strings, all null until set, either through
 * setters or by parsing the gateway's JSON reply. fromJson fills only the fields present in the
 * reply, and toString prints every field for logging.
 */
package hu.raltatro.paymentgateway.android;

import org.json.JSONObject;

public class PMGWTransaction {
	
	private String transactionId = null;
	private String resultCode = null;
	private String resultMessage = null;
	private String anum = null;
	private String orderId = null;
	private String userId = null;
	private String providerTransactionId = null;
	private String autoCommit = null;
	private String commitState = null;
	
	public String getTransactionId() {
		return transactionId;
	}
	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
	public String getResultCode() {
		return resultCode;
	}
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}
	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}
	public void setAnum(String anum) {
		this.anum = anum;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public void setProviderTransactionId(String providerTransactionId) {
		this.providerTransactionId = providerTransactionId;
	}
	public void setAutoCommit(String autoCommit) {
		this.autoCommit = autoCommit;
	}
	public void setCommitState(String commitState) {
		this.commitState = commitState;
	}
	
	/**
	 * Each key is read with the sentinel "None" and set only when the value differs, so a missing
	 * key leaves the field null, and a value that really is "None" is dropped the same way.
	 * Non-string JSON values become text, e.g. 42 becomes "42".
	 */
	public static PMGWTransaction fromJson(JSONObject json) {
		PMGWTransaction output = new PMGWTransaction();
		String defaultValue = "None";
		
		String value = json.optString("TransactionId", defaultValue);
		if (!value.contentEquals(defaultValue)) {
			output.setTransactionId(value);
		}
		
		value = json.optString("ResultCode", defaultValue);
		if (!value.contentEquals(defaultValue)) {
			output.setResultCode(value);
		}
		
		value = json.optString("ResultMessage", defaultValue);
		if (!value.contentEquals(defaultValue)) {
			output.setResultMessage(value);
		}
		
		value = json.optString("Anum", defaultValue);
		if (!value.contentEquals(defaultValue)) {
			output.setAnum(value);
		}
		
		value = json.optString("OrderId", defaultValue);
		if (!value.contentEquals(defaultValue)) {
			output.setOrderId(value);
		}
		
		value = json.optString("UserId", defaultValue);
		if (!value.contentEquals(defaultValue)) {
			output.setUserId(value);
		}
		
		value = json.optString("ProviderTransactionId", defaultValue);
		if (!value.contentEquals(defaultValue)) {
			output.setProviderTransactionId(value);
		}
		
		value = json.optString("AutoCommit", defaultValue);
		if (!value.contentEquals(defaultValue)) {
			output.setAutoCommit(value);
		}
		
		value = json.optString("CommitState", defaultValue);
		if (!value.contentEquals(defaultValue)) {
			output.setCommitState(value);
		}
		
		return output;
	}
	
	@Override
	public String toString() {
		String newLineString = System.getProperty("line.separator");
		StringBuilder info = new StringBuilder();
	    info.append("Transaction {" + newLineString);
	    info.append(" TransactionId: " + transactionId + newLineString);
	    info.append(" ResultCode: " + resultCode + newLineString);
	    info.append(" ResultMessage: " + resultMessage + newLineString);
	    info.append(" Anum: " + anum + newLineString);
	    info.append(" OrderId: " + orderId + newLineString);
	    info.append(" UserId: " + userId + newLineString);
	    info.append(" ProviderTransactionId: " + providerTransactionId + newLineString);
	    info.append(" AutomCommit: " + autoCommit + newLineString);
	    info.append(" CommitState: " + commitState + newLineString);
	    info.append("}");
	    
	    return info.toString();
	}
}
