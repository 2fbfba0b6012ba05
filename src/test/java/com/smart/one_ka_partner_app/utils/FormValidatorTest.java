/*
 * Checks FormValidator on two EditTexts like the sign-in form's. With both empty, validation
 * fails, each field gets the required-field error and the first field is the one returned. With
 * both filled, validation passes and no error is set.
 */
package com.smart.one_ka_partner_app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;
import org.robolectric.RuntimeEnvironment;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sign-in form's rule (LoginActivity validates mobile number and password with FormValidator). */
@RunWith(RobolectricTestRunner.class)
public class FormValidatorTest {

    /**
     * A field needs a Context, so each one is built on the Robolectric application and filled
     * before the validator sees it.
     */
    private EditText field(String text) {
        Context context = RuntimeEnvironment.getApplication();
        EditText field = new EditText(context);
        field.setText(text);
        return field;
    }

    @Test
    public void everyEmptyFieldIsMarkedAndTheFirstIsReturned() {
        EditText mobile = field("");
        EditText password = field("");
        // List order decides which field counts as the first; the mobile field comes first here.
        FormValidator validator = new FormValidator(Arrays.asList(mobile, password));

        assertFalse(validator.isFormValid());
        assertEquals("This field is required", mobile.getError().toString());
        assertEquals("This field is required", password.getError().toString());
        assertSame(mobile, validator.returnEditText());
    }

    @Test
    public void filledFormIsValid() {
        EditText mobile = field("+639171234567");
        EditText password = field("secret");
        FormValidator validator = new FormValidator(Arrays.asList(mobile, password));

        assertTrue(validator.isFormValid());
        assertNull(password.getError());
    }
}
