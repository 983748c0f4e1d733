/*
 * Holds a registered user's profile, contact data, roles, security codes and optional profile
 * image, with bean-validation rules on the names, city and birthday. Fields are public and are
 * read or written directly. The getters cover only some of them, and toString adds just the email
 * to the id and version.
 */
package de.ixtebex.hoerimit.common.model;

import java.util.Date;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Past;

import org.hibernate.validator.constraints.Email;
import org.hibernate.validator.constraints.NotEmpty;

public class RegisteredUser extends BaseEntity {

    @NotNull
    @NotEmpty
    public String firstName;

    @NotNull
    @NotEmpty
    public String lastName;

    /** mobile phone number of the user
     * */
    public String mobilNumber;

    /**
     * Passenger and driver are separate flags, so a user can hold both roles or neither.
     */
    public boolean passenger;

    public boolean driver;

    public Date registrationDate;

    /**
     * Only the address format is checked; a null email passes because no NotNull constraint is
     * present.
     */
    @Email
    public String email;

    @NotNull
    @NotEmpty
    public String city;

    public String resetCode;

    public String verificationCode;

    public String passwordChecksum;

    public UserSettings settings;

    public String carRegistrationNumber;

    public boolean securityCodeSavedByUser;

    public boolean securityCodeSentToAuthority;

    public String securityCode;

    /**
     * user data date of birth
     */
    @NotNull
    @Past
    public Date birthday;

    /**
     * user profile image
     */
    public byte[] profileImage;

    @Override
    public String toString() {
        return super.toString() + " email:" + email;
    }

    public String getMobilNumber() {
        return mobilNumber;
    }

    public String getCarRegistrationNumber() {
        return carRegistrationNumber;
    }

    public boolean isPassenger() {
        return passenger;
    }

    public boolean isDriver() {
        return driver;
    }

    public String getEmail() {
        return email;
    }

    public String getCity() {
        return city;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
