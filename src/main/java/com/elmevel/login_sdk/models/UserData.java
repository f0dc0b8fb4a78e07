/*
 * Holds one profile read from a third-party platform, as JsonParseUtil fills it; every value is
 * kept as a string, including the birth year.
 */
package com.elmevel.login_sdk.models;

/** A third-party platform's profile of the user. */
public class UserData {
    private final String nick;
    private final String birth_year;
    private final String sex;
    private final String location;
    /**
     * The avatar image's address, either as the platform gives it or with a size suffix added.
     */
    private final String head;

    public UserData(String nick, String birthYear, String sex, String location, String head) {
        this.nick = nick;
        this.birth_year = birthYear;
        this.sex = sex;
        this.location = location;
        this.head = head;
    }

    public String getNick() {
        return nick;
    }

    public String getBirth_year() {
        return birth_year;
    }

    public String getSex() {
        return sex;
    }

    public String getLocation() {
        return location;
    }

    public String getHead() {
        return head;
    }
}
