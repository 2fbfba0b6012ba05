/*
 * Declares the Retrofit contract the app uses to reach its backend, covering retailer registration
 * and login, OTP and MPIN flows, wallet and funding, e-load transaction logs, biller payments,
 * inventory, the suki book, announcements, consents, PayMaya wallet onboarding and money-in, and
 * transaction reports. A Retrofit instance implements each abstract method and builds an HTTP
 * request from its verb and path annotations and its parameter annotations. Calling a method only
 * builds a Call; nothing is sent until the caller runs execute or enqueue on it. Several methods
 * share one path and differ only in the parameters they send or the model the reply is decoded
 * into, so one server reply can be read through different types.
 */
package com.smart.one_ka_partner_app.api;

import com.google.gson.JsonObject;
import com.smart.one_ka_partner_app.models.ActivationInquiryPaymayaResponse;
import com.smart.one_ka_partner_app.models.AddressResponse;
import com.smart.one_ka_partner_app.models.AnnouncementMessage;
import com.smart.one_ka_partner_app.models.AnnouncementMessageSelected;
import com.smart.one_ka_partner_app.models.AutoReplenishData;
import com.smart.one_ka_partner_app.models.BSLGetBalanceResponse;
import com.smart.one_ka_partner_app.models.BcRegister;
import com.smart.one_ka_partner_app.models.BcRegisterStatus;
import com.smart.one_ka_partner_app.models.BillersData;
import com.smart.one_ka_partner_app.models.BrandProductResponseID;
import com.smart.one_ka_partner_app.models.BslProductID;
import com.smart.one_ka_partner_app.models.CategorizedBillers;
import com.smart.one_ka_partner_app.models.ConsentsResponse;
import com.smart.one_ka_partner_app.models.ExecuteReloadPaymayaResponse;
import com.smart.one_ka_partner_app.models.ForgotMPINResponse;
import com.smart.one_ka_partner_app.models.FundData;
import com.smart.one_ka_partner_app.models.FundSummary;
import com.smart.one_ka_partner_app.models.GenerateMoneyCodeNew;
import com.smart.one_ka_partner_app.models.GenericDropDownPaymaya;
import com.smart.one_ka_partner_app.models.GenericSuccessMessageResponse;
import com.smart.one_ka_partner_app.models.GenericSuccessNewMessageResponse;
import com.smart.one_ka_partner_app.models.Ids;
import com.smart.one_ka_partner_app.models.ItemBrandandProductResponse;
import com.smart.one_ka_partner_app.models.ItemCatalogResponse;
import com.smart.one_ka_partner_app.models.ItemProductTypeResponse;
import com.smart.one_ka_partner_app.models.KycResponse;
import com.smart.one_ka_partner_app.models.LoadBalance;
import com.smart.one_ka_partner_app.models.LoadStatus;
import com.smart.one_ka_partner_app.models.LocationResponse;
import com.smart.one_ka_partner_app.models.LogInOTPResponse;
import com.smart.one_ka_partner_app.models.LogOutDetails;
import com.smart.one_ka_partner_app.models.LoginPaymayaResponse;
import com.smart.one_ka_partner_app.models.MINheaderURL;
import com.smart.one_ka_partner_app.models.MVPRauthResponse;
import com.smart.one_ka_partner_app.models.MoneyTransactionList;
import com.smart.one_ka_partner_app.models.NBOstatus;
import com.smart.one_ka_partner_app.models.NboListing;
import com.smart.one_ka_partner_app.models.PayBillRegistration;
import com.smart.one_ka_partner_app.models.PaymayaAccessTokenResponse;
import com.smart.one_ka_partner_app.models.PaymayaCheckRegResponse;
import com.smart.one_ka_partner_app.models.PaymayaFunding;
import com.smart.one_ka_partner_app.models.PaymayaFundingItem;
import com.smart.one_ka_partner_app.models.PaymayaOTPResponse;
import com.smart.one_ka_partner_app.models.PaymayaQrResponse;
import com.smart.one_ka_partner_app.models.PaymayaRegistrationDetails;
import com.smart.one_ka_partner_app.models.PaymayaRegistrationReviewResponse;
import com.smart.one_ka_partner_app.models.PaymayaResponse;
import com.smart.one_ka_partner_app.models.PaymayaWallet;
import com.smart.one_ka_partner_app.models.PaymentResponse;
import com.smart.one_ka_partner_app.models.PaymentValidationResponse;
import com.smart.one_ka_partner_app.models.ProcessMoneyCodePaymayaResponse;
import com.smart.one_ka_partner_app.models.PromoCategoriesResponse;
import com.smart.one_ka_partner_app.models.PromosResponse;
import com.smart.one_ka_partner_app.models.ProvidersResponse;
import com.smart.one_ka_partner_app.models.RegistrationResponse;
import com.smart.one_ka_partner_app.models.RegistrationResponsePin;
import com.smart.one_ka_partner_app.models.RetailerTypesResponse;
import com.smart.one_ka_partner_app.models.SalesProfit;
import com.smart.one_ka_partner_app.models.SellGoodsResponseviaMin;
import com.smart.one_ka_partner_app.models.SourceFundsDropDownPaymaya;
import com.smart.one_ka_partner_app.models.SukiListResponse;
import com.smart.one_ka_partner_app.models.SukiTransactionsResponse;
import com.smart.one_ka_partner_app.models.TopUpConsentsResponse;
import com.smart.one_ka_partner_app.models.TopUpListPartnerResponse;
import com.smart.one_ka_partner_app.models.TransactionList;
import com.smart.one_ka_partner_app.models.TransactionResponse;
import com.smart.one_ka_partner_app.models.UpdateSuccessMessageResponse;
import com.smart.one_ka_partner_app.models.UploadLinksResponse;
import com.smart.one_ka_partner_app.models.Wallet;
import com.smart.one_ka_partner_app.models.WalletHistoryTransactionList;
import com.smart.one_ka_partner_app.models.WorkDropDownPaymaya;
import com.smart.one_ka_partner_app.models.accessTokenPaymayaResponse;
import com.smart.one_ka_partner_app.models.checkRegisteredPaymayaResponse;
import com.smart.one_ka_partner_app.models.forgotverifyotp;
import com.smart.one_ka_partner_app.models.paymayaResendOTP;
import com.smart.one_ka_partner_app.models.paymayaValidIDResponse;
import com.smart.one_ka_partner_app.models.paymayaVerifyOTP;
import com.smart.one_ka_partner_app.models.paymayaVideoResponse;
import com.smart.one_ka_partner_app.models.paymayasendresetotp;
import com.smart.one_ka_partner_app.models.sendOtpLoginPaymayaResponse;
import com.smart.one_ka_partner_app.models.typeDataDetails;
import com.smart.one_ka_partner_app.models.verifyOtpLoginPaymayaResponse;

import java.util.HashMap;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Tag;

/**
 * Holds no state or default methods, only request descriptions. Each Call it returns can be
 * executed or enqueued once; to send the same request again, the Call has to be cloned first.
 */
public interface DMSService {

    /**
     * Sends the JSON body unchanged. The reply comes back as an undecoded ResponseBody, so the
     * caller parses it itself and should close it when done, as with every ResponseBody result
     * here.
     */
    @POST("/api/v1/external/otp")
    Call<ResponseBody> regRequestOTP (@Body JsonObject body);

    /**
     * Same verb and path as regRequestOTP, and the two differ only in name. Any difference between
     * the two requests comes solely from the JSON body the caller builds.
     */
    @POST("/api/v1/external/otp")
    Call<ResponseBody> requestEmailOTPreg (@Body JsonObject body);

    /**
     * Begins with the external prefix rather than api/v1. Because the path starts with a slash,
     * Retrofit resolves it from the host root of the base URL and drops any path the base URL
     * carries.
     */
    @PUT("/external/api/v1/otp/use")
    Call<GenericSuccessNewMessageResponse> verifyEmailOTPreg (@Body JsonObject body);

    @PUT("/external/api/v1/otp/is-email-validated")
    Call<GenericSuccessNewMessageResponse> verifyEmailValidationOTP (@Body JsonObject body);

    @POST("/external/api/v1/otp/send")
    Call<ResponseBody> requestOTPForceLogout(@Body JsonObject body);

    @POST("/api/v1/retailers/register")
    Call<RegistrationResponse> register(@Body JsonObject body);

    /**
     * This method and registerToPayBills post to the same path. Retrofit picks the response model
     * from the declared Call type, so one reply is decoded as PaymayaResponse here and as
     * PayBillRegistration in the next method.
     */
    @POST("/api/v1/retailers/register-thirdparty")
    Call<PaymayaResponse> registerToPayBillsPaymaya(@Body JsonObject body);

    @POST("/api/v1/retailers/register-thirdparty")
    Call<PayBillRegistration> registerToPayBills(@Body JsonObject body);

    /**
     * A PUT with no body parameter, so Retrofit sends an empty request body. retailerId is
     * converted to text and percent-encoded before it replaces the placeholder, so it fills a
     * single path segment.
     */
    @PUT("/api/v1/retailers/{retailerId}/deregister")
    Call<ResponseBody> deregister(@Path("retailerId") String retailerId);

    @PUT("/api/v1/external/users/my/pin-status")
    Call<RegistrationResponsePin> updateProfilePIN(@Body JsonObject body);

    /**
     * Has no leading slash, so Retrofit resolves this path against the base URL's own path, while
     * slash-prefixed paths start at the host root. The two forms give the same URL only when the
     * base URL has no path beyond the host.
     */
    @POST("api/v1/external/users/my/validate-mpin")
    Call<GenericSuccessNewMessageResponse> authViaMPIN(@Body JsonObject body);

    /**
     * Sends the same request as regSendOtpCode and decodes into the same model, so the two methods
     * are interchangeable at the HTTP level.
     */
    @POST("/api/v1/external/otp/verify")
    Call<GenericSuccessNewMessageResponse> sendOtpCode(@Body JsonObject body);

    @POST("/api/v1/external/otp/verify")
    Call<GenericSuccessNewMessageResponse> regSendOtpCode(@Body JsonObject body);

    /**
     * A POST with no body parameter, so an empty body is sent. The request carries only the URL
     * and whatever headers the HTTP client adds.
     */
    @POST("/api/v1/external/users/validate-session")
    Call<LogOutDetails> validateSession();

    @PUT("api/v1/external/users/my/profile")
    Call<RegistrationResponse> updateProfile(@Body JsonObject body);

    @GET("/api/v1/retailers/{retailerId}/wallet")
    Call<Wallet> getWallet(@Path("retailerId") String retailerId);

    @POST("/api/v1/retailers/mvp-auth")
    Call<MVPRauthResponse> mvprAUTH();

    @POST("/api/v1/retailers/{retailerId}/files")
    Call<KycResponse> verify(@Path("retailerId") String retailerId, @Body JsonObject body);

    @POST("/api/v1/external/users/change_password")
    Call<UpdateSuccessMessageResponse> changePassword(@Body JsonObject body);

    @POST("api/v1/external/users/change_mpin")
    Call<UpdateSuccessMessageResponse> changeMPIN(@Body JsonObject body);

    @GET("/api/v1/retailers/{retailerId}/consents")
    Call<ConsentsResponse> getAgreedConsents(@Path("retailerId") String retailerId);

    @POST("api/v1/retailers/forgot-password")
    Call<ResponseBody> forgotPW(@Body JsonObject body);

    @POST("api/v1/retailers/forgot-mpin")
    Call<ForgotMPINResponse> forgotMPIN(@Body JsonObject body);

    @PUT("api/v1/retailers/forgot-change-mpin")
    Call<GenericSuccessMessageResponse> changeForgotMPIN(@Body JsonObject body);

    @POST("api/v1/retailers/verify-mpin-otp")
    Call<ResponseBody> sendForgotMPINOtpCode(@Body JsonObject body);

    @POST("/api/v1/retailers/forgot-verify-otp")
    Call<ResponseBody> sendForgotVerifyOtp(@Body JsonObject body);

    @PUT("api/v1/retailers/forgot-password-change")
    Call<ResponseBody> confirmNewPW(@Body JsonObject body);

    @POST("api/v1/external/users/consents")
    Call<ResponseBody> createConsents(@Body JsonObject body);

    /**
     * Shares its path with authLogin. The same POST is decoded into LogInOTPResponse here and into
     * RegistrationResponse there, so the caller chooses the model by choosing which method to
     * call.
     */
    @POST("/api/v2/auth")
    Call<LogInOTPResponse> requestLoginOtp(@Body JsonObject jsonObject);

    @POST("/external/api/v1/otp/send")
    Call<ResponseBody> requestOTP(@Body JsonObject jsonObject);

    @POST("/api/v2/auth")
    Call<RegistrationResponse> authLogin(@Body JsonObject body);

    /**
     * A null query argument drops that parameter entirely. Passing null for group sends only
     * category, which produces the same request as getConsents.
     */
    @GET("/cms/api/v1/consents")
    Call<ConsentsResponse> getRegistrationConsentsByGroup(@Query("category") String category, @Query("group") String group);

    /**
     * provID fills the path segment and municipalitiesName becomes q. For example, provID 12 and
     * name abc request api/v1/provinces/12/municipalities?q=abc, resolved relative to the base
     * URL.
     */
    @GET("api/v1/provinces/{provID}/municipalities")
    Call<LocationResponse> getMuniBy(@Path("provID") String provID, @Query("q") String municipalitiesName);

    @GET("/api/v1/non-paginated/provinces")
    Call<LocationResponse> getProvinceBy(@Query("q") String provName);

    /**
     * Takes the province id and the municipality id as two path segments, in that order, followed
     * by the optional name filter q.
     */
    @GET("api/v1/provinces/{provID}/municipalities/{muniID}/barangays")
    Call<LocationResponse> getBrgyBy(@Path("provID") String provID, @Path("muniID") String muniID, @Query("q") String barangayName);

    @GET("api/v1/retailers/types")
    Call<RetailerTypesResponse> getRetailerType();

    @GET("/cms/api/v1/consents")
    Call<ConsentsResponse> getConsents(@Query("category") String category);

    @POST("/api/v1/external/users/logout")
    Call<LogOutDetails> logout();

    @POST("/api/v1/external/users/logout")
    Call<LogOutDetails> logoutOTP(@Body JsonObject body);

    /**
     * Every transaction-log method below uses GET on this one path and differs only in the query
     * parameters it adds. This method sends none.
     */
    @GET("/api/v1/logs/transactions")
    Call<TransactionList> getELoadTransactions();

    /**
     * is_paid is written with Boolean.toString, so getUnPaidELoad("abc", false) sends
     * ?q=abc&is_paid=false. Passing true gives the same URL as getPaidELoad, because the method
     * name has no effect on the request.
     */
    @GET("/api/v1/logs/transactions")
    Call<TransactionList> getUnPaidELoad(@Query("q") String eLoadNumber,@Query("is_paid") Boolean paidStatus);

    @GET("/api/v1/logs/transactions")
    Call<TransactionList> getPaidELoad(@Query("q") String eLoadNumber,@Query("is_paid") Boolean paidStatus);

    @GET("/api/v1/logs/transactions")
    Call<TransactionList> getELoad(@Query("q") String eLoadNumber);

    /**
     * The date strings go into the query exactly as given, with no format check here. A null bound
     * is left out of the URL.
     */
    @GET("/api/v1/logs/transactions")
    Call<TransactionList> getFilterELoad(@Query("date_from") String dateFrom, @Query("date_to") String dateTo);

    @GET("/api/v1/logs/transactions/{transactionId}")
    Call<TransactionResponse> getELoadTransaction(@Path("transactionId") String transactionId);

    @GET("/api/v1/logs/transactions")
    Call<TransactionList> getSukiUnPaidELoadTransactions(@Query("is_paid") Boolean isPaid);

    @GET("/api/v1/logs/transactions")
    Call<TransactionList> getPaidELoadTransactions(@Query("is_paid") Boolean isPaid);

    @PUT("/api/v1/logs/transactions/{transactionId}")
    Call<ResponseBody> updateSukiTransaction(@Path("transactionId") String orderID, @Body JsonObject body);

    /**
     * Uses the same path as fundCategory but as a POST with a JSON body. The verb alone tells the
     * two requests apart.
     */
    @POST("/api/v1/retailers/funding")
    Call<FundSummary> getFundSummary(@Body JsonObject body);

    @GET("/api/v1/retailers/funding")
    Call<FundData> fundCategory();

    @GET("/api/v1/providers")
    Call<ProvidersResponse> getProviders(@Query("order_by") String orderBy, @Query("sort_by") String sortBy);

    /**
     * page is a String, so the caller formats the page number itself. isActive is sent as true or
     * false, or left out when it is null.
     */
    @GET("/api/v1/providers/{providerId}/categories")
    Call<PromoCategoriesResponse> getPromoCategories(@Path("providerId") String providerId, @Query("page") String page, @Query("is_active") Boolean isActive, @Query("order_by") String order_by);

    @GET("/api/v1/categories/{categoryId}/promos")
    Call<PromosResponse> getPromos(@Path("categoryId") String categoryId, @Query("order_by") String order_by, @Query("sort_by") String sort_by, @Query("page") String page, @Query("is_active") Boolean isActive);

    @GET("/api/v1/contents")
    Call<TopUpListPartnerResponse> getContentCategory(@Query("category") String category, @Query("page") String page, @Query("is_active") Boolean isActive);

    @GET("/api/v1/contents/{consentsId}")
    Call<TopUpConsentsResponse> getTopUpPartnersConsentV1(@Path("consentsId") String consentsId);

    @GET("/api/v1/billers")
    Call<BillersData> getBillers(@Query("category") String category);

    @GET("/api/v1/billers")
    Call<BillersData> searchBillers(@Query("name") String category);

    /**
     * A form-encoded POST: each map entry becomes a key=value field in the body. Retrofit throws
     * when the request is built if the map holds a null key or a null value.
     */
    @POST("/api/v1/billers/inquire")
    @FormUrlEncoded
    Call<PaymentValidationResponse> validatePaymentForm(@FieldMap HashMap<String, String> body);

    /**
     * Uses the same encoding as validatePaymentForm. The parameter is typed as HashMap, so callers
     * must pass that concrete class rather than any other Map.
     */
    @POST("/api/v1/billers/process")
    @FormUrlEncoded
    Call<PaymentResponse> payBiller(@FieldMap HashMap<String, String> body);

    /**
     * Uses the same path as getPaymayaPartner but without the code query, and decodes the reply
     * into PaymayaFunding instead of PaymayaFundingItem.
     */
    @GET("/api/v1/retailers/{retailerId}/add-money")
    Call<PaymayaFunding> getPaymayaPartners(@Path("retailerId") String retailerId);

    @GET("/api/v1/billers/registration-status")
    Call<BcRegisterStatus> bcRegistrationStatus(@Query("mobile") String mobile);

    @GET("api/v1/billers/categories")
    Call<CategorizedBillers> getCategorizedBillers();

    @POST("/api/v1/billers/register")
    Call<BcRegister> paybillsenrollment(@Body JsonObject requestBody);

    /**
     * A POST with no body, so the server receives only the URL and headers.
     */
    @POST("/api/v1/billers/optout")
    Call<ResponseBody> bcDeRegister();

    /**
     * The three stock-items GET methods share one path and each sends a single query parameter:
     * imei, min or page. The first two decode into SellGoodsResponseviaMin.
     */
    @GET("/retailer/api/v1/stock-items")
    Call<SellGoodsResponseviaMin> getSellGoods(@Query("imei") String imei);

    @GET("/retailer/api/v1/stock-items")
    Call<SellGoodsResponseviaMin> getSellGoodsviaMin(@Query("min") String min);

    @GET("/retailer/api/v1/stock-items")
    Call<ItemCatalogResponse> getListInventory(@Query("page") String page);

    @POST("/retailer/api/v1/stock-items")
    Call<ResponseBody> postInventory(@Body JsonObject body);

    @PUT("/retailer/api/v1/stock-items/{id}")
    Call<ResponseBody> updateInventory(@Path("id") String Inventory_id, @Body JsonObject body);

    @DELETE("/retailer/api/v1/items/{id}")
    Call<ResponseBody> deleteInventoryById(@Path("id") String Inventory_id);

    @GET("/retailer/api/v1/brands")
    Call<ItemBrandandProductResponse> getInventoryBrands();

    @GET("/retailer/api/v1/brands/{id}")
    Call<BrandProductResponseID> getBrandById(@Path("id") String brandID);

    @GET("/retailer/api/v1/products/{id}")
    Call<BrandProductResponseID> getProductById(@Path("id") String productID);

    @GET("/retailer/api/v1/product-types")
    Call<ItemProductTypeResponse> getInventoryProductTypes();

    @GET("/retailer/api/v1/products")
    Call<ItemBrandandProductResponse> getInventoryProducts(@Query("page") String page, @Query("type") String typeID);

    @GET("/api/v1/suki-book-lists")
    Call<SukiListResponse> getSukiList(@Query("page") String page);

    @POST("/api/v1/suki-book-lists")
    Call<ResponseBody> addSuki(@Body JsonObject body);

    /**
     * A suki entry is keyed in the path by the mobile string passed in. updateSuki, removeSuki and
     * getSukiListTransactions all fill that same segment.
     */
    @PUT("/api/v1/suki-book-lists/{targetMobile}")
    Call<ResponseBody> updateSuki(@Path("targetMobile") String target_mobile, @Body JsonObject body);

    @DELETE("/api/v1/suki-book-lists/{targetMobile}")
    Call<ResponseBody> removeSuki(@Path("targetMobile") String target_mobile);

    /**
     * Takes four optional filters. Each null argument is dropped from the query, so passing null
     * for the other three sends only page.
     */
    @GET("/api/v1/suki-book-lists/{targetMobile}/transactions")
    Call<SukiTransactionsResponse> getSukiListTransactions(@Path("targetMobile") String target_mobile, @Query("page") String page,
                                                           @Query("date_from") String date_from, @Query("date_to") String date_to,
                                                           @Query("payment_status") String payment_status);

    @GET("api/v1/wallet-replenish?payment_provider=paymaya")
    Call<AutoReplenishData> getAutoReplenish();

    /**
     * Creates the setting at the collection path. updateAutoReplenish sends a PUT to the same path
     * with the id added as an extra segment.
     */
    @POST("/api/v1/wallet-replenish")
    Call<AutoReplenishData> postAutoReplenish(@Body JsonObject body);

    @PUT("/api/v1/wallet-replenish/{id}")
    Call<AutoReplenishData> updateAutoReplenish(@Path("id") String id, @Body JsonObject body);

    /**
     * All four sales-profit methods use GET on one path. The today variants send no parameters,
     * while getSalesProfit and getPayBillsProfit add filter_by and date, so those two produce
     * identical URLs for identical arguments.
     */
    @GET("/api/v1/logs/transactions/sales-profit")
    Call<SalesProfit> getSalesProfit(@Query("filter_by") String filter_by, @Query("date") String date);

    @GET("/api/v1/logs/transactions/sales-profit")
    Call<SalesProfit> getTodaySalesProfit();

    @GET("/api/v1/logs/transactions/sales-profit")
    Call<SalesProfit> getPayBillsProfit(@Query("filter_by") String filter_by, @Query("date") String date);

    @GET("/api/v1/logs/transactions/sales-profit")
    Call<SalesProfit> getTodayPayBillsProfit();

    @GET("/cms/api/v1/contents")
    Call<ConsentsResponse> getCmsCategory(@Query("category") String category);

    /**
     * user-id is an allowed Retrofit placeholder name despite the hyphen. getListAnnouncement
     * below sends exactly the same request.
     */
    @GET("/external/api/v1/announcement/{user-id}/message")
    Call<ConsentsResponse> getAnnouncementToSelectedUser(@Path("user-id") String userID, @Query("category") String category, @Query("is_active") Boolean isActive);

    @GET("/external/api/v1/announcement/{user-id}/message")
    Call<ConsentsResponse> getListAnnouncement(@Path("user-id") String user_id, @Query("category") String category, @Query("is_active") Boolean is_active);

    @GET("/external/api/v1/announcement/{message-id}")
    Call<TopUpConsentsResponse> getSelectedAnnouncementMessage(@Path("message-id") String message_id);

    /**
     * Both messages methods hit one path. This one sends only category, while getListAllMessage
     * also adds page.
     */
    @GET("/external/api/v1/users/my/messages")
    Call<AnnouncementMessage> getNotificationCountDashboard(@Query("category") String category);

    @GET("/external/api/v1/users/my/messages")
    Call<AnnouncementMessage> getListAllMessage(@Query("category") String category, @Query("page") String page);

    @GET("/external/api/v1/users/my/messages/{message-id}")
    Call<AnnouncementMessageSelected> getSelectedNotificationMessage(@Path("message-id") String message_id);

    /**
     * The placeholder is id while the parameter is message_id, and the value still fills that id
     * segment.
     */
    @DELETE("/external/api/v1/users/my/messages/{id}")
    Call<ResponseBody> removeNotification(@Path("id") String message_id);

    /**
     * getAllDataPrivacyConsents sends the same request as getDataPrivacyConsents called with a
     * null group.
     */
    @GET("/api/v1/external/users/consents")
    Call<ConsentsResponse> getAllDataPrivacyConsents(@Query("order_by") String orderer);

    @GET("/api/v1/external/users/consents")
    Call<ConsentsResponse> getDataPrivacyConsents(@Query("order_by") String orderer, @Query("group") String group);

    @GET("/cms/api/v1/consents/{consentsId}")
    Call<TopUpConsentsResponse> getSelectedConsent(@Path("consentsId") String consentsId);

    @GET("/cms/api/v1/consents")
    Call<ConsentsResponse> getConsentsByGroup(@Query("category") String category, @Query("group") String group);

    @GET("/retailer/api/v1/min-header-url")
    Call<MINheaderURL> getMinHeaderURL();

    @POST("/mobile/api/v1/paymaya/login")
    Call<LoginPaymayaResponse> authPaymaya(@Body JsonObject body);

    @POST("/mobile/api/v1/paymaya/send-otp")
    Call<sendOtpLoginPaymayaResponse> sentOtpPaymaya(@Body JsonObject paymayaotp);

    @POST("/mobile/api/v1/paymaya/verify-otp")
    Call<verifyOtpLoginPaymayaResponse> verifyOtpPaymaya(@Body JsonObject paymayaotpverification);

    @GET("/mobile/api/v1/paymaya/access-token")
    Call<PaymayaAccessTokenResponse> getAccessToken(@Tag JsonObject body);

    /**
     * The reply is a top-level JSON array, so the declared type is a List rather than a wrapper
     * model.
     */
    @GET("/mobile/api/v1/paymaya/country")
    Call<List<GenericDropDownPaymaya>> getCountry();

    @GET("/mobile/api/v1/paymaya/identification-types")
    Call<typeDataDetails> getpaymayaID();

    /**
     * Posts to the same send-otp path as sentOtpPaymaya. Only the response model differs.
     */
    @POST("/mobile/api/v1/paymaya/send-otp")
    Call<PaymayaOTPResponse> setOTP(@Body JsonObject paymayaotp);

    @POST("/mobile/api/v1/paymaya/verify-otp")
    Call<paymayaVerifyOTP> setverifyOTP(@Body JsonObject paymayaotpverification);

    /**
     * Uses the same path as verifyPaymayaRegistration but adds verification_id, which that method
     * omits. The trailing slash is part of the literal path.
     */
    @GET("/mobile/api/v1/paymaya/verify-registration/")
    Call<PaymayaCheckRegResponse> checkRegStatusPaymaya(@Query("verification_id") String verificationID);

    /**
     * The access-token path is declared three times, here and in getAccessToken and
     * paymayaAccessToken, and each decodes into a different model. This method and
     * paymayaAccessToken add nothing to the request.
     */
    @GET("/mobile/api/v1/paymaya/access-token")
    Call<checkRegisteredPaymayaResponse> checkPayMayaRegisteredStatus();

    /**
     * The third method on verify-otp, alongside verifyOtpPaymaya and setverifyOTP. The JSON body
     * is its only input, and forgotverifyotp is the model used to read the reply.
     */
    @POST("/mobile/api/v1/paymaya/verify-otp")
    Call<forgotverifyotp> forgotVerifyOtp(@Body JsonObject forgotverifyotpbody);

    @POST("/mobile/api/v1/paymaya/resend-otp")
    Call<paymayaResendOTP> resendOTP(@Body JsonObject paymayaresendotp);

    @POST("/mobile/api/v1/paymaya/send-reset-otp")
    Call<paymayasendresetotp> sendresetotp();

    @POST("/mobile/api/v1/paymaya/reset-password")
    Call<ResponseBody> resetpassword(@Body JsonObject paymayaResetPassword);

    /**
     * Uses the v2 mobile path. The body is sent unchanged and the reply is decoded into
     * LoadBalance.
     */
    @POST("/mobile/api/v2/inquire-balance")
    Call<LoadBalance> balanceInquiry(@Body JsonObject bslBodyInquiry);

    @POST("/mobile/api/v2/send-load")
    Call<LoadStatus> sendLoad(@Body JsonObject bslBodyInquiry);

    @POST("/mobile/api/v2/validate-sim")
    Call<ResponseBody> validateMIN(@Body JsonObject validateMINdetails);

    @POST("/mobile/api/v1/paymaya/send-wallet")
    Call<ResponseBody> sendLoadPaymaya(@Body JsonObject paymayaBodyToSend);

    /**
     * As with getCountry, the reply is a top-level JSON array.
     */
    @GET("/mobile/api/v1/paymaya/get-paymaya-products")
    Call<List<BslProductID>> bslProductID();

    @POST("/mobile/api/v1/paymaya/wallet-balance")
    Call<BSLGetBalanceResponse> getPaymayaWalletBalance(@Body JsonObject paymayaWBalance);

    @GET("/api/v1/retailers/{retailerId}/check-paymaya-balance")
    Call<PaymayaWallet> getPaymayaWallet(@Path("retailerId") String retailerId);

    /**
     * code is appended as a query parameter. Passing null sends the same URL as
     * getPaymayaPartners, yet here the reply is read as PaymayaFundingItem.
     */
    @GET("/api/v1/retailers/{retailerId}/add-money")
    Call<PaymayaFundingItem> getPaymayaPartner(@Path("retailerId") String retailerId, @Query("code") String code);

    @GET("/mobile/api/v1/paymaya/source-fund")
    Call<List<SourceFundsDropDownPaymaya>> getSourceFund();

    @POST("/mobile/api/v1/paymaya/generate-money-in-code")
    Call<GenerateMoneyCodeNew> generateMoneyInCode(@Body JsonObject codeRequest);

    @POST("/mobile/api/v1/paymaya/process-money-in-code")
    Call<ProcessMoneyCodePaymayaResponse> processMoneyCode(@Body JsonObject processCodePaymayaRequest);

    @PUT("/mobile/api/v1/paymaya/execute-reload/{reload_id}")
    Call<ExecuteReloadPaymayaResponse> executeReloadPaymaya(@Path("reload_id") String reload_id, @Body JsonObject executeReqPaymaya);

    @POST("/mobile/api/v1/paymaya/qr")
    Call<PaymayaQrResponse> getQR(@Body JsonObject QRRequest);

    @POST("/mobile/api/v1/paymaya/consent")
    Call<ResponseBody> setConsent();

    /**
     * A multipart upload with three parts. Each file part carries its own part name and headers
     * inside its MultipartBody.Part, while verification_id is sent as a named part whose content
     * is the given RequestBody.
     */
    @Multipart
    @POST("/mobile/api/v1/paymaya/upload-image")
    Call<paymayaValidIDResponse> setImageID(
                                         @Part MultipartBody.Part file1,
                                         @Part MultipartBody.Part file2,
                                         @Part("verification_id") RequestBody verification_id);

    /**
     * Has the same shape with a single file part; verificationIDBOdy becomes the verification_id
     * part.
     */
    @Multipart
    @POST("/mobile/api/v1/paymaya/upload-video")
    Call<paymayaVideoResponse> setVideoSelfie(
                                         @Part MultipartBody.Part selfievidFile,
                                         @Part("verification_id") RequestBody verificationIDBOdy);

    @GET("/mobile/api/v1/paymaya/verify-registration/")
    Call<PaymayaCheckRegResponse> verifyPaymayaRegistration();

    @POST("/mobile/api/v1/paymaya/check-register")
    Call<PaymayaRegistrationDetails> setRegister(@Body JsonObject registerbody);

    @POST("/mobile/api/v1/paymaya/register")
    Call<PaymayaRegistrationReviewResponse> setRegeisterReviewDetails(@Body JsonObject reviewdetailsbody);

    @GET("/mobile/api/v1/paymaya/access-token")
    Call<accessTokenPaymayaResponse> paymayaAccessToken();

    @POST("/mobile/api/v1/paymaya/add-consumer")
    Call<ResponseBody> addConsumers(@Body JsonObject addConsumerRequest);

    @POST("/mobile/api/v1/paymaya/upload-link")
    Call<UploadLinksResponse> getUploadLinks(@Body JsonObject requestBody);

    @GET("/mobile/api/v1/paymaya/activation-inquiry")
    Call<ActivationInquiryPaymayaResponse> activationInquiryPaymaya();

    @DELETE("/mobile/api/v1/paymaya/registration-declined")
    Call<ResponseBody> removePayMayaDeclinedStatus();

    @GET("/mobile/api/v1/paymaya/work-nature")
    Call<List<WorkDropDownPaymaya>> getWork();

    @GET("/api/v1/retailers/kyc-ids")
    Call<Ids> getRequiredId();

    @GET("/retailer/api/v1/retailers/{retailerId}/addresses")
    Call<AddressResponse> getAddress(@Path("retailerId") String retailerID);

    @POST("/retailer/api/v1/retailers/{retailerId}/addresses")
    Call<AddressResponse> saveAddress(@Path("retailerId") String retailerID, @Body JsonObject addAddress);

    /**
     * Needs both the retailer id and the address id. saveAddress posts to the collection path,
     * while this PUT targets the individual address path.
     */
    @PUT("/retailer/api/v1/retailers/{retailerId}/addresses/{addressId}")
    Call<AddressResponse> updateAddress(@Path("retailerId") String retailerID, @Path("addressId") String addressId, @Body JsonObject addAddress);

    //NBO
    @GET("/mobile/api/v1/nbo/status")
    Call<NBOstatus> getNBOstatus();

    /**
     * Posts the supplied JSON to the proposals path; the reply is read as NboListing.
     */
    @POST("/mobile/api/v1/nbo/get-proposals")
    Call<NboListing> getNboProposal(@Body JsonObject nbobody);

    /**
     * Every filter is hard-coded in the path: page size, sort order, FAILED status and a fixed
     * start date. The method takes no arguments, so changing any of these values means editing
     * this string.
     */
    @GET("/api/v1/reports/paymaya-evc-transactions?per_page=100&order_by=created_at&sort_by=desc&status=FAILED&date_from=2020-11-01")
    Call<MoneyTransactionList> getMoneyWalletFailedTransactions();

    /**
     * Identical to getMoneyWalletFailedTransactions except that the status is SUCCESS.
     */
    @GET("/api/v1/reports/paymaya-evc-transactions?per_page=100&order_by=created_at&sort_by=desc&status=SUCCESS&date_from=2020-11-01")
    Call<MoneyTransactionList> getMoneyWalletSuccessTransactions();

    @GET("/api/v1/reports/paymaya-evc-transactions?per_page=100&order_by=created_at&sort_by=desc&status=SUCCESS")
    Call<MoneyTransactionList> getMWquery(@Query("q") String q, @Query("date_from") String date_from, @Query("date_to") String date_to);

    /**
     * Behaves like getMWquery without q; calling getMWquery with a null q sends the same URL.
     */
    @GET("/api/v1/reports/paymaya-evc-transactions?per_page=100&order_by=created_at&sort_by=desc&status=SUCCESS")
    Call<MoneyTransactionList> getFilterDateMW(@Query("date_from") String date_from, @Query("date_to") String date_to);

    /**
     * The FAILED counterpart of getMWquery, with the same handling of null arguments.
     */
    @GET("/api/v1/reports/paymaya-evc-transactions?per_page=100&order_by=created_at&sort_by=desc&status=FAILED")
    Call<MoneyTransactionList> getFailedMWquery(@Query("q") String q, @Query("date_from") String date_from, @Query("date_to") String date_to);

    @GET("/api/v1/reports/paymaya-evc-transactions?per_page=100&order_by=created_at&sort_by=desc&status=FAILED")
    Call<MoneyTransactionList> getFailedFilterDateMW(@Query("date_from") String date_from, @Query("date_to") String date_to);

    /**
     * Requests a paginated wallet history with page sent as given. The next method reads replies
     * from the fail subpath into the same model.
     */
    @GET("/api/v1/my/transactions")
    Call<WalletHistoryTransactionList> getWalletTransactions(@Query("page") String page);

    @GET("/api/v1/my/transactions/fail")
    Call<WalletHistoryTransactionList> getFailedTransactions(@Query("page") String page);

    /**
     * A null search sends the same request as getWalletTransactions.
     */
    @GET("/api/v1/my/transactions")
    Call<WalletHistoryTransactionList> getSearchWallet(@Query("search") String search, @Query("page") String page);

    @GET("/api/v1/my/transactions/fail")
    Call<WalletHistoryTransactionList> getSearchWalletFailed(@Query("search") String search, @Query("page") String page);

    /**
     * Query parameters appear in the URL in the order they are declared, so this sends date_from,
     * then date_to, then page.
     */
    @GET("/api/v1/my/transactions")
    Call<WalletHistoryTransactionList> getFilterWallet(@Query("date_from") String dateFrom, @Query("date_to") String dateTo, @Query("page") String page);

    /**
     * The failed-transactions counterpart of getFilterWallet, with the same parameter order.
     */
    @GET("/api/v1/my/transactions/fail")
    Call<WalletHistoryTransactionList> getFilterWalletFailed(@Query("date_from") String dateFrom, @Query("date_to") String dateTo, @Query("page") String page);

}
