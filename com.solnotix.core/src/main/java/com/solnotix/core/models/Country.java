package com.solnotix.core.models;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A country of the registration form: its ISO 3166 code and English display name. The list is
 * the JDK's list of ISO countries, sorted by display name.
 */
public final class Country {
    /**
     * Static fields initialise in textual order, so this list must stay above countryNamesArray,
     * which streams it. English names keep the order the same whatever the default locale.
     */
    private static final List<Country> COUNTRIES = Arrays.stream(Locale.getISOCountries())
        .map(code -> new Country(code, new Locale("", code).getDisplayCountry(Locale.ENGLISH)))
        .sorted(Comparator.comparing(Country::getDisplayName))
        .collect(Collectors.toUnmodifiableList());

    /** Display names in list order, as the country combo shows them. */
    public static final String[] countryNamesArray = COUNTRIES.stream().map(Country::getDisplayName).toArray(String[]::new);

    private final String code;
    private final String displayName;

    private Country(@NotNull String code, @NotNull String displayName) {
        this.code = code;
        this.displayName = displayName;
    }

    /** The country with this display name, or null if there is none. */
    @Nullable
    public static Country findByDisplayName(@Nullable String displayName) {
        // A null name matches nothing and gives null. If two codes share a display name, the one
        // first in sorted order wins.
        return COUNTRIES.stream().filter(country -> country.displayName.equals(displayName)).findFirst().orElse(null);
    }

    /** Two-letter ISO 3166 code. */
    @NotNull
    public String getCode() {
        // Never null: it is always one of the codes from Locale.getISOCountries().
        return code;
    }

    @NotNull
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
