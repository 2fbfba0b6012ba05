/*
 * Keeps a user's registration profile (names, birth details, present and permanent addresses, ID
 * details, upload links) plus assorted status, message and code strings in one SecurePreferences
 * store owned by a singleton. init builds the store and one shared editor. After that, each save
 * method puts a single string under its own fixed key and calls apply(), and each get method reads
 * that key back with an empty-string default. clearData blanks a large fixed set of these keys in
 * one batch and leaves the rest alone. init has to run before any other call, because both backing
 * fields are lateinit.
 */
package com.smart.one_ka_partner_app.pref

import android.content.Context
import android.content.SharedPreferences

import com.securepreferences.SecurePreferences

/**
 * As a Kotlin object there is exactly one instance per process, so every caller reads and writes
 * the same store through the same editor.
 */
object PaymayaRegManager {


    /**
     * Each string here is the name the value is persisted under. Changing a string does not move
     * data: values saved under the old name stay in the store but no method here can reach them.
     * The "AccountManager." or other prefixes are only part of the stored names.
     */
    private const val verificationIdKey = "PaymayaRegManager.VERIFICATION_ID_KEY"
    private const val mecomKey = "AccountManager.MECOM_KEY"
    private const val pinKey = "AccountManager.PIN_KEY"
    private const val emailKey = "PaymayaRegManager.EMAIL_KEY"
    private const val phoneKey = "PaymayaRegManager.PHONE_KEY"
    private const val firstNameKey = "PaymayaRegManager.FIRST_NAME_KEY"
    private const val middleNameKey = "PaymayaRegManager.MIDDLE_NAME_KEY"
    private const val lastNameKey = "PaymayaRegManager.LAST_NAME_KEY"
    private const val bdateKey = "PaymayaRegManager.BIRTH_DATE"
    private const val placeofbirthdKey = "PaymayaRegManager.PLACE_OF_BIRTH"
    private const val countryKey = "PaymayaRegManager.COUNTRY"
    private const val nationalityKey = "PaymayaRegManager.NATIONALITY"
    private const val sourcefundKey = "PaymayaRegManager.SOURCE_OF_FUND"
    private const val workKey = "PaymayaRegManager.WORK_NATURE"
    /**
     * The address-choice value is written and cleared as plain text like everything else, so
     * callers must agree among themselves on which strings stand for which state.
     */
    private const val checkedValueAddress = "PaymayaRegManager.CHECKED_STATUS_ADDRESS"
    private const val tvPrimaryAddressKey = "PaymayaRegManager.MAIN_PRIMARY"
    private const val tvSecondaryAddressKey = "PaymayaRegManager.MAIN_SECONDARY"
    private const val tvBrgyKey = "PaymayaRegManager.MAIN_BRGY"
    private const val tvCityAddressKey = "PaymayaRegManager.MAIN_CITY"
    private const val tvProvinceAddressKey = "PaymayaRegManager.MAIN_PROVINCE"
    private const val tvCountryAddressKey = "PaymayaRegManager.MAIN_COUNTRY"
    private const val tvZipCodeAddressKey = "PaymayaRegManager.MAIN_ZIPCODE"
    /**
     * The permanent-address keys are a second set, separate from the tv...Address keys above.
     * Saving a present-address field never changes the matching permanent one, and the reverse is
     * also true.
     */
    private const val tvPemanentAddressline1 = "PaymayaRegManager.PERMANENT_ADDRESS"
    private const val tvPemanentBarangay = "PaymayaRegManager.PERMANENT_BRGY"
    private const val tvPemanentCity = "PaymayaRegManager.PERMANENT_CITY"
    private const val tvPemanentState = "PaymayaRegManager.PERMANENT_STATE"
    private const val tvPemanentZipcode = "PaymayaRegManager.PERMANENT_ZIPCODE"
    private const val tvPemanentCountry = "PaymayaRegManager.PERMANENT_COUNTRY"
    private const val validIDtype = "PaymayaRegManager.VALID_ID_TYPE"
    private const val validIDtypeName= "PaymayaRegManager.VALID_ID_TYPE_NAME"
    private const val validIDnumber = "PaymayaRegManager.VALID_ID_NUMBER"
    private const val validIDexpDate = "PaymayaRegManager.VALID_ID_EXPDATE"
    private const val fromResetPassKey = "AccountManager.FROM_RESET_PASS_KEY"
    private const val moneyCodeReloadID = "PaymayaRegManager.MONEY_CODE_RELOAD_ID"
    private const val topUpPartnersContentIdKey = "PaymayaRegManager.TOP_UP_PARTNERS_CONTENT_ID"
    private const val topUpPartnersContentImgKey =
        "PaymayaRegManager.TOP_UP_PARTNERS_CONTENT_IMG_URL"
    private const val topUpPartnersContentBodyKey = "PaymayaRegManager.TOP_UP_PARTNERS_CONTENT_BODY"
    private const val reg_account_status = "PaymayaRegManager.REG_ACCT_STAT"
    private const val reg_status = "PaymayaRegManager.REG_STAT"
    private const val reg_profid = "PaymayaRegManager.REG_PROF_ID"
    private const val reg_kyc_rnn = "PaymayaRegManager.REG_KYC_RNN"
    private const val reg_topup_stat = "PaymayaRegManager.REG_TOPUP_STAT"
    private const val reg_topup_msg = "PaymayaRegManager.REG_TOPUP_MSG"
    private const val reg_qr_stat = "PaymayaRegManager.REG_QR_STAT"
    private const val reg_qr_msg = "PaymayaRegManager.REG_QR_MSG"
    private const val reg_shop_stat = "PaymayaRegManager.REG_SHOP_STAT"
    private const val reg_shop_msg = "PaymayaRegManager.REG_SHOP_MSG"
    private const val reg_billpay_stat = "PaymayaRegManager.REG_BILLPAY_STAT"
    private const val reg_billpay_msg = "PaymayaRegManager.REG_BILLPAY_MSG"
    private const val reg_addmoney_stat = "PaymayaRegManager.REG_ADDMONEY_STAT"
    private const val reg_addmoney_msg = "PaymayaRegManager.REG_ADDMOMNEY_MSG"
    private const val login_paymaya_flag = "PaymayaRegManager.LOGIN_PAYMAYA_FLAG"
    private const val reg_name_birth_country = "PaymayaRegManager.REG_NAME_BIRTH_COUNTRY"
    private const val reg_name_nationality = "PaymayaRegManager.REG_NAME_NATIONALITY"
    private const val reg_name_present_country = "PaymayaRegManager.REG_NAME_PRESENT_COUNTRY"
    private const val reg_name_permanent_country = "PaymayaRegManager.REG_NAME_PERMANENT_COUNTRY"
    private const val paymaya_status_registration = "PaymayaRegManager.REG_NAME_PERMANENT_COUNTRY"
    private const val paymaya_forgotpasswor_token = "PaymayaRegManager.FORGOT_PASSWORD_TOKEN"
    private const val front_id_resource_link = "PaymayaRegManager.front_id_resource_link"
    private const val back_id_resource_link = "PaymayaRegManager.back_id_resource_link"
    /**
     * These three keys back saveMoneyCode, saveMoneyAmount and saveMoneyDate. They are separate
     * entries from flag_generate_money and flag_add_money_code below, so the two groups of code
     * methods never read each other's values.
     */
    private const val generateCodeKey = "PaymayaRegManager.ADD_MONEY_GENERATE_CODE"
    private const val generateAmountKey = "PaymayaRegManager.ADD_MONEY_GENERATE_AMOUNT"
    private const val generateMoneyDate = "PaymayaRegManager.ADD_MONEY_GENERATE_MONEY"
    private const val video_upload_resource_link = "PaymayaRegManager.video_upload_resource_link"
    private const val flag_load_bsl = "AccountManager.FLAG_LOAD_BSL"
    private const val flag_generate_money = "AccountManager.FLAG_GENERATE_MONEY"
    private const val flag_add_money_code = "AccountManager.FLAG_ADD_MONEY_CODE"
    private const val flag_qr_code = "AccountManager.FLAG_QR_CODE"
    private const val front_id_time_stamp = "AccountManager.FRONT_ID_TIME_STAMP"
    private const val back_id_time_stamp = "AccountManager.BACK_ID_TIME_STAMP"
    private const val video_time_stamp = "AccountManager.Timestamp"

    /**
     * Both fields are lateinit, so any save or get reached before init throws
     * UninitializedPropertyAccessException instead of returning a default.
     */
    private lateinit var sharedPref: SecurePreferences
    /**
     * One editor is reused for the life of the object instead of calling edit() per write. Every
     * save applies right after its put, so no put is left pending between calls.
     */
    private lateinit var editor: SharedPreferences.Editor


    /**
     * Creates the store from the given context and takes its editor. Calling init again replaces
     * both fields, and later saves and gets then use the new pair.
     */
    fun init(context: Context) {
        sharedPref = SecurePreferences(context)
        editor = sharedPref.edit()
    }

    /**
     * Writes under flag_load_bsl. getBSLLoad reads that same key, so this pair is linked only by
     * the shared key and not by matching names.
     */
    fun saveLoad(load:String){
        editor.putString(flag_load_bsl,load)
        editor.apply()
    }

    /**
     * Returns "" both when nothing was ever saved and after clearData has written "" here, so a
     * caller cannot tell the two cases apart. The nullable type comes from getString's Java
     * signature, and with a non-null default an absent key yields "".
     */
    fun getBSLLoad():String?{
        return sharedPref.getString(flag_load_bsl,"")
    }

    /**
     * Writes under flag_generate_money, which is not the key used by saveMoneyCode. clearData
     * blanks this one.
     */
    fun saveGenerateMoneyCode(load:String){
        editor.putString(flag_generate_money,load)
        editor.apply()
    }

    fun getGenerateMoneyCode():String?{
        return sharedPref.getString(flag_generate_money,"")
    }

    /**
     * flag_add_money_code is not in clearData's list, so a value saved here survives a clear and
     * changes only when this method is called again.
     */
    fun saveAddMoneyCode(load:String){
        editor.putString(flag_add_money_code,load)
        editor.apply()
    }

    fun getAddMoneyCode():String?{
        return sharedPref.getString(flag_add_money_code,"")
    }


    /**
     * Writes "" to each listed key instead of removing it. Afterwards the keys still exist, and
     * each matching getter returns "", the same result as a key never saved. All puts share one
     * apply() at the end. Keys not written here keep their current values: the verification ID,
     * the add-money code flag, the login flag, the forgot-password token and the three timestamps.
     */
    fun clearData() {

        editor.putString(flag_load_bsl,"")
        editor.putString(flag_generate_money,"")
        editor.putString(phoneKey, "")
        editor.putString(emailKey, "")
        editor.putString(firstNameKey, "")
        editor.putString(middleNameKey, "")
        editor.putString(lastNameKey, "")
        editor.putString(bdateKey, "")
        editor.putString(placeofbirthdKey, "")
        editor.putString(countryKey, "")
        editor.putString(nationalityKey, "")
        editor.putString(sourcefundKey, "")
        editor.putString(workKey, "")
        editor.putString(tvPrimaryAddressKey, "")
        editor.putString(tvSecondaryAddressKey, "")
        editor.putString(tvBrgyKey, "")
        editor.putString(tvCityAddressKey, "")
        editor.putString(tvProvinceAddressKey, "")
        editor.putString(tvCountryAddressKey, "")
        editor.putString(tvZipCodeAddressKey, "")
        editor.putString(tvPemanentAddressline1, "")
        editor.putString(tvPemanentBarangay, "")
        editor.putString(tvPemanentCity, "")
        editor.putString(tvPemanentState, "")
        editor.putString(tvPemanentZipcode, "")
        editor.putString(tvPemanentCountry, "")
        editor.putString(validIDtype, "")
        editor.putString(validIDtypeName, "")
        editor.putString(validIDnumber, "")
        editor.putString(validIDexpDate, "")
        editor.putString(checkedValueAddress, "")
        editor.putString(moneyCodeReloadID, "")
        editor.putString(topUpPartnersContentIdKey, "")
        editor.putString(topUpPartnersContentImgKey, "")
        editor.putString(topUpPartnersContentBodyKey, "")
        editor.putString(front_id_resource_link, "")
        editor.putString(back_id_resource_link, "")
        editor.putString(generateCodeKey, "")
        editor.putString(generateAmountKey, "")
        editor.putString(generateMoneyDate, "")
        editor.putString(video_upload_resource_link, "")
        editor.putString(reg_profid, "")
        editor.putString(reg_status, "")
        editor.putString(reg_account_status, "")
        editor.putString(reg_qr_stat, "")
        editor.putString(reg_qr_msg, "")
        editor.putString(reg_topup_stat, "")
        editor.putString(reg_topup_msg, "")
        editor.putString(reg_shop_stat, "")
        editor.putString(reg_shop_msg, "")
        editor.putString(reg_billpay_stat, "")
        editor.putString(reg_billpay_msg, "")
        editor.putString(reg_addmoney_stat, "")
        editor.putString(reg_addmoney_msg, "")
        editor.putString(reg_kyc_rnn, "")
        editor.putString(reg_name_birth_country, "")
        editor.putString(reg_name_nationality, "")
        editor.putString(reg_name_present_country, "")
        editor.putString(reg_name_permanent_country, "")
        editor.putString(video_upload_resource_link, "")
        // Only this call sends the batch to the store. Without it, the blanks would sit pending in
        // the shared editor until some later save's apply() carried them along with that save's
        // own value.
        editor.apply()

    }


    /**
     * The forgot-password token is outside clearData's list, so it persists until another call
     * here overwrites it.
     */
    fun savepaymaya_forgotpasswor_token(forgot_token: String) {
        editor.putString(paymaya_forgotpasswor_token, forgot_token)
        editor.apply()
    }

    fun getpaymaya_forgot_token(): String? {
        return sharedPref.getString(paymaya_forgotpasswor_token, "")
    }

    /**
     * The front, back and video links are all blanked by clearData. After a clear, getfronturl,
     * getbackurl and getvideourl return "" until saved again.
     */
    fun savefronturl(fronturl: String) {
        editor.putString(front_id_resource_link, fronturl)
        editor.apply()
    }

    fun getfronturl(): String? {
        return sharedPref.getString(front_id_resource_link, "")
    }

    fun savebackurl(backurl: String) {
        editor.putString(back_id_resource_link, backurl)
        editor.apply()
    }

    fun getbackurl(): String? {
        return sharedPref.getString(back_id_resource_link, "")
    }

    fun savevideourl(videourl: String) {
        editor.putString(video_upload_resource_link, videourl)
        editor.apply()
    }

    fun getvideourl(): String? {
        return sharedPref.getString(video_upload_resource_link, "")
    }

    /**
     * verificationIdKey is not in clearData's list, so this ID outlives a clear and is replaced
     * only by another call here.
     */
    fun saveVerificationID(verID: String) {
        editor.putString(verificationIdKey, verID)
        editor.apply()
    }

    fun getVerificationID(): String? {
        return sharedPref.getString(verificationIdKey, "")
    }

    /**
     * Stored under phoneKey, the same key clearData blanks for the phone entry. getMIN reads it
     * back from there.
     */
    fun saveMIN(data: String) {
        editor.putString(phoneKey, data)
        editor.apply()
    }

    fun getMIN(): String? {
        return sharedPref.getString(phoneKey, "")
    }

    fun saveEmail(email: String) {
        editor.putString(emailKey, email)
        editor.apply()
    }

    fun getEmail(): String? {
        return sharedPref.getString(emailKey, "")
    }

    fun saveFirstName(data: String) {
        editor.putString(firstNameKey, data)
        editor.apply()
    }

    fun getFirstName(): String? {
        return sharedPref.getString(firstNameKey, "")
    }


    fun saveMiddleName(data: String) {
        editor.putString(middleNameKey, data)
        editor.apply()
    }

    fun getMiddleName(): String? {
        return sharedPref.getString(middleNameKey, "")
    }



    fun saveLastName(data: String) {
        editor.putString(lastNameKey, data)
        editor.apply()
    }

    fun getLastName(): String? {
        return sharedPref.getString(lastNameKey, "")
    }


    /**
     * The birth date is kept as whatever text is passed in, and nothing here parses or checks its
     * format. For example, "1990-01-31" and "31/01/1990" are both stored unchanged.
     */
    fun saveBdate(data: String) {
        editor.putString(bdateKey, data)
        editor.apply()
    }

    fun getBdate(): String? {
        return sharedPref.getString(bdateKey, "")
    }



    fun savePlaceBirth(data: String) {
        editor.putString(placeofbirthdKey, data)
        editor.apply()
    }

    fun getPlaceBirth(): String? {
        return sharedPref.getString(placeofbirthdKey, "")
    }



    /**
     * countryKey is its own entry, separate from the address country written by saveCountryAds and
     * from the reg_name_ country entries further down. Updating one leaves the others as they
     * were.
     */
    fun saveCountry(data: String) {
        editor.putString(countryKey, data)
        editor.apply()
    }

    fun getCountry(): String? {
        return sharedPref.getString(countryKey, "")
    }



    fun saveNationality(data: String) {
        editor.putString(nationalityKey, data)
        editor.apply()
    }

    fun getNationality(): String? {
        return sharedPref.getString(nationalityKey, "")
    }


    fun saveSourceFunds(data: String) {
        editor.putString(sourcefundKey, data)
        editor.apply()
    }

    fun getSourceFunds(): String? {
        return sharedPref.getString(sourcefundKey, "")
    }



    fun saveWork(data: String) {
        editor.putString(workKey, data)
        editor.apply()
    }

    fun getWork(): String? {
        return sharedPref.getString(workKey, "")
    }



    /**
     * Each present-address line has its own key and its own apply(). Filling a whole address takes
     * one call per field, and each call stands alone.
     */
    fun savePrimaryAddress(data: String) {
        editor.putString(tvPrimaryAddressKey, data)
        editor.apply()
    }

    fun getPrimaryAddress(): String? {
        return sharedPref.getString(tvPrimaryAddressKey, "")
    }



    fun saveSecondaryAddress(data: String) {
        editor.putString(tvSecondaryAddressKey, data)
        editor.apply()
    }

    fun getSecondaryAddress(): String? {
        return sharedPref.getString(tvSecondaryAddressKey, "")
    }



    fun saveBrgy(data: String) {
        editor.putString(tvBrgyKey, data)
        editor.apply()
    }

    fun getBrgy(): String? {
        return sharedPref.getString(tvBrgyKey, "")
    }


    fun saveCity(data: String) {
        editor.putString(tvCityAddressKey, data)
        editor.apply()
    }

    fun getCity(): String? {
        return sharedPref.getString(tvCityAddressKey, "")
    }



    fun saveProvince(data: String) {
        editor.putString(tvProvinceAddressKey, data)
        editor.apply()
    }

    fun getProvince(): String? {
        return sharedPref.getString(tvProvinceAddressKey, "")
    }



    /**
     * Writes tvCountryAddressKey, the present-address country. It is separate from countryKey used
     * by saveCountry.
     */
    fun saveCountryAds(data: String) {
        editor.putString(tvCountryAddressKey, data)
        editor.apply()
    }

    fun getCountryAds(): String? {
        return sharedPref.getString(tvCountryAddressKey, "")
    }


    /**
     * The zip code is stored as text, so leading zeros survive. For example, "0400" is read back
     * as "0400", not 400.
     */
    fun saveZipCode(data: String) {
        editor.putString(tvZipCodeAddressKey, data)
        editor.apply()
    }

    fun getZipCode(): String? {
        return sharedPref.getString(tvZipCodeAddressKey, "")
    }



    /**
     * Writes only the first permanent-address line. The barangay, city, state, zip code and
     * country each need their own save call below.
     */
    fun savePermanentAddress(data: String) {
        editor.putString(tvPemanentAddressline1, data)
        editor.apply()
    }

    fun getPermanentAddress(): String? {
        return sharedPref.getString(tvPemanentAddressline1, "")
    }



    fun savePermanentBrgy(data: String) {
        editor.putString(tvPemanentBarangay, data)
        editor.apply()
    }

    fun getPermanentBrgy(): String? {
        return sharedPref.getString(tvPemanentBarangay, "")
    }


    fun savePermanentCity(data: String) {
        editor.putString(tvPemanentCity, data)
        editor.apply()
    }

    fun getPermanentCity(): String? {
        return sharedPref.getString(tvPemanentCity, "")
    }



    fun savePermanentState(data: String) {
        editor.putString(tvPemanentState, data)
        editor.apply()
    }

    fun getPermanentState(): String? {
        return sharedPref.getString(tvPemanentState, "")
    }


    fun savePermanentZipCode(data: String) {
        editor.putString(tvPemanentZipcode, data)
        editor.apply()
    }

    fun getPermanentZipCode(): String? {
        return sharedPref.getString(tvPemanentZipcode, "")
    }


    fun savePermanentCountry(data: String) {
        editor.putString(tvPemanentCountry, data)
        editor.apply()
    }

    fun getPermanentCountry(): String? {
        return sharedPref.getString(tvPemanentCountry, "")
    }



    fun saveCheckedValueAddress(data: String) {
        editor.putString(checkedValueAddress, data)
        editor.apply()
    }

    fun getCheckedValueAddress(): String? {
        return sharedPref.getString(checkedValueAddress, "")
    }

    /**
     * ID type and ID type name are two independent entries. Saving one does not update the other,
     * so the caller has to keep them in step.
     */
    fun saveIdType(data: String) {
        editor.putString(validIDtype, data)
        editor.apply()
    }

    fun getIdType(): String? {
        return sharedPref.getString(validIDtype, "")
    }



    fun saveIdTypeName(data: String) {
        editor.putString(validIDtypeName, data)
        editor.apply()
    }

    fun getIdTypeName(): String? {
        return sharedPref.getString(validIDtypeName, "")
    }



    fun saveIdnumber(data: String) {
        editor.putString(validIDnumber, data)
        editor.apply()
    }

    fun getIDnumber(): String? {
        return sharedPref.getString(validIDnumber, "")
    }


    /**
     * The expiry date is stored as given, with no parsing or range check, so an already past date
     * is kept just as readily as a future one.
     */
    fun saveIdexpDate(data: String) {
        editor.putString(validIDexpDate, data)
        editor.apply()
    }

    fun getIdexpDate(): String? {
        return sharedPref.getString(validIDexpDate, "")
    }

    /**
     * The reload ID has its own key, separate from the generate and add-money codes, and clearData
     * blanks it.
     */
    fun savemoneyCodeReloadID(data: String) {
        editor.putString(moneyCodeReloadID, data)
        editor.apply()
    }

    fun getmoneyCodeReloadID(): String? {
        return sharedPref.getString(moneyCodeReloadID, "")
    }

    //topuppartnerscontent
    fun saveTopUpPartnersContentId(data: String) {
        editor.putString(topUpPartnersContentIdKey, data)
        editor.apply()
    }

    /**
     * Returns "" until saveTopUpPartnersContentId has stored something, and again after clearData.
     */
    fun getTopUpPartnersContentId(): String? {
        return sharedPref.getString(topUpPartnersContentIdKey, "")
    }

    //topUpPartnersContentImgKey topUpPartnersContentBodyKey
    fun saveTopUpPartnersContentImg(data: String) {
        editor.putString(topUpPartnersContentImgKey, data)
        editor.apply()
    }

    fun getTopUpPartnersContentImg(): String? {
        return sharedPref.getString(topUpPartnersContentImgKey, "")
    }

    fun saveTopUpPartnersContentBody(data: String) {
        editor.putString(topUpPartnersContentBodyKey, data)
        editor.apply()
    }

    fun getTopUpPartnersContentBody(): String? {
        return sharedPref.getString(topUpPartnersContentBodyKey, "")
    }

    /**
     * Writes generateCodeKey, not flag_generate_money, so getGenerateMoneyCode does not see values
     * saved here. Read them with getMoneyCode.
     */
    fun saveMoneyCode(data: String) {
        editor.putString(generateCodeKey, data)
        editor.apply()
    }

    fun getMoneyCode(): String? {
        return sharedPref.getString(generateCodeKey, "")
    }

    /**
     * The date is kept as text under generateMoneyDate. Nothing here relates it to the code or
     * amount saved alongside it.
     */
    fun saveMoneyDate(data: String) {
        editor.putString(generateMoneyDate, data)
        editor.apply()
    }

    fun getMoneyDate(): String? {
        return sharedPref.getString(generateMoneyDate, "")
    }

    /**
     * The amount stays a string, so no rounding or number parsing happens here. For example,
     * "100.50" comes back as "100.50", not as 100.5.
     */
    fun saveMoneyAmount(data: String) {
        editor.putString(generateAmountKey, data)
        editor.apply()
    }

    fun getMoneyAmount(): String? {
        return sharedPref.getString(generateAmountKey, "")
    }

    /**
     * The profile ID, the registration status and the account status are three separate entries,
     * all blanked by clearData.
     */
    fun saveRegProfId(data: String) {
        editor.putString(reg_profid, data)
        editor.apply()
    }

    fun getRegProfId(): String? {
        return sharedPref.getString(reg_profid, "")
    }

    fun saveRegStatus(data: String) {
        editor.putString(reg_status, data)
        editor.apply()
    }

    fun getRegStatus(): String? {
        return sharedPref.getString(reg_status, "")
    }

    fun saveRegActStatus(data: String) {
        editor.putString(reg_account_status, data)
        editor.apply()
    }

    fun getRegActStatus(): String? {
        return sharedPref.getString(reg_account_status, "")
    }

    /**
     * Each feature has a stat key and a msg key that are saved separately. clearData blanks both
     * halves of every pair, but each save method here writes only one half.
     */
    fun saveQrStat(data: String) {
        editor.putString(reg_qr_stat, data)
        editor.apply()
    }

    fun getQrStat(): String? {
        return sharedPref.getString(reg_qr_stat, "")
    }

    fun saveQrMsg(data: String) {
        editor.putString(reg_qr_msg, data)
        editor.apply()
    }

    fun getQrMsg(): String? {
        return sharedPref.getString(reg_qr_msg, "")
    }

    fun saveTopUpStat(data: String) {
        editor.putString(reg_topup_stat, data)
        editor.apply()
    }

    fun getTopUpStat(): String? {
        return sharedPref.getString(reg_topup_stat, "")
    }

    fun saveTopUpMsg(data: String) {
        editor.putString(reg_topup_msg, data)
        editor.apply()
    }

    fun getTopUpMsg(): String? {
        return sharedPref.getString(reg_topup_msg, "")
    }

    fun saveShopStat(data: String) {
        editor.putString(reg_shop_stat, data)
        editor.apply()
    }

    fun getShopStat(): String? {
        return sharedPref.getString(reg_shop_stat, "")
    }

    fun saveShopMsg(data: String) {
        editor.putString(reg_shop_msg, data)
        editor.apply()
    }

    fun getShopMsg(): String? {
        return sharedPref.getString(reg_shop_msg, "")
    }

    fun saveBillPayStat(data: String) {
        editor.putString(reg_billpay_stat, data)
        editor.apply()
    }

    fun getBillPayStat(): String? {
        return sharedPref.getString(reg_billpay_stat, "")
    }

    fun saveBillPayMsg(data: String) {
        editor.putString(reg_billpay_msg, data)
        editor.apply()
    }

    fun getBillPayMsg(): String? {
        return sharedPref.getString(reg_billpay_msg, "")
    }

    fun saveAddMoneyStat(data: String) {
        editor.putString(reg_addmoney_stat, data)
        editor.apply()
    }

    fun getAddMoneyStat(): String? {
        return sharedPref.getString(reg_addmoney_stat, "")
    }

    fun saveAddMoneyMsg(data: String) {
        editor.putString(reg_addmoney_msg, data)
        editor.apply()
    }

    fun getAddMoneyMsg(): String? {
        return sharedPref.getString(reg_addmoney_msg, "")
    }

    fun saveKYCrnn(data: String) {
        editor.putString(reg_kyc_rnn, data)
        editor.apply()
    }

    fun getKYCrnn(): String? {
        return sharedPref.getString(reg_kyc_rnn, "")
    }

    /**
     * These country and nationality entries are kept apart from countryKey, nationalityKey and the
     * address country keys. Saving here changes none of those.
     */
    fun saveNameBirthCountry(data: String) {
        editor.putString(reg_name_birth_country, data)
        editor.apply()
    }

    fun getNameBirthCountry(): String? {
        return sharedPref.getString(reg_name_birth_country, "")
    }

    fun saveNameNationality(data: String) {
        editor.putString(reg_name_nationality, data)
        editor.apply()
    }

    fun getNameNationality(): String? {
        return sharedPref.getString(reg_name_nationality, "")
    }

    fun saveNamePresentCountry(data: String) {
        editor.putString(reg_name_present_country, data)
        editor.apply()
    }

    fun getNamePresentCountry(): String? {
        return sharedPref.getString(reg_name_present_country, "")
    }

    fun saveNamePermanentCountry(data: String) {
        editor.putString(reg_name_permanent_country, data)
        editor.apply()
    }

    /**
     * Reads reg_name_permanent_country, the key saveNamePermanentCountry writes.
     */
    fun getNamePermamentCountry(): String? {
        return sharedPref.getString(reg_name_permanent_country, "")
    }

    /**
     * login_paymaya_flag is not in clearData's list, so this flag keeps its value across a clear.
     */
    fun saveLoginPaymaya(data: String) {
        editor.putString(login_paymaya_flag, data)
        editor.apply()
    }

    fun getLoginPaymaya(): String? {
        return sharedPref.getString(login_paymaya_flag, "")
    }


    /**
     * The timestamps are stored as text with no format check, and clearData does not blank them,
     * so they can outlive the front, back and video links they sit beside.
     */
    fun saveFrontidtimestamp(data: String) {
        editor.putString(front_id_time_stamp, data)
        editor.apply()
    }

    fun getFrontidtimestamp(): String? {
        return sharedPref.getString(front_id_time_stamp, "")
    }

    fun saveBackidtimestamp(data: String) {
        editor.putString(back_id_time_stamp, data)
        editor.apply()
    }

    fun getBackidtimestamp(): String? {
        return sharedPref.getString(back_id_time_stamp, "")
    }

    /**
     * video_time_stamp is a different key from video_upload_resource_link. Recording a video link
     * and its timestamp takes two calls, each with its own apply().
     */
    fun saveVideotimestamp(data: String) {
        editor.putString(video_time_stamp, data)
        editor.apply()
    }

    fun getVideotimestamp(): String? {
        return sharedPref.getString(video_time_stamp, "")
    }

}
