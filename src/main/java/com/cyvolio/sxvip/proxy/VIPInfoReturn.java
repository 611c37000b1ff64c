/*
 * Parses a VIP query reply after its first 10 bytes. The first two characters are the status code.
 * For "00" or "01" the text before the final 32 bytes holds a 10-character begin date followed by
 * a 10-character end date; otherwise both dates stay empty.
 */
package com.cyvolio.sxvip.proxy;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class VIPInfoReturn{

	private String code;
	private String beginDate = "";
	private String endDate =  "";
	
	public VIPInfoReturn(byte[] data){
		this.code = new String(Arrays.copyOfRange(data, 0, 2));
		if (code.equals("00") || code.equals("01")){
			String result = null;
			try {
				// Bytes from offset 2 up to the last 32 are decoded; blank text leaves the dates
				// empty rather than failing substring.
				result = new String(Arrays.copyOfRange(data, 2, data.length - 32), "utf-8");
				if (result != null && !result.trim().equals("")){
					this.beginDate = result.substring(0, 10);
					this.endDate = result.substring(10, 20);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
	
	public VIPInfoReturn(){
	}
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String toString(){
		return "Code:" + this.code + ",beginDate:" + this.beginDate + ",endDate:" + this.endDate;
	}
	public String getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	
}
