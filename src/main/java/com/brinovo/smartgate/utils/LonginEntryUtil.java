/*
 * Logs a user into a tenant server after a cloud login, then links the two accounts and opens the
 * main screen. loginEntry picks the route: with no cached cloud user it sends the user to
 * YunLoginActivity; with account, password and server URL it logs in directly; otherwise it
 * registers the cloud user on that server. If registration fails, it falls back to a login with
 * the cloud credentials. Every successful path caches the returned user through VCache and then
 * calls cloudRelate2User, which opens NavigationDrawerActivity, while failed logins open
 * LoginActivity. The steps are chained SAsyncTask callbacks, so each network call starts only from
 * the previous one's onPostExecute.
 */
package com.brinovo.smartgate.utils;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.brinovo.smartgate.R;
import com.brinovo.smartgate.SAsyncTask;
import com.brinovo.smartgate.entity.VUser;
import com.brinovo.smartgate.network.httptask.CloudRelation2UserHttpTask;
import com.brinovo.smartgate.network.httptask.CloudRelation2UserHttpTask.CloudRelation2UserHttpResponse;
import com.brinovo.smartgate.network.httptask.LoginHttpTask;
import com.brinovo.smartgate.network.httptask.LoginHttpTask.LoginHttpResponse;
import com.brinovo.smartgate.network.httptask.UserRegisterHttpTask;
import com.brinovo.smartgate.network.httptask.UserRegisterHttpTask.UserRegisterHttpResponse;
import com.brinovo.smartgate.ui.activity.LoginActivity;
import com.brinovo.smartgate.ui.activity.NavigationDrawerActivity;
import com.brinovo.smartgate.ui.activity.YunLoginActivity;

/**
 * Has no fields; all state passes through arguments and VCache.
 */
public class LonginEntryUtil {
	
	/**
	 * accountno, password and server_url must all be non-empty for the direct login; if any is
	 * empty, the cached cloud user is registered instead. companyName is used only when no cloud
	 * user is cached.
	 */
	public void  loginEntry(final FragmentActivity mActivity,String accountno,final String password,final String server_url,final String serviceNo,final int type,String companyName){
		VUser cloudUser =VCache.getYunCacheUser(mActivity);
		if (cloudUser==null||TextUtils.isEmpty(cloudUser.getUserName())) {
			Intent intent=new Intent(mActivity, YunLoginActivity.class);
			intent.putExtra("serviceno", serviceNo);
			intent.putExtra("server_url", server_url);
			intent.putExtra("companyName", companyName);
			mActivity.startActivity(intent);
			// Backs out of the calling screen once the cloud login screen is started.
			mActivity.onBackPressed();	
		}else if(!TextUtils.isEmpty(accountno)&&!TextUtils.isEmpty(password)&&!TextUtils.isEmpty(server_url)){
			userLogin(mActivity, accountno, password, server_url, serviceNo, type);
		}else {
			// cloudUser is non-null with a non-empty name here, which userRegister relies on when
			// reading its fields in the background.
			userRegister(mActivity, cloudUser, server_url, serviceNo, type);
		}
		
		
	}

	
	/**
	 * 用户登录
	 * @param mActivity
	 * @param accountno
	 * @param password
	 * @param server_url
	 * @param serviceNo
	 * @param type
	 */
	public void userLogin(final FragmentActivity mActivity,final String accountno, final String password, final String server_url, final String serviceNo, final int type) {
		// doInBackground returns the server's user only when the response isOk, else null.
		// onPostExecute then also requires isSucess, so both must hold before the user is cached.
		new SAsyncTask<Void, Void, VUser>(mActivity, R.string.register_server) {

				@Override
				protected void onPreExecute(FragmentActivity context) {
					super.onPreExecute(context);
				}

				@Override
				protected VUser doInBackground(FragmentActivity context,Void... params) throws Exception {
					LoginHttpTask task = new LoginHttpTask();
					// Arguments go in the order password, account, URL.
					LoginHttpResponse response = task.request(context,password, accountno, server_url);
					if(response!=null&&response.isOk()){
						return response.getUser();
					}
					return null;
				}
	
				@Override
				protected void onPostExecute(FragmentActivity context,VUser result) {
					super.onPostExecute(context,result);
					if (result != null && result.isSucess()) {
						// These setters must run before cloudRelate2User, which reads getNumber
						// and getLogin_password from this object for the relation request.
						result.setLogin_password(password);
						result.setServiceUrl(server_url);
						result.setNumber(serviceNo);		
						// setCacheUser must precede cloudRelate2User, whose onPostExecute reads
						// the position type back through VCache.getCacheUser. Otherwise that read
						// would see a different cached user.
						VCache.setCacheUser(context, result);
						VCache.cacheUserInfo(context, result, server_url, serviceNo, password);
						cloudRelate2User(context, result, type);
					} else {
						// Any failure, including a null response, opens LoginActivity with
						// "serviceurl" and "num" extras.
						Intent intent=new Intent(context, LoginActivity.class);
						intent.putExtra("serviceurl", server_url);
						intent.putExtra("num", serviceNo);
						context.startActivity(intent);	
					} 
				}

			}.execute(null);
	}
	
	
	
	
	/**
	 * 注册
	 * @param mActivity
	 * @param user
	 * @param server_url
	 * @param serviceNo
	 * @param type
	 */
	private void userRegister(final FragmentActivity mActivity,final VUser user,final String server_url,final String serviceNo,final int type){
		// Registers the cloud user on the tenant server using its user name, login name and
		// password. The user must be non-null, as loginEntry ensures.
		new SAsyncTask<Void, Void, VUser>(mActivity, R.string.user_regiser) {

				@Override
				protected void onPreExecute(FragmentActivity context) {
					super.onPreExecute(context);
				}

				@Override
				protected VUser doInBackground(FragmentActivity context,Void... params) throws Exception {
					UserRegisterHttpTask userRegisterTask = new UserRegisterHttpTask();
					UserRegisterHttpResponse userRegisterResponse = userRegisterTask
							.request(context, user.getUserName(),
									user.getLoginName(),
									user.getUser_pwd(), server_url);
					if (userRegisterResponse != null && userRegisterResponse.isOk()) {
						return userRegisterResponse.getUser();
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(FragmentActivity context,VUser result) {
						super.onPostExecute(context,result);
						if (result != null && result.isSucess()) {
							// The stored login password is the cloud user's password, since
							// registration used it.
							result.setLogin_password(user.getUser_pwd());
							result.setServiceUrl(server_url);
							result.setNumber(serviceNo);		
							VCache.setCacheUser(context, result);
							VCache.cacheUserInfo(context, result, server_url, serviceNo, user.getUser_pwd());
							cloudRelate2User(context, result, type);
						} else {
							// A failed or rejected registration does not end the flow: it falls
							// back to a login with the cloud user's name and password.
							cloudUserLogin(context, user, server_url, serviceNo, type);
						}	
					}
			}.execute(null);
	}
	
	
	
	/**
	 * 关联租户账号
	 * @param mActivity
	 * @param user
	 * @param type
	 */
	private void cloudRelate2User(FragmentActivity mActivity,final VUser user, final int type){
		// The broadcast goes out before the network call, so listeners are notified even if the
		// relation request later fails.
		Intent finishDiscoverIntent = new Intent();
		finishDiscoverIntent.setAction("com.brinovo.smargate.finishPre");
		mActivity.sendBroadcast(finishDiscoverIntent);
		
		// Re-read from VCache rather than passed in. Its user name identifies the cloud side of
		// the link.
		final VUser cloudUser =VCache.getYunCacheUser(mActivity);/*云登录信息*/
		new SAsyncTask<Void, Void, String>(mActivity, R.string.register_server) {

				@Override
				protected void onPreExecute(FragmentActivity context) {
					super.onPreExecute(context);
				}

				@Override
				protected String doInBackground(FragmentActivity context, Void... params) throws Exception {
					CloudRelation2UserHttpTask relationTask = new CloudRelation2UserHttpTask();
					// Sends the cloud user name plus the tenant user's service number, login name
					// and stored login password, which is why callers set those on the user first.
					CloudRelation2UserHttpResponse response =
							 relationTask.request(context, cloudUser.getUserName(),
									user.getNumber(), user.getLoginName(),
									user.getLogin_password());
					if (response != null && response.isOk()) {
						return response.getUser();
					} 
					return null;
				}
				
				@Override
				protected void onPostExecute(FragmentActivity context, String result) {
						super.onPostExecute(context, result);
						VUser vUser=VCache.getCacheUser(context);
						// The main screen opens whatever the relation result, even null.
						Intent discoverIntent=new Intent(context,NavigationDrawerActivity.class);
						// Position type comes from the cached user, not from the user argument.
						discoverIntent.putExtra(IntentPartner.EXTRA_POSITIONTYPE, vUser.getPositionType());
						context.startActivity(discoverIntent);
						// Backs out of the calling screen after the main screen is started.
						context.onBackPressed();						
				}

			}.execute(null);

	}
	
	
	/**
	 * 关联后登录
	 * @param mActivity
	 */
   private void cloudUserLogin(final FragmentActivity mActivity,final VUser cloud2User, final String server_url, final String serviceNo, final int type){
	   // Logs in to server_url with the cloud user's name and password. As in userLogin, the
	   // password is passed before the name.
	   new SAsyncTask<Void, Void, VUser>(mActivity, R.string.user_regiser) {

		   @Override
		   protected void onPreExecute(FragmentActivity context) {
			   super.onPreExecute(context);
		   }
		   
		   @Override
		   protected VUser doInBackground(FragmentActivity context,
				   Void... params) throws Exception {
			   LoginHttpTask task = new LoginHttpTask();
			   LoginHttpResponse response = task
					   .request(context,
							   cloud2User
									   .getUser_pwd(),
							   cloud2User
									   .getUserName(),
							   server_url);
			   if (response != null && response.isOk()) {
				   return response.getUser();
			   }
			   return null;
		   }

		   @Override
		   protected void onPostExecute(FragmentActivity context,
				   VUser result) {
			   super.onPostExecute(context, result);
			   if (result != null && result.isSucess()) {

				   // Success caches the user exactly as userLogin does and then links the
				   // accounts; failure ends at LoginActivity.
				   result.setLogin_password(cloud2User.getUser_pwd());

				   result.setServiceUrl(server_url);

				   result.setNumber(serviceNo);		
				   VCache.setCacheUser(context, result);
				   VCache.cacheUserInfo(context, result, server_url, serviceNo, cloud2User.getUser_pwd());	
				   cloudRelate2User(context, result, type);
			   } else {
				   Intent intent=new Intent(context, LoginActivity.class);
				   intent.putExtra("serviceurl", server_url);
				   intent.putExtra("num", serviceNo);
				   context.startActivity(intent);		
			   }	
		   }
	   }.execute(null);
   }
	
		
}
