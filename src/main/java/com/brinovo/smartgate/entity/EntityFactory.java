/*
 * Turns server replies, mostly JSON objects and arrays plus one XML string, into the app's entity
 * beans for login, menus, chat rooms, courses, exams, questionnaires, news, forums, services and
 * calendar schedules. Every method is static and builds fresh beans from its input alone; no state
 * is shared between calls. Most fields are read with opt accessors, so a missing key yields "", 0,
 * false or NaN, while get accessors throw JSONException on a missing or wrongly typed entry. Many
 * replies are positional arrays: index 0 holds a header object and later indexes hold nested
 * arrays. createTopicDetail hands its reply block to createReplyDetail.
 */
package com.brinovo.smartgate.entity;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.brinovo.smartgate.utils.TimeUtil;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 实体类工厂，用于把JSONObject、Xml等解析成具体的实体类
 */
public class EntityFactory {
	
	/**
	 *日志输出对象	    
	 */
	private static final String TAG = EntityFactory.class.getSimpleName();

	/**
	 * 根据JSONobject得到ServerMessage对象
	 * @param jsonObj
	 * @return ServerMessage
	 * @throws Exception
	 */
	public static ServerMessage createServerMessage(JSONObject jsonObj)
			throws Exception {
		// Flat copy of one object; absent keys become "" or 0. The message and the company name
		// are both filled from "commany_name".
		ServerMessage serverMessage = new ServerMessage();
		serverMessage.setServerURL(jsonObj.optString("serverURL"));
		serverMessage.setMessage(jsonObj.optString("commany_name"));
		serverMessage.setCommany_name(jsonObj.optString("commany_name"));
		serverMessage.setService_users(jsonObj.optInt("service_users"));
		serverMessage.setService_logo(jsonObj.optString("service_logo"));
		serverMessage.setErrorMsg(jsonObj.optString("errorMsg"));
		serverMessage.setService_type(jsonObj.optInt("service_type"));
		return serverMessage;
	}

	/**
	 * 根据JSONobject和图片类型得到VUser对象
	 * @param object
	 * @param imageType
	 * @return VUser
	 * @throws JSONException
	 */
	public static final VUser createYUser1(JSONObject object, String imageType)
			throws JSONException {
		// Success is set before any parsing, so a bean is flagged successful even if later
		// optional sections are absent. The reply's "data.inkey" array is positional: index 0 is
		// the profile object, index 1 the menu tree, index 2 the chat-server settings.
		VUser user = new VUser();
		user.setSucess(true);
		// The reply must contain a "data" object holding an "inkey" array whose index 0 is an
		// object; otherwise the chained calls below fail with NullPointerException.
		JSONObject obj = object.optJSONObject("data");
		JSONArray jsonarray = obj.optJSONArray("inkey");

		// firstMenuName stays "" through the menu loop and is only replaced by the flag-priority
		// block at the end. notifyMenuName takes the name of a child whose flag is "4".
		String firstMenuName = "";
		String notifyMenuName = "";
		// type keeps every kept child's flag in encounter order, duplicates included. table maps
		// flag to child name, so a later child with the same flag replaces the earlier name.
		List<String> type = new ArrayList<String>();
		Hashtable<String, String> table = new Hashtable<String, String>();
		JSONObject j = jsonarray.optJSONObject(0);
		user.setKey(j.optString("key"));
		user.setIs_showAbout(j.optString("is_showAbout"));
		user.setDeptName(j.optString("dept_name"));
		user.setBirthday(j.optString("birthday"));
		user.setDid(j.optString("dept_uid"));
		user.setEmail(j.optString("email"));
		user.setFulldeptName(j.optString("full_dept_name"));
		user.setJoinDate(j.optString("join_date"));
		user.setLoginName(j.optString("login_name"));
		user.setMobilephone(j.optString("mobilephone"));
		user.setSex(j.optString("sex"));
		user.setTelephone(j.optString("telephone"));
		user.setUid(j.optString("user_uid"));
		user.setProduct_name(j.optString("product_name"));
		user.setUserCode(j.optString("user_code"));
		user.setUserPhoto(j.optString("user_photo"));
		user.setUserName(j.optString("user_name"));
		user.setUser_pwd(j.optString("user_pwd"));
		user.setModulesShow(j.optString("modules_show"));
		user.setIsOpen(j.optString("is_OpenThird"));
		user.setAppName(j.optString("app_Name"));
		user.setAppUrl(j.optString("app_Url"));
		user.setAppImg(j.optString("app_Img"));
		// isNull is true both when index 1 is missing and when it holds JSON null; in that case no
		// menu map, first name or notify name is set here.
		boolean isNull = jsonarray.isNull(1);
		if (!isNull) {
			JSONArray jsonMenu = jsonarray.optJSONArray(1);
			// Keys are the top-level menu positions i, so the map can have gaps when a menu has no
			// usable children.
			Map<Integer, MenuMessage> listChildMenu = new HashMap<Integer, MenuMessage>();
			for (int i = 0; i < jsonMenu.length(); i++) {
				JSONObject jsonChild = jsonMenu.optJSONObject(i);
				MenuMessage menu = new MenuMessage();
				// is_showP defaults to true when the key is missing or null; otherwise optBoolean
				// reads true/false and also the strings "true"/"false".
				boolean isNullshow = jsonChild.isNull("is_showP");
				String menuName = jsonChild.optString("menu_name");
				menu.setMenuName(menuName);
				if (!isNullshow) {
					boolean is_showP = jsonChild.optBoolean("is_showP");
					menu.setIs_showP(is_showP);
				} else {
					menu.setIs_showP(true);
				}
				boolean isNullChild = jsonChild.isNull("child_menu");
				// A menu whose child_menu is missing, null or an empty array is never put into
				// listChildMenu.
				if (!isNullChild) {

				JSONArray jchildMenu = jsonChild.optJSONArray("child_menu");
					if (jchildMenu.length() > 0) {
					List<AppInfoMessage> listAppInfo = new ArrayList<AppInfoMessage>();
					for (int k = 0; k < jchildMenu.length(); k++) {
						JSONObject jsonObj = jchildMenu.getJSONObject(k);
							String childName = jsonObj.optString("menu_name");
							// Children with an empty name or with either of the two fixed names
							// are dropped before anything else, so their flags never reach type or
							// table.
							if (TextUtils.isEmpty(childName)
									|| "发现".equals(childName)
									|| "群互动".equals(childName)) {
								continue;
							}
						AppInfoMessage appInfo = new AppInfoMessage();
							appInfo.setMenuChildtName(childName);

						String childIco = jsonObj.optString("menu_ico");
						// The icon path gets the imageType folder inserted before the file name.
						// Example: "img/menu/a.png" with imageType "hdpi" gives lastIndexOf 8,
						// imageName "a.png", prefix "img/menu/", result "img/menu/hdpi/a.png".
						// With no "/" the index is -1, the prefix is "" and the result is
						// "hdpi/a.png".
						int lastIndextOF = childIco.lastIndexOf("/");
						String imageName = childIco.substring(
								lastIndextOF + 1, childIco.length());
						childIco = childIco.substring(0, lastIndextOF + 1);

						appInfo.setMenuIco(childIco + imageType
								+ File.separator + imageName);
						String childFlag = jsonObj.optString("menu_flag");
						appInfo.setMenuFlag(childFlag);
						// An absent flag is stored as "", which matches none of the priority flags
						// checked below.
						type.add(childFlag);
						table.put(childFlag, childName);
						// When several children carry flag "4", the last one wins.
						if (childFlag.equals("4")) {
							notifyMenuName = childName;
						}
						String isThird = jsonObj.optString("is_third");
						appInfo.setIsThird(isThird);
						String appName = jsonObj.optString("app_name");
						appInfo.setAppName(appName);
						String appImg = jsonObj.optString("app_img");
						appInfo.setAppImg(appImg);
						String appUrl = jsonObj.optString("app_url");
						appInfo.setAppUrl(appUrl);
							listAppInfo.add(appInfo);
						}
					menu.setAppInfo(listAppInfo);
					listChildMenu.put(i, menu);
					}
				}
			}
			user.setAPPInfo(listChildMenu);
			user.setFirstMenuName(firstMenuName);
			user.setNotifyMenuName(notifyMenuName);
		}

		// Index 2 is optional; when present, a missing ServerPort yields 0 and missing strings
		// yield "".
		boolean openFire = jsonarray.isNull(2);
		if (!openFire) {
			JSONObject openFireJson = jsonarray.optJSONObject(2);
			String serverIp = openFireJson.optString("ServerIp");
			user.setServerIp(serverIp);
			int serverPort = openFireJson.optInt("ServerPort");
			user.setServerPort(serverPort);
			String customPwd = openFireJson.optString("CustomPwd");
			user.setCustomPwd(customPwd);
			String doMain = openFireJson.optString("Domain");
			user.setDoMain(doMain);
			String subDomain = openFireJson.optString("SubDomain");
			user.setSubDomain(subDomain);
		}
		// Picks the start menu by fixed priority -1, then 1, 2, 3, overriding the value set after
		// the menu loop. Example: kept flags ["2","1","4"] give positionType 1 and the name stored
		// under "1". If none of these flags appears, positionType is not set here.
		if (type.contains("-1")) {
			user.setPositionType(-1);
			user.setFirstMenuName(table.get("-1"));
		} else if (type.contains("1")) {
			user.setPositionType(1);
			user.setFirstMenuName(table.get("1"));
		} else if (type.contains("2")) {
			user.setPositionType(2);
			user.setFirstMenuName(table.get("2"));
		} else if (type.contains("3")) {
			user.setPositionType(3);
			user.setFirstMenuName(table.get("3"));
		}
		return user;
	}

	/**
	 * 根据JSONobject得到VUser对象(云端版)
	 * @param j
	 * @return VUser
	 * @throws JSONException
	 */
	public static final VUser createCloudYUser(JSONObject j)
			throws JSONException {
		// The cloud reply is one flat object with its own key names: "nickname" fills the login
		// name, "mobile" the phone, "Portrait" the photo. Success is always set to true.
		VUser user = new VUser();
		user.setSucess(true);
		user.setKey(j.optString("key"));
		user.setBirthday(j.optString("birthday"));
		user.setEmail(j.optString("email"));
		user.setLoginName(j.optString("nickname"));
		user.setMobilephone(j.optString("mobile"));
		user.setSex(j.optString("sex"));
		user.setUserPhoto(j.optString("Portrait"));
		user.setUserName(j.optString("username"));
		user.setUser_pwd(j.optString("userpassword"));
		user.setProvince(j.optString("province"));
		user.setCity(j.optString("city"));
		return user;
	}

	/**
	 * 根据JSONArray创建聊天室历史信息列表
	 * @param messageArray
	 * @return List
	 * @throws Exception
	 */
	public static List<ChatMsgBean> getChatHistory(JSONArray messageArray)
			throws Exception {
		// An empty array returns null, not an empty list, so callers must check for null.
		if (messageArray.length() > 0) {
			List<ChatMsgBean> list = new ArrayList<ChatMsgBean>(
					messageArray.length());
			for (int i = 0; i < messageArray.length(); i++) {
				JSONObject obj = messageArray.getJSONObject(i);
				ChatMsgBean chatGroupBean = new ChatMsgBean();
				// roomid is read as an int and turned into text, so a missing id becomes "0".
				chatGroupBean.setRoom_jid(String.valueOf(obj.optInt("roomid")));
				String body = obj.optString("body");

				// Only the final element can set lastTime, and only when its logTime is non-empty;
				// earlier messages never carry it.
				if (i == messageArray.length() - 1) {
					if (!TextUtils.isEmpty(obj.optString("logTime"))) {
						chatGroupBean.setLastTime(obj.optString("logTime"));
					}
				}

				// Each element's body is itself JSON text. If it does not parse, JSONException
				// aborts the whole call and no partial list is returned.
				JSONObject jsonBody = new JSONObject(body);// c:body,d:sendtime;u:username;t:type;r:resource_photo_path;s:small_photo_path;v:voice_time
				// Values inside body are URL-encoded; URLDecoder maps "+" to a space and %XX
				// sequences to UTF-8 characters, so "a%20b+c" becomes "a b c".
				chatGroupBean.setBody(URLDecoder
						.decode(jsonBody.optString("c"), "utf-8"));
				if (!TextUtils.isEmpty(jsonBody.optString("d"))) {

					String date = jsonBody.optString("d");
					chatGroupBean.setCreate_date(date);
				}
				chatGroupBean.setUser_name(URLDecoder.decode(
						jsonBody.optString("u"), "utf-8"));
				// The type is required: a missing "t" decodes to "", and Integer.valueOf("")
				// throws NumberFormatException, which ends the whole call.
				chatGroupBean
						.setMessage_type(Integer.valueOf(URLDecoder.decode(
								jsonBody.optString("t"), "utf-8")));
				// The resource path, thumbnail path and voice length are set only when present and
				// non-empty; a present "v" must decode to an integer.
				if (!TextUtils.isEmpty(jsonBody.optString("r"))) {
					chatGroupBean.setRes_address(URLDecoder.decode(
							jsonBody.optString("r"), "utf-8"));
				}
				if (!TextUtils.isEmpty(jsonBody.optString("s"))) {
					chatGroupBean.setShot_address(URLDecoder.decode(
							jsonBody.optString("s"), "utf-8"));
				}
				if (!TextUtils.isEmpty(jsonBody.optString("v"))) {
					chatGroupBean
							.setVoice_time(Integer.valueOf(URLDecoder.decode(
									jsonBody.optString("v"), "utf-8")));
				}
				list.add(chatGroupBean);
			}
			return list;
		} else {
			return null;
		}

	}

	/**
	 * 根据JSONArray创建聊天室列表
	 * @param messageArray
	 * @return List
	 * @throws JSONException
	 */
	public static List<ChatGroupBean> createChatGroupList(
			JSONArray messageArray) throws JSONException {
		// Stays null for an empty array; otherwise the list is sized to the element count. A
		// missing roomID or memberCount becomes 0.
		List<ChatGroupBean> list = null;
		if (messageArray.length() > 0) {
			list = new ArrayList<ChatGroupBean>(messageArray.length());
			if (messageArray.length() > 0) {
				for (int i = 0; i < messageArray.length(); i++) {
					JSONObject obj = messageArray.getJSONObject(i);
					ChatGroupBean chatGroupBean = new ChatGroupBean();
					chatGroupBean.setGroupName(obj.optString("name"));
					chatGroupBean.setNaturalName(obj.optString("naturalName"));
					chatGroupBean.setSubdomain(obj.optString("subdomain"));
					chatGroupBean.setGroupMembersSum(obj.optInt("memberCount"));
					chatGroupBean.setRoomid(obj.optInt("roomID"));
					list.add(chatGroupBean);
				}
			}
		}
		return list;

	}

	/**
	 * 根据JSONArray创建聊天室成员列表
	 * @param messageArray
	 * @return List
	 * @throws JSONException
	 */
	public static List<ChatGroupBean> createChatGroupMemberList(
			JSONArray messageArray) throws JSONException {
		// Returns null for an empty array; each member bean carries only the nickname and jid.
		if (messageArray.length() > 0) {
			List<ChatGroupBean> list = new ArrayList<ChatGroupBean>(
					messageArray.length());
			for (int i = 0; i < messageArray.length(); i++) {
				JSONObject obj = messageArray.getJSONObject(i);
				ChatGroupBean chatGroupBean = new ChatGroupBean();
				chatGroupBean.setNickName(obj.optString("nickName"));
				chatGroupBean.setRoomJid(obj.optString("jid"));
				list.add(chatGroupBean);
			}
			return list;
		} else {
			return null;
		}

	}
	
	/**
	 * 根据JSONArray之内容集合创建课程列表
	 * @param jsonArray 要转换为实体类集合的json内容集合
	 * @return List
	 * @throws JSONException
	 */
	public static List<CourseBean> createCourseList(JSONArray jsonArray) throws JSONException{
		
		// Unlike the chat builders, an empty array yields an empty list. Every element must be an
		// object, since optJSONObject returns null for anything else and the next setter would
		// then fail.
		List<CourseBean> courseBeans = new ArrayList<CourseBean>();		
		JSONObject jsonObject2 = null;
		
		for (int i = 0, sum = jsonArray.length(); i < sum; i++) {			
			
			CourseBean course = new CourseBean();			
			jsonObject2 = jsonArray.optJSONObject(i);
			
			course.setTrain_uid(jsonObject2.optString("train_uid"));
			course.setLesson_name(jsonObject2.optString("lesson_name"));
			// The lesson uid is upper-cased, so "ab12-cd" becomes "AB12-CD"; a missing key gives
			// "".
			course.setLesson_uid(jsonObject2.optString("lesson_uid").toUpperCase());
			course.setLesson_hour(jsonObject2.optString("lesson_hour"));
			course.setAttend_hour(jsonObject2.optString("attend_hour"));
			course.setLesson_introduction(jsonObject2.optString("lesson_introduction"));
			course.setAttendEndTime(jsonObject2.optString("AttendEndTime"));
			course.setAttend_times(jsonObject2.optInt("attend_times"));
			course.setBeginTime(jsonObject2.optString("begin_time"));
			course.setHasAttended(jsonObject2.optString("hasAttended"));
			// The end time comes from "end_timeMobile", not from an "end_time" key.
			course.setEndTime(jsonObject2.optString("end_timeMobile"));
			course.setLessonImageUrl(jsonObject2.optString("lessonImageUrl"));
			course.setLesson_integral(jsonObject2.optString("lesson_integral"));
			course.setStudyProgress(jsonObject2.optInt("studyProgress"));
			course.setTrainTypeCode(jsonObject2.optString("trainTypeCode"));
			course.setTrainLessonUid(jsonObject2.optString("trainLessonUid"));
			
			courseBeans.add(course);
		}		
		
		return courseBeans;		
	}
	
	/**
	 * 根据JSONArray创建课程文件夹
	 * @param jsonArray
	 * @return List
	 * @throws JSONException
	 */
	public static List<CourseFolderBean> createCourseFolder(JSONArray jsonArray) throws JSONException{
		
		// getJSONObject throws JSONException at the first element that is not an object. has_child
		// is kept as text, not converted to a boolean.
		List<CourseFolderBean> courseFolderBeans = new ArrayList<CourseFolderBean>();
		
		JSONObject jsonObject = null;
		
		CourseFolderBean courseFolderBean = null;

		for (int i = 0, sum = jsonArray.length(); i < sum; i++) {
			
			jsonObject = jsonArray.getJSONObject(i);
			
			courseFolderBean = new CourseFolderBean();
			
			courseFolderBean.setCount(jsonObject.optInt("count"));
			courseFolderBean.setFolder_uid(jsonObject.optString("folder_uid"));
			courseFolderBean.setParent_uid(jsonObject.optString("parent_uid"));
			courseFolderBean.setFolder_name(jsonObject.optString("folder_name"));
			courseFolderBean.setHas_child(jsonObject.optString("has_child"));
			
			courseFolderBeans.add(courseFolderBean);
		}
		
		return courseFolderBeans;
	}
	
	/**
	 * jsonArray集合的内容转换为课程中心实体类集合
	 * @param jsonArray 
	 * @return List
	 * @throws JSONException
	 */
	public static List<CourseCenterBean> createCourseCenter(JSONArray jsonArray) throws JSONException{
		
	    // Empty input gives an empty list. Hours and fee are read with optDouble, so a missing or
	    // non-numeric value becomes NaN rather than 0.
	    List<CourseCenterBean> courseCenterBeans = new ArrayList<CourseCenterBean>();
		
		JSONObject jsonObject2 = null;
		for (int i = 0, sum = jsonArray.length(); i < sum; i++) {
			
			CourseCenterBean courseCenterBean = new CourseCenterBean();
			jsonObject2 = jsonArray.optJSONObject(i);
			courseCenterBean.setRowId(jsonObject2.optInt("rowId"));
			courseCenterBean.setLesson_uid(jsonObject2.optString("lesson_uid"));
			courseCenterBean.setLesson_code(jsonObject2.optString("lesson_code"));
			courseCenterBean.setLesson_name(jsonObject2.optString("lesson_name"));
			courseCenterBean.setLesson_integral(jsonObject2.optString("lesson_integral"));
			courseCenterBean.setLesson_hour(jsonObject2.optDouble("lesson_hour"));
			courseCenterBean.setLesson_fee(jsonObject2.optDouble("lesson_fee"));
			courseCenterBean.setIs_allow_elective(jsonObject2.optString("is_allow_elective"));
			courseCenterBean.setIs_allow_approve(jsonObject2.optString("is_allow_approve"));
			courseCenterBean.setCreate_time(jsonObject2.optString("create_time"));
			courseCenterBean.setModify_time(jsonObject2.optString("modify_time"));
			courseCenterBean.setEnd_time(jsonObject2.optString("end_time"));
			courseCenterBean.setFolder_name(jsonObject2.optString("folder_name"));
			courseCenterBean.setFull_folder_name(jsonObject2.optString("full_folder_name"));
			courseCenterBean.setHasGrade(jsonObject2.optString("HasGrade"));
			courseCenterBean.setElective_lessonStatus(jsonObject2.optString("elective_lessonStatus"));
			courseCenterBean.setLessonImageUrl(jsonObject2.optString("lessonImageUrl"));
			
			
			courseCenterBeans.add(courseCenterBean);
		}
	return courseCenterBeans;
	}
	
	/**
	 * 根据JSONArray获取通知
	 * @param json
	 * @return List
	 * @throws JSONException
	 */
	public static List<UserNotifyMessage> createUserNotifyMessage(JSONArray json)
			throws JSONException {
		// Returns null for an empty array. Notification keys are short names such as "n_con" for
		// content and "n_t" for title.
		if (json.length() > 0) {
			List<UserNotifyMessage> list = new ArrayList<UserNotifyMessage>(
					json.length());
			for (int i = 0; i < json.length(); i++) {
				JSONObject obj = json.getJSONObject(i);
				UserNotifyMessage userMessage = new UserNotifyMessage();
				userMessage.setContent(obj.optString("n_con"));
				userMessage.setCreateTime(obj.optString("n_createTime"));
				userMessage.setId(obj.optString("n_id"));
				userMessage.setIsAdmin(obj.optString("is_admin"));
				userMessage.setIsRead(obj.optString("n_read"));
				userMessage.setPhotoUrl(obj.optString("img_url"));
				userMessage.setTitle(obj.optString("n_t"));
				list.add(userMessage);
			}
			return list;
		} else {
			return null;
		}
	}
	/**
	 * 根据JSONArray创建智能播放器启动参数
	 * @param context 
	 * @param jsonArray 
	 * @return Map
	 * @throws JSONException
	 */
	public static Map<String, String> createSmartPlayerArgs(Context context, JSONArray jsonArray) throws JSONException {
		
		// The map is created before the loop, so the method never returns null; any exception is
		// printed and the entries gathered so far are returned.
		Map<String, String> map = null;
		try {
			map = new HashMap<String, String>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// A success element writes SMARTARGS and lessonUid, a failure element writes
				// errorMsg. With several elements, later ones overwrite the same keys, and success
				// and error keys can both end up in the map.
				boolean isSuccess = jsonObject.optBoolean("isSuccess");
				if (isSuccess) {
					map.put("SMARTARGS", jsonObject.optString("SMARTARGS"));
					map.put("lessonUid", jsonObject.optString("lessonUid"));
				} else {
					
					map.put("errorMsg", jsonObject.optString("errorMsg"));
				}		
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return map;
	}
	
	/**
	 * 根据JSONArray获取在线考试
	 * @param jsonArray 
	 * @return List
	 * @throws JSONException
	 */
	public static List<ExamAndQuestionnaire> createUserExamList(
			JSONArray jsonArray) throws JSONException {
		// An empty array gives an empty list; every element must be an object for the setters to
		// work.
		List<ExamAndQuestionnaire> examAndQuestionnaires = new ArrayList<ExamAndQuestionnaire>();
		JSONObject jsonObject = null;
		for (int i = 0, sum = jsonArray.length(); i < sum; i++) {
			jsonObject = jsonArray.optJSONObject(i);
			ExamAndQuestionnaire examAndQuestionnaire = new ExamAndQuestionnaire();
			examAndQuestionnaire.setAttendTimes(jsonObject
					.optInt("attend_times"));
			examAndQuestionnaire.setPaperUid(jsonObject.optString("paper_uid"));
			examAndQuestionnaire.setExamUid(jsonObject.optString("exam_uid"));
			examAndQuestionnaire
					.setBeginTime(jsonObject.optString("begin_time"));
			examAndQuestionnaire.setEndTime(jsonObject.optString("end_time"));
			examAndQuestionnaire.setExamName(jsonObject.optString("exam_name"));
			examAndQuestionnaire.setExamClass_code(jsonObject
					.optString("exam_class_code"));
			examAndQuestionnaire.setScore(jsonObject.optString("score"));
			examAndQuestionnaire.setTotal_score(jsonObject
					.optString("total_score"));
			examAndQuestionnaire.setExamarrangeUid(jsonObject
					.optString("exam_arrange_uid"));
			examAndQuestionnaire.setExamTime(jsonObject.optInt("exam_time"));
			examAndQuestionnaire.setIsopenBook(jsonObject
					.optString("is_open_book"));
			examAndQuestionnaire.setMaxexamNum(jsonObject
					.optInt("max_exam_num"));
			examAndQuestionnaire.setPapertypeCode(jsonObject
					.optString("paper_type_code"));
			examAndQuestionnaire.setLast_update_time(jsonObject
					.optString("last_update_time"));
			examAndQuestionnaire.setIs_allow_view_paperAnswer(jsonObject
					.optString("is_allow_view_paperAnswer"));
			examAndQuestionnaire.setIsAllowSeePaper(jsonObject
					.optString("is_allow_see_paper"));
			examAndQuestionnaires.add(examAndQuestionnaire);
		}
		return examAndQuestionnaires;
	}
	
	/**
	 * jsonArray中获取问卷列表
	 * @param jsonArray 
	 * @return List
	 * @throws JSONException
	 */
	public static List<ExamAndQuestionnaire> createQuesnaireList(
			JSONArray jsonArray) throws JSONException {
		// Questionnaires reuse the exam bean: "title" becomes the exam name, "end_date" goes into
		// the begin-time field and "hasAttended" into the attend-time text field.
		List<ExamAndQuestionnaire> examAndQuestionnaires = new ArrayList<ExamAndQuestionnaire>();
		JSONObject jsonObject = null;
		for (int i = 0, sum = jsonArray.length(); i < sum; i++) {
			jsonObject = jsonArray.getJSONObject(i);
			ExamAndQuestionnaire examAndQuestionnaire = new ExamAndQuestionnaire();
			examAndQuestionnaire.setPaperUid(jsonObject.optString("paper_uid"));
			examAndQuestionnaire.setExamName(jsonObject.optString("title"));
			examAndQuestionnaire.setQuesnaireUid(jsonObject
					.optString("quesnaire_uid"));
			examAndQuestionnaire
					.setBeginTime(jsonObject.optString("end_date"));
			examAndQuestionnaire.setAttendTime(jsonObject
					.optString("hasAttended"));
			examAndQuestionnaires.add(examAndQuestionnaire);
		}
		return examAndQuestionnaires;
	}

	/**
	 * 根据xmlStr获取课件信息（包含课件文件）
	 * @param xmlStr
	 * @return List
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public static List<CoursewareBean> createCoursewareBeans(String xmlStr)
			throws XmlPullParserException, IOException {
        // Pull-parses the XML with a small state machine: the current bean, current file and
        // current file list live in locals that the end tags hand up one level. Tags must nest in
        // order, with CourseList before Course, Course before its Course* and entrance tags, and
        // EntranceUrlList before EntranceUrl; otherwise the matching local is still null.
        String LessonUid = "";
        List<CoursewareBean> coursewareBeans = null;		
		List<CoursewareFile> coursewareFiles = null;
		CoursewareFile coursewareFile = null;
		CoursewareBean coursewareBean = null;
		
        // Xml.newPullParser is Android's XmlPullParser factory; input is read from the string with
        // no namespace handling configured.
        XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xmlStr));
		int eventType = parser.getEventType();		
		
		while (eventType != XmlPullParser.END_DOCUMENT) {
			
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;

			case XmlPullParser.START_TAG:				
				if (parser.getName().equals("Retn")) {
					String temp = parser.getText();
					if (temp != null) {
						Integer.parseInt(temp);
					}					
				}
				else if (parser.getName().equals("Desc")) {
					parser.next();
					parser.getText();
				}
				else if (parser.getName().equals("LessonUid")) {
					// Each leaf tag is read by stepping once to its text event; the loop's own
					// next() then consumes the closing tag. For an empty element the step lands on
					// the end tag and getText gives null.
					parser.next();
					LessonUid = parser.getText();	
				}
				else if (parser.getName().equals("CourseList")) {
					// The result list exists only after a CourseList start tag; XML without one
					// returns null.
					coursewareBeans = new ArrayList<CoursewareBean>();
				}
				else if (parser.getName().equals("Course")) {
					// Each course copies the LessonUid seen so far, so LessonUid must come before
					// the courses it applies to.
					coursewareBean = new CoursewareBean();
                    coursewareBean.setLessonUid(LessonUid);
				}
				else if (parser.getName().equals("CourseHash")) {
					parser.next();		
					coursewareBean.setCoursewareHash(parser.getText());
				}
				else if (parser.getName().equals("CourseName")) {
					parser.next();
					coursewareBean.setCoursewareName(parser.getText());
				}
				else if (parser.getName().equals("CourseType")) {
					parser.next();
					coursewareBean.setCoursewareType(parser.getText());
				}
				else if (parser.getName().equals("CourseLength")) {
					parser.next();
					coursewareBean.setCoursewareLength(parser.getText());
				}
				else if (parser.getName().equals("EntranceUrlList")) {
					coursewareFiles = new ArrayList<CoursewareFile>();
				}
				else if (parser.getName().equals("EntranceUrl")) {
					coursewareFile = new CoursewareFile();
				}
				else if (parser.getName().equals("EntranceName")) {
					parser.next();
					coursewareFile.setEntranceName(parser.getText());
				}
				else if (parser.getName().equals("FileName")) {
					parser.next();
					coursewareFile.setFileName(parser.getText());
				}
				else if (parser.getName().equals("FileLength")) {
					parser.next();
					String temp = parser.getText();
					// FileLength is parsed only when text exists; non-numeric text throws
					// NumberFormatException out of the method.
					if (temp != null) {
						coursewareFile.setFileLength(Long.parseLong(temp));
					}					
				}
				else if (parser.getName().equals("Url")) {
					parser.next();
					coursewareFile.setUrl(parser.getText());
				}								
				break;
			
			case XmlPullParser.END_TAG:
				// End tags close the open objects: a file goes into the current file list, the
				// list is attached to the current course, and the course is added to the result.
				// Each local is then cleared for the next sibling.
				if (parser.getName().equals("EntranceUrl")) {
					coursewareFiles.add(coursewareFile);
					coursewareFile = null;					
				}
				else if (parser.getName().equals("EntranceUrlList")) {
					coursewareBean.setCoursewareFiles(coursewareFiles);
					coursewareFiles = null;
				}
				else if (parser.getName().equals("Course")) {
					coursewareBeans.add(coursewareBean);//执行添加
					coursewareBean = null;
				}				
				break;
			}
			eventType =parser.next();
		}
		return coursewareBeans;
	}
	
	/**
	 * 选课详情报文封装为CourseDetailBean实体类
	 * @param jsonObject
	 * @return CourseDetailBean
	 */
	public static CourseDetailBean createCourseDetail(JSONObject jsonObject){
		
		// Flat mapping; every missing string key becomes "".
		CourseDetailBean courseDetailBean = new CourseDetailBean();
		courseDetailBean.setTrain_uid(jsonObject.optString("train_uid"));
		courseDetailBean.setBegin_time(jsonObject.optString("begin_time"));
		courseDetailBean.setEnd_time(jsonObject.optString("end_time"));
		courseDetailBean.setLesson_type(jsonObject.optString("lesson_type"));
		courseDetailBean.setLesson_integral(jsonObject.optString("lesson_integral"));
		courseDetailBean.setLesson_name(jsonObject.optString("lesson_name"));
		courseDetailBean.setCreator(jsonObject.optString("creator"));
		courseDetailBean.setCreator_user_uid(jsonObject.optString("creator_user_uid"));
		courseDetailBean.setLesson_uid(jsonObject.optString("lesson_uid"));
		courseDetailBean.setLesson_hour(jsonObject.optString("lesson_hour"));
		courseDetailBean.setLesson_introduction(jsonObject.optString("lesson_introduction"));
		courseDetailBean.setLesson_type_code(jsonObject.optString("lesson_type_code"));
		courseDetailBean.setLesson_object(jsonObject.optString("lesson_object"));
		courseDetailBean.setLesson_compendium(jsonObject.optString("lesson_compendium"));
		courseDetailBean.setLesson_target(jsonObject.optString("lesson_target"));
		courseDetailBean.setGrade_status_code(jsonObject.optString("grade_status_code"));
		courseDetailBean.setEndTime(jsonObject.optString("EndTime"));
		courseDetailBean.setAllow_study_days(jsonObject.optString("allow_study_days"));
		courseDetailBean.setAttendBeginTime(jsonObject.optString("AttendBeginTime"));
		courseDetailBean.setAttendEndTime(jsonObject.optString("AttendEndTime"));
		courseDetailBean.setEnd_timeMobile(jsonObject.optString("end_timeMobile"));
		courseDetailBean.setTrain_type_code(jsonObject.optString("train_type_code"));	
		courseDetailBean.setTrain_lesson_uid(jsonObject.optString("train_lesson_uid"));
		
		// The study count and rating are parsed only when non-empty; any other non-numeric text,
		// including "null" for a JSON null, throws NumberFormatException.
		String study_count = jsonObject.optString("study_count");
		if (!TextUtils.isEmpty(study_count))
		courseDetailBean.setStudy_count(Integer.parseInt(study_count));	
		
		courseDetailBean.setLesson_ImageUrl(jsonObject.optString("lesson_ImageUrl"));
		String lesson_EvalLevel = jsonObject.optString("lesson_EvalLevel");
		
		if (!TextUtils.isEmpty(lesson_EvalLevel))
		courseDetailBean.setLesson_EvalLevel(Integer.parseInt(lesson_EvalLevel));	
		
		return courseDetailBean;
	}
	
	/**
	 * 按照json数据创建笔记实体类
	 * @param jsonArray
	 * @return List
	 */
	public static List<CourseNoteBean> createCourseNoteBewans(JSONArray jsonArray){
		
		// Elements that are not objects are skipped instead of failing, so the result can be
		// shorter than the input.
		List<CourseNoteBean> courseNoteBeans = new ArrayList<CourseNoteBean>();
		
		JSONObject jsonObject = null;
		int temp = jsonArray.length();
		for (int i = 0; i < temp; i++) {
			
			jsonObject = jsonArray.optJSONObject(i);

			if (jsonObject != null) {
				
				CourseNoteBean courseNoteBean = new CourseNoteBean();
				
				courseNoteBean.setTrain_note_uid(jsonObject.optString("train_note_uid"));
				courseNoteBean.setTrain_lesson_uid(jsonObject.optString("train_lesson_uid"));
				courseNoteBean.setTrain_uid(jsonObject.optString("train_uid"));
				courseNoteBean.setUser_uid(jsonObject.optString("user_uid"));
				courseNoteBean.setLesson_uid(jsonObject.optString("lesson_uid"));
				courseNoteBean.setNote(jsonObject.optString("note"));
				courseNoteBean.setCur_study_position(jsonObject.optString("cur_study_position"));
				courseNoteBean.setCreate_time(jsonObject.optString("create_time"));
				courseNoteBean.setFile_name(jsonObject.optString("file_name"));					
				
				courseNoteBeans.add(courseNoteBean);
			}
		}		
		
		return courseNoteBeans;
	}
	
	/**
	 * 按照json数据创建课程评论
	 * @param jsonArray
	 * @return List
	 */
	public static List<CourseComment> createCourseComments(JSONArray jsonArray){
		
		// The rating is read with optInt, so a missing score becomes 0.
		List<CourseComment> courseComments = new ArrayList<CourseComment>();		
		JSONObject commentObject = null;
		
		for (int i = 0, sum = jsonArray.length(); i < sum; i++) {
			
			CourseComment courseComment = new CourseComment();
			commentObject = jsonArray.optJSONObject(i);
			
			courseComment.setUser_name(commentObject.optString("user_name"));
			courseComment.setLesson_level(commentObject.optInt("lesson_level"));//用户评分
			courseComment.setCreate_time(commentObject.optString("create_time"));
			courseComment.setLesson_evaluation_con(commentObject.optString("lesson_evaluation_con"));
			
			courseComments.add(courseComment);
		}		
		
		return courseComments;
	}
	
	/**
	 * 按照json数据创建问答列表
	 * @param jsonArray
	 * @return List
	 */
	public static List<CourseFAQQuestion> createCourseFAQs(JSONArray jsonArray){
		
		// Every element must be an object; answer_count defaults to 0.
		List<CourseFAQQuestion> courseFAQs = new ArrayList<CourseFAQQuestion>();		
		JSONObject faqObject = null;
		
		for (int i = 0, sum = jsonArray.length(); i < sum; i++) {
			
			CourseFAQQuestion courseFAQ = new CourseFAQQuestion();
			
			faqObject = jsonArray.optJSONObject(i);			
			
			courseFAQ.setLesson_uid(faqObject.optString("lesson_uid"));
			courseFAQ.setCourse_hash(faqObject.optString("course_hash"));
			courseFAQ.setLesson_question_uid(faqObject.optString("lesson_question_uid"));
			courseFAQ.setCreate_time(faqObject.optString("create_time"));
			courseFAQ.setQuestion_content(faqObject.optString("question_content"));
			courseFAQ.setFile_name(faqObject.optString("file_name"));
			courseFAQ.setCur_study_position(faqObject.optString("cur_study_position"));
			courseFAQ.setAnswer_count(faqObject.optInt("answer_count"));	
			
			courseFAQs.add(courseFAQ);
		}		
		
		return courseFAQs;
	}
	
	/**
	 * 按照json数据创建问答详情及其回答列表
	 * @param jsonArray
	 * @return CourseFAQDetailBean
	 */
	public static CourseFAQDetailBean createCourseFAQAnswers(JSONArray jsonArray) {
		// Empty input returns a bean with no fields set rather than null. Otherwise index 0 is the
		// question and index 1 must be an answer array, or length() fails on null.
		CourseFAQDetailBean courseFAQ = new CourseFAQDetailBean();
		if (jsonArray.length() > 0) {
			JSONObject jsonObject = jsonArray.optJSONObject(0);

			courseFAQ.setLesson_question_uid(jsonObject
					.optString("lesson_question_uid"));
			courseFAQ.setLesson_uid(jsonObject.optString("lesson_uid"));
			courseFAQ.setCourse_hash(jsonObject.optString("course_hash"));
			courseFAQ.setCreate_time(jsonObject.optString("create_time"));
			courseFAQ.setFile_name(jsonObject.optString("file_name"));
			courseFAQ.setCur_study_position(jsonObject
					.optString("cur_study_position"));
			courseFAQ.setQuestion_content(jsonObject
					.optString("question_content"));
			courseFAQ.setUser_uid(jsonObject.optString("user_uid"));
			// The answer list is attached even when it is empty, so a question with no answers
			// still carries a list.
			JSONArray contentJSONArray = jsonArray.optJSONArray(1);

			List<CourseFAQAnswer> courseFAQAnswers = new ArrayList<CourseFAQAnswer>();
			int sum = contentJSONArray.length();
			for (int i = 0; i < sum; i++) {

				CourseFAQAnswer courseFAQAnswer = new CourseFAQAnswer();

				JSONObject bodyJsonObject = contentJSONArray.optJSONObject(i);

				courseFAQAnswer.setQuestion_answer_uid(bodyJsonObject
						.optString("question_answer_uid"));
				courseFAQAnswer.setLesson_question_uid(bodyJsonObject
						.optString("lesson_question_uid"));
				courseFAQAnswer.setUser_uid(bodyJsonObject
						.optString("user_uid"));
				courseFAQAnswer.setAnswer_content(bodyJsonObject
						.optString("answer_content"));
				courseFAQAnswer.setCreate_time(bodyJsonObject
						.optString("create_time"));
				courseFAQAnswer.setUser_name(bodyJsonObject
						.optString("user_name"));
				courseFAQAnswers.add(courseFAQAnswer);
			}

			courseFAQ.setCourseFAQAnswers(courseFAQAnswers);

			return courseFAQ;

		} else {
			return courseFAQ;
		}

	}
	
	/**
	 * 按照json数据创建问答列表
	 * @param jsonArray
	 * @return List
	 */
	public static List<CourseFAQDetailBean> createCourseFAQList(JSONArray jsonArray){
		
		// Each element is itself a two-slot array: the question object at 0 and its answers at 1.
		// Both slots must be present.
		List<CourseFAQDetailBean> courseFAQs = new ArrayList<CourseFAQDetailBean>();
		
		JSONArray contentArray = null;		
		JSONObject faqHead = null;
		JSONObject faqBody = null;		
		JSONArray anserArray = null;
		
		for (int i = 0, sum = jsonArray.length(); i < sum; i++) {
			
			contentArray = jsonArray.optJSONArray(i);		
			CourseFAQDetailBean courseFAQ = new CourseFAQDetailBean();
			/**设置问题头的属性*/	
			faqHead = contentArray.optJSONObject(0);
			courseFAQ.setLesson_question_uid(faqHead.optString("lesson_question_uid"));
			courseFAQ.setLesson_uid(faqHead.optString("lesson_uid"));
			courseFAQ.setCourse_hash(faqHead.optString("course_hash"));
			courseFAQ.setCreate_time(faqHead.optString("create_time"));
			courseFAQ.setFile_name(faqHead.optString("file_name"));
			courseFAQ.setCur_study_position(faqHead.optString("cur_study_position"));
			courseFAQ.setQuestion_content(faqHead.optString("question_content"));
			// The answer count is parsed only when non-empty; otherwise the bean keeps its
			// default.
			String answer_count = faqHead.optString("answer_count");
			if (!TextUtils.isEmpty(answer_count))
			courseFAQ.setAnswer_count(Integer.parseInt(answer_count));	
			
			/**设置 存在的回答*/
			List<CourseFAQAnswer> courseFAQAnswers = new ArrayList<CourseFAQAnswer>();
			anserArray = contentArray.optJSONArray(1);
			
			for (int j = 0, all = anserArray.length(); j < all; j++) {
				
				faqBody = anserArray.optJSONObject(j);			
				CourseFAQAnswer courseFAQAnswer = new CourseFAQAnswer();
				
				courseFAQAnswer.setQuestion_answer_uid(faqBody.optString("question_answer_uid"));
				courseFAQAnswer.setLesson_question_uid(faqBody.optString("lesson_question_uid"));
				courseFAQAnswer.setUser_uid(faqBody.optString("user_uid"));
				courseFAQAnswer.setAnswer_content(faqBody.optString("answer_content"));
				courseFAQAnswer.setCreate_time(faqBody.optString("create_time"));
				courseFAQAnswer.setUser_name(faqBody.optString("user_name"));
				
				courseFAQAnswers.add(courseFAQAnswer);
			}			
			courseFAQ.setCourseFAQAnswers(courseFAQAnswers);				
			courseFAQs.add(courseFAQ);
		}		
		
		return courseFAQs;
	}
	
	/**
	 * 按照json数据创建课件列表
	 * @param jsonObject
	 * @return List
	 */
	public static List<CoursewareBean> createCourseware(JSONObject jsonObject) {

		// JSON counterpart of createCoursewareBeans: the top-level lessonUid is copied into every
		// courseware, and each course's "entranceUrls" array becomes its file list. Both "courses"
		// and each "entranceUrls" must be arrays.
		int i = 0;
		JSONArray courseArray = jsonObject.optJSONArray("courses");
		String lessonId = jsonObject.optString("lessonUid");
		List<CoursewareBean> coursewareBeans = new ArrayList<CoursewareBean>();

		for (i = 0; i < courseArray.length(); i++) {
			CoursewareBean coursewareBean = new CoursewareBean();
			JSONObject courseObject = courseArray.optJSONObject(i);
			coursewareBean.setCoursewareHash(courseObject
					.optString("courseHash"));
			coursewareBean.setCoursewareName(courseObject
					.optString("courseName"));
			coursewareBean.setCoursewareType(courseObject
					.optString("courseType"));
			coursewareBean.setCoursewareLength(courseObject
					.optString("courseLength"));
			coursewareBean.setLessonUid(lessonId);

			JSONArray entranceUrlArray = courseObject
					.optJSONArray("entranceUrls");
			List<CoursewareFile> coursewareFiles = new ArrayList<CoursewareFile>();
			for (int j = 0; j < entranceUrlArray.length(); j++) {
				CoursewareFile coursewareFile = new CoursewareFile();
				JSONObject entranceObject = entranceUrlArray.optJSONObject(j);
				coursewareFile.setEntranceName(entranceObject
						.optString("entranceName"));
				// fileLength is read with optLong, so a missing length becomes 0.
				coursewareFile.setFileLength(entranceObject
						.optLong("fileLength"));
				coursewareFile.setFileName(entranceObject
						.optString("fileName"));
				coursewareFile.setUrl(entranceObject
						.optString("url"));
				coursewareFiles.add(coursewareFile);
			}

			// The file list is attached only when at least one entrance was read; otherwise the
			// bean keeps its default.
			if (coursewareFiles != null && coursewareFiles.size() > 0)
				coursewareBean.setCoursewareFiles(coursewareFiles);

			coursewareBeans.add(coursewareBean);
		}

		return coursewareBeans;
	}

	
	/**
	 * json转换为实体类，设置问题相关
	 * @param messageArray
	 * @return ExamOrQnsPaperBean
	 * @throws JSONException
	 */
	public static ExamOrQnsPaperBean createOnlineExam(JSONArray messageArray)
			throws JSONException {
		// Layout: index 0 is the paper header; each later index is a section array whose slot 0 is
		// the section header and whose later slots are questions, each an array [question object,
		// options array]. titleCount counts questions across all sections.
		JSONArray json, objContentInfo, objSelectArray;
		JSONObject objTitle, objContent, objSelect, returnExamInfo;
		ExamOrQnsPaperBean online_exam;
		int titleCount = 0;
		returnExamInfo = messageArray.getJSONObject(0);
		online_exam = new ExamOrQnsPaperBean();
		online_exam.setPaperUid(returnExamInfo.optString("paper_uid"));
		online_exam.setPaperName(returnExamInfo.optString("paper_name"));
		online_exam.setQuestionNum(returnExamInfo.optString("question_num"));
		online_exam.setTotalScore(returnExamInfo.optString("total_score"));
		online_exam.setAllow_showAnswer(returnExamInfo
				.optString("allow_showAnswer"));
		online_exam.setBeginTime(returnExamInfo.optString("begin_time"));
		// allow_exam_time is kept as text because the per-question time test below compares it as
		// a string.
		String allow_exam_time = returnExamInfo.optString("allow_exam_time");
		online_exam.setAllowTime(allow_exam_time);
		online_exam.setGradeUid(returnExamInfo.optString("exam_grade_uid"));
		online_exam
				.setShow_preQuestion(returnExamInfo.optString("show_preQuestion"));
		online_exam.setWaitTime(returnExamInfo.optInt("wait_time"));

		List<TitleAndContent> titleList = new ArrayList<TitleAndContent>();
		online_exam.setExamInfo(titleList);
		for (int j = 1; j < messageArray.length(); j++) {
			json = messageArray.getJSONArray(j);
			objTitle = json.getJSONObject(0);
			TitleAndContent titleBean = new TitleAndContent();
			String paper_node_name = objTitle.optString("paper_node_name");

			titleBean.setPagenodeName(paper_node_name);
			titleBean.setQuestionNum(objTitle.optString("question_num"));
			titleBean.setQuestionScore(objTitle.optString("question_score"));
			titleBean.setTotalScore(objTitle.optString("total_score"));
			List<QuestionInfo> questionList = new ArrayList<QuestionInfo>();
			boolean hasSubQues = false;
			for (int i = 1; i < json.length(); i++) {
				// Null question slots are skipped, and a section is kept only when it has at least
				// one non-null question.
				if (!json.isNull(i)) {
					objContentInfo = json.getJSONArray(i);
					hasSubQues = true;
					titleCount++;
					objContent = objContentInfo.getJSONObject(0);
					QuestionInfo questionInfo = new QuestionInfo();
					questionInfo.setQuestionBaseTypeCode(objContent
							.optString("question_base_typec_code"));
					questionInfo.setPaperquestionScore(objContent
							.optString("paper_question_score"));
					questionInfo.setQuestionText(objContent
							.optString("question_text"));
					questionInfo.setQuestionUid(objContent
							.optString("question_uid"));
					questionInfo.setStandardAnswer(objContent
							.optString("standard_answer"));
					questionInfo.setKeyQuestionFlag(objContent
							.optString("question_extend03"));
					// The comparison is on strings: "0".compareTo("30") is negative, so a paper
					// time of "30" forces every question time to 0. An empty value or "0" gives a
					// non-negative result, so question_exam_time is used.
					questionInfo
							.setQuestionexamTime("0".compareTo(allow_exam_time) < 0 ? 0
									: objContent.optInt("question_exam_time"));
					questionList.add(questionInfo);
					titleBean.setQuestionInfo(questionList);

					objSelectArray = objContentInfo.getJSONArray(1);
					List<AnswerInfo> answerList = new ArrayList<AnswerInfo>();
					// setAnswerList runs inside the option loop, so a question with an empty
					// options array never gets an answer list set.
					for (int k = 0; k < objSelectArray.length(); k++) {
						objSelect = objSelectArray.getJSONObject(k);
						AnswerInfo answer = new AnswerInfo();
						answer.setSelectanswerText(objSelect
								.optString("select_answer_text"));
						answer.setSelectanswerValue(objSelect
								.optString("select_answer_value"));
						answerList.add(answer);
						questionInfo.setAnswerList(answerList);
					}

				}
			}
			if (hasSubQues) {
				titleList.add(titleBean);
			}
		}
		// The header's question_num is replaced with the counted questions. Example: two kept
		// sections with 3 and 2 questions give "5".
		online_exam.setQuestionNum(String.valueOf(titleCount));
		return online_exam;

	}

	/**
	 * json转换为实体类，设置新闻相关
	 * @param messageArray
	 * @return List
	 * @throws JSONException
	 */
	public static List<PhotoMessage> createTopNewsList(JSONArray messageArray)
			throws JSONException {
		// Returns null for an empty array; each item keeps uid, content, subject and image
		// address.
		if (messageArray.length() > 0) {
			List<PhotoMessage> list = new ArrayList<PhotoMessage>(
					messageArray.length());
			for (int i = 0; i < messageArray.length(); i++) {
				JSONObject obj = messageArray.getJSONObject(i);
				PhotoMessage photoMessage = new PhotoMessage();
				photoMessage.setNewsUid(obj.optString("news_uid"));
				photoMessage.setNewsContent(obj.optString("news_content"));
				photoMessage.setNewsSubject(obj.optString("news_subject"));
				photoMessage.setPhotoUrl(obj.optString("img_url"));
				list.add(photoMessage);
			}
			return list;
		} else {
			return null;
		}

	}


	/**
	 * 设置登录界面广告图片实体类
	 * @param messageObject
	 * @param serviceUrl
	 * @param localRequestTime
	 * @return HomePageBean
	 * @throws JSONException
	 */
	public static HomePageBean createCutScenesList(JSONObject messageObject, String serviceUrl, String localRequestTime)
			throws JSONException {
		
		// Success needs both isSuccess true and a timeStamp equal to localRequestTime;
		// localRequestTime must not be null. Any mismatch gives a bean marked unsuccessful with no
		// photos.
		boolean isSuccess = messageObject.optBoolean("isSuccess");
		String returnTime = messageObject.optString("timeStamp");
		HomePageBean homeBean = new HomePageBean();
		if (isSuccess && localRequestTime.equals(returnTime)) {
			
			homeBean.setSuccess(true);
			
			// getJSONObject and getJSONArray throw JSONException when "data" or "inkey" is
			// missing, so a successful reply must carry both.
			JSONArray jsonArray = messageObject.getJSONObject("data").getJSONArray("inkey");
			
			if (jsonArray != null && jsonArray.length() > 0) {
				List<PhotoMessage> photoListMessage = new ArrayList<PhotoMessage>(
						jsonArray.length());
				for (int j = 0; j < jsonArray.length(); j++) {
					JSONObject obj = jsonArray.getJSONObject(j);
					PhotoMessage photoMessage = new PhotoMessage();
					// serviceUrl and the item url are joined with no separator: "base" and
					// "/img/a.jpg" give "base/img/a.jpg".
					photoMessage.setPhotoUrl(serviceUrl
							+ obj.optString("url"));
					photoListMessage.add(photoMessage);
				}
				
				homeBean.setPhotoList(photoListMessage);
					
			}	
		} else {
			homeBean.setSuccess(false);
		}

		return homeBean;
	}
	
	/**
	 * 设置主界面中的菜单，打开页面和App应用的实体类
	 * @param messageObject
	 * @param serviceUrl
	 * @param localRequestTime
	 * @return HomePageBean
	 * @throws JSONException
	 */
	public static HomePageBean createHomePageBeanList(JSONObject messageObject, String serviceUrl, String localRequestTime)
			throws JSONException {

		// Layout: inkey index 0 is the header with the background image list and index 1 the menu
		// array. A null index 0 makes the method return null, so callers must check.
		HomePageBean homePage = new HomePageBean();
		homePage.setSuccess(true);
		JSONObject dataObject = messageObject.getJSONObject("data");
		JSONArray jsonData = dataObject.getJSONArray("inkey");
		boolean isNull = jsonData.isNull(0);
		
		if (!isNull) {
			JSONObject jsonObject = jsonData.getJSONObject(0);
			
			String url = jsonObject.optString("imgUrl");
			
			if (!TextUtils.isEmpty(url)) {
				// imgUrl holds paths separated by "|", escaped because split takes a regex. With
				// several parts one is picked at random from index 1 up; part 0 is never used.
				// Example: "a|b|c" gives nextInt(2)+1, so "b" or "c".
				String[] urlArray = url.split("\\|");
				if (urlArray.length > 1) {
					// 随机选取第一项之后的一张图片
					int number = new Random().nextInt(urlArray.length - 1) + 1;
					
					// The address is serviceUrl, the platform separator, "fileroot" and the chosen
					// part: "S" and "/x.png" give "S/fileroot/x.png".
					homePage.setImgUrl(serviceUrl + File.separator
                        + "fileroot" + urlArray[number]);		
					
				} else {
					// A single part uses the whole string. split drops trailing empty parts, so
					// "a|" yields one part and takes this branch with "a|" kept intact.
					homePage.setImgUrl(serviceUrl + File.separator
                        + "fileroot" + url);
				}

			}
			
			boolean isEmpty = jsonData.isNull(1);
			if (!isEmpty) {
				JSONArray photoList = jsonData.getJSONArray(1);
				if (photoList.length() > 0) {
					List<PhotoMessage> photoListMessage = new ArrayList<PhotoMessage>(
							photoList.length());
					for (int i = 0; i < photoList.length(); i++) {
						JSONObject obj = photoList.getJSONObject(i);
						// Same filter as the login menu: empty names and the two fixed names are
						// skipped, so the photo list can be shorter than the array.
						String newsSubject = obj.optString("menu_name", "");
						if (TextUtils.isEmpty(newsSubject) || "发现".equals(newsSubject)
								|| "群互动".equals(newsSubject)) {
							continue;
						}
						PhotoMessage photoMessage = new PhotoMessage();
						photoMessage.setNewsSubject(newsSubject);
						// menu_flag is read as an int here, while createYUser1 reads it as text.
						photoMessage.setMenu_flag(obj.optInt("menu_flag"));
						photoMessage.setPhotoUrl(serviceUrl + File.separator
								+ obj.optString("menu_ico"));
						photoListMessage.add(photoMessage);
					}
					homePage.setPhotoList(photoListMessage);
				}
			}
	
		} else {
			homePage = null;
		}

		return homePage;
	}

	/**
	 * 设置论坛版块列表
	 * @param jsonarray
	 * @return List
	 * @throws JSONException
	 */
	public static List<ForumFirstListBean> createForumFirstList(JSONArray jsonarray) throws JSONException {
		
		// Returns null for an empty array; topic count and integral default to 0.
		List<ForumFirstListBean> list = null;
		
		JSONObject jsonObject2 = null;
		if (jsonarray.length() > 0) {			
			
			list = new ArrayList<ForumFirstListBean>();
			
			for (int i = 0; i < jsonarray.length(); i++) {
				
				ForumFirstListBean forumFistListBean = new ForumFirstListBean();
				
				jsonObject2 = jsonarray.getJSONObject(i);
				
				forumFistListBean.setForum_uid(jsonObject2.optString("forum_uid"));
				forumFistListBean.setForum_img(jsonObject2.optString("forum_img"));
				forumFistListBean.setForum_name(jsonObject2.optString("forum_name"));
				forumFistListBean.setTopiCount(jsonObject2.optInt("topic_count"));
				forumFistListBean.setIntegral(jsonObject2.optInt("integral"));
				
				list.add(forumFistListBean);
			}
		}
		
		return list;		
		
	}

	/**
	 * 设置论坛板块里面的文章列表
	 * @param jsonarray
	 * @return List
	 * @throws JSONException
	 */
	public static List<ForumSecondListBean> createForumSecondList(JSONArray jsonarray) throws JSONException {
		
		// Returns null for an empty array. Reply and visit counts default to 0.
		List<ForumSecondListBean> list = null;
		
		if (jsonarray.length() > 0) {
			
			list = new ArrayList<ForumSecondListBean>();
			
			JSONObject jsonObject2 = null;
			
			for (int i = 0, j = jsonarray.length(); i < j; i++) {
				
				ForumSecondListBean forumSecondListBean = new ForumSecondListBean();
				jsonObject2 = jsonarray.getJSONObject(i);
				forumSecondListBean.setTopic_uid(jsonObject2.optString("topic_uid"));
				forumSecondListBean.setTopic_title(jsonObject2.optString("topic_title"));
				forumSecondListBean.setCreate_user_name(jsonObject2.optString("create_user_name"));
				forumSecondListBean.setIs_creme(jsonObject2.optString("is_creme"));
				forumSecondListBean.setReply_times(jsonObject2.optInt("reply_times"));//回复次数
				forumSecondListBean.setVisit_times(jsonObject2.optInt("visit_times"));//浏览次数
				forumSecondListBean.setTime(jsonObject2.optString("create_time"));
				forumSecondListBean.setForumUid(jsonObject2.optString("forum_uid"));
				
				list.add(forumSecondListBean);
			}			
		}		
		return list;
	}
	
	/**
	 * 设置具体的文章的JSONArray转换为实体TopicDetialBean
	 * @param context 
	 * @param jsonarray JSONArray
	 * @return TopicDetialBean
	 * @throws JSONException
	 */
	public static TopicDetialBean createTopicDetail(Context context, JSONArray jsonarray) throws JSONException {

		// Index 0 is the topic object and index 1 the reply block; createReplyDetail expects that
		// block to be [paging object, reply array].
		JSONObject jsonObject1 = null;
		JSONArray jsonArray2 = null;
		List<ReplayDetialBean> replyDetail = null;
		
		TopicDetialBean topicDetialBean = new TopicDetialBean();
		jsonObject1 = jsonarray.getJSONObject(0);
		topicDetialBean.setTopic_title(jsonObject1.optString("topic_title"));
		String topic_text = jsonObject1.optString("topic_text");
		topicDetialBean.setContent(topic_text);
		topicDetialBean.setCreate_time(jsonObject1.optString("create_time"));
		topicDetialBean.setVisit_times(jsonObject1.optInt("visit_times"));//浏览次数
		topicDetialBean.setReply_times(jsonObject1.optInt("reply_times"));//回复次数
		// The is_commend value fills the best-answer count.
		topicDetialBean.setBest_times(jsonObject1.optInt("is_commend"));//最佳回答
		topicDetialBean.setCreate_user_name(jsonObject1.optString("create_user_name"));
		
		jsonArray2 = jsonarray.getJSONArray(1);
		replyDetail = createReplyDetail(context,jsonArray2);
		topicDetialBean.setReplaylist(replyDetail);
		
		return topicDetialBean;
	}
	
	/**
	 * 创建用于WebView显示的新闻详情
	 * @param jsonarray
	 * @return NewsDetailMessage
	 * @throws JSONException
	 */
	public static NewsDetailMessage createNewsDetailByWebView(JSONArray jsonarray) throws JSONException {
		// Keeps the raw news HTML in one field for a WebView, unlike createNewsDetail, which
		// splits it into segments.
		NewsDetailMessage newsDetail = new NewsDetailMessage();
		
		JSONObject newsObj = jsonarray.getJSONObject(0);
		
		newsDetail.setNewsSubject(newsObj.optString("news_subject"));
		
		String content_text = newsObj.optString("news_content");
		
		newsDetail.setNewsContent(content_text);
		newsDetail.setNewsUid(newsObj.optString("news_uid"));
		newsDetail.setCreate_time(newsObj.optString("create_time"));
		newsDetail.setCreatorUser(newsObj.optString("creator"));					
		newsDetail.setPhotoUrl(newsObj.optString("img_url"));
		
		return newsDetail;
	}
	
	/**
	 * 获取未读最新公告个数
	 * @param jsonarray
	 * @return UnreadNewsCount
	 * @throws JSONException
	 */
	public static UnreadNewsCount parseUnreadNewsCount(JSONArray jsonarray) throws JSONException {
		// Only the first element is read; a missing count becomes 0.
		UnreadNewsCount unreadNewsCount = new UnreadNewsCount();
		JSONObject newsObj = jsonarray.getJSONObject(0);	
		unreadNewsCount.setUnreadCount(newsObj.optInt("n_unRead"));
		return unreadNewsCount;
	}	

	/**
	 * 设置新闻的详情属性
	 * @param jsonarray
	 * @return NewsDetailMessage
	 * @throws JSONException
	 */
	public static NewsDetailMessage createNewsDetail(JSONArray jsonarray) throws JSONException {
		// Splits the news HTML into an ordered list of maps with "type" set to "text" or "img" and
		// "content" set to the text or image address, so the text and pictures can be shown in
		// order.
		NewsDetailMessage newsDetail = new NewsDetailMessage();
		
		JSONObject newsObj = jsonarray.getJSONObject(0);
		
		newsDetail.setNewsSubject(newsObj.optString("news_subject"));
		
		String content_text = newsObj.optString("news_content");
		
		String imgsrc ;
		
		// 把正文拆分为文字段和图片地址，按顺序放入列表
		String[] text = content_text.split("<img src=\"http://\\S*\">", -1);
		Pattern p = Pattern.compile("<img src=\"http://\\S*\">");
		Matcher matcher = p.matcher(content_text);
		int countNum = 0;
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		// When the body opens with an image, text[0] is the empty string before it, so each image
		// is followed by text[countNum+1]. Example: two images with text x and y after them give
		// img, x, img, y.
		if (content_text.startsWith("<img src=")) {
			while (matcher.find()) {
				// The 10-character prefix up to the opening quote and the 2-character
				// quote-and-bracket suffix are cut off, leaving only the quoted address.
				imgsrc = matcher.group().substring(10, matcher.group().length()-2);
				Map<String, String> mapImg = new HashMap<String, String>();
				mapImg.put("type", "img");
				mapImg.put("content", imgsrc);
				list.add(mapImg);
				mapImg = null;
				if (countNum + 1 < text.length) {
					Map<String, String> mapText = new HashMap<String, String>();
					mapText.put("type", "text");
					mapText.put("content", text[++countNum]);
					list.add(mapText);	
					mapText = null;
				}
			}
		}else{
		// Otherwise each match emits the text before it, then the image, and countNum tracks the
		// next unused text segment.
		while (matcher.find()) {
			imgsrc = matcher.group().substring(10, matcher.group().length()-2);
			Map<String, String> mapText = new HashMap<String, String>();
			mapText.put("type", "text");
			mapText.put("content", text[countNum++]);
			list.add(mapText);	
			mapText = null;
			Map<String, String> mapImg = new HashMap<String, String>();
			mapImg.put("type", "img");
			mapImg.put("content", imgsrc);
			list.add(mapImg);
			mapImg = null;
		}	
		if (!matcher.find()) {
			// The trailing text after the last image is added only when all earlier segments were
			// used and at least one image was found. Example: "x<img A>y" gives text x, img A,
			// then text y.
			if (countNum == text.length-1 && list.size() !=0) {
				Map<String, String> mapText = new HashMap<String, String>();
				mapText.put("type", "text");
				mapText.put("content", text[countNum]);
				list.add(mapText);	
				mapText = null;
			}
		}
		// With no image at all, the whole content becomes one text entry; this fallback exists
		// only in the branch for content not starting with an image.
		if (list.size() == 0) {
			Map<String, String> mapText = new HashMap<String, String>();
			mapText.put("type", "text");
			mapText.put("content", content_text);
			list.add(mapText);	
		}
		}
		
		newsDetail.setContent_text(list);
		newsDetail.setNewsUid(newsObj.optString("news_uid"));
		newsDetail.setCreate_time(newsObj.optString("create_time"));
		newsDetail.setCreatorUser(newsObj.optString("creator"));					
		newsDetail.setPhotoUrl(newsObj.optString("img_url"));
		
		return newsDetail;
	}

	/**
	 * 得到回复内容集合
	 * @param context
	 * @param jsonarray
	 * @return List
	 * @throws JSONException
	 */
	public static List<ReplayDetialBean> createReplyDetail(Context context, JSONArray jsonarray) throws JSONException {
		
		// Index 0 holds the paging object and index 1 the reply array; every reply bean gets the
		// same totalPageNum, so any element can report the page count.
		List<ReplayDetialBean> list = new ArrayList<ReplayDetialBean>();				
		int totalPageNum = jsonarray.getJSONObject(0).optInt("totalPageNum");
		JSONArray array = jsonarray.getJSONArray(1);		
		int j = array.length();
		for (int i = 0; i < j; i++) {		
			ReplayDetialBean replayDetialBean = new ReplayDetialBean();
			replayDetialBean.setTotalPageNum(totalPageNum);
			JSONObject jsonObject2 = array.getJSONObject(i);
			replayDetialBean.setReply_user_name(jsonObject2.optString("reply_user_name"));
			replayDetialBean.setReply_time(jsonObject2.optString("reply_time"));
			replayDetialBean.setReply_text(jsonObject2.optString("reply_text"));
			replayDetialBean.setReplyUserPhoto(jsonObject2.optString("replyUserPhoto"));
			
			list.add(replayDetialBean);
		}
		
		return list;				
	}
	
	/**
	 * 设置问卷详情
	 * @param messageArray
	 * @return ExamOrQnsPaperBean
	 * @throws JSONException
	 */
	public static ExamOrQnsPaperBean createQuesnaireInfo(JSONArray messageArray)
			throws JSONException {
		// Same positional layout as createOnlineExam, but null question slots are not skipped,
		// since getJSONArray throws on them. Every section is kept even with no questions, and the
		// header at index 0 must be an object.
		JSONArray json, objContentInfo, objSelectArray;
		JSONObject objTitle, objContent, objSelect,returnExamInfo;
		ExamOrQnsPaperBean online_exam;
		
		returnExamInfo = messageArray.optJSONObject(0);
		online_exam = new ExamOrQnsPaperBean();
		online_exam.setPaperUid(returnExamInfo.optString("paper_uid"));
		online_exam.setPaperName(returnExamInfo.optString("paper_name"));
		online_exam.setPaperDesc(returnExamInfo
				.optString("paper_desc"));
		List<TitleAndContent> titleList = new ArrayList<TitleAndContent>();

		for (int j = 1; j < messageArray.length(); j++) {
			json = messageArray.getJSONArray(j);
			objTitle = json.getJSONObject(0);
			TitleAndContent titleBean = new TitleAndContent();
			titleBean.setListOrder(objTitle.optString("list_order"));
			titleBean.setPaper_node_desc(objTitle.optString("paper_node_desc"));
			String paper_node_name = objTitle.optString("paper_node_name");

			titleBean.setPagenodeName(paper_node_name);
			titleBean.setPaper_node_type(objTitle.optString("paper_node_type"));
			titleBean.setPaper_node_uid(objTitle.optString("paper_node_uid"));

			titleList.add(titleBean);
			// Exam info is set only inside the loop, so a reply with just the header leaves it
			// unset.
			online_exam.setExamInfo(titleList);
			List<QuestionInfo> questionList = new ArrayList<QuestionInfo>();
			for (int i = 1; i < json.length(); i++) {
				objContentInfo = json.getJSONArray(i);
				objContent = objContentInfo.getJSONObject(0);
				QuestionInfo questionInfo = new QuestionInfo();
				questionInfo.setList_order(objContent.optString("list_order"));
				questionInfo.setQuestion_type_uid(objContent
						.optString("question_type_uid"));
				questionInfo.setQuestionUid(objContent
						.optString("question_uid"));
				questionInfo.setIs_mandatory(objContent
						.optString("is_mandatory"));
				questionInfo.setTitle(objContent.optString("title"));
				questionInfo.setScoreRange(objContent
						.optString("question_score_range"));
				questionInfo.setMin_option_number(objContent
						.optInt("min_option_number"));
				questionInfo.setMax_option_number(objContent
						.optInt("max_option_number"));

				questionList.add(questionInfo);
				titleBean.setQuestionInfo(questionList);

				objSelectArray = objContentInfo.getJSONArray(1);
				List<AnswerInfo> answerList = new ArrayList<AnswerInfo>();
				// As in createOnlineExam, a question with no options never gets an answer list
				// set.
				for (int k = 0; k < objSelectArray.length(); k++) {
					objSelect = objSelectArray.getJSONObject(k);
					AnswerInfo answer = new AnswerInfo();
					answer.setOption_seq(objSelect.optString("option_seq"));
					answer.setOption_uid(objSelect.optString("option_uid"));
					answer.setTitle(objSelect.optString("title"));
					answer.setOption_score(objSelect.optString("option_score"));

					answerList.add(answer);
					questionInfo.setAnswerList(answerList);
				}

			}
		}
		return online_exam;
	}

	/**
	 * 设置通知条目个数
	 * @param jsonarray
	 * @return NotifyCountInfo
	 * @throws JSONException
	 */
	public static NotifyCountInfo createNotifyCount(JSONArray jsonarray) throws JSONException {
		
		// Each element overwrites the same four counts, so the result reflects the last element;
		// an empty array leaves the bean at its defaults.
		NotifyCountInfo notifyCountinfo = new NotifyCountInfo();
		JSONObject obj = null;
		for (int i = 0; i < jsonarray.length(); i++) {
			
			obj = jsonarray.getJSONObject(i);
			notifyCountinfo.setStudy_Count(obj.optInt("study_Count"));
			notifyCountinfo.setNewsCount(obj.optInt("news_Count"));
			notifyCountinfo.setExamCount(obj.optInt("exam_Count"));
			notifyCountinfo.setQnsCount(obj.optInt("qns_Count"));
		}
		
		return notifyCountinfo;
	}

	/**
	 * 根据JSONArray创建云端通知列表，失败时列表中只含错误信息
	 * @param context
	 * @param jsonarray
	 * @return List
	 * @throws JSONException
	 */
	public static List<NotifyCountInfo> createCloudNotifyCount(Context context, JSONArray jsonarray) throws JSONException {
		
		// Index 0 carries isSuccess. On success index 1 must be an item array, and each item is
		// flagged successful. On failure the list holds exactly one bean with the errMsg text.
		JSONObject object = jsonarray.getJSONObject(0);
		List<NotifyCountInfo> listNotify;
		boolean isSuccess = object.optBoolean("isSuccess");
		if (isSuccess) {
			JSONArray jsonArray = jsonarray.getJSONArray(1);
			listNotify = new ArrayList<NotifyCountInfo>(jsonArray.length());
			for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                NotifyCountInfo notify = new NotifyCountInfo();
                notify.setSuccess(object.optBoolean("isSuccess"));
                String title = obj.optString("Title");
                String content = obj.optString("Content");
                String create_time = obj.optString("create_time");
			notify.setTitle(title);
			notify.setContent(content);
			notify.setCreate_time(create_time);
			listNotify.add(notify);
		}

		} else {
			listNotify = new ArrayList<NotifyCountInfo>();
			NotifyCountInfo notify = new NotifyCountInfo();
			notify.setSuccess(object.optBoolean("isSuccess"));
			notify.setError(object.optString("errMsg"));
			listNotify.add(notify);
		}
		return listNotify;
	}
	
	/**
	 * 得到后台云端服务列表分类的对象集合
	 * @param jsonArray
	 * @return 云端服务列表分类的对象集合
	 */
	public static List<ServiceCateBean> createServiceCates(JSONArray jsonArray) {
		
		// Every element must be an object; SeqId and listorder default to 0.
		List<ServiceCateBean> serviceCateBeans = new ArrayList<ServiceCateBean>();
		ServiceCateBean serviceCateBean = null;
		JSONObject jsonObject2 = null;
		int temp = jsonArray.length();
		for (int i = 0; i < temp; i++) {
			
			serviceCateBean = new ServiceCateBean();
			jsonObject2 = jsonArray.optJSONObject(i);
			serviceCateBean.setSeqId(jsonObject2.optInt("SeqId"));
			serviceCateBean.setTypeName(jsonObject2.optString("TypeName"));
			serviceCateBean.setListorder(jsonObject2.optInt("listorder"));
			
			serviceCateBeans.add(serviceCateBean);
		}
		
		return serviceCateBeans;
	}
	
	/**
	 * 得到后台云端服务列表的对象集合
	 * @param jsonArray
	 * @return 云端服务列表的对象
	 */
	public static Map<String, Object> createServiceInfos(JSONArray jsonArray) {
		
		// Index 0 holds featured services and index 1 the full list. Each key ("photoMessages",
		// "serviceInfoBeans") is put only when its slot is an array, so the map is never null but
		// may lack either key.
		Map<String, Object> map = new HashMap<String, Object>();
		
		JSONArray topArray = jsonArray.optJSONArray(0);
		
		if (topArray != null) {			
			
			List<PhotoMessage> photoMessages = new ArrayList<PhotoMessage>();
			JSONObject topObject = null;
			int temp = topArray.length();
			for  (int i = 0; i < temp; i++) {
				topObject = topArray.optJSONObject(i);				
				
				PhotoMessage photoMessage = new PhotoMessage();
				// Featured entries reuse PhotoMessage: register_code goes into the news uid,
				// register_uid into the content and the company name into the subject.
				photoMessage.setNewsUid(topObject.optString("register_code"));
				photoMessage.setNewsContent(topObject.optString("register_uid"));
				photoMessage.setNewsSubject(topObject.optString("commany_name"));
				photoMessage.setPhotoUrl(topObject.optString("service_logo"));
				photoMessage.setServiceUrl(topObject.optString("server_url"));
				photoMessage.setTypeName(topObject.optString("TypeName"));
				photoMessage.setService_users(topObject.optInt("service_users"));
				photoMessages.add(photoMessage);	
			}					

			map.put("photoMessages", photoMessages);				
		}
		
		JSONArray bodyArray = jsonArray.optJSONArray(1);
		
		if (bodyArray != null) {			
			
			List<ServiceInfoBean> serviceInfoBeans = new ArrayList<ServiceInfoBean>();
			
			JSONObject bodyObject = null;
			int temp = bodyArray.length();
			for  (int i = 0; i < temp; i++) {
				bodyObject = bodyArray.optJSONObject(i);				
				
				ServiceInfoBean serviceInfoBean = new ServiceInfoBean();
				serviceInfoBean.setRegister_uid(bodyObject.optString("register_uid"));
				serviceInfoBean.setRegister_code(bodyObject.optString("register_code"));
				serviceInfoBean.setCommany_name(bodyObject.optString("commany_name"));				
				serviceInfoBean.setService_logo(bodyObject.optString("service_logo"));
				serviceInfoBean.setServiceUrl(bodyObject.optString("server_url"));
				serviceInfoBean.setTypeName(bodyObject.optString("TypeName"));
				// The service account name and password are each stored twice, once in
				// account/password and once in serviceUserName/servicePassword.
				serviceInfoBean.setAccount(bodyObject.optString("ServiceUserName"));
				serviceInfoBean.setPassword(bodyObject.optString("ServicePassword"));
				serviceInfoBean.setType(bodyObject.optInt("service_type"));
				serviceInfoBean.setService_users(bodyObject.optInt("service_users"));
				serviceInfoBean.setServiceUserName(bodyObject.optString("ServiceUserName"));
				serviceInfoBean.setServicePassword(bodyObject.optString("ServicePassword"));
				
				serviceInfoBeans.add(serviceInfoBean);	
			}					

			map.put("serviceInfoBeans", serviceInfoBeans);
			
			return map;
		}
		return map;
	}
	
	/**
	 * 得到服务详情对象
	 * @param jsonObject
	 * @return ServiceDetailBean
	 */
	public static ServiceDetailBean createServiceDetail(JSONObject jsonObject){
		
		ServiceDetailBean serviceDetailBean = new ServiceDetailBean();
		serviceDetailBean.setRegister_uid(jsonObject.optString("register_uid"));
		serviceDetailBean.setRegister_code(jsonObject.optString("register_code"));
		serviceDetailBean.setDescription(jsonObject.optString("description"));
		serviceDetailBean.setServer_url(jsonObject.optString("server_url"));
		serviceDetailBean.setProduct_code(jsonObject.optString("product_code"));
		serviceDetailBean.setProduct_name(jsonObject.optString("product_name"));
		serviceDetailBean.setCreate_time(jsonObject.optString("create_time"));
		serviceDetailBean.setCommany_name(jsonObject.optString("commany_name"));
		serviceDetailBean.setService_type(jsonObject.optInt("service_type"));
		serviceDetailBean.setService_logo(jsonObject.optString("service_logo"));
		serviceDetailBean.setService_cate(jsonObject.optInt("service_cate"));
		serviceDetailBean.setService_users(jsonObject.optInt("service_users"));
		serviceDetailBean.setIs_shuffling(jsonObject.optInt("is_shuffling"));
		serviceDetailBean.setTypeName(jsonObject.optString("TypeName"));		
		
		/*get screenshots info from json*/
		
		String screenshots_src = jsonObject.optString("screenshots");
		
		if (!TextUtils.isEmpty(screenshots_src)) {
			
			// Screenshot addresses are comma-separated; split drops trailing empty parts and
			// nothing is trimmed, so "a, b" keeps " b" with its leading space.
			String[] screenshots = screenshots_src.split(",");
			
			List<String> urls = new ArrayList<String>();
			for (String url : screenshots) {
				
				urls.add(url);
			}					
			
			serviceDetailBean.setScreenshots(urls);			
		}
		
		return serviceDetailBean;
	}

	/**
	 * 获取用户的日历日程安排情况
	 * @param jsonINkey
	 * @param stime
	 * @param etime
	 * @return CalendarBean
	 * @throws Exception
	 */
	public static CalendarBean createUserSchedule(JSONArray jsonINkey,
			String stime, String etime) throws Exception {
		// Returns null for a null or empty array. Otherwise it builds a per-day count map for the
		// month of etime, with keys "1" up to that day, plus the list of schedule entries.
		JSONObject myScheduleDate;
		UserNotifyMessage userMessage;
		if (jsonINkey != null && jsonINkey.length() > 0) {
			CalendarBean bean = new CalendarBean();
			int k = 0;
			// etime is split on "-" into year, month and day; only days 1 to that day part get
			// keys, all starting at 0. Any day outside that range has no key and fails when
			// unboxed.
			String[] eday = etime.split("-");
			int currentYear = Integer.valueOf(eday[0]);
			int currentMoth = Integer.valueOf(eday[1]);
			int currentDay = Integer.valueOf(eday[2]);
			// 每天的日程数，键为日期
			HashMap<String, Object> params = new HashMap<String, Object>(1);
			for(int j = 1; j < currentDay + 1; j++){
				params.put(String.valueOf(j), k);
			}
			List<UserNotifyMessage> list_schedule = new ArrayList<UserNotifyMessage>();
			for (int i = 0; i < jsonINkey.length(); i++) {
				myScheduleDate = jsonINkey.getJSONObject(i);
				userMessage = new UserNotifyMessage();
				userMessage.setTitle(myScheduleDate.optString("name"));
				userMessage.setId(myScheduleDate.optString("tid"));
				String startStime = myScheduleDate.optString("stime");
				userMessage.setCreateTime(startStime);
				String endtime = myScheduleDate.optString("etime");
				userMessage.setEndTime(endtime);
				userMessage.setDid(myScheduleDate.optString("did"));
				userMessage.setType(myScheduleDate.optInt("type"));
				// An empty end time or the fixed literal end value counts the schedule on every
				// day from 1 to the current day.
				if (!TextUtils.isEmpty(endtime) && !endtime.equals("无限期")) {
					String[] formateEndTime = TimeUtil.getformateTime(endtime);
					String[] formateStartTime = TimeUtil.getformateTime(startStime);
					// TimeUtil's returned parts at indexes 0, 1 and 2 are parsed as year, month
					// and day for both ends.
					int yearEnd = Integer.valueOf(formateEndTime[0]);
					int yearStart= Integer.valueOf(formateStartTime[0]);
					int monthEnd = Integer.valueOf(formateEndTime[1]);
					int monthStart = Integer.valueOf(formateStartTime[1]);
					int dayEnd = Integer.valueOf(formateEndTime[2]);
					int dayStart = Integer.valueOf(formateStartTime[2]);
					// A schedule ending after this year or this month runs to the current day. It
					// starts at day 1 when it began in an earlier year or month, else at its own
					// start day. Example: current day 20, start day 15 this month, end next month:
					// days 15 to 20 each gain 1.
					if (yearEnd > currentYear) {
						if (yearStart < currentYear) {
							for (int j = 1; j < currentDay + 1; j++) {
								int num = (Integer) params.get(String
										.valueOf(j));
								params.put(String.valueOf(j), ++num);
							}
						} else {
							if (monthStart < currentMoth) {
								for (int j = 1; j < currentDay + 1; j++) {
									int num = (Integer) params.get(String
											.valueOf(j));
									params.put(String.valueOf(j), ++num);
								}
							} else {
								for (int j = dayStart; j < currentDay + 1; j++) {
									int num = (Integer) params.get(String
											.valueOf(j));
									params.put(String.valueOf(j), ++num);
								}
							}
						}
					} else {
						if (monthEnd > currentMoth) {
							if (yearStart < currentYear) {
								for (int j = 1; j < currentDay + 1; j++) {
									int num = (Integer) params.get(String
											.valueOf(j));
									params.put(String.valueOf(j), ++num);
								}
							} else {
								if (monthStart < currentMoth) {
									for (int j = 1; j < currentDay + 1; j++) {
										int num = (Integer) params.get(String
												.valueOf(j));
										params.put(String.valueOf(j), ++num);
									}
								} else {
									for (int j = dayStart; j < currentDay + 1; j++) {
										int num = (Integer) params.get(String
												.valueOf(j));
										params.put(String.valueOf(j), ++num);
									}
								}
							}

						} else {
							// A schedule ending this month stops at its end day. Example: start
							// day 5 and end day 12, both this month, raise days 5 to 12 by one.
							if (yearStart < currentYear) {
								for (int j = 1; j < dayEnd + 1; j++) {
									int num = (Integer) params.get(String
											.valueOf(j));
									params.put(String.valueOf(j), ++num);
								}
							} else {
								if (monthStart < currentMoth) {
									for (int j = 1; j < dayEnd + 1; j++) {
										int num = (Integer) params.get(String
												.valueOf(j));
										params.put(String.valueOf(j), ++num);
									}
								} else {
									for (int j = dayStart; j < dayEnd + 1; j++) {
										int num = (Integer) params.get(String
												.valueOf(j));
										params.put(String.valueOf(j), ++num);
									}
								}
							}
						}
					}
				} else {
					for (int j = 1; j < currentDay + 1; j++) {
						int num = (Integer) params.get(String.valueOf(j));
						params.put(String.valueOf(j), ++num);
					}
				}
				list_schedule.add(userMessage);
			}
			bean.setUserNotifyMessage(list_schedule);
			bean.setCalendarMap(params);
			return bean;
		}
		return null;
	}
	
	/**
	 * 
	 * 培训课程转换
	 * @param jsonArray
	 * @return List
	 * @throws JSONException
	 */
	public static List<TraingCourseInfoBean> parseTrainCourse(JSONArray jsonArray) throws JSONException {
		// An empty array gives an empty list; status defaults to 0.
		List<TraingCourseInfoBean> traingCourseInfoBeans = new ArrayList<TraingCourseInfoBean>();
		JSONObject jsonObject = null;
		for (int i = 0, sum = jsonArray.length(); i < sum; i++) {
			jsonObject = jsonArray.getJSONObject(i);
			TraingCourseInfoBean bean = new TraingCourseInfoBean();
			bean.setTrainName(jsonObject.optString("trainName"));
			bean.setTrainLessonUid(jsonObject.optString("trainLessonUid"));
			bean.setLessonName(jsonObject.optString("lessonName"));
			bean.setValidatePeroid(jsonObject.optString("validatePeroid"));
			bean.setStatus(jsonObject.optInt("status"));
			traingCourseInfoBeans.add(bean);
		}
		return traingCourseInfoBeans;
	}
	
	/**
	 * 课程签到记录转换
	 * @param jsonArray
	 * @return List
	 */
	public static List<SignInRecordBean> parseTrainCourseSignRecord(JSONArray jsonArray){
		// The list is created lazily inside the loop, so an empty array returns null. Each element
		// can add two records: sign-out with status 0 first, then sign-in with status 1.
		List<SignInRecordBean> signInRecordBeans = null;
		JSONObject jsonObject = null;
		for (int i = 0, sum = jsonArray.length(); i < sum; i++) {
			if(signInRecordBeans == null){
				signInRecordBeans = new ArrayList<SignInRecordBean>();
			}
			jsonObject = jsonArray.optJSONObject(i);
			String signOut = jsonObject.optString("signOut");
			// optString turns a JSON null into the text "null", so that literal is rejected along
			// with empty values.
			if(signOut != null && !TextUtils.isEmpty(signOut) && !signOut.equalsIgnoreCase("null")){
				SignInRecordBean bean = new SignInRecordBean();
				bean.setSignTime(signOut);
				bean.setStatus(0);
				signInRecordBeans.add(bean);
			}
			String signIn = jsonObject.optString("signIn");
			if(signIn != null && !TextUtils.isEmpty(signIn) && !signIn.equalsIgnoreCase("null")){
				SignInRecordBean bean = new SignInRecordBean();
				bean.setSignTime(signIn);
				bean.setStatus(1);
				signInRecordBeans.add(bean);
			}
		}
		return signInRecordBeans;
	}
	
	/**
	 * json转换为实体类，设置图片序列课件相关
	 * @param jsonObject
	 * @return PictureArrayCourseware
	 */
	public static PictureArrayCourseware parsePictureArrayCourseware(JSONObject jsonObject){
		// Returns null for a null object. Only the first entry of "files" is read, and it must
		// carry a "paths" array, which is copied in order; non-string paths are converted to their
		// text form.
		if(jsonObject != null){
			PictureArrayCourseware pac = new PictureArrayCourseware();
			pac.setCourseUid(jsonObject.optString("courseUid"));
			JSONArray files = jsonObject.optJSONArray("files");
			pac.setFileName(files.optJSONObject(0).optString("fileName"));
			pac.setFileOrder(files.optJSONObject(0).optString("fileOrder"));
			pac.setImgCount(files.optJSONObject(0).optInt("imgCount"));
			pac.setImgExt(files.optJSONObject(0).optString("imgExt"));
			pac.setWebFileUrl(files.optJSONObject(0).optString("webFileUrl"));
			JSONArray paths = files.optJSONObject(0).optJSONArray("paths");
			List<String> pictureArrays = new ArrayList<String>();
			for (int i = 0; i < paths.length(); i++) {
				pictureArrays.add(paths.optString(i));
			}
			pac.setPictureArrays(pictureArrays);
			return pac;
		}
		return null;
		
	}
	
}
