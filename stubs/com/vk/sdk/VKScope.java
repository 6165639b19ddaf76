// Stand-in for the VK SDK's VKScope: the permission names the project uses and the conversion of
// VK's permission bit mask (friends 2, photos 4, wall 8192, groups 262144) into names.
package com.vk.sdk;

import java.util.ArrayList;

public class VKScope {
    public static final String FRIENDS = "friends";
    public static final String PHOTOS = "photos";
    public static final String WALL = "wall";
    public static final String GROUPS = "groups";

    public static ArrayList<String> parseVkPermissionsFromInteger(int permissions) {
        ArrayList<String> scope = new ArrayList<>();
        if ((permissions & 2) != 0) scope.add(FRIENDS);
        if ((permissions & 4) != 0) scope.add(PHOTOS);
        if ((permissions & 8192) != 0) scope.add(WALL);
        if ((permissions & 262144) != 0) scope.add(GROUPS);
        return scope;
    }
}
