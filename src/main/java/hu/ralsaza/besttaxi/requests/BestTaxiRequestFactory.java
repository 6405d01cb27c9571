/*
 * Builds the payload for each client call to the server. Every method starts from a JsonObject
 * that holds the app version, adds the call's data under fixed keys, converts it with
 * BestTaxiRequestHandlerUtil and returns a new BestTaxiResponseHandler tagged with a
 * BestTaxiRequestType. Domain objects are written by the shared Gson, which keeps only @Expose
 * fields and writes dates as yyyy.MM.dd HH:mm:ss, then reparsed with the shared JsonParser so that
 * keys can be removed, replaced or added. Some sub-objects go as JSON text inside a string
 * property and others as nested objects, and three calls are built as a URL instead of
 * RequestParams. Gson, parser and formatter exist only after the Context constructor, so instances
 * should come from it or from getRequestFactory.
 */
package hu.ralsaza.besttaxi.requests;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;

import hu.ralsaza.besttaxi.domain.BroadcastMessage;
import hu.ralsaza.besttaxi.entities.Account;
import hu.ralsaza.besttaxi.entities.Address;
import hu.ralsaza.besttaxi.entities.Car;
import hu.ralsaza.besttaxi.entities.ErrorMessage;
import hu.ralsaza.besttaxi.entities.FavoriteAddress;
import hu.ralsaza.besttaxi.entities.FavoriteTaxi;
import hu.ralsaza.besttaxi.entities.PaymentPackage;
import hu.ralsaza.besttaxi.entities.Picture;
import hu.ralsaza.besttaxi.entities.Rank;
import hu.ralsaza.besttaxi.entities.Route;
import hu.ralsaza.besttaxi.entities.SocialAccount;
import hu.ralsaza.besttaxi.entities.TaxiAccount;
import hu.ralsaza.besttaxi.util.ApplicationHelper;
import hu.ralsaza.besttaxi.util.Base64;
import hu.ralsaza.besttaxi.util.C;
import hu.ralsaza.besttaxi.util.SharedPreferencesHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Holds no per-request state: every getter builds a new JsonObject, so one instance can serve many
 * calls, and only the four helpers below persist between them.
 */
public class BestTaxiRequestFactory {
	/**
	 * Passed to getBaseJsonObject, SharedPreferencesHelper and every BestTaxiResponseHandler built
	 * here; it is null only after the no-arg constructor.
	 */
	Context context;
	private Gson gson;
	/**
	 * Turns Gson output back into a JsonObject so that single keys can be edited before the
	 * payload is converted.
	 */
	private JsonParser jsonParser;
	/**
	 * Formats the start and record dates that methods write over the Gson output, using the same
	 * pattern as the Gson date setting.
	 */
	SimpleDateFormat simpleDateFormat;
	
	/**
	 * Sets no field: context, gson, jsonParser and simpleDateFormat stay null and
	 * getBaseJsonObject then leaves out the version, so methods that serialize objects need an
	 * instance from the Context constructor.
	 */
	public BestTaxiRequestFactory(){
		
	}	

	public BestTaxiRequestFactory(Context context) {
		this.context = context;
		jsonParser = new JsonParser();
		// With excludeFieldsWithoutExposeAnnotation a field without @Expose never reaches any
		// payload even when it is set; the date pattern here must stay equal to the one passed to
		// C.getSimplDateFormat on the next line.
		gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setDateFormat("yyyy.MM.dd HH:mm:ss").create();
		simpleDateFormat = C.getSimplDateFormat("yyyy.MM.dd HH:mm:ss");
	}

	/**
	 * Returns a new factory on every call and caches nothing, so each caller gets its own Gson,
	 * parser and formatter.
	 */
	public static BestTaxiRequestFactory getRequestFactory(Context context) {
		return new BestTaxiRequestFactory(context);
	}
	
	/**
	 * Minden requesthez hozzávesszük a verzió számot.
	 * @param context
	 * @return
	 */
	public static JsonObject getBaseJsonObject(Context context){
		// A fresh object per call, so keys added for one request never leak into another.
		JsonObject jsonObject = new JsonObject();
		// With a null context the object comes back empty, so callers still get a usable payload,
		// just without the androidApplicationVersion key.
		if (context!=null){
			jsonObject.addProperty("androidApplicationVersion",ApplicationHelper.getAppVersion(context));
		}
		return jsonObject;
	}

	/**
	 * Bejelentkezés ellenőrzése request
	 * @return
	 */
	public BestTaxiResponseHandler getLoginCheckRequest(){
		// No user data is added; the ISLOGGEDIN type is the only thing that sets this handler
		// apart from the other version-only calls.
		JsonObject jsonObject = getBaseJsonObject(context);
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.ISLOGGEDIN);

	}
	/**
	 * Bejelentkezési request
	 * 
	 * @return
	 */
	public BestTaxiResponseHandler getLoginRequest(String email,String password) {
		JsonObject jsonObject = getBaseJsonObject(context);
		// Only email and password are set on a new Account; after the @Expose filter and Gson's
		// default omission of null fields, the account object holds those two keys and whatever
		// other exposed fields a new Account already has.
		Account account = new Account();
		account.setEmail(email);
		account.setPassword(password);
		// Nested as a real object with add, unlike the registration call where account goes as
		// JSON text.
		jsonObject.add("account",
				jsonParser.parse(gson.toJson(account)).getAsJsonObject());
		return getLoginRequest(jsonObject);
	}
	/**
	 * Sends only the social account; every login overload that carries data ends in
	 * getLoginRequest(JsonObject), which fixes the LOGIN type.
	 */
	public BestTaxiResponseHandler getLoginRequest(SocialAccount socialAccount) {
		JsonObject jsonObject = getBaseJsonObject(context);
		jsonObject.add("socialAccount",
				jsonParser.parse(gson.toJson(socialAccount))
						.getAsJsonObject());
		return getLoginRequest(jsonObject);
	}
	public BestTaxiResponseHandler getLoginRequest() {
		// Logs in again from stored values: email, password, social id and secret key are read
		// from SharedPreferencesHelper and both an account and a socialAccount object are sent,
		// even when one set of values was never saved.
		JsonObject jsonObject = getBaseJsonObject(context);
		String email = SharedPreferencesHelper.getDefaultEmail(context);
		String password = SharedPreferencesHelper.getDefaultPassword(context);
		String socialId = SharedPreferencesHelper.getDefaultSocialId(context);
		String socialSecretKey = SharedPreferencesHelper.getDefaultSocialSecretKey(context);

		Account account = new Account();
		account.setEmail(email);
		account.setPassword(password);
		SocialAccount socialAccount = new SocialAccount();
		socialAccount.setSecretKey(socialSecretKey);
		socialAccount.setSocialId(socialId);
		
		// Both objects are always added; a stored value that is null is left out of its object by
		// Gson's default null handling rather than sent as null, so with no saved social id the
		// socialAccount carries no socialId key.
		jsonObject.add("account",
				jsonParser.parse(gson.toJson(account)).getAsJsonObject());
		jsonObject.add("socialAccount",
				jsonParser.parse(gson.toJson(socialAccount))
						.getAsJsonObject());
		return getLoginRequest(jsonObject);
	}
	
	public BestTaxiResponseHandler getLoginRequest(JsonObject jsonObject) {
		// Shared tail of the login overloads; a JsonObject passed in directly should already come
		// from getBaseJsonObject, since the version is not added here.
		RequestParams params = BestTaxiRequestHandlerUtil
				.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params,
				BestTaxiRequestType.LOGIN);
	}
	
	/**
	 * Social account váltás request
	 * 
	 * @return
	 */
	public BestTaxiResponseHandler getSocialAccountChangeRequest() {
		// Sends only the version; the SOCIALLOGIN type is the sole difference from the login-check
		// call.
		JsonObject jsonObject = getBaseJsonObject(context);
		RequestParams params = BestTaxiRequestHandlerUtil
				.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params,
				BestTaxiRequestType.SOCIALLOGIN);
	}
	/**
	 * Bejelenkzkés logoutja
	 * @return
	 */
	public BestTaxiResponseHandler getLogoutRequest(){
		// Local data is cleared right here, before the handler exists, so the preferences are
		// emptied whether or not the logout request is later sent or succeeds; the flag passed
		// equals the stored getDefUserSave value.
		if (SharedPreferencesHelper.getDefUserSave(context)){
			SharedPreferencesHelper.emptySharedPreferences(context, true);
		}else{
			SharedPreferencesHelper.emptySharedPreferences(context, false);
		}
		JsonObject jsonObject = getBaseJsonObject(context);
		RequestParams params = BestTaxiRequestHandlerUtil
				.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params,
				BestTaxiRequestType.LOGOUT);
	}
	
	/**
	 * GPS-ből address visszakérés
	 * 
	 * @param address
	 * @return
	 */
	public BestTaxiResponseHandler getAddressFromGpsRequest(Address address) {
		// The address goes as JSON text under address; a null address sends only the version.
		JsonObject jsonObject = getBaseJsonObject(context);
		if (address!=null){
			String jsonAddress = gson.toJson(address);
			jsonObject.addProperty("address",jsonParser.parse(jsonAddress)
			.getAsJsonObject().toString());			
		}
		RequestParams params = BestTaxiRequestHandlerUtil
				.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params,
				BestTaxiRequestType.GPS2ADDRESS);
	}
	
	/**
	 * GPS-ből address visszakérés
	 * 
	 * @param lat
	 * @param lon
	 * @return
	 */
	public BestTaxiResponseHandler getAddressFromGpsRequest(float lat,float lon) {
		// A bare Address with only the coordinates set, so every other exposed Address field
		// carries whatever a new Address holds.
		Address address = new Address();
		address.setLat(lat);
		address.setLon(lon);
		return getAddressFromGpsRequest(address);
	}
	/**
	 * Address-ből GPS koordináta request
	 * 
	 * @param address
	 * @return
	 */
	public BestTaxiResponseHandler getGpsFromAddressRequest(Address address) {
		// Same payload shape as the GPS-to-address call, so the direction of the lookup is told
		// only by the ADDRESS2GPS type.
		JsonObject jsonObject = getBaseJsonObject(context);
		if (address!=null){
			String jsonAddress = gson.toJson(address);
			jsonObject.addProperty("address",jsonParser.parse(jsonAddress)
			.getAsJsonObject().toString());			
		}
		RequestParams params = BestTaxiRequestHandlerUtil
				.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params,
				BestTaxiRequestType.ADDRESS2GPS);
	}
	
	/**
	 * Cim hozzaadasa kedvencekhez
	 * 
	 * @param address
	 * @param name
	 * @return
	 */
	public BestTaxiResponseHandler getAddressToFavoritesRequest(Address address,String name) {
		// The name is added only together with an address; with a null address neither key is
		// sent, even if name is set.
		JsonObject jsonObject = getBaseJsonObject(context);
		if (address!=null){
			String jsonAddress = gson.toJson(address);
			JsonObject object = jsonParser.parse(jsonAddress).getAsJsonObject();
			jsonObject.addProperty("address", object.toString());
			jsonObject.addProperty("name", name);
		}
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.ADDRESS2FAVORITES);
	}
	
	/**
	 * Cim torles kedvencekbol
	 * 
	 * @param favoriteAddress
	 * @return
	 */
	public BestTaxiResponseHandler getRemoveFavoriteAddressRequest(FavoriteAddress favoriteAddress) {
		// The whole FavoriteAddress, not just its id, is sent as JSON text under favoriteAddress.
		JsonObject jsonObject = getBaseJsonObject(context);
		if (favoriteAddress!=null){
			String jsonAddress = gson.toJson(favoriteAddress);
			JsonObject object = jsonParser.parse(jsonAddress).getAsJsonObject();
			jsonObject.addProperty("favoriteAddress", object.toString());
		}
		// Built as a URL with convertJsonObjectToRequestUrl and the url-first handler constructor
		// instead of RequestParams, as in the end-work and add-blocked calls.
		String url = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestUrl(jsonObject);
		return new BestTaxiResponseHandler(url, context, BestTaxiRequestType.DELETEFAVORITEADDRESS);
	}
	
	/**
	 * Összes kedvenc listázása
	 * @return
	 */
	public BestTaxiResponseHandler getGetAllFavoriteAddressesRequest() {
		// Version-only payload; the request type alone picks the list.
		JsonObject jsonObject = getBaseJsonObject(context);
		RequestParams params = BestTaxiRequestHandlerUtil
				.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params,
				BestTaxiRequestType.GETALLFAVORITEADDRESS);
	}
	
	/**
	 * Az összes közelben lévő taxi lekérdezése
	 * 
	 * @param route
	 * @return
	 */
	public BestTaxiResponseHandler getGetAllNearbyTaxiRequest(Route route) {
		// Serializes the whole route, then reshapes it: the end address is re-serialized under
		// addressTo or addressTo is dropped, startAddress, endAddress, suspendCause and
		// orderStatus are removed, startDate is rewritten as text and the start address moves to
		// addressFrom; the result goes as JSON text under route.
		JsonObject jsonObject = getBaseJsonObject(context);
		if (route!=null){
			String jsonRoute = gson.toJson(route);
			JsonObject routeObject = jsonParser.parse(jsonRoute).getAsJsonObject();

			// The start address is serialized before any removal and later parsed with
			// getAsJsonObject without a check, so a route with no start address cannot be turned
			// into this payload.
			String jsonAddressFrom = gson.toJson(route.getStartAddress());
			
			if (route.getEndAddress()!=null){
				String jsonAddressTo = gson.toJson(route.getEndAddress());
				routeObject.add("addressTo", jsonParser.parse(jsonAddressTo).getAsJsonObject());
			}else{
				// Clears any addressTo that Gson wrote from the route itself, so a route without
				// an end address carries no destination at all.
				routeObject.remove("addressTo");
			}
			
			routeObject.remove("startAddress");
			routeObject.remove("endAddress");
			routeObject.remove("suspendCause");
			JsonObject addressFromObject= jsonParser.parse(jsonAddressFrom).getAsJsonObject();
			
			// Overwrites the Gson date with simpleDateFormat text; getStartDate() is formatted
			// unchecked, so the route must have a start date, and hour 9, minute 5, second 3 gives
			// the time part 09:05:03.
			routeObject.addProperty("startDate", simpleDateFormat.format(route.getStartDate()));
			routeObject.add("addressFrom", addressFromObject);
			routeObject.remove("orderStatus");
			
			// Sent as text: the reshaped route object is flattened with toString, so the outer
			// payload holds a string, not a nested object.
			jsonObject.addProperty("route",routeObject.toString());
		}
		
		
		RequestParams params = BestTaxiRequestHandlerUtil
				.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params,
				BestTaxiRequestType.GETALLNEARBYTAXI);
	}

	/**
	 * Regisztráció request
	 * @param acc
	 * @param socialAcc
	 * @param pic
	 * @param car
	 * @param taxiAcc
	 * @return
	 */
	public BestTaxiResponseHandler getRegistrationRequest(Account acc, SocialAccount socialAcc, Picture pic, Car car, TaxiAccount taxiAcc) {
		// Each part is optional and added on its own as JSON text, so the payload holds string
		// values, not nested objects; a null argument just leaves its key out.
		JsonObject jsonObject = getBaseJsonObject(context);
		if (taxiAcc!=null){
			String jsonTaxiAcc = gson.toJson(taxiAcc);
			JsonObject taxiAccObject = jsonParser.parse(jsonTaxiAcc).getAsJsonObject();
			jsonObject.addProperty("taxiAccount", taxiAccObject.toString());
		}
		
		if (acc!=null){
			String jsonAcc = gson.toJson(acc);
			JsonObject accObject = jsonParser.parse(jsonAcc).getAsJsonObject();
			jsonObject.addProperty("account", accObject.toString());
		}

		if (socialAcc!=null){
			String JasonSocialAcc = gson.toJson(socialAcc);
			JsonObject socialAccObject = jsonParser.parse(JasonSocialAcc).getAsJsonObject();
			jsonObject.addProperty("socialAccount", socialAccObject.toString());
		}

		if (pic!=null){
			// Starts from a new, empty Picture, so only the bytes of pic are carried: its other
			// fields are dropped and binaryData is set to the String made from Base64.encodeBytes
			// of its data.
			Picture p = new Picture();
			String json = gson.toJson(p);
			JsonObject obj = jsonParser.parse(json).getAsJsonObject();
			obj.addProperty("binaryData", new String(Base64.encodeBytes(pic.getBinaryData())));
			jsonObject.addProperty("picture", obj.toString());
		}
		
		if (car!=null){
			String carJson = gson.toJson(car);
			JsonObject carObj = jsonParser.parse(carJson).getAsJsonObject();
			jsonObject.addProperty("car", carObj.toString());			
		}
		
		RequestParams params = BestTaxiRequestHandlerUtil
				.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params,
				BestTaxiRequestType.REGISTRATION);
	}
	
	/**
	 * Regisztráció előtti ellenőrzés
	 * 
	 * @param account
	 * @return
	 */
	public BestTaxiResponseHandler getRegistrationCheckRequest(Account account) {
		// Reads the account without a null check, so an Account is required; only username, email
		// and the two phone parts are sent, as flat keys rather than an account object.
		JsonObject jsonObject = getBaseJsonObject(context);
		jsonObject.addProperty("username",account.getUsername());
		jsonObject.addProperty("email",account.getEmail());
		jsonObject.addProperty("phoneCountryCode",account.getPhoneCountryCode());
		jsonObject.addProperty("phoneNumberEnding",account.getPhoneNumberEnding());
		
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.REGCHECK);
	}

	/**
	 * Az összes elérhető autómárka lekérése
	 * @return
	 */
	public BestTaxiResponseHandler getCarBrandRequest() {
		// Lookup list with only the version key; the same holds for the phone code list below.
		JsonObject jsonObject = getBaseJsonObject(context);

		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.CARBRANDALL);
	}	
	
	/**
	 * Az összes elérhető telefonkód lekérése
	 * @return
	 */
	public BestTaxiResponseHandler getPhoneCountryCodesRequest() {
		JsonObject jsonObject = getBaseJsonObject(context);
		
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.PHONECODESALL);
	}
	
	/**
	 * Egy taxi rendeles validalasa
	 * @param route
	 * @return
	 */
	public BestTaxiResponseHandler getRouteOrderValidateRequest(Route route) {
		// Reshapes the route as in the nearby-taxi call and adds the chosen taxi; the result again
		// goes as JSON text under route.
		JsonObject jsonObject = getBaseJsonObject(context);
		if(route!=null){
			String jsonRoute = gson.toJson(route);
			JsonObject routeObject = jsonParser.parse(jsonRoute).getAsJsonObject();

			String jsonAddressFrom = gson.toJson(route.getStartAddress());
			if (route.getEndAddress()!=null){
				String jsonAddressTo = gson.toJson(route.getEndAddress());
				routeObject.add("addressTo",jsonParser.parse(jsonAddressTo).getAsJsonObject());
			}else{
				routeObject.remove("addressTo");
			}
			
			if (route.getTaxiAccount()!=null){				
				// getAccount() is serialized unchecked and parsed with getAsJsonObject, so a
				// chosen taxi must have an account.
				Account account = route.getTaxiAccount().getAccount();
				
				String json = gson.toJson(account);
				JsonObject accountObject = jsonParser.parse(json).getAsJsonObject();

				// Rebuilt by hand from the account (as JSON text), distance and id only, so no
				// other taxi account field reaches the payload; inside this nested object the
				// account is text while taxiAccount itself is a real object.
				JsonObject taxiObj = new JsonObject();
				taxiObj.addProperty("account", accountObject.toString());
				taxiObj.addProperty("distance", route.getTaxiAccount().getDistance());
				taxiObj.addProperty("id", route.getTaxiAccount().getId());
				routeObject.add("taxiAccount", taxiObj);
				// selectedTaxiAccount is removed in both branches, so it never reaches the server
				// from this call.
				routeObject.remove("selectedTaxiAccount");
			}else{
				routeObject.remove("selectedTaxiAccount");
			}
			
			routeObject.remove("startAddress");
			routeObject.remove("endAddress");
			routeObject.remove("suspendCause");
			
			JsonObject addressFromObject= jsonParser.parse(jsonAddressFrom).getAsJsonObject();	
			routeObject.addProperty("startDate", simpleDateFormat.format(route.getStartDate()));
			routeObject.add("addressFrom", addressFromObject);
			routeObject.remove("orderStatus");
			jsonObject.addProperty("route",routeObject.toString());
			
		}
		
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);	
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.ROUTEVALIDATE);
	}

	/**
	 * Hiba üzenet mentése
	 * @param errorMsg
	 * @return
	 */
	public BestTaxiResponseHandler getErrorMessageSaveRequest(ErrorMessage errorMsg) {
		// The local id is moved to clientId and the id key removed, and recordDate is rewritten as
		// text, which needs a non-null record date; the whole message goes as JSON text.
		JsonObject jsonObject = getBaseJsonObject(context);
		if (errorMsg!=null){
			String jsonErrorMsg = gson.toJson(errorMsg);
			JsonObject errorMsgObject= jsonParser.parse(jsonErrorMsg).getAsJsonObject();
			errorMsgObject.remove("id");
			errorMsgObject.addProperty("recordDate", simpleDateFormat.format(errorMsg.getRecordDate()));
			errorMsgObject.addProperty("clientId", errorMsg.getId());
			jsonObject.addProperty("errorMessage",errorMsgObject.toString());
		}
		
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.ERRORSAVE);
	}
	

	/**
	 * Hibák mentése
	 * @param errorList
	 * @return
	 */
	public BestTaxiResponseHandler getErrorMessageListSaveRequest(ArrayList<ErrorMessage> errorList) {
		// Unlike the single save, the messages go as a nested array, not as text.
		JsonObject jsonObject = getBaseJsonObject(context);
		JsonArray array = new JsonArray();
		// A null list still sends an empty errorMessageList array; each element is reshaped like
		// in getErrorMessageSaveRequest, so two messages with ids 4 and 9 give two objects with
		// clientId 4 and 9 and no id key, and every element must be non-null and carry a record
		// date.
		if (errorList!=null){
			for (ErrorMessage errorMsg : errorList) {
				String jsonErrorMsg = gson.toJson(errorMsg);
				JsonObject errorMsgObject= jsonParser.parse(jsonErrorMsg).getAsJsonObject();
				errorMsgObject.remove("id");
				errorMsgObject.addProperty("recordDate", simpleDateFormat.format(errorMsg.getRecordDate()));
				errorMsgObject.addProperty("clientId", errorMsg.getId());
				array.add(errorMsgObject);
			}		
		}
		
		jsonObject.add("errorMessageList",array);		
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.ERRORLISTSAVE);
	}	
	
	/**
	 * Rendeles letrehozas
	 * @param route
	 * @return
	 */
	public BestTaxiResponseHandler getRouteOrderRequest(Route route) {
		// Reshapes the route as for validation, but also removes id and cuts the chosen taxi down
		// to an object holding only its id.
		JsonObject jsonObject = getBaseJsonObject(context);
		if (route!=null){
			String jsonRoute = gson.toJson(route);
			JsonObject routeObject= jsonParser.parse(jsonRoute).getAsJsonObject();

			String jsonAddressFrom = gson.toJson(route.getStartAddress());
			if (route.getEndAddress()!=null){
				String jsonAddressTo = gson.toJson(route.getEndAddress());
				routeObject.add("addressTo",jsonParser.parse(jsonAddressTo).getAsJsonObject());
			}else{
				routeObject.remove("addressTo");
			}
			
			routeObject.remove("startAddress");
			routeObject.remove("endAddress");
			routeObject.remove("id");
			routeObject.remove("suspendCause");
			if (route.getTaxiAccount()!=null){
				JsonObject selectedTaxiAccountObj = new JsonObject();
				selectedTaxiAccountObj.addProperty("id",route.getTaxiAccount().getId());	
				// Replaces the Gson-written taxiAccount with the id-only object; without a chosen
				// taxi this branch is skipped.
				routeObject.remove("taxiAccount");
				routeObject.add("taxiAccount",selectedTaxiAccountObj);	
			}
			
			// Removed whether or not a taxi was chosen, so it is never sent by this call.
			routeObject.remove("selectedTaxiAccount");
						
			JsonObject addressFromObject= jsonParser.parse(jsonAddressFrom).getAsJsonObject();
			
			routeObject.addProperty("startDate", simpleDateFormat.format(route.getStartDate()));
			routeObject.add("addressFrom", addressFromObject);
			routeObject.remove("orderStatus");
			jsonObject.addProperty("route",routeObject.toString());
		}
		
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.ROUTEORDER);
	}
	
	/**
	 * Módositjuk a favorite address-t
	 * 
	 * @param favAddress
	 * @return
	 */
	public BestTaxiResponseHandler getFavoriteAddressModifyRequest(FavoriteAddress favAddress) {
		// favoriteAddress is always added, as an empty object when favAddress is null; otherwise
		// it holds the nested address plus name and id, built by hand so that no other
		// FavoriteAddress field is sent.
		JsonObject jsonObject = getBaseJsonObject(context);
		JsonObject favAddressObject = new JsonObject();
		if(favAddress!=null){
			String jsonFavoriteAddress= gson.toJson(favAddress.getAddress());			
			// Here the address is a nested object, while the add and remove favorite calls send
			// addresses as JSON text.
			favAddressObject.add("address", jsonParser.parse(jsonFavoriteAddress).getAsJsonObject());
			favAddressObject.addProperty("name",favAddress.getName());
			favAddressObject.addProperty("id",favAddress.getId());			
		}
		
		jsonObject.add("favoriteAddress",favAddressObject);
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.MODIFYFAVORITEADDRESS);
	}
	
	/**
	 * Taxi bekerülése a kedvencek közé
	 * 
	 * @param taxiAccount
	 * @return
	 */
	public BestTaxiResponseHandler getAddTaxiAccountTOFavoritesRequest(TaxiAccount taxiAccount) {
		// Only the taxi account id is sent, nested under taxiAccount; a null account sends the
		// version alone.
		JsonObject jsonObject = getBaseJsonObject(context);
		if (taxiAccount!=null){
			JsonObject taxiObject = new JsonObject();
			taxiObject.addProperty("id",taxiAccount.getId());
			jsonObject.add("taxiAccount",taxiObject);
		}
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.TAXI2FAVORITES);
	}
	
	/**
	 * Taxi törlése a kedvencek közül
	 * 
	 * @param favTaxi
	 * @return
	 */
	public BestTaxiResponseHandler getRemoveTaxiAccountFromFavoritesRequest(FavoriteTaxi favTaxi) {
		// Deletes by the FavoriteTaxi's own id, sent under favoriteTaxi, not by the taxi account
		// id.
		JsonObject jsonObject = getBaseJsonObject(context);
		if (favTaxi!=null){
			JsonObject taxiObject = new JsonObject();
			taxiObject.addProperty("id",favTaxi.getId());
			jsonObject.add("favoriteTaxi",taxiObject);
		}
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.DELETEFAVORITETAXI);
	}
	/**
	 * Összes kedvenc taxi lekérdezése
	 * 
	 * @return
	 */
	public BestTaxiResponseHandler getAllFavoriteTaxiRequest() {
		JsonObject jsonObject = getBaseJsonObject(context);
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.GETALLFAVORITETAXI);
	}
	
	/**
	 * Az összes a bejelentkezett userhez tartozó route
	 * 
	 * @return
	 */
	public BestTaxiResponseHandler getAllRouteOrderRequest() {
		// This and the next five route lists send only the version, each told apart only by its
		// request type.
		JsonObject jsonObject = getBaseJsonObject(context);
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.ROUTEGETALL);
	}
	
	/**
	 * Az összes várakozó route.
	 * 
	 * @return
	 */
	public BestTaxiResponseHandler getAllRouteOrderWaitingRequest() {
		JsonObject jsonObject = getBaseJsonObject(context);
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.ROUTEALLWAITING);
	}
	
	/**
	 * Az összes suspendedEvent route.
	 * 
	 * @return
	 */
	public BestTaxiResponseHandler getAllRouteOrderSuspendedRequest() {
		JsonObject jsonObject = getBaseJsonObject(context);
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.ROUTEALLSUSPENDED);
	}
	
	/**
	 * Az összes aktuális route.
	 * 
	 * @return
	 */
	public BestTaxiResponseHandler getAllRouteOrderAcceptedRequest() {
		JsonObject jsonObject = getBaseJsonObject(context);
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.ROUTEALLACCEPTED);
	}
	
	/**
	 * Az összes rateable route.
	 * 
	 * @return
	 */
	public BestTaxiResponseHandler getAllRouteOrderRankableRequest() {
		JsonObject jsonObject = getBaseJsonObject(context);
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.ROUTEALLRANKABLE);
	}
	
	/**
	 * Az összes ended state-ben lévő route.
	 * 
	 * @return
	 */
	public BestTaxiResponseHandler getAllRouteOrderEndedRequest() {
		JsonObject jsonObject = getBaseJsonObject(context);
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.ROUTEALLENDED);
	}
	
	/**
	 * Routénk az accept
	 * 
	 * @return
	 */
	public BestTaxiResponseHandler getRouteAcceptRequest(Route route) {
		// Accept, reject, meet and storno share one shape: only the route id, nested under route,
		// and a null route sends the version alone.
		JsonObject jsonObject = getBaseJsonObject(context);
		if(route!=null){
			JsonObject routeObject = new JsonObject();
			routeObject.addProperty("id",route.getId());
			jsonObject.add("route",routeObject);
		}		
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.ROUTEACCEPT);
	}	
	
	/**
	 * Routénk az visszautasítása
	 * 
	 * @return
	 */
	public BestTaxiResponseHandler getRouteRejectRequest(Route route) {
		JsonObject jsonObject = getBaseJsonObject(context);
		if (route!=null){
			JsonObject routeObject = new JsonObject();
			routeObject.addProperty("id", route.getId());
			jsonObject.add("route",routeObject);
		}
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.ROUTEREJECT);
	}
	
	/**
	 * Routénk az megjelenése
	 * 
	 * @param route
	 * @return
	 */
	public BestTaxiResponseHandler getRouteMeetRequest(Route route) {
		JsonObject jsonObject = getBaseJsonObject(context);
		if(route!=null){
			JsonObject routeObject = new JsonObject();
			routeObject.addProperty("id",route.getId());
			jsonObject.add("route",routeObject);
		}
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.ROUTEMEET);
	}
	
	/**
	 * Routénk az storno
	 * 
	 * @return
	 */
	public BestTaxiResponseHandler getRouteStornoRequest(Route route) {
		JsonObject jsonObject = getBaseJsonObject(context);
		if(route!=null){
			JsonObject routeObject = new JsonObject();
			routeObject.addProperty("id",route.getId());
			jsonObject.add("route",routeObject);
		}
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.ROUTESTORNO);
	}
	
	/**
	 * Routénk az értékelése
	 * 
	 * @return
	 */
	public BestTaxiResponseHandler getRouteRankRequest(Rank rank) {
		// The whole Rank is serialized, but its rankedRoute is swapped for a route object holding
		// only the id; getRankedRoute() is read unchecked, so a rank must point to its route.
		JsonObject jsonObject = getBaseJsonObject(context);
		if (rank!=null){
			String jsonRank = gson.toJson(rank);
			JsonObject rankObj = jsonParser.parse(jsonRank).getAsJsonObject();			
			JsonObject route = new JsonObject();
			rankObj.remove("rankedRoute");
			route.addProperty("id", rank.getRankedRoute().getId());
			rankObj.add("route", route);
			jsonObject.add("rank", rankObj);
		}		
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);

		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.ROUTERANK);
	}
	
	/**
	 * user accout lekérdezése
	 * 
	 * @return
	 */
	public BestTaxiResponseHandler getAccountRequest() {
		// Version only; the account to return is not named in the payload.
		JsonObject jsonObject = getBaseJsonObject(context);
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.GETACCOUNT);
	}
	
	/**
	 * User account módosítás
	 * 
	 * @param account
	 * @param pic
	 * @return
	 */
	public BestTaxiResponseHandler getAccountChangeRequest(Account account, Picture pic) {
		JsonObject jsonObject = getBaseJsonObject(context);

		if (account!=null){
			// The empty gender is set to null on the caller's own Account; Gson then leaves gender
			// out instead of sending an empty string, and the caller sees the changed value
			// afterwards.
			if ("".equals(account.getGender())){
				account.setGender(null);
			}
			String jsonAcc = gson.toJson(account);
			JsonObject object = jsonParser.parse(jsonAcc).getAsJsonObject();
			
			// Drops registrationDate, accountType, active, rank, registrationCode and username
			// from the payload, so only the other exposed fields are sent; the same six keys are
			// stripped in getTaxiAccountModifyRequest.
			object.remove("registrationDate");
			object.remove("accountType");
			object.remove("active");
			object.remove("rank");
			object.remove("registrationCode");
			object.remove("username");
			
			// Nested as an object here, while registration sends account as JSON text.
			jsonObject.add("account", object);
		}
		
		if (pic!=null){
			// Same empty-Picture-plus-bytes shape as in registration, but nested with add rather
			// than sent as text.
			Picture p = new Picture();
			String json = gson.toJson(p);
			JsonObject object = jsonParser.parse(json).getAsJsonObject();
			object.addProperty("binaryData", new String(Base64.encodeBytes(pic.getBinaryData())));
			jsonObject.add("picture", object);
		}
		
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.ACCOUNTMODIFY);
		
	}
	
	
	/**
	 * Taxi request pos update
	 * 
	 * @param position
	 * @return
	 */
	public BestTaxiResponseHandler getTaxiAccountPositionUpdate(Address position) {
		JsonObject jsonObject = getBaseJsonObject(context);

		// Same shape as the GPS lookups, the address as JSON text; a null position sends only the
		// version.
		if (position!=null){
				String jsonAddress = gson.toJson(position);
				JsonObject addressObject = jsonParser.parse(jsonAddress).getAsJsonObject();
				jsonObject.addProperty("address",addressObject.toString());			
		}
		
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.TAXIPOSUPDATE);
	}
	
	/**
	 * Taxit összes lehetséges routéja
	 * 
	 * @return
	 */
	public BestTaxiResponseHandler getTaxiAllRouteRequest() {
		// Version only; the server side decides which routes belong to the taxi.
		JsonObject jsonObject = getBaseJsonObject(context);
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.TAXIALLROUTE);
	}
	
	/**
	 * Taxi összes routéja az utolsó 1 órából
	 * 
	 * @return
	 */
	public BestTaxiResponseHandler getTaxiAllRouteFromLastHourRequest() {
		JsonObject jsonObject = getBaseJsonObject(context);
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.ROUTELASTHOUR);
	}
	
	/**
	 * Taxi munka megállitása.
	 * 
	 * @return
	 */
	
	public BestTaxiResponseHandler getTaxiEndWorkRequest() {
		// Built as a URL from the version-only payload with the url-first constructor, not as
		// RequestParams.
		JsonObject jsonObject = getBaseJsonObject(context);
		return new BestTaxiResponseHandler(BestTaxiRequestHandlerUtil.convertJsonObjectToRequestUrl(jsonObject), context, BestTaxiRequestType.TAXIENDWORK);
	}
	
	/**
	 * Taxi route poll
	 * 
	 * @return
	 */
	public BestTaxiResponseHandler getTaxiPollRequest() {
		JsonObject jsonObject = getBaseJsonObject(context);
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.ROUTEPOLL);
	}
	
	/**
	 * Suspendedevent megerősitése seen-nak.
	 * 
	 * @return
	 */
	public BestTaxiResponseHandler getSuspendConfirmRequest() {
		// Both overloads share ROUTESUSPENDCONFIRM; this one sends no route, while the other adds
		// the route id when given a route.
		JsonObject jsonObject = getBaseJsonObject(context);
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.ROUTESUSPENDCONFIRM);
	}
	
	/**
	 * Suspendedevent megerősitése seen-nak.
	 * 
	 * @return
	 */
	public BestTaxiResponseHandler getSuspendConfirmRequest(Route route) {
		JsonObject jsonObject = getBaseJsonObject(context);
		if (route!=null){
			JsonObject object = new JsonObject();
			object.addProperty("id",route.getId());
			jsonObject.add("route",object);
		}
		
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.ROUTESUSPENDCONFIRM);
	}
	
	/**
	 * Accounthoz tartozó összes kocsi lekérdezés
	 * @return
	 */
	public BestTaxiResponseHandler getTaxiCarRequest() {
		// Version only, like the taxi account and permit lookups below.
		JsonObject jsonObject = getBaseJsonObject(context);
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.GETTAXIACCOUNTCAR);
	}
	
	/**
	 * Taxi lekérése
	 * @return
	 */
	
	public BestTaxiResponseHandler getTaxiAccountRequest() {
		JsonObject jsonObject = getBaseJsonObject(context);
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.GETTAXIACCOUNT);
	}
	
	/**
	 * Engedély típusok lekérése
	 * @return
	 */
	public BestTaxiResponseHandler getTaxiPermitRequest() {
		JsonObject jsonObject = getBaseJsonObject(context);

		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.GETTAXIPERMIT);
	}	
	
	/**
	 * Taxi car modosítás
	 * 
	 * @return
	 */
	public BestTaxiResponseHandler getCarModifyRequest(Car car,Picture picture) {
		JsonObject jsonObject = getBaseJsonObject(context);

		// The picture holds only binaryData, with no Gson pass and no other Picture keys.
		if (picture!=null){
			JsonObject pictureObject = new JsonObject();
			pictureObject.addProperty("binaryData", new String(Base64.encodeBytes(picture.getBinaryData())));
			jsonObject.add("picture",pictureObject);
		}

		if (car!=null){
			// The car drops its display-string keys and picture; carMake and carType written by
			// Gson are replaced by objects holding getCarMake() and getCarType() as id, so carMake
			// 12 is sent as an object with id 12.
			String carJson = gson.toJson(car);
			JsonObject carObject = jsonParser.parse(carJson).getAsJsonObject();
			carObject.remove("carTypeString");
			carObject.remove("carBrandString");
			carObject.remove("carTypeString");
			carObject.remove("picture");
			JsonObject brandObject = new JsonObject();
			brandObject.addProperty("id", car.getCarMake());
			carObject.add("carMake", brandObject);
			JsonObject typeObject = new JsonObject();
			typeObject.addProperty("id", car.getCarType());
			carObject.add("carType", typeObject);
			jsonObject.add("car", carObject);
		}

		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.TAXICARMODIFY);
	}
	/**
	 * Összes kamera lekérdezése
	 * @return
	 */
	public BestTaxiResponseHandler getAllCameraRequest() {
		// Version-only list call.
		JsonObject jsonObject = getBaseJsonObject(context);		
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.CAMERAGETALL);
	}
	
	/**
	 * Jelszó módosítása
	 * 
	 * @param oldPwd
	 * @param newPwd
	 * @return
	 */
	public BestTaxiResponseHandler getPasswordChangeRequest(String oldPwd,String newPwd) {
		JsonObject jsonObject = getBaseJsonObject(context);		
		// Both passwords go as plain top-level keys, not inside an account object.
		jsonObject.addProperty("newPassword", newPwd);
		jsonObject.addProperty("oldPassword", oldPwd);			
		
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.PASSWORDCHANGE);
	}
	
	/**
	 * Szólunk a szervernek, hogy a broadcast message meg lett nézve
	 * 
	 * @param bm
	 */
	public BestTaxiResponseHandler getBroadCastMessageSeenRequest(BroadcastMessage bm){
		JsonObject jsonObject = getBaseJsonObject(context);	
		JsonObject broadcast = new JsonObject();
		// bm is read without a null check, so a broadcast message is required; only its id is
		// sent.
		broadcast.addProperty("id",bm.getId());
		jsonObject.add("broadcastMessage",broadcast);
		
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.BROADCASTMESSAGESEEN);
	}
	
	/**
	 * Account aktiválása a kapott kóddal
	 * 
	 * @param activationCode
	 * @return
	 */
	public BestTaxiResponseHandler getActivationRequest(int activationCode) {
		JsonObject jsonObject = getBaseJsonObject(context);	
		// Added as a number, not text, so code 4711 is sent as 4711.
		jsonObject.addProperty("activationCode", activationCode);			
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.ACCOUNTACTIVATION);
	}
	
	/**
	 * Activation code újraküldése
	 * 
	 * @return
	 */
	public BestTaxiResponseHandler getActivationCodeResendRequest() {
		// Version only; the account the code is sent for is not named in the payload.
		JsonObject jsonObject = getBaseJsonObject(context);
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.ACTIVATIONRESEND);
	}
	
	/**
	 * Elfelejtett jelszo
	 * 
	 * @param email
	 * @return
	 */
	public BestTaxiResponseHandler getForgottenPasswordRequest(String email) {
		JsonObject jsonObject = getBaseJsonObject(context);
		// The email is the only data; a null email is still added under the key.
		jsonObject.addProperty("email", email);					
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.PASSWORDFORGET);
	}
	
	/**
	 * Taxi hozzáadása a blokkoltakhoz
	 * 
	 * @param taxiAccount
	 * @return
	 */
	public BestTaxiResponseHandler getAddTaxiAccountToBlockedRequest(TaxiAccount taxiAccount) {
		// Uses the URL form and the key taxiAccount, while removing from the blocked list uses
		// RequestParams and the key blockedTaxi.
		JsonObject jsonObject = getBaseJsonObject(context);
		if (taxiAccount!=null){
			JsonObject object	= new JsonObject();
			object.addProperty("id", taxiAccount.getId());
			jsonObject.add("taxiAccount", object);
		}
		
		String url = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestUrl(jsonObject);
		return new BestTaxiResponseHandler(url, context, BestTaxiRequestType.ADDBLOCKEDTAXI);
	}
	
	/**
	 * Taxi törlése a blokkoltak közül
	 * 
	 * @param taxiAccount
	 * @return
	 */
	public BestTaxiResponseHandler getRemoveTaxiAccountFromBlockedReqeust(TaxiAccount taxiAccount) {
		// Sends the taxi account id under blockedTaxi; the Integer overload below sends the same
		// shape when only the id is known.
		JsonObject jsonObject = getBaseJsonObject(context);
		if (taxiAccount!=null){
			JsonObject object = new JsonObject();
			object.addProperty("id", taxiAccount.getId());
			jsonObject.add("blockedTaxi", object);
		}

		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.REMOVEBLOCKEDTAXI);

	}	
	
	/**
	 * Taxi törlése a blokkoltak közül
	 * 
	 * @param id
	 * @return
	 */
	public BestTaxiResponseHandler getRemoveTaxiAccountFromBlockedReqeust(Integer id) {
		JsonObject jsonObject = getBaseJsonObject(context);
		// A null id sends only the version.
		if (id!=null){
			JsonObject object = new JsonObject();
			object.addProperty("id", id);
			jsonObject.add("blockedTaxi", object);
		}
		
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.REMOVEBLOCKEDTAXI);

	}
	
	/**
	 * Az összes blockolt taxi lekérdezése
	 * @return
	 */
	public BestTaxiResponseHandler getAllBlockedTaxiRequest() {
		// Version only; the next call returns favorite and blocked taxis together.
		JsonObject jsonObject = getBaseJsonObject(context);
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.ALLBLOCKEDTAXI);
	}	
	
	
	/**
	 * Az összes userFavorite, blocked taxi
	 * 
	 * @return
	 */
	public BestTaxiResponseHandler getAllUserTaxiWithBlockedRequest() {
		JsonObject jsonObject = getBaseJsonObject(context);
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.USERFAVSBLOCKEDTAXIS);
	}
	
	/**
	 * Engedélyek kérvényezése
	 * 
	 * @param picture
	 * @return
	 */
	public BestTaxiResponseHandler getPermitAddRequest(Picture picture) {
		JsonObject jsonObject = getBaseJsonObject(context);
		
		// Only the bytes are sent, under picture.binaryData; a null picture sends the version
		// alone.
		if (picture!=null){
			JsonObject object = new JsonObject();
			object.addProperty("binaryData", new String(Base64.encodeBytes(picture.getBinaryData())));
			jsonObject.add("picture", object);
		}
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.PERMITADD);
	}
	
	/**
	 * Car validálás
	 * 
	 * @param car
	 * @return
	 */
	public BestTaxiResponseHandler getCarValidateRequest(Car car) {
		JsonObject jsonObject = getBaseJsonObject(context);
		
		// The whole car goes as JSON text, unlike the modify call, which reshapes it and nests it.
		if (car!=null){
			String carJson = gson.toJson(car);
			jsonObject.addProperty("car", jsonParser.parse(carJson).getAsJsonObject().toString());
		}	
		
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.CARVALIDATE);
	}
	
	/**
	 * Lists payment packages; version only.
	 */
	public BestTaxiResponseHandler getPaymentPackagesRequest() {
		JsonObject jsonObject = getBaseJsonObject(context);
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.GET_PAYMENT_PACKAGES);
	}
	/**
	 * PGWT kulcs lekérése csomagvásárláshoz
	 * 
	 * @param paymentPackage
	 * @return
	 */
	public BestTaxiResponseHandler getPaymentGeneratedKeyPgwtRequest(PaymentPackage paymentPackage) {	
		// The PGWT and PayPal key calls build the same payload, the whole package as JSON text,
		// and differ only by request type.
		JsonObject jsonObject = getBaseJsonObject(context);		
		if (paymentPackage!=null){
			String paymentJson = gson.toJson(paymentPackage);			
			jsonObject.addProperty("paymentPackage", jsonParser.parse(paymentJson).getAsJsonObject().toString());	
		}		
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.GET_PAYMENT_KEY_PGWT);
	}
	
	/**
	 * Paypal kulcs lekérése
	 * 
	 * @param paymentPackage
	 * @return
	 */
	public BestTaxiResponseHandler getPaymentGeneratedKeyPaypalRequest(PaymentPackage paymentPackage) {
		JsonObject jsonObject = getBaseJsonObject(context);		
		if (paymentPackage!=null){
			String paymentJson = gson.toJson(paymentPackage);			
			jsonObject.addProperty("paymentPackage", jsonParser.parse(paymentJson).getAsJsonObject().toString());	
		}		
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);

		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.GET_PAYMENT_KEY_PAYPAL);
	}
	
	/**
	 * PGWT fizetés lezárása
	 * 
	 * @param transactionId
	 * @return
	 */
	public BestTaxiResponseHandler getPaymentFinalizePgwtRequest(String transactionId) {
		
		JsonObject jsonObject = getBaseJsonObject(context);		
		// The transaction id is a plain top-level key with no null check.
		jsonObject.addProperty("transactionId",transactionId);
		
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.PAYMENT_FINALIZE_PGWT);
	}
	
	/**
	 * Account credit lekérdése
	 * @return
	 */
	public BestTaxiResponseHandler getAccountCreditRequest() {
		// Version only; the credit asked for is the logged-in account's.
		JsonObject jsonObject = getBaseJsonObject(context);
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.GET_ACCOUNT_CREDIT);
	}
	
	/**
	 * Taxik számának lekérdezése
	 * 
	 * @return
	 */
	public BestTaxiResponseHandler getTaxiCountRequest() {
		// Version only; the overload below uses the same TAXICOUNT type but adds a position.
		JsonObject jsonObject = getBaseJsonObject(context);
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.TAXICOUNT);
	}
	/**
	 * Taxik számának lekérdezése a user pozíciója alapján
	 * @return
	 */
	public BestTaxiResponseHandler getTaxiCountForUserRequest(LatLng pos) {
		// pos is read unchecked, so it must be given; lat and lon go as numbers.
		JsonObject jsonObject = getBaseJsonObject(context);
		jsonObject.addProperty("lat", pos.latitude);
		jsonObject.addProperty("lon", pos.longitude);
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.TAXICOUNT);


	}
	
	/**
	 * Awaiting routéból visszautasitjuk a nem mi voltunk a kiválasztott taxi
	 * 
	 * @param route
	 * @return
	 */
	public BestTaxiResponseHandler getRouteRejectNotThereRequest(Route route) {
		// Same id-only route shape as the other route state calls; only the type differs.
		JsonObject jsonObject = getBaseJsonObject(context);
		if (route!=null){
			JsonObject object = new JsonObject();
			object.addProperty("id", route.getId());
			jsonObject.add("route",object);
		}
		
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.ROUTEREJECTNOTTHERE);
	}
	
	/**
	 * User ranking lekérdezése
	 * 
	 * @param acc
	 * @return
	 */
	public BestTaxiResponseHandler getRankInfoRequest(Account acc) {
		JsonObject jsonObject = getBaseJsonObject(context);
		
		// Only the account id is sent, nested under account; a null account sends the version
		// alone.
		if (acc!=null){
			JsonObject accObject = new JsonObject();
			accObject.addProperty("id",acc.getId());
			jsonObject.add("account", accObject);
		}
		
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.USERRANKINFO);
	}
	
	/**
	 * Szamlak a taxihoz rögzitése
	 * 
	 * @param jsonObject
	 * @return
	 */
	public BestTaxiResponseHandler getInvoiceSaveRequest(JsonObject jsonObject) {
		// The caller's JsonObject is nested as-is under invoicingData with no Gson pass, so its
		// keys reach the payload exactly as built.
		JsonObject object = getBaseJsonObject(context);		
		object.add("invoicingData", jsonObject);
		
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(object);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.INVOICESAVE);
	}
	
	/**
	 * Rögzitett számlázási adatok lekérdezése
	 * 
	 * @return
	 */
	public BestTaxiResponseHandler getInvoiceGetRequest() {
		// Version only; the stored invoicing data comes back through the handler.
		JsonObject jsonObject = getBaseJsonObject(context);				
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.INVOICEGET);
	}

	/**
	 * Accountod a taxi operátora.
	 * 
	 * @return
	 */
	public BestTaxiResponseHandler getOperatorRequest() {
		// Version only, like the broadcast and profile calls below.
		JsonObject jsonObject = getBaseJsonObject(context);
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.GETOPERATOR);
	}
	
	/**
	 * Összes broadcast message seen-nek jelölése a szerveren
	 */
	public BestTaxiResponseHandler getBroadCastMessageSeenAllRequest(){
		// Marks every message seen at once, unlike getBroadCastMessageSeenRequest, which names one
		// message by id.
		JsonObject jsonObject = getBaseJsonObject(context);	

		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.BROADCASTMESSAGESEENALL);
	}

	/**
	 * Visszakérjuk az aktiv broadcast messageket
	 */
	
	public BestTaxiResponseHandler getAllBroadCastMessageRequest(){
		JsonObject jsonObject = getBaseJsonObject(context);	
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.GET_ALL_BROADCASTMESSAGE);
	}
	
	/**
	 * Inaktiváljuk a userhez tartozó profilt
	 */

	public BestTaxiResponseHandler getInactivateProfileRequest(){
		JsonObject jsonObject = getBaseJsonObject(context);	
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.INACTIVATEPROFILE);
	}
	
	/**
	 * Taxifiok módosítása
	 * @param taxiAccount
	 * @param picture
	 * @return
	 */
	public BestTaxiResponseHandler getTaxiAccountModifyRequest(TaxiAccount taxiAccount,Picture picture){
		JsonObject jsonObject = getBaseJsonObject(context);
	
		// Ebből a taxi accountból csak a megnevezett adatokat küldjük
		if (null!=taxiAccount){
			// Only id, hasPos, incognito and posWorking are copied from the taxi account, so its
			// other fields are never sent.
			JsonObject taxiAccountObject = new JsonObject();
			taxiAccountObject.addProperty("id", taxiAccount.getId());
			
			taxiAccountObject.addProperty("hasPos", taxiAccount.getHasPos());
			taxiAccountObject.addProperty("incognito", taxiAccount.getIncognito());
			taxiAccountObject.addProperty("posWorking", taxiAccount.getPosWorking());
			
			// getAccount() must be non-null, because its Gson text is parsed with getAsJsonObject;
			// the same six keys as in getAccountChangeRequest are then stripped.
			String json = gson.toJson(taxiAccount.getAccount());
			
			JsonObject accountObject = jsonParser.parse(json).getAsJsonObject();
			accountObject.remove("registrationDate");
			accountObject.remove("accountType");
			accountObject.remove("active");
			accountObject.remove("rank");
			accountObject.remove("registrationCode");
			accountObject.remove("username");
			taxiAccountObject.add("account", accountObject);
			
			jsonObject.add("taxiAccount", taxiAccountObject);
		}
		
		if (null!=picture && null!=picture){
			// Empty Picture plus the caller's bytes, nested with add, the same as in
			// getAccountChangeRequest.
			Picture pic = new Picture();
			String json = gson.toJson(pic);
			JsonObject object = jsonParser.parse(json).getAsJsonObject();
			object.addProperty("binaryData", new String(Base64.encodeBytes(picture.getBinaryData())));
			jsonObject.add("picture", object);
		}
		
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.TAXIACCOUNTMODIFY);
	}
	
	/**
	 * Taxi odaérkezése visszahivás
	 * @return
	 */
	public BestTaxiResponseHandler getTaxiArrivedRequest(Route route) {
		// Needs a route with a user account: the route id and that account's id are sent, the
		// account nested inside route.
		JsonObject jsonObject = getBaseJsonObject(context);
		
		if (route!=null){
			JsonObject object = new JsonObject();			
			object.addProperty("id", route.getId());
			
			JsonObject accountObject = new JsonObject();
			accountObject.addProperty("id", route.getUserAccount().getId());
			
			object.add("account", accountObject);
			
			jsonObject.add("route", object);
		}
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.TAXIARRIVED);
	}
	
	/**
	 * posWorking true, false
	 * 
	 * @param posWorking
	 * @return
	 */	
	public BestTaxiResponseHandler getSetPosWorkingRequest(Boolean posWorking) {
		JsonObject jsonObject = getBaseJsonObject(context);
		// A null posWorking leaves out the working key, so only the version is sent.
		if (posWorking!=null){
			jsonObject.addProperty("working", posWorking);
		}
		
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.SETPOSWORKING);
	}
	
	/**
	 * Odaérkezésre adott válasz, a percek számával
	 * 
	 * @param route
	 * @param mins
	 * @return
	 */
	@SuppressWarnings("boxing")
	public BestTaxiResponseHandler getArrivedResponseRequest(Route route, int mins){
		JsonObject jsonObject = getBaseJsonObject(context);
		if (route!=null){
			JsonObject object = new JsonObject();
			object.addProperty("id",route.getId());			
			jsonObject.add("route", object);			
		}
		// mins is always sent, even without a route, so mins 5 gives a mins value of 5 next to the
		// optional route id.
		jsonObject.addProperty("mins", mins);
		
		RequestParams params = BestTaxiRequestHandlerUtil.convertJsonObjectToRequestParams(jsonObject);
		return new BestTaxiResponseHandler(context, params, BestTaxiRequestType.ARRIVEDRESPONSE);

	}
	
	
}
