package com.garbevel.nsengine_loader;

public final class R
{
    private R() {
    }
}
