// Stand-in bridge to jsoup's package-private Node.outerHtmlHead/outerHtmlTail and
// OutputSettings.prepareEncoder (called through minified names in the app's merged visitor): same
// package, so it can hand the calls on.
package org.jsoup.nodes;

import java.io.IOException;

public final class NodeAccess {
    private NodeAccess() {}

    public static void outerHtmlHead(Node node, Appendable accum, int depth, Document.OutputSettings out) throws IOException {
        node.outerHtmlHead(accum, depth, out);
    }

    public static void outerHtmlTail(Node node, Appendable accum, int depth, Document.OutputSettings out) throws IOException {
        node.outerHtmlTail(accum, depth, out);
    }

    public static void prepareEncoder(Document.OutputSettings out) {
        out.prepareEncoder();
    }
}
