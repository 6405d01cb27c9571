/*
 * Enumerates every server call the app makes, each constant carrying the relative path that names
 * the endpoint. Several constants share a path, so one endpoint can serve different callers while
 * the type passed to onRequestFinished still tells their results apart.
 */
package hu.ralsaza.besttaxi.requests;

public enum BestTaxiRequestType {
    ISLOGGEDIN("isLoggedIn"),
    LOGIN("login"),
    LOGOUT("logout"),
    /**
     * GPS2ADDRESSMARKERSTART and GPS2ADDRESSMARKEREND call this same path under their own types.
     */
    GPS2ADDRESS("geo/gpsToAddress"),
    ADDRESS2GPS("geo/addressToGps"),
    REGISTRATION("register"),
    REGCHECK("check"),
    CARBRANDALL("carBrand/getAll"),
    SOCIALLOGIN("socialAccount/change"),
    PHONECODESALL("countryCode/getAll"),
    ADDRESS2FAVORITES("favoriteAddress/add"),
    DELETEFAVORITEADDRESS("favoriteAddress/remove"),
    WHEREAMI(""),
    GETALLFAVORITEADDRESS("favoriteAddress/getAll"),
    GETALLNEARBYTAXI("taxiAccount/getAllNearby"),
    ROUTEVALIDATE("route/validate"),
    ERRORSAVE("error/add"),
    ERRORLISTSAVE("error/addAll"),
    ROUTEORDER("route/order"),
    MODIFYFAVORITEADDRESS("favoriteAddress/modify"),
    TAXI2FAVORITES("favoriteTaxi/add"),
    DELETEFAVORITETAXI("favoriteTaxi/remove"),
    GETALLFAVORITETAXI("favoriteTaxi/getAll"),
    ROUTEGETALL("route/getAll"),
    ROUTEALLWAITING("route/getAllWaiting"),
    ROUTEALLSUSPENDED("route/getAllSuspended"),
    ROUTEALLACCEPTED("route/getAllAccepted"),
    ROUTEALLRANKABLE("route/getAllRankable"),
    ROUTEALLENDED("route/getAllEnded"),
    ROUTEREJECT("route/reject"),
    ROUTEACCEPT("route/accept"),
    ROUTESTORNO("route/storno"),
    ROUTERANK("rank/rankRoute"),
    GETACCOUNT("account/get"),
    ACCOUNTMODIFY("account/modify"),
    TAXIPOSUPDATE("taxiAccount/updatePosition"),
    TAXIALLROUTE("route/getLastRoutes"),
    /**
     * Same path as TAXIPOSUPDATE; only the reported type differs.
     */
    SERVICEPOSUPDATE("taxiAccount/updatePosition"),
    SERVICEROUTEUPDATE("route/poll"),
    ROUTELASTHOUR("route/getAllFromLastHour"),
    ROUTEMEET("route/meet"),
    TAXIENDWORK("taxiAccount/endWork"),
    GETTAXIACCOUNTCAR("/car/get"),
    TAXICARMODIFY("car/modify"),
    ROUTESUSPENDCONFIRM("route/suspendConfirm"),
    /**
     * Same path as SERVICEROUTEUPDATE; only the reported type differs.
     */
    ROUTEPOLL("route/poll"),
    FRAGMENTLAYOUTENABLE(""),
    CAMERAGETALL("camera/getAll"),
    PASSWORDCHANGE("account/changePassword"),
    BADGEVIEWRANKROUTE(""),
    BROADCASTMESSAGESEEN("broadcastMessage/seen"),
    ACCOUNTACTIVATION("activation/activate"),
    ACTIVATIONRESEND("activation/resendActivationCode"),
    PASSWORDFORGET("account/forgottenPassword"),
    ALLBLOCKEDTAXI("blockedTaxi/getAll"),
    ADDBLOCKEDTAXI("blockedTaxi/add"),
    REMOVEBLOCKEDTAXI("blockedTaxi/remove"),
    GETTAXIPERMIT("permit/get"),
    PERMITADD("permit/add"),
    PERMITMODIFY("permit/modify"),
    CARVALIDATE("car/checkLicencePlate"),
    GPS2ADDRESSMARKERSTART("geo/gpsToAddress"),
    GPS2ADDRESSMARKEREND("geo/gpsToAddress"),
    USERFAVSBLOCKEDTAXIS("favoriteTaxi/getAllWithBlocked"),
    PAYPAL_CALLBACK("paypal/confirm"),
    /**
     * Same path as ROUTEVALIDATE, kept as a separate type so address checks and route checks
     * arrive as different results.
     */
    ADDRESS_VALIDATE("route/validate"),

    //payments related
    GET_PAYMENT_PACKAGES("payment/getAllPackages"),
    /**
     * The last path segment selects the payment provider; the key and finalize calls exist once
     * for pgwt and once for paypal.
     */
    GET_PAYMENT_KEY_PGWT("payment/getGeneratedKey/pgwt"),
    PAYMENT_FINALIZE_PGWT("payment/finalizePayment/pgwt"),
    GET_PAYMENT_KEY_PAYPAL("payment/getGeneratedKey/paypal"),
    PAYMENT_FINALIZE_PAYPAL("payment/finalizePayment/paypal"),
    GET_ACCOUNT_CREDIT("account/getCredit"),

    TAXICOUNT("taxiAccount/getAllInRange"),

    ROUTEREJECTNOTTHERE("route/rejectForNotThere"),

    USERRANKINFO("account/getRankInfo"),

    GETTAXIACCOUNT("taxiAccount/get"),

    INVOICESAVE("invoice/add"),

    INVOICEGET("invoice/get"),

    BROADCASTMESSAGESEENALL("broadcastMessage/seenAll"),

    GETOPERATOR("operator/get"),

    GET_ALL_BROADCASTMESSAGE("broadcastMessage/getAll"),

    INACTIVATEPROFILE("account/inactivate"),

    TAXIACCOUNTMODIFY("taxiAccount/modify"),

    TAXIARRIVED("route/arrived"),

    SETPOSWORKING("taxiAccount/setPosWorking"),

    ARRIVEDRESPONSE("route/arrivedResponse");

    /**
     * Relative endpoint path, fixed per constant and returned by getUrl.
     */
    private final String url;

    private BestTaxiRequestType(final String url){
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }
}
