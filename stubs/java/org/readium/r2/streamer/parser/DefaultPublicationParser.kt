// Stand-in for Readium kotlin-toolkit (not served here): the EPUB parser. Reads the package for
// real from the ZIP container: META-INF/container.xml, the OPF metadata, manifest and spine
// (reading order), and the table of contents from the EPUB 3 navigation document or the NCX.
package org.readium.r2.streamer.parser

import android.content.Context
import java.util.zip.ZipFile
import javax.xml.parsers.DocumentBuilderFactory
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.util.Url
import org.readium.r2.shared.util.asset.AssetRetriever
import org.readium.r2.shared.util.http.DefaultHttpClient
import org.readium.r2.shared.util.mediatype.MediaType
import org.w3c.dom.Document
import org.w3c.dom.Element

/**
 * This stub parses only EPUB and never uses the HTTP client, asset retriever or PDF factory it is
 * given. Readium's DefaultPublicationParser also opens PDF (with a PDF factory), comic, audiobook
 * and Readium Web Publication assets.
 */
class DefaultPublicationParser(
    private val context: Context,
    private val httpClient: DefaultHttpClient,
    private val assetRetriever: AssetRetriever,
    private val pdfFactory: Any?
) {
    class ParseException(message: String) : Exception(message)

    /** Parses the EPUB in [zip]; throws [ParseException] when it is not a readable EPUB. */
    fun parse(zip: ZipFile): Publication {
        /**
         * Here a failure throws ParseException and a finished Publication is returned. Readium's
         * parse instead returns a Try that holds either a Publication.Builder or a ParseError.
         */
        val container = read(zip, "META-INF/container.xml") ?: throw ParseException("META-INF/container.xml is missing")
        val rootPath = elements(container.documentElement, "rootfile").firstOrNull()?.getAttribute("full-path")
            ?.takeIf { it.isNotEmpty() } ?: throw ParseException("No rootfile in container.xml")
        val opf = read(zip, rootPath) ?: throw ParseException("Package document $rootPath is missing")
        val base = rootPath.substringBeforeLast('/', "")

        fun resolve(href: String): String {
            val joined = if (base.isEmpty()) href else "$base/$href"
            val out = ArrayList<String>()
            for (seg in joined.substringBefore('#').split('/')) {
                when (seg) {
                    "", "." -> {}
                    ".." -> if (out.isNotEmpty()) out.removeAt(out.size - 1)
                    else -> out.add(seg)
                }
            }
            val frag = joined.substringAfter('#', "")
            return out.joinToString("/") + if (frag.isNotEmpty()) "#$frag" else ""
        }

        val root = opf.documentElement
        val metadataEl = elements(root, "metadata").firstOrNull()
        fun dc(name: String) = metadataEl?.let { elements(it, name) }.orEmpty().map { it.textContent.trim() }.filter { it.isNotEmpty() }

        data class Item(val id: String, val path: String, val type: MediaType?, val properties: Set<String>)
        val items = elements(root, "item").map { el ->
            val path = resolve(decode(el.getAttribute("href")))
            Item(
                el.getAttribute("id"), path,
                MediaType(el.getAttribute("media-type")) ?: MediaType.fromExtension(path.substringAfterLast('.')),
                el.getAttribute("properties").split(' ').filter { it.isNotEmpty() }.toSet()
            )
        }
        val byId = items.associateBy { it.id }
        fun link(path: String, type: MediaType?, title: String? = null, children: List<Link> = emptyList()): Link? =
            Url.fromDecodedPath(path.substringBefore('#'))?.let { url ->
                val frag = path.substringAfter('#', "")
                val href = if (frag.isEmpty()) url else Url("$url#$frag") ?: url
                Link(href = href, mediaType = type, title = title, children = children)
            }

        val spine = elements(root, "itemref").filter { it.getAttribute("linear") != "no" || true }
        val readingOrder = spine.mapNotNull { byId[it.getAttribute("idref")] }.mapNotNull { link(it.path, it.type) }
        val spinePaths = readingOrder.map { it.href.toString() }.toSet()
        val resources = items.filter { Url.fromDecodedPath(it.path).toString() !in spinePaths }.mapNotNull { link(it.path, it.type) }

        val nav = items.firstOrNull { "nav" in it.properties }
        val ncxId = elements(root, "spine").firstOrNull()?.getAttribute("toc")
        val ncx = byId[ncxId] ?: items.firstOrNull { it.type == MediaType.NCX }
        val toc = nav?.let { parseNav(zip, it.path, ::link) }?.takeIf { it.isNotEmpty() }
            ?: ncx?.let { parseNcx(zip, it.path, ::link) }
            ?: emptyList()

        val metadata = Publication.Metadata(
            identifier = dc("identifier").firstOrNull(),
            title = dc("title").firstOrNull(),
            languages = dc("language"),
            authors = dc("creator"),
            readingProgression = elements(root, "spine").firstOrNull()?.getAttribute("page-progression-direction")?.takeIf { it.isNotEmpty() },
            presentation = metadataEl?.let { elements(it, "meta") }.orEmpty()
                .firstOrNull { it.getAttribute("property") == "rendition:layout" }?.textContent?.trim()
        )
        return Publication(metadata, readingOrder, resources, toc, zip)
    }

    private fun parseNav(zip: ZipFile, path: String, link: (String, MediaType?, String?, List<Link>) -> Link?): List<Link> {
        val doc = read(zip, path) ?: return emptyList()
        val dir = path.substringBeforeLast('/', "")
        val navEl = elements(doc.documentElement, "nav").firstOrNull {
            it.getAttributeNS("http://www.idpf.org/2007/ops", "type") == "toc" || it.getAttribute("epub:type") == "toc"
        } ?: elements(doc.documentElement, "nav").firstOrNull() ?: return emptyList()
        fun list(ol: Element): List<Link> = children(ol, "li").mapNotNull { li ->
            val a = children(li, "a").firstOrNull() ?: children(li, "span").firstOrNull() ?: return@mapNotNull null
            val sub = children(li, "ol").firstOrNull()?.let { list(it) }.orEmpty()
            val href = a.getAttribute("href")
            val target = if (href.isEmpty()) "" else join(dir, decode(href))
            link(target, MediaType.fromExtension(target.substringBefore('#').substringAfterLast('.')), a.textContent.trim(), sub)
        }
        return children(navEl, "ol").firstOrNull()?.let { list(it) }.orEmpty()
    }

    private fun parseNcx(zip: ZipFile, path: String, link: (String, MediaType?, String?, List<Link>) -> Link?): List<Link> {
        val doc = read(zip, path) ?: return emptyList()
        val dir = path.substringBeforeLast('/', "")
        fun points(parent: Element): List<Link> = children(parent, "navPoint").mapNotNull { p ->
            val label = children(p, "navLabel").firstOrNull()?.textContent?.trim()
            val src = children(p, "content").firstOrNull()?.getAttribute("src").orEmpty()
            val target = join(dir, decode(src))
            link(target, MediaType.fromExtension(target.substringBefore('#').substringAfterLast('.')), label, points(p))
        }
        return elements(doc.documentElement, "navMap").firstOrNull()?.let { points(it) }.orEmpty()
    }

    private fun join(dir: String, href: String): String {
        val joined = if (dir.isEmpty()) href else "$dir/$href"
        val out = ArrayList<String>()
        for (seg in joined.substringBefore('#').split('/')) {
            when (seg) {
                "", "." -> {}
                ".." -> if (out.isNotEmpty()) out.removeAt(out.size - 1)
                else -> out.add(seg)
            }
        }
        val frag = joined.substringAfter('#', "")
        return out.joinToString("/") + if (frag.isNotEmpty()) "#$frag" else ""
    }

    private fun decode(href: String): String =
        try { java.net.URLDecoder.decode(href.replace("+", "%2B"), "UTF-8") } catch (e: Exception) { href }

    private fun read(zip: ZipFile, path: String): Document? {
        val entry = zip.getEntry(path) ?: return null
        val factory = DocumentBuilderFactory.newInstance()
        factory.isNamespaceAware = true
        return zip.getInputStream(entry).use { factory.newDocumentBuilder().parse(it) }
    }

    private fun localName(el: Element): String = el.localName ?: el.tagName.substringAfter(':')

    /** All descendant elements with the local name [name]. */
    private fun elements(root: Element, name: String): List<Element> {
        val out = ArrayList<Element>()
        fun walk(e: Element) {
            var n = e.firstChild
            while (n != null) {
                if (n is Element) {
                    if (localName(n) == name) out.add(n)
                    walk(n)
                }
                n = n.nextSibling
            }
        }
        walk(root)
        return out
    }

    /** Direct child elements with the local name [name]. */
    private fun children(parent: Element, name: String): List<Element> {
        val out = ArrayList<Element>()
        var n = parent.firstChild
        while (n != null) {
            if (n is Element && localName(n) == name) out.add(n)
            n = n.nextSibling
        }
        return out
    }
}
