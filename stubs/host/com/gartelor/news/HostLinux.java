// The phone's file system under Robolectric (part of the host, stubs/host): Robolectric's ShadowLinux
// opens a file in the mode that the permission bits give, so a missing file opened for reading is
// created empty. The phone opens it by its flags: a missing file read fails and nothing is created.
// Registered in src/test/resources/robolectric.properties.
package com.gartelor.news;

import android.system.ErrnoException;
import android.system.OsConstants;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinux;

import java.io.FileDescriptor;

@Implements(className = "libcore.io.Linux", minSdk = 26, isInAndroidSdk = false)
public class HostLinux extends ShadowLinux {
	@Implementation
	@Override
	protected FileDescriptor open(String path, int flags, int mode) throws ErrnoException {
		return super.open(path, flags, flags & OsConstants.O_ACCMODE);
	}
}
