package org.telegram.messenger;

/** The app-wide settings the Discover screens read: the passcodes (none set here) and whether the secondary one opened the app. */
public class SharedConfig {

    public static String passcodeHash = "";
    public static String passcodeSecondaryHash = "";
    public static boolean sIsSecondaryPasscodeLogin;
}
