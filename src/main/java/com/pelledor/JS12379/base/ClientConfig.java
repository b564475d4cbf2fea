/*
 * Gathers the client's endpoint addresses as string constants, all built once when the class
 * loads. The two roots are read from the system properties named below, with built-in fallbacks,
 * so those properties must be set before this class is first used. Paths are joined to one of the
 * two roots by plain concatenation. Some endpoints sit under BASE_URL and others under
 * BASE_URL_DOMAIN, so changing one property moves only its own group. Some constants are not URLs
 * at all, and a few share a path.
 */
package com.pelledor.JS12379.base;

/**
 * Only static constants live here, and their values are fixed when the class is initialised.
 */
public class ClientConfig {

	/** 服务器地址由系统属性js12379.server和js12379.domain设置，默认为正式地址 */
	public static final String BASE_PIC_URL = System.getProperty("js12379.server", "http://203.0.113.10:10001") + "/jsApp";
	/**
	 * Adds the trailing slash, so endpoint paths below can be appended without a leading one.
	 */
	public static final String BASE_URL = BASE_PIC_URL + "/";
    /**
     * Paths are appended with no separator, so a value given through this property must end with a
     * slash, as the fallback does.
     */
    public static final String BASE_URL_DOMAIN = System.getProperty("js12379.domain", "http://www.alert-portal.example/");

	/**
	 * 关于
	 */
    public static final String about = BASE_URL_DOMAIN + "app_about";
    
    /**
	 * 使用协议
	 */
    public static final String agreement = BASE_URL_DOMAIN + "hn/app_agreement";

	/**
	 * 全省预警信号实景
	 */
    public static final String warnGis = BASE_URL + "warn/view/warnGis.do";
   
	/**
	 * 预警列表
	 */
    public static final String warnList = BASE_URL + "warn/view/warnlist.do";

	/**
	 * 全省生效、预警数据
	 */
    public static final String totalWarnNum = BASE_URL + "warn/view/total.do";

	/**
	 * 当前县级生效、预警数据
	 */
    public static final String cityWarnNum = BASE_URL + "warn/view/cityTotal.do";
    
	/**
	 * 当前生效、预警信息明细
	 */
    public static final String curWarn = BASE_URL + "warn/view/curWarn.do";

	/**
	 * 历史预警信息
	 */
    public static final String getHistoryWarning = BASE_URL + "warn/view/historyWarn.do";

	/**
	 * 预警详情网页地址
	 */
    public static final String getWarningDetail = BASE_URL_DOMAIN + "warning/show?taskId=";
    
	/**
	 * 实况天气
	 */
    public static final String weather = BASE_URL + "weather/realWeather.do";

	/**
	 * 未来5天天气预报
	 */
    public static final String fivedayweather = BASE_URL + "weather/fiveForecast.do";

	/**
	 * 环保指数
	 */
    public static final String getBaiduWeather = BASE_URL + "cocolon/list.do";
    
	/**
	 * 获取新闻信息列表接口
	 */
    public static final String newsList = BASE_URL + "new/view/list.do";
	
	/**
	 * 个人反馈
	 */
    public static final String setFeedback = BASE_URL + "feedback.do";

	/**
	 * 获取个人反馈信息列表
	 */
    public static final String getFeedback = BASE_URL + "getFeedbackList.do";
   

	/**
	 * MMCore, 获取预置类别
	 */
    public static final String getPopularScience = BASE_URL_DOMAIN + "mmCore/findByCode";

	/**
	 * MMCore, 获取预置类别项下的科普新闻
	 */
    public static final String getPopularScienceDetail = BASE_URL_DOMAIN +"mmCore/findById";


	/**
	 * 单操设备发送推送结果
	 */
    public static final String saveSinglePushResult = BASE_URL
			+ "manager/auth/push/saveSinglePushResult.do";
    
	/**
	 * 用户登录
	 */
    public static final String loginAppUser = BASE_URL + "user/loginAppUser.do";
    
	/**
	 * 其他操作-更换所属行政区域
	 */
    public static final String changeAddress = BASE_URL + "manager/auth/user/operat/changeAddress.do";
   
	/**
	 * 其他操作-新增关注
	 */
    public static final String addAttention = BASE_URL + "manager/auth/user/operat/addAttention.do";
 
	/**
	 * 新增用户， 注册用户
	 */
    public static final String addAppUser = BASE_URL + "user/addAppUser.do";
   
	/**
	 * 检查登录名是否重复
	 */
    public static final String checkLoginName = BASE_URL + "user/checkReName.do";

	/**
	 * 修改用户密码
	 */
    public static final String changePWD = BASE_URL + "user/changePwd.do";

	/**
	 * 发送注册短信
	 */
    public static final String sendSmsRegister = BASE_URL + "sms/sendSmsRegister.do";

	/**
	 * 找回密码
	 */
    public static final String forgetPWD = BASE_URL + "user/findPwd.do";
    
	/**
	 * 获取重要预警信息
	 */
    public static final String getImportMsg = BASE_URL_DOMAIN + "warninfo/getImportMsg";
    
	/**
	 * 获取版本升级信息
	 */
    public static final String getUpdata = BASE_URL + "appVersion/getVersion.do";

	/**
	 * 获取所属行政区域信息
	 */
    public static final String getUserArea = BASE_URL + "area/getArea.do";

	/**
	 * 交互上报信息列表
	 */
    public static final String interactionList = BASE_URL + "Inter/view/getInfoList.do";

	/**
	 * 获取所属行政区域子项
	 */
    public static final String getFileAreaList = BASE_URL + "area/getFileAreaList.do";

	/**
	 * 获取用户分组
	 */
    public static final String getGroup = BASE_URL + "/user/getGroup.do";

	/**
	 * 新增关注区域
	 */
    public static final String getAddarea = BASE_URL + "area/addArea.do";

	/**
	 * 删除关注区域
	 */
    public static final String getDeleteArea = BASE_URL + "area/deleteArea.do";

	/**
	 * 议题上报
	 */
    public static final String getInterPost = BASE_URL + "Inter/view/sendReport.do";

	/**
	 * 更新手机用户最后一次位置
	 */
    public static final String updataUserLocation = BASE_URL + "user/updatePosition.do";
    
	/**
	 * 我要反映
	 */
    public static final String report = BASE_URL + "Inter/view/sendReport.do";

	/**
	 * 应急值班热线
	 */
    public static final String HOT_TEL = "073100000000";
    
}
