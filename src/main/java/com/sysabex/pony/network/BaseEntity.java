/*
 * Base response model: a return code and message, with "0" meaning success; subclasses add fields,
 * and toJsonString writes it through JsonUtils.
 */
package com.sysabex.pony.network;

import java.io.Serializable;

public class BaseEntity implements Serializable {

	protected String return_code;
	protected String return_msg;

	/**
	 * The default code "-2" means a new entity is not OK until parsing or updateErrorCode sets
	 * "0".
	 */
	public BaseEntity() {
		return_code = "-2";
	}

	public BaseEntity(String code, String msg) {
		return_code = code;
		return_msg = msg;
	}

	public String toJsonString() {
		return JsonUtils.jsonStringFromBean(this);
	}

	public boolean isResultOk() {
		if (return_code.equals("0")) {
			return true;
		}
		return false;
	}

	public String getErrorCode() {
		return return_code;
	}

	public String getErrorMessage() {
		return return_msg;
	}



	public void updateErrorCode(String errorCode) {
		this.return_code = errorCode;
	}
}
