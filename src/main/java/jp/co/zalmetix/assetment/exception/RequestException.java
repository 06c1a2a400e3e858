/*
 * Checked exception recording, as text, the HTTP status of a POST whose reply was not 200.
 */
package jp.co.zalmetix.assetment.exception;

public class RequestException extends Exception {

	private static final long serialVersionUID = 1230195119201756392L;
	public String statusCode; 

	public RequestException(String httpStatusCode)
	{
		super();
		statusCode=httpStatusCode;
	}
	
	public String getStatusCode(){
		return statusCode;
	}

}
