/*
 * Plain holder for three lists of version entries labelled supported, deprecated and removed, each
 * entry pairing a version string with a path. The class only stores and returns them, with no
 * parsing or checks, and each list stays null until its setter runs.
 */
package com.brabevex.connectionlayer.util;

import java.util.List;

public class Versions {


    /**
     * Setters keep the caller's list reference and getters hand back that same object, so changes
     * made through either side are shared.
     */
    private List<Version> supported;
    private List<Version>deprecated;
    private List<Version>removed;


    public List<Version> getSupported() {
        return supported;
    }

    public void setSupported(List<Version> supported) {
        this.supported = supported;
    }

    public List<Version> getDeprecated() {
        return deprecated;
    }

    public void setDeprecated(List<Version> deprecated) {
        this.deprecated = deprecated;
    }

    public List<Version> getRemoved() {
        return removed;
    }

    public void setRemoved(List<Version> removed) {
        this.removed = removed;
    }

    public static class Version{
        private String version;
        private String path;

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }
}
