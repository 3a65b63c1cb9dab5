/*
 * Exercises HandleInputError directly, with no screen involved. Each start...Verification call
 * records a message per field attribute, getSingleError reads one back (null when the field
 * passed), and isThereAreErrors reports whether anything was recorded. The tests call clearAll
 * between runs whose earlier errors would otherwise still be present for the next assertions.
 */
package com.app.ts.tsclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.app.ts.tsclient.objects.HandleInputError;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HandleInputErrorTest extends AppTest {

    /**
     * JUnit creates a new test instance for each test method, so every test starts with a fresh
     * HandleInputError.
     */
    private final HandleInputError inputs = new HandleInputError(RuntimeEnvironment.getApplication());

    @Test
    public void signUpChecksEmailPasswordLengthAndRepeat() {
        // An email of only spaces counts as missing, and the valid passwords record nothing.
        inputs.startSignUpInputsVerification("  ", "123456", "123456");
        assertEquals("Champ obligatoire", inputs.getSingleError(HandleInputError.EMAIL_ATTR));
        assertNull(inputs.getSingleError(HandleInputError.PASSWORD_ATTR));
        assertNull(inputs.getSingleError(HandleInputError.REPEAT_PASSWORD_ATTR));

        inputs.clearAll();
        // A 21-character password exceeds the 20-character limit, and an empty repeat is reported
        // as missing.
        inputs.startSignUpInputsVerification("a@b.co", "123456789012345678901", "");
        assertNull(inputs.getSingleError(HandleInputError.EMAIL_ATTR));
        assertEquals("Le mot de passe doit contenir de 6 à 20 caractères", inputs.getSingleError(HandleInputError.PASSWORD_ATTR));
        assertEquals("Champ obligatoire", inputs.getSingleError(HandleInputError.REPEAT_PASSWORD_ATTR));

        inputs.clearAll();
        // When there is no usable password, the repeat field asks for a valid password first
        // instead of reporting a mismatch.
        inputs.startSignUpInputsVerification("a@b.co", "", "");
        assertEquals("Saisissez d'abord un mot de passe valide", inputs.getSingleError(HandleInputError.REPEAT_PASSWORD_ATTR));

        inputs.clearAll();
        // A password of exactly 20 characters is accepted, so the upper bound is inclusive.
        inputs.startSignUpInputsVerification("a@b.co", "12345678901234567890", "12345678901234567890");
        assertFalse(inputs.isThereAreErrors());
    }

    @Test
    public void profileChecksNameLengthsPhonePatternAndAddress() {
        // A four-letter first name and a three-letter last name sit at the lower bounds, and a
        // phone starting with 07 passes.
        inputs.startProfileInformationInputsVerification("Amin", "Ali", "0712345678", "Rue 12");
        assertFalse(inputs.isThereAreErrors());

        // No clearAll is needed before this run because the previous one recorded nothing. Here 19
        // characters, 11 digits and 32 characters each exceed their limits.
        inputs.startProfileInformationInputsVerification("Abdelmajid Benaissa", "", "06123456789", "12345678901234567890123456789012");
        assertEquals("Le prénom doit contenir de 4 à 16 caractères", inputs.getSingleError(HandleInputError.FIRST_NAME_ATTR));
        assertEquals("Champ obligatoire", inputs.getSingleError(HandleInputError.LAST_NAME_ATTR));
        assertEquals("Numéro invalide (ex. 0612345678)", inputs.getSingleError(HandleInputError.PHONE_ATTR));
        assertEquals("L'adresse doit contenir de 6 à 30 caractères", inputs.getSingleError(HandleInputError.ADDRESS_ATTR));

        inputs.clearAll();
        // Ten digits with a 04 prefix are still refused, so the prefix is checked and not only the
        // length.
        inputs.startProfileInformationInputsVerification("Amina", "Alaoui", "0412345678", "Rue 12");
        assertEquals("Numéro invalide (ex. 0612345678)", inputs.getSingleError(HandleInputError.PHONE_ATTR));
    }

    @Test
    public void orderChecksEachFieldAndLeavesOptionalOnesFree() {
        // An empty second phone and an empty note are optional, and 15 is the lowest accepted
        // price.
        inputs.startDeliveryOrderInputsVerification("Rue 12", "Rue 13", "Karim", "0612345678", "", "15", "sac", "");
        assertFalse(inputs.isThereAreErrors());

        // A second phone made of one space fails the pattern, unlike the empty string above. A
        // four-letter name misses the five-character minimum.
        inputs.startDeliveryOrderInputsVerification("Rue", "", "Kari", "0612345678", " ", "14", "ab", "ok");
        assertEquals("L'adresse doit contenir de 6 à 30 caractères", inputs.getSingleError(HandleInputError.FROM_ADDRESS_ATTR));
        assertEquals("Champ obligatoire", inputs.getSingleError(HandleInputError.TO_ADDRESS_ATTR));
        assertEquals("Le nom doit contenir de 5 à 20 caractères", inputs.getSingleError(HandleInputError.DELIVERY_NAME_ATTR));
        assertNull(inputs.getSingleError(HandleInputError.PHONE_ATTR));
        assertEquals("Numéro invalide (ex. 0612345678)", inputs.getSingleError(HandleInputError.SECOND_PHONE_ATTR));
        assertEquals("Le prix minimum est de 15 DH", inputs.getSingleError(HandleInputError.PRICE_ATTR));
        assertEquals("Le type doit contenir de 3 à 15 caractères", inputs.getSingleError(HandleInputError.PRODUCT_TYPE_ATTR));
        assertEquals("La remarque doit contenir de 3 à 15 caractères", inputs.getSingleError(HandleInputError.NOTE_ATTR));

        inputs.clearAll();
        // A decimal price gets the minimum-price message even though its value is above 15.
        inputs.startDeliveryOrderInputsVerification("Rue 12", "Rue 13", "Karim", "0612345678", "", "150.5", "sac", "");
        assertEquals("Le prix minimum est de 15 DH", inputs.getSingleError(HandleInputError.PRICE_ATTR));
    }
}
