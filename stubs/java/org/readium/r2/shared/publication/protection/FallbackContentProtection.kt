// Stand-in for Readium kotlin-toolkit (not served here): the content protection that recognises a
// DRM scheme it cannot open (LCP, Adobe ADEPT) and reports it. Only its service factory is called.
package org.readium.r2.shared.publication.protection

import org.readium.r2.shared.publication.Publication

class FallbackContentProtection {

    /** The service telling the scheme of a protected publication that cannot be rendered. */
    class Service(val scheme: String?, val name: String?, val context: Publication.Service.Context) : Publication.Service {
        companion object {
            /** Factory used as the publication's protection service builder. */
            @JvmStatic
            fun a(scheme: String?, name: String?, context: Publication.Service.Context): Service =
                Service(scheme, name, context)
        }
    }
}
