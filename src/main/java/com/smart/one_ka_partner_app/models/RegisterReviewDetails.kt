/*
 * Holds a registration applicant's identity, address, income, ID-document and consent data, mapped
 * to snake_case JSON keys through Gson.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

/**
 * Each annotation fixes the JSON key, so renaming a property leaves the JSON form unchanged, while
 * editing a key string breaks that field's mapping. Dates and media URLs stay plain strings, with
 * no parsing or checking here. Gson builds this class without running its constructor, so a key
 * absent from the JSON leaves that String property null despite its non-null type, and a missing
 * Boolean becomes false. The present address has a second line that the permanent address lacks.
 * As a data class, equals, hashCode and copy cover all 35 properties.
 */
data class RegisterReviewDetails(
    @SerializedName("verification_id") val verification_id:String,
    @SerializedName("first_name") val first_name:String,
    @SerializedName("middle_name") val middle_name:String,
    @SerializedName("last_name") val last_name:String,
    @SerializedName("birth_date") val birth_date:String,
    @SerializedName("birth_city") val birth_city:String,
    @SerializedName("birth_country") val birth_country:String,
    @SerializedName("nationality") val nationality:String,
    @SerializedName("present_line1") val present_line1:String,
    @SerializedName("present_line2") val present_line2:String,
    @SerializedName("present_barangay") val present_barangay:String,
    @SerializedName("present_city") val present_city:String,
    @SerializedName("present_state") val present_state:String,
    @SerializedName("present_zip_code") val present_zip_code:String,
    @SerializedName("present_country") val present_country:String,
    @SerializedName("permanent_line1") val permanent_line1:String,
    @SerializedName("permanent_barangay") val permanent_barangay:String,
    @SerializedName("permanent_city") val permanent_city:String,
    @SerializedName("permanent_state") val permanent_state:String,
    @SerializedName("permanent_zip_code") val permanent_zip_code:String,
    @SerializedName("permanent_country") val permanent_country:String,
    @SerializedName("income_source") val income_source:String,
    @SerializedName("work_nature") val work_nature:String,
    @SerializedName("employment_detail") val employment_detail:String,

    @SerializedName("liveness_video_url") val liveness_video_url:String,

    @SerializedName("id_type") val id_type:String,
    @SerializedName("id_front_url") val id_front_url:String,
    @SerializedName("id_back_url") val id_back_url:String,
    @SerializedName("id_number") val id_number:String,
    @SerializedName("id_expire_date") val id_expire_date:String,

    @SerializedName("advertising") val advertising:Boolean,
    @SerializedName("profiling") val profiling:Boolean,
    @SerializedName("profile_sharing") val profile_sharing:Boolean,
    @SerializedName("credit_scoring") val credit_scoring:Boolean,
    @SerializedName("third_party_advertising") val third_party_advertising:Boolean

)
