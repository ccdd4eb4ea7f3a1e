package com.ss.union.sdk.common;

import android.support.v4.content.FileProvider;

/**
 * The SDK's file provider (authority "<package>.LGCommonFileProvider"), through which the camera
 * writes the pictures that feedback takes.
 */
public class LGCommonFileProvider extends FileProvider {
}
