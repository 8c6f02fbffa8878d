/*
 * Holds the server base addresses and the relative endpoint paths for the core module's HTTP
 * calls. getUrl joins a path onto the formal base, never the test base, by plain concatenation.
 */
package com.fenvero.runonce.core.http;

public class HttpConstant {
    public static final String BASE_URL_TEST = "https://portal.example/Affairs/test/";

    public static final String BASE_URL_FORMAL = "https://portal.example/Affairs/";

    @Deprecated
    public static final String PATH_ID_CARD_IMAGE_IDENTIFY = "http://203.0.113.10:48088//fms/services/rest/remoteHumanService/findhumansFromUploadPicOfferTo54Department";

    //公安服务器实时采集图片与身份证照片比对接口
    public static final String PATH_PHOTO_CARD_COMPARE_PUBLIC_SECURITY = "enchiridion/checkFace";

    public static final String PATH_PHOTO_CARD_COMPARE_PUBLIC_SECURITY_ENCRYPT = "enchiridion/checkFaceSecret";

    public static final String PATH_PHOTO_CARD_COMPARE_PUBLIC_SECURITY_WITH_DATE = "enchiridion/checkFaceByExpiryDay";

    //比对接口
    public static final String PATH_PHOTO_CARD_COMPARE = "/enchiridion/comparealive";
    //根据包名检测更新版本
    public static final String PATH_SELF_UPDATE = "appclient/api/app/latest/com.fenvero.runonce";

    /**
     * No separator is added, so the path must supply exactly what follows the base's trailing
     * slash; for example, getUrl(PATH_SELF_UPDATE) yields the formal base followed by
     * appclient/api/app/latest/com.fenvero.runonce.
     */
    public static final String getUrl(String path) {
        return BASE_URL_FORMAL + path;
    }

}
