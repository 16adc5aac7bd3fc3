/*
 * Builds the query string for a signed GET request from a shared parameter table, and supplies
 * fixed connection settings and empty headers. getGetRequestParams stamps the table with a fresh
 * timestamp and nonce, chooses the login token by methodName, signs the sorted values with SHA1
 * and appends the sign. getTime and getNonce then return the values from that last call.
 */
package com.brinovo.smartgate.imagedownload.utils;

import com.brinovo.smartgate.VApplication;
import com.brinovo.smartgate.utils.RandomUtils;
import com.brinovo.smartgate.utils.STextUtils;
import com.brinovo.smartgate.utils.SortByXdesc;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

public abstract class AbstractRequestPackage implements
		SmargateRequestPackage {
	/** 请求参数包含的所有参数 */
	protected Hashtable<String, Object> mParams;
	protected String currentTimeMillis;
	protected String nonce;
	
	@Override
	public String getGetRequestParams() {
		// 判断参数是否为空
		if (mParams == null || mParams.isEmpty())
			return "";
		StringBuilder builder = new StringBuilder();
		// Kept in the fields as well as the table, so getTime and getNonce match what was signed.
		currentTimeMillis = String.valueOf(System.currentTimeMillis());
		nonce = RandomUtils.getRandomNumber();
		mParams.put("timeStamp", URLEncoder.encode(currentTimeMillis));
		mParams.put("nonce", URLEncoder.encode(nonce));
		
		// methodName must be in the table, because it is read without a null check and decides the
		// token handling.
		String methodName = (String)mParams.get("methodName");
		// register and login make a new token and store it in VApplication, so later calls reuse
		// it. The listed methods send no token, and all others send the stored one.
		if(methodName.equals("register")||methodName.equals("login")){
			String loginToken = RandomUtils.getRandomStr();
			VApplication.getInstance().setLoginToken(loginToken);
			mParams.put("loginToken", VApplication.getInstance().getLoginToken());
		}else if(methodName.equals("UserLogin")||methodName.equals("SimpleUserRegister")||
				methodName.equals("AddUserRelation")||methodName.equals("GetCutscenes")||
				methodName.equals("GetMobileNotify")||methodName.equals("GetMucRoomMember")||
				methodName.equals("IsAllow2Register")||
				methodName.equals("validPreLogin")||methodName.equals("getServerURL")||
				methodName.equals("UserUpdate")){
		}else{
			mParams.put("loginToken", VApplication.getInstance().getLoginToken());	
		}
		// This is a live key view, so the timestamp, nonce and token just put are included.
		Set<String> ks = mParams.keySet();
		
		// 按键排序拼接参数值并附加密钥，用于计算SHA1签名
		StringBuilder sb = new StringBuilder();
		List<String> l = new ArrayList<String>();
		for (String aKey : ks) {
			// These keys stay in the query string but are left out of the signature.
			if (aKey.equalsIgnoreCase("inputStream")||aKey.equalsIgnoreCase("methodName")||aKey.equalsIgnoreCase("myvoiceTime")) {
				continue;
			}
			l.add(aKey);
		}
		Collections.sort(l, new SortByXdesc());
		for (String key : l) {
			Object myKey = mParams.get(key);
			// Values are decoded first, so the signature covers raw values while the query carries
			// the encoded timestamp and nonce.
			String key_caculation = URLDecoder.decode(String.valueOf(myKey));
			sb.append(key_caculation);
		}
		sb.append("YOUR_SIGN_SECRET");
		
		
		// Query order follows Hashtable iteration, which need not match the sorted signing order.
		for (String key : ks) {
			builder.append(key).append("=").append(mParams.get(key)).append("&");				
		}
		
		// Drops the trailing '&'; the table is non-empty here, so there is always one to remove.
		builder.deleteCharAt(builder.length() - 1);
		builder.append("&").append("sign").append("=").append(STextUtils.SHA1(sb.toString()));

		return builder.toString();
	}
	
	public Hashtable<String, Object> getParams() {
		return mParams;
	}

	public void setParams(Hashtable<String, Object> params) {
		this.mParams = params;
	}
	
	
	public void setTime(String time) {
		currentTimeMillis = time;
		return;
	}
	@Override
	public String getTime() {
		return currentTimeMillis;
	}
	
	public void setNonce(String nonce) {
		this.nonce = nonce;
		return;
	}
	
	@Override
	public String getNonce() {
		return nonce;
	}
	

	/**
	 * 请求的header字段
	 * 
	 * @return
	 */
	@Override
	public Hashtable<String, String> getRequestHeaders() {
		Hashtable<String, String> table = new Hashtable<String, String>();
		return table;
	}
	/**
	 * 获取请求的网络参数
	 *
	 * @return
	 */
	@Override
	public Hashtable<String, Object> getSettings() {
		// Both network types get 30000 ms connection and socket timeouts.
		Hashtable<String, Object> settings = new Hashtable<String, Object>();
		String networkType = NetWorkUtil.getNetworkType(VApplication.getInstance());
		if ("wifi".equals(networkType)) {
			settings.put("conn-timeout", 30000);
			settings.put("socket-timeout", 30000);
		} else {
			settings.put("conn-timeout", 30000);
			settings.put("socket-timeout", 30000);
		}
		return settings;
	}

	
}
