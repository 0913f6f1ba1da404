/*
 * Builds each server endpoint URL once, at class initialization, by appending a fixed path to
 * HOST, which comes from the dortavel.host system property or else the built-in default. The
 * default ends in a slash and every path starts without one, so a property value must also end in
 * a slash, e.g. a value ending in :80 yields ":80api/Customer/Login". Setting the property after
 * Host loads changes nothing. The endpoint fields are public and not final, so any caller can
 * reassign one for every reader. Some names share a path, such as UpdateXY and Update_DriverXY.
 */
package com.dortavel.net;

/**
 * api地址
 */
public class Host {

    // 公用API地址
    // 可由系统属性 dortavel.host 指向其他服务器(如本机的替身服务器)
    private static final String HOST = System.getProperty("dortavel.host",
            "http://api.ridehail.example:1014" + "/");

    /** 重试次数 */
    public static final int RETRY = 5;
    /** 更新经纬度 乘客 */
    public static String Update_UpdateXY = HOST + "api/Customer/UpdateXY";
    /** 更新经纬度 司机 */
    public static String UpdateXY = HOST + "api/Driver/UpdateXY";
    /** 注册 */
    public static String Regist = HOST + "api/Customer/Regist";
    /** 登录 */
    public static String Login = HOST + "api/Customer/Login";
    /** 更新设备号 */
    public static String UpdateClientId = HOST + "api/Customer/UpdateClientId";
    /** 下单 */
    public static String SendOrder = HOST + "api/Customer/SendOrder";
    /** 查询列表 */
    public static String ListSearch = HOST + "api/Customer/ListSearch";
    /**查询司机经纬度*/
    public static String GetDriverXY=HOST+"api/Customer/GetDriverXY";
    /** 取消 */
    public static String CancelOrder = HOST + "api/Customer/CancelOrder";
    /**取消订单(司机端)*/
    public static String CancelOrderByDriver=HOST+"api/Driver/CancelOrderByDriver";
    /** 获取公里行驶总费用  */
    public static String GetTotalPriceByDistance = HOST + "api/Customer/GetPriceDistance";
    /** 查询客户资料 */
    public static String GetCustomerById = HOST + "api/Customer/GetCustomerById";
    /** 修改资料 */
    public static String UpdateUserInfo = HOST + "api/Customer/UpdateUserInfo";
    /** 查询订单 */
    public static String ListOrder = HOST + "api/Customer/ListOrder";
    /** 获取司机资料 */
    public static String GetDriverById = HOST + "api/Customer/GetDriverById";
    /** 司机评价 */
    public static String AddEvaluation = HOST + "api/Customer/AddEvaluation";
    /** 上传头像 */
    public static String UploadPhoto = HOST + "api/Customer/UploadPhoto";
    /** 获取司机评价 */
    public static String GetDriverRating = HOST + "api/Customer/GetDriverRating";
    /** 获取最新版本 */
    public static String GetVersion = HOST + "api/Customer/GetVersion";
    /** 获取订单评价 */
    public static String GetEvaluationByOrderId = HOST + "api/Customer/GetEvaluationByOrderId";
    /** 通知服务器收到error */
    public static String LogDeviceError = HOST + "api/Customer/LogDeviceError";
    /** 通知服务器重新下单*/
    public static String ResendOrder=HOST+"api/Customer/ResendOrder";
    /** 获取当日公里行驶费用*/
    public static String CheckedMoney=HOST+"api/Customer/CheckedMoney";
    /** 完成订单支付*/
    public static String FinishOrder=HOST+"api/Customer/FinishOrder";
    /**查询常用地址*/
    public static String GetCommonAddressByCustomerId=HOST+"api/Customer/GetCommonAddressByCustomerId";
    /**添加常用地址*/
    public static String AddCommonAddress=HOST+"api/Customer/AddCommonAddress";
    /** 修改常用地址*/
    public static String UpdateCommonAddress=HOST+"api/Customer/UpdateCommonAddress";
    /**删除常用地址*/
    public static String DeleteCommonAddress=HOST+"api/Customer/DeleteCommonAddress";
    /** 鉴权*/
    public static String RandomValidation=HOST+"api/Customer/RandomValidation";
    /** 查询当前有是否有未支付的超时订单*/
    public static String IsMoneyChecked=HOST+"api/Customer/IsMoneyChecked";
    /** 上传积分*/
    public static String AddCreditRecord=HOST+"api/Driver/AddCreditRecord";
    /** 获取司机当前状态*/
    public static String GetDriverStatue=HOST+"api/Driver/GetDriverStatue";
    /**获取司机信息  */
    public static String GetDriverInfo=HOST+"api/Customer/GetDriverInfo";
    //===============================司机=====================================
    /** 改变司机空闲状态*/
    public static String IsFree=HOST+"api/Driver/DriverIsFree";
    /** 司机端更新经纬度*/
    public static String Update_DriverXY=HOST+"api/Driver/UpdateXY";
    /**查询订单*/
    public static String getRouteList=HOST+"api/Driver/ListOrder";
    /**校验openid*/
    public static String CheckOpenId=HOST+"api/Driver/CheckOpenId";
    /**添加收款账号*/
    public static String AddPayment=HOST+"api/Driver/AddPayment";
    /**转账*/
    public static String WeChatTransfers=HOST+"api/Driver/WeChatTransfers";
    /**查询收款记录*/
    public static String ListIncome=HOST+"api/Driver/ListIncome";
    /** 修改司机资料*/
    public static String UpdateDriverInfo=HOST+"api/Driver/UpdateUserInfo";
    /**拒绝订单*/
    public static String RefuseOrder=HOST+"api/Driver/RefuseOrder";
    /**接单*/
    public static String  AcceptOrder=HOST+"api/Driver/DriverAcceptOrder";
    /** 自动接单(及处理即时和预约)*/
    public static String NewAcceptOrder=HOST+"api/Driver/DriverApplicationOrder";
    /**接到客人*/
    public static String ReceivedCustomer=HOST+"api/Driver/ReceivedCustomer";
    /** 完成订单*/
    public static String CompleteOrder=HOST+"api/Driver/FinishOrder";
    /**查询乘客经纬度*/
    public static String getCustomerXY=HOST+"api/Driver/GetCustomerXY";
    /**司机端更新设备号*/
    public static String UpdateDriverClientId=HOST+"api/Driver/UpdateClientId";

    //==================广播==============================
    //broadcasts
    /**特殊更新广播*/
    public static String UpdateBroadcast=HOST+"api/Customer/UpdateBroadcast";
    /**获取最新广播*/
    public static String GetLastestBroadcast=HOST+"api/Customer/GetLastestBroadcast";
    /**发布广播*/
    public static String SendBroadcast=HOST+"api/Customer/SendBroadcast";
    /**添加喜欢广播人员*/
    public static String BroadcastsReceiveAdd=HOST+"api/Customer/BroadcastsReceiveAdd";
    /**添加广播评论*/
    public static String BroadcastsCommentAdd=HOST+"api/Customer/BroadcastsCommentAdd";
    /**位置附近最新的广播列表*/
    public static String ListBroadcasts=HOST+"api/Customer/ListBroadcasts";
    /**获取广播评论数*/
    public static String GetBroadcastCommentCount=HOST+"api/Customer/GetBroadcastCommentCount";
    /**查询是否已经评论*/
    public static String IsCommentSubmit=HOST+"api/Customer/IsCommentSubmit";
    /**修改交易密码 校验码*/
    public static String SendValidationForPassword=HOST+"api/Customer/SendValidationForPassword";
    /**设置交易密码*/
    public static String SetTransferPassWord=HOST+"api/Customer/SetTransferPassWord";
    /**验证交易密码*/
    public static String CheckTransferPassWord=HOST+"api/Customer/CheckTransferPassWord";
    /**登出 清除设备号*/
    public static String ClearClientID=HOST+"api/Customer/ClearClientID";

    /**查询附近司机坐标*/
    public static String listNearbyDrivers=HOST+"api/Customer/listNearbyDrivers";
    /**申请预约订单 */
    public static String DriverApplicationOrder=HOST+"api/Driver/DriverApplicationOrder";
    /**指定司机 */
    public static String AssignDriver=HOST+"api/Customer/AssignDriver";
    /**上传身份证与驾照*/
    public static String UploadCardPhoto=HOST+"api/FileUpload/UploadCardPhoto";
    /**
     * Like UploadCardPhoto and UploadBroadCastPhoto, this sits under the api/FileUpload prefix
     * instead of the Customer or Driver prefixes that most other endpoints here use.
     */
    public static String UploadCarLisence=HOST+"api/FileUpload/UploadCarLisence";
    /**设备管理*/
    public static String Device=HOST+"api/Device";
    /**wechat收支通知*/
    public static String WeChatNotify=HOST+"api/Customer/WeChatNotify";
    /**上传广播图片*/
    public static String UploadBroadCastPhoto=HOST+"api/FileUpload/UploadBroadCastPhoto";
    /**获取图片*/
    public static String RetrievePic=HOST+"api/File/RetrievePic";
}
