/*
 * Reads and writes app settings and signed-in user fields as key/value pairs through KitSystem,
 * with a getter and a setter that share one key constant for each field. One instance is created
 * lazily by getInstance and kept. Setting the base URL derives three stored values from one input:
 * the raw image URL, a normalized base URL and a request URL. Login state comes from KitSystem's
 * token, and the agreement check combines a stored flag with the stored sign key.
 */
package com.dorroro;

import com.abs.kit.KitCheck;
import com.abs.kit.KitLog;
import com.abs.kit.KitSystem;
import com.pelsano.activity.utils.RegexValidateUtil;

public class UserInfoManager {

    private static UserInfoManager _instance;

    /**
     * The instance is built on the first call, and every later call returns the same object.
     */
    public static UserInfoManager getInstance() {
        if (_instance == null)
            _instance = new UserInfoManager();
        return _instance;
    }

    public static String ENTE_CODE = "EnteCode";
    public static String SITE_NAME = "SiteName";

    public static String SIGN_ACCOUNT = "system:sign_account";
    public static String SIGN_PASSWORD = "system:sign_password";
    public static String SIGN_USER_ID = "system:sign_user_id";
    public static String SIGN_USER_KEY = "system:sign_user_key";
    public static String SYSTEM_USERNAME = "system:username";
    public static String SYSTEM_REAlNAME = "system:realname";
    public static String SYSTEM_MOBILE = "system:mobile";

    public static String BASE_URL = "system:base_url"; //baseUrl
    public static String IMAGE_URL = "system:image_url"; //图片url
    public static String REQUEST_URL = "system:request_url"; //requestUrl

    public static String IS_FIRST = "guide:first"; //系统是否第一次进入引导页
    public static String SYSTEM_READ_AGREEMENT = "system:read_agreement"; //是否查看过隐私政策

    /**
     * 企业代码
     *
     * @param EnteCode 修改值
     */
    public void enteCode(String EnteCode) {
        KitSystem.putString(ENTE_CODE, EnteCode);
    }

    /**
     * 企业代码
     *
     * @return value
     */
    public String enteCode() {
        return KitSystem.getString(ENTE_CODE);
    }

    /**
     * 站点名称
     *
     * @param SiteName 修改值
     */
    public void siteName(String SiteName) {
        KitSystem.putString(SITE_NAME, SiteName);
    }

    /**
     * 站点名称
     *
     * @return value
     */
    public String siteName() {
        return KitSystem.getString(SITE_NAME);
    }

    /**
     * baseUrl
     *
     * @return value
     */
    public String baseUrl() {
        // Returns an empty string when no base URL has been stored.
        return KitSystem.getString(BASE_URL, "");
    }

    public void baseUrl(String baseUrl) {
        KitLog.e(baseUrl + "====");
        // Empty input leaves all three stored URLs unchanged.
        if (KitCheck.isEmpty((baseUrl)))
            return;
        // The image URL is stored before any scheme or slash is added, so it keeps the text
        // exactly as it was passed.
        imageUrl(baseUrl);
        if (!RegexValidateUtil.hasHttp(baseUrl))
            baseUrl = "http://" + baseUrl;
        if (!baseUrl.endsWith("/"))
            baseUrl = baseUrl + "/";
        KitSystem.putString(BASE_URL, baseUrl);
        // The request URL is built from the normalized base URL, which already ends in a slash.
        requestUrl(baseUrl + "/api/APP2.0.aspx?");
    }


    /**
     * imageUrl
     *
     * @return value
     */
    public String imageUrl() {
        return KitSystem.getString(IMAGE_URL, "");
    }

    /**
     * This is private, so the base URL setter is the only writer.
     */
    private void imageUrl(String imageUrl) {
        KitSystem.putString(IMAGE_URL, imageUrl);
    }

    /**
     * requestUrl
     *
     * @return value
     */
    public String requestUrl() {
        return KitSystem.getString(REQUEST_URL, "");
    }

    private void requestUrl(String requestUrl) {
        KitLog.e(requestUrl + "====");
        KitSystem.putString(REQUEST_URL, requestUrl);
    }

    /**
     * The result is the request URL and the user id joined with no separator.
     */
    public String getSignKey() {
        return UserInfoManager.getInstance().requestUrl() + UserInfoManager.getInstance().userId();
    }

    /**
     * 是否第一次进入引导页
     *
     * @return value
     */
    public boolean isFirst() {
        // Returns false when the flag has never been stored.
        return KitSystem.getBoolean(IS_FIRST, false);
    }

    /**
     * 账号
     *
     * @return value
     */
    public String account() {
        return KitSystem.getString(SIGN_ACCOUNT);
    }

    /**
     * 密码
     *
     * @return value
     */
    public String password() {
        return KitSystem.getString(SIGN_PASSWORD);
    }

    /**
     * 账号信息修改
     *
     * @param account 修改值
     */
    public void account(String account) {
        KitSystem.putString(SIGN_ACCOUNT, account);
    }

    /**
     * 密码信息修改
     *
     * @param password 修改值
     */
    public void password(String password) {
        KitSystem.putString(SIGN_PASSWORD, password);
    }

    /**
     * 用户Id
     *
     * @return value
     */
    public String userId() {
        return KitSystem.getString(SIGN_USER_ID);
    }
    /**
     * 用户Username
     *
     * @return value
     */
    public String userName() {
        return KitSystem.getString(SYSTEM_USERNAME);
    }
    /**
     * 电话
     *
     * @return value
     */
    public String mobile() {
        return KitSystem.getString(SYSTEM_MOBILE);
    }
    /**
     * 用户名信息修改
     *
     * @param userName 修改值
     */
    public void userName(String userName) {
        KitSystem.putString(SYSTEM_USERNAME, userName);
    }
    /**
     * 真实姓名信息修改
     *
     * @param value 修改值
     */
    public void realName(String value) {
        KitSystem.putString(SYSTEM_REAlNAME, value);
    }

    /**
     * 真实姓名
     *
     * @return value
     */
    public String realName() {
        return KitSystem.getString(SYSTEM_REAlNAME);
    }

    /**
     * 电话信息修改
     *
     * @param value 修改值
     */
    public void mobile(String value) {
        KitSystem.putString(SYSTEM_MOBILE, value);
    }

    /**
     * 用户id
     *
     * @param userId 修改值
     */
    public void userId(String userId) {
        KitSystem.putString(SIGN_USER_ID, userId);
    }

    /**
     * 用户key
     *
     * @return value
     */
    public String signKey() {
        return KitSystem.getString(SIGN_USER_KEY);
    }

    /**
     * 用户key信息修改
     *
     * @param key 修改值
     */
    public void signKey(String key) {
        KitSystem.putString(SIGN_USER_KEY, key);
    }

    /**
     * 判断用户是否已经登录
     *
     * @return value
     */
    public boolean isLogin() {
        // Login is decided by KitSystem's token alone, not by the account or sign key stored here.
        return !KitCheck.isEmpty(KitSystem.token());
    }

    /**
     * 未阅读协议且未登录过时返回true
     *
     * @return value
     */
    public boolean readAgreement() {
        // The flag defaults to true, so on a fresh install with no sign key this returns true;
        // after readAgreement(false) it returns false, and once a sign key is stored it also
        // returns false.
        boolean isRead = KitSystem.getBoolean(SYSTEM_READ_AGREEMENT, true);
        if (isRead && RegexValidateUtil.isNull(signKey())) {
            KitLog.d("-----------未登录过，未阅读；" + isRead);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 协议阅读标记修改
     *
     * @param value 修改值
     */
    public void readAgreement(boolean value) {
        KitSystem.putBoolean(SYSTEM_READ_AGREEMENT, value);
    }
}
