/*
 * Carries the five values typed into the registration form as one bundle, which the dialog hands
 * to the action set through setButtonAction. Every field is final and set once in the constructor,
 * and each getter returns its field unchanged.
 */
package com.solnotix.core.models.view;

import com.solnotix.core.models.Country;

import org.jetbrains.annotations.NotNull;

/**
 * The values entered in the registration form.
 */
public class RegistrationFields {
    private final String firstName;
    private final String lastName;
    private final String company;
    private final Country country;
    private final String email;

    /**
     * Arguments are stored exactly as given, with no trimming, emptiness check or email format
     * check, so any such check must happen before or after this object is built.
     */
    public RegistrationFields(@NotNull String firstName, @NotNull String lastName, @NotNull String company,
                              @NotNull Country country, @NotNull String email) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.company = company;
        this.country = country;
        this.email = email;
    }

    @NotNull
    public String getFirstName() {
        return firstName;
    }

    @NotNull
    public String getLastName() {
        return lastName;
    }

    @NotNull
    public String getCompany() {
        return company;
    }

    @NotNull
    public Country getCountry() {
        return country;
    }

    @NotNull
    public String getEmail() {
        return email;
    }
}
