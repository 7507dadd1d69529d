package com.galrobex.huobao.huobaoapplication.url;

import okhttp3.MediaType;

public class Url {
    /**
     * Each concatenation below is a compile-time constant expression, so the joined strings are
     * inlined into the classes that use them. A change to the base address takes effect only after
     * those classes are recompiled too.
     */
    public static final String BASE_ADDRESS = "https://app-server.example";
    public static final String GET_HOMEBG = BASE_ADDRESS + "/api/sys/homepage/background/";

    public static final String GET_USERINFO = BASE_ADDRESS + "/api/homepage/";

    public static final String JOIN_CIRCLE = BASE_ADDRESS + "/api/circle/%s/join/";

    /**
     * Takes two slots, filled in order: the first goes into the circle segment and the second goes
     * after quit/.
     */
    public static final String QUIT_CIRCLE = BASE_ADDRESS + "/api/circle/%s/quit/%s";

    public static final String GET_ALL_CIRCLE = BASE_ADDRESS + "/api/circle/all";

    /**
     * Takes four slots: two path segments, then start and limits. Because these are %s slots, the
     * paging values may be passed as strings or as numbers.
     */
    public static final String GET_ARTICLE_LIST = BASE_ADDRESS + "/api/circle/%s/articles/%s?start=%s&limits=%s";

    public static final String GET_ARTICLE_DATA = BASE_ADDRESS + "/api/article/read/%s";
    //article/read/{article_id}

    public static final String REPORT_ARTICLE = BASE_ADDRESS + "/api/article/%s/report/%s";

    /**
     * Points at an .html page on the same host, outside the /api tree.
     */
    public static final String UPDATE_ARTICLE_NET = BASE_ADDRESS + "/article/update_article.html?article_id=%s";
    //update article

    public static final String DISLIKE_ARTICLE = BASE_ADDRESS + "/api/article/%s/not_favor/%s";

    public static final String LIKE_ARTICLE = BASE_ADDRESS + "/api/article/%s/favor/%s";

    public static final String GET_ARTICLE_COMMENTS = BASE_ADDRESS + "/api/article/comment/plain/%s?start=%s&limits=%s";

    /**
     * Unlike its neighbours, this holds only a path with no base address, so a host must be put in
     * front of it before it can be loaded.
     */
    public static final String WRITE_ARTICLE_PAGE = "/article/save_article.html?user_id=%s&t=%s&circle_id=%s";
    //发文章的网页

    public static final String INSERT_IMAGE = BASE_ADDRESS + "/api/article/%s/upload/image/";

    public static final String DELETE_ARTICLE = BASE_ADDRESS + "/api/article/%s/delete/%s";

    public static final String ISSUE_ARTICLE = BASE_ADDRESS + "/api/article/%s/save/%s";

    public static final String UPDATE_ARTICLE = BASE_ADDRESS + "/api/article/%s/update/%s";

    /**
     * Has the same path as GET_USER_ARTICLES but uses %d paging slots, so start and limits must be
     * int or long here, while the next constant also accepts strings.
     */
    public static final String GET_USER_ARTICLE = BASE_ADDRESS + "/api/article/%s/articles?start=%d&limits=%d";

    public static final String GET_USER_ARTICLES = BASE_ADDRESS + "/api/article/%s/articles?start=%s&limits=%s";

    public static final String ADD_ARTICLE_COMMENT = BASE_ADDRESS + "/api/article/comment/add";
    //article/comment/add

    public static final String GET_ARTICLE_BASEINFO = BASE_ADDRESS + "/api/article/query/%s";

    public static final String PUB_ARTICLE = BASE_ADDRESS + "/article/pub_article.html?circle_id=%s";
    //H5发文的url

    public static final String ACTIVITY_DETAIL_RE = BASE_ADDRESS + "/hb/activity/checkActivityDetail?activityId=%s";
    //需要传入活动id，网页
    public static final String ACTIVITY_HISTORY_ADDRESS = BASE_ADDRESS + "/hb/activity/selectActivityHistoryAddress";
    /**
     * These activity endpoints sit under /hb/activity and have no slots, so any parameters they
     * need must be sent outside the path.
     */
    public static final String ACTIVITY_REGISTER = BASE_ADDRESS + "/hb/activity/signActivity";
    public static final String ACTIVITY_MEMBER_LIST = BASE_ADDRESS + "/hb/activity/selectActivityMember";
    public static final String SELECT_ACTIVITY_DETAIL = BASE_ADDRESS + "/hb/activity/selectActivityDetail";
    public static final String ADD_ACTIVITY_FIRST = BASE_ADDRESS + "/hb/activity/addActivityFirst";
    /**
     * Only the activity id is templated, and String.format inserts it into the query exactly as
     * given, without encoding.
     */
    public static final String ADD_ACTIVITY_SECOND = BASE_ADDRESS + "/hb/activity/addActivityFirstPage?activityId=%s";
    public static final String UPDATE_ACTIVITY_FIRST = BASE_ADDRESS + "/hb/activity/updateActivityFirst";
    public static final String UPDATE_ACTIVITY_SECOND = BASE_ADDRESS + "/hb/activity/updateActivityFirstPage?activityId=%s";

    public static final String SELECT_MY_ACTIVITY = BASE_ADDRESS + "/hb/activity/selectMyCenterActivity";

    public static final String ORGANIZING_DATA = BASE_ADDRESS + "/api/user/update/";
    //更新基本资料

    public static final String USER_JOINED_CIRCLE = BASE_ADDRESS + "/api/circle/%s/";


    //圈子成员信息获取
    public static final String GET_CIRCLE_MEMBER_LIST = BASE_ADDRESS + "/api/circle/%s/users?start=%s&limits=%s";
    /**
     * These account endpoints have no slots, so nothing is formatted into them.
     */
    public static final String GET_CODE = BASE_ADDRESS + "/api/user/captcha";
    public static final String REGISTER = BASE_ADDRESS + "/api/user/register";
    public static final String RESET_PASSWORD = BASE_ADDRESS + "/api/user/reset_password";
    public static final String LOGIN = BASE_ADDRESS + "/api/user/login";
    public static final String EXIT = BASE_ADDRESS + "/api/user/logout";
    public static final String PAY_ATTENTION = BASE_ADDRESS + "/api/attention/%s/add/%s";
    public static final String UNFOLLOW = BASE_ADDRESS + "/api/attention/%s/cancel/";
    public static final String GET_SERVICE_HOT_KEY = BASE_ADDRESS + "/api/find/search/popular/keyword";
    public static final String GET_INTERESTED_SERVICE = BASE_ADDRESS + "/api/find/search/interest?start=%s&limits=%s";
    public static final String GET_SERVICE = BASE_ADDRESS + "/api/find/search";
    /**
     * This is the same string as GET_USER_SERVICE, just as GET_MY_DEMAND matches GET_USER_NEED.
     * Each is a separate constant, so editing one does not change its twin.
     */
    public static final String GET_MY_PRODUCT = BASE_ADDRESS + "/api/user/%s/products?start=%d&limits=%d";
    public static final String GET_MY_VALID_PRODUCT = BASE_ADDRESS + "/api/user/%s/products/valid?start=%d&limits=%d";
    public static final String GET_USER_SERVICE = BASE_ADDRESS + "/api/user/%s/products?start=%d&limits=%d";
    /**
     * Unlike most list endpoints, the first paging key here is page rather than start, and
     * GET_USER_COMMENT does the same.
     */
    public static final String GET_SERVICE_COMMENT = BASE_ADDRESS + "/api/products/%s/evaluation?page=%s&limits=%s";
    public static final String GET_MY_DEMAND = BASE_ADDRESS + "/api/user/%s/demands?start=%d&limits=%d";
    /**
     * Has a slash before the query string and is the same string as GET_OTHER_NEED.
     * GET_MY_VALID_PRODUCT has no such slash while GET_OTHER_SERVICE does, so those two strings
     * differ.
     */
    public static final String GET_MY_VALID_DEMAND = BASE_ADDRESS + "/api/user/%s/demands/valid/?start=%d&limits=%d";
    public static final String GET_USER_NEED = BASE_ADDRESS + "/api/user/%s/demands?start=%d&limits=%d";
    public static final String GET_USER_COMMENT = BASE_ADDRESS + "/api/homepage/evaluations/%s?page=%s&limits=%s";
    public static final String GET_CERTIFICATION = BASE_ADDRESS + "/api/user/certification/%s";
    public static final String GET_ATTENTION_STATE = BASE_ADDRESS + "/api/attention/%s/%s";
    public static final String GET_SKILLS = BASE_ADDRESS + "/api/user/skills/%s";
    public static final String GET_DEMAND_INFO = BASE_ADDRESS + "/api/demands/%s";
    /**
     * Both of these list endpoints use %d for start and limits, so they need numeric arguments.
     */
    public static final String ATTENTION_DATA = BASE_ADDRESS + "/api/attention/%s/?start=%d&limits=%d";
    public static final String COLLECTION_DATA = BASE_ADDRESS + "/api/collect/%s/?start=%d&limits=%d";
    public static final String COLLECTION_STATE = BASE_ADDRESS + "/api/collect/%s/%s";
    /**
     * Takes three slots, filled in order: two path segments, then the type query value.
     */
    public static final String COLLECTION_ADD = BASE_ADDRESS + "/api/collect/%s/add/%s?type=%s";
    public static final String COLLECTION_REMOVE = BASE_ADDRESS + "/api/collect/%s/cancel/";
    /**
     * The total is filled through %s, so a Double goes in through its toString: 12.5 gives
     * total=12.5, but 10000000.0 gives total=1.0E7.
     */
    public static final String GET_APPLY_CASH = BASE_ADDRESS + "/api/user/%s/apply/withdraws_cash/?total=%s";
    public static final String POST_DEMOND = BASE_ADDRESS + "/api/user/%s/publish/demand/";
    public static final String POST_PRODUCT = BASE_ADDRESS + "/api/user/%s/publish/product/";
    public static final String UPDATE_PRODUCT = BASE_ADDRESS + "/api/user/%s/update/product/%s";
    public static final String UPDATE_DEMAND = BASE_ADDRESS + "/api/user/%s/update/demand/%s";
    public static final String POST_REFUND_APPLY = BASE_ADDRESS + "/api/orders/%s/apply/refund/";
    public static final String GET_REFUND_APPLY = BASE_ADDRESS + "/api/orders/%s/refund/%s/info";
    public static final String SOLD_OUT_DEMAND = BASE_ADDRESS + "/api/user/%s/invalid/demand/";
    /**
     * The real_name value is user text placed into the query without encoding, so spaces, & or
     * non-ASCII characters must be URL-encoded before formatting. The same applies to
     * UPDATE_CERTIFICATION and ADD_SKILL.
     */
    public static final String AUTHENTICATION = BASE_ADDRESS + "/api/user/certification/%s/add?real_name=%s&type=%s";
    public static final String UPDATE_CERTIFICATION = BASE_ADDRESS + "/api/user/certification/%s/update?real_name=%s";
    public static final String ADD_SKILL = BASE_ADDRESS + "/api/user/skill/%s/add?skill_name=%s";
    public static final String PLACE_ORDER = BASE_ADDRESS + "/api/user/%s/place/product/%s";
    public static final String CANCEL_ORDER = BASE_ADDRESS + "/api/user/%s/cancel/order/%s";
    public static final String POST_FEEDBACK = BASE_ADDRESS + "/api/sys/%s/commit/react";
    public static final String GET_INTERESTED_DEMAND = BASE_ADDRESS + "/api/help/search/interest?start=%s&limits=%s";
    public static final String GET_HELP = BASE_ADDRESS + "/api/help/search";
    public static final String GET_PRODUCT_INFO = BASE_ADDRESS + "/api/products/%s";
    public static final String GET_OTHER_NEED = BASE_ADDRESS + "/api/user/%s/demands/valid/?start=%d&limits=%d";
    public static final String GET_OTHER_SERVICE = BASE_ADDRESS + "/api/user/%s/products/valid/?start=%d&limits=%d";
    public static final String AGREEMENT = BASE_ADDRESS + "/agreement.html";
    public static final String GET_CITYS = BASE_ADDRESS + "/api/city/info";
    public static final String ADVERT = BASE_ADDRESS + "/api/advert/all";
    public static final String GET_TRADEINFO = BASE_ADDRESS + "/api/trade/info";
    public static final String GET_MINE_INFO = BASE_ADDRESS + "/api/user/mine/%s";
    public static final String GET_BOUND_ALIPAY_ACCOUNT_SING = BASE_ADDRESS + "/api/pay/sign/bound/alipay/%s";
    public static final String UNBIND_ALIPA_COUNT = BASE_ADDRESS + "/api/user/%s/unbound/account";
    public static final String GET_WALLET_HISTORY = BASE_ADDRESS + "/api/user/%s/wallet_history?start=%s&limits=%s";
    /**
     * Takes four slots: a path segment, the identifying value, then start and limits as %d. The
     * five order constants that follow use the same slot order.
     */
    public static final String GET_ALL_ORDER = BASE_ADDRESS + "/api/orders/%s?identifying=%s&start=%d&limits=%d";
    public static final String GET_UNPAY_ORDER = BASE_ADDRESS + "/api/orders/%s/need/pay?identifying=%s&start=%d&limits=%d";
    public static final String GET_REFUND_ORDER = BASE_ADDRESS + "/api/orders/%s/refunding?identifying=%s&start=%d&limits=%d";
    public static final String GET_UNSERVICE_ORDER = BASE_ADDRESS + "/api/orders/%s/need/service?identifying=%s&start=%d&limits=%d";
    public static final String GET_UNCONFIRM_ORDER = BASE_ADDRESS + "/api/orders/%s/need/confirm?identifying=%s&start=%d&limits=%d";
    public static final String GET_UNCOMMENT_ORDER = BASE_ADDRESS + "/api/orders/%s/need/eval?identifying=%s&start=%d&limits=%d";
    public static final String SELLER_CANCEL_ORDER = BASE_ADDRESS + "/api/user/%s/reject/%s";
    public static final String SELLER_CONFIRM_ORDER = BASE_ADDRESS + "/api/user/%s/confirm/%s";
    /**
     * Takes four slots: two path segments, then total and estimateFinishTime as query values. A
     * time string containing spaces or + signs must be URL-encoded first.
     */
    public static final String SELLER_UPDATE_ORDER = BASE_ADDRESS + "/api/orders/%s/seller/update/%s?total=%s&estimateFinishTime=%s";
    public static final String COMMENT_ORDER = BASE_ADDRESS + "/api/user/%s/evaluation/%s";
    public static final String BUYER_EXTEND = BASE_ADDRESS + "/api/orders/%s/buyer/extend/%s";
    public static final String BUYER_FINISH = BASE_ADDRESS + "/api/user/%s/finish/%s";
    public static final String BUYER_REFUND = BASE_ADDRESS + "/api/user/%s/refund/order/%s";
    public static final String COMMENT_BUYER = BASE_ADDRESS + "/api/user/%s/seller/evaluation/%s";
    public static final String GET_ALIPAY_COUNT = BASE_ADDRESS + "/api/user/%s/alipay/account";
    public static final String GET_PAY_INFO = BASE_ADDRESS + "/api/pay/sign/alipay/%s";
    public static final String GET_WEIXIN_PAY_INFO = BASE_ADDRESS + "/api/pay/unified/weixin/%s";
    public static final String QUERY_ORDER_PAY_INFO = BASE_ADDRESS + "/api/pay/query/weixin/%s";

    /**
     * OkHttp parses this value once, when the class loads. The utf-8 charset tells OkHttp which
     * encoding to use when a String body is created with this type.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
}
