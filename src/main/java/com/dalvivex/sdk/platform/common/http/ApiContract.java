package com.dalvivex.sdk.platform.common.http;

import com.dalvivex.sdk.platform.common.mvp.BaseMvpModel;
import com.dalvivex.sdk.platform.entity.BindRealNameEntity;
import com.dalvivex.sdk.platform.entity.CreateMMTEntity;
import com.dalvivex.sdk.platform.entity.CreateOrderEntity;
import com.dalvivex.sdk.platform.entity.GrantEntity;
import com.dalvivex.sdk.platform.entity.GuestLoginEntity;
import com.dalvivex.sdk.platform.entity.LoginOrRegistCaptchaResp;
import com.dalvivex.sdk.platform.entity.PayVerifyEntity;
import com.dalvivex.sdk.platform.entity.PhoneLoginEntity;
import com.dalvivex.sdk.platform.entity.PreGrantTicketEntity;
import com.dalvivex.sdk.platform.entity.RiskyCheckEntity;
import com.dalvivex.sdk.platform.entity.ThirdPartyLoginEntity;
import com.dalvivex.sdk.platform.entity.TicketEntity;

import okhttp3.RequestBody;

import rx.Observable;

/**
 * Each nested interface is the model for one account or payment flow. Each extends BaseMvpModel,
 * and results come back through an rx Observable, not as plain return values. Most parameters are
 * plain Strings passed by position, so swapping two arguments still compiles and only fails at the
 * server.
 */
public class ApiContract {

    /**
     * 邮箱密码登录
     */
    public interface AccountLogin extends BaseMvpModel {
        /**
         * 邮箱密码登录
         *
         * @param userName 邮箱账号
         * @param password 密码
         * @param region   地区
         * @param gameKey  gameId
         * @param uid      uid
         * @param risky    验证token透传字符串
         * @return token
         */
        Observable<PhoneLoginEntity> login(String userName, String password,
                                           String region, String gameKey, String uid, String risky);
    }

    /**
     * 手机验证码登录
     */
    public interface BasePhoneLogin extends BaseMvpModel {

        /**
         * 手机号登录
         *
         * @param phone    手机号
         * @param captcha  验证码
         * @param gameKey  gameId
         * @return token
         */
        Observable<PhoneLoginEntity> phoneLogin(String phone, String captcha, String gameKey);

        /**
         * 发送手机号验证码
         *
         * @param phone 手机号
         */
        Observable<LoginOrRegistCaptchaResp> sendCaptcha(final String phone);
    }

    /**
     * 激活账号
     */
    public interface ReactivateAccount extends BaseMvpModel {
        /**
         * 激活账号
         *
         * @param trustedDeviceToken 信任设备的token
         * @return token
         */
        public Observable<PhoneLoginEntity> reactivateAccount(String trustedDeviceToken);
    }

    /**
     * 手机号登录
     */
    public interface PhoneLogin extends BasePhoneLogin {
        /**
         * 游客登录
         *
         * @param params 设备信息
         */
        Observable<GuestLoginEntity> guestLogin(RequestBody params);
    }

    /**
     * 游客登录
     */
    public interface GuestLogin extends BaseMvpModel {
        /**
         * 游客登录
         *
         * @param params 设备信息
         */
        Observable<GuestLoginEntity> guestLogin(RequestBody params);
    }

    /**
     * 账号绑定
     */
    public interface AccountBinding extends BaseMvpModel {
        /**
         * 账号绑定
         *
         * @param params 绑定参数
         */
        Observable<Object> bind(RequestBody params);
    }

    /**
     * 恢复上次登录账号
     */
    public interface AutoLogin extends BaseMvpModel {
        /**
         * A restored session returns the same PhoneLoginEntity as a fresh login, so callers can
         * handle both results the same way.
         */
        Observable<PhoneLoginEntity> verifyToken(String uid, String token);
    }

    /**
     * 邮箱注册
     */
    public interface EmailRegister extends BaseMvpModel {
        /**
         * This also returns PhoneLoginEntity, so a successful registration yields the same result
         * as a login. Six String parameters follow one another, so argument order must match the
         * declaration exactly.
         */
        Observable<PhoneLoginEntity> register(String email, String captcha, String password,
                                              String region, String gameKey, String risky);
    }

    /**
     * 绑定邮箱
     */
    public interface BindEmail extends BaseMvpModel {
        /**
         * 发送邮箱验证码
         *
         * @param email    邮箱账号
         * @param scene    场景
         * @param gameKey  gameId
         * @param region   地区
         * @param risky    验证透传串
         */
        Observable<Object> emailCaptcha(String email, String scene,
                                        String gameKey, String region, String risky);


        /**
         * 绑定邮箱
         *
         * @param email    邮箱账号
         * @param captcha  验证码
         */
        Observable<Object> bindEmail(String token, String email, String captcha);
    }

    /**
     * 验证绑定手机号
     */
    public interface VerifyPhone extends BaseMvpModel {
        /**
         * 手机验证码发送请求
         *
         * @param phone    手机号
         * @param region   地区
         * @param verifyType 验证类型
         * @param gameKey  gameId
         */
        Observable<Object> sendMobileCaptcha(String token, String phone,
                                             String region, String verifyType, String gameKey, String risky,
                                             String areaCode, String extra);

        /**
         * 校验手机验证码
         *
         * @param phone   手机号
         * @param captcha 验证码
         */
        Observable<Object> verifyMobileCaptcha(String token, String phone, String captcha);
    }

    /**
     * 进行风控审核
     */
    public interface RiskyCheck extends BaseMvpModel {
        /**
         * 验证码二次校验
         */
        Observable<RiskyCheckEntity> check(String action_type, String geetest_challenge,
                                           String geetest_validate, String geetest_seccode, String gtResult);
    }

    /**
     * 获取登录态信息
     */
    public interface CreateTicket extends BaseMvpModel {
        /**
         * 获取登录态信息
         *
         * @param token  TokenEntity返回的token
         * @param region 地区
         * @param extra  透传字段
         * @return TicketEntity登录态信息
         */
        Observable<TicketEntity> createTicket(String token, String region, String extra);
    }


    /**
     * 创建mmt
     */
    public interface CreateMMT extends BaseMvpModel {
        /**
         * 创建mmt
         *
         * @param region  地区参数
         */
        Observable<CreateMMTEntity> createMMT(String region);
    }



    /**
     * 验证第三方登录
     */
    public interface ThirdPartyLogin extends BaseMvpModel {
        /**
         * 校验token接口
         *
         * @param checkType 验证的类型
         * @param inputToken   第三方token
         * @return 登录信息
         */
        Observable<ThirdPartyLoginEntity> thirdPartyLogin(String checkType, String inputToken);
    }

    /**
     * The fee in createOrder is an int in the currency's smallest unit (单位分). For example, 6.00 is
     * passed as 600, and one order cannot exceed Integer.MAX_VALUE units. In payVerify, payload
     * and sign are arrays, and this signature does not tie their lengths to each other.
     */
    public interface Pay extends BaseMvpModel{
        /**
         * 创建支付订单
         * @param cpOrderId     cp订单号
         * @param subject       具体名称
         * @param body          商品描述
         * @param product_id    商品id
         * @param region        用户本次交易的地区参数
         * @param fee           单位分
         * @param token         跟用户相关的验证token
         * @param extra         透传字段
         * @param receiptId     订单ID
         * @param roleId        游戏角色ID
         * @param roleName      游戏角色名称
         * @param serverId      区服ID
         */
        Observable<CreateOrderEntity> createOrder(String cpOrderId, String subject, String body, String product_id,
                                                  String region, int fee, String token, String extra, String receiptId,
                                                  String roleId, String roleName, String serverId);

        /**
         * 谷歌支付回调验证
         * @param payload             Google支付需要的相关参数，Google支付Json字符串
         * @param sign                Google支付签名
         * @param token               验证token
         * @param tag                 订单id
         */
        Observable<PayVerifyEntity> payVerify(String[] payload, String[] sign, String token, String tag);
    }

    /**
     * createTicket here takes (token, gameKey), while CreateTicket.createTicket takes (token,
     * region, extra). A class implementing both interfaces gets two overloads rather than a clash,
     * so the argument count decides which one is called.
     */
    public interface RealName extends BaseMvpModel
    {
        /**
         * 创建防沉迷ticket
         *
         * @param gameKey gameId
         */
        Observable<TicketEntity> createTicket(String token, String gameKey);

        /**
         * The name and the ID card number are adjacent String parameters, so passing them in the
         * wrong order is not caught at compile time.
         */
        Observable<BindRealNameEntity> bindIdentityCard(String token, String name, String idCard);
    }

    /**
     * 信任设备提醒
     */
    public interface DeviceRemind extends BaseMvpModel {
        Observable<Object> ackNewerDevices(long startTime, String gameKey, String token);
    }

    /**
     * 信任设备获取ticket
     */
    public interface DeviceGrant extends BaseMvpModel {
        /**
         * useWebTicket and type are Strings, so flags travel as text. Six String parameters in a
         * row mean the argument order must match this declaration exactly.
         */
        Observable<PreGrantTicketEntity> preGrant(String appId, String channel, String gameKey, String token, String type, String useWebTicket);
        Observable<GrantEntity> grant(String appId, String ticket);
    }

}
