package com.brirelio.pro.migration.model;

/**
 * Date and place of birth of a private person.
 */
public final class MigrationDateAndPlaceOfBirth {

    private final String birthDate;
    private final String provinceOfBirth;
    private final String cityOfBirth;
    private final String countryOfBirth;

    private MigrationDateAndPlaceOfBirth(Builder builder) {
        this.birthDate = builder.birthDate;
        this.provinceOfBirth = builder.provinceOfBirth;
        this.cityOfBirth = builder.cityOfBirth;
        this.countryOfBirth = builder.countryOfBirth;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getProvinceOfBirth() {
        return provinceOfBirth;
    }

    public String getCityOfBirth() {
        return cityOfBirth;
    }

    public String getCountryOfBirth() {
        return countryOfBirth;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Nothing is validated here; unset fields come out as null (lists as empty lists). */
    public static final class Builder {
        private String birthDate;
        private String provinceOfBirth;
        private String cityOfBirth;
        private String countryOfBirth;

        private Builder() {
        }

        public Builder birthDate(String value) {
            this.birthDate = value;
            return this;
        }

        public Builder provinceOfBirth(String value) {
            this.provinceOfBirth = value;
            return this;
        }

        public Builder cityOfBirth(String value) {
            this.cityOfBirth = value;
            return this;
        }

        public Builder countryOfBirth(String value) {
            this.countryOfBirth = value;
            return this;
        }

        public MigrationDateAndPlaceOfBirth build() {
            return new MigrationDateAndPlaceOfBirth(this);
        }
    }
}
