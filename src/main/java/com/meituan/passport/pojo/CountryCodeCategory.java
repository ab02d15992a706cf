package com.meituan.passport.pojo;

import java.util.List;

/**
 * One letter's group of the country-code list (passport_country_code.json): the letter and its
 * countries, each with its dialling code.
 */
public class CountryCodeCategory {

    public String letter;
    public List<CountryAndCode> countries;

    public static class CountryAndCode {
        public String country;
        public String code;
    }
}
