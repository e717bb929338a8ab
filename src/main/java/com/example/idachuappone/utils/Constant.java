/*
 * Holds the app's shared constants in one interface: six KITCHENER- key strings, server endpoint
 * URLs, ledger words, member card tier numbers, server result codes, and the numeric codes for
 * booking, payment and coupon states. Nothing here runs, and every field is implicitly public,
 * static and final. Several endpoint strings end with '/'. These match entries whose comments
 * describe lookups by id or by order, so they serve as prefixes that are completed with a value.
 * The rest are complete URLs.
 */
package com.example.idachuappone.utils;

public interface Constant {
    /**
     * The six KITCHENER- values are plain key strings, not endpoints, so changing one changes
     * every place that reads or writes under that name.
     */
    String TIME = "KITCHENER-TIME";
    String RECIPE = "KITCHENER-RECIPE";
    String PACKAGE = "KITCHENER-PACKAGE";
    String RECIPE_OK = "KITCHENER-RECIPE-OK";
    String RECIPE_SKIP = "KITCHENER-RECIPE-SKIP";
    String COMMENT_ALL = "KITCHENER-COMMENT-ALL";

    /**
     * Document pages are addressed by a numeric id at the end of the path, and AGREEMENT,
     * AGREEMENT_Private and PRiVATE_SUG differ only in that id.
     */
    String AGREEMENT = "http://www.homechef.example/document/view/40"; // 用户协议和法律声明
    String AGREEMENT_Private = "http://www.homechef.example/document/view/59"; // 隐私保护
    //公共API
    String UPLOAD = "https://www.homechef.example/api/common/upload"; // 文件上传
    String PRiVATE_SUG = "http://www.homechef.example/document/view/62";
    //充会员接口
    String MEMBER_RECHARGE = "recharge"; // 充值
    /**
     * These four values are short lowercase words rather than URLs; keep their exact spelling,
     * since any string comparison against them is case-sensitive.
     */
    String MEMBER_EXPEND = "expend"; // 花费
    String MEMBER_PRESENT = "present"; // 赠送
    String MEMBER_REFUND = "refund";// 退款
    /**
     * Card tiers are numbered 1 to 5 in the order listed, with no gap, so a range check of 1 <=
     * tier <= 5 covers every tier defined here.
     */
    int MEMBER1_2 = 1; // 铜牌卡
    int MEMBER2_2 = 2; // 银牌卡
    int MEMBER3_2 = 3; // 金牌卡
    int MEMBER4_2 = 4; // 铂金卡
    int MEMBER5_2 = 5; // 钻石卡
    //会员api
    String MEMBER_LIST = "https://www.homechef.example/api/user/member/list"; // 会员层级表
    //用户api
    String GET_PHONE_CODE = "https://www.homechef.example/api/user/call_code"; // 获取验证码
    String SMS_CODE_LOGIN = "https://www.homechef.example/api/user/check_code";
    String GET_SMS_CODE = "https://www.homechef.example/api/user/send_code";
    String USER_INFO = "https://www.homechef.example/api/user/info"; // 获取用户信息
    String USER_INFO_YU_E = "https://www.homechef.example/api/user/balance/total";// 获取用户余额接口
    String USER_INFO_YU_E_DETAIL = "https://www.homechef.example/api/user/balance/log"; // 余额详情
    String ADD_ADDRESSS = "https://www.homechef.example/api/user/address/add";// 添加地址
    String DELETE_ADDRESSS = "https://www.homechef.example/api/user/address/delete";// 删除地址
    String UPDATE_ADDRESSS = "https://www.homechef.example/api/user/address/edit";// 编辑地址
    String SET_ADDRESSS = "https://www.homechef.example/api/user/address/default";// 设为默认地址
    /**
     * Ends with '/', so the address id is appended directly: SELECT_ADDRESS_ID + "12" gives a path
     * ending in /info/12.
     */
    String SELECT_ADDRESS_ID = "https://www.homechef.example/api/user/address/info/";//根据id的地址信息
    String GETYOUHUIMA = "https://www.homechef.example/api/coupon/get_360coupon"; // 优惠码接口
    String MYYOUHUIMA = "https://www.homechef.example/api/coupon/my"; // 优惠码列表
    /**
     * Also a prefix ending in '/', completed by the order id.
     */
    String MYYOUHUIMAORDERID = "https://www.homechef.example/api/bespeak/coupon/valid/";//根据订单查询优惠码
    String YOUHUIGETQUAN = "https://www.homechef.example/api/coupon/code/exchange"; // 兑换优惠劵
    String YOUHUIALL = "https://www.homechef.example/api/coupon/my/all"; // 全部有效过期优惠券
    String YOUHUINO = "https://www.homechef.example/api/coupon/my/valid"; // 未使用的有效优惠券
    String YOUHUIED = "https://www.homechef.example/api/coupon/my/expired"; // 已过期优惠券
    String YOUHUIYES = "https://www.homechef.example/api/coupon/my/used"; // 以使用有效优惠券
    //app接口
    String PACKAGES = "https://www.homechef.example/api/welcome"; // 获取美食套餐列表
    String SETS = "https://www.homechef.example/api/welcome/sets"; // 首次设置城市获取套餐
    //专题
    String FEATURE = "https://www.homechef.example/api/feature/all";
    /**
     * FEATURE_ID and FEATURE_SHARE_CONTENT both end with '/' and take an id suffix; the share
     * value uses http and a page path rather than the api path.
     */
    String FEATURE_ID = "https://www.homechef.example/api/feature/info/";
    String FEATURE_SHARE_CONTENT = "http://www.homechef.example/feature/view/";
    //厨师
    String COOK_LIST = "https://www.homechef.example/api/kitchener/search"; // 获取厨师列表
    /**
     * COOK_ID and COMMENT end with '/', so a cook id is appended to each.
     */
    String COOK_ID = "https://www.homechef.example/api/kitchener/info/";// 获取厨师详细信息
    String COMMENT = "https://www.homechef.example/api/kitchener/comment/";// 厨师评价列表
    String DISCOUNT = "https://www.homechef.example/api/common/bespeak";// 获取优惠
    // 收藏
    String ADD_COLLECT = "https://www.homechef.example/api/favorite/kitchener/add";// 收藏
    String LIST_COLLECT = "https://www.homechef.example/api/favorite/kitchener/list"; // 收藏列表
    String DELETE_COLLECT = "https://www.homechef.example/api/favorite/kitchener/delete";// 取消收藏
    // 点赞
    String ADD_PRAISE = "https://www.homechef.example/api/digg/kitchener/add";// 点赞
    String DELETE_PRAISE = "https://www.homechef.example/api/digg/kitchener/delete";// 取消点赞
    // 厨师share
    String COOK_SHARE_CONTENT = "http://www.homechef.example/kitchener/view/";
    //厨师筛选关键词
    String COOK_SRARCh_WORD = "https://www.homechef.example/api/kitchener/search_word";
    //活动详情
    String HOTSERVICEINFO = "https://www.homechef.example/api/party/info/"; // 获取活动详情
    String HOTSERVICEINFODETAIL = "https://www.homechef.example/api/party/item/info/"; // 活动子项目详情
    String HOT_SHARE_CONTENT = "http://www.homechef.example/party/info/";
    // 流派
    String BREED_TAGS = "https://www.homechef.example/api/kitchener/tags";

    //私厨流程api 及时预约
    String PROMPTLY = "https://www.homechef.example/api/bespeak/save"; // 点击私厨 生成预约
    String PROMPTLY_PAY = "https://www.homechef.example/api/bespeak/my/waiting_pay";//  待支付订单数
    /**
     * PROMPTLY_DETAIL and PROMPTLY_TIME end with '/' and take the booking id; PROMPTLY_CLEAR and
     * PROMPTLY_OK are complete URLs.
     */
    String PROMPTLY_DETAIL = "https://www.homechef.example/api/bespeak/view/";// 预约详情的接口
    String PROMPTLY_TIME = "https://www.homechef.example/api/bespeak/timeline/";// 订单的时间
    String PROMPTLY_CLEAR = "https://www.homechef.example/api/bespeak/cancel";// 订单取消接口
    String PROMPTLY_OK = "https://www.homechef.example/api/bespeak/finish";// 订单完成接口
    String SHARE_OK_ADD = "https://www.homechef.example/api/bespeak/comment/shared"; // 上传微信或朋友圈接口
    String PROMPTLY_COMMENT = "https://www.homechef.example/api/bespeak/my/waiting_comment"; // 待评价订单
    String SUBMITCOMMENT = "https://www.homechef.example/api/bespeak/comment";// 订单评价的接口
    String SUBMITIDEA = "https://www.homechef.example/api/common/comment"; // 意见反馈的接口
    // 预约
    String PROMPTLY_LIST = "https://www.homechef.example/api/bespeak/my";// 我的所有预约列表
    String PROMPTLY_ALL = "https://www.homechef.example/api/bespeak/my/all";// 我的订单所有预约列表
    //订单退款的时间
    String ORDER_BACK_TIME = "https://www.homechef.example/api/bespeak/refund_log/";
    //设置支付方式接口
    String PAYSETTYPE = "https://www.homechef.example/api/bespeak/pay/set_type";
    //支付会员余额接口
    String PAYMEMBER = "https://www.homechef.example/api/bespeak/pay/balance";
    //支付微信接口
    String PAYWEIXIN = "https://www.homechef.example/api/bespeak/pay/prepay/weixin/";// 微信支付预支付接口
    //支付宝支付接口
    String PAYALIPAY = "https://www.homechef.example/api/bespeak/pay/prepay/alipay/";// 支付宝支付预支付接口
    //支付会员充值接口
    String PAYMEMBERRECHARGE = "https://www.homechef.example/api/user/recharge/";

    /**
     * RESULT_OK is 10000 rather than an HTTP-style 200, so a success test must compare with this
     * constant; 300 and 401 are distinct from it and from each other.
     */
    int RESULT_ERROR = 300; // 服务器请求失败 状态码
    int RESULT_OK = 10000; // 服务器请求成功 状态码
    int RESULT_LOGIN = 401; // 未登陆的状态码
    int SERVICE_API_CODE = 2;

    /**
     * 预约订单状态 | 0=>未支付 1=>已预约 2=>确认中 3=>已完成 4=>已取消 5=>待支付 6=>已下单，支付尾款中
     */
    int BESPEAK_CREATED = 1; // 已预约
    /**
     * Booking state codes run 1 through 6 consecutively, and each constant maps to one value named
     * in the javadoc above.
     */
    int BESPEAK_DOING = 2; // 确认中
    int BESPEAK_FINISHED = 3; // 已完成
    int BESPEAK_CANCELED = 4; // 已取消
    int BESPEAK_WAITING_PAY = 5; // 待支付
    int BESPEAK_WORKING = 6; // 已下单，支付尾款中
    /**
     * 支付状态 | 0=>未付款 1=>已付定金 2=>已付完尾款
     */
    int PAY_STATUS_NOT_PAYED = 0; // 未付款
    int PAY_TYPE_OFFLINE = 1; // 线下付款
    int PAY_TYPE_ONLINE = 2; // 线上付款
    /**
     * 优惠券状态 | 1=>有效 2=>已锁定 3=>已使用 4=>已过期
     */
    int COUPON_STATUS_VALID = 1;  // 有效
    /**
     * Coupon state codes run 1 through 4 and match the javadoc list one to one.
     */
    int COUPON_STATUS_LOCKED = 2; // 已锁定
    int COUPON_STATUS_USED = 3;  //已使用
    int COUPON_STATUS_EXPIRED = 4; // 已过期

}
