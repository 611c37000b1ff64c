/*
 * Client for a remote service that opens a VIP membership, queries VIP status and buys gift packs
 * over a single-request TCP exchange. Each public call builds a fixed-width body, then hands it to
 * sendRequest. sendRequest prefixes the game id and a 10-byte command name, appends an MD5-based
 * verification code, and writes the frame behind a 4-digit ASCII length. It then reads one
 * length-prefixed reply. Callers skip the first 10 reply bytes and read either a 2-character
 * result code or, for queries, a VIPInfoReturn.
 */
package com.cyvolio.sxvip.proxy;

import com.cyvolio.server.common.util.CommonUtil;
import com.cyvolio.server.common.util.MD5Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;

/**
 *<p>标题：vip开通、查询、礼包购买</p>
 * <p>功能：vip开通、查询、礼包购买</p>
 */
public class SXVIPProxy{
	/**
	 * Connection target and signing inputs fixed at construction; every request reuses them, and
	 * the key must yield at least 16 bytes because sendRequest copies exactly 16 of them.
	 */
	private  String host;
	private  int port;
    private String key;
    private String gameId;
	public SXVIPProxy(String host, int port,String key,String gameId) {
		this.host = host;
		this.port = port;
		this.key = key;
		this.gameId = gameId;
	}

	public VIPInfoReturn queryVipInfo(String innerUserId) throws UnknownHostException, IOException {
		String cmdName = "SX_VIPINFO";
		byte[] data = getVIPInfoBody(innerUserId);
        byte[] receiveData = sendRequest(host, port, gameId, key.getBytes(), cmdName,data,60000);
		// The reply's first 10 bytes are skipped here; a reply of 10 bytes or fewer yields null
		// instead of a VIPInfoReturn.
		if(receiveData != null && receiveData.length > 10) {
			return new VIPInfoReturn(Arrays.copyOfRange(receiveData, 10, receiveData.length));
		}else {
			return null;
		}
	}
	
	public String cashForVip(String fromInnerUserId, String toInnerUserId, String price, String months, String orderId) throws UnknownHostException, IOException {
		String cmdName = "SX_OPENVIP";
		byte[] data = getCashForVipBody(fromInnerUserId, toInnerUserId, price, months, orderId);
        byte[] receiveData = sendRequest(host, port, gameId, key.getBytes(), cmdName,data,60000);
        // "99" is returned when no usable reply arrives; otherwise bytes 10 and 11 of the reply,
        // trimmed, form the result code.
        String code = "99";
		if(receiveData != null && receiveData.length > 10) {
			code =new String(Arrays.copyOfRange(receiveData, 10, 12)).trim();
		}
		return code;
	}
	
	public String cashForLiBao(String fromInnerUserId, String toInnerUserId, String price, String libaoType, String orderId) throws UnknownHostException, IOException {
		String cmdName = "SXBUYLIBAO";
		byte[] data = getCashForLibaoBody(fromInnerUserId, toInnerUserId, price, libaoType, orderId);
        byte[] receiveData = sendRequest(host, port, gameId, key.getBytes(), cmdName,data,60000);
        String code = "99";
		if(receiveData != null && receiveData.length > 10) {
			code =new String(Arrays.copyOfRange(receiveData, 10, 12)).trim();
		}
		return code;
	}


	/**
	 * Body layout is 72 bytes: from user 0–19, to user 20–39, price 40–49, months 50–51, order id
	 * 52–71. Each value goes through formatString with its width, and getBytes of the result must
	 * give at least that many bytes or arraycopy throws.
	 */
	private byte[] getCashForVipBody(String fromInnerUserId, String toInnerUserId, String price, String months, String orderId) {
		byte[] cashForVipBody = new byte[72];
		fromInnerUserId = CommonUtil.formatString(fromInnerUserId, 20, ' ', true);
		toInnerUserId = CommonUtil.formatString(toInnerUserId, 20, ' ', true);
		price = CommonUtil.formatString(price, 10, ' ', true);
		months = CommonUtil.formatString(months, 2, ' ', true);
		orderId = CommonUtil.formatString(orderId, 20, ' ', true);
		System.arraycopy(fromInnerUserId.getBytes(), 0, cashForVipBody, 0, 20);
		System.arraycopy(toInnerUserId.getBytes(), 0, cashForVipBody, 20, 20);
		System.arraycopy(price.getBytes(), 0, cashForVipBody, 40, 10);
		System.arraycopy(months.getBytes(), 0, cashForVipBody, 50, 2);
		System.arraycopy(orderId.getBytes(), 0, cashForVipBody, 52, 20);
		return cashForVipBody;
	}
	
	/**
	 * Same layout as the VIP body except the type field takes 10 bytes at 50–59, which shifts the
	 * order id to 60–79 for 80 bytes in total.
	 */
	private byte[] getCashForLibaoBody(String fromInnerUserId, String toInnerUserId, String price, String libaoType, String orderId) {
		byte[] cashForLibaoBody = new byte[80];
		fromInnerUserId = CommonUtil.formatString(fromInnerUserId, 20, ' ', true);
		toInnerUserId = CommonUtil.formatString(toInnerUserId, 20, ' ', true);
		price = CommonUtil.formatString(price, 10, ' ', true);
		libaoType = CommonUtil.formatString(libaoType, 10, ' ', true);
		orderId = CommonUtil.formatString(orderId, 20, ' ', true);
		System.arraycopy(fromInnerUserId.getBytes(), 0, cashForLibaoBody, 0, 20);
		System.arraycopy(toInnerUserId.getBytes(), 0, cashForLibaoBody, 20, 20);
		System.arraycopy(price.getBytes(), 0, cashForLibaoBody, 40, 10);
		System.arraycopy(libaoType.getBytes(), 0, cashForLibaoBody, 50, 10);
		System.arraycopy(orderId.getBytes(), 0, cashForLibaoBody, 60, 20);
		return cashForLibaoBody;
	}	
	
	private byte[] getVIPInfoBody(String accountName){
		byte[] vipInfoBody = new byte[20];
		accountName = CommonUtil.formatString(accountName, 20, ' ', true);
		System.arraycopy(accountName.getBytes(), 0, vipInfoBody, 0, 20);
		return vipInfoBody;
	}


	/**
	 * The signed block is gameId(10) + command(10) + body + key(16), hashed with MD5 and
	 * hex-encoded to the 32-character code. The frame sent carries the same fields with that code
	 * in place of the key.
	 */
	private  byte[] sendRequest(String host, int port, String gameId, byte[] secretKeyBytes, String cmdName, byte[] cmdBody, int timeout) throws UnknownHostException, IOException{
        cmdName = CommonUtil.formatString(cmdName, 10, ' ', true);
        byte[] cmdData = cmdName.getBytes();
        int cmdBodyLength = (cmdBody == null ? 0 : cmdBody.length);
        byte[] signedData = new byte[10 + cmdName.length() + cmdBodyLength + 16];
        gameId = CommonUtil.formatString(gameId, 10, ' ', true);
        System.arraycopy(gameId.getBytes(), 0, signedData, 0, 10);
        System.arraycopy(cmdData, 0, signedData, 10, 10);
        if (cmdBody != null && cmdBody.length != 0){
            System.arraycopy(cmdBody, 0, signedData, 20, cmdBodyLength);
        }
        System.arraycopy(secretKeyBytes, 0, signedData, 20+cmdBodyLength, 16);

        byte[] digest = MD5Util.MD5Encode(signedData);
        String vrfCode = CommonUtil.byteArrayToHexString(digest);

        // 52 counts gameId 10 + command 10 + code 32; for a 20-byte query body this gives 72, sent
        // as "0072", for 76 bytes on the wire.
        int bodyLength = 52 + cmdBodyLength;
        byte[] lengthArray =  getLengthArray(bodyLength);
        byte[] sendData = new byte[bodyLength + 4];
        System.arraycopy(lengthArray, 0, sendData, 0, 4);
        System.arraycopy(gameId.getBytes(), 0, sendData, 4, 10);
        System.arraycopy(cmdData, 0, sendData, 14, 10);
        if (cmdBody != null && cmdBody.length != 0){
            System.arraycopy(cmdBody, 0, sendData, 24, cmdBodyLength);
        }
        System.arraycopy(vrfCode.getBytes(), 0, sendData, 24+cmdBodyLength, 32);
        Socket socket = new Socket(host, port);
        try {
            // The timeout covers each read, so a silent server raises an exception after 60
            // seconds as passed by the callers.
            socket.setSoTimeout(timeout);
            OutputStream output = socket.getOutputStream();
            output.write(sendData);
            byte[] length = new byte[4];
            InputStream input = socket.getInputStream();
            input.readNBytes(length, 0, 4);
            // The reply length is read as 4 ASCII decimal digits, mirroring getLengthArray;
            // non-digit bytes make parseInt throw.
            byte[] receiveData = new byte[Integer.parseInt(new String(length))];
            input.readNBytes(receiveData, 0, receiveData.length);
            return receiveData;
        } finally {
            socket.close();
        }
	}
	
	/**
	 * Left-pads the decimal length with zeros to four characters, so 132 becomes "0132".
	 */
	private byte[] getLengthArray(int bodyLength){
		String length = String.valueOf(bodyLength);
		for(int i = length.length(); i < 4; i++) {
			length = "0" + length;
		}
		return length.getBytes();
	}
	
	/**
	 * Sample run that buys a gift pack and prints the returned code; System.exit ends the process
	 * once the call returns or fails.
	 */
	public static void main(String[] args) {	
		SXVIPProxy client = new SXVIPProxy("vip-test.example",48633,"YOUR_16_BYTE_KEY","GAME_ID");
		try {
			String fromInnerUserId = "10000000000001";
			String toInnerUserId = "10000000000001";
			String price = "498";
			String libaoType = "JZWX";
			String orderId = "G999933201234510029";
			System.out.println(client.cashForLiBao(fromInnerUserId, toInnerUserId, price, libaoType, orderId));
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.exit(0);
	}
}
