// Stand-in for the Facebook SDK's DefaultAudience (the constants nsFB maps).
package com.facebook.login;

public enum DefaultAudience {
    NONE, ONLY_ME, FRIENDS, EVERYONE
}
