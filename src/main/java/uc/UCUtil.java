package uc;

import cgn.msg.xml.xci.ResponseType;
import cgn.msg.xml.xci.StatusResponse;
import cgn.msg.xml.xci.UCGetLoginStatusRequest;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.servlet.http.HttpServletRequest;

/**
 * Checks shared by the servlets: where a request comes from, and the UC login status of a phone.
 */
public class UCUtil {

	public enum UCLoginStatusType {
		LOGGED_IN, LOGGED_OUT, UC_SERVER_NOT_AVAILABLE, CANNOT_BE_RETRIEVED
	}

	/**
	 * True when the request comes from a loopback address.
	 */
	public static boolean isReqFromLocalhost(HttpServletRequest request) {
		try {
			return InetAddress.getByName(request.getRemoteAddr()).isLoopbackAddress();
		} catch (UnknownHostException e) {
			return false;
		}
	}

	/**
	 * Asks the UC manager whether the phone is logged in. No answer means the server is not
	 * available; a StatusResponse OK means logged in and NOK logged out.
	 */
	public static UCLoginStatusType isPhoneUCLoggedIn(String phone) {
		UCGetLoginStatusRequest statusRequest = new UCGetLoginStatusRequest();
		statusRequest.setDevice(phone);

		Object response = new UCManagerClient().invoke(statusRequest);
		if (response == null) {
			return UCLoginStatusType.UC_SERVER_NOT_AVAILABLE;
		}
		if (response instanceof StatusResponse) {
			ResponseType ack = ((StatusResponse) response).getAck();
			if (ack == ResponseType.OK) {
				return UCLoginStatusType.LOGGED_IN;
			}
			if (ack == ResponseType.NOK) {
				return UCLoginStatusType.LOGGED_OUT;
			}
		}
		return UCLoginStatusType.CANNOT_BE_RETRIEVED;
	}
}
