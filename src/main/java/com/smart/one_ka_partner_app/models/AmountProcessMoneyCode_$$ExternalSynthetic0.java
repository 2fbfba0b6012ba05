/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.smart.one_ka_partner_app.models;

public class AmountProcessMoneyCode_$$ExternalSynthetic0 {
}
