package com.valsarix.tiktak.SimpleClasses;

import android.content.SharedPreferences;

public class Variables {

    public static final String pref_name = "pref_name";
    // Set by the app's start; Bank_Details reads it in onCreate.
    public static SharedPreferences sharedPreferences;

    public static final String u_id = "u_id";
    public static String user_id;

    public static final String bank_number = "bank_number";
    public static final String ifsc_code = "ifsc_code";
    public static final String ac_holder_name = "ac_holder_name";

    // The app's server; the setting app.server points it at a server (by default on this machine).
    public static final String domain = System.getProperty("app.server", "http://127.0.0.1:8089") + "/";
    public static final String addBankDetails = domain + "addBankDetails";
}
