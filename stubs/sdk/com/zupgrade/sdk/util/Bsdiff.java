package com.zupgrade.sdk.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import io.sigpipe.jbsdiff.Patch;

/**
 * Stand-in for the upgrade SDK's bsdiff helper (a native bspatch in the original SDK, not served
 * by any registry). It hands the work on to jbsdiff ({@code io.sigpipe:jbsdiff}), which applies a
 * BSDIFF40 patch to the installed APK and writes the new APK.
 */
public class Bsdiff {

    public void applyPatchToOldApk(String oldApkPath, String newApkPath, String patchPath)
            throws IOException {
        byte[] oldBytes = Files.readAllBytes(new File(oldApkPath).toPath());
        byte[] patchBytes = Files.readAllBytes(new File(patchPath).toPath());
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(newApkPath))) {
            Patch.patch(oldBytes, patchBytes, out);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
