/*
 * Groups app-wide constants in nested static classes: share channels and types, Bundle and Intent
 * keys, byte sizes, list-model type tags, broadcast actions and types, and the WebviewAction enum.
 * Other classes refer to them by these names. UserApi, for instance, pairs a NOTIFY_ACTION with a
 * NOTIFY_TYPE when it broadcasts, and ActivityHelper stores extras under BUNDLE_KEY values.
 * Because senders and receivers share these constants, changing a value changes both sides
 * together, except where code uses the literal string instead.
 */
package com.valravia.education.common;

import com.common.lib.common.INotifyAction;
import com.common.lib.common.INotifyType;

/**
 * 一些常量集合
 * 
 */
public class Const
{
    /**
     * 常量集合
     */
    // 分享传递的频道
    public static class SHARE_CHANNEL
    {
        /**
         * The three values are 0, 1 and 2, so code that compares against them must use these ints.
         */
        public static final int NORMAL = 0;// 普通
        public static final int N_IM = 1;// 环信
        public static final int COMMENT = 2;// 评论
    }

    public static class SHARE_TYPE
    {
        public static final int GLOBAL = 0;// 全局
        public static final int WEB = 1;
    }

    /**
     * The values are the literal keys written into Bundles and Intents. REQUEST_TYPE's value is
     * "requst_type", so any code that reads it by literal string must use exactly that text.
     */
    public static class BUNDLE_KEY
    {
        public static final String URL = "url";
        public static final String TITLE = "title";
        public static final String MESSAGE = "message";
        public static final String ID = "id";
        public static final String STATE = "state";
        public static final String CODE = "code";
        public static final String TAG = "tag";
        public static final String FLAG = "flag";
        public static final String LIST = "list";
        public static final String REFRESH = "refresh";
        public static final String CONTENT = "content";
        public static final String NAME = "name";
        public static final String EXIT = "exit";
        public static final String REQUEST_TYPE = "requst_type";
        public static final String POSITION = "position";
        public static final String ITEM = "item";
        public static final String PAGE = "page";
        public static final String LIMIT = "limit";
        public static final String NOTIFICATION = "notification";
        public static final String CREATE = "create";
        public static final String PHONE = "phone";
        public static final String TYPE = "type";
    }

    public static class ByteConstants
    {
        public static final int KB = 1024;
        /**
         * 1024 * 1024 = 1048576 bytes.
         */
        public static final int MB = 1024 * 1024;
    }

    /**
     * 列表数据Model的类型常量
     */
    public static class LIST_DATA_MODEL_TYPE
    {
        // 默认类型
        public static final String DEFAULT = "DEFAULT";

        // 待发布的视频课程类型
        public static final String VIDEO_COURSE_TO_BE_PUBLISHED = "VIDEO_COURSE_TO_BE_PUBLISHED";

        // 待上架的视频课程类型
        public static final String VIDEO_COURSE_BE_SELLING = "VIDEO_COURSE_BE_SELLING";

        // 热卖中的视频课程类型
        public static final String VIDEO_COURSE_STOP_SALE = "VIDEO_COURSE_STOP_SALE";

        // 优惠券list类型
        public static final String COUPON_ITEM = "COUPON_ITEM";

        /**
         * Each tag's value is its own field name, so a tag compares equal to the identifier text.
         */
        public static final String VIDEO_COURSE_ORDER_WAY = "VIDEO_COURSE_ORDER_WAY";

        public static final String VIDEO_COURSE_ORDER_FINISH = "VIDEO_COURSE_ORDER_FINISH";

        public static final String VIDEO_COURSE_ORDER_CANCEL = "VIDEO_COURSE_ORDER_CANCEL";

        public static final String VIDEO_COURSE_ORDER_ALL = "VIDEO_COURSE_ORDER_ALL";

    }

    /**
     * No members of its own. The TYPE_SUCCEED and TYPE_FAILED that UserApi uses must therefore
     * come from the INotifyType interface.
     */
    public static class NOTIFY_TYPE implements INotifyType
    {

    }

    /**
     * Each action's value equals its field name. UserApi sends ACTION_FEEDBACK_SEND,
     * ACTION_GET_SECURITY_CODE_FOR_FORGET_PASSWORD and ACTION_SET_PASSWORD_BY_MOBILE_PHONE_NUMBER
     * through AppContext.getBroadcast().
     */
    public static class NOTIFY_ACTION implements INotifyAction
    {
        /******************************* 登录登出 相关 ***************************************/
        public static final String ACTION_GET_TEACHER_INFO = "ACTION_GET_TEACHER_INFO";
        public static final String ACTION_GET_ME_INFO = "ACTION_GET_ME_INFO";
        // 退出
        public static final String ACTION_EXIT = "ACTION_EXIT";
        // 用户无效了，需要退出重新登录
        public static final String ACTION_LOGOFF = "ACTION_LOGOFF";
        public static final String ACTION_LOGON = "ACTION_LOGON";
        // 注册
        public static final String ACTION_REGISTER = "ACTION_REGISTER";
        public static final String ACTION_UPDATE_ME_INFO = "ACTION_UPDATE_ME_INFO";
        public static final String ACTION_THIRD_LOGIN = "ACTION_THIRD_LOGIN";
        public static final String ACTION_SUBJECT_LIST = "ACTION_SUBJECT_LIST";
        public static final String ACTION_QA_COMMIT = "ACTION_QA_COMMIT";
        public static final String ACTION_DOWN_LOAD_VOICE = "ACTION_DOWN_LOAD_VOICE";
        public static final String ACTION_DOWN_LOAD_IMAGE = "ACTION_DOWN_LOAD_IMAGE";

        public static final String ACTION_NEW_MESSAGE = "ACTION_NEW_MESSAGE";

        public static final String ACTION_FEEDBACK_SEND = "ACTION_FEEDBACK_SEND";

        public static final String ACTION_UPDATE_QUESTION_ITEM = "ACTION_UPDATE_QUESTION_ITEM";

        public static final String ACTION_UNREAD_MESSAGE = "ACTION_UNREAD_MESSAGE";
        public static final String ACTION_REFRESH_UNREAD_MESSAGE_COUNT = "ACTION_REFRESH_UNREAD_MESSAGE_COUNT";

        /******************************* 网络数据 请求相关 取消相关 Start ********************************/

        // 第三方登陆平台返回结果
        public static final String ACTION_THIRD_LOGIN_PLATFORM_RESULT = "ACTION_THIRD_LOGIN_PLATFORM_RESULT";

        public static final String ACTION_GET_COUNTRY_PHONE_NUM_LIST = "ACTION_GET_COUNTRY_PHONE_NUM_LIST";

        /**
         * On failure this broadcast also carries the server's errMsg under BUNDLE_KEY.MESSAGE, and
         * ACTION_SET_PASSWORD_BY_MOBILE_PHONE_NUMBER does the same. ACTION_FEEDBACK_SEND carries
         * no extras.
         */
        public static final String ACTION_GET_SECURITY_CODE_FOR_FORGET_PASSWORD = "ACTION_GET_SECURITY_CODE_FOR_FORGET_PASSWORD";

        public static final String ACTION_SET_PASSWORD_BY_MOBILE_PHONE_NUMBER = "ACTION_SET_PASSWORD_BY_MOBILE_PHONE_NUMBER";

        public static final String ACTION_GET_SECURITY_CODE_FOR_BIND_PHONE_NUMBER = "ACTION_GET_SECURITY_CODE_FOR_BIND_PHONE_NUMBER";

        public static final String ACTION_BIND_PHONE_NUMBER = "ACTION_BIND_PHONE_NUMBER";
        /****************************** 网络数据 请求相关 取消相关 End *************************************/
    }

    /**
     * Each constant's name field holds the same text as its identifier, for example toChat.name is
     * "toChat". A string can therefore be matched against that field or passed to valueOf with the
     * same result.
     */
    public enum WebviewAction
    {
        finish("finish"),// 关闭当前界面
        toTeacherDetail("toTeacherDetail"),// 跳转教师详情
        toClassCourseMoreList("toClassCourseMoreList"),// 跳转可上课程
        toNewWindow("toNewWindow"),// 打开新页面
        getUserInfo("getUserInfo"),// 获取用户信息
        getVersionInfo("getVersionInfo"),// 获取app版本信息
        getAuthToken("getAuthToken"),// 获取用户授权
        setShareInfo("setShareInfo"),// 设置分享信息
        setPageTitle("setPageTitle"),// 设置页面标题
        getCheckLogin("getCheckLogin"),// 是否登录
        toEditHome("toEditHome"),// 编辑主页
        toMeInfo("toMeInfo"),// 我的详情
        toSelectAddress("toSelectAddress"),// 选择地址
        toRegionDistance("toRegionDistance"),// 距离选择
        toResume("toResume"),// 我的履历
        toFeature("toFeature"),// 特色课程
        toCase("toCase"),// 配置案例
        toMyCourseOne("toMyCourseOne"),// 编辑大课
        toCourseTime("toCourseTime"),// 编辑上课时间
        toAuth("toAuth"),// 认证中心
        toBundle("toBundle"),// 学生包
        toVideos("toVideos"),// 资料、视频
        toPhotos("toPhotos"),// 教学照片
        toSpeakToStudent("toSpeakToStudent"),// 跟学生说
        toCourseShow("toCourseShow"),// 大课预览
        toMessage("toMessage"),// 站内信
        toMoney("toMoney"),// 收入
        toOrderOne("toOrderOne"),// 约课订单
        toOrderClass("toOrderClass"),// 班内订单
        toCredit("toCredit"),// 教师服务分
        toSetting("toSetting"),// 设置
        toChangePhone("toChangePhone"),// 更改电话
        toBindEmail("toBindEmail"),// 绑定邮箱
        toPrivateProtected("toPrivateProtected"),// 隐私保护
        toFeedback("toFeedback"),// 反馈类别，没有拿出来
        toInviteTeacher("toInviteTeacher"),// 邀请老师
        toInviteStudent("toInviteStudent"),// 邀请学生
        toAboutUs("toAboutUs"),// 关于我们
        toChat("toChat"),// 聊天行为
        toViewImage("toViewImage"),// 查看图片
        toLog("toLog"),// 打日誌
        toMakePhoneCall("toMakePhoneCall"),// 打電話
        OrderControlLesson("OrderControlLesson"),// 订单管理，行为
        OrderControlComment("OrderControlComment"),
        OrderAppeal("OrderAppeal"),
        OrderControlCancel("OrderControlCancel"),
        OrderChangePrice("OrderChangePrice"),
        toPlayAudio("toPlayAudio"),// 播放语音
        toMap("toMap"),// 地图
        toTeacherRank("toTeacherRank"),// 老师排名
        toDiscover("toDiscover"),// 老师课程发现
        toRecentVistors("toRecentVistors"),// 谁看过我
        toTeacherReserveLessonByPurchase("toTeacherReserveLessonByPurchase"),// 直接购买
        toTeacherCouponManager("toTeacherCouponManager"),// 优惠券
        toTeacherMyOrganization("toTeacherMyOrganization");// 我的机构

        public String name;

        /**
         * As an enum constructor it is implicitly private, and it runs once per constant when the
         * class loads.
         */
        WebviewAction(String name)
        {
            this.name = name;
        }
    }

}
