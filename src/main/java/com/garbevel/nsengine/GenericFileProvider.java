package com.garbevel.nsengine;

import androidx.core.content.FileProvider;

/**
 * Provider for sharing files with other applications.
 */
public class GenericFileProvider extends FileProvider {
}
