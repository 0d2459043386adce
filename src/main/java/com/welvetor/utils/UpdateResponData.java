/*
 * Gson target for the update-check reply; Serializable so it can travel in a message Bundle.
 */
package com.welvetor.utils;

import java.io.Serializable;

public class UpdateResponData implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public boolean result;
	public boolean has_update;
	public String download_url;
	
	public String errMsg;
	public Integer errCode;
}
