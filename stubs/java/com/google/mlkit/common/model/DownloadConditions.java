// Stand-in for ML Kit's DownloadConditions (com.google.mlkit.common.model), which no registry here
// serves. The stand-in translator has no model to download, so the conditions carry nothing.
package com.google.mlkit.common.model;

public class DownloadConditions {

    private DownloadConditions() {
    }

    public static class Builder {
        public DownloadConditions build() {
            return new DownloadConditions();
        }
    }
}
