package hu.ralsaza.besttaxi.requests;

import android.content.Context;

import hu.ralsaza.besttaxi.util.SharedPreferencesHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * Its only state is the context and the cached base, so one instance can serve any number of URL
 * lookups.
 */
public class BestTaxiRequestUrlFactory {

    /**
     * Kept so getBestTaxiBaseUrl can reach shared preferences; none of the getters read it
     * directly.
     */
    private Context context;
    /**
     * Cached base with no trailing slash, fixed at construction, which is why every path appended
     * below starts with "/".
     */
    private String baseUrl;

    public BestTaxiRequestUrlFactory(Context context){
        // Must be assigned before getBestTaxiBaseUrl runs, because that method reads preferences
        // through this context.
        this.context = context;
        baseUrl = getBestTaxiBaseUrl();
    }

    /**
     * Reads the preferences again on each call, unlike the cached field, so its result can differ
     * from the base the getters use if settings changed after construction.
     */
    public String getBestTaxiBaseUrl() {
        SharedPreferencesHelper sharedPreferencesHelperInstance = SharedPreferencesHelper.getSharedPreferencesHelperInstance(context);
        String baseUrlFromSharedPrefs = sharedPreferencesHelperInstance.getString("baseUrl", "");
        // StringUtils.isEmpty is true for both null and "", so a missing key and a stored empty
        // string both select the default; a whitespace-only value counts as set and is used as it
        // stands.
        String baseUrl = StringUtils.isEmpty(baseUrlFromSharedPrefs) ? "ride-dispatch.example" : baseUrlFromSharedPrefs ;
        String basePortFromSharedPrefs = sharedPreferencesHelperInstance.getString("basePort", "");
        String basePort = StringUtils.isEmpty(basePortFromSharedPrefs) ? "8080" : basePortFromSharedPrefs;
        String baseContextFromSharedPrefs = sharedPreferencesHelperInstance.getString("baseContext", "");
        String baseContext = StringUtils.isEmpty(baseContextFromSharedPrefs) ? "besttaxi" : baseContextFromSharedPrefs;
        String baseUrlToUse =
                "http://" + baseUrl + ":" + basePort + "/" + baseContext;
        return baseUrlToUse;
    }

    /**
     * Returns a new factory on every call rather than a shared one, so each caller gets a base
     * read from preferences at that moment.
     */
    public static BestTaxiRequestUrlFactory getInstance(Context context){
        return new BestTaxiRequestUrlFactory(context);
    }

    public String getIsLoggedInUrl(){
        return baseUrl + "/isLoggedIn";
    }

    public String getAccountChangeUrl(){
        return baseUrl + "/account/change";
    }

    public String getAccountModifyUrl(){
        return baseUrl + "/account/modify";
    }

    public String getLoginUrl(){
        return baseUrl + "/login";
    }

    public String getLogOutUrl(){
        return baseUrl + "/logout";
    }

    public String getSocialAccountChangeUrl(){
        return baseUrl + "/socialAccount/change";
    }

    public String getAddressFromGeoCodeUrl(){
        return baseUrl + "/geo/gpsToAddress";
    }

    public String getGpsToAddressUrl(){
        return baseUrl + "/geo/addressToGps";
    }

    public String getAddressToFavoritesUrl(){
        return baseUrl + "/favoriteAddress/add";
    }

    public String getModifyFavoriteAddressUrl(){
        return baseUrl + "/favoriteAddress/modify";
    }

    public String getRemoveAddressFromFavoritesUrl(){
        return baseUrl + "/favoriteAddress/remove";
    }

    public String getGetAllFavoriteAddressUrl(){
        return baseUrl + "/favoriteAddress/getAll";
    }

    public String getGetAllNearbyTaxiUrl(){
        return baseUrl + "/taxiAccount/getAllNearby";
    }
    
    public String getRegistrationUrl(){
        return baseUrl + "/register";
    }
	
	public String getRegistrationCheckUrl() {
        return baseUrl + "/check";
    }

    public String getCarBrandsUrl(){
        return baseUrl + "/carBrand/getAll";
    }

    public String getPhoneCountryCodesUr(){
        return baseUrl + "/countryCode/getAll";
    }

    public String getRouteValidateUrl(){
        return baseUrl + "/route/validate";
    }

    public String getRouteOrderUrl(){
        return baseUrl + "/route/order";
    }

    public String getRouteRejectUrl(){
        return baseUrl + "/route/reject";
    }

    public String getRouteAcceptUrl(){
        return baseUrl + "/route/accept";
    }

    public String getRouteStornoUrl(){
        return baseUrl + "/route/storno";
    }

    public String getRouteFinishUrl(){
        return baseUrl + "/route/finish";
    }

    public String getRouteMeetUrl(){
        return baseUrl + "/route/meet";
    }

    public String getErrorMessageSaveUrl(){
        return baseUrl + "/error/add";
    }

    public String getErrorMessageListSaveUrl(){
        return baseUrl + "/error/addAll";
    }
    
    public String getTaxiAccountToFavoritesUrl(){
        return baseUrl + "/favoriteTaxi/add";
    }
    
    public String getRemoveTaxiAccountFromFavoritesUrl(){
        return baseUrl + "/favoriteTaxi/remove";
    }

    public String getAllFavoriteTaxiUrl(){
        return baseUrl + "/favoriteTaxi/getAll";
    }

    public String getAllRouteOrderUrl(){
        return baseUrl + "/route/getAll";
    }

    public String getAllWaitingUrl(){
        return baseUrl + "/route/getAllWaiting";
    }

    public String getAllSuspendedUrl(){
        return baseUrl + "/route/getAllSuspended";
    }

    public String getAllAcceptedUrl(){
        return baseUrl + "/route/getAllAccepted";
    }

    public String getAllRouteRankableUrl(){
        return baseUrl + "/route/getAllRankable";
    }

    public String getAllEndedUrl(){
        return baseUrl + "/route/getAllEnded";
    }

    public String getRouteAllFromLastHourUrl(){
        return baseUrl + "/route/getAllFromLastHour";
    }

    public String getRouteRankUrl(){
        return baseUrl + "/rank/rankRoute";
    }

    public String getAccountUrl(){
        return baseUrl + "/account/get";
    }

    /**
     * The id is appended as a decimal query parameter, so imageId 42 gives
     * <base>/picture/get?id=42, and a negative id keeps its sign, as in id=-5; digits and the
     * minus sign need no URL encoding.
     */
    public String getPictureUrl(int imageId){
        return baseUrl + "/picture/get?id="+Integer.toString(imageId);
    }

    /**
     * Same query form as getPictureUrl but on /picture/getMini, so imageId 7 gives
     * <base>/picture/getMini?id=7.
     */
    public String getMiniPictureUrl(int imageId){
        return baseUrl + "/picture/getMini?id="+Integer.toString(imageId);
    }

    public String getTaxiAccountTrackingUrl(){
        return baseUrl + "/taxiAccount/updatePosition";
    }

    public String getTaxiAccountUrl(){
        return baseUrl + "/taxiAccount/get";
    }

    public String getTaxiAllRoute(){
        return baseUrl + "/route/getLastRoutes";
    }

    public String getTaxiEndWorkUrl(){
        return baseUrl + "/taxiAccount/endWork";
    }

    public String getTaxiCarUrl(){
        return baseUrl + "/car/get";
    }

    public String getTaxiPollUrl(){
        return baseUrl + "/route/poll";
    }

    public String getTaxiSuspendConfirmUrl(){
        return baseUrl + "/route/suspendConfirm";
    }

    public String getCarModifyUrl(){
        return baseUrl + "/car/modify";
    }

    public String getAllCameraUrl(){
        return baseUrl + "/camera/getAll";
    }

    public String getPasswordChangeUrl(){
        return baseUrl + "/account/changePassword";
    }

    public String getBroadCastMessageSeenUrl(){
        return baseUrl + "/broadcastMessage/seen";
    }

    public String getBroadCastMessageSeenAllUrl(){
        return baseUrl + "/broadcastMessage/seenAll";
    }

    public String getActivationUrl(){
        return baseUrl + "/activation/activate";
    }

    public String getActivationCodeResendUrl(){
        return baseUrl + "/activation/resendActivationCode";
    }

    public String getForgetPasswordUrl(){
        return baseUrl +  "/account/forgottenPassword";
    }

    public String getTermsOfConditionUrl() { return baseUrl + "/static/toc.html"; }

    public String getAboutUrl() { return baseUrl + "/static/about.html"; }

    public String getPrivacyUrl() { return baseUrl + "/static/privacy.html"; }

    /**
     * The blocked-taxi endpoints follow the favoriteTaxi pattern of getAll, add and remove, but
     * under /blockedTaxi.
     */
    public String getAllBlockedTaxiUrl(){
        return baseUrl + "/blockedTaxi/getAll";
    };

    public String getAddBlockedTaxiUrl(){
        return baseUrl + "/blockedTaxi/add";
    }

    public String getRemoveBlockedTaxiUrl(){
        return baseUrl + "/blockedTaxi/remove";
    }

    public String getTaxiPermitUrl(){
        return baseUrl + "/permit/get";
    }

    public String getPermiAddUrl(){
        return baseUrl + "/permit/add";
    }

    public String getPermitModifyUrl(){
        return baseUrl + "/permit/modify";
    }

    public String getPermitRemoveUrl(){
        return  baseUrl + "/permit/remove";
    }

    public String getUserAllTaxisWithBlocked(){
        return baseUrl + "/favoriteTaxi/getAllWithBlocked";
    }

    public String getCarCheckLicencePlateUrl(){
        return baseUrl + "/car/checkLicencePlate";
    }

    public String getPayPalConfirmUrl(){
        return baseUrl + "/paypal/confirm";
    }

    /**
     * The payment endpoints below come in pairs per provider: the pgwt and paypal variants differ
     * only in their last path segment, as in /payment/getGeneratedKey/pgwt versus
     * /payment/getGeneratedKey/paypal.
     */
    public String getPaymentPackagesUrl(){
        return baseUrl + "/payment/getAllPackages";
    }

    public String getPaymentGeneratedKeyPgwtUrl(){
        return baseUrl + "/payment/getGeneratedKey/pgwt";
    }

    public String getPaymentGeneratedKeyPaypalUrl(){
        return baseUrl + "/payment/getGeneratedKey/paypal";
    }

    public String paymentFinalizePgwtUrl(){
        return baseUrl + "/payment/finalizePayment/pgwt";
    }

    public String paymentFinalizePaypalUrl(){
        return baseUrl + "/payment/finalizePayment/paypal";
    }

    public String getAccountCreditUrl(){
        return baseUrl + "/account/getCredit";
    }

    public String getTaxiCountUrl(){
        return baseUrl + "/taxiAccount/getAllInRange";
    }

    public String getRouteRejectNotThereUrl(){
        return baseUrl + "/route/rejectForNotThere";
    }

    public String getRankInfo(){
        return baseUrl + "/account/getRankInfo";
    }
	
	public String getInvoiceDataSaveUrl(){
        return baseUrl + "/invoice/add";
    }
	
	public String getInvoiceUrl(){
        return baseUrl + "/invoice/get";
    }

    public String getOperatorUrl(){
        return baseUrl + "/operator/get";
    }

    public String getAllBMUrl(){
        return baseUrl + "/broadcastMessage/getAll";
    }

    public String getArrivedResponseUrl(){
        return baseUrl + "/route/arrivedResponse";
    }

}
