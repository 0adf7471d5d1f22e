// Stand-in for fetch2's FetchConfiguration (com.tonyodev.fetch2; fetch2 is not served): the
// namespace that names one shared download manager, and how many downloads run at once.
package com.tonyodev.fetch2;

import android.content.Context;

public class FetchConfiguration {
    public final Context appContext;
    public final String namespace;
    public final int concurrentLimit;

    FetchConfiguration(Context appContext, String namespace, int concurrentLimit) {
        this.appContext = appContext;
        this.namespace = namespace;
        this.concurrentLimit = concurrentLimit;
    }

    public static class Builder {
        private final Context context;
        private String namespace = "LibGlobalFetchLib";
        private int concurrentLimit = 1;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setNamespace(String namespace) {
            this.namespace = namespace;
            return this;
        }

        public Builder setDownloadConcurrentLimit(int limit) {
            this.concurrentLimit = limit;
            return this;
        }

        public FetchConfiguration build() {
            return new FetchConfiguration(context, namespace, concurrentLimit);
        }
    }
}
