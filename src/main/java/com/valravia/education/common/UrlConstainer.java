/*
 * Builds the app's server endpoint URLs from one of three API hosts, chosen by the index that
 * AppConfig.getEnvirnmentType() returns. That index selects the first, second or third entry of
 * the host arrays, so it must be 0, 1 or 2; any other value throws ArrayIndexOutOfBoundsException.
 * All the URL constants are computed once, when the class is first loaded. The environment type
 * must therefore be settled before any URL is read, and later changes do not affect them.
 * GET_COUNTRY_NUM is a fixed address that ignores the environment.
 */
package com.valravia.education.common;

public class UrlConstainer {

	private static final String HOST_M_URL = "http://m.example";
	private static final String HOST_M_BETA_URL = "http://beta-m.example";
	private static final String HOST_M_TEST_URL = "http://dev-m.example";
	private static final String HOST_API_URL = "http://qasapi.example";
	private static final String HOST_BETA_API_URL = "http://beta-qasapi.example";
	private static final String HOST_TEST_API_URL = "http://test-qasapi.example";

	/**
	 * Both arrays are indexed by the same environment value, so the entries must stay in the same
	 * order. Position i of one array pairs with position i of the other.
	 */
	private static final String[] HOST_M_ARRAY = { HOST_M_URL, HOST_M_BETA_URL, HOST_M_TEST_URL };
	private static final String[] HOST_API_ARRAY = { HOST_API_URL, HOST_BETA_API_URL, HOST_TEST_API_URL };

	/**
	 * Looks up the host on every call, so it reflects the current environment type, unlike the
	 * constants below that captured it at class load.
	 */
	public static String getApiHost() {
		return HOST_API_ARRAY[AppConfig.getEnvirnmentType()];
	}

	/**
	 * Uses the same index as getApiHost, so both hosts always come from the same environment.
	 */
	public static String getMHost() {
		return HOST_M_ARRAY[AppConfig.getEnvirnmentType()];
	}

	/**
	 * Static fields initialize in textual order, so the host arrays above must stay declared
	 * before these constants. Otherwise getApiHost would index a null array during class
	 * initialization. Each URL is the API host followed by a fixed path; for example, with index 1
	 * this one is the beta API host plus "/auth/anonymous".
	 */
	public static final String anonymousTokenUrl = getApiHost() + "/auth/anonymous";
	public static final String logonUrl = getApiHost() + "/auth/WendaLogin";
	public static final String profileUrl = getApiHost() + "/teacher_center/profile";
	public static final String countryListUrl = getApiHost() + "/resource/countryMobile";
	public static final String feedbackRequestContentUrl = getApiHost() + "/resource/qq";
	public static final String feedbackRequestSendMessage = getApiHost() + "/message/feedback";
	public static final String sendResetPasswordSMSCodeUrl = getApiHost() + "/auth/sendResetPasswordSMSCode";
	public static final String sendResetPayPwdSMSCodeUrl = getApiHost() + "/auth/sendResetPayPwdSMSCode";
	public static final String getRegisterSMSCodeUrl = getApiHost() + "/user/getRegisterSMSCode";
	public static final String sendBindMobileCodeUrl = getApiHost() + "/user/sendBindMobileCode";
	public static final String checkSmsCodeUrl = getApiHost() + "/auth/checkSMSCode";
	public static final String verifyRegisterSMSCodeUrl = getApiHost() + "/user/verifyRegisterSMSCode";
	public static final String registerUrl = getApiHost() + "/auth/WendaSignup";
	public static final String getStudentInfoUrl = getApiHost() + "/student_center/info";
	public static final String updateStudentInfo = getApiHost() + "/student_center/updateInfo";
	public static final String qaSubjectUrl = getApiHost() + "/wenda/allSubject";
	public static final String uploadFile = getApiHost() + "/storage/uploadImage";
	public static final String uploadAudio = getApiHost() + "/storage/uploadAudio";
	public static final String askQuestion = getApiHost() + "/wenda/askQuestion";
	public static final String questionListUrl = getApiHost() + "/wenda/studentQuestionList";
	public static final String getQuestionDetail = getApiHost() + "/wenda/getQuestionDetail";
	public static final String answerUrl = getApiHost() + "/wenda/answer";
	public static final String pushInfo = getApiHost() + "/user/setPushInfo";
	
	/**获取找回密码的短信接口*/
	public final static String GET_SECURITY_CODE_FOR_FORGET_PASSWORD = getApiHost() + "/auth/sendNormalSMSCode";
	/**通过手机号码设置密码*/
	public final static String SET_PASSWORD_BY_MOBILE_PHONE_NUMBER = getApiHost() + "/user/setPasswordByMobile";
	/**第三方登录*/
	public final static String REQUEST_SNS_LOGIN = getApiHost() + "/wenda/snsLogin";
	/**自动注册手机号*/
	public final static String SIGNUP_FOR_BIND_PHONE_NUMBER = getApiHost() + "/wenda/snsSignUp";
	/**获取绑定时的短信接口*/
	public final static String GET_SECURITY_CODE_FOR_BIND_PHONE_NUMBER = getApiHost() + "/wenda/snsGetCode";
	/**绑定已注册的手机号码*/
	public final static String BIND_PHONE_NUMBER_FOR_THIRD_LOGIN = getApiHost() + "/wenda/snsBinding";
	/**获取老师详情*/
	public static final String TEACHER_INFO_URL = getApiHost() + "/wenda/teacherDetail";
	/**获取国家和手机区号链接*/
	public static final String GET_COUNTRY_NUM = "http://api.app.example/resource/countryMobile";
	
	
}
