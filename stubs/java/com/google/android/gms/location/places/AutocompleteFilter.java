// Stand-in for the legacy Places API: a filter of suggestions by country.
package com.google.android.gms.location.places;

public class AutocompleteFilter {
    final String country;

    AutocompleteFilter(String country) {
        this.country = country;
    }

    public static class Builder {
        private String country;

        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter(country);
        }
    }
}
