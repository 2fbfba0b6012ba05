/*
 * Persists login session state for the app: string and boolean values such as the main auth token,
 * Paymaya credentials, QR code details, address, auto-load settings and dashboard flags go into
 * one private SharedPreferences file, while the signed-in user's Profile lives in the default
 * Realm. The logged-in flag gates the Realm side: getLoggedInUser and setIfRegistered only touch
 * Realm when it is true, and the registration getters read through getLoggedInUser.
 * setLoggedInUser stores the Profile and token before it raises that flag, while
 * setLoggedIn(false) and set1stTimeDashboard(false) wipe the whole preferences file.
 */
package com.smart.one_ka_partner_app.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.smart.one_ka_partner_app.models.Profile;

import io.realm.Realm;

@SuppressWarnings({"SameParameterValue", "WeakerAccess"})
public class SessionManager {

    private final String TAG = getClass().getSimpleName();
    // Stored values are found by these exact strings, so changing one strands whatever was already
    // saved under the old string.
    private static final String KEY_TOKEN = "key_token";
    private static final String KEY_STATUS = "key_user_status";
    private static final String KEY_LOGGED_IN = "key_is_logged_in";
    private static final String KEY_DASHBOARD_POP_UP = "key_is_dashboard_pop_up";
    private static final String KEY_DASHBOARD_POP_UP_AUTO_LOAD = "key_is_dashboard_pop_up_auto_load";
    private static final String KEY_DASHBOARD_REDIRECT_PAYMAYA = "key_is_dashboard_redirect_paymaya";
    private static final String KEY_DASHBOARD_AUTO_RELOAD = "key_is_dashboard_auto_reload";
    private static final String KEY_WIFI_LOGGED_IN = "key_wifi_is_logged_in";
    private static final String KEY_PAYMAYA_ACCESS_TOKEN = "key_paymaya_access_token";
    private static final String KEY_PAYMAYA_DEVICE_ID = "key_paymaya_device_id";
    private static final String KEY_PAYMAYA_TOKEN = "key_paymaya_token";
    private static final String KEY_PAYMAYA_QR_CODE_ID = "key_paymaya_qr_code_id";
    private static final String KEY_PAYMAYA_QR_CODE_NAME = "key_paymaya_qr_code_name";
    // Unlike its neighbours this key's string is upper-case; it is the key that
    // setKeyPaymayaQrCodeLocation writes.
    private static final String KEY_PAYMAYA_QR_CODE_TITLE = "KEY_PAYMAYA_QR_CODE_TITLE";
    private static final String KEY_FULL_ADDRESS = "key_full_address";
    private static final String KEY_AUTOLOAD_AMOUNT = "key_autoload_amount";
    private static final String KEY_AUTOLOAD_AMOUNT_ID = "key_autoload_amount_id";
    private static final String KEY_ALLOWED_AUTOLOAD_AMOUNT = "key_allowed_autoload_amount";
    private static final String KEY_PAYMAYA_EDIT_PHOTO_ID = "key_payamaya_edit_photo_id";
    // Public because callers pass them as regType to setRegistration or setIfRegistered, whose
    // switch can use them as case labels since they are compile-time constants.
    public static final String KEY_REGISTRATION_PM = "key_reg_pm";
    public static final String KEY_REGISTRATION_BC = "key_reg_bc";
    // Used only as a preference flag by setMVPRLoggedIn; if passed to setIfRegistered it would
    // fall into the Paymaya branch.
    private static final String KEY_REGISTRATION_MVPR = "key_reg_mvpr";
    private static final String KEY_USER_PASS ="key_user_pass";
    private final SharedPreferences mPref;

    // Every instance opens the same named file in private mode, so values written through one
    // instance are read by any other, whichever Context is passed.
    public SessionManager(Context context) {
        mPref = context.getSharedPreferences("com.smart.one_ka_partner_app.PREF", Context.MODE_PRIVATE);
    }

    // apply() updates the in-memory copy at once and writes to disk in the background, so a
    // getToken call right after sees the new value; the same holds for every setter here.
    public void setToken(String token) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString(KEY_TOKEN, token);
        editor.apply();
    }



    // set1stTimeDashboard(false) applies its own editor, which clears every key first; this
    // editor's puts apply afterwards. The file therefore ends up empty except for these six keys
    // set to empty or false. The logged-in flag is removed, so isLoggedIn then returns false,
    // while the Realm Profile is left as it is.
    public void clearSessionManagerToken() {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString(KEY_TOKEN, "");
        editor.putString(KEY_PAYMAYA_TOKEN, "");
        editor.putString(KEY_PAYMAYA_ACCESS_TOKEN, "");
        editor.putString(KEY_PAYMAYA_DEVICE_ID, "");
        editor.putBoolean(KEY_PAYMAYA_EDIT_PHOTO_ID, false);
        editor.putString(KEY_FULL_ADDRESS, "");
        set1stTimeDashboard(false);
        editor.apply();
    }

    // Resets only the three Paymaya credential keys; the main token, QR data and other flags stay.
    public void clearPaymayaSessionToken() {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString(KEY_PAYMAYA_TOKEN, "");
        editor.putString(KEY_PAYMAYA_ACCESS_TOKEN, "");
        editor.putString(KEY_PAYMAYA_DEVICE_ID, "");
        editor.apply();
    }

    public String getToken() {
        return mPref.getString(KEY_TOKEN, "");
    }



    public void setKeyPaymayaAccessToken(String token) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString(KEY_PAYMAYA_ACCESS_TOKEN, token);
        editor.apply();
    }

    public String getKeyPaymayaAccessToken() {
        return mPref.getString(KEY_PAYMAYA_ACCESS_TOKEN, "");
    }

    public void setKeyPaymayaDevicID(String devicID) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString(KEY_PAYMAYA_DEVICE_ID, devicID);
        editor.apply();
    }

    public String getKeyPaymayaDeviceID() {
        return mPref.getString(KEY_PAYMAYA_DEVICE_ID, "");
    }

    public void setKeyPaymayaToken(String token) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString(KEY_PAYMAYA_TOKEN, token);
        editor.apply();
    }

    public String getKeyPaymayaToken() {
        return mPref.getString(KEY_PAYMAYA_TOKEN, "");
    }

    public void setKeyPaymayaQrCodeID(String devicID) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString(KEY_PAYMAYA_QR_CODE_ID, devicID);
        editor.apply();
    }

    public String getKeyPaymayaQrCodeID() {
        return mPref.getString(KEY_PAYMAYA_QR_CODE_ID, "");
    }

    public void setKeyPaymayaQrCodeName(String devicID) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString(KEY_PAYMAYA_QR_CODE_NAME, devicID);
        editor.apply();
    }

    public String getKeyPaymayaQrCodeName() {
        return mPref.getString(KEY_PAYMAYA_QR_CODE_NAME, "");
    }

    // Writes KEY_PAYMAYA_QR_CODE_TITLE, the same key that getKeyPaymayaQrCodeLocation reads and
    // clearDataQRCode blanks.
    public void setKeyPaymayaQrCodeLocation(String devicID) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString(KEY_PAYMAYA_QR_CODE_TITLE, devicID);
        editor.apply();
    }

    public String getKeyPaymayaQrCodeLocation() {
        return mPref.getString(KEY_PAYMAYA_QR_CODE_TITLE, "");
    }

    // Blanks the three QR values rather than removing them; the getters return empty either way.
    public void clearDataQRCode(){
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString(KEY_PAYMAYA_QR_CODE_ID, "");
        editor.putString(KEY_PAYMAYA_QR_CODE_NAME, "");
        editor.putString(KEY_PAYMAYA_QR_CODE_TITLE, "");
        editor.apply();
    }


    public void setKeyFullAddress(String token) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString(KEY_FULL_ADDRESS, token);
        editor.apply();
    }

    public String getKeyFullAddress() {
        return mPref.getString(KEY_FULL_ADDRESS, "");
    }


    // The amount is kept as an unparsed string, and an unset value reads back as empty.
    public void setKeyAutoLoadAmount(String token) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString(KEY_AUTOLOAD_AMOUNT, token);
        editor.apply();
    }

    public String getKeyAutoloadAmount() {
        return mPref.getString(KEY_AUTOLOAD_AMOUNT, "");
    }

    public void setKeyAutoloadAmountId(String token) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString(KEY_AUTOLOAD_AMOUNT_ID, token);
        editor.apply();
    }

    public String getKeyAutoloadAmountId() {
        return mPref.getString(KEY_AUTOLOAD_AMOUNT_ID, "");
    }

    // Stores the given value, so passing false replaces a stored true.
    public void setKeyAllowAutoLoad(boolean isKeyAllowAutoLoad) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putBoolean(KEY_ALLOWED_AUTOLOAD_AMOUNT, isKeyAllowAutoLoad);
        editor.apply();
    }

    public boolean isKeyAllowAutoLoad() {
        return mPref.getBoolean(KEY_ALLOWED_AUTOLOAD_AMOUNT, false);
    }

    // Unlike the other string getters this defaults to null, so callers must handle a missing
    // value.
    public String getPassword() {
        return mPref.getString(KEY_USER_PASS, null);
    }


    // True only adds the flag; false calls clear(), which removes every key in the file, including
    // the token and Paymaya credentials, while the Realm Profile stays. Example: after
    // setToken("abc") then setLoggedIn(false), getToken returns empty.
    public void setLoggedIn(boolean isLoggedIn) {
        SharedPreferences.Editor editor = mPref.edit();
        if (isLoggedIn) {
            editor.putBoolean(KEY_LOGGED_IN, true);
        } else {
            editor.clear();
        }
        editor.apply();
    }

    public boolean isLoggedIn(){
        return mPref.getBoolean(KEY_LOGGED_IN, false);
    }


    // As with setLoggedIn, false clears every key in the file.
    public void set1stTimeDashboard(boolean is1stTimeDashboard) {
        SharedPreferences.Editor editor = mPref.edit();
        if (is1stTimeDashboard) {
            editor.putBoolean(KEY_DASHBOARD_POP_UP, true);
        } else {
            editor.clear();
        }
        editor.apply();
    }

    public boolean is1stTimeDashboard(){
        return mPref.getBoolean(KEY_DASHBOARD_POP_UP, false);
    }


    // Both branches write the given value, so false overwrites only this key, unlike setLoggedIn.
    public void setAfterLoginAutoLoadDashBoard(boolean isAfterLoginAutoLoadDashBoard) {
        SharedPreferences.Editor editor = mPref.edit();
        if (isAfterLoginAutoLoadDashBoard) {
            editor.putBoolean(KEY_DASHBOARD_POP_UP_AUTO_LOAD, true);
        } else {
            editor.putBoolean(KEY_DASHBOARD_POP_UP_AUTO_LOAD, false);
        }
        editor.apply();
    }

    public boolean isAfterLoginAutoLoadDashBoard(){
        return mPref.getBoolean(KEY_DASHBOARD_POP_UP_AUTO_LOAD, false);
    }


    // False resets only the redirect flag.
    public void setDashboardRedirectPaymaya(boolean isRedirectPaymayaDashboard) {
        SharedPreferences.Editor editor = mPref.edit();
        if (isRedirectPaymayaDashboard) {
            editor.putBoolean(KEY_DASHBOARD_REDIRECT_PAYMAYA, true);
        } else {
            editor.putBoolean(KEY_DASHBOARD_REDIRECT_PAYMAYA, false);
        }
        editor.apply();
    }

    public boolean isRedirectPaymayaDashboard(){
        return mPref.getBoolean(KEY_DASHBOARD_REDIRECT_PAYMAYA, false);
    }

    // Kept as a string; isDashboardAutoReload returns it unchanged, or empty when unset.
    public void setDashboardAutoReload(String dashboardAutoReload) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString(KEY_DASHBOARD_AUTO_RELOAD, dashboardAutoReload);
        editor.apply();
    }

    public String isDashboardAutoReload(){
        return mPref.getString(KEY_DASHBOARD_AUTO_RELOAD, "");
    }

    public void setWIFILoggedIn(boolean isWIFILoggedIn) {
        SharedPreferences.Editor editor = mPref.edit();
        if (isWIFILoggedIn) {
            editor.putBoolean(KEY_WIFI_LOGGED_IN, true);
        } else {
            editor.putBoolean(KEY_WIFI_LOGGED_IN, false);
        }
        editor.apply();
    }

    public boolean isWIFILoggedIn(){
        return mPref.getBoolean(KEY_WIFI_LOGGED_IN, false);
    }



    // clearSessionManagerToken also resets this flag to false.
    public void setEditPayMayaPhotoID(boolean isEditPayMayaPhotoID) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putBoolean(KEY_PAYMAYA_EDIT_PHOTO_ID, isEditPayMayaPhotoID);
        editor.apply();
    }

    public boolean isEditPayMayaPhotoID(){
        return mPref.getBoolean(KEY_PAYMAYA_EDIT_PHOTO_ID, false);
    }

    public void setMVPRLoggedIn(boolean isMVPRLoggedIn) {
        SharedPreferences.Editor editor = mPref.edit();
        if (isMVPRLoggedIn) {
            editor.putBoolean(KEY_REGISTRATION_MVPR, true);
        } else {
            editor.putBoolean(KEY_REGISTRATION_MVPR, false);
        }
        editor.apply();
    }

    public boolean isMVPRLoggedIn(){
        return mPref.getBoolean(KEY_REGISTRATION_MVPR, false);
    }

    // Returns null when the flag is false. When it is true, it returns the first Profile in the
    // default Realm, which holdUserProfile keeps to a single record, or null if none is stored.
    public Profile getLoggedInUser() {
        if (isLoggedIn()) {
            final Realm realm = Realm.getDefaultInstance();
            return realm.where(Profile.class).findFirst();
        } else
            return null;
    }

    // Runs two separate Realm transactions, one per flag; each does nothing while logged out.
    public void optOutOfPayBills() {
        setIfRegistered(KEY_REGISTRATION_BC, false);
        setIfRegistered(KEY_REGISTRATION_PM, false);
    }

    public void setRegistration(String regType) {
        setIfRegistered(regType, true);
    }

    // Acts only when logged in. KEY_REGISTRATION_BC sets the Bc flag, and every other string,
    // including KEY_REGISTRATION_PM and e.g. "key_reg_mvpr", falls to the default and sets the
    // Paymaya flag. A null regType throws in the switch, and the code assumes a Profile exists,
    // since user is dereferenced without a check.
    public void setIfRegistered(String regType, Boolean isRegistered) {
        if (isLoggedIn()) {
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            Profile user = realm.where(Profile.class).findFirst();
            switch (regType) {
                case KEY_REGISTRATION_BC:
                    user.setBcRegistered(isRegistered);
                    break;
                case KEY_REGISTRATION_PM:
                default:
                    user.setPaymayaRegistered(isRegistered);
                    break;
            }
            realm.copyToRealm(user);
            realm.commitTransaction();
            realm.close();
        }
    }

    // Requires a logged-in state with a stored Profile; otherwise getLoggedInUser returns null and
    // this call throws NullPointerException. The same applies to the next three getters.
    public Boolean isPaymayaRegistered() {
        return getLoggedInUser().isPaymayaRegistered();
    }

    public Boolean isBcRegistered() {
        return getLoggedInUser().isBcRegistered();
    }

    // Queries Realm once per flag; the second query is skipped when the Paymaya flag is false
    // because && short-circuits.
    public Boolean isPayBillsRegistered() {
        return getLoggedInUser().isPaymayaRegistered() && getLoggedInUser().isBcRegistered();
    }

    public Boolean isEmailValidated() {
        return getLoggedInUser().isEmailValidated();
    }

    // Defaults to false, which is also what it returns after any whole-file clear.
    public boolean isWaitingToBeVerified() {
        return mPref.getBoolean(KEY_STATUS, false);
    }

    // False resets only the waiting flag.
    public void setWaitingToBeVerified(boolean isWaiting) {
        SharedPreferences.Editor editor = mPref.edit();
        if (isWaiting) {
            editor.putBoolean(KEY_STATUS, true);
        } else {
            editor.putBoolean(KEY_STATUS, false);
        }
        editor.apply();
    }

    // Stores the Profile and token first and only then sets the logged-in flag, so getLoggedInUser
    // finds the Profile once the flag is true.
    public void setLoggedInUser(String id, final Profile userProfile, final String email, final Boolean hasPin, final String token) {
        holdUserProfile(id, userProfile, email,hasPin, token);
        setLoggedIn(true);
    }

    // Deletes every stored Profile before copying in the given one with id and email set, so Realm
    // holds at most one Profile, which getLoggedInUser relies on. The token is written only after
    // the transaction commits.
    public void holdUserProfile(String id, final Profile userProfile, final String email, final Boolean hasPin, final String token){
        final Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.delete(Profile.class);
        userProfile.setId(id);
        userProfile.setEmail(email);
        realm.copyToRealm(userProfile);
        realm.commitTransaction();
        realm.close();
        setToken(token);

    }

    // Passes through holdPaymayaToken to setKeyPaymayaToken, so all three write the same key.
    public void setPaymayaToken(String paymayaToken){
        holdPaymayaToken(paymayaToken);
    }

    public void holdPaymayaToken(String paymayaToken){
        setKeyPaymayaToken(paymayaToken);
    }
}
